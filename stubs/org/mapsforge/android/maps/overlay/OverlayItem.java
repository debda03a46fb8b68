/*
 * Stand-in for mapsforge 0.3's OverlayItem, which no registry serves: a marked position on the map.
 */
package org.mapsforge.android.maps.overlay;

import org.mapsforge.core.GeoPoint;

public class OverlayItem
{
	private GeoPoint point;

	/**
	 * Drops title and snippet, unlike mapsforge.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		this.point = point;
	}

	public GeoPoint getPoint()
	{
		return point;
	}

	public void setPoint(GeoPoint point)
	{
		this.point = point;
	}
}
