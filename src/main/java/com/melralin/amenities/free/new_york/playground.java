package com.melralin.amenities.free.new_york;

/**
 * Playground locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class playground {
	/**
	 * Five places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9764, 40.7677, -73.9769, 40.7936, -73.9635, 40.7805,
			-74.0105, 40.738, -73.9818, 40.7265};
}
