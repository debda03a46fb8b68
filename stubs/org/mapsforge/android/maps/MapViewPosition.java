/*
 * Stand-in for mapsforge 0.3's map position, which no registry serves: the centre and zoom level of a MapView.
 */
package org.mapsforge.android.maps;

import org.mapsforge.core.GeoPoint;

public class MapViewPosition
{
	GeoPoint center = new GeoPoint(0, 0);
	byte zoomLevel;

	public GeoPoint getCenter()
	{
		return center;
	}

	public byte getZoomLevel()
	{
		return zoomLevel;
	}
}
