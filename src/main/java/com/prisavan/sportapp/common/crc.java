/*
 * Tracks this install's activation state through small values in the cache and runs the activation
 * request. The status is an integer stored as text, and a separate boolean records whether an
 * activation request was made. Both getters create their entry with a default on first read, so
 * later reads never find it missing. CheckRequestAsyncTask sends the device id on a worker thread,
 * then finishes its work on the UI thread.
 */
package com.prisavan.sportapp.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.prisavan.sportapp.BaseActivity;
import com.prisavan.sportapp.MainActivity;
import com.prisavan.sportapp.R;

import java.io.File;

public class crc {
	
	
	private static String sFilename = "crcStatus";
	private static String actmailFilename = "crcActMailStatus";

	public static String pName = BaseActivity.getpName();
	
	/**
	 * Read once, at class load. _Path_1 copies this value, and crcMarketFileValidate requires
	 * cached paths to begin with it.
	 */
	public static String rPath = Environment.getExternalStorageDirectory().toString();

	public static String _Path_1 = rPath;	
	
	private static String c_bApp = "bApp";
	
	//************************************************************************************
	public static int crcGetStatus(Context ctx)
	{		
		Boolean exist = Cache.IsCheckCache(ctx, sFilename);
		if(!exist)
			Cache.SaveCache(ctx, sFilename, "0");		
		
		// First call on a fresh install: the entry is created as "0", so this returns 0. Text that
		// is not an integer makes Integer.valueOf throw NumberFormatException.
		int s = Integer.valueOf(Cache.GetDataCache(ctx, sFilename));		
		return s;
	}


	//************************************************************************************
	public static void crcSetActRequestStatus(Context ctx,Boolean status)
	{
		Cache.SaveCache(ctx, actmailFilename, String.valueOf(status));
	}
	//************************************************************************************
	public static Boolean crcGetActRequestStatus(Context ctx)
	{
		Boolean exist = Cache.IsCheckCache(ctx, actmailFilename);
		if(!exist)
			Cache.SaveCache(ctx, actmailFilename, String.valueOf(false));
		
		// Boolean.valueOf returns true only for "true" in any letter case. Any other text gives
		// false.
		Boolean s = Boolean.valueOf(Cache.GetDataCache(ctx, actmailFilename));
		return s;
	}
	
	
	//************************************************************************************
	/**
	 * Whether this copy holds its market file, which entitles it to ask for activation: the path
	 * cached under bApp must name a non-empty file under the external storage root. With no such
	 * file recorded, the check fails and the user is sent to the market.
	 */
	public static boolean crcMarketFileValidate(Context ctx)
	{
		if (!Cache.IsCheckCache(ctx, c_bApp))
			return false;
		String bp = Cache.GetDataCache(ctx, c_bApp);
		// A cached path outside the external storage root captured at class load fails this prefix
		// check, even if the file exists.
		if (bp == null || bp.length() == 0 || !bp.startsWith(_Path_1))
			return false;
		File bf = new File(bp);
		// An existing but empty file counts as invalid, the same as a missing one.
		return bf.isFile() && bf.length() > 0;
	}

	//************************************************************************************
	public static void crcSetStatus(Context ctx,int status){
		Cache.SaveCache(ctx, sFilename, String.valueOf(status));
	}
	//************************************************************************************
	public static class CheckRequestAsyncTask extends AsyncTask<String, String, Boolean> {

		Context ctx;
		FragmentActivity act;
		/**
		 * Holds the server reply. It is written in doInBackground and read again in onPostExecute;
		 * AsyncTask runs the second after the first finishes.
		 */
		String str = "";

		public CheckRequestAsyncTask(Context context, FragmentActivity act) {
			ctx = context;
			this.act = act;
		}

		// can use UI thread here
		protected void onPreExecute() {
			act.setProgressBarIndeterminateVisibility(true);
		}

		// automatically done on worker thread (separate from UI thread)
		protected Boolean doInBackground(final String... param) {
			Boolean status = false;
			try {
				ContentValues values = new ContentValues();
				values.put("VID", getDeviceID(ctx));
				str = JSONParser.getDataFromUrl(values,
						ProjectInfo.URL_ACTIVATION_REQUEST, true);

				// The reply must be exactly "0" after trimming. A null reply throws here, the
				// outer catch swallows it, and the result stays false.
				if (str.trim().equals(String.valueOf(0))) {
					try {
						
						// If the cached path is null or the delete fails, the inner catch ignores
						// it and activation still proceeds.
						String bp = Cache.GetDataCache(ctx, c_bApp);
						File bf = new File(bp);
						bf.delete();
					} catch (Exception Ex) {
					}
				}

				// True means only that the request finished without an exception, whatever the
				// reply. onPostExecute judges the reply again.
				status = true;
			} catch (Exception ex) {
			}
			return status;
		}

		protected void onPostExecute(Boolean result) {
			act.setProgressBarIndeterminateVisibility(false);

			// When the result is false, only the progress indicator is hidden and no message is
			// shown.
			if (result) {
				if (str.trim().equals(String.valueOf(0))) {
					// A "0" reply moves the status to 2, then opens MainActivity and closes the
					// current activity.
					crc.crcSetStatus(ctx, 2);
					Toast.makeText(ctx,
							ctx.getString(R.string.message_activation_ok),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(act, MainActivity.class);
					// Needed because ctx may not be an activity context, and starting an activity
					// from a non-activity context requires a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
					act.finish();
				} else {
					Toast.makeText(
							ctx,
							ctx.getString(R.string.message_activation_failed),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	//************************************************************************************
	public static String getDeviceID(Context ctx)
	{
		// This placeholder is returned when both lookups fail.
		String DeviceId = "000000000000000";
		
		try {
			// Tried first; the telephony id below replaces it whenever one is available.
			DeviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			
		}

		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId is called twice. A null return or a missing phone-state permission
			// throws, and the catch keeps the previous value. A telephony id equal to the
			// fifteen-zero placeholder is ignored.
			if(!telephonyManager.getDeviceId().toString().equals("000000000000000"))
		        DeviceId = telephonyManager.getDeviceId().toString();        
		} catch (Exception e) {
			
		}
		
	     

        return DeviceId;
	}
}
