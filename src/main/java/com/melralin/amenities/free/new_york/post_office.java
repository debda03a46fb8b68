package com.melralin.amenities.free.new_york;

/**
 * Post office locations as (longitude, latitude) pairs, laid out as in atm.
 */
public class post_office {
	/**
	 * Six places: index 2i is a longitude, 2i+1 its latitude.
	 */
	public static  double[] amenities = new double[] {
		-73.9935, 40.7506, -73.975, 40.7527, -73.9905, 40.7298,
			-74.0108, 40.7127, -73.9795, 40.7831, -73.9781, 40.7587};
}
