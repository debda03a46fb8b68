/*
 * Opens the options menu screens from the category list and checks what they do: settings change
 * how many places a search looks for and whether the location is simulated, About shows its text
 * and store links, and Exit finishes the app. Screens are opened through the intent the menu click
 * really starts.
 */
package com.melralin.amenities.free.new_york;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest extends User
{
	static <T extends Activity> T open(Activity from, int menuItemId, Class<T> screen)
	{
		// Clicking the item starts the screen's intent, which is then checked for the expected
		// class and used to build that screen.
		shadowOf(from).clickMenuItem(menuItemId);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs the new screen through create, start and resume, so its views and preferences
		// exist.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void settingsChangeWhatTheListShows()
	{
		toilets.amenities = new double[] {-73.98, 40.75, -74.02, 40.75};
		lastFix(40.75, -73.99);
		ActivityController<MainActivity> list = startAtList();
		MainActivity activity = list.get();

		MenuPrefs prefs = open(activity, R.id.settings_title, MenuPrefs.class);
		assertNotNull(prefs.findPreference("always_show_me"));
		((ListPreference) prefs.findPreference("find_nearest_nth_amenities")).setValue("2");
		// Replaying the lifecycle makes MainActivity.onStart read the changed settings, as it
		// would when the user returns from the settings screen.
		list.pause().stop().restart().resume();
		tapRow(activity, TOILETS);
		// The 2nd nearest, 0.03° west, is found in the 10-mile square and fits at zoom 12.
		assertEquals(2, overlays().get(0).getItems().size());
		assertEquals(12, zoom());

		activity.onBackPressed();
		prefs = open(activity, R.id.settings_title, MenuPrefs.class);
		((CheckBoxPreference) prefs.findPreference("simulation_mode")).setChecked(true);
		list.pause().stop().restart().resume();
		tap(activity, R.id.ok2);
		MapJobsTest.assertAt(40.72, -74.015, me());
		// In simulation the marker stands at 40.72, -74.015 and the map opens at zoom 15.
		assertEquals(15, zoom());
	}

	@Test
	public void aboutShowsTheAppAndItsStorePages()
	{
		MainActivity activity = startAtList().get();
		About about = open(activity, R.id.about_title, About.class);
		assertEquals(about.getString(R.string.about_title), ((TextView) about.findViewById(R.id.ttile)).getText().toString());
		assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.text)).getText().toString());

		about.findViewById(R.id.rate_me).performClick();
		// The package name comes from MainActivity.package_name.
		assertEquals("market://details?id=com.melralin.amenities.free.new_york", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.more_apps).performClick();
		assertEquals("market://search?q=pub:melralin", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.exit).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void exitLeavesTheApp()
	{
		MainActivity activity = startAtList().get();
		shadowOf(activity).clickMenuItem(R.id.exit_title);
		assertTrue(activity.isFinishing());
		// Exit also resets mysplash to 0.
		assertEquals(0, MainActivity.mysplash);
	}
}
