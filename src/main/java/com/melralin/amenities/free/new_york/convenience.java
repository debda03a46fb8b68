package com.melralin.amenities.free.new_york;

/**
 * Convenience store locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class convenience {
	/**
	 * Five places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9851, 40.7571, -73.9903, 40.7303, -73.9927, 40.7502,
			-73.984, 40.7436, -73.9776, 40.764};
}
