/*
 * Exercises the home-screen widget and push handling against the stub server. The widget test
 * builds the RemoteViewsFactory by hand and fires the provider's refresh with an AutoUpdate
 * broadcast. It then clicks each category button and compares the factory's rows with
 * MainActivityTest's headlines for that category. The push test registers and logs in a fresh
 * account through AccountTest, delivers one push of each type through the receiver and its intent
 * service, and finds each notification by its title to check which screen a tap opens.
 */
package com.prisavan.sportapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.widget.WidgetProvider;
import com.prisavan.sportapp.widget.WidgetService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home-screen widget's categories and refresh; a push of each type, its notification and screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAndPushTest {
    /**
     * Robolectric gives every test a new application, so this field is not shared between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        AppTesting.startServer();
    }

    @Test
    public void widgetRefreshesAndListsEachCategorysNewsWhoseRowsOpenTheItem() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget places a widget with this layout and returns its id; the service intent and
        // the refresh must both carry that id.
        int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget_layout);
        Intent bind = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class, bind).create().get().onGetViewFactory(bind);
        rows.onCreate();
        // Nothing has been fetched yet, so the factory starts with no rows.
        assertEquals(0, rows.getCount());

        // The alarm's "AutoUpdate": the provider starts its service, which fetches the three feeds.
        app.sendBroadcast(new Intent("AutoUpdate"));
        AppTesting.waitFor(() -> true, 100);
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(id, refresh.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Robolectric only records started services and does not run them, so the test builds the
        // IntentService and gives it one start command.
        Robolectric.buildService(WidgetProvider.IntentServiceNews.class, refresh).create().startCommand(0, 1);
        // The test treats the cache entry for the non-football feed as the sign that the refresh
        // has stored its data.
        AppTesting.waitFor(() -> Cache.IsCheckCache(app, ProjectInfo.LAST_NON_FOOTBALL_NEWS), 20000);

        View widget = shadowOf(widgets).getViewFor(id);
        int[] buttons = {R.id.btnFootbalNewsIn, R.id.btnFootbalNewsOut, R.id.btnNonFootbalNews};
        String[] categories = {"in", "out", "other"};
        // Each button selects a category, and onDataSetChanged makes the factory reread it. The
        // texts of all rows must then equal the headlines for in, out and other, in that order.
        for (int i = 0; i < 3; i++) {
            widget.findViewById(buttons[i]).performClick();
            AppTesting.waitFor(() -> true, 100);
            rows.onDataSetChanged();
            List<String> shown = new ArrayList<>();
            for (int r = 0; r < rows.getCount(); r++) {
                shown.addAll(AppTesting.texts(row(rows, r)));
            }
            assertEquals(MainActivityTest.headlines(MainActivityTest.DATA, categories[i]), shown);
        }

        // A row in the widget's list, tapped: its fill-in "Id" joins the list's NewsDetailsActivity template.
        ListView list = (ListView) widget.findViewById(R.id.lvWidget);
        View first = row(rows, 0);
        // A one-row adapter that always returns the applied row lets the list make a real item
        // click on it.
        list.setAdapter(new ArrayAdapter<View>(app, 0, List.of(first)) {
            @Override
            public View getView(int p, View convert, ViewGroup parent) {
                return first;
            }
        });
        // Measure and layout create the child view that performItemClick needs.
        list.measure(0, 0);
        list.layout(0, 0, 300, 300);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = MainActivityTest.nextStarted(NewsDetailsActivity.class);
        // The row came from position 0 after the loop's last pass, so it is the first item of the
        // other category.
        assertEquals(MainActivityTest.item("other", 0).getInt("Nid"), details.getIntExtra(BaseActivity.TAG_ID, 0));
    }

    @Test
    public void pushOfEachTypeNotifiesAndItsTapOpensItsScreen() throws Exception {
        // nanoTime modulo 100000 gives a username that is unlikely to clash with accounts left on
        // the same server by earlier runs.
        String username = "push" + System.nanoTime() % 100000, password = AccountTest.password(AccountTest.register(username));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("game", "77");
        // This game push arrives before login and must produce no notification.
        assertEquals("a game push is for logged-in users only", 0, shadowOf(nm).size());
        AccountTest.login(new Intent(app, LoginActivity.class), username, password);

        String web = MainActivityTest.BASE + "/ws/share/news/1003", page = "https://example.org/page";
        // types and data line up by index. screens covers only the first five types, because
        // browser opens a view intent and empty has no tap action.
        String[] types = {"main", "news", "live", "game", "web", "browser", "empty"};
        String[] data = {"", "1003", "", "77", web, page, ""};
        Class<?>[] screens = {MainActivity.class, NewsDetailsActivity.class, LiveScoresActivity.class, DetailLiveScoreActivity.class, WebViewActivity.class};
        for (int i = 0; i < types.length; i++) {
            push(types[i], data[i]);
        }
        // Seven pushes after login give seven notifications; the game push sent before login added
        // none.
        assertEquals(types.length, shadowOf(nm).size());
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), tapped(nm, types[i]).getComponent().getClassName());
        }
        assertEquals("77", tapped(nm, "game").getStringExtra(BaseActivity.TAG_ID));
        assertEquals(web, tapped(nm, "web").getStringExtra(ProjectInfo.URL));
        assertEquals(Intent.ACTION_VIEW, tapped(nm, "browser").getAction());
        assertEquals(page, tapped(nm, "browser").getDataString());
        assertNull(notification(nm, "empty").contentIntent);
        // Opening the news tap shows item 1003, whose title must match the third entry of the in
        // category.
        assertEquals(MainActivityTest.item("in", 2).getString("Con"), MainActivityTest.text(MainActivityTest.show(tapped(nm, "news")), R.id.tvNewsTitle));
    }

    /** A push as Google delivers it: GcmBroadcastReceiver hands it to GcmIntentService, which is run here. */
    private void push(String type, String data) throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("type", type)
                .putExtra("title", "title " + type).putExtra("message", "text " + type).putExtra("fullmessage", "text").putExtra("data", data);
        app.sendOrderedBroadcast(message, null);
        AppTesting.waitFor(() -> true, 100);
        // The receiver is expected to start GcmIntentService, and the test then runs
        // onHandleIntent itself on this thread.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    /**
     * Finds the notification by its title, also checks its text, and fails the test if no
     * notification matches.
     */
    private static Notification notification(NotificationManager nm, String type) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (("title " + type).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                assertEquals("text " + type, n.extras.getString(Notification.EXTRA_TEXT));
                return n;
            }
        }
        throw new AssertionError("no notification for a " + type + " push");
    }

    private static Intent tapped(NotificationManager nm, String type) {
        // getSavedIntent returns the intent held by the PendingIntent, which is what a tap would
        // start.
        return shadowOf(notification(nm, type).contentIntent).getSavedIntent();
    }

    /** A widget row as the home screen draws it, as a child of a collection (a flag that only the framework sets). */
    private View row(RemoteViewsService.RemoteViewsFactory rows, int position) throws Exception {
        RemoteViews row = rows.getViewAt(position);
        // addFlags is not public, so it is reached through reflection.
        Method addFlags = RemoteViews.class.getDeclaredMethod("addFlags", int.class);
        addFlags.setAccessible(true);
        addFlags.invoke(row, 2); // RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD
        // apply inflates the RemoteViews into real views under a temporary parent.
        return row.apply(app, new FrameLayout(app));
    }
}
