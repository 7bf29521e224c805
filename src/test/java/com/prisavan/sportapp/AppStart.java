/*
 * Boots the app the way a user would see it, once the local server is up. It then prints every
 * visible text of the first screen, rows of the news list included, for a reader to inspect.
 */
package com.prisavan.sportapp;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README: mvn -B -q test -Pstart): the web-service replacement on this machine, then the
 * launcher activity as Android starts it, then what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTesting.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView news = ((PullToRefreshListView) activity.findViewById(R.id.lvDefaultList)).getRefreshableView();
        // The news rows come from the server on a background task, so the test polls for up to 20
        // seconds until the adapter has at least one row.
        AppTesting.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 0, 20000);
        System.out.println("---- MainActivity shows ----");
        for (String text : AppTesting.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
