/*
 * Stand-in for mapsforge 0.3's AndroidUtils, which no registry serves: only the member the app calls.
 */
package org.mapsforge.android;

import android.os.Looper;

public final class AndroidUtils
{
	public static boolean currentThreadIsUiThread()
	{
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}
}
