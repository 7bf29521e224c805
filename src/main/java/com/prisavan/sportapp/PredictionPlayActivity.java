/*
 * Lets the user predict the final score of one game and shows how everyone else has predicted it.
 * onCreate builds the screen from the launching Intent's extras: team names, logo URLs, the user's
 * earlier prediction and the current vote shares. Tapping send either opens the login screen or
 * starts an AsyncPrediction. That task reads the two pickers, posts the encrypted request and
 * passes the reply to RefreshView, which recomputes the shares and reanimates the three bars. The
 * totals and the user's prediction live in static fields, so every instance of this screen shares
 * them.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.PrisavanUserProfile;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.libs.FontAwesome;
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class PredictionPlayActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prediction_play);

        mContext = this;
        mActivity = this;

        // Looks up every view and creates the first task, so it must come before the extras are
        // applied to those views and before the send listener is attached.
        initialise();


        extras = getIntent().getExtras();
        if (extras != null) {

            //Bundle variables
            gameId = extras.getString(ProjectInfo.PRE_ID);
            logo1 = extras.getString(ProjectInfo.PRE_LOGO1);
            logo2 = extras.getString(ProjectInfo.PRE_LOGO2);

            // Predication user and team
            t1Pre = extras.getInt(ProjectInfo.PRE_TOTAL_T1);
            t2Pre = extras.getInt(ProjectInfo.PRE_TOTAL_T2);
            eql = extras.getInt(ProjectInfo.PRE_TOTAL_EQUAL);
            PreUserT1 = extras.getInt(ProjectInfo.PRE_USER_T1);
            PreUserT2 = extras.getInt(ProjectInfo.PRE_USER_T2);

            tvNameTeam1.setText(extras.getString(ProjectInfo.PRE_TEAM1));
            tvNameTeam2.setText(extras.getString(ProjectInfo.PRE_TEAM2));

            // A pair of -1 values marks a game with no earlier prediction; any other pair is shown
            // as the saved prediction and preloaded into the pickers.
            if (!(PreUserT1 == -1 && PreUserT2 == -1)) {
                Crouton.makeText(mActivity, getString(R.string.Message_SavePrediction), Style.CONFIRM).show();
                npCountTeam1.setValue(PreUserT1);
                npCountTeam2.setValue(PreUserT2);
            }

            // The grey shield icon is shown while a logo loads and stays if the load fails;
            // tagging the request with the context groups it with this screen's other requests.
            Picasso.with(mContext).load(logo1).
                    placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).
                            color(getResources().getColor(R.color.default_gray_icon))).
                    error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).
                            color(getResources().getColor(R.color.default_gray_icon))).
                    tag(mContext).into(imgLogo1);

            Picasso.with(mContext).load(logo2).
                    placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).
                            color(getResources().getColor(R.color.default_gray_icon))).
                    error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).
                            color(getResources().getColor(R.color.default_gray_icon))).
                    tag(mContext).into(imgLogo2);

            // Draws the bars from the shares passed in the extras, before any reply from the
            // server.
            SetAnimtionChart();

        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a logged-in user the tap opens the login screen, and the result is
                // handled in onActivityResult under the same request code.
                if(getAuthentication()) {
                    // An AsyncTask can run only once, so each tap builds a new task; a tap while
                    // one is sending is ignored.
                    if (asynPrediction.getStatus() != AsyncTask.Status.RUNNING) {
                        asynPrediction = new AsyncPrediction();
                        asynPrediction.execute();
                    }
                }else{
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(intent, LOGIN_PAGE_REQUEST_CODE);
                }
            }
        });

    }

    /**
     * Each picker allows whole goals from 0 to 25, and scrolling past either end wraps around to
     * the other.
     */
    private void initialise() {
        Success = false;
        Profile = new PrisavanUserProfile();
        asynPrediction = new AsyncPrediction();

        llChart1 = (ImageView) findViewById(R.id.llChartTeam1);
        llChart2 = (ImageView) findViewById(R.id.llChartTeam2);
        llEqual = (ImageView) findViewById(R.id.llChartEqual);
        imgLogo1 = (ImageView) findViewById(R.id.imgLogoTeam1);
        imgLogo2 = (ImageView) findViewById(R.id.imgLogoTeam2);
        tvNameTeam1 = (TextView) findViewById(R.id.tvTeam1);
        tvNameTeam2 = (TextView) findViewById(R.id.tvTeam2);
        btnSend = (LinearLayout) findViewById(R.id.btnSendPrediction);
        npCountTeam1 = (NumberPicker) findViewById(R.id.npCountTeam1);
        npCountTeam2 = (NumberPicker) findViewById(R.id.npCountTeam2);

        npCountTeam1.setValue(0);
        npCountTeam2.setValue(0);

        npCountTeam1.setMinValue(0);
        npCountTeam1.setMaxValue(25);
        npCountTeam2.setMinValue(0);
        npCountTeam2.setMaxValue(25);

        npCountTeam1.setWrapSelectorWheel(true);
        npCountTeam2.setWrapSelectorWheel(true);

    }

    /**
     * Parses the server reply. On success it keeps the sent score as the user's prediction, turns
     * the three vote counts into whole-number percentages, disables the send button and redraws
     * the bars. On failure it only shows the server's message.
     */
    private void RefreshView(String data) {

        Success = false;

        // Any missing key or malformed JSON jumps to the catch, which shows the data error and
        // leaves Success false.
        try {
            JSONObject jobj = new JSONObject(data);
            Success = jobj.getBoolean(TAG_PREDICATION_SUCCESS);

            String Message = jobj.getString(TAG_PREDICATION_MESSAGES);

            if (Success) {

                timePrediction=jobj.getLong(TAG_PREDICATION_TIME);
                // The values sent are kept as the user's prediction only after the server
                // reports success.
                PreUserT1 = asynPrediction.goals1;
                PreUserT2 = asynPrediction.goals2;

                JSONObject jData = jobj.getJSONObject(TAG_PREDICATION_DATA);
                Crouton.makeText(mActivity, Message, Style.CONFIRM).show();

                int Sum;

                // Integer division drops fractions, so the shares can total less than 100; counts
                // of 3, 1 and 0 give a sum of 4 and shares of 75, 25 and 0.
                Sum = (jData.getInt(TAG_PREDICATION_TEAM1) + jData.getInt(TAG_PREDICATION_TEAM2) +
                        jData.getInt(TAG_PREDICATION_EQUAL));

                // A sum of zero would make the division throw, so all three shares are set to 0
                // instead.
                if (Sum != 0) {
                    CountT1Pre = jData.getInt(TAG_PREDICATION_TEAM1);
                    CountT2Pre = jData.getInt(TAG_PREDICATION_TEAM2);
                    CountEqualPre = jData.getInt(TAG_PREDICATION_EQUAL);

                    t1Pre = CountT1Pre * 100 / Sum;
                    t2Pre = CountT2Pre * 100 / Sum;
                    eql = CountEqualPre * 100 / Sum;
                } else {
                    t1Pre = 0;
                    t2Pre = 0;
                    eql = 0;
                }


                // After a prediction is accepted the button stays disabled, so this screen cannot
                // send a second one.
                btnSend.setEnabled(false);
                SetAnimtionChart();
            } else {
                Crouton.makeText(mActivity, Message, Style.ALERT).show();
            }

        } catch (Exception e) {
            Success = false;
            Crouton.makeText(mActivity, getString(R.string.MessageErrorData), Style.ALERT).show();
        }

    }

    /**
     * Sets NowDate to the current time minus five minutes; calling it at 10:00 stores 9:55.
     */
    protected void setTime() {
        NowDate = new Date();

        final Calendar cal = Calendar.getInstance();

        cal.add(Calendar.MINUTE, -5);

        NowDate.setTime(cal.getTimeInMillis());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Another request code falls through here without any change.
        if (requestCode == LOGIN_PAGE_REQUEST_CODE) {
            // Only RESULT_OK counts as a successful login.
            if (resultCode == RESULT_OK) {
                // The profile is read again after login so that the next send uses the new user's
                // id.
                Crouton.makeText(mActivity, getUserProfile().getMessage(), Style.CONFIRM).show();
                Profile = getUserProfile();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the profile on every return to this screen, so a login made on another screen is
        // picked up before the next send.
        if(getAuthentication()) {
            Profile = getUserProfile();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones not handled here; only the home item has any
        // effect.
        switch (item.getItemId()) {
            case android.R.id.home:
                // A send still in progress is cancelled before the screen closes, so its result is
                // never applied to a finished screen.
                if (asynPrediction.getStatus() == AsyncTask.Status.RUNNING)
                    asynPrediction.cancel(true);
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The task is cancelled after the default back handling has already begun closing the
        // screen.
        if (asynPrediction.getStatus() == AsyncTask.Status.RUNNING)
            asynPrediction.cancel(true);
        finish();
    }

    /**
     * Scales each bar vertically from 1 to its share and holds it there for the second half of the
     * run, since the three values are spread evenly over the duration. A share of 75 ends at 75
     * times the bar's height. The pivot at the top-left corner makes each bar grow from that edge,
     * and the durations of 3, 4 and 5 seconds let the bars finish one after another.
     */
    public void SetAnimtionChart() {

        // Chart 1
        ObjectAnimator.ofFloat(llChart1, "scaleY", 1, t1Pre, t1Pre).setDuration(3000).start();
        ViewHelper.setPivotX(llChart1, 0);
        ViewHelper.setPivotY(llChart1, 0);

        // Chart 2
        ObjectAnimator.ofFloat(llChart2, "scaleY", 1, t2Pre, t2Pre).setDuration(4000).start();
        ViewHelper.setPivotX(llChart2, 0);
        ViewHelper.setPivotY(llChart2, 0);

        // Chart Equal
        ObjectAnimator.ofFloat(llEqual, "scaleY", 1, eql, eql).setDuration(5000).start();
        ViewHelper.setPivotX(llEqual, 0);
        ViewHelper.setPivotY(llEqual, 0);

    }


    /**
     * Sends one prediction and reports back on the UI thread. onPreExecute and onPostExecute run
     * on the UI thread; doInBackground runs off it and only builds, encrypts and posts the
     * request.
     */
    public class AsyncPrediction extends AsyncTask<String, String, Boolean> {

        /**
         * Holds the raw reply so that onPostExecute can pass it to RefreshView.
         */
        String json = "";
        // The pickers as they are when send is tapped: these values are sent and kept.
        int goals1, goals2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            goals1 = npCountTeam1.getValue();
            goals2 = npCountTeam2.getValue();
            // The progress spinner works because the indeterminate progress feature was requested
            // in onCreate.
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean status = false;
            Decoder dc = new Decoder();
            ContentValues values = new ContentValues();

            // The request carries the user id, the insert-prediction request type, the game id and
            // both goal counts as strings.
            String PostPredictionPackage = ServiceTools.AddPredictionPackage
                    (
                            Profile.getUserId(),
                            ProjectInfo.REQUEST_INSERT_PREDICTION,
                            gameId,
                            String.valueOf(goals1),
                            String.valueOf(goals2)
                    );

            try {

                // Only the encrypted package is posted, under the user-request parameter.
                values.put(ProjectInfo.PARAM_USER_REQUEST, dc.encrypt(PostPredictionPackage));
                json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_PREDICTION, true);

                // A reply of the literal text null counts as a failed call, as does any exception
                // thrown while encrypting or posting.
                if (!json.equals("null"))
                    status = true;
                else
                    status = false;

            } catch (Exception e) {
                Log.e("TAG Error Connect", e.toString());
                status = false;
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            setProgressBarIndeterminateVisibility(false);
            // A false result always gets the connection error, while errors inside a reply that
            // did arrive are reported by RefreshView.
            if (result) {
                RefreshView(json);
            } else {
                Crouton.makeText(mActivity, getString(R.string.MessageErrorConnect), Style.ALERT).show();
            }
        }

    }

    /**
     * Vote counts from the last successful reply; they stay null until one arrives.
     */
    public static Integer CountT1Pre;
    public static Integer CountT2Pre;
    public static Integer CountEqualPre;
    /**
     * Vote shares in percent that drive the bar heights; -1 means nothing has been loaded yet.
     */
    public static Integer t1Pre = -1;
    public static Integer t2Pre = -1;
    public static Integer eql = -1;
    /**
     * The user's predicted goals per team, taken from the extras and replaced after a successful
     * send.
     */
    public static int PreUserT1;
    public static int PreUserT2;
    /**
     * Identifies the login screen's result in onActivityResult.
     */
    private static int LOGIN_PAGE_REQUEST_CODE = 20;
    /**
     * True only after RefreshView has parsed a reply that reported success.
     */
    public static boolean Success = false;

    private Bundle extras = null;
    private String logo1, logo2, gameId;
    /**
     * Time value from the last successful reply.
     */
    private long timePrediction = 0;
    private ImageView imgLogo1, imgLogo2, llChart1, llChart2, llEqual;
    private TextView tvNameTeam1, tvNameTeam2;
    private Activity mActivity;
    private NumberPicker npCountTeam1, npCountTeam2;
    private LinearLayout btnSend;
    private PrisavanUserProfile Profile;
    /**
     * Replaced by a new task on each accepted tap, because one task instance can run only once.
     */
    private AsyncPrediction asynPrediction;
    private Context mContext;
    /**
     * Set only by setTime.
     */
    private Date NowDate;

}
