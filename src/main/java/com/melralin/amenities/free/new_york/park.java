package com.melralin.amenities.free.new_york;

/**
 * Park locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class park {
	/**
	 * Seven places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9654, 40.7829, -73.9832, 40.7536, -73.9973, 40.7308,
			-73.969, 40.6602, -74.017, 40.7033, -73.9832, 40.8011,
			-73.9879, 40.7424};
}
