package com.melralin.amenities.free.new_york;

/**
 * Pub locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class pub {
	/**
	 * Six places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9896, 40.7287, -74.0108, 40.7034, -74.0113, 40.7034,
			-74.0054, 40.736, -73.9874, 40.7364, -73.9826, 40.7267};
}
