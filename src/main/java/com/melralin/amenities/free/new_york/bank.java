package com.melralin.amenities.free.new_york;

/**
 * Bank locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class bank {
	/**
	 * Six places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9786, 40.759, -73.9718, 40.7598, -73.9845, 40.7555,
			-73.9907, 40.736, -73.9816, 40.7525, -74.0095, 40.7074};
}
