/*
 * Reads the video address through PhotoViewerActivity.mediaLink with the download link key, then
 * streams it in a VideoView with standard controls. Playback starts on its own once the player is
 * prepared; an unreadable item or a playback error shows the same alert as the photo screen.
 */
package com.prisavan.sportapp;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.prisavan.sportapp.libs.AppUpdateService;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Plays a media video. The "metaData" extra is the item's JSON: {"downloadLink":url,
 * "description":text}, the description optional.
 */
public class VideoPlayerActivity extends BaseActivity {

	private ProgressBar progressBar;
	private VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
		TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
		tvToolbarTitle.setText(R.string.screens_video_title);
		tvToolbarTitle.setTypeface(FONT_BYEKAN);

		videoView = (VideoView) findViewById(R.id.videoView);
		TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvDescription.setTypeface(FONT_BYEKAN);

		String link = PhotoViewerActivity.mediaLink(getIntent(), TAG_MEDIA_DOWNLOADLINK, tvDescription);
		// Nothing is loaded when the metadata gave no link; the alert is shown straight away.
		if (link.length() == 0) {
			showError();
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		MediaController controller = new MediaController(this);
		// Anchoring to the VideoView places the play and seek controls over the video.
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		// Both listeners are set before setVideoURI, which starts preparation, so neither event
		// can be missed.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The spinner shown above stays until preparation finishes; start() here makes
				// playback automatic.
				progressBar.setVisibility(View.INVISIBLE);
				videoView.start();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showError();
				// Returning true marks the error handled, so VideoView shows no dialog of its own
				// and the Crouton is the only notice.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(link));
	}

	private void showError() {
		progressBar.setVisibility(View.INVISIBLE);
		// Shown in R.id.frame_container, as on the photo screen.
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
