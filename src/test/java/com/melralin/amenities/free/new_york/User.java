package com.melralin.amenities.free.new_york;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.core.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** What a user does and sees, driven through Robolectric; tests may put their own places in toilets. */
abstract class User
{
	/**
	 * JUnit makes a new instance per test, so this holds the shipped array before the test changes
	 * it.
	 */
	private final double[] toiletsAsShipped = toilets.amenities;

	@After
	public void restoreData()
	{
		toilets.amenities = toiletsAsShipped;
	}

	/** Rows of the category list (site_specific). */
	static final int TOILETS = 0, ATM = 1, PUB = 4;

	/** The app as its splash thread restarts it (see StartTest), at the category list. */
	static ActivityController<MainActivity> startAtList()
	{
		// A 1 skips the splash and first run, unlike StartTest, which starts from 0.
		MainActivity.mysplash = 1;
		MainActivity.lastShow = 1;
		// Every test starts with GPS on, whatever an earlier test left.
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static ShadowLocationManager gps()
	{
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	static Location location(double lat, double lng)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(SystemClock.currentGnssTimeClock().millis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** The GPS's last fix, as the app finds it when it opens a map. */
	static void lastFix(double lat, double lng)
	{
		gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, location(lat, lng));
	}

	/** A new fix that the GPS delivers to the app's listener, a little over its update time after the last. */
	static void newFix(double lat, double lng)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.GPS_UPDATE_TIME + 100));
		gps().simulateLocation(location(lat, lng));
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapRow(MainActivity activity, int position)
	{
		ListView list = activity.findViewById(R.id.ListView01);
		// No row view is passed, and the id equals the position.
		list.performItemClick(null, position, position);
		idle();
	}

	static void tap(MainActivity activity, int buttonId)
	{
		activity.findViewById(buttonId).performClick();
		idle();
	}

	static void backKey(MainActivity activity)
	{
		// Back is acted on at the key's release after a press, so both events are sent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogTitle()
	{
		return shadowOf(dialog()).getTitle().toString();
	}

	static String toast()
	{
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	static List<ArrayItemizedOverlay> overlays()
	{
		return MainActivity.mapView.getOverlays();
	}

	/** Where the marker of my location stands: the last overlay added. */
	static GeoPoint me()
	{
		// This throws when there are no overlays, as before any map is shown.
		return overlays().get(overlays().size() - 1).getItems().get(0).getPoint();
	}

	static GeoPoint center()
	{
		return MainActivity.mapView.getMapPosition().getCenter();
	}

	static byte zoom()
	{
		return MainActivity.mapView.getMapPosition().getZoomLevel();
	}
}
