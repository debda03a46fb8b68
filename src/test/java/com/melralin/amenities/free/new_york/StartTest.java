/*
 * Checks MainActivity's first run: with mysplash at 0 it shows a splash, copies the map to
 * external storage on a background thread, then starts itself again at the category list. Further
 * tests check that a map already in place with the expected header is kept, that one with another
 * header is copied again, and that a failed copy is reported once and removed. The splash thread
 * runs for real, so awaitRestart polls the main looper until the restart intent appears. Static
 * fields of MainActivity outlive each test, so each test sets mysplash, and where needed
 * mapFileError, before starting.
 */
package com.melralin.amenities.free.new_york;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/** Waits for the splash thread to restart MainActivity, and returns the intent it started. */
	static Intent awaitRestart() throws InterruptedException
	{
		Application application = RuntimeEnvironment.getApplication();
		// Up to 400 rounds of 50 ms, about 20 seconds in all.
		for (int waited = 0; waited < 20000; waited += 50)
		{
			// Runs what the splash thread posted to the main thread, such as the start of the new
			// activity.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(application).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(50);
		}
		throw new AssertionError("MainActivity did not restart");
	}

	/** The map in this test's external storage, where the first run copies it to. */
	static File copied()
	{
		return new File(Environment.getExternalStorageDirectory(), "melralin_maps/new_york.map");
	}

	/** MainActivity.MAP_FILE, which the first run checks and removes when a copy fails. */
	static File mapFile() throws Exception
	{
		// MAP_FILE is a private static field, read by reflection.
		Field field = MainActivity.class.getDeclaredField("MAP_FILE");
		field.setAccessible(true);
		return (File) field.get(null);
	}

	/**
	 * A map already in place, at MainActivity.MAP_FILE (fixed when the class loaded, perhaps in an
	 * earlier test) and in this test's storage, which the first run checks too.
	 */
	static void mapInPlace(byte[] content) throws Exception
	{
		for (File file : new File[] {mapFile(), copied()})
		{
			// The folders may not exist yet in a fresh test environment.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), content);
		}
	}

	@Test
	public void firstRunCopiesTheMapAndRestartsIntoTheList() throws Exception
	{
		MainActivity.mysplash = 0;
		// Cleared so that an error left by another test is not taken for this run's.
		MainActivity.mapFileError = null;
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(splash.findViewById(R.id.ImageView01));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A dialog is shown while the copy runs.
		assertNotNull(ShadowDialog.getLatestDialog());
		Intent restart = awaitRestart();
		assertTrue(splash.isFinishing());
		assertNull(MainActivity.mapFileError);
		// In this test environment the copied map holds exactly the header bytes.
		assertArrayEquals(atm.map_file_header, Files.readAllBytes(copied().toPath()));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		ListView list = main.findViewById(R.id.ListView01);
		// One row for each entry of site_specific.amenities_menu_text, 22 in all.
		assertEquals(22, list.getAdapter().getCount());
		for (int i = 0; i < 22; i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			String text = ((TextView) row.findViewById(R.id.text)).getText().toString();
			assertEquals(site_specific.amenities_menu_text[i], text);
			assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
			System.out.println("row " + (i + 1) + ": " + text);
		}
	}

	@Test
	public void mapInPlaceIsKeptAndOneWithAnotherHeaderReplaced() throws Exception
	{
		// The first 51 bytes of the expected header, enough for the header check to pass.
		byte[] kept = Arrays.copyOf(atm.map_file_header, 51);
		mapInPlace(kept);
		MainActivity.mysplash = 0;
		MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitRestart();
		// No splash image and no dialog show that nothing was copied.
		assertNull(start.findViewById(R.id.ImageView01));
		assertNull(ShadowDialog.getLatestDialog());
		assertArrayEquals(kept, Files.readAllBytes(copied().toPath()));

		byte[] other = kept.clone();
		// A one-byte change near the end of the header makes the check fail, so the map is copied
		// again.
		other[49]++;
		mapInPlace(other);
		MainActivity.mysplash = 0;
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		awaitRestart();
		assertArrayEquals(atm.map_file_header, Files.readAllBytes(copied().toPath()));
	}

	@Test
	public void mapThatFailsToCopyOrOpenIsReportedOnce() throws Exception
	{
		// A folder stands where the map is copied to.
		mapInPlace(new byte[0]);
		copied().delete();
		copied().mkdir();
		MainActivity.mysplash = 0;
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, awaitRestart()).setup().get();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error encountered while copying map file to SD card", shadowOf(error).getMessage().toString());
		// The failed copy is deleted so that the next first run copies it again.
		assertFalse("removed, to be copied again", mapFile().exists());

		main.findViewById(R.id.ok1).performClick();
		main.onBackPressed();
		// Opening the map and going back raises no second error dialog.
		assertSame(error, ShadowAlertDialog.getLatestAlertDialog());

		Robolectric.buildActivity(MainActivity.class).setup();
		// A new start with no copy in place reports instead that the map cannot be opened.
		assertEquals("The map file in SD card cannot be opened",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
