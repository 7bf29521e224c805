/*
 * Gives the widget list a ListProvider factory built from the application context and the bind
 * intent.
 */
package com.prisavan.sportapp.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ListProvider(this.getApplicationContext(), intent);
	}
}
