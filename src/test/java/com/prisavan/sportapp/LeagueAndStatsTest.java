/*
 * Drives the launcher's league panels and the top-statistics screen under Robolectric against the
 * server that AppTesting starts, and checks what each screen renders. The league test clicks every
 * panel in turn and builds the league screen from the intent the click recorded. It waits for the
 * table to fill, then checks the leader row and the fixture list. Only the first league also
 * checks the leader's full row, the week label and how a table cell reacts to clicks. The stats
 * test moves through the top-stats pages with the arrow buttons and checks each page's title,
 * leader and count.
 */
package com.prisavan.sportapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.sportapp.common.ProjectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Each league panel's table and fixtures, and the top stats pages. */
@RunWith(RobolectricTestRunner.class)
public class LeagueAndStatsTest {

    @Test
    public void everyLeaguePanelShowsItsTableAndFixtures() throws Exception {
        // Each test starts the server itself, before any screen asks it for data.
        AppTesting.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The panel ids and the rows of expected are paired by index, so both arrays must keep the
        // same length and order.
        int[] panels = {R.id.panelLeagueIran, R.id.panelLeagueEngland, R.id.panelLeagueGermany, R.id.panelLeagueSpain,
                R.id.panelLeagueFrance, R.id.panelLeagueItaly, R.id.panelLeagueFutsal};
        // The leader of each table, then a team of the league's fixtures (none for leagues without games).
        String[][] expected = {{"ستاره تهران", "عقاب اصفهان"}, {"نورث‌بریج", "ویل‌هاربر"}, {"والدبرگ", "زیگن‌تال"},
                {"سان‌مارو"}, {"سن‌لوران"}, {"پورتو‌ورده"}, {"آتش قزوین"}};
        for (int i = 0; i < panels.length; i++) {
            main.findViewById(panels[i]).performClick();
            // started drains MainActivity's recorded starts up to the league screen, so each pass
            // consumes the intent of its own click.
            LeagueTableActivity league = Robolectric.buildActivity(LeagueTableActivity.class,
                    LiveScoresTest.started(main, LeagueTableActivity.class)).setup().get();
            ViewGroup table = league.findViewById(R.id.table);
            // The table fills after a server fetch, so reading it at once could see no cells; this
            // waits up to 20 seconds for the first child.
            AppTesting.waitFor(() -> table.getChildCount() > 0, 20000);
            List<String> cells = AppTesting.texts(table);
            // The leader is found as the rank "1" directly followed by the expected name, wherever
            // that pair sits among the table's texts.
            assertTrue(cells.toString(), Collections.indexOfSubList(cells, Arrays.asList("1", expected[i][0])) >= 0);
            List<String> fixtures = AppTesting.texts(league.findViewById(R.id.ExpList));
            assertEquals(fixtures.toString(), expected[i].length > 1, fixtures.contains(expected[i][expected[i].length - 1]));
            if (i == 0) {
                // Played, won, drawn, lost, difference, points of the leader; the week of the next game.
                assertEquals(Arrays.asList("1", "1", "0", "0", "+1", "3"), cells.subList(0, 6));
                // "> 0" rather than ">= 0" requires home team, score and away team as one run,
                // with at least one text before it.
                assertTrue(fixtures.toString(), Collections.indexOfSubList(fixtures, Arrays.asList("ستاره تهران", "2-1", "عقاب اصفهان")) > 0);
                assertEquals("هفته ۱۳", ((TextView) league.findViewById(R.id.tvWeek)).getText().toString());

                // A team's name cell opens its page; reused for a statistics cell, as the table
                // recycles cells of one type, it opens none.
                LeagueTableActivity.TableAdapter adapter = league.new TableAdapter(league);
                View nameCell = adapter.getView(0, -1, null, table);
                nameCell.findViewById(R.id.lin).performClick();
                // The 0 default makes a missing TEAM_ID fail the check, as well as a wrong id;
                // started also consumes this intent.
                assertEquals(11L, LiveScoresTest.started(league, TeamViewActivity.class).getLongExtra(ProjectInfo.TEAM_ID, 0));
                // Passing nameCell as the view to reuse makes the adapter rebind that same view,
                // so its click listener must be replaced or removed. Otherwise the first team's
                // listener would still fire.
                adapter.getView(1, 0, nameCell, table).findViewById(R.id.lin).performClick();
                // The first click's intent was already taken by started, so any intent still
                // queued here would come from this second click.
                assertNull(shadowOf(league).getNextStartedActivity());
            }
        }
    }

    @Test
    public void topStatsShowGoalsThenPassesAndCards() throws Exception {
        AppTesting.startServer();
        // The state extra picks the page the screen opens on, here the top goals.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopStatsActivity.class)
                .putExtra(BaseActivity.__Key_State, ProjectInfo.TOP_GOALS);
        TopStatsActivity stats = Robolectric.buildActivity(TopStatsActivity.class, intent).setup().get();
        ListView players = stats.findViewById(R.id.lstTopScorers);
        // A set adapter is the sign that the first fetch has finished.
        AppTesting.waitFor(() -> players.getAdapter() != null, 20000);
        assertPage(stats, "بهترین گلزنان", "رضا احمدی", "7 گل");
        // None of the checks after a click waits, so each page must already show when performClick
        // returns. Prev from goals leads to passes; two Next clicks then pass goals on the way to
        // cards.
        stats.findViewById(R.id.btnPrev).performClick();
        assertPage(stats, "بیشترین پاس گل", "مهدی کریمی", "6 پاس گل");
        stats.findViewById(R.id.btnNext).performClick();
        stats.findViewById(R.id.btnNext).performClick();
        assertPage(stats, "بیشترین کارت", "امید فرهادی", "5 کارت");
        // Cards is the last page, so Next is hidden there, and the check expects INVISIBLE
        // specifically.
        assertEquals(View.INVISIBLE, stats.findViewById(R.id.btnNext).getVisibility());
    }

    private static void assertPage(TopStatsActivity stats, String title, String first, String count) {
        List<String> shown = AppTesting.texts(stats.getWindow().getDecorView());
        // The title must be the very first text of the whole window. The rank "1" must be directly
        // followed by the leading player, and the count may appear anywhere.
        assertTrue(shown.toString(), shown.get(0).equals(title)
                && Collections.indexOfSubList(shown, Arrays.asList("1", first)) >= 0 && shown.contains(count));
    }
}
