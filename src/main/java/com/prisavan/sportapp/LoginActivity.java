/*
 * Logs a user in and stores the result. After checking that both fields are filled and the device
 * is online, a background task builds a login package from a stored preference (default "-1"), the
 * username, the password, an empty string, the current time in seconds and the device ID. It
 * encrypts the package and posts it to the accounting services URL. Back on the UI thread, the
 * reply is read into a PrisavanUserProfile, and a successful login is stored and ends the screen.
 * One LoginTask field is shared by the click handlers, the back and home handling, and the task
 * itself.
 */
package com.prisavan.sportapp;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.PrisavanUserProfile;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.common.SharedPreferencesHelper;
import com.prisavan.sportapp.common.crc;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Date;
import java.util.Locale;

public class LoginActivity extends BaseActivity {

	TextView btnForgotPassword, tvLogin, tvRegister, tvFooterText;
	Button btnRegister, btnLogin;
	EditText txtUsername, txtPassword;

	/**
	 * Holds the current login attempt and is replaced for each new attempt, because an AsyncTask
	 * instance can execute only once.
	 */
	private LoginAsyncTask LoginTask;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);

		// The spinner sits inside the toolbar layout; it is shown while a login request is in
		// flight.
		progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);

		// Created unstarted, so the status checks in the listeners and in back handling read
		// PENDING rather than hitting null before the first login.
		LoginTask = new LoginAsyncTask();

		// Must run before the listeners below are attached, since it assigns the buttons they are
		// set on.
		initialise();

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed before the check, so input made only of spaces counts as
				// empty.
				if ((txtUsername.getText().toString().trim()).length() == 0 || (txtPassword.getText().toString().trim()).length() == 0) {
					Crouton.makeText(LoginActivity.this, getString(R.string.Prisavan_Message_Fill_Required_Field), Style.ALERT, R.id.frame_container).show();
				} else if (ServiceTools.isOnline(LoginActivity.this)) {
					// A tap during a running attempt only shows a wait message; a pending or
					// finished task is replaced by a fresh one and started.
					if (LoginTask.getStatus() != AsyncTask.Status.RUNNING) {
						LoginTask = new LoginAsyncTask();
						LoginTask.execute();
					} else {
						Crouton.makeText(LoginActivity.this, getString(R.string.Prisavan_Message_Please_Wait), Style.INFO, R.id.frame_container).show();
					}
				} else {
					Crouton.makeText(LoginActivity.this, getString(R.string.Prisavan_Message_No_Internet_Connection), Style.ALERT, R.id.frame_container).show();
				}
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Registration cannot be opened while a login attempt is running.
				if (LoginTask.getStatus() != AsyncTask.Status.RUNNING) {
					Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
					startActivity(intent);
				} else {
					Crouton.makeText(LoginActivity.this, getString(R.string.Prisavan_Message_Please_Wait), Style.INFO, R.id.frame_container).show();
				}
			}
		});

		btnForgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	public void initialise() {
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnForgotPassword = (TextView) findViewById(R.id.btnForgotPassword);
		txtUsername = (EditText) findViewById(R.id.txtUsername);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		tvFooterText = (TextView) findViewById(R.id.tvFooterText);		
		
		tvFooterText.setText(ServiceTools.getFooterText());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// An AsyncTask cancelled before completion gets onCancelled instead of
				// onPostExecute, so the spinner is hidden here.
				if (LoginTask.getStatus() == AsyncTask.Status.RUNNING) {
					LoginTask.cancel(true);
					progressBar.setVisibility(View.GONE);
				}
				finish();
				break;
			default:
				break;
		}
		// Returns true for every item, including ones not handled above.
		return true;
	}

	@Override
	public void onBackPressed() {
		if (LoginTask.getStatus() == AsyncTask.Status.RUNNING) {
			LoginTask.cancel(true);
			progressBar.setVisibility(View.GONE);
		}
		finish();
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

	private class LoginAsyncTask extends AsyncTask<String, String, Boolean> {

		/**
		 * Filled by doInBackground and read by onPostExecute of the same task instance.
		 */
		String strResult = "";

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... param) {
			Boolean status = false;

			try {
				Decoder dc = new Decoder();
				ContentValues params = new ContentValues();
				// The username is lowercased with Locale.ENGLISH and trimmed. The time is in whole
				// seconds, for example 12,345,678 ms divided by 1000 gives 12,345.
				String LoginPackage = ServiceTools.LoginPackage(SharedPreferencesHelper.getPrefGcm(mContext, "-1"), txtUsername.getText().toString().toLowerCase(Locale.ENGLISH).trim(), txtPassword.getText().toString().trim(), "", (new Date().getTime() / 1000L), crc.getDeviceID(getApplicationContext()));
				params.put(ProjectInfo.PARAM_PRISAVAN_REQUEST, dc.encrypt(LoginPackage));
				strResult = JSONParser.getDataFromUrl(params, ProjectInfo.URL_PRISAVAN_ACCOUNTING_SERVICES, true);
				// True means only that a reply arrived; whether the login succeeded is decided
				// from the profile in onPostExecute.
				status = true;
				// An attempt cancelled while the request ran reports false, even though a reply
				// was read.
				if (LoginTask.isCancelled()) {
					status = false;
				}
			} catch (Exception e) {
				// status stays false; onPostExecute, on the UI thread, shows the failure.
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressBar.setVisibility(View.INVISIBLE);
			try {
				if (result) {
					PrisavanUserProfile pProfile = new PrisavanUserProfile();
					pProfile.setProfile(strResult);
					if (pProfile.getSuccess()) {
						// Two separate commits store the authentication status from isLogin() and
						// the raw reply, both encrypted with dec. RESULT_OK then tells the caller
						// that the login succeeded.
						SP.edit().putString(__Key_Authentication_Status, dec.encrypt(isLogin().trim())).commit();
						SP.edit().putString(__Key_Prisavan_User_Profile, dec.encrypt(strResult)).commit();
						LoginActivity.this.setResult(RESULT_OK);
						finish();
					} else {
						Crouton.makeText(LoginActivity.this, pProfile.getMessage(), Style.ALERT, R.id.frame_container).show();
						// On a rejected login, only the password is cleared, so the user can retry
						// with the same username.
						txtPassword.setText("");
					}
				} else {
					Crouton.makeText(LoginActivity.this, getString(R.string.Prisavan_Message_Server_Connection_Problem), Style.ALERT, R.id.frame_container).show();
				}

			} catch (Exception e) {
				// A reply the profile cannot be read from (no reply at all reads "null") has no
				// message to show, so the connection message shows instead.
				Crouton.makeText(LoginActivity.this, getString(R.string.Prisavan_Message_Server_Connection_Problem), Style.ALERT, R.id.frame_container).show();
			}
		}
	}
}
