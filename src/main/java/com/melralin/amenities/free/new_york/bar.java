package com.melralin.amenities.free.new_york;

/**
 * Bar locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class bar {
	/**
	 * Five places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-74.0062, 40.7336, -73.9837, 40.7271, -73.9634, 40.7742,
			-73.9776, 40.7526, -73.9848, 40.7258};
}
