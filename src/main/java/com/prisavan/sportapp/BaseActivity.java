/*
 * Abstract base activity that holds the app-wide JSON and preference key constants, loads the
 * native library that supplies service URLs and login markers, and keeps static state shared by
 * all activities. Each subclass's onCreate stores the activity as mContext, styles the status bar
 * and recents entry on Lollipop and later, and recreates the static Decoder, default
 * SharedPreferences and font. The static preference accessors read and write through that shared
 * SP and dec, so they need some BaseActivity to have run onCreate first. executeAsyncTask runs
 * background tasks in parallel where the platform allows it.
 */
package com.prisavan.sportapp;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.PrisavanUserProfile;
import com.prisavan.sportapp.common.ServiceTools;

/**
 * پایه بابت فعالیت ها
 */
public abstract class BaseActivity extends AppCompatActivity {


    // *********************** Ids *****************************
    public static String NEWS_NOTIFICATION = "New_Notification";
    public static int APP_NOTIFICATION_ID = 2;
    public static int NEWS_NNOTIFICATION_ID = 3;
    public static int LIVE_BRODCAST_ID = 1;
    public static String MODEFILE_LEAGUE_TABLE = "FileLeagueTable",MODEFILE_LEAGUE_PROGRAM = "FileLeagueProgram";
    public static String MODEURL_LEAGUE_TABLE = "UrlLeagueTable",MODEURL_LEAGUE_PROGRAM = "UrlLeagueProgram";
    public static String LEAGUE_NUMBER = "LeagueNum",NAME_CATEGORY = "NameCategory",ID = "Id";
    /**
     * Null until the first BaseActivity onCreate loads it from assets.
     */
    public static Typeface FONT_BYEKAN;
    // ************************* پارامتر های فایل نوع کانال *******************
    public static String TAG_NEWS = "News";
    public static String TAG_NID = "Nid";
    public static String TAG_CON = "Con";
    public static String TAG_ID = "Id";
    public static String TAG_DATE = "D";
    public static String TAG_STARTTIME = "ST";
    public static String TAG_STATUS = "S";
    public static String TAG_TEAM1 = "T1";
    public static String TAG_TEAM2 = "T2";
    public static String TAG_RESULT = "R";
    public static String TAG_TEAM1_ID = "T1ID";
    public static String TAG_TEAM2_ID = "T2ID";
    public static String TAG_TEAM1_LOGO = "T1L";
    public static String TAG_TEAM2_LOGO = "T2L";
    public static String TAG_TEAM1_RESULT = "T1R";
    public static String TAG_TEAM2_RESULT = "T2R";
    // ************************* پارامتر های بخش رسانه *******************
    public static String TAG_NAME = "Name";
    public static String TAG_PIC = "Pic";
    public static String TAG_DATA = "Data";
    public static String TAG_PLAY = "P";
    public static String TAG_CHANNEL = "Ch";
    public static String TAG_GROUP = "G";
    public static String TAG_LOGO = "Chnm";
    public static String LIVE_SCORES_ALARM_STATUS = "Status";
    public static String URL_IMAGE = "UrlImage";
    //**************Program***************
    public static String TAG_HEAD = "head";
    public static String TAG_TEAMS = "teams";
    public static String TAG_TEAMS_ID = "teams_id";
    public static String TAG_WEEK = "week";
    public static String TAG_DAYS = "days";
    public static String TAG_TIME = "T";
    /**
     * Same value as TAG_TEAM1_LOGO and TAG_TEAM2_LOGO, so both name pairs read the same JSON key.
     */
    public static String TAG_LOGO_TEAM1 = "T1L";
    public static String TAG_LOGO_TEAM2 = "T2L";
    public static String TAG_DAY_TITLE = "dayTitle";
    public static String TAG_GAMES = "games";
    /**
     * These two share their values with TAG_NAME and TAG_ID.
     */
    public static String TAG_NAME_CHANNEL = "Name";
    public static String TAG_NUMBER_CHANNEL = "Id";
    public static String TAG_TYPE = "Type";
    public static String TAG_QUALITY1 = "Q1";
    public static String TAG_QUALITY2 = "Q2";
    public static String TAG_QUALITY3 = "Q3";
    public static String TAG_QUALITY4 = "Q4";

    // ************************* پارامتر های بخش لیگ ها *******************
    public static String IRAN = "IranBartar";
    public static String ENGLAND = "England";
    public static String Germany = "Germany";
    public static String SPAIN = "Spain";
    public static String FRANCE = "France";
    public static String ITALY = "Italy";
    public static String FUTSAL = "Futsal";

    // ****************************** پارامتر های تنظیمات ***************
    public static String TAG_APPVERSION = "AppVersion",TAG_MIN_VERSION = "Minversion",
            TAG_DOWNLOAD_URL = "DownloadURL",TAG_APP_VERSION_MSG = "AppVersionMSG",TAG_MIN_VERSION_MSG = "MinVersionMSG",
            TAG_NOTIFICATION = "Notification",TAG_NOTIFICATION_ID = "NotificationID",TAG_NOTIFICATION_URL = "NotificationURL",
            TAG_WHAT_IS_NEW = "WhatIsNew",TAG_SECTIONS = "Sections",TAG_ADPLACEMENT="AdPlacement",TAG_TITLE="Title",
            TAG_ICON="Icon",TAG_URL="Url",TAG_POSITION="Position",TAG_ACTIVE="Active",TAG_TIME_AD="Time";
    /**
     * کلیدهای the tag
     */
    public static String TAG_TIME_D = "Time",TAG_TEAM_D = "Team",TAG_PLAYER_D = "Player",TAG_EIMG_D = "EImg",
            TAG_GAME_INFO_D = "GameInfo",TAG_EVENTS_DETAIL_D="EventsDetail";
    /**
     * کلیدهای the tag
     */
    public static String TAG_FORECAST = "forecast", TAG_USER_FORECAST = "user_forcast", TAG_NAME_LEAGUE_T = "Name",TAG_Time_T = "Time",
            TAG_PLAYERS_T = "Players", TAG_TIME_T = "Time", TAG_NAME_PALYER_T = "Name",
            TAG_IMG_PLAYER_T = "ImgPlayer", TAG_STATS_T = "Stats", TAG_TEAM_NAME_T = "TeamName",
            TAG_ROLE_T = "Role", TAG_COUNT = "Count", TAG_RATE = "Rate";
    /**
     * کلیدهای the tag
     */
    public static String TAG_SUCCESS = "success",TAG_USER_ID = "id",TAG_DISPLAY_NAME = "displayName",
            TAG_CONTENT = "content", TAG_REPORT = "report",TAG_NEXTPAGE = "nextpage",TAG_USERTNAME = "username",TAG_AVATAR_URL = "avatarUrl";
    /**
     * کلیدهای the tag
     */
    public static String TAG_COMMENTS = "comments", TAG_DATA_COMMENT = "data", TAG_ID_COMMENT = "id",
            TAG_RATE_COMMENT = "rate", TAG_TIME_COMMENT = "time",TAG_IDCOMMENT="Cmid";
    /**
     * Keys of a comment's writer in the flat comment list of the market: the id and the nickname
     * the comment was posted with (AddCommentPackage's userId and nickname).
     */
    public static String TAG_WRITERID = "userId", TAG_WRITERNAME = "nickname";
    /**
     * کلیدهای the tag
     */
    public static String TAG_MESSAGES = "messages",TAG_RESULT_CODE="resultCode",TAG_VERSION="version",
            TAG_USER_INFO="userInfo",TAG_IS_PREMIUM="isPremium";
    /**
     * کلیدهای the tag
     */
    public static String TAG_PREDICATION_DATA = "data", TAG_PREDICATION_GAMEID = "gameId",
            TAG_PREDICATION_TEAM1 = "t1", TAG_PREDICATION_TEAM2 = "t2", TAG_PREDICATION_EQUAL = "eql",
            TAG_PREDICATION_SUCCESS = "success",TAG_PREDICATION_MESSAGES = "messages",TAG_PREDICATION_TIME="time";
    /**
     * کلیدهای the tag
     */
    public static String TAG_ALL_TEAMS_ID = "Id", TAG_ALL_TEAMS_NAME = "Name", TAG_ALL_TEAMS_LOGO = "Logo",
            TAG_ALL_TEAMS_TEAMS = "Teams";
    /**
     * کلیدهای the tag
     */
    public static String TAG_ADD_REMOVE_MESSAGE = "messages",TAG_ADD_REMOVE_DATA = "data",
            TAG_ADD_REMOVE_SUCCESS = "success",TAG_ADD_REMOVE_TIME = "time",TAG_ADD_REMOVE_ACTION = "action";

    // ****************************** Tag Media **********************
    public static String TAG_MEDIA_CONTENT="content",TAG_MEDIA_TYPE="type",TAG_MEDIA_TITLE="title",TAG_MEDIA_ID="id",
            TAG_MEDIA_METADATA="metaData",TAG_MEDIA_SECTIONS="sections",TAG_MEDIA_DOWNLOADLINK="downloadLink",
            TAG_MEDIA_THUMBLINK="thumbnailLink",TAG_MEDIA_IMAGELINK="imageLink",TAG_MEDIA_COVERS="covers",
            TAG_MEDIA_INBROWSER="inBrowser",TAG_MEDIA_LINK="link",TAG_MEDIA_DESCRIPTION="description";
    // ******************************* Media Type **********************
    public static String MEDIA_TYPE_VIDEO="video",MEDIA_TYPE_PHOTO="photo",MEDIA_TYPE_SECTION="section",MEDIA_TYPE_WEB="web";

    //********************************* Pos ****************************
    public static String __Key_Authentication_Status = "Authentication_Status",__Key_Prisavan_User_Profile = "pProfile",
    __Key_Show_Whats_New = "sWN",__Key_Media_Version = "MediaVersion",__Key_ClearCache = "cc";
    /**
     * Set to the activity itself in onCreate, so it is null before onCreate runs.
     */
    public Context mContext;
    public Fragment mFrag;

    /**
     * Fallback that getWhatsNewVersion returns while no version has been stored.
     */
    public static int LatestVersion = 1;
    /**
     * Static and shared by every activity; it stays null until the first onCreate and is
     * reassigned on each later one.
     */
    static SharedPreferences SP;
    public  static Decoder dec;
    public static String __Key_State = "State",__Key_Url="url";
    public static int type_video = 0,type_photo = 1;


    static {

        // Runs once when the class initialises, before any native method below can be called; if
        // the library cannot be loaded, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("prisavan_sec");

    }

    public static native String getpName();

    public static native String getHashChar(int val);

    public static native String getKeySpec();

    public static native String getIV();

    /**
     * isLogin and isNotLogin give the two marker strings that getAuthentication compares the
     * stored status against.
     */
    public static native String isLogin();

    public static native String isNotLogin();

    /**
     * Builds the result by mapping each character of the trimmed ID through getHashChar and
     * concatenating, e.g. "42" gives getHashChar(4) followed by getHashChar(2); an empty ID leaves
     * only the skipped empty element, so "" is returned.
     */
    public static String getHashId(String ID) {
        String[] arrID;
        String strHashId;
        try {
            strHashId = "";
            arrID = ID.trim().split("");
            // split("") gives a leading "" only on old runtimes, so start after it only when present.
            for(int i = arrID[0].isEmpty() ? 1 : 0;i< arrID.length; i++)
                strHashId =  strHashId + getHashChar(Integer.valueOf(arrID[i]));
        } catch (Exception e) {
            // Any exception, such as a null ID or a non-digit character making Integer.valueOf
            // throw NumberFormatException, collapses the whole result to "0".
            strHashId = "0";
        }
        return strHashId;
    }

    public static native String getIabSign();

    public static native String getWSUrl(int i);

    public static native String getBaseDomainUrl();

    public static native String getWSDomainUrl();

    public static native String getPrisavanWSUrl(int i);

    /**
     * Subclasses that override this must call super, because the static dec, SP and font used by
     * the accessors are only set here.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        // Status bar colour and TaskDescription (the title, icon and colour shown in the recents
        // screen) exist only from Lollipop, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.color_Primary_Dark));
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getString(R.string.app_name), bm, getResources().getColor(R.color.color_Primary));
                setTaskDescription(taskDesc);
            }
        }
        // Static, so each new activity replaces the Decoder and preferences that all static
        // accessors share.
        dec = new Decoder();
        SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        FONT_BYEKAN =Typeface.createFromAsset(getAssets(), "fonts/BYEKAN.TTF");

    }

    /**
     * Returns true only when the decrypted stored status matches the login marker; a not-login
     * match, any other value or any exception all give false.
     */
    public static Boolean getAuthentication(){
        Boolean Status = false;
        String strStatus;
        try
        {
            // When nothing is stored, the default is the encrypted not-login marker, so decrypting
            // it yields not-login and the result is false.
            strStatus = String.valueOf(dec.decryptToString(SP.getString(__Key_Authentication_Status,dec.encrypt(isNotLogin()))));
            if(strStatus.trim().equals(isLogin().trim()))
                Status = true;
            else if(strStatus.trim().equals(isNotLogin().trim()))
                Status = false;
        } catch (Exception e) {
            // This also catches a NullPointerException when SP or dec are still unset, so the
            // method then returns false instead of crashing.
            e.printStackTrace();
        }
        return Status;
    }

    /**
     * Returns a profile filled from the decrypted stored string; if reading or decrypting fails,
     * the error is logged and the new profile is returned without setProfile having completed.
     */
    public static PrisavanUserProfile getUserProfile()
    {
        PrisavanUserProfile pProfile = new PrisavanUserProfile();
        try
        {
            pProfile.setProfile(String.valueOf(dec.decryptToString(SP.getString(__Key_Prisavan_User_Profile,null))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pProfile;
    }


    public static int getWhatsNewVersion()
    {
        // Unlike getAuthentication, these accessors do not catch errors, so calling them before
        // any onCreate throws NullPointerException on SP.
        return SP.getInt(__Key_Show_Whats_New,LatestVersion);
    }

    public static void setWhatsNewVersion(int version)
    {
        // commit writes synchronously, so the value is persisted before this returns.
        SP.edit().putInt(__Key_Show_Whats_New,version).commit();
    }

    public static long getMediaVersion()
    {
        return SP.getLong(__Key_Media_Version,0);
    }

    public static void setMediaVersion(long version)
    {
        SP.edit().putLong(__Key_Media_Version,version).commit();
    }

    public static Boolean isClearCache()
    {
        // Defaults to true, so the first clearCache call on a fresh install clears the cache.
        return SP.getBoolean(__Key_ClearCache,true);
    }

    public static void setClearCache(Boolean status)
    {
        SP.edit().putBoolean(__Key_ClearCache,status).commit();
    }

    /**
     * One-shot cache clear: it clears only while the flag is set and then resets the flag.
     */
    public void clearCache(Context ctx)
    {
        if(BaseActivity.isClearCache())
        {
            ServiceTools.ClearCache(ctx);
            // Resetting the flag makes later calls skip clearing until setClearCache(true) is
            // called again.
            BaseActivity.setClearCache(false);
        }
    }

    /**
     * From Honeycomb on, plain execute runs tasks one after another on a single background thread,
     * so the thread pool executor is used to let tasks run in parallel; older versions only have
     * execute.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            asyncTask.execute(params);
        }
    }
}
