package com.melralin.amenities.free.new_york;

/**
 * Cinema locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class cinema {
	/**
	 * Six places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9891, 40.7566, -73.9973, 40.7256, -74.0042, 40.7285,
			-74.0005, 40.7342, -73.9896, 40.7343, -73.9745, 40.7637};
}
