/*
 * Runs the app's home screen: a three-category news list, a row of server-supplied shortcut icons,
 * a navigation drawer with the signed-in user and favourite teams, buttons and league panels that
 * open other screens, an optional timed ad, and GCM push registration. AsyncCustom downloads all
 * three news categories in one run into the Cache, and ShowNews parses the cached JSON for the
 * category named by Mode_File into AdapterNews. status (0, 1, 2) and Mode_File must change
 * together, because AsyncCustom's onPostExecute picks the category from status while onResume
 * reloads from Mode_File. Cached news is shown at once and is refetched only when it is older than
 * the five-minute threshold set by setTime. Login, profile and purchase screens report back
 * through onActivityResult, which refetches favourites or user info and rebuilds the drawer with
 * initDrawerData. All background work uses AsyncTask subclasses whose onPostExecute runs on the
 * main thread and updates the views directly.
 */
package com.prisavan.sportapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.github.fernandodev.easyratingdialog.library.EasyRatingDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mikepenz.iconics.IconicsDrawable;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.CacheObject;
import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.ExpandTeamChild;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.News;
import com.prisavan.sportapp.common.PrisavanInfo;
import com.prisavan.sportapp.common.PrisavanUserProfile;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.Sections;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.common.SharedPreferencesHelper;
import com.prisavan.sportapp.common.crc;
import com.prisavan.sportapp.holder.HolderNews;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.prisavan.sportapp.libs.FontAwesome;
import com.prisavan.sportapp.libs.GoogleMaterial;
import com.sml.ui.widgets.SmlExpandableListView;
import com.sml.ui.widgets.SmlRoundedImageView;
import com.squareup.picasso.Picasso;
import com.wareninja.opensource.common.WareNinjaUtils;
import com.wareninja.opensource.genericstore.GenericStore;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AdListener because adRequest registers this activity as the listener of both the
 * AdManager and the banner AdView; only adLoadSucceeded acts, and the other callbacks are empty.
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements AdListener {

    /**
     * Static so that the static AddIcons can reach an activity and a context; each onCreate
     * overwrites both with the instance being created.
     */
    private static Activity mActivity;
    private static Context mContext;
    /**
     * The two icon rows filled by AddIcons; static for the same reason as mActivity, and
     * reassigned by initialise on each onCreate.
     */
    private static LinearLayout llFirst;
    private static LinearLayout llLast;
    /**
     * Shared news adapter, replaced by each successful ShowNews; it is null until the first
     * success, which is why the category handlers check it before clearing.
     */
    private static AdapterNews adapter = null;
    /**
     * Position values a Sections item may carry: 0 puts its icon in llFirst, 1 puts it in llLast,
     * and any other value leaves it out of both rows.
     */
    private static int Pos_First = 0;
    private static int Pos_Last = 1;
    /**
     * Icon display options built in onCreate (memory and disk caching, EXIF handling, 100 ms
     * fade-in); AddIcons passes them to every displayImage call.
     */
    private static DisplayImageOptions options;
    private AsyncCustom asynCustom;
    private AsynFavorite asynFavorite;
    EasyRatingDialog easyRatingDialog;
    private Toolbar toolbar;
    private PullToRefreshListView lstNews;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private SmlRoundedImageView imgDrawerAvatar;
    private ImageView imgPremiumBadge;
    private TextView tvAlerMessage;
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvNoAvatar;
    private LinearLayout panelColorAvatar;
    private TextView tvDrawerUsername;
    private TextView tvDrawerEmail;
    private LinearLayout btnContactUs;
    private LinearLayout btnAboutUs;
    private LinearLayout btnFaveTeams;
    private RelativeLayout panelHeader;
    private ScrollView scrDrawer;
    private SmlExpandableListView lstFavTeams;
    private List<News> array;
    /**
     * Freshness threshold, set by setTime to five minutes before the time of the call; cached news
     * created before it is refetched.
     */
    private Date NowDate;
    private long cacheCreatedAt;
    private ImageButton btnLiveBroadcast;
    private TextView tvNonFootbalNews;
    private TextView tvFootbalNewsIn;
    private TextView tvFootbalNewsOut;

    /**
     * Static, so the selected category file name outlives the activity instance within the
     * process; onCreate sets it back to the first category together with status, which is per
     * instance and starts at -1 until then.
     */
    private static String Mode_File = ProjectInfo.LAST_FOOTBALL_NEWS_IN;

    /**
     * Each request code tells onActivityResult which started screen is returning; the login code
     * is public and static, the others are per instance.
     */
    public static int LOGIN_PAGE_REQUEST_CODE = 11;
    /**
     * Selected news category: 0 is football news in, 1 football news out, 2 non-football news; it
     * is -1 only until onCreate sets 0. It decides which category button is disabled and which
     * category AsyncCustom shows when it finishes.
     */
    private int status = -1;
    private int ABOUT_PAGE_REQUEST_CODE = 10;
    private int PROFILE_PAGE_REQUEST_CODE = 12;
    private int PURCHASE_REQUEST_CODE = 13;
    private int FAV_TEAM_REQUEST_CODE = 14;
    /**
     * Id of the only options menu item; onOptionsItemSelected matches it with the literal case 0,
     * so the two must change together.
     */
    private int LOGIN_MENU_ITEM_ID = 0;
    /**
     * True while the running fetch was started by pull-to-refresh, so AsyncCustom does not show
     * the toolbar spinner as well; onPostExecute sets it back to false.
     */
    private boolean Pull = false;
    private int news_list_scroll_pos = 0;
    private GoogleCloudMessaging gcm;
    private static String regid;
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private String DefaultGCMRegistrationID = "";
    /**
     * Type values for sendRegistrationIdToBackend: 0 sends the stored GCM id together with the
     * user's id, 1 sends user id 0 and "-1" in place of the GCM id.
     */
    private int GCM_DATA_WITH_USER = 0;
    private int GCM_DATA_WITHOUT_USER = 1;
    private ImageButton btnLiveScore;
    private ImageButton btnLiveTv;
    private ImageButton btnNewspapers;
    private GetUserInfoAsyncTask GetUserInfoAsyncTask;
    private GetExtraContentAsyncTask GetExtraContentAsyncTask;
    private TextView lblLeagueEngland;
    private TextView lblLeagueFrance;
    private TextView lblLeagueFutsal;
    private TextView lblLeagueGermany;
    private TextView lblLeagueIran;
    private TextView lblLeagueItaly;
    private TextView lblLeagueSpain;
    private TextView lblNewsPanelHeader;
    private LinearLayout panelLeagueIran;
    private LinearLayout panelLeagueEngland;
    private LinearLayout panelLeagueGermany;
    private LinearLayout panelLeagueSpain;
    private LinearLayout panelLeagueFrance;
    private LinearLayout panelLeagueItaly;
    private LinearLayout panelLeagueFutsal;
    private LinearLayout btnFNewsIn;
    private LinearLayout btnFNewsOut;
    private LinearLayout btnNonFNews;
    private ProgressBar progressBar;
    private ImageButton btnMedia;

    public static int oldUserId = -1;

    public AdView mAdView;
    public AdManager mManager;
    public RelativeLayout layout;

    /**
     * Runs mPendingLauncherRunnable on the main thread; onDestroy removes the pending run so it
     * does not fire after the activity is gone.
     */
    private final Handler mHandler = new Handler();
    /**
     * Posted by adRequest to run Time seconds later: it releases the AdManager and, when a banner
     * exists, releases it and takes it out of the layout. mManager is assigned in adRequest before
     * the post, so it is set when this runs.
     */
    private final Runnable mPendingLauncherRunnable = new Runnable() {
        public void run() {
            mManager.release();
            if (mAdView != null) {
                mAdView.release();
                removeBanner();
            }
        }
    };


    /**
     * Rebuilds both icon rows from the sections: it clears them, inflates one icon view per
     * section with its title and with its URL as the panel tag, loads its icon, and adds it to the
     * row its position selects. A tap opens WebViewActivity with that URL. It relies on llFirst,
     * llLast, mActivity, mContext and options having been set by onCreate.
     */
    public static void AddIcons(ArrayList<Sections> array) {
        llFirst.removeAllViews();
        llLast.removeAllViews();
        for (int i = 0; i < array.size(); i++) {


            View view = mActivity.getLayoutInflater().inflate(R.layout.item_shelf_icon, null);
            TextView tv = (TextView) view.findViewById(R.id.tvItem);
            final ImageView img = (ImageView) view.findViewById(R.id.imgItem);
            LinearLayout panel = (LinearLayout) view.findViewById(R.id.panelItem);

            //TypeFaces
            tv.setTypeface(FONT_BYEKAN);
            tv.setText(array.get(i).getTitle());

            //Tag
            panel.setTag(array.get(i).getUrl());

            // The default icon is set when loading starts and again on failure or cancel, so each
            // slot shows the default icon until a real image arrives.
            ImageLoader.getInstance().displayImage(array.get(i).getIcon(), img, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    img.setImageResource(R.drawable.img_main_ic_default);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    img.setImageResource(R.drawable.img_main_ic_default);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // The loaded bitmap is scaled to the pixel size of the default icon so all
                        // icons in a row match; for example a 300x200 image with a 96x96 default
                        // becomes 96x96, and its aspect ratio is not kept.
                        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_main_ic_default);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(loadedImage, icon.getWidth(), icon.getHeight(), true);
                        img.setImageBitmap(scaledBitmap);
                    } else {
                        img.setImageResource(R.drawable.img_main_ic_default);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    img.setImageResource(R.drawable.img_main_ic_default);
                }
            });


            // A section whose position is neither Pos_First nor Pos_Last is inflated and gets a
            // click listener, but it is added to neither row and so never appears.
            if (array.get(i).getPosition() == Pos_First) {
                llFirst.addView(view);
            } else if (array.get(i).getPosition() == Pos_Last) {
                llLast.addView(view);
            }


            panel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The URL is read back from the tag at click time; the tag was set from the
                    // section's getUrl when the view was built.
                    String Url = v.getTag().toString();

                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra(ProjectInfo.URL, Url);
                    mContext.startActivity(intent);

                }
            });


        }
    }

    /**
     * Converts dp to pixels by multiplying with densityDpi over the 160 dpi baseline, then
     * truncates; for example 16 dp at 240 dpi is 16 x 1.5 = 24 px, and 10 dp at 213 dpi is about
     * 13.3 px, returned as 13.
     */
    public static int convertDpToPixel(float dp, Context context) {

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);

        return (int) px;

    }

    /**
     * Sets up the universal image loader singleton used by AddIcons: thread priority NORM_PRIORITY
     * - 2 (that is 3), one cached size per image in memory, MD5 disk file names, a 100 MiB disk
     * cache, and LIFO order so the most recently requested icons load first.
     */
    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(100 * 1024 * 1024); // 100 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());

    }

    /**
     * Order matters here: initialise must bind the views before the drawer set-up, the category
     * logic and the listeners use them, and setTime must run before the first freshness check
     * reads NowDate.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = this;
        mActivity = this;

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The spinner sits inside the toolbar layout; every AsyncTask in this class shows or hides
        // it.
        progressBar = (ProgressBar)toolbar.findViewById(R.id.progress_spinner);
        clearCache(mContext);
        initialise();
        initDrawer();
        initDrawerData();

        // Only a signed-in user has a user id to send, so the user-info refresh starts only then.
        if (getAuthentication()) {

            GetUserInfoAsyncTask = new GetUserInfoAsyncTask();
            executeAsyncTask(GetUserInfoAsyncTask, new String[0]);

        }

        this.easyRatingDialog = new EasyRatingDialog(this);


        // Image display options
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();


        //Init Imageloader
        initImageLoader(getApplicationContext());


        //Service Call
        AppUpdateService app = new AppUpdateService(mContext);
        app.CheckAppVersion();

        //GetExtra Content from Server
        GetExtraContentAsyncTask = new GetExtraContentAsyncTask();
        executeAsyncTask(GetExtraContentAsyncTask, new String[0]);


        //AdSdk
        try {
            // The whole ad block sits in a try, so any exception from the placement lookup, such
            // as a missing main placement, just leaves the screen without an ad.
            if (AppUpdateService.getListAdPlacement().size() > 0) {
                if (AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_MAIN).getActive()) {

                    // The URL, id and display time in seconds of the main placement are passed on
                    // to adRequest.
                    adRequest(AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_MAIN).getUrl()
                            , AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_MAIN).getId()
                            , AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_MAIN).getTime());

                }
            }
        } catch (Exception ex) {
        }


        // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
        if (ServiceTools.checkPlayServices(this)) {
            // The stored id is read first; registration then runs again in the background in every
            // case, and a successful run replaces regid.
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(mContext);

            registerInBackground();

        } else {
            Log.i("Google Play Service", "No valid Google Play Services APK found.");
        }


        // News Article
        // AsyncCustom and AsynFavorite
        asynCustom = new AsyncCustom();
        // Both tasks are created here without being started, so the getStatus() checks in the
        // listeners below always find an object; an unstarted AsyncTask reports PENDING, which
        // passes the not-RUNNING checks.
        asynFavorite = new AsynFavorite();

        // status and Mode_File are reset to the first category together, and setTime fixes the
        // threshold used by the cache check just below.
        status = 0;
        Mode_File = ProjectInfo.LAST_FOOTBALL_NEWS_IN;
        BackgroundButton(status);

        tvAlerMessage.setVisibility(View.GONE);
        lstNews.setVisibility(View.VISIBLE);
        setTime();

        // NetworkOperation
        if (!Cache.IsCheckCache(mContext, Mode_File)) {

            if (WareNinjaUtils.checkInternetConnection(mContext)) {

                asynCustom = new AsyncCustom();
                asynCustom.execute();

            } else {


                lstNews.setVisibility(View.GONE);
                tvAlerMessage.setText(getString(R.string.MessageErrorConnect));
                tvAlerMessage.setVisibility(View.VISIBLE);
            }


        } else {

            lstNews.setVisibility(View.VISIBLE);
            tvAlerMessage.setVisibility(View.GONE);
            // Cached news is shown at once; if it is older than NowDate and the device is online,
            // a fetch follows and its onPostExecute redraws with the new data. Offline or fresh
            // cache is shown as it is.
            cacheCreatedAt = Cache.GetCreateAtCache(mContext, Mode_File);
            if (cacheCreatedAt < NowDate.getTime()) {

                if (WareNinjaUtils.checkInternetConnection(mContext)) {

                    ShowNews(Mode_File);
                    asynCustom = new AsyncCustom();
                    asynCustom.execute();

                } else {
                    ShowNews(Mode_File);
                }
            } else {
                ShowNews(Mode_File);
            }
        }

        lblNewsPanelHeader.setText(R.string.FootbalNewsIn);

        //Pull to refresh
        lstNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // A pull while a fetch is running starts nothing; that running fetch's
                // onPostExecute still ends the pull indicator.
                if (asynCustom.getStatus() != AsyncTask.Status.RUNNING) {
                    Pull = true;
                    asynCustom = new AsyncCustom();
                    asynCustom.execute();
                }
            }
        });


        // Switches to football news in: status, Mode_File and the header change together, any pull
        // indicator left from the previous category is stopped, and the list is emptied before the
        // new data is loaded. The other two category handlers follow the same steps with their own
        // status, file and header.
        btnFNewsIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                status = 0;
                BackgroundButton(status);
                setTime();
                tvAlerMessage.setVisibility(View.GONE);
                lstNews.setVisibility(View.VISIBLE);
                Mode_File = ProjectInfo.LAST_FOOTBALL_NEWS_IN;
                lblNewsPanelHeader.setText(R.string.FootbalNewsIn);
                lstNews.onRefreshComplete();

                // Clearing the shared adapter empties the list so items of the previous category
                // do not stay visible while this one loads.
                if (adapter != null) {
                    adapter.clear();
                    lstNews.setAdapter(adapter);
                }

                // Same cache decision as in onCreate, except that a fetch starts only if none is
                // running; since one fetch downloads all three categories, a running fetch also
                // covers this category.
                if (!Cache.IsCheckCache(mContext, Mode_File)) {

                    if (WareNinjaUtils.checkInternetConnection(mContext)) {

                        if (asynCustom.getStatus() != AsyncTask.Status.RUNNING) {

                            asynCustom = new AsyncCustom();
                            asynCustom.execute();

                        }
                    } else {
                        // Offline and without cache, the error is shown only when no fetch is
                        // running; a running fetch sets the list or the error itself when it
                        // finishes.
                        if (asynCustom.getStatus() != AsyncTask.Status.RUNNING) {

                            lstNews.setVisibility(View.GONE);
                            tvAlerMessage.setText(getString(R.string.MessageErrorConnect));
                            tvAlerMessage.setVisibility(View.VISIBLE);

                        }
                    }
                } else {

                    lstNews.setVisibility(View.VISIBLE);
                    tvAlerMessage.setVisibility(View.GONE);

                    cacheCreatedAt = Cache.GetCreateAtCache(mContext, Mode_File);
                    // setTime was called at the start of this tap, so the five-minute threshold is
                    // measured from now.
                    if (cacheCreatedAt < NowDate.getTime()) {

                        if (WareNinjaUtils.checkInternetConnection(mContext)) {

                            ShowNews(Mode_File);

                            if (asynCustom.getStatus() != AsyncTask.Status.RUNNING) {

                                asynCustom = new AsyncCustom();
                                asynCustom.execute();
                            }

                        } else {
                            ShowNews(Mode_File);

                        }
                    } else {
                        ShowNews(Mode_File);

                    }

                }
            }


        });


        // Football news out: status 1 with its own cache file and header; otherwise the same flow
        // as the football-news-in handler.
        btnFNewsOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                status = 1;
                BackgroundButton(status);
                setTime();
                tvAlerMessage.setVisibility(View.GONE);
                lstNews.setVisibility(View.VISIBLE);
                Mode_File = ProjectInfo.LAST_FOOTBALL_NEWS_OUT;
                lblNewsPanelHeader.setText(R.string.FootbalNewsOut);
                lstNews.onRefreshComplete();

                if (adapter != null) {
                    adapter.clear();
                    lstNews.setAdapter(adapter);
                }


                if (!Cache.IsCheckCache(mContext, Mode_File)) {

                    if (WareNinjaUtils.checkInternetConnection(mContext)) {

                        if (asynCustom.getStatus() != AsyncTask.Status.RUNNING) {

                            asynCustom = new AsyncCustom();
                            asynCustom.execute();

                        }
                    } else {
                        if (asynCustom.getStatus() != AsyncTask.Status.RUNNING) {

                            lstNews.setVisibility(View.GONE);
                            tvAlerMessage.setText(getString(R.string.MessageErrorConnect));
                            tvAlerMessage.setVisibility(View.VISIBLE);

                        }
                    }
                } else {

                    lstNews.setVisibility(View.VISIBLE);
                    tvAlerMessage.setVisibility(View.GONE);

                    cacheCreatedAt = Cache.GetCreateAtCache(mContext, Mode_File);
                    if (cacheCreatedAt < NowDate.getTime()) {

                        if (WareNinjaUtils.checkInternetConnection(mContext)) {

                            ShowNews(Mode_File);

                            if (asynCustom.getStatus() != AsyncTask.Status.RUNNING) {

                                asynCustom = new AsyncCustom();
                                asynCustom.execute();
                            }

                        } else {
                            ShowNews(Mode_File);

                        }
                    } else {
                        ShowNews(Mode_File);

                    }

                }
            }
        });


        // Non-football news: status 2 with its own cache file and header; otherwise the same flow
        // as the other two handlers.
        btnNonFNews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                status = 2;
                BackgroundButton(status);
                setTime();
                tvAlerMessage.setVisibility(View.GONE);
                lstNews.setVisibility(View.VISIBLE);
                Mode_File = ProjectInfo.LAST_NON_FOOTBALL_NEWS;
                lblNewsPanelHeader.setText(R.string.NonFootbalNews);
                lstNews.onRefreshComplete();

                if (adapter != null) {
                    adapter.clear();
                    lstNews.setAdapter(adapter);
                }


                if (!Cache.IsCheckCache(mContext, Mode_File)) {

                    if (WareNinjaUtils.checkInternetConnection(mContext)) {

                        if (asynCustom.getStatus() != AsyncTask.Status.RUNNING) {

                            asynCustom = new AsyncCustom();
                            asynCustom.execute();

                        }
                    } else {
                        if (asynCustom.getStatus() != AsyncTask.Status.RUNNING) {

                            lstNews.setVisibility(View.GONE);
                            tvAlerMessage.setText(getString(R.string.MessageErrorConnect));
                            tvAlerMessage.setVisibility(View.VISIBLE);

                        }
                    }
                } else {

                    lstNews.setVisibility(View.VISIBLE);
                    tvAlerMessage.setVisibility(View.GONE);

                    cacheCreatedAt = Cache.GetCreateAtCache(mContext, Mode_File);
                    if (cacheCreatedAt < NowDate.getTime()) {

                        if (WareNinjaUtils.checkInternetConnection(mContext)) {

                            ShowNews(Mode_File);

                            if (asynCustom.getStatus() != AsyncTask.Status.RUNNING) {

                                asynCustom = new AsyncCustom();
                                asynCustom.execute();
                            }

                        } else {
                            ShowNews(Mode_File);

                        }
                    } else {
                        ShowNews(Mode_File);

                    }

                }
            }
        });



        // Media access: premium users and trial devices go straight to MediaActivity; a signed-in
        // non-premium user outside the trial is sent to purchase, and a signed-out user outside
        // the trial to login, each with a request code so onActivityResult can refresh afterwards.
        btnMedia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getAuthentication()) {

                    if (getUserProfile().isPremium()) {

                        Intent intent = new Intent(MainActivity.this, MediaActivity.class);
                        startActivity(intent);

                    } else {

                        if (ServiceTools.isTrial(mContext)) {
                            Intent intent = new Intent(MainActivity.this, MediaActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mContext, getString(R.string.make_premium), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(MainActivity.this, PurchasePremiumActivity.class);
                            startActivityForResult(intent, PURCHASE_REQUEST_CODE);
                        }
                    }

                } else {


                    if (ServiceTools.isTrial(mContext)) {
                        Intent intent = new Intent(MainActivity.this, MediaActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, getString(R.string.login_your_premium), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivityForResult(intent, LOGIN_PAGE_REQUEST_CODE);
                    }
                }
            }
        });


        btnLiveScore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the toolbar spinner and enables the two category buttons other than the
                // selected one before live scores opens; EnableButton leaves the selected button
                // as it is.
                progressBar.setVisibility(View.INVISIBLE);

                EnableButton(status);

                Intent in = new Intent(MainActivity.this, LiveScoresActivity.class);
                startActivity(in);
            }
        });


        //Item Selected News Article
        lstNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The row is restyled as read at once, and its id is stored as read in the
                // ID_LIST_NEWS map; CreateFileListId carries these flags over when news is
                // refetched.
                News item = (News) parent.getItemAtPosition(position);

                LinearLayout llNews = (LinearLayout) view.findViewById(R.id.llNews);
                llNews.setBackgroundResource(R.drawable.lst_news_item_bg_read);


                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                tvTitle.setTextColor(getApplicationContext().getResources().getColor(R.color.NewsTextItemRead));

                Cache.SetMapDataCache(mContext, ProjectInfo.ID_LIST_NEWS, String.valueOf(item.getId()), true);

                Intent intent = new Intent(mActivity, NewsDetailsActivity.class);
                intent.putExtra(TAG_ID, item.getId());
                startActivity(intent);


            }
        });

        btnLiveTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mActivity, TVProgramActivity.class);
                startActivity(intent);
            }
        });

        btnNewspapers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mActivity, NewspaperActivity.class);
                startActivity(intent);
            }
        });

        btnLiveBroadcast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mActivity, LiveBroadcastActivity.class);
                startActivity(intent);
            }
        });


        // Each league panel sends the same four extras with its own league's cache files and URLs,
        // plus LEAGUE_NUMBER: 0 Iran, 1 England, 2 Germany, 3 Spain, 4 France, 5 Italy, 6 Futsal.
        panelLeagueIran.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mContext, LeagueTableActivity.class);
                intent.putExtra(MODEFILE_LEAGUE_TABLE, ProjectInfo.LEAGUE_TABLE_IRAN);
                intent.putExtra(MODEFILE_LEAGUE_PROGRAM, ProjectInfo.LEAGUE_PROGRAM_IRAN);
                intent.putExtra(MODEURL_LEAGUE_TABLE, ProjectInfo.URL_LEAGUE_TABLE + IRAN);
                intent.putExtra(MODEURL_LEAGUE_PROGRAM, ProjectInfo.URL_LEAGUE_PROGRAM + IRAN);
                intent.putExtra(LEAGUE_NUMBER, 0);
                startActivity(intent);

            }
        });


        panelLeagueEngland.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mContext, LeagueTableActivity.class);
                intent.putExtra(MODEFILE_LEAGUE_TABLE, ProjectInfo.LEAGUE_TABLE_ENGLAND);
                intent.putExtra(MODEFILE_LEAGUE_PROGRAM, ProjectInfo.LEAGUE_PROGRAM_ENGLAND);
                intent.putExtra(MODEURL_LEAGUE_TABLE, ProjectInfo.URL_LEAGUE_TABLE + ENGLAND);
                intent.putExtra(MODEURL_LEAGUE_PROGRAM, ProjectInfo.URL_LEAGUE_PROGRAM + ENGLAND);
                intent.putExtra(LEAGUE_NUMBER, 1);
                startActivity(intent);
            }
        });


        panelLeagueGermany.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mContext, LeagueTableActivity.class);
                intent.putExtra(MODEFILE_LEAGUE_TABLE, ProjectInfo.LEAGUE_TABLE_GERMANY);
                intent.putExtra(MODEFILE_LEAGUE_PROGRAM, ProjectInfo.LEAGUE_PROGRAM_GERMANY);
                intent.putExtra(MODEURL_LEAGUE_TABLE, ProjectInfo.URL_LEAGUE_TABLE + Germany);
                intent.putExtra(MODEURL_LEAGUE_PROGRAM, ProjectInfo.URL_LEAGUE_PROGRAM + Germany);
                intent.putExtra(LEAGUE_NUMBER, 2);
                startActivity(intent);

            }
        });


        panelLeagueSpain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mContext, LeagueTableActivity.class);
                intent.putExtra(MODEFILE_LEAGUE_TABLE, ProjectInfo.LEAGUE_TABLE_SPAIN);
                intent.putExtra(MODEFILE_LEAGUE_PROGRAM, ProjectInfo.LEAGUE_PROGRAM_SPAIN);
                intent.putExtra(MODEURL_LEAGUE_TABLE, ProjectInfo.URL_LEAGUE_TABLE + SPAIN);
                intent.putExtra(MODEURL_LEAGUE_PROGRAM, ProjectInfo.URL_LEAGUE_PROGRAM + SPAIN);
                intent.putExtra(LEAGUE_NUMBER, 3);
                startActivity(intent);
            }
        });


        panelLeagueFrance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mContext, LeagueTableActivity.class);
                intent.putExtra(MODEFILE_LEAGUE_TABLE, ProjectInfo.LEAGUE_TABLE_FRANCE);
                intent.putExtra(MODEFILE_LEAGUE_PROGRAM, ProjectInfo.LEAGUE_PROGRAM_FRANCE);
                intent.putExtra(MODEURL_LEAGUE_TABLE, ProjectInfo.URL_LEAGUE_TABLE + FRANCE);
                intent.putExtra(MODEURL_LEAGUE_PROGRAM, ProjectInfo.URL_LEAGUE_PROGRAM + FRANCE);
                intent.putExtra(LEAGUE_NUMBER, 4);
                startActivity(intent);
            }
        });

        panelLeagueItaly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mContext, LeagueTableActivity.class);
                intent.putExtra(MODEFILE_LEAGUE_TABLE, ProjectInfo.LEAGUE_TABLE_ITALY);
                intent.putExtra(MODEFILE_LEAGUE_PROGRAM, ProjectInfo.LEAGUE_PROGRAM_ITALY);
                intent.putExtra(MODEURL_LEAGUE_TABLE, ProjectInfo.URL_LEAGUE_TABLE + ITALY);
                intent.putExtra(MODEURL_LEAGUE_PROGRAM, ProjectInfo.URL_LEAGUE_PROGRAM + ITALY);
                intent.putExtra(LEAGUE_NUMBER, 5);
                startActivity(intent);
            }
        });

        panelLeagueFutsal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mContext, LeagueTableActivity.class);
                intent.putExtra(MODEFILE_LEAGUE_TABLE, ProjectInfo.LEAGUE_TABLE_FUTSAL);
                intent.putExtra(MODEFILE_LEAGUE_PROGRAM, ProjectInfo.LEAGUE_PROGRAM_FUTSAL);
                intent.putExtra(MODEURL_LEAGUE_TABLE, ProjectInfo.URL_LEAGUE_TABLE + FUTSAL);
                intent.putExtra(MODEURL_LEAGUE_PROGRAM, ProjectInfo.URL_LEAGUE_PROGRAM + FUTSAL);
                intent.putExtra(LEAGUE_NUMBER, 6);
                startActivity(intent);
            }
        });


    }


    //Show Ad
    public void adRequest(String Url, String Id, int Time) {

        // The ad container must be in activity_main; Time is in seconds, so for example 30 delays
        // the release by 30000 ms.
        layout = (RelativeLayout) findViewById(R.id.adsdkContent);

        // Init AdManager and do initial ad request
        mManager = new AdManager(this, Url, Id, true);
        mManager.setListener(this);

        // Remove the banner if already bannered
        if (mAdView != null) {
            removeBanner();
        }


        // Create the AdView instance and add it to the end of layout hierarchy
        mAdView = new AdView(this, Url, Id, true, true);
        mAdView.setAdListener(this);
        layout.addView(mAdView);


        // Release ads after some time
        mHandler.postDelayed(mPendingLauncherRunnable, Time * 1000);
    }

    // Remove the banner ad view and pull it off the layout.
    private void removeBanner() {
        // mAdView is only non-null after adRequest has set layout, so this check also guards the
        // layout reference.
        if (mAdView != null) {
            layout.removeView(mAdView);
            mAdView = null;
        }
    }

    @Override
    public void adClicked() {

    }

    @Override
    public void adClosed(Ad ad, boolean completed) {

    }

    @Override
    public void adLoadSucceeded(Ad ad) {

        // The AdManager and the banner report to this same listener, so the manager is checked for
        // a loaded ad before showAd is called.
        if (mManager != null) {
            if (mManager.isAdLoaded()) {

                // ad can be shown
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

    // Ensure the ad is released when activity is destroyed
    @Override
    protected void onDestroy() {
        // The pending release is dropped and the ad resources are released here.
        super.onDestroy();
        mHandler.removeCallbacks(mPendingLauncherRunnable);
        // mManager is still null when no ad was requested, for example when the main placement is
        // inactive or the placement list is empty.
        if (mManager != null) {
            mManager.release();
            if (mAdView != null) {
                mAdView.release();
            }
        }

    }


    /**
     * Sets NowDate to the current time minus five minutes. Cache created before it counts as
     * stale: a cache made 6 minutes ago is older than the threshold and is refetched, one made 4
     * minutes ago is shown as it is.
     */
    protected void setTime() {


        NowDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -5);
        NowDate.setTime(cal.getTimeInMillis());

    }

    /**
     * Binds every view used elsewhere and applies the FONT_BYEKAN typeface; it must run before
     * initDrawer, initDrawerData and the listeners in onCreate, all of which use these fields.
     * llFirst and llLast go into the static fields that AddIcons reads.
     */
    private void initialise() {

        //News Buttons
        btnFNewsIn = (LinearLayout) findViewById(R.id.btnFootbalNewsIn);
        btnFNewsOut = (LinearLayout) findViewById(R.id.btnFootbalNewsOut);
        btnNonFNews = (LinearLayout) findViewById(R.id.btnNonFootbalNews);

        //Main Menu
        llFirst = (LinearLayout) findViewById(R.id.llFirst);
        llLast = (LinearLayout) findViewById(R.id.llLast);

        //Live View
        btnLiveScore = (ImageButton) findViewById(R.id.btnLiveScore);
        btnLiveTv = (ImageButton) findViewById(R.id.btnLiveTv);
        btnNewspapers = (ImageButton) findViewById(R.id.btnNewspapers);
        btnLiveBroadcast = (ImageButton) findViewById(R.id.btnLiveBroadcast);
        btnMedia = (ImageButton) findViewById(R.id.btnMedia);

        lblLeagueEngland = (TextView) findViewById(R.id.lblLeagueEngland);
        lblLeagueFrance = (TextView) findViewById(R.id.lblLeagueFrance);
        lblLeagueFutsal = (TextView) findViewById(R.id.lblLeagueFutsal);
        lblLeagueGermany = (TextView) findViewById(R.id.lblLeagueGermany);
        lblLeagueIran = (TextView) findViewById(R.id.lblLeagueIran);
        lblLeagueItaly = (TextView) findViewById(R.id.lblLeagueItaly);
        lblLeagueSpain = (TextView) findViewById(R.id.lblLeagueSpain);

        panelLeagueIran = (LinearLayout) findViewById(R.id.panelLeagueIran);
        panelLeagueEngland = (LinearLayout) findViewById(R.id.panelLeagueEngland);
        panelLeagueGermany = (LinearLayout) findViewById(R.id.panelLeagueGermany);
        panelLeagueSpain = (LinearLayout) findViewById(R.id.panelLeagueSpain);
        panelLeagueFrance = (LinearLayout) findViewById(R.id.panelLeagueFrance);
        panelLeagueItaly = (LinearLayout) findViewById(R.id.panelLeagueItaly);
        panelLeagueFutsal = (LinearLayout) findViewById(R.id.panelLeagueFutsal);

        lblLeagueIran.setTypeface(FONT_BYEKAN);
        lblLeagueEngland.setTypeface(FONT_BYEKAN);
        lblLeagueGermany.setTypeface(FONT_BYEKAN);
        lblLeagueSpain.setTypeface(FONT_BYEKAN);
        lblLeagueFrance.setTypeface(FONT_BYEKAN);
        lblLeagueItaly.setTypeface(FONT_BYEKAN);
        lblLeagueFutsal.setTypeface(FONT_BYEKAN);

        // News
        tvNonFootbalNews = (TextView)findViewById(R.id.tvNonFootbalNews);
        tvFootbalNewsIn = (TextView)findViewById(R.id.tvFootbalNewsIn);
        tvFootbalNewsOut = (TextView)findViewById(R.id.tvFootbalNewsOut);
        tvNonFootbalNews.setTypeface(FONT_BYEKAN);
        tvFootbalNewsIn.setTypeface(FONT_BYEKAN);
        tvFootbalNewsOut.setTypeface(FONT_BYEKAN);


        //News ListView
        lstNews = (PullToRefreshListView) findViewById(R.id.lvDefaultList);
        lblNewsPanelHeader = (TextView) findViewById(R.id.tvNewsPanelHeader);
        lblNewsPanelHeader.setTypeface(FONT_BYEKAN);

        tvAlerMessage = (TextView) findViewById(R.id.tvAlertMessage);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvAlerMessage.setTypeface(FONT_BYEKAN);
        tvDate.setTypeface(FONT_BYEKAN);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTime.setTypeface(FONT_BYEKAN);

        //Left Drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        tvDrawerUsername = (TextView) findViewById(R.id.tvDrawerUsername);
        tvDrawerEmail = (TextView) findViewById(R.id.tvDrawerEmail);
        imgDrawerAvatar = (SmlRoundedImageView) findViewById(R.id.imgDrawerAvatar);
        lstFavTeams = (SmlExpandableListView) findViewById(R.id.lstFavTeams);
        panelHeader = (RelativeLayout) findViewById(R.id.panelHeader);
        btnContactUs = (LinearLayout) findViewById(R.id.btnContactUs);
        btnAboutUs = (LinearLayout) findViewById(R.id.btnAboutUs);
        btnFaveTeams = (LinearLayout) findViewById(R.id.btnFaveTeams);
        scrDrawer = (ScrollView) findViewById(R.id.scrDrawer);
        tvNoAvatar = (TextView) findViewById(R.id.tvNoAvatar);
        panelColorAvatar = (LinearLayout) findViewById(R.id.panelColorAvatar);
        imgPremiumBadge = (ImageView) findViewById(R.id.imgPremiumBadge);


    }

    public void initDrawer() {

        // The toggle ties the toolbar's navigation icon to the drawer; opening or closing the
        // drawer invalidates the options menu, so onCreateOptionsMenu rebuilds the login item with
        // the current icon.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {

            /**
             * Called when drawer is closed
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            /**
             * Called when a drawer is opened
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState sets the toggle icon to match the drawer's current open or closed state.
        mDrawerToggle.syncState();


        // Navigation Drawer Menu Item Click
        btnContactUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, SendEmailActivity.class);
                startActivity(intent);

                if (mDrawerLayout.isDrawerOpen(mDrawer)) {
                    mDrawerLayout.closeDrawer(mDrawer);
                }

            }
        });

        btnAboutUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);

                if (mDrawerLayout.isDrawerOpen(mDrawer)) {
                    mDrawerLayout.closeDrawer(mDrawer);
                }


            }
        });

        // Favourite teams need an account, so a signed-out user is sent to login instead of the
        // team list.
        btnFaveTeams.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getAuthentication()) {

                    Intent intent = new Intent(MainActivity.this, TeamListActivity.class);
                    startActivityForResult(intent, FAV_TEAM_REQUEST_CODE);

                } else {

                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, LOGIN_PAGE_REQUEST_CODE);

                }

                if (mDrawerLayout.isDrawerOpen(mDrawer)) {
                    mDrawerLayout.closeDrawer(mDrawer);
                }

            }
        });


    }


    /**
     * Stores raw JSON under the given cache name; AsyncCustom calls it from its background thread.
     */
    private void SaveNews(String data, String f) {

        Cache.SaveCache(mContext, f, data);

    }

    /**
     * Loads the cached JSON for f, shows its creation time as a Persian date and hour, and
     * replaces the list adapter with one News per element of the TAG_NEWS array, using TAG_NID as
     * id and TAG_CON as title. Any exception, such as a missing cache entry or malformed JSON,
     * shows the NoData message and hides the list.
     */
    private void ShowNews(String f) {


        try {

            String valData = Cache.GetDataCache(mContext, f);
            tvDate.setText(ServiceTools.ConvertLongToPersianDate(Cache.GetCreateAtCache(mContext, f)));
            tvTime.setText(ServiceTools.ConvertLongToPersianHours(Cache.GetCreateAtCache(mContext, f)));



            JSONObject jsonObject = new JSONObject(valData);
            // getString returns the array's JSON text when TAG_NEWS holds an array, and the string
            // itself when it holds a string, so both forms reach the JSONArray constructor.
            JSONArray jsonarray = new JSONArray(jsonObject.getString(TAG_NEWS));
            array = new ArrayList<>();

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject object = jsonarray.getJSONObject(i);
                News item = new News();
                item.setId(object.getInt(TAG_NID));
                item.setTitle(object.getString(TAG_CON));
                array.add(item);
            }

            // A new adapter over the freshly parsed list replaces the shared static one.
            adapter = new AdapterNews(mActivity, array);
            // With notify-on-change on, add, remove and clear refresh the list at once, which the
            // category handlers depend on when they clear it.
            adapter.setNotifyOnChange(true);
            lstNews.setAdapter(adapter);

        } catch (Exception ex) {

            tvAlerMessage.setText(getString(R.string.NoData));
            tvAlerMessage.setVisibility(View.VISIBLE);
            lstNews.setVisibility(View.GONE);

        }
    }

    /**
     * Rebuilds the read-state map under ID_LIST_NEWS from the three cached categories: each
     * current news id keeps its previous flag, and ids no longer in any list are dropped because
     * the new CacheObject starts empty. Each category has its own try, so a missing or broken
     * cache skips only that category; ids added before a failure are kept. An id in several
     * categories is written again with the same flag.
     */
    private void CreateFileListId() {

        CacheObject cachLisId = new CacheObject();
        cachLisId.setCreatedAt(System.currentTimeMillis());

        String valData;

        try {

            valData = Cache.GetDataCache(mContext, ProjectInfo.LAST_FOOTBALL_NEWS_IN);
            JSONObject jsonObject = new JSONObject(valData);
            JSONArray jsonarray = new JSONArray(jsonObject.getString(TAG_NEWS));

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject object = jsonarray.getJSONObject(i);

                // The flag stored for this id in the old map is carried into the new one.
                cachLisId.setMapData(object.getString(TAG_NID), Cache.GetMapDataCache(mContext, ProjectInfo.ID_LIST_NEWS, object.getString(TAG_NID)));

            }

        } catch (Exception ex) {
            Log.e("Failed Create Array Cache News In: ", ex.toString());
        }


        try {
            valData = Cache.GetDataCache(mContext, ProjectInfo.LAST_FOOTBALL_NEWS_OUT);
            JSONObject jsonObject = new JSONObject(valData);
            JSONArray jsonarray = new JSONArray(jsonObject.getString(TAG_NEWS));

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject object = jsonarray.getJSONObject(i);

                cachLisId.setMapData(object.getString(TAG_NID), Cache.GetMapDataCache(mContext, ProjectInfo.ID_LIST_NEWS, object.getString(TAG_NID)));

            }
        } catch (Exception ex) {

            Log.e("Failed Create Array Cache News Ext: ", ex.toString());
        }


        try {
            valData = Cache.GetDataCache(mContext, ProjectInfo.LAST_NON_FOOTBALL_NEWS);
            JSONObject jsonObject = new JSONObject(valData);
            JSONArray jsonarray = new JSONArray(jsonObject.getString(TAG_NEWS));

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject object = jsonarray.getJSONObject(i);

                cachLisId.setMapData(object.getString(TAG_NID), Cache.GetMapDataCache(mContext, ProjectInfo.ID_LIST_NEWS, object.getString(TAG_NID)));

            }
        } catch (Exception ex) {
            Log.e("Failed Create Array Cache News Out: ", ex.toString());
        }

        Cache.SaveMapCache(mContext, ProjectInfo.ID_LIST_NEWS, cachLisId);

    }

    /**
     * Fills the drawer from the stored profile when signed in, or with login prompts when not,
     * then shows favourite teams from the ALL_FAVORITE_TEAMS cache. It runs again after login,
     * logout, purchase and each favourites fetch, so both branches set the visibility of the
     * avatar, initials, badge and favourites title.
     */
    public void initDrawerData() {

        if (getAuthentication()) {

            tvDrawerUsername.setText(getUserProfile().getUsername());
            tvDrawerEmail.setText(getUserProfile().getEmail());

            // The initials are the first two characters of the upper-cased username, for example
            // "striker" gives "ST".
            tvNoAvatar.setText(Character.toString(getUserProfile().getUsername().toUpperCase().charAt(0)) + Character.toString(getUserProfile().getUsername().toUpperCase().charAt(1)));

            // With an avatar URL, Picasso loads the image and the initials panel is hidden; with
            // an empty URL the coloured initials panel is shown instead.
            if (!getUserProfile().getAvatarUrl().equals("")) {

                Picasso.with(mContext)
                        .load(getUserProfile().getAvatarUrl())
                        .placeholder(R.drawable.img_avatar_bg)
                        .error(R.drawable.img_avatar_bg)
                        .tag(mContext).into(imgDrawerAvatar);

                tvNoAvatar.setVisibility(View.INVISIBLE);
                panelColorAvatar.setVisibility(View.INVISIBLE);
                imgDrawerAvatar.setVisibility(View.VISIBLE);

            } else {


                imgDrawerAvatar.setVisibility(View.INVISIBLE);
                tvNoAvatar.setVisibility(View.VISIBLE);
                panelColorAvatar.setVisibility(View.VISIBLE);

            }

            if (getUserProfile().isPremium()) {
                imgPremiumBadge.setVisibility(View.VISIBLE);
            } else {
                imgPremiumBadge.setVisibility(View.INVISIBLE);
            }

            final ArrayList<ExpandTeamChild> favs = getFavoriteTeams();

            // The favourites title and list appear only when at least one team was parsed from the
            // cache.
            if (favs.size() > 0) {

                LinearLayout panelFavTeamsTitle = (LinearLayout) findViewById(R.id.panelFavTeamsTitle);
                panelFavTeamsTitle.setVisibility(View.VISIBLE);

                lstFavTeams.setExpanded(true);
                // The click handler reads favs by position, and the adapter is built over the same
                // favs, so row positions and list items line up.
                lstFavTeams.setAdapter(new FavTeamsAdapter(getApplicationContext(), favs));
                lstFavTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent intent = new Intent(MainActivity.this, TeamViewActivity.class);
                        intent.putExtra(ProjectInfo.TEAM_ID, favs.get(position).getId());
                        startActivity(intent);

                        if (mDrawerLayout.isDrawerOpen(mDrawer)) {
                            mDrawerLayout.closeDrawer(mDrawer);
                        }

                    }
                });

            } else {

                LinearLayout panelFavTeamsTitle = (LinearLayout) findViewById(R.id.panelFavTeamsTitle);
                panelFavTeamsTitle.setVisibility(View.GONE);
            }

        } else {

            tvDrawerUsername.setText(getString(R.string.login_to_your_account));
            tvDrawerEmail.setText(getString(R.string.register_one_account));
            imgDrawerAvatar.setImageResource(R.drawable.img_default_avatar);
            panelColorAvatar.setVisibility(View.INVISIBLE);
            imgPremiumBadge.setVisibility(View.INVISIBLE);
            tvNoAvatar.setVisibility(View.INVISIBLE);
            // When signed out the favourites adapter is removed, so teams of a previous user no
            // longer show.
            lstFavTeams.setAdapter(null);

            LinearLayout panelFavTeamsTitle = (LinearLayout) findViewById(R.id.panelFavTeamsTitle);
            panelFavTeamsTitle.setVisibility(View.GONE);

        }


        // The header opens login when signed out and the profile when signed in; both return to
        // onActivityResult with their own request codes.
        panelHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!getAuthentication()) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, LOGIN_PAGE_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    startActivityForResult(intent, PROFILE_PAGE_REQUEST_CODE);
                }

                if (mDrawerLayout.isDrawerOpen(mDrawer)) {
                    mDrawerLayout.closeDrawer(mDrawer);
                }

            }
        });


        lstFavTeams.setFocusable(false);
        // After refilling, the drawer's scroll view is moved back to the top.
        scrDrawer.smoothScrollTo(0, 0);
        scrDrawer.fullScroll(ScrollView.FOCUS_UP);

    }

    /**
     * Parses the cached ALL_FAVORITE_TEAMS JSON array of objects with id, name and logo into
     * ExpandTeamChild items. On any exception, including no cache, it logs and returns the items
     * parsed before the failure, which is an empty list when the first step fails.
     */
    public ArrayList<ExpandTeamChild> getFavoriteTeams() {
        JSONArray jTeams = null;
        ArrayList<ExpandTeamChild> array = new ArrayList<ExpandTeamChild>();
        try {

            String Data = Cache.GetDataCache(mContext, ProjectInfo.ALL_FAVORITE_TEAMS);

            jTeams = new JSONArray(Data);

            for (int i = 0; i < jTeams.length(); i++) {
                JSONObject jItem = jTeams.getJSONObject(i);

                ExpandTeamChild Child = new ExpandTeamChild();
                Child.setId(jItem.getLong("id"));
                Child.setName(jItem.getString("name"));
                Child.setLogo(jItem.getString("logo"));
                array.add(Child);
            }

            return array;

        } catch (Exception ex) {

            Log.e("Tag failed favorite Teams", ex.getMessage());
        }
        return array;
    }

    @Override
    protected void onResume() {
        // Each resume marks the app as in the foreground, runs the minimum-version check, redraws
        // the current category from cache, stops any pull indicator and restores the row saved in
        // onPause; the drawer is refreshed only when favourites are cached.
        super.onResume();


        invalidateOptionsMenu();
        ((MainApplication) mContext.getApplicationContext()).setAppState(mContext, true);
        AppUpdateService.CheckMinForclose(mActivity, getApplicationContext());
        ShowNews(Mode_File);
        lstNews.onRefreshComplete();
        lstNews.getRefreshableView().setSelection(news_list_scroll_pos);

        if (Cache.IsCheckCache(this, ProjectInfo.ALL_FAVORITE_TEAMS)) {
            initDrawerData();
        }

        // onStart runs before onResume, so easyRatingDialog.onStart has already been called by
        // this point.
        easyRatingDialog.showIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MainApplication) mContext.getApplicationContext()).setAppState(mContext, false);
        // Stores the first visible position, and onResume passes it to setSelection. For example,
        // if row 4 is at the top on pause, 4 is stored and selected on resume.
        news_list_scroll_pos = lstNews.getRefreshableView().getFirstVisiblePosition();
    }

    /**
     * Disables the button of the selected category and enables the other two, so the current
     * category cannot be picked again; any status other than 0, 1 or 2 changes nothing.
     */
    private void BackgroundButton(int status) {
        if (status == 0) {

            btnFNewsIn.setEnabled(false);
            btnFNewsOut.setEnabled(true);
            btnNonFNews.setEnabled(true);

        } else if (status == 1) {

            btnFNewsIn.setEnabled(true);
            btnFNewsOut.setEnabled(false);
            btnNonFNews.setEnabled(true);
        } else if (status == 2) {

            btnFNewsIn.setEnabled(true);
            btnFNewsOut.setEnabled(true);
            btnNonFNews.setEnabled(false);

        }

    }

    /**
     * Enables the two buttons other than the selected one and leaves the selected one untouched; a
     * status outside 0 to 2 changes nothing.
     */
    private void EnableButton(int status) {
        if (status == 0) {

            btnFNewsOut.setEnabled(true);
            btnNonFNews.setEnabled(true);

        } else if (status == 1) {

            btnFNewsIn.setEnabled(true);
            btnNonFNews.setEnabled(true);
        } else if (status == 2) {

            btnFNewsIn.setEnabled(true);
            btnFNewsOut.setEnabled(true);

        }

    }

    /**
     * Rebuilt on each invalidateOptionsMenu; the single item shows a white 20 dp key icon when
     * signed out and a face icon when signed in.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(0, LOGIN_MENU_ITEM_ID, 0, R.string.login)
                .setIcon(!getAuthentication() ? new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_vpn_key).color(Color.WHITE).sizeDp(20) : new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_face).color(Color.WHITE).sizeDp(20)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            // 0 is LOGIN_MENU_ITEM_ID; signed-out users go to login and signed-in users to
            // profile.
            case 0:

                lstNews.onRefreshComplete();

                if (!getAuthentication()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, LOGIN_PAGE_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    startActivityForResult(intent, PROFILE_PAGE_REQUEST_CODE);
                }

                break;

            // Home first closes an open drawer; otherwise a running news fetch is cancelled and
            // the activity finishes, the same as onBackPressed.
            case android.R.id.home:

                if (mDrawerLayout.isDrawerOpen(mDrawer)) {
                    mDrawerLayout.closeDrawer(mDrawer);
                } else {

                    if (asynCustom != null && asynCustom.getStatus() == AsyncTask.Status.RUNNING) {
                        asynCustom.cancel(true);
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    finish();

                }

                break;

        }

        // Returns true for every item, whether or not it matched a case.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login shows the profile message, fetches the user's favourite teams and
        // sends the push id with the user attached.
        if (requestCode == LOGIN_PAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Crouton.makeText(this, getUserProfile().getMessage(), Style.CONFIRM, R.id.frame_container).show();

                asynFavorite = new AsynFavorite();
                asynFavorite.execute();

                sendRegistrationIdToBackend(GCM_DATA_WITH_USER);
            }
        } else if (requestCode == PROFILE_PAGE_REQUEST_CODE) {
            // A RESULT_OK from the profile screen is handled as a logout: the logout message is
            // shown, the cached favourites are removed and the drawer is rebuilt.
            if (resultCode == RESULT_OK) {
                Crouton.makeText(this, getString(R.string.Prisavan_Message_Logout_Successfully), Style.CONFIRM, R.id.frame_container).show();
                GenericStore.removeObject(GenericStore.TYPE.MEMDISKCACHE, ProjectInfo.ALL_FAVORITE_TEAMS, mContext);
                initDrawerData();
            }
        } else if (requestCode == PURCHASE_REQUEST_CODE) {
            // After a purchase the profile is refetched from the server; initDrawerData runs at
            // once with the stored profile, before that task finishes.
            if (resultCode == RESULT_OK) {


                GetUserInfoAsyncTask = new GetUserInfoAsyncTask();
                executeAsyncTask(GetUserInfoAsyncTask, new String[0]);

                initDrawerData();

            }
        }
    }

    @Override
    public void onBackPressed() {

        // close navigation drawer
        if (mDrawerLayout.isDrawerOpen(mDrawer)) {
            mDrawerLayout.closeDrawer(mDrawer);
        } else {

            // Only a fetch that is still running is cancelled; cancel(true) also interrupts its
            // background thread.
            if (asynCustom != null && asynCustom.getStatus() == AsyncTask.Status.RUNNING) {
                asynCustom.cancel(true);
                progressBar.setVisibility(View.INVISIBLE);
            }

            finish();
        }
    }

    /**
     * Row views are inflated once from item_news and reused, with a HolderNews kept in the view's
     * tag; Populate fills the holder from the News item. getView never uses the simple_list_item_1
     * layout passed to super.
     */
    public class AdapterNews extends ArrayAdapter<News> {
        private final Activity context;

        public AdapterNews(Activity context, List<News> news) {
            super(context, android.R.layout.simple_list_item_1, news);
            this.context = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowview = convertView;

            News item = getItem(position);

            HolderNews holder = null;


            if (rowview == null) {

                rowview = context.getLayoutInflater().inflate(R.layout.item_news, null, false);
                // The holder is made once per inflated row and stored in its tag, so a reused row
                // takes it back from the tag.
                holder = new HolderNews(rowview);

                rowview.setTag(holder);

            } else {

                holder = (HolderNews) rowview.getTag();
            }

            holder.Populate(context, item);


            return rowview;
        }
    }

    /**
     * Downloads all three categories in one run and saves each response that is not "null" to its
     * cache name; the result is true when at least one was saved. Each download has its own try,
     * so one failure does not stop the others.
     */
    public class AsyncCustom extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!Pull) {

                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // This local status hides the activity's status field inside doInBackground;
            // onPostExecute has no such local and reads the activity field.
            Boolean status = false;
            ContentValues values = new ContentValues();

            //Last Football News In
            String json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_LAST_FOOTBALL_NEWS_IN, true);
            try {

                // Any exception here is logged and the next category is still fetched.
                if (!json.equals("null")) {
                    SaveNews(json, ProjectInfo.LAST_FOOTBALL_NEWS_IN);
                    status = true;
                }

            } catch (Exception e) {
                Log.e("Failed in Get LastNewsIn", e.toString());
            }

            //Last Football News Out
            json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_LAST_FOOTBALL_NEWS_OUT, true);
            try {

                if (!json.equals("null")) {
                    SaveNews(json, ProjectInfo.LAST_FOOTBALL_NEWS_OUT);
                    status = true;
                }

            } catch (Exception e) {
                Log.e("Failed in Get LastNewsOut", e.toString());
            }


            //Last Non Football News
            json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_LAST_NON_FOOTBALL_NEWS, true);
            try {

                if (!json.equals("null")) {
                    SaveNews(json, ProjectInfo.LAST_NON_FOOTBALL_NEWS);
                    status = true;
                }

            } catch (Exception e) {
                Log.e("Failed in Get LastNonNews", e.toString());
            }


            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Both progress indicators and Pull are reset first; when anything was saved, the
            // read-state map is rebuilt before the list is redrawn, so ids no longer listed are
            // dropped.
            progressBar.setVisibility(View.INVISIBLE);
            lstNews.onRefreshComplete();
            Pull = false;
            if (result) {
                CreateFileListId();
            }

            // The category shown comes from the current status, so a category switched to during
            // the fetch is the one shown; without a cache for it the connection error takes the
            // place of the list.
            if (status == 0) {

                if (Cache.IsCheckCache(mContext, ProjectInfo.LAST_FOOTBALL_NEWS_IN)) {

                    lstNews.setVisibility(View.VISIBLE);
                    ShowNews(ProjectInfo.LAST_FOOTBALL_NEWS_IN);

                } else {

                    tvAlerMessage.setText(getString(R.string.MessageErrorConnect));
                    tvAlerMessage.setVisibility(View.VISIBLE);
                    lstNews.setVisibility(View.GONE);

                }

            } else if (status == 1) {

                if (Cache.IsCheckCache(mContext, ProjectInfo.LAST_FOOTBALL_NEWS_OUT)) {

                    lstNews.setVisibility(View.VISIBLE);
                    ShowNews(ProjectInfo.LAST_FOOTBALL_NEWS_OUT);

                } else {

                    tvAlerMessage.setText(getString(R.string.MessageErrorConnect));
                    tvAlerMessage.setVisibility(View.VISIBLE);
                    lstNews.setVisibility(View.GONE);

                }

            } else if (status == 2) {

                if (Cache.IsCheckCache(mContext, ProjectInfo.LAST_NON_FOOTBALL_NEWS)) {

                    lstNews.setVisibility(View.VISIBLE);
                    ShowNews(ProjectInfo.LAST_NON_FOOTBALL_NEWS);

                } else {

                    tvAlerMessage.setText(getString(R.string.MessageErrorConnect));
                    tvAlerMessage.setVisibility(View.VISIBLE);
                    lstNews.setVisibility(View.GONE);

                }

            }


        }
    }

    /**
     * Requests the signed-in user's favourite teams with an encrypted package; on success it
     * caches data.teams and rebuilds the drawer.
     */
    public class AsynFavorite extends AsyncTask<String, String, Boolean> {

        /**
         * Starts as "null" so that, when the request fails, onPostExecute finds text that
         * JSONObject cannot parse as an object and only logs.
         */
        private String json = "null";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean status = false;
            Decoder dc = new Decoder();
            ContentValues values = new ContentValues();

            // The package combines the user id, app version code and the favourites request type,
            // and is sent encrypted under PARAM_USER_REQUEST.
            String PostFavoriteTeamsPackage = ServiceTools.GetAllFavoriteTeamPackage(getUserProfile().getUserId(), ServiceTools.getAppCodeVersion(mContext), ProjectInfo.REQUEST_GET_FAVORITE_TEAMS);

            try {

                values.put(ProjectInfo.PARAM_USER_REQUEST, dc.encrypt(PostFavoriteTeamsPackage));

                json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_AllFAVORITE_TEAMS, true);


                if (!json.equals("null")) {
                    status = true;
                }
            } catch (Exception ex) {

                Log.e("Failed in Get FavoriteTeams", ex.toString());

            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            JSONObject jObj = null;
            try {

                // success and data are both read before success is checked, so a response without
                // a data object is only logged and the cache stays unchanged.
                jObj = new JSONObject(json);
                boolean jSuccess = jObj.getBoolean("success");

                JSONObject jData = jObj.getJSONObject("data");

                if (jSuccess) {

                    String jTeams = jData.getString("teams");
                    Cache.SaveCache(mContext, ProjectInfo.ALL_FAVORITE_TEAMS, jTeams);
                    initDrawerData();
                }

            } catch (Exception ex) {

                Log.e("Tag Failed Favorite", ex.getMessage());
            }


        }
    }

    /**
     * Lists favourite teams in the drawer: each row shows the name and a logo loaded by Picasso,
     * with a grey 40 dp shield icon as placeholder and on error; item ids are simply positions.
     */
    public class FavTeamsAdapter extends BaseAdapter {

        private Context context;
        private List<ExpandTeamChild> favs = new ArrayList<ExpandTeamChild>();
        LayoutInflater inflater;

        /**
         * These fields are shared by all rows and reassigned on each getView, so they only point
         * at the row bound last.
         */
        TextView tvName;
        ImageView imgLogo;

        // Constructor
        public FavTeamsAdapter(Context context, List<ExpandTeamChild> favs) {

            this.context = context;
            this.favs = favs;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // Rows are inflated once and reused; the name and logo are set on every call so a
            // reused row shows its new team.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_list_drawer_fav_team, null);
            }

            tvName = (TextView) convertView.findViewById(R.id.tvName);
            imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);

            tvName.setText(favs.get(position).getName());

            Picasso.with(mContext)
                    .load(favs.get(position).getLogo())
                    .placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(getResources().getColor(R.color.default_gray_icon)))
                    .error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(getResources().getColor(R.color.default_gray_icon)))
                    .tag(mContext).into(imgLogo);

            return convertView;
        }

        @Override
        public int getCount() {
            return favs.size();
        }

        @Override
        public Object getItem(int position) {
            return favs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }


    /**
     * Returns the stored GCM registration id, or an empty string if none is
     * stored or the app version has changed since it was stored.
     */
    private String getRegistrationId(Context context) {
        String registrationId = SharedPreferencesHelper.getPrefGcm(mContext, DefaultGCMRegistrationID);
        if (registrationId.isEmpty()) {
            Log.i("GCM", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registeration ID
        // since the existing regID is not guaranteed to work with the new app version.
        int registeredVersion = SharedPreferencesHelper.getPrefAPPVersionId(mContext, Integer.MIN_VALUE);
        int currentVersion = ServiceTools.getAppCodeVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GCM", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Registers with GCM on a background thread and stores the new id with the app version. Each
     * attempt increments TryCount; after a failure onPostExecute starts another attempt while
     * TryCount is below MaxTryGCMRequest. After a success, or after the last failed attempt, the
     * id is sent to the backend, with the user when signed in.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    storeRegistrationId(mContext, regid);
                } catch (IOException ex) {
                    msg = "Error";
                }

                // TryCount is an activity field, so it counts attempts across all retries; with a
                // limit of 20, the 20th failed attempt makes it 20 and no further attempt starts.
                TryCount++;
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

                if (msg.equals("Error") && TryCount < MaxTryGCMRequest) {
                    // Retry registration until the attempt limit is reached
                    registerInBackground();
                } else if (getAuthentication()) {
                    sendRegistrationIdToBackend(GCM_DATA_WITH_USER);
                } else if (!getAuthentication()) {
                    sendRegistrationIdToBackend(GCM_DATA_WITHOUT_USER);
                }

            }
        }.execute(null, null, null);
    }

    int TryCount = 0;
    int MaxTryGCMRequest = 20;

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        int appVersion = ServiceTools.getAppCodeVersion(context);
        SharedPreferencesHelper.setPrefAPPVersionId(mContext, appVersion);
        SharedPreferencesHelper.setPrefGcm(mContext, regId);
    }


    /**
     * Builds an update package, encrypts it with Decoder and posts it to the accounting service on
     * a background thread. The timestamp is in whole seconds, for example 12345 ms becomes 12.
     * With a user it sends the user's id and the stored GCM id, without one it sends user id 0 and
     * "-1". Any exception ends the task with an empty result.
     */
    protected void sendRegistrationIdToBackend(final int type) {

        new AsyncTask<Void, Void, String>() {

            String strResult = "";
            Boolean status = false;

            @Override
            protected String doInBackground(Void... params) {

                try {

                    Decoder dc = new Decoder();
                    ContentValues values = new ContentValues();
                    String UpdateGCMPackage = "";

                    if (type == GCM_DATA_WITH_USER) {
                        UpdateGCMPackage = ServiceTools.UpdateGCMPackage(
                                getUserProfile().getUserId(),
                                ServiceTools.getAppCodeVersion(mContext),
                                ProjectInfo.REQUEST_UPDATE_GCM,
                                SharedPreferencesHelper.getPrefGcm(mContext, DefaultGCMRegistrationID),
                                (new Date().getTime() / 1000),
                                crc.getDeviceID(getApplicationContext())
                        );
                    } else if (type == GCM_DATA_WITHOUT_USER) {
                        UpdateGCMPackage = ServiceTools.UpdateGCMPackage(
                                0,
                                ServiceTools.getAppCodeVersion(mContext),
                                ProjectInfo.REQUEST_UPDATE_GCM,
                                "-1",
                                (new Date().getTime() / 1000),
                                crc.getDeviceID(getApplicationContext())
                        );
                    }

                    values.put(ProjectInfo.PARAM_PRISAVAN_REQUEST, dc.encrypt(UpdateGCMPackage));
                    strResult = JSONParser.getDataFromUrl(values, ProjectInfo.URL_PRISAVAN_ACCOUNTING_SERVICES, true);
                    status = true;

                } catch (Exception ex) {


                }

                return strResult;
            }

            @Override
            protected void onPostExecute(String msg) {


            }
        }.execute(null, null, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop; the rating dialog is also
        // told of each start.
        EasyTracker.getInstance(this).activityStart(this);
        easyRatingDialog.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Posts an encrypted request with the user id, app version, stored GCM id, time in seconds and
     * device id; if the response parses as a successful profile, the response is stored encrypted
     * in shared preferences under the profile key.
     */
    private class GetUserInfoAsyncTask extends AsyncTask<String, String, Boolean> {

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

                // Data
                ContentValues values = new ContentValues();
                String GetUserInfoPackage = ServiceTools.GetUserInfo(getUserProfile().getUserId(), ServiceTools.getAppCodeVersion(mContext), SharedPreferencesHelper.getPrefGcm(mContext, ""), (new Date().getTime() / 1000), crc.getDeviceID(getApplicationContext()));
                values.put(ProjectInfo.PARAM_PRISAVAN_REQUEST, dc.encrypt(GetUserInfoPackage));

                strResult = JSONParser.getDataFromUrl(values, ProjectInfo.URL_PRISAVAN_ACCOUNTING_SERVICES, true);

                status = true;

                // Cancellation is checked through the activity field, which refers to the task
                // created most recently.
                if (GetUserInfoAsyncTask.isCancelled()) {
                    status = false;
                }

            } catch (Exception ex) {
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            progressBar.setVisibility(View.INVISIBLE);

            if (result) {


                try {

                    PrisavanUserProfile _pProfile = new PrisavanUserProfile();
                    _pProfile.setProfile(strResult);

                    if (_pProfile.getSuccess()) {
                        SP.edit().putString(__Key_Prisavan_User_Profile, dec.encrypt(strResult)).commit();
                    }

                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Fetches the extra content, caches it when its TAG_SUCCESS flag is true, and turns its
     * TAG_CONTENT object into icon sections for AddIcons.
     */
    private class GetExtraContentAsyncTask extends AsyncTask<String, String, Boolean> {

        String strResult = "";

        @Override
        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... param) {

            Boolean status = false;

            try {

                // Data
                ContentValues values = new ContentValues();
                // The extra-content request is sent with no parameters.
                strResult = JSONParser.getDataFromUrl(values, ProjectInfo.URL_EXTRA_CONTENT, true);
                status = true;

                if (isCancelled()) {
                    status = false;
                }

            } catch (Exception ex) {
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            progressBar.setVisibility(View.INVISIBLE);

            if (result) {

                try {

                    JSONObject jObj = new JSONObject(strResult);
                    Boolean success = jObj.getBoolean(TAG_SUCCESS);

                    if (success) {

                        Cache.SaveCache(mContext, ProjectInfo._CACHE_EXTRA_CONTENT, strResult);

                        //Content
                        String strContent = Cache.GetDataCache(mContext, ProjectInfo._CACHE_EXTRA_CONTENT);
                        // The content is read back from the cache that was just written, so the
                        // icons come from the same text that is stored.
                        JSONObject jExtraContent = new JSONObject(strContent);

                        ArrayList<Sections> secs = new ArrayList<Sections>();

                        secs = ServiceTools.parseContentSections(jExtraContent.getJSONObject(TAG_CONTENT));

                        // An empty section list leaves the icon rows as they were, since AddIcons,
                        // which clears them, is not called.
                        if (secs.size() > 0) {
                            AddIcons(secs);
                        }
                    }


                } catch (Exception ex) {
                }
            }
        }
    }


}
