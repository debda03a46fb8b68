/*
 * Stand-in for mapsforge 0.3's MapController, which no registry serves: sets the zoom level of its MapView.
 */
package org.mapsforge.android.maps;

public class MapController
{
	private final MapViewPosition mapPosition;

	MapController(MapViewPosition mapPosition)
	{
		this.mapPosition = mapPosition;
	}

	public void setZoom(int zoomLevel)
	{
		mapPosition.zoomLevel = (byte) zoomLevel;
	}
}
