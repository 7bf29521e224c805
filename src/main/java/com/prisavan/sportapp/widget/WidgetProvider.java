/*
 * Runs a home-screen news widget with three news categories. onUpdate builds each instance through
 * updateWidgetListView, which wires a list backed by WidgetService, three category buttons that
 * broadcast back to this provider, a last-update line taken from the cache, and an item-tap
 * template opening NewsDetailsActivity. onReceive handles those button broadcasts by switching the
 * static mFileName and reloading the list, and handles the periodic action by starting
 * IntentServiceNews once per instance. The service downloads all three feeds into the cache and
 * then redraws. The static mContext and mFileName are shared by every instance, so a category
 * switch in one widget changes what all of them read.
 */
package com.prisavan.sportapp.widget;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.prisavan.sportapp.NewsDetailsActivity;
import com.prisavan.sportapp.R;
import com.prisavan.sportapp.common.AppwidgetAlarm;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;

public class WidgetProvider extends AppWidgetProvider {

	/**
	 * The action onReceive matches to run the periodic refresh.
	 */
	private final String ACTION_SIMPLE_UPDATE = "AutoUpdate";
	/**
	 * These three action strings are set on the category buttons' broadcasts, and onReceive maps
	 * each one to a cache file name.
	 */
	public static String FOOTBALIN = "FootbalIn";
	public static String FOOTBALOUT = "FootbalOut";
	public static String NONFOOTBAL = "NonFootbal";
	/**
	 * Holds the last context seen by onReceive or onUpdate. updateWidgetListView reads strings
	 * through it, and the service writes the cache through it, so one of those callbacks must have
	 * run in this process first.
	 */
	private static Context mContext = null;
	/**
	 * The cache key of the selected category; updateWidgetListView uses it for the date line.
	 */
	public static String mFileName = ProjectInfo.LAST_FOOTBALL_NEWS_IN;
	public static String mUrl = ProjectInfo.URL_LAST_FOOTBALL_NEWS_IN;

	int viewIndex = 0;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent)
	// called when a widget is added to home screen or when a broadcast is sent.

	{
		// Called first so the standard widget broadcasts are still dispatched to onUpdate,
		// onEnabled and onDisabled.
		super.onReceive(context, intent);
		mContext = context;
		AppWidgetManager appwidgetmanger = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context,
				WidgetProvider.class);
		// The ids of every placed instance of this widget; the periodic refresh loops over all of
		// them.
		int[] appWidgetIds = appwidgetmanger.getAppWidgetIds(thisWidget);
		// Periodic refresh. For each widget it starts a background fetch and marks the list data
		// stale; the fetch marks it stale again once the fresh feeds are cached.
		if (intent.getAction().equals(ACTION_SIMPLE_UPDATE)) {
			for (int j = 0; j < appWidgetIds.length; j++) {
				Intent intentService = new Intent(context,
						IntentServiceNews.class);
				// Update the widgets via the service
				intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetIds[j]);
				context.startService(intentService);

				AppWidgetManager.getInstance(context)
						.notifyAppWidgetViewDataChanged(appWidgetIds[j],
								R.id.lvWidget);
			}
		}
		// A button tap only switches the category and reloads the tapped widget's list; the header
		// and date line are not rebuilt here.
		if (intent.getAction().equals(FOOTBALIN)) {
			int id = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			mFileName = ProjectInfo.LAST_FOOTBALL_NEWS_IN;
			AppWidgetManager.getInstance(context)
					.notifyAppWidgetViewDataChanged(id, R.id.lvWidget);
		} else if (intent.getAction().equals(FOOTBALOUT)) {
			int id = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID);
			mFileName = ProjectInfo.LAST_FOOTBALL_NEWS_OUT;
			AppWidgetManager.getInstance(context)
					.notifyAppWidgetViewDataChanged(id, R.id.lvWidget);
		} else if (intent.getAction().equals(NONFOOTBAL)) {
			int id = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID);
			mFileName = ProjectInfo.LAST_NON_FOOTBALL_NEWS;
			AppWidgetManager.getInstance(context)
					.notifyAppWidgetViewDataChanged(id, R.id.lvWidget);
		}
	}

	@Override

	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds)
	// called when the widget is created

	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		mContext = context;
		// Each id passed in gets a fresh RemoteViews from updateWidgetListView.
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews remoteViews = updateWidgetListView(context,
					appWidgetIds[i]);
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);

		}
	}

	@Override
	public void onEnabled(Context context) {
		// The platform calls onEnabled when the first instance is placed and onDisabled when the
		// last one is removed, so one alarm serves all instances.
		AppwidgetAlarm appWidgetAlarm = new AppwidgetAlarm(context);
		appWidgetAlarm.startAlarm();
	}

	@Override
	public void onDisabled(Context context) {
		AppwidgetAlarm appWidgetAlarm = new AppwidgetAlarm(context);
		appWidgetAlarm.stopAlarm();
	}

	@SuppressLint("NewApi")
	private static RemoteViews updateWidgetListView(Context context,
			int appWidgetId) {

		// which layout to show on widget
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);

		// RemoteViews Service needed to provide adapter for ListView
		Intent svcIntent = new Intent(context, WidgetService.class);
		// passing app widget id to that RemoteViews Service
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// setting a unique Uri to the intent
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// setting adapter to listview of the widget
		remoteViews.setRemoteAdapter(appWidgetId, R.id.lvWidget, svcIntent);
		// setting an empty view in case of no data
		remoteViews.setEmptyView(R.id.lvWidget, R.id.tvEmptyView);

		// All three button PendingIntents use the widget id as their request code, but they stay
		// distinct because their actions differ. Different ids keep separate instances apart, and
		// FLAG_UPDATE_CURRENT refreshes the extras when a matching one already exists.
		Intent IntentIn = new Intent(context, WidgetProvider.class);
		IntentIn.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		IntentIn.setAction(FOOTBALIN);
		PendingIntent penIntentIn = PendingIntent.getBroadcast(context,
				appWidgetId, IntentIn, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.btnFootbalNewsIn,
				penIntentIn);

		Intent IntentOut = new Intent(context, WidgetProvider.class);
		IntentOut.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		IntentOut.setAction(FOOTBALOUT);
		PendingIntent penIntentOut = PendingIntent.getBroadcast(context,
				appWidgetId, IntentOut, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.btnFootbalNewsOut,
				penIntentOut);

		Intent IntentNon = new Intent(context, WidgetProvider.class);
		IntentNon.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		IntentNon.setAction(NONFOOTBAL);
		PendingIntent penIntentNon = PendingIntent.getBroadcast(context,
				appWidgetId, IntentNon, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.btnNonFootbalNews,
				penIntentNon);

		// Shows when the current category's cache was created, once it exists.
		if (Cache.IsCheckCache(context, mFileName)) {
		// Builds the line as LastUpdateAt + date + AtTime + hour, with date and hour taken from
		// the same cache creation time.
		remoteViews.setTextViewText(
				R.id.tvDate,
				mContext.getString(R.string.LastUpdateAt)
						+ ServiceTools.ConvertLongToPersianDate(Cache
								.GetCreateAtCache(context, mFileName).longValue())
						+ mContext.getString(R.string.AtTime)
						+ ServiceTools.ConvertLongToPersianHours(Cache
								.GetCreateAtCache(context, mFileName).longValue()));
		}

		Intent onClickIntent;
		// A template for the list items: the collection rows must add fill-in intents, and the
		// template itself carries only the widget id.
		onClickIntent = new Intent(context, NewsDetailsActivity.class);
		onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent pen = PendingIntent.getActivity(context, appWidgetId,
				onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// inserting the pending intent as template
		remoteViews.setPendingIntentTemplate(R.id.lvWidget, pen);

		return remoteViews;
	}

	/**
	 * Runs on a worker thread. It refetches all three feeds in turn, whatever category is showing,
	 * then redraws the widget and has its list reload.
	 */
	public static class IntentServiceNews extends IntentService {

		public IntentServiceNews() {
			// The name given to IntentService labels its worker thread.
			super("UpdateWidgetService1");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			// refresh the cached news lists and redraw the widget
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(this);
			int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// INVALID_APPWIDGET_ID means the extra was absent.
			if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
				try {
					// One empty ContentValues is reused for all three requests.
					ContentValues values = new ContentValues();
					String json = JSONParser.getDataFromUrl(values,
							ProjectInfo.URL_LAST_FOOTBALL_NEWS_IN, true);
					try {
						// A literal "null" response is skipped, so the previous cache for that
						// feed is kept. If json is null, equals throws, and the inner catch logs
						// it so the next feed is still tried.
						if (!json.equals("null")) {
							Cache.SaveCache(mContext,
									ProjectInfo.LAST_FOOTBALL_NEWS_IN, json);
						}
					} catch (Exception e) {
						Log.e("Failed in Get LastNewsIn", e.toString());
					}
					json = JSONParser.getDataFromUrl(values,
							ProjectInfo.URL_LAST_FOOTBALL_NEWS_OUT, true);
					try {
						if (!json.equals("null")) {
							Cache.SaveCache(mContext,
									ProjectInfo.LAST_FOOTBALL_NEWS_OUT, json);
						}
					} catch (Exception e) {
						Log.e("Failed in Get LastNewsOut", e.toString());
					}
					json = JSONParser.getDataFromUrl(values,
							ProjectInfo.URL_LAST_NON_FOOTBALL_NEWS, true);
					try {
						if (!json.equals("null")) {
							Cache.SaveCache(mContext,
									ProjectInfo.LAST_NON_FOOTBALL_NEWS, json);
						}
					} catch (Exception e) {
						Log.e("Failed in Get LastNonNews", e.toString());
					}

					// Redrawn only after all three fetches, so the date line reflects the newly
					// saved cache of the selected category.
					RemoteViews remoteViews = updateWidgetListView(mContext, id);

					appWidgetManager.updateAppWidget(id, remoteViews);
					appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.lvWidget);
				} catch (Exception e) {
					Log.e("erro", e.toString());
				}

			}
			else{
				Log.e("error1", "hi");
			}

		}
	}
}
