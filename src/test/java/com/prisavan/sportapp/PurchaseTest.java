/*
 * Checks that premium never turns on when nothing is paid, through both purchase paths the app
 * offers: the online payment page and in-app billing. Each test logs in a user through AccountTest
 * and follows the started intents screen by screen with AccountTest.started. The first test also
 * reads the payment page over HTTP to see what the server answers. The second registers a billing
 * service binding, so the purchase screen stays open with its buy buttons instead of finishing
 * into the web page as in the first test. Croutons are cancelled before each test and before each
 * message check, so an earlier message is not mistaken for the expected one.
 */
package com.prisavan.sportapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;
import com.prisavan.sportapp.common.ProjectInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** The premium purchase: neither the billing stand-in nor the online page pays, so premium stays off. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void setUp() throws Exception {
        AppTesting.startServer();
        // A crouton left from an earlier test could otherwise satisfy a later shows check.
        Crouton.cancelAllCroutons();
    }

    /** Clicks the media button until the trial is used up and the gate sends the user to the purchase. */
    private static Intent mediaGate(MainActivity main) {
        // At most MAX_TRIAL_TRY + 2 taps are made: as in MediaTest, the first MAX_TRIAL_TRY + 1
        // open the media screen, so the last tap is the first one the gate can refuse.
        for (int i = 0; i <= ProjectInfo.MAX_TRIAL_TRY + 1; i++) {
            main.findViewById(R.id.btnMedia).performClick();
            Intent next = AccountTest.started(main);
            // The first start that is not the media screen is returned, whatever screen it is; the
            // callers then assert which one it was.
            if (!next.getComponent().getClassName().equals(MediaActivity.class.getName())) {
                return next;
            }
        }
        throw new AssertionError("the media gate never closed");
    }

    @Test
    public void onlinePurchasePageAnswersUnpaidAndTheMediaGateStaysClosed() throws Exception {
        AccountTest.registerAndLogin("buyer_web");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent purchase = mediaGate(main);
        assertEquals(PurchasePremiumActivity.class.getName(), purchase.getComponent().getClassName());

        PurchasePremiumActivity premium = Robolectric.buildActivity(PurchasePremiumActivity.class, purchase).setup().get();
        // With no store installed, the purchase screen finishes at once after handing over to the
        // web page.
        assertTrue(premium.isFinishing());
        Intent web = AccountTest.started(premium);
        // FORWARD_RESULT passes the page's result to main, which started the purchase screen; that
        // is why the result is delivered to main below with the purchase Intent.
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        String url = web.getStringExtra(ProjectInfo.URL);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The shadow WebView only records the URL, so the test opens the same URL itself to read
        // the page the server returns.
        try (InputStream in = new URL(url).openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The page has to name the user, followed by ": ", and carry the unpaid marker.
            assertTrue(body, body.contains("buyer_web: ") && body.contains("پرداخت نشده"));
        }

        // The page's result is forwarded to the media gate, which re-reads the profile from the server.
        shadowOf(main).receiveResult(purchase, Activity.RESULT_OK, null);
        // The task is read by reflection under the field name GetUserInfoAsyncTask, so renaming
        // that field breaks the test; waiting for FINISHED makes sure the profile was re-read
        // before isPremium is checked.
        AppTesting.waitFor(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(main, "GetUserInfoAsyncTask")).getStatus()
                == AsyncTask.Status.FINISHED, 10000);
        assertFalse(BaseActivity.getUserProfile().isPremium());
        // Without premium, the gate still sends the user to the purchase screen.
        main.findViewById(R.id.btnMedia).performClick();
        assertEquals(PurchasePremiumActivity.class.getName(), AccountTest.started(main).getComponent().getClassName());
    }

    @Test
    public void billingStandInAnswersUnpaid() throws Exception {
        AccountTest.registerAndLogin("buyer_store");
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        // A package with the store's name is installed and its billing intent is bound to a bare
        // Binder, which makes the store look present to the purchase screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bazaar);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND").setPackage(bazaar.packageName),
                new ComponentName(bazaar.packageName, "BillingService"), new Binder());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.btnPurchase).performClick();
        Intent purchase = AccountTest.started(profile);
        PurchasePremiumActivity premium = Robolectric.buildActivity(PurchasePremiumActivity.class, purchase).setup().get();
        // Two seconds of main looper time let the purchase screen's billing setup run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Drains what that setup started, so the started calls below see only what the buy taps
        // launch.
        AccountTest.started(premium);
        premium.findViewById(R.id.btnBuy1).performClick();
        AppTesting.waitFor(() -> premium.findViewById(R.id.progress_spinner).getVisibility() != View.VISIBLE, 10000);
        // With nothing owned, the buy tap ends with no screen started and the purchase screen
        // still open.
        assertNull(AccountTest.started(premium));
        assertFalse(premium.isFinishing());

        // A purchase that the store reports as owned goes to the server, which confirms none.
        String token = "token-" + System.nanoTime();
        // The owned purchase carries PRISAVAN_IAB_SIGN as developer payload and purchaseState 0,
        // with a token made unique by nanoTime.
        IInAppBillingService.UnpaidStore.addOwnedPurchaseForTests("pre1", "{\"orderId\":\"o1\",\"purchaseToken\":\"" + token
                + "\",\"developerPayload\":\"" + ProjectInfo.PRISAVAN_IAB_SIGN + "\",\"productId\":\"pre1\",\"purchaseState\":0}");
        try {
            Crouton.cancelAllCroutons();
            premium.findViewById(R.id.btnBuy1).performClick();
            AppTesting.waitFor(() -> AccountTest.shows(premium, "پرداخت از طرف فروشگاه تأیید نشد"), 10000);
            assertFalse(premium.isFinishing());
            assertFalse(BaseActivity.getUserProfile().isPremium());
        } finally {
            // The token is consumed in finally, so the owned purchase is removed even when an
            // assertion above fails.
            new IInAppBillingService.UnpaidStore().consumePurchase(3, premium.getPackageName(), token);
        }
    }
}
