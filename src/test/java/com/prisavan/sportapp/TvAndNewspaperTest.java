/*
 * Drives the TV schedule, live channel, stream quality and newspaper screens against the stub
 * server that AppTesting starts before each test. A test that needs different TV data calls
 * serveTv, which copies stubs/data to a temporary directory, edits or deletes tv.json there and
 * restarts the server on that copy. The restarted flag then makes the @After step point the server
 * back at stubs/data, so later tests see the stock data. An installed player is simulated by
 * registering its package with Robolectric's package manager, and started intents are read back
 * through MediaTest's next and started helpers.
 */
package com.prisavan.sportapp;

import static com.prisavan.sportapp.MediaTest.next;
import static com.prisavan.sportapp.MediaTest.shown;
import static com.prisavan.sportapp.MediaTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.ProjectInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The TV schedule, the live channels and their players, the newspaper pages and their zoom. */
@RunWith(RobolectricTestRunner.class)
public class TvAndNewspaperTest {
    /**
     * Set by serveTv once the server runs on an edited copy. JUnit builds a new instance for every
     * test method, so the flag only ever covers the current test.
     */
    private boolean restarted;

    @Before
    public void server() throws Exception {
        AppTesting.startServer();
    }

    @After
    public void restoreServer() throws Exception {
        // Only a test that moved the server to edited data has to move it back; the other tests
        // leave the server as it was started.
        if (restarted) {
            AppTesting.restartServer(new File("stubs/data"));
        }
    }

    @Test
    public void tvScheduleShowsTheServersBroadcasts() throws Exception {
        // serveTv runs before the activity is built, so the activity's first fetch already sees
        // the edited file.
        serveTv(s -> s.replace("\"chanelLogoUrl\": \"${BASE}/ws/images/channel/c2.png\"", "\"chanelLogoUrl\": \"\"")); // a channel without a logo
        TVProgramActivity tv = Robolectric.buildActivity(TVProgramActivity.class).setup().get();
        ListView list = (ListView) tv.findViewById(R.id.lstTvPrograms);
        // waitFor polls for up to 10000 ms. Three rows matches the three tvTimes in the served
        // data.
        AppTesting.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000);
        // containsAll ignores order and any extra texts, so these strings only have to appear
        // somewhere in the rows.
        assertTrue(AppTesting.texts(list).containsAll(java.util.Arrays.asList(
                "15:00", "عقاب اصفهان - کوه البرز", "شبکه ورزش", "لیگ برتر ایران", "ریورتون - نورث‌بریج")));

        // A refresh that fails keeps the schedule on screen and takes the loading view away.
        serveTv(s -> null);
        // The change above returns null, so tv.json is deleted and the refresh from menu item 0
        // meets a failing request.
        shadowOf(tv).clickMenuItem(0);
        View loading = tv.findViewById(R.id.loading_frame);
        // The loading view has to show right after the click, before the background request ends.
        assertEquals(View.VISIBLE, loading.getVisibility());
        AppTesting.waitFor(() -> loading.getVisibility() == View.GONE, 10000);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void liveChannelsPlayTheirStreamsOrOfferPlayers() throws Exception {
        LiveBroadcastActivity live = Robolectric.buildActivity(LiveBroadcastActivity.class).setup().get();
        ListView list = (ListView) live.findViewById(R.id.lstChannels);
        // The stock data has two channels, and they are listed in this order.
        AppTesting.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
        assertEquals(java.util.Arrays.asList("شبکه ورزش", "شبکه سه"), AppTesting.texts(list));

        // two streams: the user picks one; no player installed -> the player offer
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnItem).performClick();
        // The second channel has more than one stream, so its button opens a chooser dialog
        // instead of starting playback.
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 picks the second stream. No player package is installed, so the app starts
        // DialogPlayerActivity.
        pick.getListView().performItemClick(null, 1, 1);
        // The intent that started the offer is reused to build that activity, so it gets the same
        // extras the app passed.
        Intent offer = started(DialogPlayerActivity.class);
        Activity players = Robolectric.buildActivity(DialogPlayerActivity.class, offer).setup().get();
        // The player button starts a market intent for the player package and closes the offer.
        players.findViewById(R.id.btnMxPalyer).performClick();
        assertEquals("bazaar://details?id=com.mxtech.videoplayer.ad", next().getDataString());
        assertTrue(players.isFinishing());

        // a player installed: the one stream of the first channel opens in it
        installPlayer();
        // Once the package is installed, the first channel, which has a single stream, skips both
        // the chooser and the offer and starts a view intent at once.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnItem).performClick();
        Intent play = next();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // endsWith checks only the path, because the host part comes from the ${BASE} placeholder
        // that the server fills in.
        assertTrue(play.getDataString().endsWith("/ws/live/varzesh.m3u8"));
    }

    @Test
    public void liveChannelsRefreshTheirList() throws Exception {
        LiveBroadcastActivity live = Robolectric.buildActivity(LiveBroadcastActivity.class).setup().get();
        ListView list = (ListView) live.findViewById(R.id.lstChannels);
        AppTesting.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
        // The server adds a channel without a logo and one without a name; the user refreshes.
        serveTv(s -> s.replace("}]}\n ]}", "}]},\n  {\"name\": \"شبکه نوار\", \"liveBroadcastUrls\": []},"
                + "\n  {\"logoUrl\": \"${BASE}/ws/images/channel/c1.png\", \"liveBroadcastUrls\": []}\n ]}"));
        // serveTv has replaced the end of the channel array so that two channels are appended: one
        // with a name and no logo, one with a logo and no name. Menu item 0 then refreshes.
        shadowOf(live).clickMenuItem(0);
        // Polls the cached TVPROGRAM text for at most 10 s and stops early once it contains the
        // added channel's name.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !Cache.GetDataCache(live, ProjectInfo.TVPROGRAM).contains("شبکه نوار"); ) {
            Thread.sleep(50);
        }
        // The reply is cached on the task's thread; a layout pass meanwhile finds the list as its adapter last told it.
        list.layout(0, 0, list.getWidth() + 1, list.getHeight());
        // The adapter has four rows but only three texts, because the nameless channel adds no
        // text.
        AppTesting.waitFor(() -> list.getAdapter().getCount() == 4, 10000);
        assertEquals(java.util.Arrays.asList("شبکه ورزش", "شبکه سه", "شبکه نوار"), AppTesting.texts(list));
        ImageView noLogo = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.imgLogo);
        // The channel without a logo gets an icon drawable in place of a downloaded image.
        assertTrue(noLogo.getDrawable() instanceof IconicsDrawable);
    }

    @Test
    public void qualityDialogOpensTheChosenStream() throws Exception {
        // Q1 to Q4 are the dialog's four stream choices, and the test expects btnHigh to pick Q3.
        // ChName is the title that shown() checks.
        Intent channel = new Intent(RuntimeEnvironment.getApplication(), DialogQualityActivity.class)
                .putExtra("Q1", "http://127.0.0.1/low").putExtra("Q2", "http://127.0.0.1/medium")
                .putExtra("Q3", "http://127.0.0.1/high").putExtra("Q4", "http://127.0.0.1/fixed")
                .putExtra("ChName", "شبکه ورزش").putExtra("Id", "1");
        Activity quality = Robolectric.buildActivity(DialogQualityActivity.class, channel).setup().get();
        assertTrue(shown(quality).contains("شبکه ورزش"));
        quality.findViewById(R.id.btnHigh).performClick();
        // With no player installed, choosing a quality leads to the player offer instead of the
        // stream.
        started(DialogPlayerActivity.class);

        installPlayer();
        quality = Robolectric.buildActivity(DialogQualityActivity.class, channel).setup().get();
        // After the install, a new dialog with the same extras starts a view intent for Q3 and
        // finishes itself.
        quality.findViewById(R.id.btnHigh).performClick();
        assertEquals("http://127.0.0.1/high", next().getDataString());
        assertTrue(quality.isFinishing());
    }

    @Test
    public void newspaperPagesAndZoom() throws Exception {
        NewspaperActivity papers = Robolectric.buildActivity(NewspaperActivity.class).setup().get();
        ViewPager pager = (ViewPager) papers.findViewById(R.id.pager);
        // The stock newspaper data has three pages.
        AppTesting.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3, 10000);
        // The page label is the localised Newspaper string, a space, and the paper's name.
        String label = papers.getString(R.string.Newspaper) + " روزنامه ورزش امروز";
        AppTesting.waitFor(() -> AppTesting.texts(pager).contains(label), 5000);
        View page = pager.getChildAt(0);
        ImageView front = (ImageView) page.findViewById(R.id.imgGallary);
        // Waits until the page image is downloaded and set as a bitmap before tapping it.
        AppTesting.waitFor(() -> front.getDrawable() instanceof BitmapDrawable, 10000);
        front.performClick();
        // The intent started by the tap is replayed to build the zoom screen.
        Activity zoomed = Robolectric.buildActivity(ZoomNewspaperActivity.class, started(ZoomNewspaperActivity.class)).setup().get();
        assertFalse(zoomed.isFinishing());
        assertTrue(((ImageView) zoomed.findViewById(R.id.imgNewspaper)).getDrawable() instanceof BitmapDrawable);
    }

    /** Restarts the server with the data in stubs/data, its tv.json changed, or without it where the change gives null. */
    private void serveTv(UnaryOperator<String> change) throws Exception {
        // Copying leaves the files in stubs/data untouched for other tests and for the @After
        // restart.
        Path data = Files.createTempDirectory("tv");
        try (Stream<Path> files = Files.list(new File("stubs/data").toPath())) {
            // Only regular files at the top level are copied; subdirectories of stubs/data are not
            // part of the copy.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Files.copy(f, data.resolve(f.getFileName()));
            }
        }
        Path tv = data.resolve("tv.json");
        // Files.readString and writeString use UTF-8, so the non-ASCII names survive the edit.
        String changed = change.apply(Files.readString(tv));
        if (changed == null) {
            Files.delete(tv);
        } else {
            Files.writeString(tv, changed);
        }
        // The flag is set before the restart, so @After still restores stubs/data if the restart
        // throws.
        restarted = true;
        AppTesting.restartServer(data.toFile());
    }

    /**
     * Registers the player's package name with Robolectric's package manager so that the app's
     * lookup finds it. Robolectric resets the environment between tests, so the install lasts only
     * for the current test.
     */
    private static void installPlayer() {
        PackageInfo player = new PackageInfo();
        player.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(player);
    }
}
