/*
 * Tests the launcher: its news tabs and their cache, pull to refresh, the config-driven version
 * checks and server notices, the shortcut shelves, and a headline's details. Expected values are
 * read from the JSON files of the data directory rather than written into the tests, so the tests
 * follow changes to that data. restartWith copies the data into a temporary folder, edits one file
 * there and restarts the server on the copy. It also sets restarted, so the @After method puts the
 * default data back. The static helpers below are shared with other test classes.
 */
package com.prisavan.sportapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.libs.AppUpdateService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launcher's news tabs, pull to refresh, config and version check, shortcut shelves, and a headline's details. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final File DATA = new File("stubs/data");
    /**
     * The base address comes from the PRISAVAN_SERVER environment variable, or else the local
     * default. It replaces the ${BASE} placeholder in the data files before comparing URLs.
     */
    static final String BASE = System.getenv().getOrDefault("PRISAVAN_SERVER", "http://127.0.0.1:8088");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by restartWith, so that only tests that changed the data pay for a restart afterwards.
     */
    private boolean restarted;

    @Before
    public void server() throws Exception {
        AppTesting.startServer();
    }

    @After
    public void restoreServer() throws Exception {
        // Only tests that moved the server to edited data restart it on the default data.
        if (restarted) {
            AppTesting.restartServer(DATA);
        }
    }

    @Test
    public void tabsListTheServersHeadlines() throws Exception {
        MainActivity main = start();
        // At launch the first tab shows the "in" feed, in the file's order.
        assertEquals(headlines(DATA, "in"), AppTesting.texts(news(main)));
        main.findViewById(R.id.btnFootbalNewsOut).performClick();
        showsHeadlines(main, "out");
        main.findViewById(R.id.btnNonFootbalNews).performClick();
        showsHeadlines(main, "other");

        // Relaunched while the process lives: the first tab, its header and its headlines again.
        MainActivity again = start();
        // The header text shows that the relaunched screen is back on the first tab, whichever tab
        // the earlier instance left open.
        assertEquals(main.getString(R.string.FootbalNewsIn), text(again, R.id.tvNewsPanelHeader));
        assertEquals(headlines(DATA, "in"), AppTesting.texts(news(again)));
    }

    /** A tab whose feed is still being fetched fills when the fetch ends. */
    private static void showsHeadlines(MainActivity main, String feed) throws Exception {
        List<String> expected = headlines(DATA, feed);
        AppTesting.waitFor(() -> expected.equals(AppTesting.texts(news(main))), 20000);
    }

    @Test
    @Config(qualifiers = "w360dp-h1280dp") // tall enough to leave the news list some height
    public void aTabShowsItsFreshCacheAndAPullFetchesAgain() throws Exception {
        MainActivity main = start();
        // The edited feed gains a new first "out" item with Nid 2999 and the title تازه. Showing
        // it or not tells fresh server data from the cache.
        restartWith("news.json", s -> s.replace("\"out\": [", "\"out\": [{\"Nid\": 2999, \"Con\": \"تازه\", \"Body\": \"\"},"));
        main.findViewById(R.id.btnFootbalNewsOut).performClick();
        idle(1500); // a cache younger than five minutes is not fetched again
        // The list still matches the original data, so the tab showed its cache rather than the
        // edited server.
        assertEquals(headlines(DATA, "out"), AppTesting.texts(news(main)));

        View list = main.findViewById(R.id.lvDefaultList);
        long t = android.os.SystemClock.uptimeMillis();
        // A synthetic pull: a press near the top at y 5, moves in 50-pixel steps down to 800, then
        // a release. The tall-screen qualifier gives the list the height this drag needs.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        for (int y = 50; y <= 800; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        AppTesting.waitFor(() -> AppTesting.texts(news(main)).contains("تازه"), 20000);
        // After the pull, the list matches the edited file, with the new item first.
        assertEquals(headlines(tmp.getRoot(), "out"), AppTesting.texts(news(main)));
    }

    @Test
    public void belowTheMinimumVersionOpensNewInstallWithTheConfigMessage() throws Exception {
        // Raising Minversion from 1 to 2 puts the installed app below the required minimum, as the
        // test's name states.
        restartWith("config.json", s -> s.replace("\"Minversion\": 1", "\"Minversion\": 2"));
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent install = nextStarted(NewInstallActivity.class);
        String message = config().getString("MinVersionMSG");
        assertEquals(message, install.getStringExtra("MSG"));
        NewInstallActivity screen = Robolectric.buildActivity(NewInstallActivity.class, install).setup().get();
        assertEquals(message, text(screen, R.id.tvMessage));
        screen.findViewById(R.id.btnDownload).performClick(); // the cache, config included, is cleared by now
        Intent view;
        // The empty loop drains started activities until the VIEW intent. If none is left,
        // getNextStartedActivity returns null and getAction throws, which fails the test.
        while (!Intent.ACTION_VIEW.equals((view = shadowOf(app()).getNextStartedActivity()).getAction())) {
        }
        // The expected URL is read from the edited file and not from the app's cache, which the
        // download button has cleared.
        assertEquals(config().getString("DownloadURL"), view.getDataString());
    }

    @Test
    public void aFailedConfigFetchKeepsTheLastConfig() throws Exception {
        AppUpdateService updates = new AppUpdateService(app());
        updates.RunAsyntask();
        // Polling for a known key waits until the first fetch has stored the whole config.
        AppTesting.waitFor(() -> Cache.GetDataCache(app(), ProjectInfo.CONFIG).contains("Minversion"), 20000);
        String good = Cache.GetDataCache(app(), ProjectInfo.CONFIG);
        // The identity edit only copies the data into the folder, so that the config file can then
        // be removed from the copy.
        restartWith("config.json", s -> s);
        new File(tmp.getRoot(), "config.json").delete(); // the service now fails to answer the config
        updates.RunAsyntask();
        // A failed fetch leaves nothing to wait for, so the looper just runs for a while before
        // the cache is compared.
        idle(1500);
        assertEquals(good, Cache.GetDataCache(app(), ProjectInfo.CONFIG));
    }

    @Test
    public void newerVersionAndServerNoticeNotifyAndOpenTheirScreens() throws Exception {
        // A higher AppVersion causes the update notification. A non-empty notice text with id 7
        // and its URL causes the notice.
        restartWith("config.json", s -> s.replace("\"AppVersion\": 1", "\"AppVersion\": 2")
                .replace("\"Notification\": \"\"", "\"Notification\": \"اطلاعیه\"").replace("\"NotificationID\": 0", "\"NotificationID\": 7")
                .replace("\"NotificationURL\": \"\"", "\"NotificationURL\": \"${BASE}/ws/share/news/1002\""));
        JSONObject config = config();
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notifications come from background work, so this waits for the count to reach two.
        AppTesting.waitFor(() -> shadowOf(nm).size() == 2, 20000);

        Notification update = shadowOf(nm).getNotification(BaseActivity.APP_NOTIFICATION_ID);
        assertEquals(config.getString("AppVersionMSG"), update.extras.getString(Notification.EXTRA_TEXT));
        Intent toUrl = shadowOf(update.contentIntent).getSavedIntent();
        assertEquals(ApplicationUrl.class.getName(), toUrl.getComponent().getClassName());
        // Tapping the update notification opens ApplicationUrl with the config's download URL.
        assertEquals(config.getString("DownloadURL"), toUrl.getStringExtra("URL"));

        // Tapping the notice opens the dialog screen with the notice URL, and that screen shows
        // the notice text.
        Intent toDialog = shadowOf(shadowOf(nm).getNotification(BaseActivity.NEWS_NNOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals(DialogNotificationActivity.class.getName(), toDialog.getComponent().getClassName());
        assertEquals(config.getString("NotificationURL"), toDialog.getStringExtra("URL"));
        assertEquals("اطلاعیه", text(Robolectric.buildActivity(DialogNotificationActivity.class, toDialog).setup().get(), R.id.tvMessage));
    }

    @Test
    public void shelvesShowTheActiveSectionsAndOpenTheirPageInWebView() throws Exception {
        MainActivity main = start();
        ViewGroup first = (ViewGroup) main.findViewById(R.id.llFirst);
        ViewGroup last = (ViewGroup) main.findViewById(R.id.llLast);
        AppTesting.waitFor(() -> first.getChildCount() > 0 && last.getChildCount() > 0, 20000);
        JSONArray sections = new JSONObject(read(new File(DATA, "extracontent.json"))).getJSONArray("sections");
        // The first shelf shows section 0 and the second section 1, each as a single title.
        assertEquals(List.of(sections.getJSONObject(0).getString("Title")), AppTesting.texts(first));
        assertEquals(List.of(sections.getJSONObject(1).getString("Title")), AppTesting.texts(last)); // the inactive one is left out

        last.getChildAt(0).performClick();
        // The section's URL, with ${BASE} expanded, is what the web view screen receives.
        assertEquals(sections.getJSONObject(1).getString("Url").replace("${BASE}", BASE),
                nextStarted(WebViewActivity.class).getStringExtra(ProjectInfo.URL));
    }

    @Test
    public void headlineOpensNewsDetailsShowingThatItem() throws Exception {
        ListView list = news(start());
        // Header rows come before the headlines, so they are counted in the position of the second
        // headline.
        int position = list.getHeaderViewsCount() + 1; // the second headline
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Index 1 of the "in" feed is the item at that second headline position.
        JSONObject item = item("in", 1);
        Intent details = nextStarted(NewsDetailsActivity.class);
        assertEquals(item.getInt("Nid"), details.getIntExtra(BaseActivity.TAG_ID, 0));
        NewsDetailsActivity screen = show(details);
        assertEquals(item.getString("Con"), text(screen, R.id.tvNewsTitle));
        assertEquals(item.getString("D"), text(screen, R.id.tvNewsDate));
        assertEquals(item.getString("Body"), text(screen, R.id.tvNewsBody));
    }

    // ---- helpers (the other tests of these jobs use them too) ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher as Android starts it, once its first news list has loaded. */
    static MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView news = news(main);
        // Waiting for more than two rows, not just a set adapter, ensures the headlines themselves
        // have arrived.
        AppTesting.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 2, 20000);
        return main;
    }

    /** NewsDetailsActivity started with the caller's intent, once its item has loaded. */
    static NewsDetailsActivity show(Intent intent) throws Exception {
        NewsDetailsActivity screen = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        // The scroll view turning visible is taken as the sign that the item has loaded.
        AppTesting.waitFor(() -> screen.findViewById(R.id.svNews).getVisibility() == View.VISIBLE, 20000);
        return screen;
    }

    static ListView news(MainActivity main) {
        // The pull-to-refresh widget wraps the real ListView, which holds the headlines and header
        // rows.
        return ((PullToRefreshListView) main.findViewById(R.id.lvDefaultList)).getRefreshableView();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper for a while, the app's background work going on meanwhile. */
    static void idle(long millis) throws InterruptedException {
        // Between passes the thread sleeps 50 ms, which lets background threads post their
        // results. The loop runs for at least millis in total.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the app to start the given activity, passing over others it starts meanwhile. */
    static Intent nextStarted(Class<?> activity) throws Exception {
        // The one-element array lets the lambda hand the matching intent back.
        Intent[] found = new Intent[1];
        AppTesting.waitFor(() -> {
            // Like started, this removes every intent it reads, including the ones it skips.
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 20000);
        return found[0];
    }

    static JSONObject item(String category, int index) throws Exception {
        return new JSONObject(read(new File(DATA, "news.json"))).getJSONArray(category).getJSONObject(index);
    }

    static List<String> headlines(File data, String category) throws Exception {
        JSONArray items = new JSONObject(read(new File(data, "news.json"))).getJSONArray(category);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            out.add(items.getJSONObject(i).getString("Con"));
        }
        return out;
    }

    private JSONObject config() throws Exception {
        // The config is read from the edited copy, with ${BASE} expanded as the app would receive
        // it.
        return new JSONObject(read(new File(tmp.getRoot(), "config.json")).replace("${BASE}", BASE));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Restarts the server on a copy of the data in the temporary folder, with one file changed. */
    private void restartWith(String file, UnaryOperator<String> change) throws Exception {
        Path to = tmp.getRoot().toPath();
        try (Stream<Path> files = Files.walk(DATA.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Each file keeps its path relative to the data directory. The directory itself
                // maps to the folder root, which already exists and so is skipped.
                Path target = to.resolve(DATA.toPath().relativize(p).toString());
                // Existing files are kept, so a second restartWith in one test builds on earlier
                // edits rather than overwriting them.
                if (!Files.exists(target)) {
                    Files.copy(p, target);
                }
            }
        }
        File changed = new File(tmp.getRoot(), file);
        Files.write(changed.toPath(), change.apply(read(changed)).getBytes(StandardCharsets.UTF_8));
        // The flag is set before the restart, so the default data is restored even if the restart
        // throws.
        restarted = true;
        AppTesting.restartServer(tmp.getRoot());
    }
}
