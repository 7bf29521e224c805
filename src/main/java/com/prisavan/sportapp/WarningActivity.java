/*
 * Blocks use of the app behind a warning with two actions: opening the app's market listing, or
 * sending an activation request carrying the device ID. ValidatePage runs on every resume and
 * picks the screen state from crc checks. With no request recorded, the market-file check chooses
 * between the activate button and the market button, each with its own message. With a request
 * recorded, both buttons are hidden and a crc.CheckRequestAsyncTask runs. MyAsyncTask sends the
 * request and, on a "blocked" reply, records it so later resumes take that recorded branch.
 */
package com.prisavan.sportapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.view.Window;
import com.google.analytics.tracking.android.EasyTracker;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.crc;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WarningActivity extends BaseActivity {
	LinearLayout btnGetFromMarket;
	LinearLayout btnActivate;
	TextView tvGetFromMarket;
	TextView tvMessage;
	TextView tvActivate;
	private MyAsyncTask asyntask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set; the spinner is then hidden
		// until a request runs.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning);
		setSupportProgressBarIndeterminateVisibility(false);
		// Created but never executed here so the click handler can read its status: a PENDING task
		// passes the not-RUNNING check and is replaced.
		asyntask = new MyAsyncTask();

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);

		btnGetFromMarket = (LinearLayout) findViewById(R.id.btnGetFromMarket);
		btnActivate = (LinearLayout) findViewById(R.id.btnActivate);
		tvGetFromMarket = (TextView) findViewById(R.id.tvGetFromMarket);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvActivate = (TextView) findViewById(R.id.tvActivate);
		tvGetFromMarket.setTypeface(FONT_BYEKAN);
		tvMessage.setTypeface(FONT_BYEKAN);
		tvActivate.setTypeface(FONT_BYEKAN);

		btnGetFromMarket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent MarketIntentbz = new Intent(Intent.ACTION_VIEW);
				Intent MarketIntentgb = new Intent(Intent.ACTION_VIEW);
				// The market app's URI is tried first; if no activity handles it,
				// ActivityNotFoundException triggers the fallback to a web page.
				try {
					MarketIntentbz.setData(Uri
							.parse("bazaar://details?id=com.prisavan.sportapp"));
					startActivity(MarketIntentbz);
				} catch (ActivityNotFoundException e) {
					MarketIntentgb.setData(Uri
							.parse("http://getbazaar.com/fa/index.html"));
					startActivity(MarketIntentgb);
				}
			}
		});
		btnActivate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click during a running request is ignored; otherwise a fresh task is needed
				// because a finished one cannot execute again, and the button is hidden while it
				// runs.
				if (asyntask.getStatus() != AsyncTask.Status.RUNNING) {
					asyntask = new MyAsyncTask();
					asyntask.execute();
					btnActivate.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	private void ValidatePage() {
		// The recorded request flag takes precedence over the market-file check.
		if (!crc.crcGetActRequestStatus(getApplicationContext())) {
			if (crc.crcMarketFileValidate(getApplicationContext())) {
				btnGetFromMarket.setVisibility(View.GONE);
				btnActivate.setVisibility(View.VISIBLE);
				tvMessage.setText(getApplication().getString(
						R.string.activation_warning_message));
			} else {
				btnGetFromMarket.setVisibility(View.VISIBLE);
				btnActivate.setVisibility(View.GONE);
				tvMessage.setText(getApplication().getString(
						R.string.copyright_warning_message));
			}
		} else {
			tvMessage.setText(getApplication().getString(
					R.string.send_activation_request_success));
			btnActivate.setVisibility(View.INVISIBLE);
			btnGetFromMarket.setVisibility(View.GONE);
			crc.CheckRequestAsyncTask activationcheck = new crc.CheckRequestAsyncTask(
					getApplicationContext(), this);
			activationcheck.execute();
		}
	}

	private class MyAsyncTask extends AsyncTask<String, String, Boolean> {

		String str = "";
		@Override
		protected void onPreExecute() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Boolean doInBackground(String... param) {
			Boolean status = false;
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						4);
				nameValuePairs.add(new BasicNameValuePair("ID", crc
						.getDeviceID(getApplicationContext())));

				str = JSONParser.getDataFromUrl(nameValuePairs,
						ProjectInfo.URL_ACTIVATION_REQUEST, true);
				status = true;
				// The field refers to this task while it runs, since it is replaced only when not
				// RUNNING.
				if (asyntask.isCancelled()) {
					status = false;
				}
			} catch (Exception e) {
				status = false;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			setSupportProgressBarIndeterminateVisibility(false);

			// On failure only the spinner changes, so the activate button stays INVISIBLE until
			// the next resume reruns ValidatePage.
			if (result) {
				// Only a trimmed reply equal to "blocked" counts as accepted; any other reply
				// shows a failure toast and brings the button back for another try.
				if (str.trim().equals("blocked")) {
					tvMessage.setText(getApplication().getString(
							R.string.send_activation_request_success));
					btnActivate.setVisibility(View.INVISIBLE);
					crc.crcSetActRequestStatus(getApplicationContext(), true);
				} else {
					Toast.makeText(
							mContext,
							getString(R.string.send_activation_request_failed),
							Toast.LENGTH_LONG).show();
					btnActivate.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ValidatePage();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
