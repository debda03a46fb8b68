package com.melralin.amenities.free.new_york;

/**
 * Subway entrance locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class subway_entrance {
	/**
	 * Six places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9873, 40.7553, -73.9768, 40.752, -73.9903, 40.7355,
			-74.0079, 40.7102, -73.988, 40.7497, -73.9819, 40.7682};
}
