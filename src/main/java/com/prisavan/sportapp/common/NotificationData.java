/*
 * Builds and posts system notifications with a chosen icon, text and sound that open a given
 * activity when tapped. The constructor stores the context in a static field shared by all
 * instances. SetNotification obtains the notification manager into another static field and posts
 * through it. clearNotification cancels through that manager, so it needs SetNotification to have
 * run first.
 */
package com.prisavan.sportapp.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.prisavan.sportapp.BaseActivity;

public class NotificationData {
	private static Context _context;
	public static NotificationManager mNotificationManager;

	public NotificationData(Context context) {
		_context = context;
	}

	public void clearNotification(int ID_Notification) {
		mNotificationManager.cancel(ID_Notification);
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	public void SetNotification(int drawable, String title, String content, Class activityClass, int Id, String url,
			int Sound) {
		mNotificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The sound points at a raw resource by its id under the app's package. The vibrate
		// pattern is wait 100 ms, vibrate 100, pause 200, vibrate 300, and the light blinks green,
		// 300 ms on and 1000 ms off.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_context).setSmallIcon(drawable)
				.setContentTitle(title).setContentText(content).setAutoCancel(true)
				.setSound(Uri.parse("android.resource://com.prisavan.sportapp/" + Sound))
				.setVibrate(new long[] { 100, 100, 200, 300 }).setLights(0xff00cc00, 300, 1000)
				.setWhen(System.currentTimeMillis());
		Intent notifyIntent;
		PendingIntent pendingintent;
		// Creates an explicit intent for an Activity in your app
		if (Id == BaseActivity.APP_NOTIFICATION_ID) {
			notifyIntent = new Intent(_context, activityClass);
			notifyIntent.putExtra("URL", url);

			pendingintent = PendingIntent.getActivity(_context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (Id == BaseActivity.NEWS_NNOTIFICATION_ID) {
			notifyIntent = new Intent(_context, activityClass);
			notifyIntent.putExtra("TitleMessage", title);
			notifyIntent.putExtra("ContentMessage", content);
			notifyIntent.putExtra("URL", url);

			pendingintent = PendingIntent.getActivity(_context, 1, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			notifyIntent = new Intent(_context, activityClass);
			notifyIntent.putExtra("Id", String.valueOf(Id));

			pendingintent = PendingIntent.getActivity(_context, Id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	
		mBuilder.setContentIntent(pendingintent);
		mNotificationManager.notify(Id, mBuilder.build());

	}

}
