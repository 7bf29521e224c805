/*
 * Registers a new account from a username, nickname and email form. The click handler validates
 * the fields and starts a RegisterAsyncTask, which reads the same fields on a background thread,
 * builds and encrypts a registration package and posts it to the accounting service. The JSON
 * reply, parsed on the UI thread, either opens MessageActivity in direct-to-login mode and closes
 * this screen, or shows the server's message. The RegisterTask field is shared by the click
 * handler, the background task and the back and home handlers; it is created in onCreate so that
 * its status can always be queried.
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

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    EditText txtUsername;
    EditText txtNickname;
    EditText txtEmail;
    Button btnRegister;
    private ProgressBar progressBar;
    /**
     * Holds the task of the latest click; it is replaced on each new request because an AsyncTask
     * instance can be executed only once.
     */
    private RegisterAsyncTask RegisterTask;
    TextView tvFooterText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);

        // Created but not started, so getStatus() returns PENDING instead of failing on a null
        // field before the first click.
        RegisterTask = new RegisterAsyncTask();

        // Initialise text fields and etc
        initialise();

        // Button on action listener
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty fields, then email format, then connectivity, then
                // whether a task is already running; only the first failing check shows a message.
                // Fields of only spaces count as empty because of trim().
                if (txtUsername.getText().toString().trim().length() == 0
                        || txtNickname.getText().toString().trim().length() == 0
                        || txtEmail.getText().toString().trim().length() == 0
                    ){
                    Crouton.makeText(RegisterActivity.this,
                            getString(R.string.Prisavan_Message_Fill_Required_Field),
                            Style.ALERT,
                            R.id.frame_container).show();

                } else if (!ServiceTools.isEmailValid(txtEmail.getText())){
                    Crouton.makeText(RegisterActivity.this,
                            getString(R.string.Prisavan_Message_Email_Is_Invalid),
                            Style.ALERT,
                            R.id.frame_container).show();
                } else if (ServiceTools.isOnline(RegisterActivity.this)) {
                    // A second tap during a request shows a wait notice instead of sending a
                    // duplicate registration.
                    if(RegisterTask.getStatus()!= AsyncTask.Status.RUNNING) {
                        RegisterTask = new RegisterAsyncTask();
                        RegisterTask.execute();
                    } else {
                        Crouton.makeText(RegisterActivity.this,
                                getString(R.string.Prisavan_Message_Please_Wait),
                                Style.INFO,
                                R.id.frame_container).show();
                    }
                } else {
                    Crouton.makeText(RegisterActivity.this,
                            getString(R.string.Prisavan_Message_No_Internet_Connection),
                            Style.ALERT,
                            R.id.frame_container).show();
                }
            }
        });


    }

    /**
     * Must run before the click listener is attached in onCreate, because btnRegister is assigned
     * here.
     */
    public void initialise(){
        btnRegister = (Button) findViewById(R.id.btnRegister);
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtNickname = (EditText) findViewById(R.id.txtNickname);
        txtEmail = (EditText) findViewById(R.id.txtEmail);

        tvFooterText = (TextView) findViewById(R.id.tvFooterText);
        tvFooterText.setText(ServiceTools.getFooterText());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Cancels a running request and hides the spinner before closing, so no reply is
                // handled after the screen is gone.
                if (RegisterTask.getStatus() == AsyncTask.Status.RUNNING) {
                    RegisterTask.cancel(true);
                    progressBar.setVisibility(View.GONE);
                }
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Same cancellation as the home button; the screen always closes, whether or not a task
        // was running.
        if (RegisterTask.getStatus() == AsyncTask.Status.RUNNING) {
            RegisterTask.cancel(true);
            progressBar.setVisibility(View.GONE);
        }
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        //GoogleAnalytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        //GoogleAnalytics
        EasyTracker.getInstance(this).activityStop(this);
    }

    // Register task
    private class RegisterAsyncTask extends
            AsyncTask<String, String, Boolean> {

        /**
         * Raw reply text, written on the background thread and read in onPostExecute after it
         * returns.
         */
        String strResult = "";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... param) {
            // Stays false if building, encrypting or posting throws, which sends onPostExecute to
            // the connection-problem message.
            Boolean status = false;

            try {
                Decoder dc = new Decoder();
                ContentValues values = new ContentValues();

                // The username is trimmed and lowercased with the English locale, so " Ali " is
                // sent as "ali" whatever the device language. The time is converted from
                // milliseconds to whole seconds (1500 ms becomes 1). escapeJava turns quotes and
                // non-ASCII nickname characters into backslash escapes.
                String RegisterPackage = ServiceTools.RegisterPackage(txtUsername.getText().toString().toLowerCase(Locale.ENGLISH).trim(),
                        txtEmail.getText().toString().trim(),
                        new Date().getTime()/1000L,
                        crc.getDeviceID(getApplicationContext()),
                        StringEscapeUtils.escapeJava(txtNickname.getText().toString().trim()));

                // The whole package goes out as one encrypted request parameter instead of
                // separate fields.
                values.put(ProjectInfo.PARAM_PRISAVAN_REQUEST, dc.encrypt(RegisterPackage));
                strResult = JSONParser.getDataFromUrl(values, ProjectInfo.URL_PRISAVAN_ACCOUNTING_SERVICES, true);

                status = true;
                // Checks the shared field, which points at this same task because it was
                // reassigned just before execute().
                if (RegisterTask.isCancelled()) {
                    status = false;
                }
            } catch (Exception e) {
                // status stays false; onPostExecute, on the UI thread, shows the failure.
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);
            // getBoolean and getString throw if either key is missing, so a reply lacking them
            // also ends in the catch below.
            if (result) {
                Boolean Success = false;
                JSONObject jobject;
                try {
                    jobject = new JSONObject(strResult);
                    Success = jobject.getBoolean(PrisavanInfo.TAG_SUCCESS);
                    String Message = jobject.getString(PrisavanInfo.TAG_MESSAGE);

                    if (Success) {

                        // The server's message is passed on for MessageActivity to display.
                        // finish() then removes the form, so Back from the message screen does not
                        // return to it.
                        Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                        intent.putExtra(PrisavanInfo.pMode,PrisavanInfo.Direct_To_Login_Mode);
                        intent.putExtra(PrisavanInfo.pMessage,Message);
                        startActivity(intent);
                        finish();
                    } else {
                        // A rejected registration shows the server's own text, for example a taken
                        // username.
                        Crouton.makeText(RegisterActivity.this,
                                Message,
                                Style.ALERT,
                                R.id.frame_container).show();
                    }

                } catch (Exception e) {
                    // Not such an object (no reply at all reads "null"): the connection message.
                    Crouton.makeText(RegisterActivity.this,
                            getString(R.string.Prisavan_Message_Server_Connection_Problem),
                            Style.ALERT,
                            R.id.frame_container).show();
                }
            } else {
                Crouton.makeText(RegisterActivity.this,
                        getString(R.string.Prisavan_Message_Server_Connection_Problem),
                        Style.ALERT,
                        R.id.frame_container).show();
            }
        }
    }

}
