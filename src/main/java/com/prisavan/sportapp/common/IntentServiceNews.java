/*
 * Background service that fetches URL with JSONParser.getDataFromUrl and stores the text through
 * Cache.SaveCache under the static FileName, skipping a literal "null" response. IntentService
 * runs onHandleIntent on a worker thread, and both statics must be set before the service starts.
 */
package com.prisavan.sportapp.common;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IntentServiceNews extends IntentService {
	public static String URL="";
	public static String FileName="";
	private Context mContext;
	private String mFile="";

	public IntentServiceNews() {
		super("IntentServiceNews");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Log.e("Start", "Message");
			// Set Context
			mContext = this.getApplicationContext();
			mFile = intent.getExtras().getString(IntentServiceNews.FileName);
			
			ContentValues cv = new ContentValues();
			String News;
			News = JSONParser.getDataFromUrl(cv,URL, true);

			if (News.equals("null")) {

			} else {
				Cache.SaveCache(mContext, IntentServiceNews.FileName, News);
			}
		} catch (Exception e) {
			// Failures, including missing intent extras, are only logged.
			Log.e("Faild Service News",e.getMessage());
		}
	}
}
