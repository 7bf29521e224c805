// Stand-in for the WareNinja common utilities: network check through ConnectivityManager and date formatting.
package com.wareninja.opensource.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WareNinjaUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** True when the device has an active network that is connected. */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The time in milliseconds, formatted in the device's time zone. */
    public static String getFormattedDate(Long millis) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(millis));
    }

    /** The time in milliseconds (UTC), formatted in the given time zone. */
    public static String getFormattedDate(Long millisUtc, String timezoneId) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(timezoneId));
        return format.format(new Date(millisUtc));
    }
}
