package com.melralin.amenities.free.new_york;

/**
 * Public toilet locations as (longitude, latitude) pairs, with the bounding box and the
 * beginning of the matching map file header.
 */
public class toilets {
	/**
	 * The same header bytes as atm and bakery: the first run compares the copied map with them.
	 */
	public static final byte[] map_file_header = atm.map_file_header;
	/**
	 * Pairs of longitude then latitude, as in atm.
	 */
	public static  double[] amenities = new double[] {
		-73.9836, 40.7536, -73.9765, 40.7677, -74.0165, 40.7033,
			-73.9999, 40.7155, -73.9973, 40.7308, -73.9772, 40.7527,
			-73.9713, 40.7795, -73.9895, 40.7359};
	/**
	 * The map area, the same box as atm and bakery; MainActivity.inMapArea reads it.
	 */
	public static double bbox_min_lat = atm.bbox_min_lat;
	/**
	 * These are copied when toilets loads, so a later change to atm's box does not reach these
	 * fields.
	 */
	public static double bbox_min_lng = atm.bbox_min_lng;
	public static double bbox_max_lat = atm.bbox_max_lat;
	public static double bbox_max_lng = atm.bbox_max_lng;
}
