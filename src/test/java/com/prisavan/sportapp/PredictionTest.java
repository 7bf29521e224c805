/*
 * Follows a match prediction from the live scores list to a game's detail, then to the prediction
 * screen, through a forced login, and back to the detail to read the updated percentages. Each
 * screen is driven through an ActivityController step by step, so the detail can be paused while
 * the prediction screen runs and resumed afterwards, which is when it shows the new totals. It
 * relies on LiveScoresTest for opening live scores, finding a game row and reading the intents a
 * screen started. Its user is registered directly against the server's account service, so that
 * the login form can be filled in with a known password.
 */
package com.prisavan.sportapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A prediction, sent after logging in, is stored and its percentages show in the game's detail. */
@RunWith(RobolectricTestRunner.class)
public class PredictionTest {

    @Test
    public void aPredictionAfterLoginShowsItsPercentagesInTheGameDetail() throws Exception {
        LiveScoresActivity live = LiveScoresTest.openLiveScores();
        LiveScoresTest.row(live, "104").findViewById(R.id.btnGameDetails).performClick();
        // Only create runs here, so the button's state can be checked before the game's data has
        // loaded.
        ActivityController<DetailLiveScoreActivity> detailScreen = Robolectric.buildActivity(DetailLiveScoreActivity.class,
                LiveScoresTest.started(live, DetailLiveScoreActivity.class)).create();
        DetailLiveScoreActivity detail = detailScreen.get();
        assertFalse(detail.findViewById(R.id.btnPredication).isEnabled()); // until this game has loaded
        // The rest of the lifecycle is run by hand, and from here the screen starts loading the
        // game.
        detailScreen.start().postCreate(null).resume().visible();
        AppTesting.waitFor(() -> detail.findViewById(R.id.btnPredication).isEnabled(), 20000);
        detail.findViewById(R.id.btnPredication).performClick();
        Intent intent = LiveScoresTest.started(detail, PredictionPlayActivity.class);
        // The game's id travels as a string extra, not a long.
        assertEquals("104", intent.getStringExtra(ProjectInfo.PRE_ID));
        // The detail is paused and stopped while the prediction screen is in front, as it would be
        // on a device.
        detailScreen.pause().stop();
        PredictionPlayActivity play = Robolectric.buildActivity(PredictionPlayActivity.class, intent).setup().get();

        // Not logged in: sending asks for the login screen first.
        play.findViewById(R.id.btnSendPrediction).performClick();
        Intent toLogin = LiveScoresTest.started(play, LoginActivity.class);
        // nanoTime % 1000000 gives a suffix from 0 to 999999, so repeated runs rarely collide on a
        // name.
        String user = "pred" + System.nanoTime() % 1000000;
        String password = register(user);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishing is the sign that the server accepted the credentials.
        AppTesting.waitFor(login::isFinishing, 20000);
        // Delivers the login screen's OK result to the prediction screen, as the system would once
        // login finishes.
        shadowOf(play).receiveResult(toLogin, Activity.RESULT_OK, null);

        ((NumberPicker) play.findViewById(R.id.npCountTeam1)).setValue(2);
        ((NumberPicker) play.findViewById(R.id.npCountTeam2)).setValue(1);
        play.findViewById(R.id.btnSendPrediction).performClick();
        // The send button turning disabled is the signal that the prediction was accepted.
        AppTesting.waitFor(() -> !play.findViewById(R.id.btnSendPrediction).isEnabled(), 20000);
        play.finish();

        // Restarting the detail is what makes it show the new totals for game 104.
        detailScreen.restart().start().resume();
        // The single 2–1 prediction gives team 1 the whole share: 100 % for team 1 and 0 % for a
        // draw and for team 2.
        assertEquals("100 %", ((TextView) detail.findViewById(R.id.tvTeam1Percent)).getText().toString());
        assertEquals("0 %", ((TextView) detail.findViewById(R.id.tvEqualPercent)).getText().toString());
        assertEquals("0 %", ((TextView) detail.findViewById(R.id.tvTeam2Percent)).getText().toString());

        // Another game's detail, left for another screen and shown again, keeps its own totals.
        LiveScoresTest.row(live, "203").findViewById(R.id.btnGameDetails).performClick();
        ActivityController<DetailLiveScoreActivity> otherScreen = Robolectric.buildActivity(DetailLiveScoreActivity.class,
                LiveScoresTest.started(live, DetailLiveScoreActivity.class)).setup();
        AppTesting.waitFor(() -> otherScreen.get().findViewById(R.id.btnPredication).isEnabled(), 20000);
        // A full pause, stop, restart cycle must leave game 203 at 0 %, so the detail must not
        // pick up the totals of the game predicted earlier.
        otherScreen.pause().stop().restart().start().resume();
        assertEquals("0 %", ((TextView) otherScreen.get().findViewById(R.id.tvTeam1Percent)).getText().toString());
    }

    /** Registers through the server's account service as RegisterActivity does; the reply's message holds the password. */
    static String register(String user) throws Exception {
        ContentValues values = new ContentValues();
        // The account service takes the registration package encrypted by Decoder under
        // PARAM_PRISAVAN_REQUEST; the numeric argument is the current time in seconds.
        values.put(ProjectInfo.PARAM_PRISAVAN_REQUEST, new Decoder().encrypt(
                ServiceTools.RegisterPackage(user, user + "@example.com", System.currentTimeMillis() / 1000L, "0", user)));
        JSONObject reply = new JSONObject(JSONParser.getDataFromUrl(values, ProjectInfo.URL_PRISAVAN_ACCOUNTING_SERVICES, true));
        assertTrue(reply.toString(), reply.getBoolean("success"));
        String message = reply.getString("messages");
        // The password is the text after the last colon: a message ending in ": abc123" gives
        // "abc123". With no colon, lastIndexOf gives -1 and the whole trimmed message is returned.
        return message.substring(message.lastIndexOf(':') + 1).trim();
    }
}
