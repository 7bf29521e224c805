/*
 * Holds process-wide constants and a little shared mutable state: web-service URLs, cache keys,
 * request and section codes, field names for request and response data, and small display flags.
 * Every field is static, so all of them are fixed the first time any member of the class is
 * touched. Each URL joins a domain from BaseActivity with a path that BaseActivity picks by index.
 * Beyond the constants, the class also carries a debug flag and a newspaper bitmap and list that
 * any caller can read or replace.
 */
package com.prisavan.sportapp.common;

import android.graphics.Bitmap;

import com.prisavan.sportapp.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contain the important static information for this application such
 * as information about web services, caching key and some static configuration
 * for this application
 */
public class ProjectInfo {

    /**
     * The leading dot marks the directory as hidden on Unix-style file systems.
     */
    public static final String APP_CACHEDIR = ".psa";
    /**
     * Starts false and changes only through setDebugMode below.
     */
    private static boolean DEBUG_MODE = false;
    /**
     * These three are read from BaseActivity once, at class initialisation. They are not final,
     * but the URL constants below copy SERVICE_DOMAIN and BASE_SERVICE_DOMAIN as they are at that
     * moment. Reassigning a domain later therefore leaves every URL unchanged.
     */
    public static String SERVICE_DOMAIN = BaseActivity.getWSDomainUrl();
    public static String BASE_SERVICE_DOMAIN = BaseActivity.getBaseDomainUrl();
    public static String PRISAVAN_IAB_SIGN = BaseActivity.getIabSign();

    // ---------------------- WebService link ----------------------
    public static final String URL_LIVES_SCORES = SERVICE_DOMAIN + BaseActivity.getWSUrl(0);
    /**
     * The index passed to getWSUrl only selects a path. Indexes do not follow field order here,
     * for example 31 sits next to 0.
     */
    public static final String URL_OLD_LIVES_SCORES = SERVICE_DOMAIN + BaseActivity.getWSUrl(31);
    public static final String URL_LAST_FOOTBALL_NEWS_IN = SERVICE_DOMAIN + BaseActivity.getWSUrl(1);
    public static final String URL_LAST_FOOTBALL_NEWS_OUT = SERVICE_DOMAIN + BaseActivity.getWSUrl(2);
    public static final String URL_LAST_NON_FOOTBALL_NEWS = SERVICE_DOMAIN + BaseActivity.getWSUrl(3);
    public static final String URL_NEWS_DETAILS = SERVICE_DOMAIN + BaseActivity.getWSUrl(4);
    public static final String URL_BROADCAST_TELEVISION = SERVICE_DOMAIN + BaseActivity.getWSUrl(5);
    public static final String URL_NEWSPAPER = SERVICE_DOMAIN + BaseActivity.getWSUrl(6);

    public static final String URL_LEAGUE_TABLE = SERVICE_DOMAIN + BaseActivity.getWSUrl(7);
    public static final String URL_LEAGUE_PROGRAM = SERVICE_DOMAIN + BaseActivity.getWSUrl(8);
    /**
     * This is the only URL built without a domain prefix, so getWSUrl(10) alone must form the
     * whole address.
     */
    public static final String URL_UPDATE = BaseActivity.getWSUrl(10);
    public static final String URL_CONTACT = SERVICE_DOMAIN + BaseActivity.getWSUrl(11);
    public static final String URL_LOGO_TEAMS = SERVICE_DOMAIN + BaseActivity.getWSUrl(12);

    public static final String URL_ACTIVATION_REQUEST = SERVICE_DOMAIN + BaseActivity.getWSUrl(13);
    public static final String URL_GAME_DETAIL = SERVICE_DOMAIN + BaseActivity.getWSUrl(14);
    public static final String URL_ICON_EVENT = SERVICE_DOMAIN + BaseActivity.getWSUrl(15);
    /**
     * This URL uses the base domain and a separate path lookup, getPrisavanWSUrl, rather than
     * getWSUrl.
     */
    public static final String URL_PRISAVAN_ACCOUNTING_SERVICES = BASE_SERVICE_DOMAIN + BaseActivity.getPrisavanWSUrl(0);

    public static final String URL_TOP_STATS = SERVICE_DOMAIN + BaseActivity.getWSUrl(16);
    public static final String URL_COMMENT = SERVICE_DOMAIN + BaseActivity.getWSUrl(17);
    public static final String URL_BADWORDS = SERVICE_DOMAIN + BaseActivity.getWSUrl(18);
    public static final String URL_SHARE_NEWS = SERVICE_DOMAIN + BaseActivity.getWSUrl(19);
    public static final String URL_SHARE_GAME_RESULT = SERVICE_DOMAIN + BaseActivity.getWSUrl(20);

    public static final String URL_PREDICTION = SERVICE_DOMAIN + BaseActivity.getWSUrl(21);
    public static final String URL_MARKET = SERVICE_DOMAIN + BaseActivity.getWSUrl(22);
    public static final String URL_ALLTEAMS = SERVICE_DOMAIN + BaseActivity.getWSUrl(23);
    public static final String URL_AllFAVORITE_TEAMS = SERVICE_DOMAIN + BaseActivity.getWSUrl(24);
    public static final String URL_PAYMENT_MARKET = SERVICE_DOMAIN + BaseActivity.getWSUrl(25);

    public static final String URL_MEDIA = SERVICE_DOMAIN + BaseActivity.getWSUrl(26);
    /**
     * Index 17 is also used by URL_COMMENT, so these two constants hold the same string.
     */
    public static final String URL_UPLOAD_AVATAR = SERVICE_DOMAIN + BaseActivity.getWSUrl(17);
    /**
     * This path is joined to BASE_SERVICE_DOMAIN, not SERVICE_DOMAIN.
     */
    public static final String URL_PURCHASE_ONLINE = BASE_SERVICE_DOMAIN + BaseActivity.getWSUrl(27);
    public static final String URL_EXTRA_CONTENT = SERVICE_DOMAIN + BaseActivity.getWSUrl(28);

    public static final String URL_MEDIA_VERSION = SERVICE_DOMAIN + BaseActivity.getWSUrl(29);
    public static final String URL_TV = SERVICE_DOMAIN + BaseActivity.getWSUrl(30);




    public static String MODE_URL = "ModeUrl";
    public static String MODE_FILE = "ModeFile";
    public static String SEND_DATA = "SendData";
    public static String GET_DATA = "GetData";

    /**
     * Indexes 0 to 2 select the kind of top-statistics list.
     */
    public static int TOP_PASS = 0;
    public static int TOP_GOALS = 1;
    public static int TOP_CARD = 2;

    /**
     * Cache keys share the "c_" prefix and must stay distinct from one another. If two keys were
     * equal, their kinds of cached data would overwrite each other.
     */
    public static String LIVE_SCORES = "c_ls";
    public static String LAST_FOOTBALL_NEWS_IN = "c_lfni";
    public static String LAST_FOOTBALL_NEWS_OUT = "c_lfno";
    public static String LAST_NON_FOOTBALL_NEWS = "c_lnfn";
    public static String TVPROGRAM = "c_tp";
    public static String IRIB = "c_ir";
    public static String NEWSPAPER = "c_np";
    public static String ID_LIST_LIVE = "c_idll";

    public static String CONFIG = "c_cfg";
    public static String GAME_DETAIL = "c_gd";
    public static String Rating_Team = "c_rts";
    public static String TOP_STATS = "c_ts";
    public static String ID_LIST_NEWS = "c_ilns";

    public static String _CACHE_MEDIA_LIST = "c_med";
    public static String _CACHE_TRIAL_STATUS = "c_trl";
    public static String _CACHE_EXTRA_CONTENT = "c_excont";

    public static String LEAGUE_TABLE_IRAN = "c_ltir";
    public static String LEAGUE_TABLE_ENGLAND = "c_lte";
    public static String LEAGUE_TABLE_GERMANY = "c_ltg";
    public static String LEAGUE_TABLE_SPAIN = "c_lts";
    public static String LEAGUE_TABLE_FRANCE = "c_ltf";
    public static String LEAGUE_TABLE_ITALY = "c_lti";
    public static String LEAGUE_TABLE_FUTSAL = "c_ltfu";

    public static String LEAGUE_PROGRAM_IRAN = "c_lpir";
    public static String LEAGUE_PROGRAM_ENGLAND = "c_lpe";
    public static String LEAGUE_PROGRAM_GERMANY = "c_lpg";
    public static String LEAGUE_PROGRAM_SPAIN = "c_lps";
    public static String LEAGUE_PROGRAM_FRANCE = "c_lpf";
    public static String LEAGUE_PROGRAM_ITALY = "c_lpi";
    public static String LEAGUE_PROGRAM_FUTSAL = "c_lpfu";


    public static String BAD_WORDS = "c_bw";

    public static String ALL_FAVORITE_TEAMS = "c_aft";
    public static String ALL_TEAMS = "c_at";



    /**
     * Request codes are stored as strings and do not form a sequence: 1, 3 and 4 here, then 5, 7,
     * 8, 9 and 13 to 16 below. Each value stands alone, so renumbering one changes what is sent
     * for it.
     */
    public static String REQUEST_INSERT = "1";
    public static String REQUEST_UPDATE = "3";
    public static String REQUEST_GET = "4";



    /**
     * The numeric order of the values does not match the field order: match is 1, market is 2 and
     * news is 3.
     */
    public static String SECTION_MATCH = "1";
    public static String SECTION_NEWS = "3";
    public static String SECTION_MARKET = "2";

    /**
     * Rating actions are signed values, with report as "0". NO_ACTION is the only non-numeric
     * entry.
     */
    public static String ACTION_RATE_MINUS = "-1";
    public static String ACTION_RATE_PLUSE = "1";
    public static String ACTION_REPORT = "0";
    public static String NO_ACTION = "NoAction";

    public static String REQUEST_INSERT_PREDICTION = "5";
    public static String REQUEST_GET_PRODUCT = "7";
    public static String REQUEST_GET_CATEGORY = "8";
    public static String REQUEST_ADD_REMOVE_FAVORITE_TEAMS = "13";
    public static String REQUEST_GET_FAVORITE_TEAMS = "14";
    public static String REQUEST_TEAMS_DETAILS = "15";
    public static String REQUEST_PAYMENT_PRODUCT = "9";
    public static String REQUEST_UPDATE_GCM = "16";

    /**
     * Key names for the fields of a prediction entry.
     */
    public static String PRE_ID = "id";
    public static String PRE_LOGO1 = "Logo1";
    public static String PRE_LOGO2 = "Logo2";


    public static String PRE_TOTAL_T1 = "PreTotalTeam1";
    public static String PRE_TOTAL_T2 = "PreTotalTeam2";
    public static String PRE_TOTAL_EQUAL = "PreTotaleql";

    public static String PRE_USER_T1 = "PreUserT1";
    public static String PRE_USER_T2 = "PreUserT2";

    public static String PRE_TEAM1 = "Team1";
    public static String PRE_TEAM2 = "Team2";

    public static String TEAM_ID = "TeamId";
    public static String PRODUCT = "Product";
    public static String PHOTOS = "PHOTOS";
    public static String PRODUCT_ID = "Id";
    public static String PRODUCT_COUNT = "Count";
    public static String USER_ID = "UserId";
    public static String URL = "Url";

    public static int SHOW_ALLBUTTON = 0;
    public static int SHOW_RETRY = 1;

    /**
     * Static, so this bitmap and list outlive any activity that fills them. The list is one shared
     * mutable ArrayList for every caller.
     */
    public static Bitmap BitmapNewspaper = null;
    public static List<Newspaper> arrayNewspaper = new ArrayList<Newspaper>();

    /**
     * Only the array references are final; the elements can still be reassigned.
     */
    public static final String LOGO_TV[] = {"channel", "ic_channel_9", "channel2", "ic_channel_3", "channel10"};
    public static final String LOGO_RADIO[] = {"radio", "ic_radio_1"};

    public static String PARAM_PRISAVAN_REQUEST = "R";
    public static String PARAM_USER_REQUEST = "UR";
    public static String PARAM_FILE_REQUEST = "file";

    /**
     * Limit on trial attempts. Nothing in this class enforces it.
     */
    public static int MAX_TRIAL_TRY = 10;


    public static boolean isDebugMode() {
        return DEBUG_MODE;
    }

    public static void setDebugMode(boolean debugMode) {
        DEBUG_MODE = debugMode;
    }

    public enum KEYSTORE {
        _WARENINJA_SETTINGS_ISAPPACTIVE,
        _WARENINJA_SAMPLE_OBJECT,
    }
}
