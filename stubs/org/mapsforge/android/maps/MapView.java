/*
 * Stand-in for mapsforge 0.3's MapView, which no registry serves. It renders nothing: it keeps the
 * map file, the centre, the zoom level and the overlays that the app gives it.
 */
package org.mapsforge.android.maps;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.core.GeoPoint;
import org.mapsforge.map.reader.header.FileOpenResult;

public class MapView extends View
{
	private static final byte[] MAGIC = "mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII);

	private final MapViewPosition mapPosition = new MapViewPosition();
	private final MapController mapController = new MapController(mapPosition);
	private final MapScaleBar mapScaleBar = new MapScaleBar();
	private final Projection projection = new Projection(this);
	private final List<ArrayItemizedOverlay> overlays = new ArrayList<ArrayItemizedOverlay>();
	private File mapFile;

	public MapView(Context context)
	{
		super(context);
	}

	/**
	 * Ignored here; mapsforge shows zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean builtInZoomControls)
	{
	}

	/** Opens the file and accepts it only where it begins with the magic of a mapsforge map. */
	public FileOpenResult setMapFile(File mapFile)
	{
		// Only the magic at the start is checked; mapsforge also reads and checks the rest of the
		// header.
		byte[] magic = new byte[MAGIC.length];
		try (InputStream in = new FileInputStream(mapFile))
		{
			if (in.read(magic) != magic.length || !Arrays.equals(magic, MAGIC))
				return new FileOpenResult(false);
		}
		catch (IOException e)
		{
			return new FileOpenResult(false);
		}
		this.mapFile = mapFile;
		return new FileOpenResult(true);
	}

	public File getMapFile()
	{
		return mapFile;
	}

	public MapScaleBar getMapScaleBar()
	{
		return mapScaleBar;
	}

	public MapController getController()
	{
		return mapController;
	}

	public Projection getProjection()
	{
		return projection;
	}

	public MapViewPosition getMapPosition()
	{
		return mapPosition;
	}

	public void setCenter(GeoPoint center)
	{
		mapPosition.center = center;
	}

	public List<ArrayItemizedOverlay> getOverlays()
	{
		return overlays;
	}
}
