/*
 * Static helpers for an Android sports client: scheduling a repeating broadcast alarm, clearing
 * cached feeds, showing a styled toast, building JSON request bodies as strings, formatting times
 * as Persian dates, checking the network, installed packages and Google Play services, parsing
 * media and section lists from JSON, and counting trial launches. Most members are static and
 * independent of each other. The one piece of shared state is the static context written by the
 * constructor and read by the instance checks checkApp and checkPlayer, so those need a
 * constructed instance first. The request builders only return text; the caller sends it. Values
 * passed through quote are escaped as JSON strings, while every other value is pasted in raw.
 */
package com.prisavan.sportapp.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.prisavan.libraries.dateutil.CivilDate;
import com.prisavan.libraries.dateutil.DateConverter;
import com.prisavan.libraries.dateutil.PersianDate;
import com.prisavan.sportapp.BaseActivity;
import com.prisavan.sportapp.R;
import com.wareninja.opensource.genericstore.GenericStore;
import com.wareninja.opensource.genericstore.GenericStore.TYPE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two static fields, so every instance shares them, and constructing a new instance replaces
 * the context that earlier instances see.
 */
public class ServiceTools {

	/**
	 * Read only by checkApp; it stays null until the constructor runs, so calling checkPlayer on
	 * an instance built any other way has no context to use.
	 */
	private static Context mContext;
	/**
	 * Written by CustomToast on each call and then read back by it; no other member reads it.
	 */
	private static Activity mActivity;

	/**
	 * Stores the context in the static field, not in the instance, so the most recently passed
	 * context wins for all instances.
	 */
	public ServiceTools(Context c) {
		mContext = c;
	}

	/**
	 * Schedules repeating broadcasts to ScheduleBroadcastReciver. The first one fires at the
	 * current time and then repeats every 1000 * 50 = 50,000 ms, which is 50 seconds. RTC_WAKEUP
	 * uses wall-clock time and wakes the device.
	 */
	public static void setAlarm(Context mConetxt, int Id) {
		Intent intent = new Intent(mConetxt, ScheduleBroadcastReciver.class);

		Calendar cal = Calendar.getInstance();

		// The Id is the PendingIntent request code, so different Ids give separate alarms.
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same Id and intent and
		// updates its extras, so calling again with the same Id replaces the alarm rather than
		// adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				mConetxt.getApplicationContext(), Id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) mConetxt
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis(), 1000 * 50, pendingIntent);
	}

	/**
	 * Builds the same intent and request code that setAlarm uses, so the lookup matches the
	 * PendingIntent created there.
	 */
	public static void SetCancelALarm(Context mContext, int Id) {
		Intent intent = new Intent(mContext, ScheduleBroadcastReciver.class);

		// FLAG_CANCEL_CURRENT cancels any existing PendingIntent that matches this Id and intent
		// before it creates a new one. The new PendingIntent is discarded, and AlarmManager is not
		// called here.
		PendingIntent.getBroadcast(mContext
				.getApplicationContext(), Id, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Returns true when the package manager knows the package name and false when it throws
	 * NameNotFoundException. It relies on the static context set by the constructor.
	 */
	private boolean checkApp(String app) {
		boolean res = false;
		try {
			mContext.getPackageManager().getApplicationInfo(app, 0);
			res = true;
		} catch (PackageManager.NameNotFoundException e) {
			res = false;
		}

		return res;
	}

	/**
	 * Checks five fixed package names one by one. Every check runs, because all results are
	 * computed before they are combined.
	 */
	public boolean checkPlayer() {
		boolean mxPlayerAd = checkApp("com.mxtech.videoplayer.ad");
		boolean mxPlayerPro = checkApp("com.mxtech.videoplayer.pro");
		boolean vPlayer = checkApp("me.abitno.vplayer.t");
		boolean daroonPlayer = checkApp("com.daroonplayer.dsplayer");
		boolean daroonSoftPlayer = checkApp("com.daroonsoft.player");
		// True if at least one of the five packages is installed. It is false only when none of
		// them is installed.
		return (mxPlayerAd || mxPlayerPro || vPlayer || daroonPlayer || daroonSoftPlayer);
	}

	/**
	 * Removes a fixed list of keys from the GenericStore MEMDISKCACHE store. Each key is checked
	 * first, so a missing key is skipped, not treated as an error. The keys are independent, so
	 * their order does not matter. To clear a new cached feed here, add another check-and-remove
	 * pair with its key.
	 */
	public static void ClearCache(Context context) {
		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LAST_FOOTBALL_NEWS_IN, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LAST_FOOTBALL_NEWS_IN, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LAST_FOOTBALL_NEWS_OUT, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LAST_FOOTBALL_NEWS_OUT, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LAST_NON_FOOTBALL_NEWS, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LAST_NON_FOOTBALL_NEWS, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE, ProjectInfo.IRIB,
				context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE, ProjectInfo.IRIB,
					context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_PROGRAM_ENGLAND, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_PROGRAM_ENGLAND, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_PROGRAM_FRANCE, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_PROGRAM_FRANCE, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_PROGRAM_FUTSAL, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_PROGRAM_FUTSAL, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_PROGRAM_GERMANY, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_PROGRAM_GERMANY, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_PROGRAM_IRAN, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_PROGRAM_IRAN, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_PROGRAM_ITALY, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_PROGRAM_ITALY, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_PROGRAM_SPAIN, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_PROGRAM_SPAIN, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_TABLE_ENGLAND, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_TABLE_ENGLAND, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_TABLE_FRANCE, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_TABLE_FRANCE, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_TABLE_FUTSAL, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_TABLE_FUTSAL, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_TABLE_GERMANY, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_TABLE_GERMANY, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_TABLE_IRAN, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_TABLE_IRAN, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_TABLE_ITALY, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_TABLE_ITALY, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LEAGUE_TABLE_SPAIN, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LEAGUE_TABLE_SPAIN, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.ID_LIST_LIVE, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.ID_LIST_LIVE, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.ID_LIST_NEWS, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.ID_LIST_NEWS, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.LIVE_SCORES, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.LIVE_SCORES, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.NEWSPAPER, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.NEWSPAPER, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.TVPROGRAM, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.TVPROGRAM, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo._CACHE_MEDIA_LIST, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo._CACHE_MEDIA_LIST, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo._CACHE_EXTRA_CONTENT, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo._CACHE_EXTRA_CONTENT, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.BAD_WORDS, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.BAD_WORDS, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.ALL_FAVORITE_TEAMS, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.ALL_FAVORITE_TEAMS, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.ALL_TEAMS, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.ALL_TEAMS, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.TOP_STATS, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.TOP_STATS, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.GAME_DETAIL, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.GAME_DETAIL, context);
		}

		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.Rating_Team, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.Rating_Team, context);
		}
		// The trial counter kept by isTrial through Cache uses _CACHE_TRIAL_STATUS, which is not
		// one of the keys removed here.
		if (GenericStore.isCustomKeyExist(TYPE.MEMDISKCACHE,
				ProjectInfo.CONFIG, context)) {
			GenericStore.removeObject(TYPE.MEMDISKCACHE,
					ProjectInfo.CONFIG, context);
		}
	}

	/**
	 * Inflates item_custom_toast, puts msgStr into its tvMessage view in the FONT_BYEKAN typeface,
	 * and shows it centred vertically for the long duration. It must run on a thread that can
	 * create a Toast, in practice the UI thread.
	 */
	public static void CustomToast(Activity mActivity, String msgStr) {
		// The activity is kept in the static field after the toast is shown, until the next call
		// replaces it.
		ServiceTools.mActivity = mActivity;
		Toast toast = new Toast(ServiceTools.mActivity.getApplicationContext());
		// The layout is inflated with a null root and attachToRoot false, so it is not added to
		// any view tree; the toast shows it through setView.
		View layout = ServiceTools.mActivity.getLayoutInflater().inflate(
				R.layout.item_custom_toast, null, false);
		TextView tvMessage = (TextView) layout.findViewById(R.id.tvMessage);
		tvMessage.setTypeface(BaseActivity.FONT_BYEKAN);
		tvMessage.setText(msgStr);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Escapes a value as a JSON string literal with its surrounding quotes. A null String becomes
	 * the text "null" through String.valueOf and is then quoted, so the JSON gets the string
	 * "null" rather than a JSON null. Example: a"b becomes "a\"b".
	 */
	private static String quote(String value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * Builds the login request with RequestID 2 and ApplicationID 1. gcmid, Username, Email,
	 * Password and DeviceID are quoted. Timestamp is written as a bare number in whatever unit the
	 * caller used.
	 */
	public static String LoginPackage(String gcmid, String Username,
			String Password, String Email, long Timestamp, String DeviceID) {
		String package_format;
		package_format = "{\"RequestID\":2," + "\"ApplicationID\":1,"
				+ "\"RequestData\": {" + "\"gcmId\": " + quote(gcmid) + ","
				+ "\"username\":" + quote(Username) + "," + "\"email\":"
				+ quote(Email) + "," + "\"password\": " + quote(Password) + "},"
				+ "\"timestamp\": " + "" + String.valueOf(Timestamp) + ","
				+ "\"DeviceID\": " + quote(DeviceID) + "}";
		return package_format;
	}

	/**
	 * Builds the registration request with RequestID 1. It has the same outer shape as
	 * LoginPackage, but RequestData holds username, nickname and email and no password.
	 */
	public static String RegisterPackage(String Username, String Email,
			long Timestamp, String DeviceID, String Nickname) {
		String package_format;
		package_format = "{\"RequestID\":1," + "\"ApplicationID\":1,"
				+ "\"RequestData\":{" + "\"username\":" + quote(Username) + ","
				+ "\"nickname\":" + quote(Nickname) + "," + "\"email\":"
				+ quote(Email) + "},"
				+ "\"timestamp\":" + String.valueOf(Timestamp) + ","
				+ "\"DeviceID\": " + quote(DeviceID) + "}";
		return package_format;
	}

	/**
	 * Request IDs and section IDs are inserted unquoted, so UserId, RequestId, SectionId and
	 * SubSectionId must already be valid JSON values, such as digit strings. Example: UserId "12",
	 * codeVersion 5, RequestId "10", SectionId "3", SubSectionId "0", page 1 of size 20 gives
	 * {"userId":12,"AppVersion":5,"requestId":10,"requestData":{"sectionId":3,"subSectionId":0,"pageNumber":1,"pageSize":20}}.
	 */
	public static String GetCommentsPakage(String UserId, int codeVersion,
			String RequestId, String SectionId, String SubSectionId,
			int PageNumber, int PageSize) {
		String pakage_format;
		pakage_format = "{\"userId\":" + UserId + ",\"AppVersion\":"
				+ codeVersion + ",\"requestId\":" + RequestId
				+ ",\"requestData\":{\"sectionId\":" + SectionId
				+ ",\"subSectionId\":" + SubSectionId + ",\"pageNumber\":"
				+ String.valueOf(PageNumber) + ",\"pageSize\":"
				+ String.valueOf(PageSize) + "}}";
		return pakage_format;
	}

	/**
	 * Content, Username and Nickname are quoted, so the comment text can contain quotes and
	 * newlines. RequestId, SectionId and SubSectionId go in raw and must already be JSON values.
	 */
	public static String AddCommentPackage(int UserId, int codeVersion,
			String RequestId, String Content, String SectionId,
			String Username, String Nickname, String SubSectionId) {
		String pakage_format;
		pakage_format = "{" + "\"userId\":" + String.valueOf(UserId) + ","
				+ "\"AppVersion\":" + codeVersion + "," + "\"requestId\":"
				+ RequestId + "," + "\"requestData\":{" + "\"content\":"
				+ quote(Content) + "," + "\"sectionId\":" + SectionId + ","
				+ "\"username\":" + quote(Username) + "," + "\"nickname\":"
				+ quote(Nickname) + "," + "\"subSectionId\":" + SubSectionId + "}}";
		return pakage_format;
	}

	/**
	 * Actoin goes in raw, so it must already be a JSON value: a number, or a string with its
	 * quotes included. CommentId is written as a number under the key cmId.
	 */
	public static String UpdateCommentPackage(int UserId, int codeVersion,
			String RequestId, String Actoin, long CommentId) {
		String pakage_format;
		pakage_format = "{" + "\"userId\":" + String.valueOf(UserId) + ","
				+ "\"AppVersion\":" + codeVersion + "," + "\"requestId\":"
				+ RequestId + "," + "\"requestData\":{" + "\"action\":"
				+ Actoin + "," + "\"cmId\":" + String.valueOf(CommentId)
				+ "}}";
		return pakage_format;
	}

	/**
	 * Builds the forgot-password request with RequestID 3, quoting username and email. The outer
	 * shape matches LoginPackage.
	 */
	public static String ForgotPasswordPackage(String Username, String Email,
			long Timestamp, String DeviceID) {
		String package_format;
		package_format = "{\"RequestID\":3," + "\"ApplicationID\":1,"
				+ "\"RequestData\":{" + "\"username\":" + quote(Username) + ","
				+ "\"email\":" + quote(Email) + "},"
				+ "\"timestamp\":" + String.valueOf(Timestamp) + ","
				+ "\"DeviceID\": " + quote(DeviceID) + "}";
		return package_format;
	}

	/**
	 * Builds the profile update with RequestID 4. It adds AppVersion and DeviceToken to the outer
	 * object. Avatar is concatenated as a Boolean, so true, false and null become the JSON
	 * literals true, false and null.
	 */
	public static String UpdateProfilePackage(long UserId, String CurrentPass,
			String NewPassword, String Nickname, String Mobile,
			int codeVersion, long Timestamp, String DeviceID, String GcmID,
			Boolean Avatar) {
		String package_format;
		package_format = "{\"RequestID\":4," + "\"ApplicationID\":1,"
				+ "\"RequestData\":{" + "\"userId\":" + String.valueOf(UserId)
				+ "," + "\"password\":" + quote(NewPassword) + ","
				+ "\"nickname\":" + quote(Nickname) + "," + "\"currentpass\":"
				+ quote(CurrentPass) + "," + "\"mobile\":" + quote(Mobile) + ","
				+ "\"avatar\":" + Avatar + "}," + "\"AppVersion\":"
				+ codeVersion + "," + "\"timestamp\":"
				+ String.valueOf(Timestamp) + "," + "\"DeviceID\":"
				+ quote(DeviceID) + "," + "\"DeviceToken\":" + quote(GcmID) + "}";
		return package_format;
	}

	/**
	 * Builds a request with the fixed requestId 17 and fileSection userAvatar. It mixes lowercase
	 * userId and requestId with uppercase ApplicationID, AppVersion, DeviceID and DeviceToken
	 * keys.
	 */
	public static String UploadAvatarPackage(long UserId, String Username,
			int codeVersion, String DeviceID, String GcmID) {
		String package_format;
		package_format = "{\"userId\":" + String.valueOf(UserId) + ","
				+ "\"requestId\":17,"
				+ "\"ApplicationID\":1,"
				+ "\"requestData\":{"
				+ "\"fileSection\":\"userAvatar\"," + "\"username\":"
				+ quote(Username) + "},"
				+ "\"AppVersion\":" + codeVersion + "," + "\"DeviceID\":"
				+ quote(DeviceID) + "," + "\"DeviceToken\":" + quote(GcmID)
				+ "}";
		return package_format;
	}

	/**
	 * GameId, CountTeam1 and CountTeam2 go in raw as t1 and t2, so the caller must pass numeric
	 * text. A score of 2 to 1 gives "t1":2,"t2":1.
	 */
	public static String AddPredictionPackage(int UserId, String RequestId,
			String GameId, String CountTeam1, String CountTeam2) {
		String pakage_format;
		pakage_format = "{" + "\"userId\":" + String.valueOf(UserId) + ","
				+ "\"requestId\":" + RequestId + "," + "\"requestData\":{"
				+ "\"gameId\":" + GameId + "," + "\"t1\":" + CountTeam1 + ","
				+ "\"t2\":" + CountTeam2 + "}}";
		return pakage_format;
	}

	/**
	 * Unlike AddPredictionPackage, GameId is quoted here, so the server receives it as a JSON
	 * string. Team1 and Team2 do not appear in the output.
	 */
	public static String GetPredictionPackage(int UserId, String RequestId,
			String GameId, String Team1, String Team2) {
		String pakage_format;
		pakage_format = "{" + "\"userId\":" + String.valueOf(UserId) + ","
				+ "\"requestId\":" + RequestId + "," + "\"requestData\":{"
				+ "\"gameId\":" + quote(GameId) + "}" + "}";
		return pakage_format;
	}

	/**
	 * Builds a request with only userId, AppVersion and a raw requestId, and no requestData.
	 */
	public static String GetAllFavoriteTeamPackage(int UserId, int codeVersion,
			String RequestId) {
		String package_format;
		package_format = "{\"userId\":" + String.valueOf(UserId) + ","
				+ "\"AppVersion\":" + codeVersion + "," + "\"requestId\":"
				+ RequestId + "}";
		return package_format;
	}

	/**
	 * The team is sent raw as teamId, and the push token is quoted as gcmId inside requestData.
	 */
	public static String GetAddOrRemoveFavoriteTeamPackage(String gcmid,
			int UserId, int codeVersion, String RequestId, String TeamId) {
		String package_format;
		package_format = "{\"userId\":" + String.valueOf(UserId) + ","
				+ "\"AppVersion\":" + codeVersion + "," + "\"requestId\":"
				+ RequestId + "," + "\"requestData\": {" + "\"gcmId\": "
				+ quote(gcmid) + "," + "\"teamId\":" + TeamId + "}}";
		return package_format;
	}

	/**
	 * codeVersion is accepted but not written into the output. Only userId, a raw requestId and a
	 * raw teamId are sent.
	 */
	public static String GetTeamDetailsPackage(int UserId, int codeVersion,
			String RequestId, String TeamId) {
		String package_format;
		package_format = "{\"userId\":" + String.valueOf(UserId) + ","
				+ "\"requestId\":" + RequestId + "," + "\"requestData\":{"
				+ "\"teamId\":" + TeamId + "}}";
		return package_format;
	}

	/**
	 * Market categories: {"userId":0,"requestId":8}. RequestId goes in raw.
	 */
	public static String GetCategoriesMarketPackage(int UserId, String RequestId) {
		String package_format;
		package_format = "{\"userId\":" + String.valueOf(UserId) + ","
				+ "\"requestId\":" + RequestId + "}";
		return package_format;
	}

	/**
	 * Market products of one category, 0 for all: {"userId":0,"requestId":7,"requestData":
	 * {"categoryId":3}}.
	 */
	public static String GetProductsMarketPackage(int UserId, String RequestId, long CategoryId) {
		String package_format;
		package_format = "{\"userId\":" + String.valueOf(UserId) + ","
				+ "\"requestId\":" + RequestId + "," + "\"requestData\":{"
				+ "\"categoryId\":" + String.valueOf(CategoryId) + "}}";
		return package_format;
	}

	/**
	 * Payment page of a product: {"userId":12,"requestId":9,"requestData":{"productId":5,
	 * "count":1}}.
	 */
	public static String PaymentProductPackage(int UserId, String RequestId, int Count, long ProductId) {
		String package_format;
		package_format = "{\"userId\":" + String.valueOf(UserId) + ","
				+ "\"requestId\":" + RequestId + "," + "\"requestData\":{"
				+ "\"productId\":" + String.valueOf(ProductId) + ","
				+ "\"count\":" + String.valueOf(Count) + "}}";
		return package_format;
	}

	/**
	 * Uses the uppercase envelope like LoginPackage, but RequestId comes from the caller and is
	 * inserted raw. The userId and the quoted gcmId sit inside RequestData.
	 */
	public static String UpdateGCMPackage(int UserId, int codeVersion,
			String RequestId, String gcmid, long Timestamp, String DeviceID) {
		String package_format;
		package_format = "{" + "\"RequestID\":" + RequestId + ","
				+ "\"AppVersion\":" + codeVersion + "," + "\"ApplicationID\":1,"
				+ "\"RequestData\":{" + "\"userId\":" + String.valueOf(UserId)
				+ "," + "\"gcmId\":" + quote(gcmid) + "},"
				+ "\"timestamp\":" + String.valueOf(Timestamp) + ","
				+ "\"DeviceID\":" + quote(DeviceID) + "}";
		return package_format;
	}

	/**
	 * PaymentInfo is wrapped in braces without escaping, so it must be the inner text of a JSON
	 * object. Example: "ref":"x1" becomes "paymentInfo":{"ref":"x1"}. amount and storeName are
	 * quoted, so an amount of 1000 is sent as the string "1000".
	 */
	public static String UpdatePaymentInfo(int UserId, int codeVersion,
			String GcmId, long Timestamp, String DeviceId, String PaymentInfo,
			String amount, String storeName) {
		String package_format;
		// The request ID is fixed at 120 and payFor is fixed at toopMembership, so this builder
		// produces only that one kind of payment report.
		String RequestId = "120";
		package_format = "{" + "\"RequestID\":" + RequestId + ","
				+ "\"ApplicationID\":1," + "\"RequestData\":{\"userId\":"
				+ UserId + "," + "\"paymentInfo\":{" + PaymentInfo + "},"
				+ "\"amount\":" + quote(amount) + "," + "\"storeName\":"
				+ quote(storeName) + "," + "\"payFor\":\"toopMembership\"},"
				+ "\"AppVersion\":" + codeVersion + "," + "\"timestamp\":"
				+ String.valueOf(Timestamp) + "," + "\"DeviceID\":"
				+ quote(DeviceId) + "," + "\"DeviceToken\":" + quote(GcmId) + "}";
		return package_format;
	}

	/**
	 * Uses the uppercase envelope with a fixed RequestID of 7 and only userId in RequestData.
	 */
	public static String GetUserInfo(int UserId, int codeVersion,
			String GcmId, long Timestamp, String DeviceId) {
		String package_format;
		String RequestId = "7";
		package_format = "{" + "\"RequestID\":" + RequestId + ","
				+ "\"ApplicationID\":1," + "\"RequestData\":{\"userId\":"
				+ UserId + "}," + "\"AppVersion\":" + codeVersion + ","
				+ "\"timestamp\":" + String.valueOf(Timestamp) + ","
				+ "\"DeviceID\":" + quote(DeviceId) + "," + "\"DeviceToken\":"
				+ quote(GcmId) + "}";
		return package_format;
	}

	/**
	 * Has no request ID or RequestData. It is a flat object of username, userId, AppVersion,
	 * timestamp, DeviceToken and DeviceID.
	 */
	public static String PostUserData(int UserId, String Username,
			int codeVersion, String GcmId, long Timestamp, String DeviceId) {
		String package_format;
		package_format = "{" + "\"username\":" + quote(Username) + ","
				+ "\"userId\":" + UserId + "," + "\"AppVersion\":"
				+ codeVersion + "," + "\"timestamp\":"
				+ String.valueOf(Timestamp) + "," + "\"DeviceToken\":"
				+ quote(GcmId) + "," + "\"DeviceID\":" + quote(DeviceId) + "}";

		return package_format;
	}

	/**
	 * Takes the time in seconds, not milliseconds, unlike ConvertLongToPersianNumberDate. It
	 * returns year/month/day with no zero padding, so single-digit months and days stay one
	 * character long.
	 */
	public static String DateTimeToPersian(long datetime) {
		Calendar c = Calendar.getInstance();
		// Multiplies by 1000 to turn seconds into the milliseconds that Calendar expects. The
		// result is a long, so it does not overflow for realistic times.
		c.setTimeInMillis(datetime * 1000);

		CivilDate cdate = new CivilDate(c);
		PersianDate pdate = DateConverter.civilToPersian(cdate);

		return new StringBuilder().append(pdate.getYear()).append("/")
				.append(pdate.getMonth()).append("/")
				.append(pdate.getDayOfMonth()).toString();
	}

	/**
	 * Needs the ACCESS_NETWORK_STATE permission. It returns false when there is no active network.
	 */
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as online, so a request made right after
		// this check can still fail.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * method is used for checking valid email id format.
	 * 
	 * @param email
	 * @return true for valid false for invalid
	 */
	public static boolean isEmailValid(CharSequence email) {
		// Uses the platform's built-in email pattern. The whole sequence has to match, not just
		// part of it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/**
	 * Takes milliseconds. Times less than a day away are shown as a relative count, and older
	 * times as a full time and Persian date.
	 */
	public static String ConvertTimestampToPersianFormat (Context ctx, long lDate)
	{
		String output ="";
		Date date = new Date (lDate);
		Date now = new Date();
		// The difference is made absolute, so a time 5 minutes in the future also gives the
		// "minutes ago" text.
		long diff = date.getTime() - now.getTime();
		if (diff < 0)
			diff *= -1;
		// All three units use integer division of the same difference. Example: 7,500,000 ms gives
		// 2 hours, 125 minutes and 7,500 seconds.
		long diffByHour =diff / (1000 * 60 * 60);
		long diffByMin = diff/(1000 * 60);
		long diffBySec = diff/(1000);
		// The first branch that fits wins: under 60 seconds shows seconds, under 1 hour shows
		// minutes, and under 23 hours shows hours. A difference of 23 hours or more, even one
		// short of a full day, goes to the full date. Example: 90,000 ms gives 0 hours and 1
		// minute, so the text is 1 followed by the MinutesAgo string.
		if(diffByMin < 1)
		{
			output = String.valueOf(diffBySec) + " " +  ctx.getString(R.string.SecondsAgo);
		}
		
		else if(diffByHour < 1)
		{
			// diffByMin is at least 1 here, because the seconds branch took everything below one
			// minute.
			output = String.valueOf(diffByMin) + " " + ctx.getString(R.string.MinutesAgo);
		}
		else if(diffByHour < 23)
		{
			output = String.valueOf(diffByHour) + " " + ctx.getString(R.string.HoursAgo);
		}
		else
		{
			 // The date branch takes the hour and minute from java.util.Date in the default time
			 // zone and the day, month name and year from the Persian conversion.
			 CivilDate cDate = new CivilDate(lDate);
			 PersianDate pDate = DateConverter.civilToPersian(cDate);
			 // Minutes are not zero-padded, so 9:05 is shown as 9:5.
			 output =  String.valueOf(date.getHours()) +":"+ date.getMinutes() + " " + pDate.getDayOfMonth() + " " 
					 +  pDate.getMonthName() +" " + pDate.getYear();
		}
		return output;
	}
	
	
	/**
	 * Makes a ListView exactly as tall as all of its rows, typically so it can sit inside a
	 * scrolling parent. It does nothing when no adapter is set. It must run after the view has
	 * layout params, because it changes their height.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null)  return;
	    int totalHeight = 0;
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
	        // Passing a null convertView makes the adapter build a new row view for every
	        // position, so the cost grows with the item count.
	        View listItem = listAdapter.getView(i, null, listView);
	        // measure(0, 0) uses the UNSPECIFIED mode for both sides, so each row reports its
	        // natural height instead of a height fitted to the list's width.
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // Adds one divider between each pair of rows. Example: three rows of 40 px with 2 px
	    // dividers give 120 + 2 * 2 = 124. An empty adapter gives 0, because Math.max keeps the
	    // divider count from going negative.
	    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount()-1));
	    listView.setLayoutParams(params);
	}
	
	/**
	 * Takes milliseconds. It returns the day, Persian month name and year, with two spaces after
	 * the day.
	 */
	public static String ConvertLongToPersianDate (long time)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		
		CivilDate civi = new CivilDate();
		civi.setCalendar(calendar);
		PersianDate persian=DateConverter.civilToPersian(civi);
		
		return persian.getDayOfMonth() + "  " + persian.getMonthName() + " " + persian.getYear();
	}
	
	/**
	 * Takes milliseconds, where DateTimeToPersian takes seconds. The output is year/month/day with
	 * no padding.
	 */
	public static String ConvertLongToPersianNumberDate (long time)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		
		CivilDate civi = new CivilDate();
		civi.setCalendar(calendar);
		PersianDate persian=DateConverter.civilToPersian(civi);
		
		return persian.getYear() + "/" + persian.getMonth() + "/" + persian.getDayOfMonth();
	}
	
	/**
	 * Formats the hour in 24-hour form with zero padding, using the default locale and time zone.
	 * Example: 9:05 PM becomes 21:05.
	 */
	public static String ConvertLongToPersianHours (long time)
	{
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}
	
	/**
	 * Reads this app's own versionCode, which the request builders take as codeVersion.
	 */
	public static int getAppCodeVersion(Context ctx)
	{
		try {
		    PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		    return  pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		    // The app is always looking up its own package name, so this exception path is not
		    // expected. If it happens, the exception is rethrown unchecked instead of returning a
		    // made-up version.
		    throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * The request code for the resolution dialog. The result comes back to the activity's
	 * onActivityResult with this code.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 500;
	/**
	 * Returns true only when Play services report SUCCESS. It returns false even when a fix-up
	 * dialog is shown, so callers should not go on to use Play services right away.
	 */
	public static boolean checkPlayServices(Activity activity)
	{
		boolean result = true;
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
	    if (resultCode != ConnectionResult.SUCCESS) 
	    {
	    	result = false;
	        // A recoverable error shows the platform dialog. An unrecoverable one is only logged,
	        // and the user sees nothing.
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode,activity,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Log.i("GCM", "This device is not supported.");
	        }
	    
	    }
	    return result;
	}
	
	/**
	 * The end year comes from the current system clock, so it changes at the new year without any
	 * change to the code.
	 */
	public static String getFooterText ()
	{
		Calendar c = Calendar.getInstance();    
		int year = c.get(Calendar.YEAR);
		return  "Copyright \u00a9 2010 - " + year + " sportsmaker.example";
	}	
	
	/**
	 * Each element of content is one media type holding a sections array and a covers array. Both
	 * arrays are read with the same five fields per item.
	 */
	public static ArrayList<MediaTypeObj> parseMedia (JSONArray content)
	{
		  ArrayList<MediaTypeObj> types = new ArrayList<MediaTypeObj>();
		try{	
			
			for (int j=0; j < content.length() ; j++)
			{
				// Each element is read as text and parsed again, so an element stored as a JSON
				// string that holds an object parses the same way as a nested object.
				JSONObject jtype = new JSONObject(content.getString(j));
				
				JSONArray jsecs = new JSONArray(jtype.getString(BaseActivity.TAG_MEDIA_SECTIONS));
				
				ArrayList<MediaObj> secs = new ArrayList<MediaObj>();
				for (int i=0; i < jsecs.length() ; i++)
				{
					JSONObject jItem = new JSONObject(jsecs.getString(i));
					MediaObj item = new MediaObj();
					item.setId(jItem.getInt(BaseActivity.TAG_MEDIA_ID));
					item.setTitle(jItem.getString(BaseActivity.TAG_MEDIA_TITLE));
					item.setType(jItem.getString(BaseActivity.TAG_MEDIA_TYPE));
					item.setThumbLink(jItem.getString(BaseActivity.TAG_MEDIA_THUMBLINK));
					item.setMetaData(jItem.getString(BaseActivity.TAG_MEDIA_METADATA));
					secs.add(item);
				}
				
				JSONArray jcovs = new JSONArray(jtype.getString(BaseActivity.TAG_MEDIA_COVERS));
				
				ArrayList<MediaObj> covs = new ArrayList<MediaObj>();
				for (int i=0; i < jcovs.length() ; i++)
				{
					JSONObject jItem = new JSONObject(jcovs.getString(i));
					MediaObj item = new MediaObj();
					item.setId(jItem.getInt(BaseActivity.TAG_MEDIA_ID));
					item.setTitle(jItem.getString(BaseActivity.TAG_MEDIA_TITLE));
					item.setType(jItem.getString(BaseActivity.TAG_MEDIA_TYPE));
					item.setThumbLink(jItem.getString(BaseActivity.TAG_MEDIA_THUMBLINK));
					item.setMetaData(jItem.getString(BaseActivity.TAG_MEDIA_METADATA));
					covs.add(item);
				}
				
				// A type is added only after both of its arrays have parsed, so an entry that
				// fails partway is left out completely.
				MediaTypeObj type = new MediaTypeObj();
				type.setSections(secs);
				type.setCovers(covs);
				
				types.add(type);
			}
			
		}catch (Exception e) {
		}
		// Any error stops the loop and is ignored. The list then holds only the types parsed
		// before the failure, and it is empty if the first one fails.
		return types;
	}
	
	/**
	 * Parses the same five fields per item as parseMedia, but from a flat array. If any field is
	 * missing or has the wrong type, parsing stops, and the items read before that point are
	 * returned.
	 */
	public static ArrayList<MediaObj> parseMediaSections (JSONArray sections)
	{
		  ArrayList<MediaObj> items = new ArrayList<MediaObj>();
		try{	
			for (int i=0; i < sections.length() ; i++)
			{
				JSONObject jItem = new JSONObject(sections.getString(i));
				MediaObj item = new MediaObj();
				item.setId(jItem.getInt(BaseActivity.TAG_MEDIA_ID));
				item.setTitle(jItem.getString(BaseActivity.TAG_MEDIA_TITLE));
				item.setType(jItem.getString(BaseActivity.TAG_MEDIA_TYPE));
				item.setThumbLink(jItem.getString(BaseActivity.TAG_MEDIA_THUMBLINK));
				item.setMetaData(jItem.getString(BaseActivity.TAG_MEDIA_METADATA));
				items.add(item);
			}
			
		}catch (Exception e) {
		}
		return items;
	}
	
	/**
	 * Unlike checkApp, this takes its context as a parameter and does not depend on the
	 * constructor having run.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Counts trial launches in the cache. The first call stores 1 and returns true. Each later
	 * call returns true and adds 1 while the stored value is at most MAX_TRIAL_TRY. Once the value
	 * exceeds it, the call returns false and the value stops changing. With a maximum of 3, four
	 * calls return true and the fifth returns false.
	 */
	public static boolean isTrial(Context ctx) 
	{
		// Starts as true, so a stored entry without the trial_try key, or one that fails to parse
		// as JSON, still counts as a trial and leaves the stored value unchanged.
		boolean isTrial = true;
		String tag_trial_try = "trial_try";
		if (Cache.IsCheckCache(ctx, ProjectInfo._CACHE_TRIAL_STATUS))
		{
			// Cache already exists
			try {
				JSONObject jObject = new JSONObject(Cache.GetDataCache(ctx,
						ProjectInfo._CACHE_TRIAL_STATUS));
				if (jObject.has(tag_trial_try))
				{
					int trial_try = jObject.getInt(tag_trial_try);
					// The comparison uses <=, so a stored value equal to MAX_TRIAL_TRY still
					// passes once more and is raised to MAX_TRIAL_TRY + 1.
					if (trial_try <= ProjectInfo.MAX_TRIAL_TRY)
					{
						isTrial = true;
						jObject.put(tag_trial_try, jObject.getInt(tag_trial_try) + 1);
						CacheObject cData = new CacheObject();
						cData.setData(jObject.toString());
						Cache.SaveMapCache(ctx, ProjectInfo._CACHE_TRIAL_STATUS, cData);
					}
					else
					{
						isTrial = false;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		else 
		{
			// Cache does not exist, first trial
			int count = 1;
			try {
				JSONObject jObject = new JSONObject();
				jObject.put(tag_trial_try, count);
				
				CacheObject cData = new CacheObject();
				// Only this first save sets a creation time. Later updates save a fresh
				// CacheObject with just the data set.
				cData.setCreatedAt(System.currentTimeMillis());
				cData.setData(jObject.toString());
				Cache.SaveMapCache(ctx, ProjectInfo._CACHE_TRIAL_STATUS, cData);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			isTrial = true;
		}
		
		return isTrial;
	}

	/**
	 * Returns a 100 by 100 bitmap drawable filled with one ARGB color. Passing the resources lets
	 * the drawable take the screen density into account.
	 */
	public static Drawable getColorDrawable(Context ctx,int color)
	{
		int bitmap_size = 100;
		Bitmap bitmap = Bitmap.createBitmap(bitmap_size, bitmap_size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(new Rect(0, 0, bitmap_size, bitmap_size), paint);
        // Each call allocates a new bitmap, so the drawable is not shared between callers.
        return new BitmapDrawable(ctx.getResources(), bitmap);
	}

	/**
	 * Reads the array under TAG_SECTIONS in lowercase and keeps only entries whose active flag is
	 * true, in their array order. The position field is stored but not used for sorting.
	 */
	public static ArrayList<Sections> parseContentSections(JSONObject content)
	{

		ArrayList<Sections> arraySection = new ArrayList<Sections>();

		try {
			JSONArray jArraySection = content.getJSONArray(BaseActivity.TAG_SECTIONS.toLowerCase());

			for (int i = 0; i < jArraySection.length(); i++)
			{
				Sections section = new Sections();
				JSONObject jobjSection = jArraySection.getJSONObject(i);
				// Inactive entries are skipped before any other field is read, so they may leave
				// out title, url, icon or position without breaking the parse.
				if (jobjSection.getBoolean(BaseActivity.TAG_ACTIVE) == true)
				{
					section.setTitle(jobjSection.getString(BaseActivity.TAG_TITLE));
					section.setUrl(jobjSection.getString(BaseActivity.TAG_URL));
					section.setIcon(jobjSection.getString(BaseActivity.TAG_ICON));
					section.setActive(jobjSection.getBoolean(BaseActivity.TAG_ACTIVE));
					section.setPosition(jobjSection.getInt(BaseActivity.TAG_POSITION));
					arraySection.add(section);
				}
			}
		} 
		catch (Exception e) 
		{ 
			// Any error, including a missing sections array or a missing field in an active entry,
			// stops the loop. The sections collected up to that point are returned.
			Log.e("Tag Failed Section", e.getMessage()); 
		}


		return arraySection;
	}
}
