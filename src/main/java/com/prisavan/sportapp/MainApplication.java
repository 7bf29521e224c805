/*
 * Exposes one setter that records, in the default shared preferences, whether one of the app's
 * screens is showing.
 */
package com.prisavan.sportapp;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.prisavan.sportapp.common.ProjectInfo;

/**
 * The application. Keeps whether a screen of the app is in the foreground.
 */
public class MainApplication extends Application {

    /**
     * Stores the foreground flag in the default preferences: screens pass true in onResume and
     * false in onPause.
     */
    public void setAppState(Context context, boolean active) {
        // The key is the enum constant's name; apply() writes in the background without blocking
        // the caller.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(ProjectInfo.KEYSTORE._WARENINJA_SETTINGS_ISAPPACTIVE.name(), active).apply();
    }
}
