package com.melralin.amenities.free.new_york;

/**
 * Bench locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class bench {
	/**
	 * Five places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-74.0048, 40.748, -73.972, 40.771, -73.9835, 40.7537,
			-74.017, 40.7047, -73.987, 40.7925};
}
