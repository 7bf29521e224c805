/*
 * Builds the About page once in onCreate from the package's version name and ServiceTools' footer,
 * and reruns AppUpdateService's minimum-version check whenever the screen comes back to the
 * foreground.
 */
package com.prisavan.sportapp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.libs.AppUpdateService;

/**
 * The drawer's About page: the app's name, its version and the copyright footer.
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		// The default title is hidden because the title is drawn in the toolbar's own TextView
		// with FONT_BYEKAN.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
		tvToolbarTitle.setText(R.string.screens_about_title);
		tvToolbarTitle.setTypeface(FONT_BYEKAN);

		TextView tvAppName = (TextView) findViewById(R.id.tvAppName);
		TextView tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
		TextView tvFooterText = (TextView) findViewById(R.id.tvFooterText);
		tvAppName.setTypeface(FONT_BYEKAN);
		tvAppVersion.setTypeface(FONT_BYEKAN);

		// Stays empty if the package lookup fails, so the line then shows only the label and a
		// trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		tvAppName.setText(R.string.app_name);
		tvAppVersion.setText(getString(R.string.screens_about_version) + " " + version);
		tvFooterText.setText(ServiceTools.getFooterText());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just on creation, so returning to this screen repeats the
		// check.
		AppUpdateService.CheckMinForclose(this, getApplicationContext());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the page; every item, home or not, is reported as handled by returning true.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
