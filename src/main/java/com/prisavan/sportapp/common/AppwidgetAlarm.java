/*
 * Schedules and cancels a repeating broadcast with action "AutoUpdate" through AlarmManager, first
 * firing at once and then every INTERVAL_MILLIS. startAlarm and stopAlarm each rebuild the
 * PendingIntent with the same request code and action. The one built in stopAlarm therefore
 * matches the scheduled one, and cancel removes it.
 */
package com.prisavan.sportapp.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AppwidgetAlarm {
	// Update interval in milliseconds
	private final int INTERVAL_MILLIS = 50000;
	private int ALARM_ID = 100;
	private final String ACTION_SIMPLE_UPDATE = "AutoUpdate";
	
	private Intent alarmIntent;
    private Context mContext; 
    
    public AppwidgetAlarm(Context mContext) {
        this.mContext = mContext;
    }
    
    
    public void startAlarm(){
        Calendar calendar = Calendar.getInstance();
       
        alarmIntent = new Intent(ACTION_SIMPLE_UPDATE);
        PendingIntent pendingintent = PendingIntent.getBroadcast(mContext, ALARM_ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device; 50000 ms means a broadcast about
        // every 50 seconds.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), INTERVAL_MILLIS, pendingintent);
    }
    
    
    public void stopAlarm(){
    	alarmIntent = new Intent(ACTION_SIMPLE_UPDATE);
    	PendingIntent pendingintent = PendingIntent.getBroadcast(mContext, ALARM_ID, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    	
    	AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    	alarmManager.cancel(pendingintent);
    }    
    
}
