package com.prisavan.sportapp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating live-score alarm that ServiceTools.setAlarm schedules and starts
 * MyIntentService, which polls the live scores and posts the start and goal notifications.
 */
public class ScheduleBroadcastReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, MyIntentService.class));
	}
}
