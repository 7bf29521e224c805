/*
 * Feeds a home-screen collection widget. load reads the cached JSON into two parallel lists, ids
 * and titles, when the factory is created and again on every data-set change. getViewAt then
 * builds one row per position from those lists. The two lists are the only state: getCount and the
 * row builder read them, and onDestroy empties them.
 */
package com.prisavan.sportapp.widget;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.prisavan.sportapp.BaseActivity;
import com.prisavan.sportapp.R;
import com.prisavan.sportapp.common.Cache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The widget's news rows: the cached news of the category WidgetProvider.mFileName names
 * ({"News":[{"Nid":int,"Con":title}]}). A row tap fills "Id" into the NewsDetailsActivity template.
 */
public class ListProvider implements RemoteViewsService.RemoteViewsFactory {

	private final Context context;
	/**
	 * ids.get(i) and titles.get(i) describe the same news item, and a position given to getViewAt
	 * indexes both lists.
	 */
	private final ArrayList<Integer> ids = new ArrayList<Integer>();
	private final ArrayList<String> titles = new ArrayList<String>();

	public ListProvider(Context context, Intent intent) {
		this.context = context;
	}

	private void load() {
		// Emptying first makes a reload replace the rows rather than append to them, so a refresh
		// never shows a story twice.
		ids.clear();
		titles.clear();
		try {
			JSONObject jsonObject = new JSONObject(Cache.GetDataCache(context, WidgetProvider.mFileName));
			// The News value is read as text and then parsed again as an array.
			JSONArray jsonarray = new JSONArray(jsonObject.getString(BaseActivity.TAG_NEWS));
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject object = jsonarray.getJSONObject(i);
				ids.add(object.getInt(BaseActivity.TAG_NID));
				titles.add(object.getString(BaseActivity.TAG_CON));
			}
		} catch (Exception e) {
			// No cache yet or a broken one: the list stays empty and the widget shows its empty view.
			Log.e("ListProvider", "No news for " + WidgetProvider.mFileName + ": " + e);
		}
	}

	@Override
	public void onCreate() {
		load();
	}

	@Override
	public void onDataSetChanged() {
		load();
	}

	@Override
	public void onDestroy() {
		ids.clear();
		titles.clear();
	}

	@Override
	public int getCount() {
		return ids.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_news_item);
		row.setTextViewText(R.id.tvWidgetNewsTitle, titles.get(position));
		Intent fillInIntent = new Intent();
		// The news id travels in the fill-in intent, which is merged with the click template, so
		// the screen that opens knows which story to show.
		fillInIntent.putExtra(BaseActivity.TAG_ID, ids.get(position).intValue());
		row.setOnClickFillInIntent(R.id.llWidgetNews, fillInIntent);
		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null asks the widget host for its default loading row.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, not news ids, which is why hasStableIds answers false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
