/*
 * Stand-in for mapsforge 0.3's Projection, which no registry serves: turns positions into pixels of
 * its MapView and back, for the view's centre, zoom level and size, on 256-pixel Web Mercator tiles.
 */
package org.mapsforge.android.maps;

import android.graphics.Point;

import org.mapsforge.core.GeoPoint;
import org.mapsforge.core.util.MercatorProjection;

public class Projection
{
	private static final int TILE_SIZE = 256;
	private final MapView mapView;

	Projection(MapView mapView)
	{
		this.mapView = mapView;
	}

	/** The position shown at pixel (x, y) of the view. */
	public GeoPoint fromPixels(int x, int y)
	{
		byte zoomLevel = mapView.getMapPosition().getZoomLevel();
		long mapSize = MercatorProjection.getMapSize(zoomLevel, TILE_SIZE);
		return new GeoPoint(MercatorProjection.pixelYToLatitude(top(zoomLevel) + y, mapSize),
				MercatorProjection.pixelXToLongitude(left(zoomLevel) + x, mapSize));
	}

	/** The pixel of the view at which the position shows when the map is at the given zoom level. */
	public Point toPoint(GeoPoint in, Point out, byte zoomLevel)
	{
		out.x = (int) Math.round(MercatorProjection.longitudeToPixelX(in.getLongitude(), zoomLevel, TILE_SIZE) - left(zoomLevel));
		out.y = (int) Math.round(MercatorProjection.latitudeToPixelY(in.getLatitude(), zoomLevel, TILE_SIZE) - top(zoomLevel));
		return out;
	}

	private double left(byte zoomLevel)
	{
		GeoPoint center = mapView.getMapPosition().getCenter();
		return MercatorProjection.longitudeToPixelX(center.getLongitude(), zoomLevel, TILE_SIZE) - mapView.getWidth() / 2.0;
	}

	private double top(byte zoomLevel)
	{
		GeoPoint center = mapView.getMapPosition().getCenter();
		return MercatorProjection.latitudeToPixelY(center.getLatitude(), zoomLevel, TILE_SIZE) - mapView.getHeight() / 2.0;
	}
}
