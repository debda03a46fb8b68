package com.melralin.amenities.free.new_york;

/**
 * Fast food locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class fast_food {
	/**
	 * Six places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9866, 40.7574, -73.9883, 40.7415, -73.9814, 40.7782,
			-73.9763, 40.7807, -73.9901, 40.7507, -74.0112, 40.7086};
}
