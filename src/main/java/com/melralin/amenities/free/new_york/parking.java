package com.melralin.amenities.free.new_york;

/**
 * Parking locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class parking {
	/**
	 * Five places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9877, 40.758, -73.9935, 40.7519, -73.9751, 40.7624,
			-74.0081, 40.7093, -73.9954, 40.7283};
}
