/*
 * Shows game results grouped under the key names of a JSON object in an expandable list, built
 * either from the cached live-scores JSON or from a reply fetched for a chosen day. RefreshArray
 * parses that JSON into ExpandListGroup and ExpandListChild items and hands them to a fresh
 * ExpandListAdapter. AsyncCustom fills the cache on the first load or a retry, while
 * getLiveAsyncTask serves the toolbar's refresh item and the Persian date picker. One Timer
 * re-renders from the cache every 5 seconds, saving and restoring expansion and scroll around each
 * rebuild, and a second Timer shows the toolbar spinner for 5 seconds out of every 55. Each game's
 * checkbox is stored by id in the ID_LIST_LIVE map cache, which CreateFileListId rebuilds after
 * each successful render and which onDestroy consults before cancelling the alarm.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.mikepenz.iconics.IconicsDrawable;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.prisavan.libraries.dateutil.CivilDate;
import com.prisavan.libraries.dateutil.DateConverter;
import com.prisavan.libraries.dateutil.PersianDate;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.CacheObject;
import com.prisavan.sportapp.common.ExpandListChild;
import com.prisavan.sportapp.common.ExpandListGroup;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.PrisavanInfo;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.prisavan.sportapp.libs.GoogleMaterial;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveScoresActivity extends BaseActivity implements InActivity, AdListener , DatePickerDialog.OnDateSetListener {

    /**
     * List scroll state. SaveExpandlist and onSaveInstanceState write these three fields, and
     * onResume and RestoreExpandlist apply them through onRestoreInstanceState and
     * setSelectionFromTop.
     */
    private Parcelable mListState = null;
    private int mListPosition = 0;
    private int mItemPosition = 0;
    /**
     * A private scratch bundle that carries list state from SaveExpandlist to RestoreExpandlist
     * around one rebuild. It is separate from the bundle the system passes to onSaveInstanceState.
     */
    private Bundle state = new Bundle();
    /**
     * Static and set in onCreate, so these hold the most recently created instance. The AsyncTasks
     * and the adapter's click handlers use them for cache calls and crouton messages.
     */
    private static Activity mActivity;
    private static Context mContext;
    private LoadingView loadingview;
    private ExpandableListView expandList;
    private ExpandListAdapter adapter = null;
    /**
     * Filled by SaveExpandlist with one flag per group position. RestoreExpandlist reads it, so
     * RestoreExpandlist must always follow a SaveExpandlist call.
     */
    private boolean[] groupExpandedArray;

    /**
     * ArrayGroup is one list, cleared and refilled on each rebuild and held by the adapter.
     * ArrayChild is replaced for each group, so every group owns its own child list.
     */
    private List<ExpandListGroup> ArrayGroup;
    private List<ExpandListChild> ArrayChild;
    private ProgressBar progressBar;

    private final Handler handler = new Handler();
    /**
     * Both values are Timer periods in milliseconds: 5000 for the cache re-render and 55000 for
     * the spinner cycle.
     */
    private int RefreshTime = 5000;
    private int loadingRefreshTime = 55000;
    /**
     * While true, onCreateOptionsMenu leaves out the refresh item, so no second fetch can start
     * from the menu.
     */
    private Boolean isRefreshMode = false;
    private Timer timer = new Timer();
    private Timer loadingTimer = new Timer();
    private MyTimerTaskLive refreshTimerTask = new MyTimerTaskLive();
    private LoadingTaskLive loadingTimerTask = new LoadingTaskLive();
    private AsyncCustom asynCustom;
    private getLiveAsyncTask getLiveAsyncTask;
    private String FileName = ProjectInfo.LIVE_SCORES;
    private TextView tvAlertMessage;
    private LinearLayout panelAlertMessage;

    /**
     * True while a past day is shown. It stops the timer re-render and hides the refresh item, and
     * oldResultDate lets the picker reopen on that day.
     */
    private Boolean oldResultStatus = false;
    private PersianDate oldResultDate;
    private TextView tvToolbarTitle;

    private static final String DATEPICKER = "DatePickerDialog";
    private static final String TIMEPICKER = "TimePickerDialog";
    private static final String LIST_STATE_KEY = "listState";
    private static final String LIST_POSITION_KEY = "listPosition";
    private static final String ITEM_POSITION_KEY = "itemPosition";

    /**
     * Set only by adRequest. onDestroy and the delayed runnable release them when they are
     * non-null.
     */
    public AdManager mManager;
    public AdView mAdView = null;
    private final Handler mHandler = new Handler();
    public RelativeLayout layout;

    /**
     * Sets up the toolbar and views, starts both timers, then shows cached data or starts the
     * first fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_scores);

            // The custom toolbar becomes the action bar. The built-in title is hidden because
            // tvToolbarTitle shows the date of the data instead.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(false);
            // The spinner and the title view are looked up inside the toolbar layout, not the
            // activity layout.
            progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
            tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);

        mContext = this;
        mActivity = this;

        // initialise must run before the timers, because both tasks can fire at once with delay 0
        // and touch the views. The refresh task does nothing until an adapter exists.
        initialise();
        timer.schedule(refreshTimerTask, 0, RefreshTime);
        loadingTimer.schedule(loadingTimerTask, 0, loadingRefreshTime);

        // When the cache check fails for the live-scores key, the loading view covers the screen.
        // Offline it shows its buttons; online AsyncCustom fetches the data. Otherwise the cache
        // is rendered at once.
        if(!Cache.IsCheckCache(mContext, FileName)){
            loadingview.setVisibility(View.VISIBLE);
            if (!loadingview.checkInternetConnection()) {
                loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
            } else {
                asynCustom = new AsyncCustom();
                executeAsyncTask(asynCustom, new String[0]);
            }
        }
        else{
            if (RefreshArray(0, ""))
                expandList.expandGroup(0);
        }
        // Registering this activity means the loading view's retry calls Refresh(), which starts a
        // new AsyncCustom.
        loadingview.setLoadingListener(this);

        // The ad runs only when placements exist and the live-score placement is active. Any
        // exception in the lookup or the request is ignored, so the screen still opens without an
        // ad.
        try {
            if (AppUpdateService.getListAdPlacement().size() > 0) {
                if (AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_LIVESCORE).getActive()) {
                    adRequest(AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_LIVESCORE).getUrl(), AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_LIVESCORE).getId(), AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_LIVESCORE).getTime());
                }
            }
        } catch (Exception e) {
        }

    }

    private void initialise() {
        expandList = (ExpandableListView) findViewById(R.id.ExpandLive);
        tvAlertMessage = (TextView) findViewById(R.id.tvAlertMessage);
        panelAlertMessage = (LinearLayout) findViewById(R.id.panelAlertMessage);

        ArrayGroup = new ArrayList<ExpandListGroup>();
        ArrayChild = new ArrayList<ExpandListChild>();

        loadingview = (LoadingView) findViewById(R.id.loading_frame);
    }

    /**
     * Rebuilds the checked-game map from scratch, so it holds exactly the ids in the cached live
     * JSON, each keeping its earlier flag. Ids that have left the feed drop out. It always reads
     * the live cache, even after a past-day render, so past games never enter the map.
     */
    private void CreateFileListId() {
        CacheObject cachLisId = new CacheObject();
        cachLisId.setCreatedAt(System.currentTimeMillis());

        try {
            String valData = Cache.GetDataCache(mContext, ProjectInfo.LIVE_SCORES);

            JSONObject jsonObject = new JSONObject(valData);

            JSONArray ArrayTag = jsonObject.names();
            Iterator iter = jsonObject.keys();

            // names() and keys() come from the same object, so the index loop and the iterator
            // visit the same number of keys.
            for (int i = 0; i < ArrayTag.length(); i++) {

                String key = (String) iter.next();

                Object value = jsonObject.get(key);

                JSONArray arr = new JSONArray(value.toString());

                for (int j = 0; j < arr.length(); j++) {
                    JSONObject obj = arr.getJSONObject(j);

                    // The current flag is copied before the map is replaced. A game that has no
                    // earlier entry keeps whatever the lookup returns for a missing id.
                    cachLisId.setMapData(obj.getString(TAG_ID), Cache.GetMapDataCache(mContext, ProjectInfo.ID_LIST_LIVE, obj.getString(TAG_ID)));
                }
            }

            // Saving replaces the whole ID_LIST_LIVE entry with the new map, stamped with the
            // current time.
            Cache.SaveMapCache(mContext, ProjectInfo.ID_LIST_LIVE, cachLisId);

        } catch (Exception e) {
            Log.e("Failed Create Array Cache:", e.toString());
        }
    }

    /**
     * Returns true as soon as any game in the cached live JSON is checked, breaking out of both
     * loops. A parse or cache error leaves the result false.
     */
    private boolean IsCheckArray() {
        boolean b = false;

        try {
            String valData = Cache.GetDataCache(mContext, ProjectInfo.LIVE_SCORES);

            JSONObject jsonObject = new JSONObject(valData);

            JSONArray ArrayTag = jsonObject.names();
            Iterator iter = jsonObject.keys();

            for (int i = 0; i < ArrayTag.length(); i++) {

                String key = (String) iter.next();

                Object value = jsonObject.get(key);

                JSONArray arr = new JSONArray(value.toString());

                for (int j = 0; j < arr.length(); j++) {
                    JSONObject obj = arr.getJSONObject(j);

                    if (Cache.GetMapDataCache(mContext, ProjectInfo.ID_LIST_LIVE, obj.getString(TAG_ID))) {
                        b = true;
                        break;
                    }
                }
                if (b) {
                    break;
                }
            }

        } catch (Exception e) {
            Log.e("Failed check ListId:", e.toString());
        }
        return b;
    }

    /**
     * With date 0 the data comes from the live cache. Otherwise json is the reply for that day and
     * date is in seconds. Returns true only when the whole list was built.
     */
    private boolean RefreshArray(long date, String json) {
        panelAlertMessage.setVisibility(View.GONE);
        expandList.setVisibility(View.VISIBLE);
                try {

                    String valData;

                    if (date != 0) {
                        valData = json;
                        // The seconds are multiplied by 1000 to get milliseconds, the same unit as
                        // the cache creation time passed unscaled in the other branch.
                        tvToolbarTitle.setText(ServiceTools.ConvertLongToPersianNumberDate(date * 1000));
                    }
                    else {
                        valData = Cache.GetDataCache(mContext, FileName);
                        tvToolbarTitle.setText(ServiceTools.ConvertLongToPersianNumberDate(Cache.GetCreateAtCache(mContext, FileName)) + " - " + ServiceTools.ConvertLongToPersianHours(Cache.GetCreateAtCache(mContext, FileName)));
                    }

                    JSONObject jsonObject = new JSONObject(valData);
                    JSONObject obj_json = new JSONObject();

                    // The lists are cleared before parsing. If parsing fails part way, the catch
                    // block hides the list rather than showing a partial one.
                    ArrayGroup.clear();
                    ArrayChild.clear();

                    JSONArray ArrayTag = jsonObject.names();
                    Iterator iter = jsonObject.keys();

                    for (int i = 0; i < ArrayTag.length(); i++) {

                        ExpandListGroup group;
                        group = new ExpandListGroup();

                        String key = (String) iter.next();

                        Object value = jsonObject.get(key);

                        JSONArray array = new JSONArray(value.toString());
                        group.setName(ArrayTag.get(i).toString());

                        // A fresh list per group; reusing one list would make every group show the
                        // same games.
                        ArrayChild = new ArrayList<ExpandListChild>();

                        for (int j = 0; j < array.length(); j++) {
                            JSONObject obj = array.getJSONObject(j);

                            ExpandListChild child = new ExpandListChild();
                            // The result must have the form "a - b": "2 - 1" splits and trims to
                            // "2" and "1". A result with no "-" throws on sResult[1], and the
                            // whole render falls to the alert panel.
                            String[] sResult = obj.getString(TAG_RESULT).split("-");

                            String ResultTeam1 = sResult[0].trim();
                            String ResultTeam2 = sResult[1].trim();

                            child.setId(obj.getString(TAG_ID));
                            child.setTeam1(obj.getString(TAG_TEAM1));
                            child.setTeam2(obj.getString(TAG_TEAM2));
                            child.setResult1(ResultTeam1);
                            child.setResult2(ResultTeam2);
                            child.setStatus(obj.getString(TAG_STATUS));
                            child.setDate(obj.getString(TAG_DATE));
                            child.setTime(obj.getString(TAG_STARTTIME));
                            // A game without team ids has no team pages, as with "none".
                            child.setT1Id(obj.has(TAG_TEAM1_ID) ? obj.getString(TAG_TEAM1_ID) : "none");
                            child.setT2Id(obj.has(TAG_TEAM2_ID) ? obj.getString(TAG_TEAM2_ID) : "none");
                            ArrayChild.add(child);
                        }
                        group.setItems(ArrayChild);
                        ArrayGroup.add(group);
                    }
                    // A new adapter resets the list's expansion and scroll, which is why the timer
                    // and RefreshData wrap this call in SaveExpandlist and RestoreExpandlist.
                    adapter = new ExpandListAdapter(mContext, ArrayGroup);
                    expandList.setAdapter(adapter);

                    for (int i = 0; i < adapter.getGroupCount(); i++)
                        expandList.expandGroup(i);

                    // Keeps the checked-game map in step with the ids now in the live cache.
                    CreateFileListId();

                    return true;

                } catch (Exception e) {
                    // Any parse or view error, including a reply of "null", swaps the list for the
                    // alert panel and returns false.
                    panelAlertMessage.setVisibility(View.VISIBLE);
                    expandList.setVisibility(View.GONE);
                    Log.e("Failed Create view : ", e.toString());
                }

        return false;
    }

    /**
     * Marks the app as in the foreground and runs the minimum-version check. It then cancels and
     * sets the live alarm again, and reapplies any list state kept by onRestoreInstanceState.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ((MainApplication) mContext.getApplicationContext()).setAppState(mContext, true);
        AppUpdateService.CheckMinForclose(mActivity,getApplicationContext());
        ServiceTools.SetCancelALarm(mContext, LIVE_BRODCAST_ID);
        ServiceTools.setAlarm(mContext, LIVE_BRODCAST_ID);
        if (mListState != null)
            expandList.onRestoreInstanceState(mListState);
        expandList.setSelectionFromTop(mListPosition, mItemPosition);

    }

    /**
     * Marks the app as not in the foreground. The timers keep running until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((MainApplication) mContext.getApplicationContext()).setAppState(mContext, false);
    }

    /**
     * Cancelling both timers stops their tasks from posting to this activity after it is gone. The
     * live alarm is cancelled only when no game in the cache is checked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        timer.cancel();
        loadingTimer.cancel();
        if (IsCheckArray() == false)
            ServiceTools.SetCancelALarm(mContext, LIVE_BRODCAST_ID);

        // The delayed release is dropped and done here, whether or not an ad has loaded.
        mHandler.removeCallbacks(mPendingLauncherRunnable);
        // The ad banner is released only when the manager exists, because mAdView is created
        // together with it in adRequest.
        if(mManager != null){
            mManager.release();
            if (mAdView != null)
                mAdView.release();
        }
    }

    /**
     * A new intent re-renders from the cache, picking up whatever data is stored now.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (RefreshArray(0, ""))
            expandList.expandGroup(0);
    }

    /**
     * Item 0 is the refresh action, left out while a refresh is running or a past day is shown.
     * Item 1 opens the date picker and is always present. Both use the same title string.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        if(!isRefreshMode && !oldResultStatus) {
            menu.add(0,  0 , 0, R.string.Refrash).setIcon(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_refresh).color(Color.WHITE)
                    .sizeDp(19)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        menu.add(1,  1 , 1, R.string.Refrash).setIcon(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_event).color(Color.WHITE)
                .sizeDp(21)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    /**
     * Handles the refresh item, the date-picker item and the home button, and always reports the
     * event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // Hiding the refresh item first keeps it from being tapped again while the fetch for
            // today runs.
            case 0: {
                isRefreshMode = true;
                invalidateOptionsMenu();

                getLiveAsyncTask = new getLiveAsyncTask();
                executeAsyncTask(getLiveAsyncTask, new String[0]);

            }break;
            case 1:
            {
                // The picker opens on the past day being shown, or on today in the Persian
                // calendar. The month is passed minus 1 because the picker counts months from 0,
                // and onDateSet adds the 1 back, so Persian month 7 goes in as 6 and comes back as
                // 7.
                Calendar cal = Calendar.getInstance();
                CivilDate cNow = new CivilDate(cal);
                PersianDate pNow = DateConverter.civilToPersian(cNow);

                DatePickerDialog dpd;
                if(oldResultStatus)
                     dpd = DatePickerDialog.newInstance(LiveScoresActivity.this, oldResultDate.getYear(), oldResultDate.getMonth()-1, oldResultDate.getDayOfMonth());
                else
                     dpd = DatePickerDialog.newInstance(LiveScoresActivity.this, pNow.getYear(), pNow.getMonth()-1, pNow.getDayOfMonth());
                dpd.setThemeDark(true);
                dpd.show(getFragmentManager(), DATEPICKER);

            }
            break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Converts the picked Persian day and compares it with today. The same day returns to live
     * mode; any other day switches to past mode and fetches that day.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        Calendar calNow = Calendar.getInstance();
        CivilDate cdtNow = new CivilDate(calNow);
        PersianDate pdtNow = DateConverter.civilToPersian(cdtNow);

        PersianDate pdt = new PersianDate(year, monthOfYear + 1, dayOfMonth);
        CivilDate cdt = DateConverter.persianToCivil(pdt);

        if(pdtNow.getYear() == pdt.getYear() && pdtNow.getMonth() == pdt.getMonth() && pdtNow.getDayOfMonth() == pdt.getDayOfMonth()) {
            oldResultStatus = false;
            invalidateOptionsMenu();

            getLiveAsyncTask = new getLiveAsyncTask();
            executeAsyncTask(getLiveAsyncTask, new String[0]);
        }
        else{
            oldResultStatus = true;
            invalidateOptionsMenu();

            oldResultDate = pdt;
            // The civil date's calendar time in milliseconds is divided by 1000 into the seconds
            // that getLiveAsyncTask appends to the past-results URL.
            getLiveAsyncTask = new getLiveAsyncTask(cdt.getCalendar().getTimeInMillis()/1000);
            executeAsyncTask(getLiveAsyncTask, new String[0]);
        }
    }

    /**
     * Back finishes the activity, then the event still goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void Refresh() {
        asynCustom = new AsyncCustom();
        executeAsyncTask(asynCustom, new String[0]);
    }

    /**
     * Records which group positions are expanded, the list's own saved state, the first visible
     * position and the pixel offset of the top row. The flags are kept by position, so if the
     * groups come back in a new order they land on different groups.
     */
    private void SaveExpandlist() {
        int numberOfGroups = adapter.getGroupCount();
        groupExpandedArray = new boolean[numberOfGroups];
        for (int i = 0; i < numberOfGroups; i++) {
            groupExpandedArray[i] = expandList.isGroupExpanded(i);
        }

        mListState = expandList.onSaveInstanceState();
        state.putParcelable(LIST_STATE_KEY, mListState);

        mListPosition = expandList.getFirstVisiblePosition();
        state.putInt(LIST_POSITION_KEY, mListPosition);

        View itemView = expandList.getChildAt(0);
        // An empty list has no first child, so the offset falls back to 0.
        mItemPosition = itemView == null ? 0 : itemView.getTop();
        state.putInt(ITEM_POSITION_KEY, mItemPosition);
    }

    /**
     * Only expands groups; RefreshArray has already expanded all of them. It then restores the
     * list state and the scroll offset saved by SaveExpandlist.
     */
    private void RestoreExpandlist() {
        for (int i = 0; i < groupExpandedArray.length; i++) {
            if (groupExpandedArray[i]) {
                expandList.expandGroup(i);
            }
        }

        mListState = state.getParcelable(LIST_STATE_KEY);

        mListPosition = state.getInt(LIST_POSITION_KEY);
        mItemPosition = state.getInt(ITEM_POSITION_KEY);

        if (mListState != null)
            expandList.onRestoreInstanceState(mListState);
        expandList.setSelectionFromTop(mListPosition, mItemPosition);
    }

    /**
     * Stores the same list state as SaveExpandlist, but the parameter hides the field named state,
     * so these writes go into the system bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Save list state
        mListState = expandList.onSaveInstanceState();
        state.putParcelable(LIST_STATE_KEY, mListState);

        mListPosition = expandList.getFirstVisiblePosition();
        state.putInt(LIST_POSITION_KEY, mListPosition);

        View itemView = expandList.getChildAt(0);
        mItemPosition = itemView == null ? 0 : itemView.getTop();
        state.putInt(ITEM_POSITION_KEY, mItemPosition);
    }

    /**
     * Only reads the values back into the fields. onResume, which follows, applies them to the
     * list.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        mListState = state.getParcelable(LIST_STATE_KEY);

        mListPosition = state.getInt(LIST_POSITION_KEY);
        mItemPosition = state.getInt(ITEM_POSITION_KEY);
    }

    /**
     * Fetches the live scores for the first load and for the loading view's retry, and writes the
     * reply to the cache before any render.
     */
    public class AsyncCustom extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean status = false;

            ContentValues values = new ContentValues();

            String json = JSONParser.getDataFromUrl(values,
                    ProjectInfo.URL_LIVES_SCORES, true);

            try {

                // A reply of the text "null" is not cached and counts as failure. A null reply
                // throws inside the try and also counts as failure.
                if (!json.equals("null")) {

                    Cache.SaveCache(mContext, FileName, json);

                    status = true;
                }

            } catch (Exception e) {
                Log.e("TAG Error Connect", e.toString());
            }

            return status;
        }

        /**
         * On failure the loading view shows its retry button. On success a confirmation crouton
         * appears, the cache is rendered and the loading view is hidden.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!result)
                loadingview.Show(ProjectInfo.SHOW_RETRY);

            if (result) {
                    Crouton.makeText(mActivity, getString(R.string.message_auto_reload_page), Style.CONFIRM, R.id.frame_container).show();
                    if (RefreshArray(0, ""))
                        expandList.expandGroup(0);
                    loadingview.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Holds the list passed in, not a copy, so it always sees the activity's ArrayGroup. Ids are
     * the group and child positions.
     */
    public class ExpandListAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private List<ExpandListGroup> Arraygroups;

        public ExpandListAdapter(Context context, List<ExpandListGroup> groups) {
            mContext = context;
            this.Arraygroups = groups;
        }

        /**
         * Adds the group if the list does not contain it, then appends the item to that group's
         * children. It relies on ExpandListGroup equality to find the group.
         */
        public void addItem(ExpandListChild item, ExpandListGroup group) {
            if (!Arraygroups.contains(group)) {
                Arraygroups.add(group);
            }

            int index = Arraygroups.indexOf(group);

            List<ExpandListChild> ch = Arraygroups.get(index).getItems();
            ch.add(item);
            Arraygroups.get(index).setItems(ch);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return Arraygroups.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Views are recycled through a holder kept in the tag. The listeners are set again on
         * every bind because a reused view may now show another game, and each listener captures
         * the current child.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            final ExpandListChild child = (ExpandListChild) getChild(groupPosition, childPosition);

            HolderChild holder;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.item_live_scores_box, null);

                holder = new HolderChild(view);

                view.setTag(holder);
            } else {
                holder = (HolderChild) view.getTag();
            }

            holder.Populate(child);

        final CheckBox chStatus = holder.getCheckBoxStatus();

            // The game id is read from the tag that Populate set, then stored as checked or
            // unchecked in the map. onDestroy uses that map to decide whether the alarm stays.
            chStatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String Id = (String) v.getTag();
                    if (((CheckBox) v).isChecked()) {

                        Cache.SetMapDataCache(mContext, ProjectInfo.ID_LIST_LIVE, Id, true);
                    } else {
                        Cache.SetMapDataCache(mContext, ProjectInfo.ID_LIST_LIVE, Id, false);
                    }
                }
            });

            LinearLayout btnGameDetails = holder.getbtnGameDetails();

            // Opens the game's details with its fields and the checkbox state at the time of the
            // tap.
            btnGameDetails.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LiveScoresActivity.this, DetailLiveScoreActivity.class);
                    intent.putExtra(TAG_ID, child.getId());
                    intent.putExtra(TAG_TEAM1, child.getTeam1());
                    intent.putExtra(TAG_TEAM2, child.getTeam2());
                    intent.putExtra(TAG_TEAM1_RESULT, child.getResult1());
                    intent.putExtra(TAG_TEAM2_RESULT, child.getResult2());
                    intent.putExtra(TAG_DATE, child.getDate());
                    intent.putExtra(TAG_TIME, child.getTime());
                    intent.putExtra(TAG_NOTIFICATION, chStatus.isChecked());
                    intent.putExtra(TAG_STATUS, child.getStatus());
                    startActivity(intent);
                }
            });

            // A team name opens the team page only when its id is not "none", parsing the id as a
            // long. Otherwise a crouton says the team has no details.
            holder.getTeam1().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!child.getT1Id().equals("none")) {
                        Intent intent = new Intent(mContext, TeamViewActivity.class);
                        intent.putExtra(ProjectInfo.TEAM_ID, Long.valueOf(child.getT1Id()));
                        startActivity(intent);
                    } else {
                        Crouton.makeText(mActivity, getString(R.string.MessageDontExistDetailTeam), Style.CONFIRM, R.id.frame_container).show();
                    }
                }
            });
            holder.getTeam2().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!child.getT2Id().equals("none")) {
                        Intent intent = new Intent(mContext, TeamViewActivity.class);
                        intent.putExtra(ProjectInfo.TEAM_ID, Long.valueOf(child.getT2Id()));
                        startActivity(intent);
                    } else {
                        Crouton.makeText(mActivity, getString(R.string.MessageDontExistDetailTeam), Style.CONFIRM, R.id.frame_container).show();
                    }
                }
            });
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return Arraygroups.get(groupPosition).getItems().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return Arraygroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return Arraygroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Group rows use their own holder; only the league name and the background change per
         * bind.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            final ExpandListGroup group = (ExpandListGroup) getGroup(groupPosition);

            HolderGroup holder;

            if (view == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.item_league_box, null);

                holder = new HolderGroup(view);

                view.setTag(holder);
            } else {
                holder = (HolderGroup) view.getTag();
            }

            holder.Populate(group, isExpanded);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        /**
         * Caches the row's view lookups once per inflated view, and sets the font there so
         * rebinding does not repeat it.
         */
        public class HolderChild {

            private TextView tvTeam1;
            private TextView tvTeam2;
            private TextView tvResult1;
            private TextView tvResult2;
            private TextView tvStatus;
            private TextView tvStartTime;
            private TextView tvDate;
            private CheckBox chState;
            private LinearLayout btnGameDetails;
            private TextView tvGameDetails;

            public HolderChild(View view) {
                tvTeam1 = (TextView) view.findViewById(R.id.tvBoxTeam1Name);
                tvTeam2 = (TextView) view.findViewById(R.id.tvBoxTeam2Name);
                tvResult1 = (TextView) view.findViewById(R.id.tvBoxTeam1Result);
                tvResult2 = (TextView) view.findViewById(R.id.tvBoxTeam2Result);
                tvStatus = (TextView) view.findViewById(R.id.tvBoxTitle);
                tvStartTime = (TextView) view.findViewById(R.id.tvBoxStartTime);
                tvDate = (TextView) view.findViewById(R.id.tvBoxDate);

                chState = (CheckBox) view.findViewById(R.id.chkStatus);
                btnGameDetails = (LinearLayout) view.findViewById(R.id.btnGameDetails);
                tvGameDetails = (TextView) view.findViewById(R.id.tvGameDetails);

                tvGameDetails.setTypeface(FONT_BYEKAN);
                tvTeam1.setTypeface(FONT_BYEKAN);
                tvTeam2.setTypeface(FONT_BYEKAN);
                tvStatus.setTypeface(FONT_BYEKAN);

            }

            /**
             * Fills one game row: the checkbox from the map, team names, status, time, date and
             * the two-digit scores.
             */
            public void Populate(ExpandListChild item) {

                if(Cache.GetMapDataCache(mContext, ProjectInfo.ID_LIST_LIVE, item.getId())){
                    chState.setChecked(true);
                }
                else{
                    chState.setChecked(false);
                }
                tvTeam1.setSelected(true);
                tvTeam2.setSelected(true);

                // The tag carries the game id to the checkbox click handler in getChildView.
                chState.setTag(item.getId());
                tvTeam1.setText(item.getTeam1());
                // The name colours are reset to white on each bind, so a recycled row does not
                // keep a green winner colour from another game.
                tvTeam1.setTextColor(getResources().getColor(R.color.White));
                tvTeam2.setText(item.getTeam2());
                tvTeam2.setTextColor(getResources().getColor(R.color.White));
                tvStatus.setText(item.getStatus());
                tvStartTime.setText(item.getTime());
                tvDate.setText(item.getDate());

                // A status of "n" is shown as the DontPlay string; any other status is shown as it
                // is.
                if(item.getStatus().equals("n")){
                    tvStatus.setText(getString(R.string.DontPlay));
                }
                else{
                    tvStatus.setText(item.getStatus());
                }

                // A one-character score gets a leading zero: "3" shows as "03", while "12" stays
                // "12".
                if (item.getResult1().length() == 1) {
                    tvResult1.setText("0" + item.getResult1());
                } else {
                    tvResult1.setText(item.getResult1());
                }

                if (item.getResult2().length() == 1) {
                    tvResult2.setText("0" + item.getResult2());
                } else {
                    tvResult2.setText(item.getResult2());
                }

                // The higher score turns that team green: "2" against "1" colours team 1. Equal
                // scores leave both names white.
                if (Integer.valueOf(item.getResult1()) > Integer.valueOf(item.getResult2())) {
                    tvTeam1.setTextColor(getResources().getColor(R.color.Green));
                } else if (Integer.valueOf(item.getResult1()) < Integer.valueOf(item.getResult2())) {
                    tvTeam2.setTextColor(getResources().getColor(R.color.Green));
                }
            }

            public CheckBox getCheckBoxStatus() {
                return chState;
            }

            public LinearLayout getbtnGameDetails() {

                return btnGameDetails;
            }

            public TextView getTeam1() {

                return tvTeam1;
            }

            public TextView getTeam2() {

                return tvTeam2;
            }
        }

        /**
         * Shows the group's name, with a header background that depends on whether the group is
         * expanded.
         */
        public class HolderGroup {

            private TextView tvLeague;
            private LinearLayout llLeague;

            public HolderGroup(View view) {

                tvLeague = (TextView) view.findViewById(R.id.tvBoxTitle);
                llLeague = (LinearLayout) view.findViewById(R.id.llLeague);

                tvLeague.setTypeface(FONT_BYEKAN);
            }

            public void Populate(ExpandListGroup item, boolean Expanded) {
                tvLeague.setText(item.getName());
                if (Expanded) {
                    llLeague.setBackgroundResource(R.drawable.img_live_score_header_bg);
                } else {
                    llLeague.setBackgroundResource(R.drawable.img_live_score_header_bg_up);
                }
            }
        }
    }

    /**
     * Runs on the Timer thread and posts to the main-thread handler, because views can only be
     * changed on that thread. It does nothing before the first adapter exists or while a past day
     * is shown, and ignores any error.
     */
    private class MyTimerTaskLive extends TimerTask {
        @Override
        public void run() {

            handler.post(new Runnable() {
                @Override
                public void run() {
                            try {
                                if (adapter != null && !oldResultStatus) {
                                        SaveExpandlist();
                                        RefreshArray(0,"");
                                        RestoreExpandlist();
                                    }
                            } catch (Exception e) {
                            }
                }
            });
        }
    }

    /**
     * Every 55 seconds it shows the spinner and hides the refresh item, then restores both after 5
     * seconds.
     */
    private class LoadingTaskLive extends TimerTask {
        @Override
        public void run() {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        isRefreshMode = true;
                        invalidateOptionsMenu();
                        progressBar.setVisibility(View.VISIBLE);
                        // This Handler is created inside the posted runnable, so it belongs to the
                        // main thread and its delayed runnable can touch views.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                isRefreshMode = false;
                                invalidateOptionsMenu();
                            }
                        }, 5000);

                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * With date 0 it fetches today's live scores; otherwise it fetches the past day whose seconds
     * value is appended to the old-results URL.
     */
    private class getLiveAsyncTask extends AsyncTask<String, String, Boolean> {
        String strResult = "";
        long date = 0;

        public getLiveAsyncTask() {
        }

        public getLiveAsyncTask(long date) {
            this.date = date;
        }

        @Override
        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... param) {
            Boolean status = false;

            try {

                ContentValues values = new ContentValues();

                if (date != 0)
                    strResult = JSONParser.getDataFromUrl(values, ProjectInfo.URL_OLD_LIVES_SCORES + String.valueOf(date), true);
                else
                    strResult = JSONParser.getDataFromUrl(values, ProjectInfo.URL_LIVES_SCORES, true);
                // Any reply that does not throw counts as success, including "null"; RefreshArray
                // then fails to parse it and shows the alert panel.
                status = true;
                // Cancellation is read from the activity's getLiveAsyncTask field, which holds the
                // most recently started instance.
                if (getLiveAsyncTask.isCancelled()) {
                    status = false;
                }
            } catch (Exception e) {
            }
            return status;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {


                    // Only today's data is written to the live cache, before the list is rebuilt
                    // from it; a failed reply ("null") is not, so the cached scores stay. A past
                    // date is never cached, so the timer re-render keeps showing live scores once
                    // the past-date mode ends.
                    if (date == 0 && !strResult.equals("null"))
                        Cache.SaveCache(mContext, ProjectInfo.LIVE_SCORES, strResult);

                    // The list is rebuilt from the reply itself, so a past day is shown without
                    // touching the cache.
                    RefreshArray(date, strResult);

                } catch (Exception e) {
                    Log.e("Toop", e.toString());
                }
            }
            // Refresh mode and the spinner are reset whether or not the fetch succeeded.
            isRefreshMode = false;
            invalidateOptionsMenu();

            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    //AdSdk Ads

    public void adRequest(String Url, String Id, int Time) {

        // Creates the ad manager and a new banner in the ad container, removing any earlier banner
        // first. Time is in seconds: a value of 30 schedules the release 30000 ms later.
        layout = (RelativeLayout) findViewById(R.id.adsdkContent);
        mManager = new AdManager(this, Url, Id, true);
        mManager.setListener(this);

        if (mAdView != null)
            removeBanner();

        mAdView = new AdView(this, Url, Id, true, true);
        mAdView.setAdListener(this);

        layout.addView(mAdView);

        mHandler.postDelayed(mPendingLauncherRunnable, Time*1000);
    }

    /**
     * Takes the banner out of the layout and clears the field, so later checks see no banner.
     */
    private void removeBanner() {
        if (mAdView != null) {
            layout.removeView(mAdView);
            mAdView = null;
        }
    }

    /**
     * Releases the ad manager and the banner and removes the banner from the layout. onDestroy
     * removes this runnable and does the release itself.
     */
    private final Runnable mPendingLauncherRunnable = new Runnable() {
        @Override
        public void run() {
            mManager.release();
            if (mAdView != null) {
                mAdView.release();
                removeBanner();
            }
        }
    };

    /**
     * The ad listener requires this callback; nothing is done here.
     */
    @Override
    public void adClicked() {

    }

    @Override
    public void adClosed(Ad ad, boolean completed) {

    }

    /**
     * When the manager reports a loaded ad, it is shown at once.
     */
    @Override
    public void adLoadSucceeded(Ad ad) {
        if(mManager != null){
            if(mManager.isAdLoaded()){
                mManager.showAd();
            }
        }
    }

    @Override
    public void adShown(Ad ad, boolean succeeded) {

    }

    @Override
    public void noAdFound() {

    }

    // Stop and Start google analytics
    @Override
    public void onStart() {
        super.onStart();

        // The tracker start here is paired with the stop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * When online, waits 2 seconds on a worker thread, then rebuilds from the cache on the UI
     * thread while keeping expansion and scroll. Offline it shows an error crouton.
     */
    private void RefreshData() {
        if (ServiceTools.isOnline(mContext)) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            SaveExpandlist();
                            RefreshArray(0, "");
                            RestoreExpandlist();
                        }
                    });
                }
            }).start();

        } else {
            Crouton.makeText(mActivity, getString(R.string.MessageErrorConnect), Style.ALERT, R.id.frame_container).show();
        }
    }
}
