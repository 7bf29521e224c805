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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9, job 12: the TV schedule, the live channels and their players, the newspaper pages and their zoom. */
@RunWith(RobolectricTestRunner.class)
public class TvAndNewspaperTest {

    @Before
    public void server() throws Exception {
        AppTesting.startServer();
    }

    @Test
    public void tvScheduleShowsTheServersBroadcasts() throws Exception {
        TVProgramActivity tv = Robolectric.buildActivity(TVProgramActivity.class).setup().get();
        ListView list = (ListView) tv.findViewById(R.id.lstTvPrograms);
        AppTesting.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000);
        assertTrue(AppTesting.texts(list).containsAll(java.util.Arrays.asList(
                "15:00", "عقاب اصفهان - کوه البرز", "شبکه ورزش", "لیگ برتر ایران", "ریورتون - نورث‌بریج")));
    }

    @Test
    public void liveChannelsPlayTheirStreamsOrOfferPlayers() throws Exception {
        LiveBroadcastActivity live = Robolectric.buildActivity(LiveBroadcastActivity.class).setup().get();
        ListView list = (ListView) live.findViewById(R.id.lstChannels);
        AppTesting.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
        assertEquals(java.util.Arrays.asList("شبکه ورزش", "شبکه سه"), AppTesting.texts(list));

        // two streams: the user picks one; no player installed -> the player offer
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnItem).performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        pick.getListView().performItemClick(null, 1, 1);
        Intent offer = started(DialogPlayerActivity.class);
        Activity players = Robolectric.buildActivity(DialogPlayerActivity.class, offer).setup().get();
        players.findViewById(R.id.btnMxPalyer).performClick();
        assertEquals("bazaar://details?id=com.mxtech.videoplayer.ad", next().getDataString());
        assertTrue(players.isFinishing());

        // a player installed: the one stream of the first channel opens in it
        installPlayer();
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnItem).performClick();
        Intent play = next();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString().endsWith("/ws/live/varzesh.m3u8"));
    }

    @Test
    public void qualityDialogOpensTheChosenStream() throws Exception {
        Intent channel = new Intent(RuntimeEnvironment.getApplication(), DialogQualityActivity.class)
                .putExtra("Q1", "http://127.0.0.1/low").putExtra("Q2", "http://127.0.0.1/medium")
                .putExtra("Q3", "http://127.0.0.1/high").putExtra("Q4", "http://127.0.0.1/fixed")
                .putExtra("ChName", "شبکه ورزش").putExtra("Id", "1");
        Activity quality = Robolectric.buildActivity(DialogQualityActivity.class, channel).setup().get();
        assertTrue(shown(quality).contains("شبکه ورزش"));
        quality.findViewById(R.id.btnHigh).performClick();
        started(DialogPlayerActivity.class);

        installPlayer();
        quality = Robolectric.buildActivity(DialogQualityActivity.class, channel).setup().get();
        quality.findViewById(R.id.btnHigh).performClick();
        assertEquals("http://127.0.0.1/high", next().getDataString());
        assertTrue(quality.isFinishing());
    }

    @Test
    public void newspaperPagesAndZoom() throws Exception {
        NewspaperActivity papers = Robolectric.buildActivity(NewspaperActivity.class).setup().get();
        ViewPager pager = (ViewPager) papers.findViewById(R.id.pager);
        AppTesting.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3, 10000);
        String label = papers.getString(R.string.Newspaper) + " روزنامه ورزش امروز";
        AppTesting.waitFor(() -> AppTesting.texts(pager).contains(label), 5000);
        View page = pager.getChildAt(0);
        ImageView front = (ImageView) page.findViewById(R.id.imgGallary);
        AppTesting.waitFor(() -> front.getDrawable() instanceof BitmapDrawable, 10000);
        front.performClick();
        Activity zoomed = Robolectric.buildActivity(ZoomNewspaperActivity.class, started(ZoomNewspaperActivity.class)).setup().get();
        assertFalse(zoomed.isFinishing());
        assertTrue(((ImageView) zoomed.findViewById(R.id.imgNewspaper)).getDrawable() instanceof BitmapDrawable);
    }

    private static void installPlayer() {
        PackageInfo player = new PackageInfo();
        player.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(player);
    }
}
