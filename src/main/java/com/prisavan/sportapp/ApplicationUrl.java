/*
 * Opens the address from the "URL" extra in whatever app handles it, then closes itself without a
 * layout of its own.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opened by the "new version" notification: opens the download address under "URL" and closes.
 */
public class ApplicationUrl extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// If reading or opening the address throws, the fixed store page is tried instead, and a
		// failure there is ignored.
		try {
			intent.setData(Uri.parse(getIntent().getStringExtra("URL")));
			startActivity(intent);
		} catch (Exception e) {
			// Same store page DialogNotificationActivity falls back to.
			intent.setData(Uri.parse("http://getbazaar.com/fa/index.html"));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
			}
		}
		finish();
	}
}
