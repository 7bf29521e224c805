/*
 * Opens MainActivity through MainActivityTest's helpers and checks the navigation drawer before
 * and after login, including the favourite teams the server holds by then. It also checks the
 * Contact and About buttons, each of which only starts an activity that the test then builds
 * itself. The last test writes login markers straight into the default preferences to see which
 * one getAuthentication accepts.
 */
package com.prisavan.sportapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer's profile header and favourite teams after login, Contact and About. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void server() throws Exception {
        AppTesting.startServer();
        // Crouton's queue is static: one left by an earlier test would hold this test's back.
        Crouton.cancelAllCroutons();
    }

    @Test
    public void afterLoginTheHeaderShowsTheUserAndTheListTheirFavouriteTeams() throws Exception {
        // A suffix taken from the clock keeps names apart across tests and runs: nanoTime
        // 123456789 gives "drawer56789".
        String username = "drawer" + System.nanoTime() % 100000;
        // The user is only registered, not logged in, so the drawer still shows the login prompt.
        String password = AccountTest.password(AccountTest.register(username));
        MainActivity main = MainActivityTest.start();
        assertEquals(main.getString(R.string.login_to_your_account), MainActivityTest.text(main, R.id.tvDrawerUsername));

        main.findViewById(R.id.panelHeader).performClick();
        // The header starts LoginActivity, and the intent it sent is used to build that screen.
        Intent toLogin = MainActivityTest.nextStarted(LoginActivity.class);
        AccountTest.login(toLogin, username, password);

        // The user picks two favourite teams meanwhile (the request the team screens send).
        for (String teamId : new String[] {"12", "13"}) {
            ContentValues values = new ContentValues();
            // Teams 12 and 13 are added for the logged-in user's id: the package from ServiceTools
            // is encrypted with Decoder and posted to the favourites URL.
            values.put(ProjectInfo.PARAM_USER_REQUEST, new Decoder().encrypt(ServiceTools.GetAddOrRemoveFavoriteTeamPackage("-1",
                    BaseActivity.getUserProfile().getUserId(), 1, ProjectInfo.REQUEST_ADD_REMOVE_FAVORITE_TEAMS, teamId)));
            assertTrue(new JSONObject(JSONParser.getDataFromUrl(values, ProjectInfo.URL_AllFAVORITE_TEAMS, true)).getBoolean("success"));
        }

        // Handing MainActivity the login's RESULT_OK is what leads to the drawer's favourites list
        // being filled from the server.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        ListView favourites = (ListView) main.findViewById(R.id.lstFavTeams);
        AppTesting.waitFor(() -> favourites.getAdapter() != null, 20000);
        assertEquals(username, MainActivityTest.text(main, R.id.tvDrawerUsername));
        // With no avatar the header shows the name's first two letters in capitals: "drawer56789"
        // gives "DR".
        assertEquals(username.substring(0, 2).toUpperCase(), MainActivityTest.text(main, R.id.tvNoAvatar));
        JSONArray teams = new JSONObject(MainActivityTest.read(new File(MainActivityTest.DATA, "teams.json")))
                .getJSONArray("leagues").getJSONObject(0).getJSONArray("Teams");
        String second = teams.getJSONObject(2).getString("Name");
        // The expected names are Teams[1] and Teams[2] of the first league in teams.json, in that
        // order.
        assertEquals(java.util.List.of(teams.getJSONObject(1).getString("Name"), second), AppTesting.texts(favourites));

        // A row the list hands back for reuse shows the team it is reused for.
        View row = favourites.getAdapter().getView(0, null, favourites);
        favourites.getAdapter().getView(1, null, favourites);
        // row was built for position 0; passed as the view to reuse for position 1, it must show
        // only the second team's name.
        assertEquals(java.util.List.of(second), AppTesting.texts(favourites.getAdapter().getView(1, row, favourites)));
    }

    @Test
    public void contactSendsTheMessage() throws Exception {
        MainActivityTest.start().findViewById(R.id.btnContactUs).performClick();
        Activity contact = Robolectric.buildActivity(SendEmailActivity.class, MainActivityTest.nextStarted(SendEmailActivity.class)).setup().get();
        ((EditText) contact.findViewById(R.id.txtName)).setText("مهمان");
        ((EditText) contact.findViewById(R.id.txtEmail)).setText("guest@example.org");
        EditText message = (EditText) contact.findViewById(R.id.txtMessage);
        message.setText("سلام");
        contact.findViewById(R.id.btnSend).performClick();

        // The app's success path: its confirmation shows and the message box empties.
        String sent = contact.getString(R.string.Message_SuccefulSendEmail);
        AppTesting.waitFor(() -> AppTesting.texts(contact.getWindow().getDecorView()).contains(sent), 20000);
        assertEquals(0, message.length());
    }

    @Test
    public void aboutOpensAboutActivity() throws Exception {
        MainActivityTest.start().findViewById(R.id.btnAboutUs).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, MainActivityTest.nextStarted(AboutActivity.class)).setup().get();
        // AboutActivity must show the app name from the resources.
        assertEquals(about.getString(R.string.app_name), MainActivityTest.text(about, R.id.tvAppName));
    }

    @Test
    public void onlyTheEncryptedSignedInMarkerCountsAsLoggedIn() throws Exception {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Robolectric.buildActivity(AboutActivity.class).setup().get());
        Decoder dc = new Decoder();
        // Only the last marker, the encrypted logged-in value, may count; null, the plain value
        // and the encrypted logged-out value must not.
        String[] markers = {null, BaseActivity.isLogin(), dc.encrypt(BaseActivity.isNotLogin()), dc.encrypt(BaseActivity.isLogin())};
        for (int i = 0; i < markers.length; i++) {
            // commit writes synchronously, so getAuthentication reads the new value at once.
            sp.edit().putString(BaseActivity.__Key_Authentication_Status, markers[i]).commit();
            // The marker is the assertion's message, so a failure names the marker that broke it.
            assertEquals(markers[i], i == 3, BaseActivity.getAuthentication());
        }
    }
}
