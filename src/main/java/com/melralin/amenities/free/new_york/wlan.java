package com.melralin.amenities.free.new_york;

/**
 * Wi-Fi hotspot locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class wlan {
	/**
	 * Five places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9837, 40.7536, -73.9903, 40.7359, -74.017, 40.7033,
			-74.0034, 40.7063, -73.9879, 40.7424};
}
