/*
 * Turns incoming cloud messages into system notifications. onHandleIntent keeps only regular
 * messages, reads title, message, fullmessage, type and data from the extras and hands them to
 * sendNotification. That method uses type to pick the screen a tap opens and the sound. Each
 * handled intent then completes the wakeful hand-off from GcmBroadcastReceiver.
 */
package com.prisavan.sportapp;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.prisavan.sportapp.common.ProjectInfo;

import java.util.Random;

public class GcmIntentService extends IntentService {
    /**
     * Public and static, and overwritten with a fresh random id for each notification.
     */
    public static int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    String TAG = "gcm-intentservice";
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {
            // Send-error and deleted messages are ignored; only regular messages produce a
            // notification.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String title = intent.getExtras().getString("title");
                String message = intent.getExtras().getString("message");
                String fullmessage = intent.getExtras().getString("fullmessage");
                String type = intent.getExtras().getString("type");
                String data = intent.getExtras().getString("data");
                sendNotification(title, message, fullmessage, type, data);
            }
        }
        // Runs after every branch, including empty extras, so each intent delivered by the
        // receiver is completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String title, String message, String fullmessage, String type, String data) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id from 0 to 9998 keeps successive notifications from replacing each other,
        // and it is also each PendingIntent's request code, so each tap opens its own item.
        // Only a repeated id overwrites an earlier one.
        NOTIFICATION_ID = new Random().nextInt(9999);
        // Default tap target; it stays for "main" and for any type not matched below.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The news sound is the default; only "game" switches to the goal sound.
        int Sound = R.raw.news;

        if (type.equals("main"))
            contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        else if (type.equals("news")) {
            // For "news", data must be decimal integer text and is passed as an Integer extra,
            // while "game" passes data as a String under the same key.
            contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, new Intent(this, NewsDetailsActivity.class).putExtra(BaseActivity.TAG_ID, Integer.valueOf(data)), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (type.equals("live"))
            contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, new Intent(this, LiveScoresActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        else if (type.equals("game")) {
            contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, new Intent(this, DetailLiveScoreActivity.class).putExtra(BaseActivity.TAG_ID, data), PendingIntent.FLAG_UPDATE_CURRENT);
            Sound = R.raw.goal;
        } else if (type.equals("web"))
            contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, new Intent(this, WebViewActivity.class).putExtra(ProjectInfo.URL, data), PendingIntent.FLAG_UPDATE_CURRENT);
        else if (type.equals("browser")) {
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse(data));
            // For "browser", data is parsed as a URI and opened by whichever app handles
            // ACTION_VIEW.
            contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        } else if (type.equals("empty"))
            contentIntent = null;

        // The vibration pattern waits 100 ms, vibrates 100 ms, pauses 200 ms and vibrates 300 ms.
        // The sound URI is built from the package name and the raw resource id.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(fullmessage))
                .setContentText(message)
                .setAutoCancel(true)
                .setLights(0xFF00CC00, 400, 2000)
                .setVibrate(new long[]{100, 100, 200, 300})
                .setSound(Uri.parse("android.resource://" + "com.prisavan.sportapp" + "/" + Sound));

        mBuilder.setContentIntent(contentIntent);
        // "game" notifications are posted only when getAuthentication returns true, and other
        // types are posted regardless of it. For "empty" the content intent is null, so the
        // notification has no tap target.
        if (!type.equals("game") || BaseActivity.getAuthentication())
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
