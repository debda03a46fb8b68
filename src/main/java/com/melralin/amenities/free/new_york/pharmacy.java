package com.melralin.amenities.free.new_york;

/**
 * Pharmacy locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class pharmacy {
	/**
	 * Six places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.987, 40.749, -74.009, 40.7065, -73.9856, 40.7584,
			-73.9901, 40.7357, -73.9815, 40.7683, -73.9782, 40.7813};
}
