package com.melralin.amenities.free.new_york;

/**
 * Bicycle rental locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class bicycle_rental {
	/**
	 * Five places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9932, 40.7673, -73.9765, 40.7659, -73.9906, 40.7345,
			-73.9779, 40.7518, -73.9826, 40.7681};
}
