/*
 * Stand-in for mapsforge 0.3's ArrayItemizedOverlay, which no registry serves: holds its items, draws nothing.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ArrayItemizedOverlay
{
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ArrayItemizedOverlay(Drawable defaultMarker)
	{
	}

	public void addItem(OverlayItem item)
	{
		items.add(item);
	}

	/**
	 * Does nothing; mapsforge redraws the overlay.
	 */
	public void requestRedraw()
	{
	}

	public List<OverlayItem> getItems()
	{
		return items;
	}
}
