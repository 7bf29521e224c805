// Stand-in for the EasyRatingDialog library: counts launches and, after some, asks once for a store rating.
package com.github.fernandodev.easyratingdialog.library;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * onStart counts a launch. showIfNeeded shows the question once LAUNCHES_BEFORE_ASKING launches
 * were counted and it was never answered: "Rate" opens the store page and "Never" stop the
 * questions; "Later" (or cancelling) starts the count again.
 */
public class EasyRatingDialog {

    static final int LAUNCHES_BEFORE_ASKING = 5;
    private static final String PREFS_NAME = "easy_rating_dialog";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_ANSWERED = "answered";

    private final Context context;
    private AlertDialog dialog;

    public EasyRatingDialog(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void onStart() {
        SharedPreferences prefs = prefs();
        prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    public void showIfNeeded() {
        SharedPreferences prefs = prefs();
        if (prefs.getBoolean(KEY_ANSWERED, false)
                || prefs.getInt(KEY_LAUNCHES, 0) < LAUNCHES_BEFORE_ASKING
                || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        answered();
                        openStorePage();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        askLater();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        askLater();
                    }
                })
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        answered();
                    }
                })
                .create();
        dialog.show();
    }

    private void askLater() {
        prefs().edit().putInt(KEY_LAUNCHES, 0).apply();
    }

    private void answered() {
        prefs().edit().putBoolean(KEY_ANSWERED, true).apply();
    }

    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app on this device: nothing to open.
        }
    }
}
