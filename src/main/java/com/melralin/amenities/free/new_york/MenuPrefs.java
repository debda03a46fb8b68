package com.melralin.amenities.free.new_york;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen; MainActivity.onStart reads what is chosen here.
 */
public class MenuPrefs extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A choice takes effect the next time MainActivity runs onStart; the tests restart it for
		// that.
		addPreferencesFromResource(R.xml.settings);
	}
}
