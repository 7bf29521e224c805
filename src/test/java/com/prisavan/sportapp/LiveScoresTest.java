/*
 * Tests the live-scores flow from the launcher's button: today's games grouped by league, another
 * day picked through the Persian date picker, and a game's detail with its share link and
 * comments. It also covers a failed refresh that falls back on cached scores, getHashId, and the
 * alarm-driven service that posts notifications for watched games. The static helpers started,
 * openLiveScores and row are shared with other test classes. Tests that restart the server on
 * other data restore the default data directory in a finally block, so later tests see the usual
 * games.
 */
package com.prisavan.sportapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.prisavan.sportapp.common.ExpandListChild;
import com.prisavan.sportapp.common.MyIntentService;
import com.prisavan.sportapp.common.ProjectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** Live scores, another day, a game's detail, and the alarm's goal notifications. */
@RunWith(RobolectricTestRunner.class)
public class LiveScoresTest {

    /** The next activity that from started of the given class (skipping others, such as notices). */
    static Intent started(Activity from, Class<?> screen) {
        // Each getNextStartedActivity call removes that intent from the recorded queue. Intents
        // skipped here are lost to later calls, and finding the same screen twice needs two
        // starts.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            // Intents without a component, such as implicit ones, are passed over rather than
            // failing on a null class name.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    /** MainActivity's live-score button, then the live list loaded from the server. */
    static LiveScoresActivity openLiveScores() throws Exception {
        AppTesting.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The live screen is reached through the launcher's button rather than built directly, so
        // it gets the intent the launcher really sends.
        main.findViewById(R.id.btnLiveScore).performClick();
        LiveScoresActivity live = Robolectric.buildActivity(LiveScoresActivity.class, started(main, LiveScoresActivity.class))
                .setup().get();
        ExpandableListView list = live.findViewById(R.id.ExpandLive);
        // A set adapter means the live list has loaded from the server.
        AppTesting.waitFor(() -> list.getExpandableListAdapter() != null, 20000);
        return live;
    }

    private static List<String> ids(LiveScoresActivity live) {
        ExpandableListAdapter a = ((ExpandableListView) live.findViewById(R.id.ExpandLive)).getExpandableListAdapter();
        List<String> ids = new ArrayList<>();
        // The loop yields an empty list while no adapter is set, so waitFor can poll ids before
        // the first load. Otherwise the ids come group by group, each group's children in order.
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                ids.add(((ExpandListChild) a.getChild(g, c)).getId());
            }
        }
        return ids;
    }

    /** The row of a game as the list binds it. */
    static View row(LiveScoresActivity live, String id) {
        ExpandableListView list = live.findViewById(R.id.ExpandLive);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (((ExpandListChild) a.getChild(g, c)).getId().equals(id)) {
                    // A fresh row is bound without a view to reuse. It is not attached to the
                    // list, but it carries the listeners the adapter sets, so clicks on it behave
                    // like clicks on the shown row.
                    return a.getChildView(g, c, false, null, list);
                }
            }
        }
        // A game id missing from every group fails here rather than returning null.
        throw new AssertionError("no row for game " + id);
    }

    private static void collect(View v, Class<?> type, List<View> out) {
        // The search is depth-first and stops at a match, so matching views nested inside a
        // matched view are not collected.
        if (type.isInstance(v)) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    @Test
    public void todaysGamesByLeagueThenAnotherDayThroughThePersianDatePicker() throws Exception {
        LiveScoresActivity live = openLiveScores();
        // The exact list checks both which games today has and their order across and within the
        // league groups.
        assertEquals(Arrays.asList("103", "104", "202", "203", "301"), ids(live));
        List<String> shown = AppTesting.texts(live.findViewById(R.id.ExpandLive));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("لیگ برتر ایران", "لیگ برتر انگلیس", "بوندس‌لیگا",
                "عقاب اصفهان", "کوه البرز", "01", "00", "65 دقیقه", "شروع نشده")));
        // Opening and leaving game 103 first leaves behind the earlier detail that the later check
        // must not reuse.
        row(live, "103").findViewById(R.id.btnGameDetails).performClick();
        Robolectric.buildActivity(DetailLiveScoreActivity.class, started(live, DetailLiveScoreActivity.class)).setup().get()
                .onBackPressed();

        // Menu item 1 opens the date picker. Idling the main looper commits the dialog fragment,
        // so the lookup by tag below finds it.
        shadowOf(live).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) live.getFragmentManager().findFragmentByTag("DatePickerDialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        List<View> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, pickers);
        // The first NumberPicker found in the dialog is taken to be the day wheel.
        NumberPicker day = (NumberPicker) pickers.get(0);
        // Yesterday, or tomorrow on the first of a month: both stay in the month the picker opened on.
        boolean yesterday = day.getValue() > 1;
        // For example, a picker opened on day 15 moves to 14 and expects yesterday's games. One
        // opened on day 1 moves to 2 and expects tomorrow's single game.
        day.setValue(day.getValue() + (yesterday ? -1 : 1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> expected = yesterday ? Arrays.asList("101", "102", "201") : Arrays.asList("105");
        // The list reloads from the server for the chosen day, so this waits until exactly that
        // day's ids are shown.
        AppTesting.waitFor(() -> ids(live).equals(expected), 20000);
        if (yesterday) {
            shown = AppTesting.texts(live.findViewById(R.id.ExpandLive));
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("نورث‌بریج", "03", "ریورتون", "پایان")));
        }

        // That day's game is not among the live scores that hold the team ids, so its detail has
        // no team page, whatever game was opened before.
        row(live, expected.get(0)).findViewById(R.id.btnGameDetails).performClick();
        DetailLiveScoreActivity detail = Robolectric.buildActivity(DetailLiveScoreActivity.class,
                started(live, DetailLiveScoreActivity.class)).setup().get();
        // Croutons still queued from earlier screens are cleared, so the wait below is settled by
        // this click's message.
        Crouton.cancelAllCroutons();
        detail.findViewById(R.id.tvBoxTeam1Name).performClick();
        // No screen may start for the team name; only the message is expected.
        assertNull(shadowOf(detail).getNextStartedActivity());
        AppTesting.waitFor(() -> AccountTest.shows(detail, detail.getString(R.string.MessageDontExistDetailTeam)), 5000);
    }

    @Test
    public void aFailedRefreshKeepsTheCachedScores() throws Exception {
        LiveScoresActivity live = openLiveScores();
        // The server is restarted on a new empty directory, which leaves it no data to serve, so
        // the refresh fails.
        AppTesting.restartServer(Files.createTempDirectory("down").toFile());
        try {
            // Menu item 0 starts a refresh, and the spinner going away marks its end, failed or
            // not.
            shadowOf(live).clickMenuItem(0);
            View spinner = live.findViewById(R.id.progress_spinner);
            AppTesting.waitFor(() -> spinner.getVisibility() != View.VISIBLE, 20000);
        } finally {
            // The default data is restored even if the wait above throws, so later tests are
            // unaffected.
            AppTesting.restartServer(new File("stubs/data"));
        }
        // A new screen built without any intent, after the failed refresh, must still list the
        // earlier games.
        LiveScoresActivity again = Robolectric.buildActivity(LiveScoresActivity.class).setup().get();
        assertEquals(Arrays.asList("103", "104", "202", "203", "301"), ids(again));
    }

    @Test
    public void aGameOpensItsDetailWithEventsShareLinkAndComments() throws Exception {
        LiveScoresActivity live = openLiveScores();
        row(live, "103").findViewById(R.id.btnGameDetails).performClick();
        Intent intent = started(live, DetailLiveScoreActivity.class);
        // The game id travels as a String extra under TAG_ID.
        assertEquals("103", intent.getStringExtra(BaseActivity.TAG_ID));
        // The controller is kept so the lifecycle can be driven to destroy at the end.
        ActivityController<DetailLiveScoreActivity> screen = Robolectric.buildActivity(DetailLiveScoreActivity.class, intent).setup();
        DetailLiveScoreActivity detail = screen.get();
        ListView events = detail.findViewById(R.id.lstDetail);
        AppTesting.waitFor(() -> events.getAdapter() != null, 20000);
        List<String> shown = AppTesting.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("عقاب اصفهان", "کوه البرز", "01", "00", "65 دقیقه",
                "سعید نوری", "12", "0 %")));

        shadowOf(detail).clickMenuItem(0);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is taken as the third line of the shared text, so that line order must be kept.
        String link = text.split("\n")[2];
        assertTrue(text, link.startsWith(ProjectInfo.URL_SHARE_GAME_RESULT));
        // The share page is fetched from the running server, which proves the link resolves and
        // names the score.
        String page = new String(new URL(link).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("عقاب اصفهان 1-0 کوه البرز"));

        shadowOf(detail).clickMenuItem(1);
        // The comments screen receives the same game id as the detail.
        assertEquals("103", started(detail, CommentListActivity.class).getStringExtra(BaseActivity.TAG_ID));

        // Ended without back or home (as on a rotation), the screen's 5-second score refresh
        // stops with it.
        screen.pause().stop().destroy();
        // Idling runs whatever the lifecycle calls posted before the refresh is checked.
        shadowOf(Looper.getMainLooper()).idle();
        TextView team1 = detail.findViewById(R.id.tvBoxTeam1Name);
        // The name is cleared so that any later refresh writing the game's data would show here.
        team1.setText("");
        // A sleep longer than the 5-second interval means at least one refresh would have come
        // due.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", team1.getText().toString());
    }

    @Test
    public void hashIdMapsEveryDigitAndAnythingElseToZero() {
        // Surrounding spaces are ignored and each digit becomes one letter: 1 gives q, 0 gives k
        // and 3 gives x, so " 103 " becomes "qkx".
        assertEquals("qkx", BaseActivity.getHashId(" 103 "));
        // One non-digit turns the whole result into "0", as "10a" shows.
        assertEquals("0", BaseActivity.getHashId("10a"));
    }

    @Test
    public void theAlarmNotifiesGoalsAndKickOffOfWatchedGamesOnly() throws Exception {
        LiveScoresActivity live = openLiveScores();
        // Checking games 103 and 104 marks them as watched. By then the alarm must be scheduled,
        // since the peek below must find it.
        row(live, "103").findViewById(R.id.chkStatus).performClick();
        row(live, "104").findViewById(R.id.chkStatus).performClick();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats every 50000 ms, that is 50 seconds.
        assertEquals(50000, alarm.interval);

        // The server's scores move on: a goal in 103, kick-off in 104 and in the unwatched 301.
        Path data = Files.createTempDirectory("live");
        // A depth of 1 copies only the top-level files of the data directory into the temporary
        // one.
        try (Stream<Path> files = Files.walk(new File("stubs/data").toPath(), 1)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Files.copy(f, data.resolve(f.getFileName()));
            }
        }
        Path games = data.resolve("games.json");
        // Each replace needs the exact text of the data file. If that text changes, nothing is
        // replaced and the expected notifications never appear.
        Files.writeString(games, Files.readString(games)
                .replace("\"R\": \"1-0\", \"S\": \"65 دقیقه\"", "\"R\": \"1-1\", \"S\": \"66 دقیقه\"")
                .replace("\"S\": \"n\", \"finished\": false, \"ST\": \"19:00\"", "\"S\": \"دقیقه 2\", \"finished\": false, \"ST\": \"19:00\"")
                .replace("\"S\": \"n\", \"finished\": false, \"ST\": \"18:00\"", "\"S\": \"دقیقه 1\", \"finished\": false, \"ST\": \"18:00\""));
        AppTesting.restartServer(data.toFile());
        try {
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            // Firing the alarm only records the service start, so the service is taken from that
            // record and run by hand below.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(MyIntentService.class.getName(), service.getComponent().getClassName());
            MyIntentService poll = Robolectric.buildService(MyIntentService.class, service).create().startCommand(0, 1).get();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The service stops itself only once its poll has notified.
            AppTesting.waitFor(() -> shadowOf(poll).isStoppedBySelf(), 20000);
            // Exactly two notifications are expected: the goal in 103 and the kick-off in 104.
            // Game 301 also kicked off, but nobody watches it.
            assertEquals(2, shadowOf(nm).size());

            // Each notification uses the game's id as its notification id.
            Notification goal = shadowOf(nm).getNotification(103);
            assertEquals("66 دقیقه", goal.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("(کوه البرز)  1 : 1  عقاب اصفهان", goal.extras.getString(Notification.EXTRA_TEXT));
            // Tapping the goal notification opens that game's detail with its id.
            Intent open = shadowOf(goal.contentIntent).getSavedIntent();
            assertEquals(DetailLiveScoreActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("103", open.getStringExtra(BaseActivity.TAG_ID));
            Notification kickOff = shadowOf(nm).getNotification(104);
            assertEquals(live.getString(R.string.GameStart), kickOff.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("ستاره تهران  0:0  دریای شمال", kickOff.extras.getString(Notification.EXTRA_TEXT));
            assertNull(shadowOf(nm).getNotification(301));
        } finally {
            // The default data is restored whatever the outcome above, so later tests see the
            // usual scores.
            AppTesting.restartServer(new File("stubs/data"));
        }
    }
}
