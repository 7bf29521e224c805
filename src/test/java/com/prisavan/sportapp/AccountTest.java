/*
 * Drives the account screens under Robolectric against the local web service. The tests type into
 * fields, tap buttons and wait for the background work with AppTesting.waitFor. The static helpers
 * are shared with other tests: register and registerAndLogin create users, login and refused check
 * how a login ends, started reads what an activity launched, and shows reads its visible texts.
 * Each test uses its own user name, because the server keeps what earlier tests stored during the
 * run.
 */
package com.prisavan.sportapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.prisavan.sportapp.common.PrisavanInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** Register, login, forgotten password, profile edit, avatar upload and logout against the web-service replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * startServer only starts the server on its first call in a run, and cancelling Croutons
     * empties their static queue so a message left by another test can't delay this one's.
     */
    @Before
    public void setUp() throws Exception {
        AppTesting.startServer();
        Crouton.cancelAllCroutons();
    }

    /** Registers a new user through RegisterActivity; answers the MessageActivity intent it starts. */
    static Intent register(String username) throws Exception {
        // setup takes the activity through create, start and resume, so its views exist before
        // anything is typed.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.txtUsername, username);
        type(register, R.id.txtNickname, "نام " + username);
        type(register, R.id.txtEmail, username + "@mail.example");
        // Registering runs in the background, and the activity finishes once the server has
        // answered, which is what the wait polls for.
        register.findViewById(R.id.btnRegister).performClick();
        AppTesting.waitFor(register::isFinishing, 10000);
        Intent message = started(register);
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        // Direct_To_Login_Mode is the mode under which MessageActivity's login button only
        // finishes, as registerAndLogin checks.
        assertEquals(PrisavanInfo.Direct_To_Login_Mode, message.getIntExtra(PrisavanInfo.pMode, 0));
        return message;
    }

    /** The password that the server sent in the register message. */
    static String password(Intent message) {
        String text = message.getStringExtra(PrisavanInfo.pMessage);
        // The password is whatever follows the last colon, trimmed: a message ending in ": Ab12"
        // gives "Ab12", and with no colon at all the whole text comes back.
        return text.substring(text.lastIndexOf(':') + 1).trim();
    }

    /**
     * From a LoginActivity, registers; MessageActivity's button returns to that LoginActivity, which logs in and
     * answers RESULT_OK. Answers the password.
     */
    static String registerAndLogin(String username) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        started(login); // passes over what earlier screens started
        login.findViewById(R.id.btnRegister).performClick();
        // The register button starts RegisterActivity, and the test then builds that screen
        // itself, because Robolectric launches no started activity on its own.
        assertEquals(RegisterActivity.class.getName(), started(login).getComponent().getClassName());
        Intent message = register(username);
        // The intent that RegisterActivity sent opens MessageActivity, which must show the
        // server's message text.
        MessageActivity shown = Robolectric.buildActivity(MessageActivity.class, message).setup().get();
        assertTrue(shows(shown, message.getStringExtra(PrisavanInfo.pMessage)));
        shown.findViewById(R.id.btnLogin).performClick();
        assertTrue(shown.isFinishing());
        // The login button starts nothing new: finishing returns to the LoginActivity already
        // open, which the test drives next.
        assertEquals(null, shadowOf(shown).getNextStartedActivity());
        login(login, username, password(message));
        return password(message);
    }

    /** Types the user name and password into a LoginActivity started with the intent and taps login. */
    static LoginActivity tryLogin(Intent intent, String username, String password) {
        return tryLogin(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), username, password);
    }

    /** Types the user name and password into the LoginActivity shown and taps login. */
    static LoginActivity tryLogin(LoginActivity login, String username, String password) {
        type(login, R.id.txtUsername, username);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    static void login(Intent intent, String username, String password) throws Exception {
        login(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), username, password);
    }

    static void login(LoginActivity login, String username, String password) throws Exception {
        tryLogin(login, username, password);
        // A successful login finishes the activity with RESULT_OK and sets the flag that
        // getAuthentication reads.
        AppTesting.waitFor(login::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(BaseActivity.getAuthentication());
    }

    static void refused(String username, String password, String message) throws Exception {
        // Cleared first so the refusal message isn't queued behind an earlier one.
        Crouton.cancelAllCroutons();
        LoginActivity login = tryLogin(new Intent(), username, password);
        AppTesting.waitFor(() -> shows(login, message), 10000);
        // A refused login also empties the password box.
        assertEquals("", ((EditText) login.findViewById(R.id.txtPassword)).getText().toString());
    }

    /** The last activity started; empties Robolectric's lists, which are shared by all activities. */
    static Intent started(Activity activity) {
        Intent last = null;
        // Drains the for-result list and keeps its last entry, then drains the plain list as well,
        // so the next call sees only newer starts; answers null when nothing was started for a
        // result.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            last = r.intent;
        }
        // The loop has no body because each getNextStartedActivity call removes one entry.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return last;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static boolean shows(Activity activity, String text) {
        // contains matches the whole trimmed text of one view, not a part of it, and list rows are
        // searched as well.
        return AppTesting.texts(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void registerThenLoginAndRefusals() throws Exception {
        // A password of a single space counts as unfilled, so the required-field message must
        // show.
        LoginActivity empty = tryLogin(new Intent(), "acc_reg", " ");
        AppTesting.waitFor(() -> shows(empty, empty.getString(R.string.Prisavan_Message_Fill_Required_Field)), 5000);

        String password = registerAndLogin("acc_reg");
        // register typed "نام " before the user name as the nickname, and the stored profile must
        // return it.
        assertEquals("acc_reg", BaseActivity.getUserProfile().getUsername());
        assertEquals("نام acc_reg", BaseActivity.getUserProfile().getNickname());
        // Appending "x" makes the password wrong, so the login must end with the refusal text.
        refused("acc_reg", password + "x", "نام کاربری یا رمز عبور نادرست است");
    }

    @Test
    public void forgotPasswordSendsANewOne() throws Exception {
        String old = registerAndLogin("acc_forgot");
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.txtUsername, "acc_forgot");
        forgot.findViewById(R.id.btnForgotPassword).performClick();
        AppTesting.waitFor(forgot::isFinishing, 10000);
        Intent message = started(forgot);
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        // The test can't read the new password, so instead it checks that the old one is now
        // refused.
        assertEquals("رمز عبور جدید به ایمیل شما فرستاده شد", message.getStringExtra(PrisavanInfo.pMessage));
        refused("acc_forgot", old, "نام کاربری یا رمز عبور نادرست است");
    }

    @Test
    public void profileEditIsStoredAndSeenBackAfterLogin() throws Exception {
        String old = registerAndLogin("acc_edit");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(shows(profile, "acc_edit"));
        type(profile, R.id.txtNickname, "علی");
        type(profile, R.id.txtMobile, "09120000000");
        // The old password from registration goes with the new one, which is typed twice.
        type(profile, R.id.txtOldPassword, old);
        type(profile, R.id.txtNewPassword, "secret12");
        type(profile, R.id.txtConfirmNewPassword, "secret12");
        profile.findViewById(R.id.btnSave).performClick();
        AppTesting.waitFor(() -> shows(profile, "اطلاعات حساب ذخیره شد"), 10000);

        // Logging in with the new password proves the change reached the server, and the profile
        // built afterwards must show the saved nickname and mobile number.
        login(new Intent(), "acc_edit", "secret12");
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(AppTesting.texts(again.getWindow().getDecorView()).containsAll(List.of("علی", "09120000000")));
    }

    @Test
    public void avatarUploadThenLogout() throws Exception {
        String password = registerAndLogin("acc_avatar");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The camera, asked for no file, answers with a small picture and no address: it is the avatar as it is.
        profile.findViewById(R.id.imgAvatar).performClick();
        ListView camera = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the avatar dialog's list is the choice that the test treats as the camera.
        camera.performItemClick(camera.getChildAt(1), 1, 1);
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The result carries a Bitmap in the "data" extra and no Uri; the app starts nothing more,
        // no crop, and shows the delete button for the new avatar.
        shadowOf(profile).receiveResult(started(profile), Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertEquals(null, started(profile));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnAvtDelete).getVisibility());

        profile.findViewById(R.id.imgAvatar).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 goes through picking and cropping: the picked content Uri starts a crop
        // request, and its result is the 40x40 red Bitmap that the save then uploads.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        Intent pick = started(profile);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = started(profile);
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        profile.findViewById(R.id.btnSave).performClick();
        // The upload's message queues behind the save's, which leaves after its time on screen.
        AppTesting.waitFor(() -> {
            // idleFor moves the looper's clock one second forward each round, so timed Crouton
            // messages expire; the idle inside waitFor alone only runs what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shows(profile, "تصویر پروفایل ذخیره شد");
        }, 10000);
        // The stored profile is fetched again, so the reopened screen shows the picture and a later save keeps it.
        AppTesting.waitFor(() -> !BaseActivity.getUserProfile().getAvatarUrl().isEmpty(), 10000);
        ProfileActivity reopened = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.btnAvtDelete).getVisibility());
        type(reopened, R.id.txtMobile, "09121111111");
        Crouton.cancelAllCroutons();
        reopened.findViewById(R.id.btnSave).performClick();
        AppTesting.waitFor(() -> shows(reopened, "اطلاعات حساب ذخیره شد"), 10000);

        // A fresh login reloads the profile from the server, and its avatar URL must serve a
        // non-empty file.
        login(new Intent(), "acc_avatar", password);
        String avatar = BaseActivity.getUserProfile().getAvatarUrl();
        try (InputStream in = new URL(avatar).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }

        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        again.findViewById(R.id.btnLogout).performClick();
        // Logout finishes with RESULT_OK and clears the authentication flag.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertFalse(BaseActivity.getAuthentication());
    }
}
