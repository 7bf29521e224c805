/*
 * Tests the media button's trial gate, the media screen's video and photo tabs, and the list,
 * video and photo screens they lead to, against the server started before each test. It also holds
 * the helpers that the other market tests import statically: position finds a grid cell by its
 * text, started takes recorded activity starts until one for a given class, and shown collects
 * every text on a screen. started consumes the application's queue of started intents, so each
 * start can be matched only once, and starts of other screens queued before it are thrown away.
 * Tests therefore call it once per expected launch, in launch order.
 */
package com.prisavan.sportapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.daimajia.slider.library.SliderLayout;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The media button behind its gate, the media screen's tabs and covers, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Before
    public void server() throws Exception {
        // Every screen here loads over the network, so the server has to be running before any
        // activity is built.
        AppTesting.startServer();
    }

    @Test
    public void trialRunsOutThenLoginThenPurchase() throws Exception {
        View btnMedia = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btnMedia);
        // The loop runs MAX_TRIAL_TRY + 1 times (four taps were the limit 3), and each of those
        // taps still has to open the media screen.
        for (int i = 0; i <= ProjectInfo.MAX_TRIAL_TRY; i++) {
            btnMedia.performClick();
            started(MediaActivity.class);
        }
        // With the trial used up and nobody logged in, the gate sends the user to login and shows
        // the premium toast.
        btnMedia.performClick();
        started(LoginActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_your_premium), ShadowToast.getTextOfLatestToast());

        // Logged in but without premium, the same button now leads to the purchase screen instead
        // of login.
        AccountTest.registerAndLogin("media" + System.nanoTime() % 100000);
        btnMedia.performClick();
        started(PurchasePremiumActivity.class);
    }

    @Test
    public void tabsCoversAndTheirScreens() throws Exception {
        // openMedia returns only once the menu grid has items, so the panel checks below see a
        // loaded screen.
        MediaActivity media = openMedia();
        assertTrue(AppTesting.texts(media.findViewById(R.id.grvMenu)).contains("خلاصه بازی‌ها"));
        // The video tab is the one showing at first: its slider panel is visible and the still
        // image panel is hidden.
        assertEquals(View.VISIBLE, media.findViewById(R.id.SliderPanel).getVisibility());
        assertEquals(View.GONE, media.findViewById(R.id.ImagePanel).getVisibility());

        SliderLayout slider = (SliderLayout) media.findViewById(R.id.slider);
        // Position 1 selects the second slide, whose click has to open a web view on news item
        // 1001.
        slider.setCurrentPosition(1);
        slider.getCurrentSlider().getView().performClick();
        assertTrue(started(WebViewActivity.class).getStringExtra(ProjectInfo.URL).endsWith("/ws/share/news/1001"));

        // a section -> its list -> a video
        Intent list = clickItem(media, "خلاصه بازی‌ها", MediaListActivity.class);
        assertEquals("خلاصه بازی‌ها", list.getStringExtra(BaseActivity.TAG_TITLE));
        MediaListActivity section = Robolectric.buildActivity(MediaListActivity.class, list).setup().get();
        // The section screen fetches its own items, so the test waits for its grid before tapping
        // a video.
        AppTesting.waitFor(() -> AppTesting.texts(section.findViewById(R.id.grvMenu)).size() > 0, 10000);
        Intent video = clickItem(section, "خلاصه ستاره تهران - عقاب اصفهان", VideoPlayerActivity.class);
        assertTrue(shown(Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get()).contains("گل‌های بازی هفته دوازدهم"));

        // the photo tab: its own sections and its single cover as a still header
        media.findViewById(R.id.btnPhoto).performClick();
        assertEquals(View.GONE, media.findViewById(R.id.SliderPanel).getVisibility());
        assertEquals(View.VISIBLE, media.findViewById(R.id.ImagePanel).getVisibility());
        reusedCellShowsItsItem(media);
        // The controller is kept so the same screen can be recreated after the sub-section has
        // opened.
        ActivityController<MediaListActivity> photosScreen = Robolectric.buildActivity(MediaListActivity.class, clickItem(media, "عکس‌های هفته", MediaListActivity.class)).setup();
        MediaListActivity photos = listed(photosScreen.get());
        reusedCellShowsItsItem(photos);
        Intent photo = clickItem(photos, "شادی گل", PhotoViewerActivity.class);
        assertTrue(shown(Robolectric.buildActivity(PhotoViewerActivity.class, photo).setup().get()).contains("شادی بازیکنان ستاره تهران"));

        // a sub-section opens; the section's own screen, recreated on return, still lists its own items
        List<String> items = AppTesting.texts(photos.findViewById(R.id.grvMenu));
        // The sub-section screen has to list only its own single item.
        MediaListActivity stadiums = listed(Robolectric.buildActivity(MediaListActivity.class, clickItem(photos, "ورزشگاه‌ها", MediaListActivity.class)).setup().get());
        assertEquals(List.of("سکوهای آزادی"), AppTesting.texts(stadiums.findViewById(R.id.grvMenu)));
        // recreate rebuilds the photos screen; its grid must list exactly the items it showed
        // before, so opening the sub-section must not replace the section's list.
        assertEquals(items, AppTesting.texts(listed(photosScreen.recreate().get()).findViewById(R.id.grvMenu)));

        // Going back to the video tab hides the still image panel again.
        media.findViewById(R.id.btnVideo).performClick();
        assertEquals(View.GONE, media.findViewById(R.id.ImagePanel).getVisibility());
    }

    /**
     * The test has no assertion of its own; its check is openMedia's wait for a non-empty grid
     * after the cache is cleared.
     */
    @Test
    public void listComesBackAfterTheAppClearsItsCache() throws Exception {
        openMedia();
        ServiceTools.ClearCache(RuntimeEnvironment.getApplication());
        openMedia(); // same server version as stored: the list must still be fetched again
    }

    private static MediaActivity openMedia() throws Exception {
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the screen loads 100 ms after it opens
        AdapterView<?> grid = (AdapterView<?>) media.findViewById(R.id.grvMenu);
        // This wait gets a longer timeout than the other waits in this class.
        AppTesting.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 15000);
        return media;
    }

    /** Taps the grid cell that shows the title and answers the start of the screen it opens. */
    private static Intent clickItem(Activity screen, String title, Class<?> opens) {
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.grvMenu);
        // The view and id are null and 0; only the position, found by title, reaches the item
        // listener.
        grid.performItemClick(null, position(grid, title), 0);
        return started(opens);
    }

    /** The list screen once its grid is filled. */
    private static MediaListActivity listed(MediaListActivity screen) throws Exception {
        AppTesting.waitFor(() -> AppTesting.texts(screen.findViewById(R.id.grvMenu)).size() > 0, 10000);
        return screen;
    }

    /** A cell that the grid hands back for reuse shows the item it is reused for. */
    private static void reusedCellShowsItsItem(Activity screen) {
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.grvMenu);
        // A cell built for item 0 is handed back as convertView for item 1; its texts have to
        // equal those of a fresh item-1 cell, so none of item 0's text may remain.
        View cell = grid.getAdapter().getView(0, null, grid);
        List<String> second = AppTesting.texts(grid.getAdapter().getView(1, null, grid));
        assertEquals(second, AppTesting.texts(grid.getAdapter().getView(1, cell, grid)));
    }

    /**
     * Builds every cell fresh and returns the first whose texts contain text; with duplicate texts
     * the lowest position wins.
     */
    static int position(AdapterView<?> grid, String text) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (AppTesting.texts(grid.getAdapter().getView(i, null, grid)).contains(text)) {
                return i;
            }
        }
        // The AssertionError names the missing text, so a failing test shows which cell it looked
        // for.
        throw new AssertionError("no cell " + text);
    }

    static Intent next() {
        // getNextStartedActivity removes the Intent it returns, so each call moves along the queue
        // and returns null once it is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The oldest start of the screen not yet looked at; starts of other screens before it are passed over. */
    static Intent started(Class<?> screen) {
        for (Intent i = next(); i != null; i = next()) {
            // Intents without a component, such as implicit ones, are skipped along with starts of
            // other screens.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /**
     * Reads texts from the decor view, so everything in the window is included, title and dialogs
     * aside.
     */
    static List<String> shown(Activity a) {
        return AppTesting.texts(a.getWindow().getDecorView());
    }
}
