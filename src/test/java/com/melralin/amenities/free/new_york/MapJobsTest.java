/*
 * Drives MainActivity's map screen through Robolectric as a user would, with faked GPS fixes and
 * advanced looper time, and checks markers, centre, zoom, dialogs and toasts. Each test opens the
 * category list with User.startAtList, sets a last fix, taps a row or button, then reads the
 * overlays: the first holds the places found, and the last holds the marker of my location. Tests
 * that need known places put them in toilets.amenities, which User restores after each test.
 */
package com.melralin.amenities.free.new_york;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends User
{
	static void assertAt(double lat, double lng, GeoPoint point)
	{
		// The 1e-4 degree tolerance is about 11 m of latitude.
		assertEquals(lat, point.getLatitude(), 1e-4);
		assertEquals(lng, point.getLongitude(), 1e-4);
	}

	static void flyIn()
	{
		// After 40 ms the fly-in animation has only just begun, so the marker must still be east
		// of the map centre; the next two seconds let it land.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		assertTrue("the marker starts at the right edge", me().getLongitude() > center().getLongitude() + 0.001);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void freeKindMarksTheNearestPlacesAndZoomsToTheNth()
	{
		// One place 0.01° east of me, inside the 1-mile square; one 0.03° west, outside it.
		toilets.amenities = new double[] {-73.98, 40.75, -74.02, 40.75};
		// Taken as my position when the map opens.
		lastFix(40.75, -73.99);
		MainActivity activity = startAtList().get();

		tapRow(activity, TOILETS);

		// One overlay for the places found and one for my marker.
		assertEquals(2, overlays().size());
		// Only the place inside the 1-mile square is marked; the one 0.03° west is left out.
		assertEquals(1, overlays().get(0).getItems().size());
		assertAt(40.75, -73.98, overlays().get(0).getItems().get(0).getPoint());
		assertAt(40.75, -73.99, me());
		assertAt(40.75, -73.99, center());
		// 0.01° is 117 px at zoom 14 and 233 px at zoom 15, past the half width less half a marker.
		assertEquals(14, zoom());
		// The map keeps exactly one location listener so that later fixes can move the marker.
		assertEquals(1, gps().getLocationUpdateListeners().size());
	}

	@Test
	public void freeKindReportsNoPlaceNoFixAndGpsOff()
	{
		// 0.49° east of the fix, far outside any search square, so nothing is found.
		toilets.amenities = new double[] {-73.5, 40.75};
		lastFix(40.75, -73.99);
		MainActivity activity = startAtList().get();
		tapRow(activity, TOILETS);
		assertEquals("No toilet found", dialogTitle());
		// Only my own marker is drawn.
		assertEquals(1, overlays().size());

		activity.onBackPressed();
		// With no last fix the app shows a toast and keeps waiting on its listener, not a dialog.
		gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		tapRow(activity, TOILETS);
		assertEquals("Location not available yet", toast());
		assertEquals(1, gps().getLocationUpdateListeners().size());
		// The first fix draws the places near it.
		toilets.amenities = new double[] {-73.951, 40.80};
		newFix(40.80, -73.95);
		assertEquals(2, overlays().size());
		assertAt(40.80, -73.951, overlays().get(0).getItems().get(0).getPoint());

		activity.onBackPressed();
		gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// With no fix and the provider off, the GPS Off dialog comes instead of the toast.
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tapRow(activity, TOILETS);
		assertEquals("GPS Off", dialogTitle());
	}

	@Test
	public void outsideTheMapOffersSimulationThatFliesInAndSearches()
	{
		// A fix in London lies outside the map's bounding box.
		lastFix(51.5, -0.12);
		MainActivity activity = startAtList().get();
		tapRow(activity, ATM);
		assertEquals(activity.getString(R.string.simulation_dialog_title), dialogTitle());
		// Behind the dialog the map shows the whole-city view from site_specific, at 40.72,
		// -74.015 and zoom 10.
		assertAt(40.72, -74.015, center());
		assertEquals(10, zoom());
		assertTrue(overlays().isEmpty());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Declining the simulation leaves the map empty, even once the animation time has passed.
		assertTrue(overlays().isEmpty());

		activity.onBackPressed();
		tapRow(activity, ATM);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		flyIn();
		// The simulated marker lands at the city centre, where ATMs are then searched for.
		assertAt(40.72, -74.015, me());
		assertFalse("ATMs near the centre", overlays().get(0).getItems().isEmpty());

		// "Fly Here!" flies the marker in again and searches where it lands.
		Button flyHere = activity.findViewById(R.id.ok2);
		assertEquals("Fly Here!", flyHere.getText().toString());
		tap(activity, R.id.ok2);
		flyIn();
		assertAt(40.72, -74.015, me());
		// The second search again draws places plus my marker, not a second set of places.
		assertEquals(2, overlays().size());
	}

	@Test
	public void premiumKindOffersThePremiumApp()
	{
		MainActivity activity = startAtList().get();
		// Row 4, Pub, is not a free kind, so it offers the premium app instead of a map.
		tapRow(activity, PUB);
		assertEquals(activity.getString(R.string.get_premium_app_dialog_msg), shadowOf(dialog()).getMessage().toString());
		assertNotNull("no map for the free app", activity.findViewById(R.id.ListView01));

		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals("market://details?id=com.melralin.amenities.premium.new_york", application.getNextStartedActivity().getDataString());

		// With no store app, only a browser: the store's web page.
		application.checkActivities(true);
		ComponentName browser = new ComponentName("browser", "browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("http");
		web.addCategory(Intent.CATEGORY_DEFAULT);
		// Registering a browser for http VIEW intents gives the fallback a target; without it the
		// second start would fail too.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
		tapRow(activity, PUB);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://play.google.com/store/apps/details?id=com.melralin.amenities.premium.new_york",
				application.getNextStartedActivity().getDataString());
	}

	@Test
	public void mapButtonShowsTheCity()
	{
		MainActivity activity = startAtList().get();
		// The map button always shows the whole city, with no marker and no search.
		tap(activity, R.id.ok1);
		assertAt(40.72, -74.015, center());
		assertEquals(10, zoom());
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void whereAmIShowsMeOrSaysWhyNot()
	{
		lastFix(40.75, -73.99);
		MainActivity activity = startAtList().get();
		tap(activity, R.id.ok2);
		assertAt(40.75, -73.99, center());
		assertAt(40.75, -73.99, me());
		assertEquals(15, zoom());

		activity.onBackPressed();
		lastFix(51.5, -0.12);
		tap(activity, R.id.ok2);
		assertEquals(activity.getString(R.string.simulation_dialog_title), dialogTitle());

		activity.onBackPressed();
		gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		tap(activity, R.id.ok2);
		assertEquals("Location not available yet", toast());

		activity.onBackPressed();
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tap(activity, R.id.ok2);
		assertEquals("GPS Off", dialogTitle());
	}

	@Test
	public void backReturnsToTheListAndLeavesFromThere()
	{
		lastFix(40.75, -73.99);
		MainActivity activity = startAtList().get();
		tapRow(activity, ATM);
		// The provider is turned off while the map is showing, before the user leaves it.
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		tap(activity, R.id.ok1);
		assertNotNull(activity.findViewById(R.id.ListView01));
		// Leaving the map drops its location listener.
		assertTrue(gps().getLocationUpdateListeners().isEmpty());

		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tapRow(activity, ATM);
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		// Down and up events are both sent, as a real back press would deliver them.
		backKey(activity);
		assertNotNull(activity.findViewById(R.id.ListView01));
		assertTrue(gps().getLocationUpdateListeners().isEmpty());
		assertFalse(activity.isFinishing());

		// A second back from the list finishes the activity and resets mysplash to 0.
		backKey(activity);
		assertTrue(activity.isFinishing());
		assertEquals(0, MainActivity.mysplash);
	}

	@Test
	public void whereAmIOnTheMapRecentresOnTheFix()
	{
		lastFix(40.75, -73.99);
		MainActivity activity = startAtList().get();
		tapRow(activity, ATM);
		lastFix(40.751, -73.991);
		tap(activity, R.id.ok2);
		assertAt(40.751, -73.991, center());
		assertAt(40.751, -73.991, me());

		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tap(activity, R.id.ok2);
		// On the map, GPS off gives a toast rather than the GPS Off dialog that the list shows.
		assertEquals("GPS off. Please turn it on", toast());
	}

	@Test
	public void gpsFixesMoveTheMarker()
	{
		lastFix(40.75, -73.99);
		MainActivity activity = startAtList().get();
		tapRow(activity, ATM);

		newFix(40.7505, -73.99);
		assertAt(40.7505, -73.99, me());
		// A further 0.00002° move, about 2 m, leaves the marker where it was.
		newFix(40.75052, -73.99);
		assertAt(40.7505, -73.99, me());
		newFix(40.80, -73.99);
		assertAt(40.80, -73.99, me());
		// Without always_show_me the marker moves off while the centre stays put.
		assertAt(40.75, -73.99, center());
	}

	@Test
	public void alwaysShowMeBringsTheMapAlong()
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("always_show_me", true).commit();
		lastFix(40.75, -73.99);
		MainActivity activity = startAtList().get();
		tapRow(activity, ATM);

		newFix(40.7505, -73.99);
		newFix(40.80, -73.99);
		// With always_show_me the centre follows each fix.
		assertAt(40.80, -73.99, center());
		assertAt(40.80, -73.99, me());
		// Following the fix replaces the marker rather than adding overlays.
		assertEquals(2, overlays().size());
	}
}
