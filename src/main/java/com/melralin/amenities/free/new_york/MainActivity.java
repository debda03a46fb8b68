/*
 * Shows amenity locations near the user's position on an offline Mapsforge map. On first launch, a
 * background thread copies the map from the app's assets to external storage, either as one file
 * or as numbered parts with a progress dialog. The thread then finishes and restarts the activity,
 * and the static mysplash flag tells the new instance to open the map. The static mymenu level
 * switches between the amenity list (level 1) and a map screen (level 2), and onStart rebuilds the
 * list whenever the level drops back to 1. On a map screen, GPS fixes or a simulated position
 * moved by a timer reach updateMyLocation, which either moves the marker or rebuilds the screen
 * through ShowMap or ShowAmenitiesMap, as chosen by lastShow.
 */
package com.melralin.amenities.free.new_york;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.mapsforge.android.AndroidUtils;
import org.mapsforge.android.maps.MapActivity;
import org.mapsforge.android.maps.MapController;
import org.mapsforge.android.maps.MapScaleBar;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.core.GeoPoint;
import org.mapsforge.map.reader.header.FileOpenResult;

/**
 * A single activity holds both the list screen and the map screen; most of its state is static, so
 * it carries over into the instance that the splash thread restarts.
 */
public class MainActivity extends MapActivity
{
	/**
	 * Used to build the explicit restart intent. canShowAmenitiesPremium also checks whether this
	 * name contains "premium".
	 */
	protected static String package_name = "com.melralin.amenities.free.new_york";
	/**
	 * Package opened in the store when the user accepts the upgrade dialog.
	 */
	protected static String premium_package_name = "com.melralin.amenities.premium.new_york";
	/**
	 * mymenu holds the screen level (MY_LOCATION_NONE for the list, MY_LOCATION_ONLY for a map).
	 * mysplash stays 0 until the splash thread has run, and is set back to 0 on exit. myposition
	 * is the list row whose amenities were last shown, so a map rebuild can repeat it.
	 */
	protected static int mymenu, mysplash, myposition; 
	/**
	 * Static, but each onCreate replaces it with a new view, so it always belongs to the newest
	 * instance.
	 */
	protected static MapView mapView;
	/**
	 * Error text set during copying or map opening. onStart shows it once and then clears it.
	 */
	protected static String mapFileError = null;

	/**
	 * Pixel sizes of a marker and of the top button bar. visibleOnScreen uses them to shrink the
	 * area that counts as visible.
	 */
	private final int marker_height = 40;
	private final int top_button_height = 35;
	private final int marker_width = 24;

	/**
	 * Per-instance copies of site_specific settings. The simulated location is later overwritten
	 * by the animation and by onStart, so these are working values, not constants.
	 */
	boolean bSimulateMyLocation = site_specific.bSimulateMyLocation;
	/**
	 * The simulation_mode preference value as read by the previous onStart, used to detect when it
	 * is turned on or off.
	 */
	boolean bAlwaysInSimulationMode = false;
	boolean bFragmentedMapFile = site_specific.bFragmentedMapFile;
	double country_center_lat = 	site_specific.country_center_lat;
	double country_center_lng = 	site_specific.country_center_lng;
	int country_zoom_level = 	site_specific.country_zoom_level;
	double simulated_mylocation_lat = site_specific.simulated_mylocation_lat;
	double simulated_mylocation_lng = site_specific.simulated_mylocation_lng;
	double lat_degree_for_1Km = site_specific.lat_degree_for_1Km, lng_degree_for_1Km = site_specific.lng_degree_for_1Km;
	boolean bUseMile = site_specific.bUseMile;

	/**
	 * Half-widths, in Km (or in miles through a 1.6 factor), of the squares searched around the
	 * user on the first and second try. The second value also appears in the "not found" dialog
	 * text.
	 */
	final int DISTANCE_TO_FIND_AMENITIES_1ST_TRY = 1;
	final int DISTANCE_TO_FIND_AMENITIES_2ND_TRY = 10;
	/**
	 * Capacity of the amenities_near_me table; the search stops adding rows once it is full.
	 */
	final int MAX_AMENITIES_NEAR_ME = 100;

	/**
	 * Created by onCreateDialog(0). Both copy paths write progress to it from the splash thread.
	 */
	ProgressDialog progDialog;
	/**
	 * Reset to null by animateTo and updateMyLocation. When it is null, updateMyLocation rebuilds
	 * the marker overlay instead of moving an existing item.
	 */
	OverlayItem myOverlayItem = null;
	/**
	 * The overlay holding the user's marker. It is kept across calls so that it can be removed
	 * from the map before a new one is added.
	 */
	ArrayItemizedOverlay myLocationItemizedOverlay = null;
	/**
	 * Posts the delayed progress-dialog task and each animation step on the main thread.
	 */
	private Handler handlerTimer = new Handler();
	/**
	 * Polled by the splash thread. It is set at once when the map is one file, or by the handler
	 * once the progress dialog is shown.
	 */
	boolean bStartCopying = false;
	/**
	 * Last GPS fix accepted by the listener. New fixes that move 5 m or less from it are ignored.
	 */
	Location myLastLocation = null;
	
 	/**
 	 * Preference always_show_me. When true, every accepted fix keeps the marker inside the visible
 	 * area, not only the first fix.
 	 */
 	private static boolean bAlwaysShowMeOnMap = false;
 	/**
 	 * Message codes only need to differ from the other codes sent to the same handler.
 	 */
 	private static final int ANIMATE_ME = 888;
	
	private static final int UPDATE_STUFF_ON_DIALOG = 999;
	/**
	 * Update types for updateMyLocation. UPDATE_MY_LOCATION only moves the marker; the
	 * KEEP_ON_SCREEN types rebuild the screen when the marker is off screen, and RECENTER also
	 * centers on it; REFRESH_MAP always rebuilds.
	 */
	private static final int UPDATE_MY_LOCATION = 1;
	private static final int UPDATE_MY_LOCATION_KEEP_ON_SCREEN = 2;
	private static final int UPDATE_MY_LOCATION_KEEP_ON_SCREEN_RECENTER = 3;
	private static final int UPDATE_MY_LOCATION_AND_REFRESH_MAP = 4;

	/**
	 * Values shared by lastShow and mymenu: NONE is the list, ONLY is a plain map, AMENITIES is a
	 * map with amenities. mymenu is set only to NONE or ONLY.
	 */
	private static final int MY_LOCATION_NONE = 1;
	private static final int MY_LOCATION_ONLY = 2;
	private static final int MY_LOCATION_AND_AMENITIES = 3;
	/**
	 * Tells updateMyLocation whether to rebuild with ShowMap or with showAmenities.
	 */
	protected static int lastShow = MY_LOCATION_NONE;
	/**
	 * Set to true whenever GPS updates are requested, so that the first fix that follows keeps the
	 * marker on screen. The listener clears it after that fix.
	 */
	protected static boolean bMakeMyLocationMarkerVisibleOnScreen = true;
	
	static String country_map_file = site_specific.country_map_file;
	/**
	 * Target path of the map copy, in a fixed folder on external storage, named by
	 * country_map_file. It is also the file checked on start and opened by the map view.
	 */
	private static final File MAP_FILE = new File(
			Environment.getExternalStorageDirectory().getPath(),
			"melralin_maps" + File.separator + country_map_file);

	/**
	 * Minimum time and distance between GPS updates passed to every requestLocationUpdates call
	 * here.
	 */
	protected static final int GPS_UPDATE_TIME = 1000;//milliseconds
	protected static final int GPS_UPDATE_DISTANCE = 1;//meters
	private LocationManager locationManager;
	
	/**
	 * Start and end of the simulated "fly" animation, and its step count, delay and current step.
	 * animateTo sets them and the animation task and handler read them.
	 */
	static double animateFromLat, animateFromLng, animateToLat, animateToLng;
	static int animateMaxSteps, animateInterval, animateCurrentStep;
	
	/**
	 * Preference find_nearest_nth_amenities: the zoom-out in ShowAmenitiesMap stops once this many
	 * nearest amenities fit on screen.
	 */
	static int nth_amenity_to_view = 1;
	static String gps_off_dialog_title = "GPS Off";
	static String gps_off_dialog_message = "Please turn GPS on and try again";
	static String gps_off_dialog_button = "Close";
	/**
	 * The amenity list, rebuilt by onStart whenever the top level is shown.
	 */
	private ListView mylist;

	/**
	 * On the first run (mysplash 0), shows the splash and starts the thread that copies the map if
	 * needed and then restarts the activity. Every run creates a new MapView, but only a run after
	 * the splash attaches the map file and scale bar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mymenu = 0;
		myposition = 0;
		// Fixed to portrait; the on-screen checks in visibleOnScreen assume the window's width and
		// height.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		
		// The splash branch runs whether or not the map is present. If the map is already there,
		// the thread skips copying and only restarts the activity.
		if(mysplash  == 0){
			if (!mapFileAlreadyInSdCard()){
				setContentView(R.layout.splash);
				// A map in parts waits 2 s and then shows the progress dialog through
				// taskUpdateStuffOnDialog, which also sets bStartCopying. A single-file map is
				// marked ready to copy at once.
				if (bFragmentedMapFile){
					handlerTimer.removeCallbacks(taskUpdateStuffOnDialog);
					handlerTimer.postDelayed(taskUpdateStuffOnDialog, 2000);
				}else{
					bStartCopying = true;
				}
			}

			Thread splashThread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						// Checked again on this thread, so the wait and the copy happen only when
						// the map is still missing or its header does not match.
						if (!mapFileAlreadyInSdCard()){
							int waited = 0;
							// Waits in 100 ms steps, for at most 5 s, until bStartCopying is set.
							// For a single-file map the flag is already true, so the loop exits
							// after the first 100 ms.
							while (waited < 5000)
							{
								sleep(100);
								if (bStartCopying)
									break;
								waited += 100;
							}
							if (bFragmentedMapFile)
							{
								// The copy catches its own exceptions and records mapFileError.
								// Progress is then set to 100, held for 500 ms and the dialog is
								// closed, even after a failure.
								copyFragmentedAssets();
								progDialog.setProgress(100);
								sleep(500);
								dismissDialog(0);
							}
							else
							{
								copyAssets();
							}
							// A further 1 s pause after copying, before the restart.
							waited = 0;
							while (waited < 1000)
							{
								sleep(100);
								waited += 100;
							}
						}
					}
					catch (InterruptedException e)
					{
						Log.e("AmenitiesMap", "Exception in thread");
					}
					finally
					{
						// Runs at the end
						mysplash = 1;
						// The finally block runs after a copy, a skip or an interruption. It marks
						// the splash as done, finishes this instance and starts a fresh one by
						// explicit class name, and that one takes the non-splash path.
						mymenu = MY_LOCATION_NONE;
						finish();
						Intent i = new Intent();
						i.setClassName(package_name, package_name + ".MainActivity");
						startActivity(i);
					}
				}
			};
			splashThread.start();
		}
		
		mapView = new MapView(this);
		// The map file is attached only after the splash has run. A failure to open it is shown by
		// onStart, unless a copy error from the first run already tells why.
		if (0 != mysplash)
		{
			mapView.setClickable(true);
			mapView.setBuiltInZoomControls(true);
			// The scale bar uses miles and feet when bUseMile is set, otherwise Km and m; the
			// labels are set before the bar is shown.
			FileOpenResult fileOpenResult = mapView.setMapFile(MAP_FILE);
			if (!fileOpenResult.isSuccess())
			{
				Log.e("AmenitiesMap", "setMapFile failed");
				if (mapFileError == null)
					mapFileError = "The map file in SD card cannot be opened";
			}

			MapScaleBar mapScaleBar = mapView.getMapScaleBar();
			if (bUseMile){
				mapScaleBar.setText(MapScaleBar.TextField.MILE, "mi");
				mapScaleBar.setText(MapScaleBar.TextField.FOOT, "ft");
				mapScaleBar.setImperialUnits(true);
			}else{
				mapScaleBar.setText(MapScaleBar.TextField.KILOMETER, "Km");
				mapScaleBar.setText(MapScaleBar.TextField.METER, "m");
			}
			mapScaleBar.setShowMapScaleBar(true);
		}
	}
	/**
	 * Runs on the main thread. UPDATE_STUFF_ON_DIALOG opens the progress dialog (id 0), which
	 * creates progDialog, and only then lets the splash thread start copying, so progDialog exists
	 * before the copy writes to it.
	 */
	private Handler handlerEvent = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case UPDATE_STUFF_ON_DIALOG:
			{
				showDialog(0);
				bStartCopying = true;
				break;
			}
			default:
			{
				super.handleMessage(msg);
				break;

			}
			}
		}
	};
	/**
	 * Posted with a delay by onCreate. It turns the timer tick into a message for handlerEvent.
	 */
	private Runnable taskUpdateStuffOnDialog = new Runnable()
	{
		public void run()
		{
			Message msg = new Message();
			msg.what = UPDATE_STUFF_ON_DIALOG;
			handlerEvent.sendMessage(msg);
		}
	};

	/**
	 * Also called directly by the back handlers to rebuild the list. It reads preferences, applies
	 * a change of simulation mode, shows any pending map error, and rebuilds the list at level 1.
	 */
	@Override
	public void onStart()
	{
		// Automatically calls OnStart after onCreate finishes

		super.onStart();
		if (0 != mysplash)
		{
			// Get preference values set by user
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			bAlwaysShowMeOnMap = sharedPrefs.getBoolean("always_show_me", false);
			Log.e("AmenitiesMap", "always_show_me is "+bAlwaysShowMeOnMap);
			// Stored as a string. Integer.valueOf throws NumberFormatException if the value is not
			// a whole number.
			final String find_nearest_nth_amenities = sharedPrefs.getString("find_nearest_nth_amenities", "1");
			nth_amenity_to_view = Integer.valueOf(find_nearest_nth_amenities).intValue();
			Log.e("AmenitiesMap", "find_nearest_nth_amenities is "+nth_amenity_to_view);
			boolean bNewSimulationMode = sharedPrefs.getBoolean("simulation_mode", false);
			// Simulation was just switched on. On a map screen, the simulated marker flies in 25
			// steps of 40 ms from the right edge to the screen center; on the list, it is placed
			// at the country center.
			if (!bAlwaysInSimulationMode && bNewSimulationMode)
			{
				bSimulateMyLocation = true;
				if (mymenu > MY_LOCATION_NONE){
					GeoPoint screenCenter = mapView.getProjection().fromPixels(mapView.getWidth()/2, mapView.getHeight()/2);
					GeoPoint screenCenterRight = mapView.getProjection().fromPixels(mapView.getWidth(), mapView.getHeight()/2);
					animateTo(screenCenterRight,screenCenter,25 /*numsteps*/,40 /*interval*/);

				}
				else
				{
					simulated_mylocation_lat = country_center_lat;
					simulated_mylocation_lng = country_center_lng;
				}
			}
			// Simulation was just switched off. The real position takes over, and the next fix is
			// accepted and kept on screen.
			if (bAlwaysInSimulationMode && !bNewSimulationMode)
			{
				bSimulateMyLocation = false;
				myLastLocation = null;
				bMakeMyLocationMarkerVisibleOnScreen = true;
			}
			// Remembered, so that the next onStart can detect a change.
			bAlwaysInSimulationMode = bNewSimulationMode;
			Log.e("AmenitiesMap", "bAlwaysInSimulationMode is "+bAlwaysInSimulationMode);
			if (mapFileError != null)
				new AlertDialog.Builder(this)
				.setTitle("Map File Error")
				.setMessage(mapFileError)
				.setNeutralButton("Close", null)
				.show();
			// Shown once; a later start that fails again sets it again.
			mapFileError = null;
			// Only at level 1 or below: the list layout, its adapter and the two buttons are
			// created again, and a map screen is left as it is.
			if (mymenu <= MY_LOCATION_NONE)
				//This if condition ensures that mainlist.xml gets initialized only on the top-level menu
				{
				
				mymenu = MY_LOCATION_NONE;

				setContentView(R.layout.mainlist);

				mylist = (ListView) findViewById(R.id.ListView01);

				// A new adapter on each rebuild decodes all the list icons again.
				mylist.setAdapter(new EfficientAdapter(this));

				mylist.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// The row is stored so that later rebuilds from updateMyLocation show the
						// same amenity type.
						myposition = position;
						showAmenities(myposition,true);
					}
				});
				// On the list screen, button ok1 opens the country map and ok2 opens the map at
				// the user's position. ShowMap and ShowAmenitiesMap reuse the same ids for Back
				// and "Where am I?".
				Button mapButton = (Button) findViewById(R.id.ok1);
				mapButton.setOnClickListener(mapButtonListenerMenu1);
				Button whereAmIButton = (Button) findViewById(R.id.ok2);
				whereAmIButton.setOnClickListener(whereAmIButtonListenerMenu1);
			}
		}
	}

	/**
	 * From a map, drops one level, stops GPS updates and rebuilds the list through onStart. From
	 * the list, clears mysplash so that the next launch runs the splash check again, and leaves.
	 */
	@Override
	public void onBackPressed()
	{
		if (mymenu > MY_LOCATION_NONE)
		{
			mymenu--;
			// onProviderDisabled drops the manager but not the listener, so it is removed
			// through the service.
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListenerGps);
			// With locationManager null, onPause and onResume skip GPS until a map screen sets it
			// again.
			locationManager = null;
			onStart();
		}
		else
		{
			mysplash = 0;
			super.onBackPressed();
		}
	}

	/**
	 * Registers GPS again only on a map screen with a known manager. Registering the same listener
	 * again replaces its earlier request.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (mymenu > MY_LOCATION_NONE 
				&& locationManager != null){			
			// Repeat line below every time app is opened. Otherwise it will not get updates
			bMakeMyLocationMarkerVisibleOnScreen = true;
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					GPS_UPDATE_TIME, GPS_UPDATE_DISTANCE,
					locationListenerGps);			
		}

	}

	/**
	 * Stops GPS while paused; onResume starts it again.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (mymenu > MY_LOCATION_NONE
				&& locationManager != null)	
			locationManager.removeUpdates(locationListenerGps);
	}

	// ---- Updating GPS coordinates
	LocationListener locationListenerGps = new LocationListener()
    {
        // Acts only on a map screen and only while the simulation preference is off. While
        // simulating, a real fix inside the map area ends the simulation; a fix outside it is
        // ignored.
        public void onLocationChanged(Location location)
        {
			// Stays 0 when there is no previous fix, so the first fix always passes the test below
			// through its null check.
			float distance_changed = 0;
			if (mymenu > MY_LOCATION_NONE){
				// Check distance
				if (myLastLocation != null)
					distance_changed = location.distanceTo(myLastLocation);

				if (!bAlwaysInSimulationMode)
				{
	                if (bSimulateMyLocation){
	                	if (!inMapArea(location.getLatitude(), location.getLongitude())){
	                		return;
	                	}
	                	bSimulateMyLocation = false;
	                	myLastLocation = null;
	                	bMakeMyLocationMarkerVisibleOnScreen = true;
	                }
	                
	                // Example: a new fix 3 m from myLastLocation is dropped, and one 6 m away is
	                // accepted and stored.
	                if (myLastLocation == null || distance_changed > 5 /*meters*/)
	                {
	                	myLastLocation = location;
	                	// The first fix after updates start, or every fix when always_show_me is
	                	// set, uses KEEP_ON_SCREEN, which rebuilds the map when the marker would
	                	// be off screen. Other fixes only move the marker.
	                	if (bMakeMyLocationMarkerVisibleOnScreen)
	                	{
	                		updateMyLocation(location,UPDATE_MY_LOCATION_KEEP_ON_SCREEN,false /*bShowDialog*/);
	                	}
	                	else if (bAlwaysShowMeOnMap)
	                	{
	                		updateMyLocation(location,UPDATE_MY_LOCATION_KEEP_ON_SCREEN,false /*bShowDialog*/);
	                	}
	                	else
	                	{
	                		updateMyLocation(location,UPDATE_MY_LOCATION,false /*bShowDialog*/);
	                	}
	                }
	                // Cleared after every fix that gets past the simulation checks, even one
	                // dropped by the 5 m test.
	                bMakeMyLocationMarkerVisibleOnScreen = false;
				}
			}
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        // Gets the manager again when GPS is switched on while a map is shown, so that onResume
        // and onPause can use it.
        public void onProviderEnabled(String provider)
        {
		if (mymenu > MY_LOCATION_NONE){
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		}            
        }

        // Leaves the listener registered; it is removed by the back handlers or by onPause while
        // the manager is still set.
        public void onProviderDisabled(String provider)
        {
		if (mymenu > MY_LOCATION_NONE){
			// Reset to null; it gets set again when the provider is enabled or a map is shown again
			locationManager = null;
			}
        }
    };

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}	

	/**
	 * Settings and About open their own activities. Exit clears mysplash, so that the next launch
	 * checks the map again, and finishes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.settings_title:
	            startActivity(new Intent(this,MenuPrefs.class));         
	            return true;
	        case R.id.about_title:
	            startActivity(new Intent(this,About.class));
	            return true;
	        case R.id.exit_title:
	            mysplash = 0;
	            finish();
	            return true;
	        default:
	            return false;
	    }
	}

	/**
	 * Returns true only when package_name contains "premium". Otherwise it shows the upgrade
	 * dialog and returns false, and the caller draws nothing.
	 */
	boolean canShowAmenitiesPremium(){
		
		boolean ret = false;	
		if (package_name.contains("premium")){
			ret = true;
		}
		else
		{
			new AlertDialog.Builder(MainActivity.this)
			.setMessage(getString(R.string.get_premium_app_dialog_msg))
			.setPositiveButton("Yes",getPremiumVersionClickListener)
			.setNegativeButton("No",getPremiumVersionClickListener)
			.show();			
		}
		
		return ret;
	}

	/**
	 * Maps the row's amenity code from site_specific.amenities_menu_amenity to its coordinate
	 * array, label and marker, then draws it at zoom 18 with the user's position. Codes 1, 2, 13
	 * and 15 are drawn without the premium check; the other listed codes go through
	 * canShowAmenitiesPremium, and an unknown code shows the splash layout.
	 */
	void showAmenities(final int position, boolean bShowDialog){
		switch(site_specific.amenities_menu_amenity[position])
		{
		case 1:// Toilets
			ShowAmenitiesMap(18,true /*bShowMyLocation*/,toilets.amenities,"toilet",R.drawable.toilets_marker,bShowDialog);
			break;
		case 2:// ATM
			ShowAmenitiesMap(18,true /*bShowMyLocation*/,atm.amenities,"ATM",R.drawable.atm_marker,bShowDialog);
			break;
		case 3:// Pub
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,pub.amenities,"pub",R.drawable.pub_marker,bShowDialog);
		}
		    break;
		case 4:// Cafe
		{
			if (canShowAmenitiesPremium()) 
			ShowAmenitiesMap(18,true /*bShowMyLocation*/,cafe.amenities,"cafe",R.drawable.cafe_marker,bShowDialog);
		}
		    break;
		case 5:// Tube Entrance
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,subway_entrance.amenities,"tube entrance",R.drawable.tube_marker,bShowDialog);
		}
		    break;
		case 6:// Bakery
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,bakery.amenities,"bakery",R.drawable.bakery_marker,bShowDialog);
		}
		    break;
		case 7:// Cinema
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,cinema.amenities,"cinema",R.drawable.amenity_marker,bShowDialog);
		}
		    break;
		case 8:// Convenience
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,convenience.amenities,"convenience store",R.drawable.convenience_marker,bShowDialog);
		}
		    break;
		case 9:// Fast Food
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,fast_food.amenities,"fast food place",R.drawable.fastfood_marker,bShowDialog);
		}
		    break;
		case 10:// Fuel
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,fuel.amenities,"petrol station",R.drawable.fuel_marker,bShowDialog);
		}
		break;
		case 11:// Parking
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,parking.amenities,"parking",R.drawable.parking_marker,bShowDialog);
		}
		    break;
		case 12:// Pharmacy
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,pharmacy.amenities,"pharmacy",R.drawable.pharmacy_marker,bShowDialog);
		}
		    break;
		case 13:// Post Office
		{
			ShowAmenitiesMap(18,true /*bShowMyLocation*/,post_office.amenities,"post office",R.drawable.post_office_marker,bShowDialog);
		}
		    break;
		case 14:// Supermarket
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,supermarket.amenities,"supermarket",R.drawable.supermarket_marker,bShowDialog);
		}
		    break;
		case 15:// Bank
			ShowAmenitiesMap(18,true /*bShowMyLocation*/,bank.amenities,"bank",R.drawable.bank_marker,bShowDialog);
			break;
		case 16:// Drinking Water
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,drinking_water.amenities,"water fountain",R.drawable.drinking_water_marker,bShowDialog);
		}
		    break;
		case 17:// WLAN
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,wlan.amenities,"Wi-Fi hotspot",R.drawable.wlan_marker,bShowDialog);
		}
		    break;
		case 18:// Park
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,park.amenities,"parks",R.drawable.park_marker,bShowDialog);
		}
		    break;
		case 19:// Bench
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,bench.amenities,"benches",R.drawable.bench_marker,bShowDialog);
		}
		    break;
		case 20:// Playground
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,playground.amenities,"playground",R.drawable.playground_marker,bShowDialog);
		}
		    break;
		case 21:// Bicycle Rental
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,bicycle_rental.amenities,"bicycle rental",R.drawable.bicycle_rental_marker,bShowDialog);
		}
		    break;
		case 22:// Bar
		{
			if (canShowAmenitiesPremium()) 
				ShowAmenitiesMap(18,true /*bShowMyLocation*/,bar.amenities,"bars",R.drawable.bar_marker,bShowDialog);
		}
		    break;
		default:
			setContentView(R.layout.splash);
			break;
		}		
	}
	
	/**
	 * Replaces the content with a fresh map screen centered on the given point at the given zoom.
	 * It can add a marker at that point and the user's marker, starts GPS when the user's position
	 * is shown, and sets both mymenu and lastShow to MY_LOCATION_ONLY.
	 */
	public void ShowMap(double latitude, double longitude, int zoomLevel,boolean bShowBallon,boolean bShowMyLocation)
	{
		GeoPoint site = new GeoPoint(latitude, longitude);
		MapController mc = mapView.getController();
		mc.setZoom(zoomLevel);

		// Reset here and set to MY_LOCATION_ONLY only at the end of the method.
		ArrayItemizedOverlay balloonItemizedOverlay = null;
		lastShow = MY_LOCATION_NONE;
		setContentView(mapView);
		
		LayoutInflater inflater = getLayoutInflater();
		// The top bar (Back and "Where am I?") is laid over the map view as a second content view,
		// filling the window.
		View topButtonView = inflater.inflate(R.layout.top_button, null);
		addContentView(topButtonView, new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		Button backButton = (Button) findViewById(R.id.ok1);
		backButton.setOnClickListener(backButtonListenerMenu2);
		final Button whereAmIButton = (Button) findViewById(R.id.ok2);
		whereAmIButton.setOnClickListener(whereAmIButtonListenerMenu2);
		if (bShowBallon){
			Drawable defaultMarker = getResources().getDrawable(R.drawable.amenity_marker);
			balloonItemizedOverlay = new ArrayItemizedOverlay(defaultMarker);
			OverlayItem item = new OverlayItem(site, "My location", "My location.");
			balloonItemizedOverlay.addItem(item);
		}	
		// With simulation, the marker is drawn at the simulated point and the button reads "Fly
		// Here!". Otherwise the last known GPS fix is used when there is one. With no fix,
		// myLocationItemizedOverlay keeps whatever value it already had.
		if (bShowMyLocation)
		{
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			// Seeds the 5 m filter in the listener with the last known fix, which may be null.
			myLastLocation = location;
			
			if (bSimulateMyLocation)
			{
				double my_location_lat = simulated_mylocation_lat;
				double my_location_lng = simulated_mylocation_lng;
				GeoPoint myLocation = new GeoPoint(my_location_lat, my_location_lng);
				Drawable myLocationMarker = getResources().getDrawable(R.drawable.superman);
				myLocationItemizedOverlay = new ArrayItemizedOverlay(myLocationMarker);
				OverlayItem myOverlayItem = new OverlayItem(myLocation, "My location", "My location.");
				myLocationItemizedOverlay.addItem(myOverlayItem);
				whereAmIButton.setText("Fly Here!");
			}
			else
			{
				if (location != null)
				{
					double my_location_lat = location.getLatitude();
					double my_location_lng = location.getLongitude();
					GeoPoint myLocation = new GeoPoint(my_location_lat, my_location_lng);
					Drawable myLocationMarker = getResources().getDrawable(R.drawable.person);
					myLocationItemizedOverlay = new ArrayItemizedOverlay(myLocationMarker);
					OverlayItem myOverlayItem = new OverlayItem(myLocation, "My location", "My location.");
					myLocationItemizedOverlay.addItem(myOverlayItem);
				}
			}			
		}		
		// All overlays are cleared first, so that no marker from an earlier screen stays on the
		// map.
		mapView.getOverlays().clear();
		if (bShowBallon && balloonItemizedOverlay != null){
			mapView.getOverlays().add(balloonItemizedOverlay);
		}
		if (bShowMyLocation)
		{
			if (myLocationItemizedOverlay != null)
			{
				mapView.getOverlays().add(myLocationItemizedOverlay);
			}
			// GPS updates are requested only when the provider is on; the first fix after this
			// keeps the marker on screen.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				bMakeMyLocationMarkerVisibleOnScreen = true;
				locationManager.requestLocationUpdates(
										   LocationManager.GPS_PROVIDER,
										   GPS_UPDATE_TIME, GPS_UPDATE_DISTANCE,
										   locationListenerGps);
			}
		}
		
		
		mapView.setCenter(site);
		lastShow = MY_LOCATION_ONLY;
		mymenu = MY_LOCATION_ONLY;
	}

	/**
	 * One animation tick: it queues ANIMATE_ME and then decrements the step, so the handler, which
	 * runs later on the same main thread, reads the value after the decrement. It posts itself
	 * again until the step reaches 0.
	 */
	private Runnable taskUpdateAnimate = new Runnable()
	{
		public void run()
		{
			Message msg = new Message();
			msg.what = ANIMATE_ME;
			animateHandlerEvent.sendMessage(msg);
			animateCurrentStep--;
			if (animateCurrentStep > 0)
				handlerTimer.postDelayed(taskUpdateAnimate, animateInterval);
		}
	};

	/**
	 * Moves the simulated position along a straight line, from the start point toward the end
	 * point, as the step counts down.
	 */
	private Handler animateHandlerEvent = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case ANIMATE_ME:
				{
					if (animateCurrentStep > 0)
					{
						// Linear interpolation: with 25 steps, the first message sees step 23, so
						// the point lies 23/25 of the way back from the end toward the start. Step
						// 1 lies 1/25 away from the end.
						simulated_mylocation_lat = animateToLat + (animateFromLat - animateToLat)*animateCurrentStep/animateMaxSteps;
						simulated_mylocation_lng = animateToLng + (animateFromLng - animateToLng)*animateCurrentStep/animateMaxSteps;
						Location me = new Location("Me");
						me.setLatitude(simulated_mylocation_lat);
						me.setLongitude(simulated_mylocation_lng);
						updateMyLocation(me,UPDATE_MY_LOCATION,true /*bShowDialog*/);
					}
					else
					{
						Location me = new Location("Me");
						// At step 0 the position lands exactly on the end point, and REFRESH_MAP
						// rebuilds the current screen around it, with dialogs allowed.
						simulated_mylocation_lat = animateToLat;
						simulated_mylocation_lng = animateToLng;
						me.setLatitude(simulated_mylocation_lat);
						me.setLongitude(simulated_mylocation_lng);
						updateMyLocation(me,UPDATE_MY_LOCATION_AND_REFRESH_MAP,true /*bShowDialog*/);
					}
					break;
				}
				default:
				{
					super.handleMessage(msg);
					break;
				}
			}
		}
	};

	/**
	 * Builds a map screen with the user's position and the nearby amenities from a flat array of
	 * longitude and latitude pairs. It searches a square around the user, widens the square once
	 * if too few are found, sorts the hits by distance, adds them to an overlay, and zooms out
	 * until the nth nearest fits on screen. Ends at level MY_LOCATION_ONLY with lastShow set to
	 * MY_LOCATION_AND_AMENITIES.
	 */
	public void ShowAmenitiesMap(int zoomLevel, boolean bShowMyLocation, double [] amenities, final String amenity_name, int amenity_marker, boolean bShowDialog)
	{
		GeoPoint myLocation = null;
		double my_location_lat = 0;
		double my_location_lng = 0;
		MapController mc = mapView.getController();
		ArrayItemizedOverlay amenitiesItemizedOverlay = null;
		Location me = new Location("Me");
		Location amenity_loc = new Location("Amenity");
		// Each row holds the distance in meters from the user, then the latitude and the
		// longitude. Rows that were not filled keep their zeros.
		double amenities_near_me[][]= new double[MAX_AMENITIES_NEAR_ME][3];
		// Count of filled rows in amenities_near_me.
		int amenity_idx = 0;
		Point amenityPoint = new Point();
		Point myPoint = new Point();
		
		Projection projection = mapView.getProjection();
		
		int num_try;
		double distance_to_find_amenities,left_lng,right_lng,top_lat,bottom_lat;

		// Working zoom for the fit loop. The byte cast keeps values up to 127, and 18 is what
		// showAmenities passes.
		byte newZoomLevel = (byte)zoomLevel;
		
		lastShow = MY_LOCATION_NONE;
		// Same screen setup as ShowMap: the map view with the top button bar laid over it.
		setContentView(mapView);
		
		LayoutInflater inflater = getLayoutInflater();
		View topButtonView = inflater.inflate(R.layout.top_button, null);
		addContentView(topButtonView, new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		Button backButton = (Button) findViewById(R.id.ok1);
		backButton.setOnClickListener(backButtonListenerMenu2);
		final Button whereAmIButton = (Button) findViewById(R.id.ok2);
		whereAmIButton.setOnClickListener(whereAmIButtonListenerMenu2);
		if (bShowMyLocation)
		{
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			myLastLocation = location;
			
			// A simulated position is used as is, with no map-area check.
			if (bSimulateMyLocation)
			{
				my_location_lat = simulated_mylocation_lat;
				my_location_lng = simulated_mylocation_lng;
				myLocation = new GeoPoint(my_location_lat, my_location_lng);
				Drawable myLocationMarker = getResources().getDrawable(R.drawable.superman);
				myLocationItemizedOverlay = new ArrayItemizedOverlay(myLocationMarker);
				OverlayItem myOverlayItem = new OverlayItem(myLocation, "My location", "My location.");
				myLocationItemizedOverlay.addItem(myOverlayItem);
				whereAmIButton.setText("Fly Here!");
			}
			else
			{
				// If there is no fix yet, GPS updates are started when GPS is on, or the GPS-off
				// dialog is shown. The method then returns at menu level 2 without drawing any
				// amenities; lastShow is set so that the first location update draws them.
				if (location == null)
				{
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					{
						showToastOnUiThread("Location not available yet");

						bMakeMyLocationMarkerVisibleOnScreen = true;
						locationManager.requestLocationUpdates(
												   LocationManager.GPS_PROVIDER,
												   GPS_UPDATE_TIME, GPS_UPDATE_DISTANCE,
												   locationListenerGps);
					}
					else if (bShowDialog)
					{
						new AlertDialog.Builder(this)
						.setTitle(gps_off_dialog_title)
						.setMessage(gps_off_dialog_message)
						.setNeutralButton(gps_off_dialog_button, null)
						.show();
					}
					lastShow = MY_LOCATION_AND_AMENITIES;
					mymenu = MY_LOCATION_ONLY;
					return;
				}
				// From here on, the position is a real GPS fix.
				my_location_lat = location.getLatitude();
				my_location_lng = location.getLongitude();
				
				// When dialogs are allowed and the fix is outside the map's bounding box, the user
				// is offered simulation mode and the country map is shown instead. lastShow is set
				// so that a later refresh draws amenities. With bShowDialog false, the search goes
				// on from the outside position.
				if (bShowDialog && !inMapArea(my_location_lat,my_location_lng))
				{
					new AlertDialog.Builder(this)
					.setTitle(getString(R.string.simulation_dialog_title))
					.setMessage(getString(R.string.simulation_dialog_msg))
					.setPositiveButton("Yes",simulationModeClickListener)
					.setNegativeButton("No",simulationModeClickListener)
					.show();
					// ShowMap sets mymenu to the map level here.
					ShowMap(country_center_lat, country_center_lng, country_zoom_level, false /*bShowBallon*/, false /*bShowMyLocation*/);
					// Overrides the MY_LOCATION_ONLY that ShowMap has just set.
					lastShow = MY_LOCATION_AND_AMENITIES;
					return;
				}
				myLocation = new GeoPoint(my_location_lat, my_location_lng);
				Drawable myLocationMarker;
				if (bSimulateMyLocation)myLocationMarker = getResources().getDrawable(R.drawable.superman);
				else myLocationMarker = getResources().getDrawable(R.drawable.person);
				myLocationItemizedOverlay = new ArrayItemizedOverlay(myLocationMarker);
				OverlayItem myOverlayItem = new OverlayItem(myLocation, "My location", "My location.");
				myLocationItemizedOverlay.addItem(myOverlayItem);
			}
		}

		// myPoint only feeds the pixel offsets in the log output. The map is zoomed to the
		// requested level and centered on the user before the search.
		if (bShowMyLocation){
			me.setLatitude(my_location_lat);
			me.setLongitude(my_location_lng);
			
			//Convert your own geopoint to pixels
			projection.toPoint(myLocation, myPoint, (byte)zoomLevel);

			// Sets the requested zoom before the search, so that the view starts there.
			mc.setZoom(zoomLevel);
			mapView.setCenter(myLocation);
		}
		
		// Runs only with a position whose coordinates are both non-zero.
		if (bShowMyLocation && my_location_lat != 0 && my_location_lng != 0)
		{
			// At most two passes. The second pass runs only when the first found fewer than
			// nth_amenity_to_view amenities.
			for(num_try = 1; num_try <= 2; num_try++)
			{
				/*
				 * 1st try: find amenities within 1 Km (or mile) of my location in each direction
				 * 2nd try: if not enough were found, search again within 10 Km (or miles)
				 */
				if (num_try == 1){
					distance_to_find_amenities = DISTANCE_TO_FIND_AMENITIES_1ST_TRY;
				}else{
					if (amenity_idx >= nth_amenity_to_view) break; /* amenity count is sufficient */
					amenity_idx = 0; /* the larger square contains the smaller one, so start over */
					distance_to_find_amenities = DISTANCE_TO_FIND_AMENITIES_2ND_TRY;
				}
				// Example in miles: the first pass uses 1 × 1.6 = 1.6 Km and the second 10 × 1.6 =
				// 16 Km, and each is then turned into degrees. The same degree offset is added to
				// and subtracted from both latitude and longitude.
				if (bUseMile)
				   distance_to_find_amenities *= 1.6;
				// Converts the distance in Km to degrees through site_specific.lng_degree_for_1Km.
				distance_to_find_amenities *= lng_degree_for_1Km;
				left_lng = my_location_lng - distance_to_find_amenities;
				right_lng = my_location_lng + distance_to_find_amenities;
				top_lat = my_location_lat + distance_to_find_amenities;
				bottom_lat = my_location_lat - distance_to_find_amenities;
				Log.e("AmenitiesMap","Square: left_lng = "+left_lng+
						" ,right_lng = "+right_lng+
						" ,bottom_lat = "+bottom_lat+
						" ,top_lat = "+top_lat+
						" ,num_try = "+num_try);
				
				// The array stores pairs: amenities[2i] is the longitude and amenities[2i+1] the
				// latitude. A length of 6 gives 3 amenities, and an odd last value is never read.
				for(int i=0;(i<amenities.length/2);i++)
				{
					double amenity_lat = amenities[i*2+1];
					double amenity_lng = amenities[i*2];
					// Strict comparisons: an amenity exactly on the square's edge is left out.
					if (amenity_lng < right_lng && amenity_lng > left_lng
							&&
							amenity_lat > bottom_lat && amenity_lat < top_lat 
							)
					{
						amenity_loc.setLatitude(amenity_lat);
						amenity_loc.setLongitude(amenity_lng);
						
						// Straight-line distance in meters from Location.distanceTo, used as the
						// sort key.
						amenities_near_me[amenity_idx][0] = me.distanceTo(amenity_loc);//put distance between me and amenity at index 0
						amenities_near_me[amenity_idx][1] = amenity_lat;
						amenities_near_me[amenity_idx][2] = amenity_lng;
						
	   					Log.e("AmenitiesMap","Amenity  found ["+amenity_idx+
	   							"] to display, lat = "+amenities_near_me[amenity_idx][1]+
	   							" ,lng = "+amenities_near_me[amenity_idx][2]+
	   							" ,dist to me = "+amenities_near_me[amenity_idx][0]);

	   					amenity_idx++;
	   					// A full table ends the current pass only. A full first pass means
	   					// amenity_idx ≥ nth_amenity_to_view whenever that value is at most 100, so
	   					// the second pass is skipped.
	   					if (amenity_idx >= MAX_AMENITIES_NEAR_ME){
	   						break;
	   					}
					}
				}
			}
		}
		
		/*
		 * After sorting, the found amenities are added to amenitiesItemizedOverlay
		 * from the farthest to the nearest one.
		 */
		if (amenity_idx > 0){
			// Sort
			Arrays.sort(amenities_near_me, new Comparator<double[]>(){
				// Orders the whole 100-row table by distance, largest first. Rows with more
				// distance come before rows with less, so the found amenities take indices
				// 0..amenity_idx-1, from farthest to nearest.
				public int compare(double[] entry1, double[] entry2){
					int i=0;
					if(entry1[0] < entry2[0])
					{
					    i=1;
					}
					else if(entry1[0] > entry2[0])
					{
					    i=-1;
					}
					return i;
				}
			});
			
			// Walks the found rows from index amenity_idx-1 down to 0. The overlay is created on
			// the first row, with the amenity marker as its default.
			for(int i= amenity_idx-1;i>=0;i--)
			{
				// Loads the same marker resource once per row; only the first one is used, as the
				// overlay default.
				Drawable defaultMarker = getResources().getDrawable(amenity_marker);
				GeoPoint amenity_geopoint = new GeoPoint(amenities_near_me[i][1], amenities_near_me[i][2]);
				if (amenitiesItemizedOverlay == null)amenitiesItemizedOverlay = new ArrayItemizedOverlay(defaultMarker);

				//Convert your own geopoint to pixels
				projection.toPoint(amenity_geopoint, amenityPoint, (byte)zoomLevel);

				Log.e("AmenitiesMap","Sorted amenity ["+i+
						"] to display, lat = "+amenities_near_me[i][1]+
						" ,lng = "+amenities_near_me[i][2]+
						" ,dist to me = "+amenities_near_me[i][0]+
						" ,X = "+(amenityPoint.x-myPoint.x)+
						" ,Y = "+(amenityPoint.y-myPoint.y));

				OverlayItem item = new OverlayItem(amenity_geopoint, "Amenity location", "Amenity location.");
				amenitiesItemizedOverlay.addItem(item);
			}
			
			// Zoom out until the nth nearest amenity is visible together with my location
			int nth_nearest_amenity;
			// Because of the sort order, index amenity_idx - n is the nth nearest. Example: with 5
			// found and n = 2, index 3 is picked; with 5 found and n = 7, there are too few, so
			// index 0, the farthest found, is used.
			if (amenity_idx >= nth_amenity_to_view){
				nth_nearest_amenity = amenity_idx - nth_amenity_to_view;
			}else{
				nth_nearest_amenity = 0;
			}
			GeoPoint nth_nearest_amenity_geopoint = new GeoPoint(amenities_near_me[nth_nearest_amenity][1], amenities_near_me[nth_nearest_amenity][2]);
			
			// Zooms out one level at a time until that amenity and the user fit on screen, or zoom
			// 0 is reached. Example: if the amenity first fits at 15, the loop tests 18, 17, 16
			// and 15 and leaves the zoom at 15.
			while(newZoomLevel > 0 && !visibleOnScreen(myLocation,nth_nearest_amenity_geopoint,newZoomLevel))
			{
				newZoomLevel--;
			}
			
			mc.setZoom(newZoomLevel);
		}
		else if (bShowMyLocation && bShowDialog){
			// When nothing is found in either square, the dialog names the amenity and the
			// second-try radius, and the zoom stays at the requested level.
			new AlertDialog.Builder(MainActivity.this)
			.setTitle("No "+amenity_name+ " found")
			.setMessage("No "+amenity_name+ " found within "+DISTANCE_TO_FIND_AMENITIES_2ND_TRY+ (bUseMile ? " miles" : " Km")+ " of your location")
			.setNeutralButton("Close", null)
			.show();
			mc.setZoom(zoomLevel);
		}
		
		// The amenity overlay is added before the user's marker, so the user's marker comes later
		// in the overlay list.
		mapView.getOverlays().clear();
		if (amenitiesItemizedOverlay != null){
			mapView.getOverlays().add(amenitiesItemizedOverlay);
		}
		if (bShowMyLocation)
		{
			if (myLocationItemizedOverlay != null)
			{
				mapView.getOverlays().add(myLocationItemizedOverlay);
			}
			// Starts GPS when the provider is on, so that later fixes move the user's marker on
			// this screen.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				bMakeMyLocationMarkerVisibleOnScreen = true;
				locationManager.requestLocationUpdates(
										   LocationManager.GPS_PROVIDER,
										   GPS_UPDATE_TIME, GPS_UPDATE_DISTANCE,
										   locationListenerGps);
			}
		}

		lastShow = MY_LOCATION_AND_AMENITIES;
		mymenu = MY_LOCATION_ONLY;
	}

	/**
	 * Returns whether itemGeopoint, drawn with a marker, lies inside the view when the view is
	 * centered on centerGeopoint at zoomLevel. The margins leave room for the marker and, above
	 * the center, for the top button bar.
	 */
	private boolean visibleOnScreen(GeoPoint centerGeopoint, GeoPoint itemGeopoint, byte zoomLevel){
		final Point center = new Point();
		final Point item = new Point();
		Projection projection = mapView.getProjection();
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		
		// Before layout the map view reports width 0, so the display size is used instead.
		if (width == 0){
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			Log.e("AmenitiesMap", "MapView with was 0, so getting windowManager width = "+width+" 'height = "+height);
		}

		//Convert your own geopoint to pixels
		projection.toPoint(centerGeopoint, center, zoomLevel);

		projection.toPoint(itemGeopoint, item, zoomLevel);
		
		// Pixel distances from the center, taken as absolute values. Whether the point is above
		// the center is kept, because a different limit applies above.
		int x_from_center = (item.x-center.x);
		Log.e("AmenitiesMap","x_from_center = "+x_from_center);
		if (x_from_center < 0) x_from_center *= -1;
		
		int y_from_center = (item.y-center.y);
		Log.e("AmenitiesMap","y_from_center = "+y_from_center);
		boolean bAboveCenter;
		if (y_from_center < 0){
			bAboveCenter = true;
			y_from_center *= -1;
		}else{
			bAboveCenter = false;
		}

		// Example with a 480×800 view: the horizontal limit is 240-12 = 228 px, the limit above
		// the center is 400-40-35 = 325 px, and below it is 400-40 = 360 px. An item 300 px above
		// the center is visible and one 330 px above it is not.
		return (x_from_center < (width/2-marker_width/2))
				&& (    (bAboveCenter && y_from_center < (height/2-marker_height-top_button_height))
						|| (!bAboveCenter && y_from_center < (height/2-marker_height))
					);
	}

	/**
	 * True when the point lies inside the bounding box stored in toilets, bounds included.
	 */
	private boolean inMapArea(double my_lat, double my_lng)
	{
		if (my_lat < toilets.bbox_min_lat
				|| my_lat > toilets.bbox_max_lat
				|| my_lng < toilets.bbox_min_lng
				|| my_lng > toilets.bbox_max_lng)
		return false;
		else
			return true;
	}

	/**
	 * Starts the simulated "fly" from anchorPoint to myLocation in maxSteps steps, each interval
	 * ms apart. The first tick comes after one interval, and any animation in progress is
	 * cancelled first.
	 */
	private void animateTo(GeoPoint anchorPoint, GeoPoint myLocation, int maxSteps, int interval)
	{
		animateFromLat = anchorPoint.getLatitude();
		animateFromLng = anchorPoint.getLongitude();
		animateToLat = myLocation.getLatitude();
		animateToLng = myLocation.getLongitude();
		animateMaxSteps = maxSteps;
		animateInterval = interval;
		// Starts one below maxSteps because each tick decrements before its message is handled.
		// With 25 steps there are 24 ticks: 23 moving steps, then the final step 0.
		animateCurrentStep = animateMaxSteps-1;
		Log.e("AmenitiesMap","animateTo");
		// Forces updateMyLocation to build a new marker overlay on the first tick.
		myOverlayItem = null;
		// With 0 or fewer steps nothing is posted, and the position does not move.
		if (animateMaxSteps > 0){
			handlerTimer.removeCallbacks(taskUpdateAnimate);
			handlerTimer.postDelayed(taskUpdateAnimate, animateInterval);
		}
	 }

	/**
	 * Draws the user's marker at the given location while a map is shown. UPDATE_MY_LOCATION moves
	 * or rebuilds only the marker; the other types first remove the marker, then either rebuild
	 * the whole screen, when the point is off screen or a refresh is asked for, or add a new
	 * marker in place.
	 */
	void updateMyLocation(Location location, int updateType, boolean bShowDialog)
	{
		if (mymenu > MY_LOCATION_NONE)
		{
			Drawable myLocationMarker;
			// While simulating, the flying marker is used during the animation. At the last step
			// the old overlay is removed and the standing marker is used.
			if (bSimulateMyLocation)
			{
				Log.e("AmenitiesMap","taskUpdateAnimate, animateCurrentStep = "+animateCurrentStep);
				if (animateCurrentStep > 0){
					myLocationMarker = getResources().getDrawable(R.drawable.flying_superman);
				}else{
					mapView.getOverlays().remove(myLocationItemizedOverlay);
					myLocationItemizedOverlay = null;
					myOverlayItem = null;
					myLocationMarker = getResources().getDrawable(R.drawable.superman);
				}
			}
			else
			{
				myLocationMarker = getResources().getDrawable(R.drawable.person);				
			}
			GeoPoint myLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
			if (updateType == UPDATE_MY_LOCATION)
			{
				// With no item to move, the old overlay is replaced by a new one holding one item
				// at the location.
				if (myOverlayItem == null)
				{
					Log.e("AmenitiesMap","taskUpdateAnimate 2");
					if (myLocationItemizedOverlay != null)
						mapView.getOverlays().remove(myLocationItemizedOverlay);
					myLocationItemizedOverlay = new ArrayItemizedOverlay(myLocationMarker);
					OverlayItem myOverlayItem = new OverlayItem(myLocation, "My location", "My location.");
					myLocationItemizedOverlay.addItem(myOverlayItem);
					myOverlayItem.setPoint(myLocation);
					mapView.getOverlays().add(myLocationItemizedOverlay);
				}
				else
				{
					myOverlayItem.setPoint(myLocation);
					myLocationItemizedOverlay.requestRedraw();
				}
			}
			else
			{
				if (myLocationItemizedOverlay != null)
					mapView.getOverlays().remove(myLocationItemizedOverlay);
				if (updateType == UPDATE_MY_LOCATION_KEEP_ON_SCREEN
					|| updateType == UPDATE_MY_LOCATION_KEEP_ON_SCREEN_RECENTER
					|| updateType == UPDATE_MY_LOCATION_AND_REFRESH_MAP)
				{
					// Visibility is judged from the current screen center and zoom, not from the
					// point the map was last centered on.
					GeoPoint mapCenter = mapView.getProjection().fromPixels(mapView.getWidth()/2, mapView.getHeight()/2);
					byte currentZoomLevel = mapView.getMapPosition().getZoomLevel();
					if (updateType == UPDATE_MY_LOCATION_AND_REFRESH_MAP
						|| !visibleOnScreen(mapCenter,myLocation,currentZoomLevel)
					)
					{
						// The rebuild keeps the current zoom for a plain map. ShowMap sets
						// lastShow to MY_LOCATION_ONLY, so at most one of the two rebuilds runs.
						if (lastShow  == MY_LOCATION_ONLY || lastShow  == MY_LOCATION_NONE)
							ShowMap(location.getLatitude(), location.getLongitude(), currentZoomLevel, false /*bShowBallon*/, true /*bShowMyLocation*/);
						// showAmenities takes its position again from simulation or from the last
						// known fix, not from location, and may show dialogs when bShowDialog is
						// true.
						if (lastShow  == MY_LOCATION_AND_AMENITIES)
							showAmenities(myposition,bShowDialog);
					}
					else
					{
						// The point is still on screen: only a new marker is added, and with
						// RECENTER the map is also centered on it.
						myLocationItemizedOverlay = new ArrayItemizedOverlay(myLocationMarker);
						OverlayItem myLocationItem = new OverlayItem(myLocation, "My location", "My location.");
						myLocationItemizedOverlay.addItem(myLocationItem);
						mapView.getOverlays().add(myLocationItemizedOverlay);
						// Once a real fix is drawn, the button text set to "Fly Here!" during
						// simulation is replaced.
						if (!bSimulateMyLocation)
						{
														
							Button whereAmIButton = (Button) findViewById(R.id.ok2);
							whereAmIButton.setText("Where am I?");
						}
						if (updateType == UPDATE_MY_LOCATION_KEEP_ON_SCREEN_RECENTER)
						{
							GeoPoint center = new GeoPoint(location.getLatitude(),location.getLongitude());
							mapView.setCenter(center);
						}
					}
				}
				Log.e("AmenitiesMap","Updated my location");
			}
		}
	}

	/**
	 * List-screen "Map" button: shows the whole country at its default zoom, without a marker or
	 * GPS.
	 */
	private View.OnClickListener mapButtonListenerMenu1  = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			ShowMap(country_center_lat, country_center_lng, country_zoom_level,false /*bShowBallon*/,false /*bShowMyLocation*/);
		}
	};

	/**
	 * List-screen "Where am I?" button. It starts from the country center at country zoom and
	 * moves to the simulated point or a GPS fix inside the map area at zoom 15, where the user's
	 * marker is shown. A fix outside the area offers simulation mode; no fix shows the GPS-off
	 * dialog or the "not available" toast, and the country map is opened.
	 */
	private View.OnClickListener whereAmIButtonListenerMenu1  = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			double my_location_lat = country_center_lat;
			double my_location_lng = country_center_lng;
			int zoomLevel = country_zoom_level;
			boolean bShowBallon = false;
			boolean bShowMyLocation = false;
			// Also stores the manager, so that onPause and onResume can manage GPS on the map that
			// follows.
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (bSimulateMyLocation)
			{
				my_location_lat = simulated_mylocation_lat;
				my_location_lng = simulated_mylocation_lng;
				zoomLevel = 15;
				bShowMyLocation = true;
			}
			else if (location != null)
			{
				my_location_lat = location.getLatitude();
				my_location_lng = location.getLongitude();
				
				if (!inMapArea(my_location_lat,my_location_lng))
				{
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.simulation_dialog_title))
					.setMessage(getString(R.string.simulation_dialog_msg))
					.setPositiveButton("Yes",simulationModeClickListener)
					.setNegativeButton("No",simulationModeClickListener)
					.show();

					if (bSimulateMyLocation)
					{
						my_location_lat = simulated_mylocation_lat;
						my_location_lng = simulated_mylocation_lng;
						zoomLevel = 15;
						bShowMyLocation = true;
					}
					else
					{
						my_location_lat = country_center_lat;
						my_location_lng = country_center_lng;
						zoomLevel = country_zoom_level;
					}
				}
				else
				{
					zoomLevel = 15;
					bShowMyLocation = true;
				}
			}
			else
			{
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				{
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(gps_off_dialog_title)
					.setMessage(gps_off_dialog_message)
					.setNeutralButton(gps_off_dialog_button, null)
					.show();
				}
				else
				{
					showToastOnUiThread("Location not available yet");
				}
			}
			// ShowMap with bShowMyLocation true also starts GPS updates.
			ShowMap(my_location_lat, my_location_lng, zoomLevel, bShowBallon, bShowMyLocation);
		}
	};



	/**
	 * Map-screen Back button: the same steps as onBackPressed from a map level.
	 */
	private View.OnClickListener backButtonListenerMenu2  = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			if (mymenu > MY_LOCATION_NONE)
			{
				mymenu--;
				// onProviderDisabled drops the manager but not the listener, so it is removed
				// through the service.
				((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListenerGps);
				locationManager = null;
				onStart();
			}			
		}
	};

	/**
	 * Map-screen button. With simulation it flies the marker from the right edge to the current
	 * center; otherwise it recenters on the last GPS fix, or shows a toast when GPS is off or no
	 * fix exists yet.
	 */
	private View.OnClickListener whereAmIButtonListenerMenu2  = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			if (bSimulateMyLocation){
				GeoPoint screenCenter = mapView.getProjection().fromPixels(mapView.getWidth()/2, mapView.getHeight()/2);
				GeoPoint screenCenterRight = mapView.getProjection().fromPixels(mapView.getWidth(), mapView.getHeight()/2);
				animateTo(screenCenterRight,screenCenter,25 /*numsteps*/,40 /*interval*/);
			}
			else
			{
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Location myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				{
					showToastOnUiThread("GPS off. Please turn it on");
				}
				else if (myLocation == null)
				{
					showToastOnUiThread("Location not available yet");
				}
				else
				{
					// RECENTER centers on the fix when it is on screen, or rebuilds the screen
					// around it when it is not.
					updateMyLocation(myLocation, UPDATE_MY_LOCATION_KEEP_ON_SCREEN_RECENTER,false /*bShowDialog*/);
				}
			}
		}
	};

	/**
	 * Answer to the "use simulation?" dialog: Yes turns simulation on and flies the marker to the
	 * screen center; No turns it off. Dismissing the dialog any other way changes nothing.
	 */
	DialogInterface.OnClickListener simulationModeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                	bSimulateMyLocation = true;
    				GeoPoint screenCenter = mapView.getProjection().fromPixels(mapView.getWidth()/2, mapView.getHeight()/2);
    				GeoPoint screenCenterRight = mapView.getProjection().fromPixels(mapView.getWidth(), mapView.getHeight()/2);
    				animateTo(screenCenterRight,screenCenter,25 /*numsteps*/,40 /*interval*/);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                	bSimulateMyLocation = false;
                    break;
            }
        }
    };

	/**
	 * Yes opens the premium package page through a market: link; if no app handles that link, the
	 * store's web page is opened instead. No does nothing.
	 */
	DialogInterface.OnClickListener getPremiumVersionClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
    				try {
    					startActivity(new Intent(Intent.ACTION_VIEW,
    							Uri.parse("market://details?id="+premium_package_name)));
    				} catch (ActivityNotFoundException anfe) {
    					startActivity(new Intent(
    							Intent.ACTION_VIEW,
    							Uri.parse("http://play.google.com/store/apps/details?id="+premium_package_name)));
    				}
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

	/* On screen messages  */
	void showToastOnUiThread(final String text)
	{
		// Inflates a custom toast layout with the text. The toast is shown only when called on the
		// UI thread; on any other thread nothing is shown.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
		(ViewGroup) this.findViewById(R.id.toast_layout_root));
		// Set the Text to show in TextView
		final TextView textToShow = (TextView) layout.findViewById(R.id.text);
		textToShow.setText(text);
				if (AndroidUtils.currentThreadIsUiThread()) 
				{
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);				
					toast.setView(layout);
					toast.show();
				}				
	}	

    /**
     * Only id 0 is known: a horizontal progress dialog from 0 to 100, stored in progDialog for the
     * copy code. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch(id)
        {
            case 0:
                progDialog = new ProgressDialog(this);
                progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progDialog.setMax(100);
                progDialog.setMessage("Loading map. You won't see this again!");
                dialog = progDialog;
                break;
        }
        return dialog;
    }
	
	/**
	 * List adapter for the top-level menu. Each row shows the text from
	 * site_specific.amenities_menu_text and the icon that matches its amenity code. All icons are
	 * decoded once when the adapter is built.
	 */
	private static class EfficientAdapter extends BaseAdapter
	{
		/**
		 * Inflates the row layout list_item_icon_test for each new row.
		 */
		private LayoutInflater mInflater;
		/**
		 * The icon last chosen by getView; it is set on the row after the code checks.
		 */
		private Bitmap mIcon;
		private Bitmap toiletIcon;
		private Bitmap atmIcon;
		private Bitmap subwayEntranceIcon;
		private Bitmap pubIcon; 
		private Bitmap cafeIcon;
		private Bitmap bakeryIcon;
		private Bitmap bankIcon;
		private Bitmap cinemaIcon;
		private Bitmap convenienceIcon;
		private Bitmap fastfoodIcon;
		private Bitmap fuelIcon;
		private Bitmap parkingIcon;
		private Bitmap pharmacyIcon;
		private Bitmap postofficeIcon;
		private Bitmap supermarketIcon;
		private Bitmap drinkingWaterIcon;
		private Bitmap wlanIcon;
		private Bitmap parkIcon;
		private Bitmap benchIcon;
		private Bitmap playgroundIcon;
		private Bitmap bicycleRentalIcon;
		private Bitmap barIcon;
		
		/**
		 * Decodes one bitmap per amenity type from resources, ahead of time, so that getView only
		 * picks one.
		 */
		public EfficientAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			
			this.toiletIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.toilets);
			this.atmIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.atm);
			this.subwayEntranceIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.subway);
			this.pubIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.pub);
			this.cafeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.cafe);
			this.bakeryIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.bakery);
			this.bankIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.bank);
			this.cinemaIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.cinema);
			this.convenienceIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.convenience);
			this.fastfoodIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.fastfood);
			this.fuelIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.fuel);
			this.parkingIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.parking);
			this.pharmacyIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.pharmacy);
			this.postofficeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.post_office);
			this.supermarketIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.supermarket);
			this.drinkingWaterIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.drinking_water);
			this.wlanIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.wlan);
			this.parkIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.park);
			this.benchIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.bench);
			this.playgroundIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.playground);
			this.bicycleRentalIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.bicycle_rental);
			this.barIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.bar);
		}

		@Override
		public int getCount()
		{
			// One row per entry of amenities_menu_text. amenities_menu_amenity must have at least
			// as many entries, since it is read with the same index.
			return site_specific.amenities_menu_text.length;
		}

		@Override
		public Object getItem(int position)
		{
			// The item and its id are the row position itself; the click handler uses the position
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_item_icon_test, null);
				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.icon);

				// Bind the data efficiently with the holder.

				convertView.setTag(holder);
			}
			else
			{
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			// Text and icon are chosen only while the list level is current.
			if (mymenu == MY_LOCATION_NONE)
			{

				holder.text.setText(site_specific.amenities_menu_text[position]);
				
				// Each code from 1 to 22 selects the icon of the same amenity type that
				// showAmenities uses for that code.
				if (site_specific.amenities_menu_amenity[position] == 1)
					this.mIcon = toiletIcon;
				if (site_specific.amenities_menu_amenity[position] == 2)
					this.mIcon = atmIcon;
				if (site_specific.amenities_menu_amenity[position] == 5)
					this.mIcon = subwayEntranceIcon;					
				if (site_specific.amenities_menu_amenity[position] == 3)
					this.mIcon = pubIcon;
				if (site_specific.amenities_menu_amenity[position] == 4)
					this.mIcon = cafeIcon;
				if (site_specific.amenities_menu_amenity[position] == 6)
					this.mIcon = bakeryIcon;
				if (site_specific.amenities_menu_amenity[position] == 15)
					this.mIcon = bankIcon;
				if (site_specific.amenities_menu_amenity[position] == 7)
					this.mIcon = cinemaIcon;
				if (site_specific.amenities_menu_amenity[position] == 8)
					this.mIcon = convenienceIcon;
				if (site_specific.amenities_menu_amenity[position] == 9)
					this.mIcon = fastfoodIcon;
				if (site_specific.amenities_menu_amenity[position] == 10)
					this.mIcon = fuelIcon;
				if (site_specific.amenities_menu_amenity[position] == 11)
					this.mIcon = parkingIcon;
				if (site_specific.amenities_menu_amenity[position] == 12)
					this.mIcon = pharmacyIcon;
				if (site_specific.amenities_menu_amenity[position] == 13)
					this.mIcon = postofficeIcon;
				if (site_specific.amenities_menu_amenity[position] == 14)
					this.mIcon = supermarketIcon;
				if (site_specific.amenities_menu_amenity[position] == 16)
					this.mIcon = drinkingWaterIcon;
				if (site_specific.amenities_menu_amenity[position] == 17)
					this.mIcon = wlanIcon;
				if (site_specific.amenities_menu_amenity[position] == 18)
					this.mIcon = parkIcon;
				if (site_specific.amenities_menu_amenity[position] == 19)
					this.mIcon = benchIcon;
				if (site_specific.amenities_menu_amenity[position] == 20)
					this.mIcon = playgroundIcon;
				if (site_specific.amenities_menu_amenity[position] == 21)
					this.mIcon = bicycleRentalIcon;
				if (site_specific.amenities_menu_amenity[position] == 22)
					this.mIcon = barIcon;											
			}

			holder.icon.setImageBitmap(this.mIcon);

			return convertView;
		}

		/**
		 * Cached child views of a row, stored as the row's tag.
		 */
		static class ViewHolder
		{
			TextView text;
			ImageView icon;
		}
	}

	/**
	 * Returns true only when the map folder and file exist and the first 50 bytes of the file
	 * match toilets.map_file_header. A missing folder or file, an I/O error, a short read or any
	 * differing byte returns false, and the splash thread then copies the map.
	 */
	private boolean mapFileAlreadyInSdCard()
	{
		boolean ret = false;
		// The same folder that both copy paths write to and that MAP_FILE lives in.
		final File mapFoldersInSD = new File(Environment.getExternalStorageDirectory(),File.separator + "melralin_maps");
		
		if (!mapFoldersInSD.exists())
			{
			Log.e("AmenitiesMap", mapFoldersInSD+" does not exist");
			}   
		else if(!MAP_FILE.exists())
			{
				Log.e("AmenitiesMap", MAP_FILE+" does not exist");
			}
		else
			{
				byte [] map_file_header_in_sd = new byte[50];
				try {
					// Only the first 50 bytes are compared with toilets.map_file_header. A file
					// that is present but has a different or short header counts as absent and is
					// copied again.
					FileInputStream in = new FileInputStream(MAP_FILE);
					// A single read call: fewer than 50 bytes from this call count as a mismatch.
					int read = in.read(map_file_header_in_sd, 0 /*offset*/, map_file_header_in_sd.length);
					in.close();
					if (read != map_file_header_in_sd.length)
					{
						Log.e("AmenitiesMap","Header of map file in SD cannot be read");
						return false;
					}
					
					for (int i=0;i<map_file_header_in_sd.length;i++)
					{
						if (map_file_header_in_sd[i] != toilets.map_file_header[i])
						{
							Log.e("AmenitiesMap","Map file header mismatch, i = "+i
									+" , byte in SD = "+map_file_header_in_sd[i]+" ,byte in asset = "+toilets.map_file_header[i]);
							return false;
						}
					}
				} catch (IOException e) {
					Log.e("AmenitiesMap","Exception in "+Thread.currentThread().getStackTrace());
					return false;
				}
				   Log.e("AmenitiesMap", "ret true");
				ret = true;
			}
		return ret;

	}	
	/**
	 * Copies every file at the asset root into the external map folder, creating the folder when
	 * needed. If the asset list cannot be read, it records an error and copies nothing.
	 */
	private void copyAssets()
	{
		AssetManager assetManager = getAssets();
		String[] files = null;
		try
		{
			// Lists the root of the assets; the loop below copies each listed name.
			files = assetManager.list("");
		}
		catch (IOException e)
		{
			mapFileError = "The app does not contain any map file";
			Log.e("AmenitiesMap", Thread.currentThread().getStackTrace()[1] + mapFileError); 
			return;
		}
		for (String filename : files)
		{
			InputStream in = null;
			OutputStream out = null;
			try
			{
				in = assetManager.open(filename);
				final File assetsFolderInSD = new File(Environment.getExternalStorageDirectory(),File.separator + "melralin_maps");
				// The folder is checked on each pass; a failure to create it is only logged, and
				// opening the output file then fails into the catch block.
				if (!assetsFolderInSD.exists())
				{
					boolean success = assetsFolderInSD.mkdirs();
					if (!success)
					{
						Log.e("AmenitiesMap", "Problem creating Image folder");   
					}   
				}    
				// Every asset at the root is copied into the same external folder under its own
				// name, not only the map file. A failure for one file closes its streams, and the
				// loop moves on to the next file; only the map's is removed and reported.
				out = new FileOutputStream(Environment.getExternalStorageDirectory()
						+ File.separator + "melralin_maps" + File.separator + filename);
				// Copies the data in 1 KB chunks, then closes the input and flushes and closes the
				// output.
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();

			}
			catch (Exception e)
			{
				try
				{
					if (in != null) in.close();
					if (out != null) out.close();
				}
				catch (IOException closeError)
				{
				}
				if (filename.equals(country_map_file))
				{
					MAP_FILE.delete();
					mapFileError = "Error encountered while copying map file to SD card";
					Log.e("AmenitiesMap", Thread.currentThread().getStackTrace()[1] + mapFileError);
				}
			}
		}
	}

	/**
	 * Copies a map stored as numbered asset parts into one file. A failure to list the assets, or
	 * any exception during the copy, records mapFileError; only after an exception is the target
	 * file deleted.
	 */
	private void copyFragmentedAssets()
	{
		AssetManager assetManager = getAssets();
		try
		{
			// The list result is discarded; the call only checks that the assets can be listed.
			assetManager.list("");
		}
		catch (IOException e)
		{
			mapFileError = "The App does not contain any map file";
			Log.e("AmenitiesMap", Thread.currentThread().getStackTrace()[1] + mapFileError); 
			return;
		}
		try
		{
			copyFileFragments();
		}
		catch (Exception e)
		{
			// A partial map is removed, so that the next start copies it again.
			MAP_FILE.delete();
			mapFileError = "Error encountered while copying map file to SD card";
			Log.e("AmenitiesMap", Thread.currentThread().getStackTrace()[1] + mapFileError);
		}
	}

	/**
	 * Copies until read returns -1, writing only the bytes read each time. Neither stream is
	 * closed here; the caller owns them.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Joins the parts country_map_file.001, .002 and so on, in number order, into MAP_FILE, and
	 * updates progDialog after opening each part. If the folder cannot be created, it records the
	 * error and returns before creating any file.
	 */
	private void copyFileFragments() throws IOException
	{
		InputStream is = null;
		AssetManager am = getAssets();
		final File assetsFolderInSD = new File(Environment.getExternalStorageDirectory(),File.separator + "melralin_maps");
		if (!assetsFolderInSD.exists() && !assetsFolderInSD.mkdirs())
		{
			mapFileError = "Error encountered while copying map file to SD card";
			Log.e("AmenitiesMap", Thread.currentThread().getStackTrace()[1] + mapFileError);
			return;
		}
		// Opening the output creates or empties the target file before any part is read.
		OutputStream os = new FileOutputStream(
				Environment.getExternalStorageDirectory()
						+ File.separator + "melralin_maps"
						+ File.separator + country_map_file);
		byte[] b = new byte[1024];
		int r;
		// Names that start with the map name plus ".0" count as parts: .001 through .099, and also
		// .0100 and above.
		String[] files = am.list("");
		// The sorted list is only used to count the parts; the fragments are opened by their
		// built names, not in list order. A part missing among them fails the copy.
		Arrays.sort(files);
		int parts = 0;
		for (String file : files)
			if (file.startsWith(country_map_file + ".0"))
				parts++;
		int i=1;
		try
		{
	    // Part names are built as ".0", then a "0" when i is below 10, then i: part 7 gives ".007"
	    // and part 12 gives ".012". With 0 parts nothing is written, and the output is left empty.
	    while (i <= parts)
		{
			is = am.open(country_map_file + ".0" + ((i < 10) ? "0" : "")+ i);
			// Progress uses integer division before multiplying: with 3 parts, 100/3 = 33, so the
			// parts report 33, 66, 99 and the caller sets 100 afterwards. With more than 100
			// parts, 100/parts is 0 and progress stays at 0.
			progDialog.setProgress(100 / parts * i);
			// Appends the part in 1 KB chunks, in the order of the part numbers.
			while ((r = is.read(b)) != -1)
			{
				os.write(b, 0, r);
			}
			Log.e("AmenitiesMap", "Copying "+country_map_file + " (part " + i + " of " + parts+")");
			is.close();
			i++;
		}
		}
		finally
		{
			// Closed on a failure too, before the caller removes the partial file.
			if (is != null) is.close();
			// The output is closed whether the loop ends normally or throws.
			os.close();
		}
	}
}
