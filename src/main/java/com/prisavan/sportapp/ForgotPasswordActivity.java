/*
 * Runs the forgot-password screen: the user gives a username, an email or both, and after local
 * checks one background request is sent to the service URL. onCreate wires the button, whose
 * handler validates input, checks connectivity and starts a fresh ForgotPassAsyncTask only if the
 * previous one is not running. The task builds and encrypts a request package off the UI thread
 * and stores the raw reply in strResult. onPostExecute then parses it to open MessageActivity on
 * success or show an alert. Home and back cancel a running task and close the screen.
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
import com.prisavan.sportapp.common.PrisavanInfo;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.common.crc;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {
    Button btnForgotPassword;
    TextView tvDescription,tvFooterText;
    EditText txtUsername, txtEmail;
    private ProgressBar progressBar;
    /**
     * Shared by the click handler, onOptionsItemSelected and onBackPressed, which read its status.
     * An AsyncTask runs only once, so each new request replaces it with a fresh instance.
     */
    private ForgotPassAsyncTask ForgotPassTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        // The spinner lives inside the toolbar layout; it is shown in onPreExecute and hidden
        // after the reply or on cancel.
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
        // An unstarted task reports PENDING, so the status checks in the handlers have an instance
        // to test before the first request.
        ForgotPassTask = new ForgotPassAsyncTask();
        // Must run before the listener below, which is set on the button this call finds.
        initialise();

        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one field must hold a non-blank value after trimming; two fields of
                // only spaces give the fill-one-field alert.
                if (txtUsername.getText().toString().trim().length() == 0 && txtEmail.getText().toString().trim().length() == 0)
                    Crouton.makeText(ForgotPasswordActivity.this, getString(R.string.Prisavan_Fill_One_Field), Style.ALERT, R.id.frame_container).show();
                else {
                    Boolean Validate = true;
                    // The email is checked only when given, so a username with an empty email
                    // passes, while a malformed email stops the request even if a username is
                    // filled in.
                    if (txtEmail.getText().toString().trim().length() != 0 && !ServiceTools.isEmailValid(txtEmail.getText())) {
                        Validate = false;
                        Crouton.makeText(ForgotPasswordActivity.this, getString(R.string.Prisavan_Message_Email_Is_Invalid), Style.ALERT, R.id.frame_container).show();
                    }


                    if (Validate) {
                        if (ServiceTools.isOnline(ForgotPasswordActivity.this)) {
                            // Only one request runs at a time: a PENDING or FINISHED task allows a
                            // new one, and a RUNNING one gets the please-wait notice.
                            if (ForgotPassTask.getStatus() != AsyncTask.Status.RUNNING) {
                                ForgotPassTask = new ForgotPassAsyncTask();
                                ForgotPassTask.execute();
                            } else
                                Crouton.makeText(ForgotPasswordActivity.this, getString(R.string.Prisavan_Message_Please_Wait), Style.INFO, R.id.frame_container).show();
                        } else
                            Crouton.makeText(ForgotPasswordActivity.this, getString(R.string.Prisavan_Message_No_Internet_Connection), Style.ALERT, R.id.frame_container).show();
                    }
                }

            }
        });
    }

    public void initialise() {
        btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        tvFooterText=(TextView) findViewById(R.id.tvFooterText);
        tvFooterText.setText(ServiceTools.getFooterText());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // cancel(true) may interrupt the request, and a cancelled task skips
                // onPostExecute, so the spinner is hidden here instead.
                if (ForgotPassTask.getStatus() == AsyncTask.Status.RUNNING) {
                    ForgotPassTask.cancel(true);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (ForgotPassTask.getStatus() == AsyncTask.Status.RUNNING) {
            ForgotPassTask.cancel(true);
            progressBar.setVisibility(View.INVISIBLE);
        }
        // Closes without calling super, after the same cancel as the home button.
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


    private class ForgotPassAsyncTask extends AsyncTask<String, String, Boolean> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread.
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
                ContentValues values = new ContentValues();
                // The username is lower-cased with Locale.ENGLISH so the result does not depend on
                // the device locale, and the timestamp is in whole seconds: 1234567 ms becomes
                // 1234. The device id comes from crc.
                String ForgotPasswordPackage = ServiceTools.ForgotPasswordPackage(txtUsername.getText().toString().toLowerCase(Locale.ENGLISH).trim(), txtEmail.getText().toString().trim(), new Date().getTime() / 1000, crc.getDeviceID(getApplicationContext()));
                // Only the encrypted package is sent, under the single request parameter.
                values.put(ProjectInfo.PARAM_PRISAVAN_REQUEST, dc.encrypt(ForgotPasswordPackage));
                strResult = JSONParser.getDataFromUrl(values, ProjectInfo.URL_PRISAVAN_ACCOUNTING_SERVICES, true);
                status = true;
                if (ForgotPassTask.isCancelled())
                    status = false;
            } catch (Exception e) {
                // status stays false; onPostExecute, on the UI thread, shows the failure.
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.INVISIBLE);
            // False means the request could not be made: the connection message shows. A
            // cancelled task never gets here.
            if (result) {
                JSONObject jobject;
                try {
                    // The reply must be JSON with a success flag and a message. If parsing fails
                    // (no reply at all reads "null"), the connection message shows.
                    jobject = new JSONObject(strResult);
                    // A missing success or message key throws JSONException and falls to the
                    // connection-problem alert below.
                    Boolean Success = jobject.getBoolean(PrisavanInfo.TAG_SUCCESS);
                    String Message = jobject.getString(PrisavanInfo.TAG_MESSAGE);
                    if (Success) {
                        Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                        // On success the server's message is shown by MessageActivity in
                        // direct-to-login mode, and finish() drops this screen so back does not
                        // return to it.
                        intent.putExtra(PrisavanInfo.pMode, PrisavanInfo.Direct_To_Login_Mode);
                        intent.putExtra(PrisavanInfo.pMessage, Message);
                        startActivity(intent);
                        finish();

                    } else {
                        // On a false success flag the server's own message is shown as it is.
                        Crouton.makeText(ForgotPasswordActivity.this, Message, Style.ALERT, R.id.frame_container).show();
                    }
                } catch (Exception e) {
                    Crouton.makeText(ForgotPasswordActivity.this, getString(R.string.Prisavan_Message_Server_Connection_Problem), Style.ALERT, R.id.frame_container).show();
                }
            } else {
                Crouton.makeText(ForgotPasswordActivity.this, getString(R.string.Prisavan_Message_Server_Connection_Problem), Style.ALERT, R.id.frame_container).show();
            }
        }
    }

}
