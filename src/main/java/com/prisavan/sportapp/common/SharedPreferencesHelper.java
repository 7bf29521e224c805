/*
 * Persists the app version number and a registration id in a single private SharedPreferences
 * file. Each value has a setter and a getter, and each getter returns the caller's default when
 * the key was never written. The setters use commit(), which writes synchronously and blocks the
 * calling thread until the write finishes.
 */
package com.prisavan.sportapp.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	
	/**
	 * The file name and keys identify stored data. Changing any of them makes values written under
	 * the old name unreachable.
	 */
	private static final String PREF_FILE_NAME = "AppPreferences";
    private static final String PREF_APP_VERSION_ID = "appVersion";
    private static final String PREF_GCM_ID = "registration_id"; 
    //************************************************************************************
	public static void setPrefAPPVersionId(Context ctx, int versionId) {
        SharedPreferences perfs = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perfs.edit();
        editor.putInt(PREF_APP_VERSION_ID, versionId);        
        editor.commit();
    }
	//************************************************************************************
	public static int getPrefAPPVersionId(Context context, int defValue) {
        return context.getSharedPreferences( PREF_FILE_NAME, Context.MODE_PRIVATE).getInt(PREF_APP_VERSION_ID, defValue);
    } 
	//************************************************************************************
	public static void setPrefGcm(Context ctx, String gcmId) {
        SharedPreferences perfs = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perfs.edit();
        editor.putString(PREF_GCM_ID, gcmId);        
        editor.commit();
    }
	//************************************************************************************
	public static String getPrefGcm(Context context, String defValue) {
        return context.getSharedPreferences( PREF_FILE_NAME, Context.MODE_PRIVATE).getString(PREF_GCM_ID, defValue);
    }
}
