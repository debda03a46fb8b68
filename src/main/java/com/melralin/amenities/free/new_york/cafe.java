package com.melralin.amenities.free.new_york;

/**
 * Cafe locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class cafe {
	/**
	 * Six places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-74.0003, 40.7301, -73.9616, 40.8034, -74.0003, 40.7339,
			-73.9788, 40.7831, -73.9964, 40.7275, -73.9838, 40.7523};
}
