/*
 * Takes WarningActivity through three states in one test, against a stub server that refuses
 * activation. With no market file cached under bApp, the screen only offers the market. With such
 * a file, it offers activation, which fails and leaves the request status false. With a request
 * status already set, it checks on start, shows the failure toast, starts nothing and keeps the
 * status at 0. Each state builds on the one before, so the order of the steps matters.
 */
package com.prisavan.sportapp;

import static com.prisavan.sportapp.MediaTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.crc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The licence warning; the activation service refuses, and the app stays unactivated. */
@RunWith(RobolectricTestRunner.class)
public class WarningTest {

    @Test
    public void activationIsRefused() throws Exception {
        AppTesting.startServer();
        Application app = RuntimeEnvironment.getApplication();

        // no market file: only the way to the market
        WarningActivity warning = Robolectric.buildActivity(WarningActivity.class).setup().get();
        assertEquals(app.getString(R.string.copyright_warning_message), text(warning));
        // The activate button stays hidden while no market copy is recorded.
        assertEquals(View.GONE, warning.findViewById(R.id.btnActivate).getVisibility());
        warning.findViewById(R.id.btnGetFromMarket).performClick();
        assertEquals("bazaar://details?id=com.prisavan.sportapp", next().getDataString());

        // a market copy asks for activation: refused, the button comes back
        File marketFile = new File(crc._Path_1, "market.apk");
        marketFile.getParentFile().mkdirs();
        Files.write(marketFile.toPath(), new byte[] {1});
        Cache.SaveCache(app, "bApp", marketFile.getPath());
        warning = Robolectric.buildActivity(WarningActivity.class).setup().get();
        assertEquals(app.getString(R.string.activation_warning_message), text(warning));
        View activate = warning.findViewById(R.id.btnActivate);
        activate.performClick();
        // Once the refused request returns, the button shows again; waiting for VISIBLE is how the
        // test knows the reply has arrived.
        AppTesting.waitFor(() -> activate.getVisibility() == View.VISIBLE, 10000);
        assertEquals(app.getString(R.string.send_activation_request_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(crc.crcGetActRequestStatus(app));

        // a request already on record: the check is refused too
        crc.crcSetActRequestStatus(app, true);
        WarningActivity pending = Robolectric.buildActivity(WarningActivity.class).setup().get();
        AppTesting.waitFor(() -> app.getString(R.string.message_activation_failed).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(pending.isFinishing());
        // A null here means the refusal started no activity.
        assertNull(next());
        assertEquals(0, crc.crcGetStatus(app));
        // The market file is kept after a refused check.
        assertTrue(marketFile.exists());
    }

    private static String text(WarningActivity warning) {
        return ((TextView) warning.findViewById(R.id.tvMessage)).getText().toString();
    }
}
