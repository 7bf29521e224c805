/*
 * Binds one News item to a row view whose title and container are looked up once in the
 * constructor, and styles the row as read or unread from a cached flag keyed by the item's id.
 */
package com.prisavan.sportapp.holder;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.sportapp.BaseActivity;
import com.prisavan.sportapp.R;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.News;
import com.prisavan.sportapp.common.ProjectInfo;

public class HolderNews {
	private LinearLayout llNews;
	private TextView tvTitle;
	private ImageView imgDot;

	public HolderNews(View v) {
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		llNews = (LinearLayout) v.findViewById(R.id.llNews);
		tvTitle.setSelected(true);
		tvTitle.setTypeface(BaseActivity.FONT_BYEKAN);
	}

	public void Populate(Activity mContext, News item) {
		// Defaults are applied on every call, so a holder reused for an unread item drops any read
		// styling left by an earlier item.
		llNews.setBackgroundResource(R.drawable.news_row_bg);
		tvTitle.setTextColor(Color.BLACK);
		// items already read get the "read" background and text color
		if (Cache.GetMapDataCache(mContext, ProjectInfo.ID_LIST_NEWS, String.valueOf(item.getId()))) {
			llNews.setBackgroundResource(R.drawable.lst_news_item_bg_read);
			tvTitle.setTextColor(mContext.getResources().getColor(R.color.NewsTextItemRead));
		}
		tvTitle.setText(item.getTitle());
	}
}
