package com.melralin.amenities.free.new_york;

/**
 * Fuel locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class fuel {
	/**
	 * Five places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9918, 40.7661, -73.9941, 40.766, -73.9957, 40.725,
			-74.0034, 40.7603, -73.9776, 40.7224};
}
