package com.melralin.amenities.free.new_york;

/**
 * The city's settings: the map file, the centre and zoom of the whole-city view, the position a
 * simulation starts from, the size of a kilometre in degrees here, and the rows of the category
 * list with the amenity code of each row.
 */
public class site_specific {
	public static boolean bSimulateMyLocation = false;
	/**
	 * The map ships as assets new_york.map.001, .002, ... that the first run joins into one file.
	 */
	public static boolean bFragmentedMapFile = true;
	/**
	 * The middle of the map's bounding box (see atm).
	 */
	public static double country_center_lat = 40.72;
	public static double country_center_lng = -74.015;
	public static int country_zoom_level = 10;
	/**
	 * Times Square.
	 */
	public static double simulated_mylocation_lat = 40.758;
	public static double simulated_mylocation_lng = -73.9855;
	/**
	 * About 0.00901° of latitude per kilometre.
	 */
	public static double lat_degree_for_1Km = 1 / 111.0;
	/**
	 * This is computed once at class load and must stay below country_center_lat, or it reads 0.
	 * cos(40.72°) ≈ 0.758 gives about 0.01185° of longitude per km.
	 */
	public static double lng_degree_for_1Km = 1 / (111.32 * Math.cos(Math.toRadians(country_center_lat)));
	public static boolean bUseMile = true;
	public static String country_map_file = "new_york.map";
	/**
	 * One row each, the free kinds first; amenities_menu_amenity holds the code that
	 * MainActivity.showAmenities takes for the row at the same index.
	 */
	public static String[] amenities_menu_text = new String[] {
		"Toilets", "ATM", "Bank", "Post Office",
		"Pub", "Cafe", "Subway Entrance", "Bakery", "Cinema", "Convenience Store", "Fast Food",
		"Gas Station", "Parking", "Pharmacy", "Supermarket", "Drinking Water", "Wi-Fi Hotspot",
		"Park", "Bench", "Playground", "Bicycle Rental", "Bar"};
	/**
	 * This array must be as long as amenities_menu_text (22). The codes don't follow row order:
	 * Bank, at index 2, is 15.
	 */
	public static int[] amenities_menu_amenity = new int[] {
		1, 2, 15, 13,
		3, 4, 5, 6, 7, 8, 9,
		10, 11, 12, 14, 16, 17,
		18, 19, 20, 21, 22};
}
