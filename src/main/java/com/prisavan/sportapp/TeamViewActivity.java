/*
 * Shows one team's details in four swipeable tabs and keeps a local copy of the team data fetched
 * from the server. onCreate reads the team id from the intent and looks for a stored Teams row.
 * Only when no row exists does it start an AsyncCustom download (if online) or show the loading
 * view (if offline). initData then builds the tab fragments, titles and icons in matching order
 * and links the tab bar and ViewPager so each follows the other. Each finished download goes
 * through saveToDb, which inserts the row once and updates it afterwards, and refreshView resets
 * the pager to the first tab.
 */
package com.prisavan.sportapp;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.mikepenz.iconics.IconicsDrawable;
import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.common.TabEntity;
import com.prisavan.sportapp.common.Teams;
import com.prisavan.sportapp.common.ViewFindUtils;
import com.prisavan.sportapp.libs.GoogleMaterial;
import com.prisavan.sportapp.storage.DbAdapter;
import com.prisavan.sportapp.uis.TabFragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.json.JSONObject;

public class TeamViewActivity extends BaseActivity implements InActivity {
    private static String DATA = "data";
    private static String SUCCESS = "success";
    private static String TIME = "time";
    private static String MESSAGES = "messages";
    private static String ID = "id";
    private static String NAME = "name";
    private static String LOGO = "logo";
    private static String FAVORITE = "favorite";
    private static String DETAILS = "details";
    private static String USER_FAVORITE = "user_fav";
    private LoadingView loadingview;
    private Context mContext;
    private DbAdapter db;
    /**
     * Stored row for TeamId, or null when none exists; saveToDb uses null to choose insert over
     * update and fills this object after the first insert.
     */
    private Teams teams = null;
    /**
     * Stays 0 when the intent carries no extras; the value is passed to every tab fragment and
     * into the download request.
     */
    private long TeamId = 0;
    private View mDecorView;
    private CommonTabLayout tabBar;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<String> mTitles = new ArrayList<>();
    /**
     * Indexed by tab position together with mIconSelectIds, mTitles and PAGES, so all four must
     * keep the same order.
     */
    private int[] mIconUnselectIds = {R.drawable.ic_tabbar_team_information,
            R.drawable.ic_tabbar_team_players,
            R.drawable.ic_tabbar_team_stats,
            R.drawable.ic_tabbar_team_maches
    };
    private int[] mIconSelectIds = {
            R.drawable.ic_tabbar_team_information_pressed,
            R.drawable.ic_tabbar_team_players_pressed,
            R.drawable.ic_tabbar_team_stats_pressed,
            R.drawable.ic_tabbar_team_maches_pressed
    };
    private ViewPager mViewPager;
    private AsyncCustom asynTask;
    private ProgressBar progressBar;
    /**
     * One layout per tab; initData turns each into a TabFragment in this order, so index 2 is the
     * stats page shown under the Stats title.
     */
    private final int[] PAGES = new int[]{
        R.layout.tab_item_team_detail_info,
        R.layout.tab_item_team_detail_players,
        R.layout.tab_item_team_detail_stats,
        R.layout.tab_item_team_detail_matches
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_view);
        mContext = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        // Spinner inside the toolbar that AsyncCustom shows while a download runs and hides when
        // it ends.
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);

        // init must run before setLoadingListener below, because init is what assigns loadingview.
        init();
        db = new DbAdapter(mContext);
        loadingview.setLoadingListener(this);


        Bundle Extras = this.getIntent().getExtras();
        if (Extras != null) {
            TeamId = Extras.getLong(ProjectInfo.TEAM_ID);
            // The database is open only around this lookup and is closed before initData runs;
            // saveToDb reopens it for each write.
            db.open();
            teams = db.GetTeams(TeamId);
            // A stored row means no download starts here; fresh data can still be fetched through
            // the refresh menu item.
            if (teams == null) {
                if (loadingview.checkInternetConnection()) {
                    asynTask = new AsyncCustom();
                    asynTask.execute();
                } else {
                    loadingview.setVisibility(View.VISIBLE);
                    loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
                }
            }
            db.close();
        }

        // Runs whether or not a download was started, so the tabs and adapter exist before
        // onPostExecute calls refreshView.
        initData();

    }

    public void init() {
        mDecorView = getWindow().getDecorView();
        tabBar = ViewFindUtils.find(mDecorView, R.id.tabBar);
        mViewPager = ViewFindUtils.find(mDecorView, R.id.pager);
        loadingview = (LoadingView) findViewById(R.id.loading_frame);

    }

    public void initData() {
        // Unless onCreate started a download, an instance is left PENDING on purpose so the
        // status check in onOptionsItemSelected has an object to read before any download has run.
        if (asynTask == null)
            asynTask = new AsyncCustom();

        mTitles.add(getString(R.string.Information));
        mTitles.add(getString(R.string.Players));
        mTitles.add(getString(R.string.Stats));
        mTitles.add(getString(R.string.Matches));

        for (int PAGE : PAGES) {
            mFragments.add(new TabFragment(PAGE, mContext, TeamId));
        }

        // Pairs each title with the icons at the same index, e.g. i = 1 gives Players with the
        // players icons; the loop is bounded by mTitles, so each icon array needs at least four
        // entries.
        for (int i = 0; i < mTitles.size(); i++) {
            mTabEntities.add(new TabEntity(mTitles.get(i), mIconSelectIds[i], mIconUnselectIds[i]));
        }


        mViewPager.setAdapter(new pagerAdapter(getSupportFragmentManager()));
        // Swiping the pager moves the tab bar highlight, and the tab listener below moves the
        // pager on a tap, keeping both on the same position.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabBar.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabBar.setTabData(mTabEntities);

        tabBar.setTabData(mTabEntities);
        tabBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        tabBar.setCurrentTab(0);

    }

    /**
     * Sets a fresh adapter over the same fragment list so the pager is rebuilt after a download,
     * then returns both the tab bar and the pager to the first tab; the tab the user was on is not
     * kept.
     */
    public void refreshView() {
        mViewPager.setAdapter(new pagerAdapter(getSupportFragmentManager()));
        tabBar.setCurrentTab(0);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Expects an object with a boolean success flag. On success the data object is stored as text,
     * with the server's time value as the last update. On failure the server's messages text is
     * shown. Any parse error, such as a missing key, is logged and shows a generic error. Because
     * the exception is caught, the database is closed after all three paths.
     */
    private void saveToDb(String json) {
        db.open();
        try {
            JSONObject jObj = new JSONObject(json);
            boolean _success = jObj.getBoolean(SUCCESS);
            if (_success) {
                JSONObject jData = jObj.getJSONObject(DATA);
                Teams item = new Teams();
                item.setTeamId(TeamId);
                item.setData(jData.toString());
                item.setLastUpdate(jObj.getLong(TIME));
                // The first save inserts a row and keeps the returned id in teams, so every later
                // save on this screen updates that same row instead of adding another.
                if (teams == null) {
                    long _id = db.AddTeams(item);
                    teams = new Teams();
                    teams.setId(_id);
                    teams.setTeamId(item.getTeamId());
                    teams.setData(item.getData());
                    teams.setLastUpdate(item.getLastUpdate());
                } else {
                    item.setId(teams.getId());
                    db.UpdateTeams(item);
                }
            } else {
                Crouton.makeText(this, jObj.getString(MESSAGES), Style.ALERT, R.id.frame_container).show();
            }
        } catch (Exception e) {
            Log.e("Failed Parss json", e.getMessage());
            Crouton.makeText(this, getString(R.string.MessageErrorData), Style.ALERT, R.id.frame_container).show();
        }
        db.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu id 0 is the refresh action handled as case 0 in onOptionsItemSelected; its icon is
        // drawn white at 19dp.
        menu.add(0, 0, 0, R.string.Refrash).setIcon(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_refresh).color(Color.WHITE).sizeDp(19))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 0:
                // asynTask is never null here: it is the download onCreate started or the
                // unstarted instance initData creates. An AsyncTask can run only once, so each
                // refresh builds a new one. The status check keeps it to one download at a time.
                if (asynTask.getStatus() != AsyncTask.Status.RUNNING) {
                    asynTask = new AsyncCustom();
                    asynTask.execute();
                } else {
                    Crouton.makeText(this,
                            getString(R.string.Prisavan_Message_Please_Wait),
                            Style.INFO, R.id.frame_container).show();
                }
                break;
            // The up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, including ids not matched above.
        return true;
    }

    @Override
    public void Refresh() {
        // Called as the InActivity callback of the loading view registered in onCreate; it starts
        // a new download straight away.
        asynTask = new AsyncCustom();
        asynTask.execute();
    }


    /**
     * Downloads the team's details off the UI thread and hands the response to saveToDb back on
     * the UI thread. The params given to execute are not read; the request is built from TeamId
     * and the user id captured at construction.
     */
    public class AsyncCustom extends AsyncTask<String, String, Boolean> {
        private String json = "";
        private int mUserId = 0;
        /**
         * The user id is taken when the task is built, not when it runs, and 0 is sent when
         * getAuthentication() returns false.
         */
        public AsyncCustom() {
            if (getAuthentication()) {
                mUserId = getUserProfile().getUserId();
            } else {
                mUserId = 0;
            }
        }


        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean status = false;
            Decoder dc = new Decoder();
            ContentValues values = new ContentValues();
            try {
                // The package string holds the user id, app code version, request type and team
                // id; its Decoder.encrypt output is sent as the single user-request form value.
                String postTeamDetailPackage = ServiceTools.GetTeamDetailsPackage(mUserId, ServiceTools.getAppCodeVersion(mContext), ProjectInfo.REQUEST_TEAMS_DETAILS, String.valueOf(TeamId));
                values.put(ProjectInfo.PARAM_USER_REQUEST, dc.encrypt(postTeamDetailPackage));
                json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_AllFAVORITE_TEAMS, true);
                // Only the literal text "null" or an exception counts as failure; any other
                // response, including an error reply, reaches saveToDb, which checks the success
                // flag itself.
                if (!json.equals("null"))
                    status = true;
            } catch (Exception e) {
                Log.e("Failed in Get FavoriteTeams", e.toString());
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.INVISIBLE);
            // On success the loading view is hidden before saving; on failure it keeps whatever
            // visibility it had.
            if (result) {
                loadingview.setVisibility(View.GONE);
                saveToDb(json);

            } else {
                Crouton.makeText(
                        TeamViewActivity.this,
                        getString(R.string.MessageErrorConnect),
                        Style.ALERT, R.id.frame_container).show();
            }
            // Runs after both outcomes, so the pager is rebuilt and reset to the first tab even
            // when the download failed.
            refreshView();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so the tracker records the span during which the
        // screen is started.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Reads counts, titles and fragments straight from the lists initData fills, so those lists
     * must be filled before any adapter is set; position n maps to mTitles n and mFragments n.
     */
    private class pagerAdapter extends FragmentPagerAdapter {
        public pagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
