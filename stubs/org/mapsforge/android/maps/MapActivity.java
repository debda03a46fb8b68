/*
 * Stand-in for mapsforge 0.3's MapActivity, which no registry serves: a plain Activity that hosts MapViews.
 */
package org.mapsforge.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
}
