package com.melralin.amenities.free.new_york;

/**
 * Drinking water locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class drinking_water {
	/**
	 * Five places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9749, 40.7716, -73.9975, 40.731, -73.9906, 40.7359,
			-73.984, 40.7538, -73.9877, 40.7423};
}
