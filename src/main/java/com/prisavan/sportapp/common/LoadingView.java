/*
 * Custom layout that shows an error message with retry, Wi-Fi settings and network settings
 * buttons, or a progress bar while reloading. Show binds the child views and chooses which buttons
 * appear. A retry click with a connection hides the error, shows progress and calls the InActivity
 * given to setLoadingListener. Show must run before any click, and the listener must be set before
 * a connected retry, since those fields start null.
 */
package com.prisavan.sportapp.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.sportapp.BaseActivity;
import com.prisavan.sportapp.R;

public class LoadingView extends RelativeLayout implements View.OnClickListener {
	private Context mContext;
	private InActivity mActivity;

	private TextView tvErrorMessage;
	private Button btnRetry, btnWifi, btnData;
	private Intent intent;
	private ProgressBar Progress;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	private void initialize() {
		// These ids must exist in the layout inflated into this view; Show reruns the lookup and
		// listener wiring each time.
		tvErrorMessage = (TextView) findViewById(R.id.tvError_message);
		btnRetry = (Button) findViewById(R.id.btnRetry);
		btnWifi = (Button) findViewById(R.id.btnWifi);
		btnData = (Button) findViewById(R.id.btnData);

		Progress = (ProgressBar) findViewById(R.id.Progress);

		tvErrorMessage.setTypeface(BaseActivity.FONT_BYEKAN);

		btnRetry.setOnClickListener(this);
		btnWifi.setOnClickListener(this);
		btnData.setOnClickListener(this);
	}



	/**
	 * True only when an active network exists and is both available and connected; reading it
	 * needs the ACCESS_NETWORK_STATE permission.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// ARE WE CONNECTED TO THE NET
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {

			return false;
		}
	}

	// 0: no internet, 1: reload
	public void Show(int type) {
		initialize();
		Progress.setVisibility(View.GONE);
		tvErrorMessage.setVisibility(View.VISIBLE);

		switch (type) {
		case 0:
			btnRetry.setVisibility(View.VISIBLE);
			btnWifi.setVisibility(View.VISIBLE);
			btnData.setVisibility(View.VISIBLE);
			break;
		case 1:
			// Type 1 shows only retry; other values change no button visibility.
			btnRetry.setVisibility(View.VISIBLE);
			btnWifi.setVisibility(View.GONE);
			btnData.setVisibility(View.GONE);
		default:
			break;
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRetry:
			// When offline, only the settings buttons appear and the error stays; when online, the
			// screen switches to progress and the listener reloads.
			if (!(checkInternetConnection())) {
				btnWifi.setVisibility(View.VISIBLE);
				btnData.setVisibility(View.VISIBLE);
			}
			if (checkInternetConnection()) {
				Progress.setVisibility(View.VISIBLE);
				btnRetry.setVisibility(View.GONE);
				btnWifi.setVisibility(View.GONE);
				btnData.setVisibility(View.GONE);
				tvErrorMessage.setVisibility(View.GONE);
				mActivity.Refresh();
				
			}
			break;
			
		case R.id.btnWifi:
			intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			mContext.startActivity(intent);
			break;
		case R.id.btnData:
			// ACTION_WIRELESS_SETTINGS opens the wireless and network settings screen, where
			// mobile networks can be configured.
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}

	}

	public void setLoadingListener(InActivity mInActivity) {
		this.mActivity = mInActivity;
	}
}
