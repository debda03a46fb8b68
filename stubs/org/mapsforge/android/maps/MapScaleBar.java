/*
 * Stand-in for mapsforge 0.3's MapScaleBar, which no registry serves: the stand-in MapView draws no scale bar.
 */
package org.mapsforge.android.maps;

public class MapScaleBar
{
	public enum TextField
	{
		FOOT, KILOMETER, METER, MILE
	}

	public void setText(TextField textField, String value)
	{
	}

	public void setImperialUnits(boolean imperialUnits)
	{
	}

	/**
	 * Ignored; mapsforge shows the bar.
	 */
	public void setShowMapScaleBar(boolean showMapScaleBar)
	{
	}
}
