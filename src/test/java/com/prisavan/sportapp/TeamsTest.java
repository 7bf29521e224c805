/*
 * Tests the team screens against the server started before each test: the team list grouped by
 * league, the team pages and their tabs, storing a refreshed team, and favourite teams shared by
 * the team list, the main drawer and the side menu. Screens are opened from the intents that
 * earlier screens record, read through AccountTest.started, and login results are fed back with
 * receiveResult as the system would. Helpers find a team row across all groups, wait for a list to
 * load, toggle a favourite and wait for its message, and collect one pager tab's texts. The
 * favourites test uses the cache key ALL_FAVORITE_TEAMS to know when login has loaded the
 * favourites and to compare a logo from before logout with one from after the next login.
 */
package com.prisavan.sportapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.storage.DbSchema;
import com.prisavan.sportapp.storage.DbSchema.TeamDetailSchema;
import com.prisavan.sportapp.uis.MenuFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** All teams, favourite teams in the drawer and the side menu, and the team pages. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    @Before
    public void setUp() throws Exception {
        AppTesting.startServer();
        Crouton.cancelAllCroutons();
    }

    private static View teamRow(TeamListActivity list, String name) {
        ExpandableListView view = list.findViewById(R.id.ExpandlistTeams);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        // Child views are built fresh for every child of every group, expanded or not, so a team
        // in a collapsed league is still found; the first row holding name wins.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, view);
                if (AppTesting.texts(row).contains(name)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static TeamListActivity teamList(Intent intent) throws Exception {
        TeamListActivity list = Robolectric.buildActivity(TeamListActivity.class, intent).setup().get();
        // One team name that the server lists is the sign that the list has loaded; this helper
        // serves both the all-teams list and the favourites entry.
        AppTesting.waitFor(() -> AppTesting.texts(list.getWindow().getDecorView()).contains("والدبرگ"), 10000);
        return list;
    }

    private static void toggle(TeamListActivity list, String team, String message) throws Exception {
        // An old crouton is cleared first, so only the message this toggle shows can satisfy the
        // wait.
        Crouton.cancelAllCroutons();
        teamRow(list, team).findViewById(R.id.btnDelete).performClick();
        AppTesting.waitFor(() -> AccountTest.shows(list, message), 10000);
    }

    /** The texts of one tab of a team page (the fragment that the pager shows there). */
    private static String tabTexts(FragmentActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Selecting the tab and idling the main looper lets the pager create that tab's fragment
        // before it is looked up.
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // The tag "android:switcher:<pager id>:<position>" is the one that FragmentPagerAdapter
        // gives its fragments, so one tab's fragment can be found by position.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
        // A tab whose fragment does not exist yet gives an empty string, so callers inside waitFor
        // keep polling instead of failing.
        return page == null ? "" : String.join("|", AppTesting.texts(page.getView()));
    }

    @Test
    public void teamListOpensTheTeamPageWithItsTabs() throws Exception {
        // An Intent with no extras opens the list of all teams.
        TeamListActivity list = teamList(new Intent());
        List<String> shown = AppTesting.texts(list.getWindow().getDecorView());
        assertTrue(shown.containsAll(List.of("لیگ برتر ایران", "ستاره تهران", "نورث‌بریج", "لالیگا", "سان‌مارو")));

        teamRow(list, "ستاره تهران").findViewById(R.id.llTeams).performClick();
        Intent intent = AccountTest.started(list);
        assertEquals(TeamViewActivity.class.getName(), intent.getComponent().getClassName());
        // 11 is the id that the team's row passes to the team page.
        assertEquals(11L, intent.getLongExtra(ProjectInfo.TEAM_ID, 0));

        ActivityController<TeamViewActivity> page = Robolectric.buildActivity(TeamViewActivity.class, intent).setup();
        TeamViewActivity team = page.get();
        // Tab 0 is awaited first, since the page fills its tabs only once the team has loaded.
        AppTesting.waitFor(() -> tabTexts(team, 0).contains("سرمربی"), 10000);
        assertTrue(tabTexts(team, 0).contains("ستاره تهران"));
        assertTrue(tabTexts(team, 1).contains("علی رضایی"));
        assertTrue(tabTexts(team, 2).contains("مهاجم"));
        assertTrue(tabTexts(team, 3).contains("عقاب اصفهان"));

        // Rebuilt by the system from its saved state (as after the process was ended), the page
        // shows its tabs again, the stats tab too.
        Bundle state = new Bundle();
        // saveInstanceState fills the bundle that setup(state) then hands to the new screen, which
        // rebuilds its fragments from it; the stats tab has to show its content again.
        page.saveInstanceState(state);
        TeamViewActivity rebuilt = Robolectric.buildActivity(TeamViewActivity.class, intent).setup(state).get();
        assertTrue(tabTexts(rebuilt, 2).contains("مهاجم"));
    }

    @Test
    public void detailTeamActivityShowsTheTeam() throws Exception {
        // The detail screen is opened directly with team id 21, without going through the list.
        Intent intent = new Intent().putExtra(ProjectInfo.TEAM_ID, 21L);
        DetailTeamActivity team = Robolectric.buildActivity(DetailTeamActivity.class, intent).setup().get();
        AppTesting.waitFor(() -> tabTexts(team, 1).contains("جان اسمیت"), 10000);
        assertTrue(tabTexts(team, 3).contains("نورث پارک"));

        // A refresh updates the team's stored row instead of adding a second one.
        shadowOf(team).clickMenuItem(0);
        AppTesting.waitFor(() -> DetailTeamActivity.progress, 10000);
        SQLiteDatabase db = team.openOrCreateDatabase(DbSchema.DATABASE_NAME, Context.MODE_PRIVATE, null);
        // After the first load plus one refresh, exactly one row for team 21 shows that the
        // refresh replaced the row.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, TeamDetailSchema.TABLE_NAME, TeamDetailSchema.COLUMN_TEAM_ID + "=21"));
    }

    @Test
    public void favouritesAreStoredAndListedInDrawerAndSideMenu() throws Exception {
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = started.get();
        ListView drawer = main.findViewById(R.id.lstFavTeams);
        // register's reply carries the password, which AccountTest.password extracts so the login
        // below can use it.
        String password = AccountTest.password(AccountTest.register("team_fan"));
        // Tapping favourites with nobody logged in starts the login screen.
        main.findViewById(R.id.btnFaveTeams).performClick();
        Intent login = AccountTest.started(main);
        AccountTest.login(login, "team_fan", password);
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        // The favourites cache entry appearing is the sign that the load which follows login has
        // finished.
        AppTesting.waitFor(() -> Cache.IsCheckCache(main, ProjectInfo.ALL_FAVORITE_TEAMS), 10000);

        main.findViewById(R.id.btnFaveTeams).performClick();
        TeamListActivity list = teamList(AccountTest.started(main));
        toggle(list, "ستاره تهران", "به تیم‌های محبوب اضافه شد");
        toggle(list, "ریورتون", "به تیم‌های محبوب اضافه شد");
        // Adding the second team and then removing it checks both messages and that a removed team
        // leaves the stored favourites.
        toggle(list, "ریورتون", "از تیم‌های محبوب حذف شد");
        // Pausing and resuming main is what makes the drawer list the stored favourites.
        started.pause().resume();
        assertEquals(List.of("ستاره تهران"), AppTesting.texts(drawer));
        // The stored logo is kept to compare with the one the server returns after the next login.
        String logo = favouriteLogo(main);

        // Logging out from the drawer's profile drops them; the next login, here from the comments
        // screen, brings them back from the server.
        main.findViewById(R.id.panelHeader).performClick();
        Intent profileIntent = AccountTest.started(main);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
        profile.findViewById(R.id.btnLogout).performClick();
        // The profile's own result code is passed back, so main reacts to the logout just as it
        // would on a device.
        shadowOf(main).receiveResult(profileIntent, shadowOf(profile).getResultCode(), null);
        assertEquals(List.of(), AppTesting.texts(drawer));

        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra(BaseActivity.ID, "102")).setup().get();
        // Commenting with nobody logged in starts the login screen, this time from the comments
        // screen.
        comments.findViewById(R.id.llComment).performClick();
        login = AccountTest.started(comments);
        AccountTest.login(login, "team_fan", password);
        shadowOf(comments).receiveResult(login, Activity.RESULT_OK, null);
        View menu = comments.findViewById(R.id.menu_frame);
        // Waits both for the team's name in the side menu and for the menu to be laid out with a
        // height above 0, so its rows can be clicked.
        AppTesting.waitFor(() -> AppTesting.texts(menu).contains("ستاره تهران") && menu.getHeight() > 0, 10000);
        assertEquals(logo, favouriteLogo(comments)); // the drawer loads the toggled and the server's logos alike
        menu.findViewById(R.id.llTopGoal).performClick();
        // The top goals entry passes TOP_GOALS as its state, which the extra read here must equal.
        assertEquals(ProjectInfo.TOP_GOALS, AccountTest.started(comments).getIntExtra(BaseActivity.__Key_State, 0));
        // MenuFragment's adapter and list are static fields; cell 0 is the only favourite left,
        // the first team.
        MenuFragment.adapter.getView(0, null, MenuFragment.lstFavorite).findViewById(R.id.llTeams).performClick();
        // The side menu opens the same team id, 11, as the team list did.
        assertEquals(11L, AccountTest.started(comments).getLongExtra(ProjectInfo.TEAM_ID, 0));
        comments.onBackPressed();
    }

    private static String favouriteLogo(Activity activity) throws Exception {
        // The first entry of the cached favourites array is the team favourited in this test, as
        // it is the only favourite left.
        return new JSONArray(Cache.GetDataCache(activity, ProjectInfo.ALL_FAVORITE_TEAMS)).getJSONObject(0).getString("logo");
    }
}
