/*
 * Reads the photo's address and description from the "metaData" extra through mediaLink, then
 * loads the image with Picasso while the toolbar spinner runs. An unreadable item or a failed load
 * hides the spinner and shows an alert Crouton; VideoPlayerActivity reuses mediaLink with its own
 * link key.
 */
package com.prisavan.sportapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.sportapp.libs.AppUpdateService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.json.JSONObject;

/**
 * Shows a media photo. The "metaData" extra is the item's JSON: {"imageLink":url,
 * "description":text}, the description optional.
 */
public class PhotoViewerActivity extends BaseActivity {

	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
		TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
		tvToolbarTitle.setText(R.string.screens_photo_title);
		tvToolbarTitle.setTypeface(FONT_BYEKAN);

		ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvDescription.setTypeface(FONT_BYEKAN);

		String link = mediaLink(getIntent(), TAG_MEDIA_IMAGELINK, tvDescription);
		// An empty link means the metadata could not be read, so nothing is loaded and the spinner
		// is never shown.
		if (link.length() == 0) {
			showError();
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		Picasso.with(this).load(link).error(R.drawable.placeholder_image).into(imgPhoto, new Callback() {
			@Override
			public void onSuccess() {
				// Only success hides the spinner here; failure goes through showError, which hides
				// it as well.
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onError() {
				showError();
			}
		});
	}

	/**
	 * The link under linkKey in the intent's "metaData" JSON, or "" when there is none. The
	 * item's description, if it has one, is shown in tvDescription.
	 */
	static String mediaLink(Intent intent, String linkKey, TextView tvDescription) {
		// Any exception, such as a missing extra, malformed JSON or a missing link key, is
		// swallowed and leaves the result empty.
		String link = "";
		try {
			JSONObject meta = new JSONObject(intent.getStringExtra(TAG_MEDIA_METADATA));
			// Read before the description, so when the link key is missing the description is not
			// shown either.
			link = meta.getString(linkKey);
			String description = meta.optString(TAG_MEDIA_DESCRIPTION, "");
			if (description.length() > 0) {
				tvDescription.setText(description);
				tvDescription.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
		return link;
	}

	private void showError() {
		progressBar.setVisibility(View.INVISIBLE);
		// The alert appears inside R.id.frame_container rather than at the top of the window.
		Crouton.makeText(this, getString(R.string.screens_media_error), Style.ALERT, R.id.frame_container).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUpdateService.CheckMinForclose(this, getApplicationContext());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
