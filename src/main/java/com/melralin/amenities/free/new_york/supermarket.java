package com.melralin.amenities.free.new_york;

/**
 * Supermarket locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class supermarket {
	/**
	 * Six places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9824, 40.7686, -73.9883, 40.7342, -73.983, 40.7527,
			-73.9811, 40.7829, -73.9795, 40.7849, -73.9925, 40.7236};
}
