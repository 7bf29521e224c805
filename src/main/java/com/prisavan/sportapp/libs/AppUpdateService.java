/*
 * Fetches a remote JSON config, caches it under ProjectInfo.CONFIG, and uses its fields to force a
 * reinstall below a minimum version, announce a newer version and show a server-sent news
 * notification. Each getter re-reads and parses the cached config on every call. When the cache or
 * key is missing or parsing fails, it falls back to 1, 0 or an empty string. The context sits in a
 * static field shared by all instances and static methods, so the constructor or CheckMinForclose
 * call that ran last decides the context every method uses. A successful fetch runs CheckMin first
 * and runs the other two checks only when no reinstall screen was opened.
 */
package com.prisavan.sportapp.libs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.prisavan.sportapp.ApplicationUrl;
import com.prisavan.sportapp.BaseActivity;
import com.prisavan.sportapp.DialogNotificationActivity;
import com.prisavan.sportapp.NewInstallActivity;
import com.prisavan.sportapp.R;
import com.prisavan.sportapp.common.AdPlacement;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.NotificationData;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.wareninja.opensource.genericstore.GenericStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateService {
	/**
	 * Must be set by the context constructor or CheckMinForclose before any method runs; the
	 * no-argument constructor leaves whatever value an earlier call stored.
	 */
	private static Context mContext;

	public AppUpdateService() {
	}

	public AppUpdateService(Context context) {
		mContext = context;
	}

	/**
	 * When Cache.IsCheckCache reports false for the config key, a fetch starts at once; otherwise
	 * CheckMin is tried against the cached config first, and a fetch starts only if it did not
	 * open the reinstall screen.
	 */
	public void CheckAppVersion() {
		if (!Cache.IsCheckCache(mContext, ProjectInfo.CONFIG)) {
			RunAsyntask();
		} else {
			if (!CheckMin())
				RunAsyntask();
		}
	}

	public void RunAsyntask() {
		AsyncCustomVer asyncCustom = new AsyncCustomVer();
		asyncCustom.execute();
	}

	/**
	 * Forces a reinstall when the installed version is below the minimum
	 * supported version.
	 * 
	 * @return true if the reinstall screen was started
	 */
	public boolean CheckMin() {
		boolean retMin = false;
		// Example: installed versionCode 3 and cached minimum 5 give 3 < 5, so the reinstall
		// screen opens; with no cached config the minimum defaults to 1, which no installed code
		// of 1 or more falls below.
		if (getCurrentVersionCode() < getMinVersionCode()) {
			Intent intent = new Intent(mContext, NewInstallActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because mContext may be a non-Activity context,
			// from which Android requires a new task to start an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("MSG", getMinVersionMsg());
			intent.putExtra("URL", getDownloadUrl());

			ServiceTools.ClearCache(mContext);
			ServiceTools.SetCancelALarm(mContext, BaseActivity.LIVE_BRODCAST_ID);
			mContext.startActivity(intent);
			retMin = true;
		}
		return retMin;
	}

	public void CheckApp() {
		// A missing or unreadable latest-version key yields 1, so the update notification appears
		// only when the config names a higher code, for example 7 against an installed 6.
		if (getCurrentVersionCode() < getLastVersionCode()) {

			NotificationData notification = new NotificationData(mContext);
			notification.SetNotification(R.drawable.ic_notification_update, mContext.getString(R.string.NewSoft), getAppVersionMsg(),
					ApplicationUrl.class, BaseActivity.APP_NOTIFICATION_ID, getDownloadUrl(), R.raw.news);
		}
	}

	public void CheckNotification() {
		// The last shown id is kept in shared preferences with default 0, and a notification
		// appears only when the config id differs from it and is nonzero; the id is stored before
		// posting. Example: stored 4 and config 5 stores 5 and notifies, the next run sees 5 == 5
		// and does nothing, and a config without the key gives 0 and leaves the stored 4 alone.
		if (!(GenericStore.getCustomInt(BaseActivity.NEWS_NOTIFICATION, 0, mContext) == getNotificationId())) {
			if (getNotificationId() != 0) {
				GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, BaseActivity.NEWS_NOTIFICATION, getNotificationId(), mContext);
				NotificationData notification = new NotificationData(mContext);
				notification.SetNotification(R.drawable.ic_notification_alarm, mContext.getString(R.string.NewNews), getNotificationMsg(),
						DialogNotificationActivity.class, BaseActivity.NEWS_NNOTIFICATION_ID, getDownloadUrlNotication(), R.raw.news);
			}
		}
	}

	/**
	 * Sets the shared static context, then only closes the given activity when the installed
	 * version is below the cached minimum, without opening the reinstall screen or clearing any
	 * cache.
	 */
	public static void CheckMinForclose(Activity activity, Context ctx) {

		mContext = ctx;
		if (getCurrentVersionCode() < getMinVersionCode()) {
			activity.finish();
		}
	}

	public static int getCurrentVersionCode() {
		// If the package lookup fails the code falls back to 1, which never counts as below the
		// default minimum of 1.
		int VCode = 1;
		try {
			VCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return VCode;
	}

	public static String getCurrentVersionName() {
		String VName = "1.0";
		try {
			VName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return VName;
	}

	private static int getMinVersionCode() {
		int VMin = 1;
		try {
			String valData = Cache.GetDataCache(mContext, ProjectInfo.CONFIG);
			JSONObject jsonObject = new JSONObject(valData);
			VMin = jsonObject.getInt(BaseActivity.TAG_MIN_VERSION);
		} catch (Exception e) {
		}
		return VMin;
	}

	private int getLastVersionCode() {
		int VApp = 1;
		try {
			String valData = Cache.GetDataCache(mContext, ProjectInfo.CONFIG);
			JSONObject jsonObject = new JSONObject(valData);
			VApp = jsonObject.getInt(BaseActivity.TAG_APPVERSION);
		} catch (Exception e) {
		}
		return VApp;
	}

	private int getNotificationId() {
		// 0 also means "no notification" in CheckNotification, so a missing key or failed parse
		// suppresses it.
		int NoftiID = 0;
		try {
			String valData = Cache.GetDataCache(mContext, ProjectInfo.CONFIG);
			JSONObject jsonObject = new JSONObject(valData);
			NoftiID = jsonObject.getInt(BaseActivity.TAG_NOTIFICATION_ID);
		} catch (Exception e) {
		}
		return NoftiID;
	}

	private String getMinVersionMsg() {
		String VMinMsg = "";
		try {
			String valData = Cache.GetDataCache(mContext, ProjectInfo.CONFIG);
			JSONObject jsonObject = new JSONObject(valData);
			VMinMsg = jsonObject.getString(BaseActivity.TAG_MIN_VERSION_MSG);
		} catch (Exception e) {
		}
		return VMinMsg;
	}

	private String getAppVersionMsg() {
		String VAppMsg = "";
		try {
			String valData = Cache.GetDataCache(mContext, ProjectInfo.CONFIG);
			JSONObject jsonObject = new JSONObject(valData);
			VAppMsg = jsonObject.getString(BaseActivity.TAG_APP_VERSION_MSG);
		} catch (Exception e) {
		}
		return VAppMsg;
	}

	private String getNotificationMsg() {
		String NotiMsg = "";
		try {
			String valData = Cache.GetDataCache(mContext, ProjectInfo.CONFIG);
			JSONObject jsonObject = new JSONObject(valData);
			NotiMsg = jsonObject.getString(BaseActivity.TAG_NOTIFICATION);
		} catch (Exception e) {
		}
		return NotiMsg;
	}

	private String getDownloadUrl() {
		String VDUrl = "";
		try {
			String valData = Cache.GetDataCache(mContext, ProjectInfo.CONFIG);
			JSONObject jsonObject = new JSONObject(valData);
			VDUrl = jsonObject.getString(BaseActivity.TAG_DOWNLOAD_URL);
		} catch (Exception e) {
		}
		return VDUrl;
	}

	private String getDownloadUrlNotication() {
		String NDUrl = "";
		try {
			String valData = Cache.GetDataCache(mContext, ProjectInfo.CONFIG);
			JSONObject jsonObject = new JSONObject(valData);
			NDUrl = jsonObject.getString(BaseActivity.TAG_NOTIFICATION_URL);
		} catch (Exception e) {
		}
		return NDUrl;
	}

	public void Download(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			// If no app can open the given URL, a fixed store page is opened instead.
			intent.setData(Uri.parse(url));
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse("http://getbazaar.com/fa/index.html"));
			mContext.startActivity(intent);
		}
	}

	/**
	 * Any exception ends parsing and is only logged, so the list keeps the entries built before
	 * the failing element; for example, a third element without the time key returns the first
	 * two, and a missing config returns an empty list.
	 */
	public static ArrayList<AdPlacement> getListAdPlacement() {
		ArrayList<AdPlacement> arrayPlacement = new ArrayList<AdPlacement>();
		try {
			String valData = Cache.GetDataCache(mContext, ProjectInfo.CONFIG);
			JSONObject jsonObject = new JSONObject(valData);

			JSONArray jArrayPlacement = jsonObject.getJSONArray(BaseActivity.TAG_ADPLACEMENT);
			for (int i = 0; i < jArrayPlacement.length(); i++) {
				AdPlacement item = new AdPlacement();
				JSONObject jobjPlacement = jArrayPlacement.getJSONObject(i);
				item.setId(jobjPlacement.getString(BaseActivity.TAG_ID));
				item.setUrl(jobjPlacement.getString(BaseActivity.TAG_URL));
				item.setActive(jobjPlacement.getBoolean(BaseActivity.TAG_ACTIVE));
				item.setTime(jobjPlacement.getInt(BaseActivity.TAG_TIME_AD));
				arrayPlacement.add(item);
			}
		} catch (Exception e) {

			Log.e("Tag Failed Section", e.getMessage());
		}

		return arrayPlacement;
	}

	public class AsyncCustomVer extends AsyncTask<String, String, Boolean> {

		/**
		 * Starts as the literal "null" that doInBackground tests against, so an exception from the
		 * fetch leaves this sentinel and a false result.
		 */
		private String json = "null";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;

			ContentValues values = new ContentValues();
			try {

				json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_UPDATE, false);
				// Only a response other than the literal "null" is saved and counts as success,
				// so a failed fetch keeps the last config and the follow-up checks run only after
				// a real fetch.
				if (!json.equals("null")) {
					Cache.SaveCache(mContext, ProjectInfo.CONFIG, json);
					status = true;
				}

			} catch (Exception e) {
				Log.e("Failed in Get FavoriteTeams", e.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (!CheckMin()) {
					CheckNotification();
					CheckApp();
				}

			}
		}

	}

}
