/*
 * Sends a contact message to one of two recipient addresses chosen by a subject spinner. The click
 * handler checks the required fields and connectivity, sets the recipient and subject from the
 * spinner position and starts a SendEmailAsyncTask. That task posts the form fields to the contact
 * URL, and a trimmed reply of "ok" confirms the send and clears the message box. The Email,
 * subject and Position fields are shared between the spinner listener, the click handler and the
 * background task. onResume and onPause report the screen's foreground state to MainApplication.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.wareninja.opensource.common.WareNinjaUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class SendEmailActivity extends BaseActivity {

    /**
     * Name, message and email are required; mobile is sent but never checked.
     */
    private EditText txtName,  txtMobile,  txtMessage,txtEmail;

    private Button btnSend;
    private Spinner spnSubject;
    private ProgressBar progressBar;
    private TextView tvFooterText;
    private Context mContext;
    private Activity mActivity;

    // Async Task var
    private SendEmailAsyncTask asyntask;

    //Defult to support Email
    private String Email = "support@company.example";
    /**
     * Recipient read by the background task; the click handler overwrites it before each send.
     */
    private int Position = 0;
    private String subject = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Defult for Action Bar
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        // The spinner is searched within the toolbar view, not the whole layout.
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);

        mContext = this;
        mActivity = this;

        initialise();

        // When signed in, the name and email fields are prefilled from the stored profile; the
        // user can still edit them.
        if (getAuthentication()) {
            txtName.setText(getUserProfile().getNickname());
            txtEmail.setText(getUserProfile().getEmail());
        }

        // Created but not started so getStatus() is valid in the click and back handlers before
        // any send.
        asyntask = new SendEmailAsyncTask();

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ListSubject,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSubject.setAdapter(adapter);

        // Spinner item selection Listener
        spnSubject.setOnItemSelectedListener(new CustomOnItemSelectListener());

        // Button Listener Send Email
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length checks do not trim, so a field holding only spaces passes.
                if (txtName.getText().length() == 0
                        || txtMessage.getText().length() == 0
                        || txtEmail.getText().length() == 0) {

                    Crouton.makeText(mActivity,
                            getString(R.string.Message_Fill),
                            Style.ALERT,
                            R.id.frame_container).show();
                } else {
                    if (WareNinjaUtils.checkInternetConnection(mContext)) {
                        // Position 0 selects the support address and 1 the information address.
                        // Any other spinner position matches no case, so nothing is sent and no
                        // message appears.
                        switch (Position) {

                            case 0: //Send Email to support
                                Email = "support@company.example";
                                subject = "Re:SportApp(Support)";
                                // While a send is running, further taps are ignored without a
                                // notice.
                                if (asyntask.getStatus() != AsyncTask.Status.RUNNING) {
                                    asyntask = new SendEmailAsyncTask();
                                    asyntask.execute();
                                }
                                break;

                            case 1: //Send Email to info
                                Email = "info@company.example";
                                subject = "Re:SportApp(Information)";
                                if (asyntask.getStatus() != AsyncTask.Status.RUNNING) {
                                    asyntask = new SendEmailAsyncTask();
                                    asyntask.execute();
                                }
                                break;

                        }

                    } else {
                        Crouton.makeText(SendEmailActivity.this,
                                getString(R.string.MessageErrorConnect),
                                Style.ALERT,
                                R.id.frame_container).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Marks the app as in the foreground, then runs the minimum-version check on every return
        // to this screen.
        super.onResume();
        ((MainApplication) mContext.getApplicationContext()).setAppState(mContext, true);

        //Check update app
        AppUpdateService.CheckMinForclose(mActivity, getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Clears the foreground flag set in onResume.
        super.onPause();
        ((MainApplication) mContext.getApplicationContext()).setAppState(mContext, false);
    }

    /**
     * Looks up the views and applies the FONT_BYEKAN typeface to the text fields.
     */
    private void initialise() {
        // initialise id
        spnSubject = (Spinner) findViewById(R.id.spnSubject);
        txtName = (EditText) findViewById(R.id.txtName);
        txtMobile = (EditText) findViewById(R.id.txtMobile);
        txtMessage = (EditText) findViewById(R.id.txtMessage);
        btnSend = (Button) findViewById(R.id.btnSend);
        txtEmail = (EditText) findViewById(R.id.txtEmail);

        txtMessage.setTypeface(FONT_BYEKAN);
        txtName.setTypeface(FONT_BYEKAN);
        txtMobile.setTypeface(FONT_BYEKAN);
        txtEmail.setTypeface(FONT_BYEKAN);

        tvFooterText = (TextView) findViewById(R.id.tvFooterText);
        tvFooterText.setText(ServiceTools.getFooterText());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A running send is cancelled before finish(); the event is still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (asyntask.getStatus() == AsyncTask.Status.RUNNING) {
                asyntask.cancel(true);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (asyntask.getStatus() == AsyncTask.Status.RUNNING) {
                    asyntask.cancel(true);
                }
                finish();
                break;
        }
        return true;
    }

    private class SendEmailAsyncTask extends AsyncTask<String, String, Boolean> {
        /**
         * Reply body, set in doInBackground and compared in onPostExecute.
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
                ContentValues values = new ContentValues();
                // The keys are the parameter names the contact service receives.
                values.put("Email", Email);
                values.put("Subject", subject);
                values.put("Name", txtName.getText().toString());
                values.put("Mobile", txtMobile.getText().toString());
                values.put("UserEmail", txtEmail.getText().toString());
                values.put("Message", txtMessage.getText().toString());

                // No response from the server (exception) leaves status false.
                strResult = JSONParser.getDataFromUrl(values, ProjectInfo.URL_CONTACT, true);

                status = true;

                // Reports false if the task was cancelled during the request.
                if (asyntask.isCancelled()) {
                    status = false;
                }

            } catch (Exception e) {
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When result is false, only the spinner is hidden and no message is shown.
            progressBar.setVisibility(View.INVISIBLE);
            if (result) {

                // Only the exact reply "ok", ignoring surrounding whitespace, counts as success;
                // the message box is cleared and the other fields are kept for another send.
                if (strResult.trim().equals("ok")) {
                    Crouton.makeText(mActivity,
                            getString(R.string.Message_SuccefulSendEmail),
                            Style.CONFIRM,
                            R.id.frame_container).show();
                    txtMessage.setText("");
                } else {
                    Crouton.makeText(mActivity,
                            getString(R.string.Message_FaieldSendEmail),
                            Style.ALERT,
                            R.id.frame_container).show();
                }

            }
        }
    }

    /**
     * Records the chosen spinner index in Position, which the click handler uses to pick the
     * recipient.
     */
    public class CustomOnItemSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // No selection leaves Position unchanged, and it starts at 0, the support choice.
            Position = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
