/*
 * Shows the about screen, whose three buttons rate this app in the store, list the publisher's
 * other apps, or close the screen. Both store buttons go through openStore, which tries a market
 * link first and falls back to the Play Store web page.
 */
package com.melralin.amenities.free.new_york;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class About extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		findViewById(R.id.rate_me).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the web the same query sits under apps/, so the two paths differ.
				openStore("details?id=" + MainActivity.package_name, "apps/details?id=" + MainActivity.package_name);
			}
		});
		findViewById(R.id.more_apps).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The publisher is the second part of the package name: com.<publisher>.amenities...
				String publisher = MainActivity.package_name.split("\\.")[1];
				openStore("search?q=pub:" + publisher, "search?q=pub:" + publisher);
			}
		});
		findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Opens the store app at the query; where no app takes it, the store's web page.
	 */
	private void openStore(String marketQuery, String webPath)
	{
		try {
			// startActivity throws ActivityNotFoundException when no installed app handles the
			// market scheme.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketQuery)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/" + webPath)));
		}
	}
}
