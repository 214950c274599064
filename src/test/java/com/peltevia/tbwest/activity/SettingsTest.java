/*
 * Exercises three settings flows through the app's screens: auto-login switched on at the login
 * screen and off in the account settings, push notifications switched for a signed-in member, and
 * linking a box-mail address to an online-shop mail. Each test seeds the stub UserStore, WebStore
 * or LambdaFunctions back ends, drives the screens, and then checks both the preferences read
 * through SharePreHelper and the state the stubs recorded. loginScreen must come before signIn,
 * because the user pool is set up just before each login screen starts, and signIn returns only
 * after the login screen has finished and started MainActivity.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.suke.widget.SwitchButton;

import org.junit.Test;

import stub.LambdaFunctions;
import stub.UserStore;
import stub.WebStore;

/** Auto-login, push and online-shop settings. */
public class SettingsTest extends JobTest {

    /**
     * Credentials of the one member the tests add; signIn types them, and the auto-login test
     * expects the login screen to prefill them.
     */
    private static final String ID = "hana@example.com";
    private static final String PWD = "Passw0rd!";

    /**
     * Calls initUserPool before each start, so every call gives a new LoginActivity that sees the
     * current UserStore contents; the auto-login test calls it three times to see what the screen
     * prefills.
     */
    private static LoginActivity loginScreen() {
        ((TBApplication) app()).initUserPool();
        return start(LoginActivity.class);
    }

    /** Signs the confirmed member in on the login screen. */
    private static void signIn(LoginActivity login) {
        type(login, R.id.cl_input_id_et, ID);
        type(login, R.id.cl_input_pwd_et, PWD);
        click(login, R.id.cl_login_btn);
        // Sign-in finishes asynchronously, so the test waits for the login screen to finish before
        // it reads which screen was started.
        waitUntil("the sign-in", login::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A short tap in the middle of the switch. */
    private static void tap(SwitchButton button) {
        // The centre is taken in the switch's own coordinates, which are the coordinates
        // dispatchTouchEvent on a view expects.
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp and one position, so the pair is a zero-length press
        // with no movement in between.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void autoLoginIsTurnedOnAtLoginAndOffInTheAccountSettings() {
        UserStore.add(ID, PWD, null, true);
        // Auto-login starts off, so the checkbox click on the login screen is the only thing that
        // can turn it on.
        SharePreHelper.setUserIsAutoLogin(app(), false);
        LoginActivity login = loginScreen();
        // The checkbox writes the preference at once, before any sign-in happens.
        click(login, R.id.cl_login_check);
        assertTrue(SharePreHelper.isAutoLogin(app()));
        signIn(login);
        // After the stored sign-in, a second login screen is expected to come up with both fields
        // filled.
        LoginActivity again = loginScreen();
        assertEquals(ID, text(again, R.id.cl_input_id_et));
        assertEquals(PWD, text(again, R.id.cl_input_pwd_et));

        // Leaving the settings without confirming keeps the choice.
        AccountSettingActivity settings = start(AccountSettingActivity.class);
        click(settings, R.id.aas_check);
        click(settings, R.id.base_top_left_btn);
        assertTrue(SharePreHelper.isAutoLogin(app()));
        // A new settings screen is needed because the first one was left through the back button.
        settings = start(AccountSettingActivity.class);
        click(settings, R.id.aas_check);
        click(settings, R.id.aas_commit_btn);
        assertTrue(settings.isFinishing());
        // Confirming clears the flag, and a new login screen then shows an empty ID field.
        assertFalse(SharePreHelper.isAutoLogin(app()));
        assertEquals("", text(loginScreen(), R.id.cl_input_id_et));
    }

    @Test
    public void pushIsTurnedOffAndOnForTheSignedInMember() {
        UserStore.add(ID, PWD, null, true);
        signIn(loginScreen());
        PushSettingActivity push = start(PushSettingActivity.class);
        SwitchButton button = push.findViewById(R.id.aps_switch_button);
        // A member who has just signed in starts with the switch checked.
        assertTrue(button.isChecked());
        tap(button);
        // Each tap is answered asynchronously, so the test waits for the preference before it
        // reads the registration, whose pushFlag is the string "0" or "1".
        waitUntil("push off", () -> !SharePreHelper.getPushSettingFlag(app()));
        assertEquals("0", LambdaFunctions.pushRegistrations().get(ID).pushFlag);
        assertFalse(button.isChecked());
        tap(button);
        waitUntil("push on", () -> SharePreHelper.getPushSettingFlag(app()));
        assertEquals("1", LambdaFunctions.pushRegistrations().get(ID).pushFlag);
        // Turning push back on also sends the device token held in the preferences.
        assertEquals(SharePreHelper.getTokenInfo(app()), LambdaFunctions.pushRegistrations().get(ID).deviceToken);

        // A refused change puts the switch back on.
        UserStore.remove(ID);
        // The call count taken before the tap lets the wait tell the new, refused request apart
        // from the two earlier ones.
        int sent = LambdaFunctions.count("regDeviceToSNS");
        tap(button);
        // All three conditions are needed: the request went out, the switch was set back, and
        // loading ended, so the asserts below see the settled state.
        waitUntil("the refused change", () -> LambdaFunctions.count("regDeviceToSNS") > sent
                && button.isChecked() && !push.isLoading);
        // Neither the local flag nor the stored registration moved after the refused change.
        assertTrue(SharePreHelper.getPushSettingFlag(app()));
        assertEquals("1", LambdaFunctions.pushRegistrations().get(ID).pushFlag);
    }

    @Test
    public void boxMailIsLinkedToTheOnlineShopMail() {
        // No member is signed in; the online-shop screen is opened from a button on the login
        // screen.
        LoginActivity login = loginScreen();
        click(login, R.id.el_ec_btn);
        ECActivity ec = follow(login, ECActivity.class);
        // Only the ID field is filled, so the commit shows the input error dialog, which the
        // positive button closes.
        type(ec, R.id.ae_ttl_email_et, ID);
        click(ec, R.id.ae_commit_btn);
        assertEquals(app().getString(R.string.ea_input_error3), dialogText());
        answer(DialogAction.POSITIVE);

        // With the shop mail typed as well, the commit stores the link in WebStore.guests, keyed
        // by the shop mail with the ID as the value.
        type(ec, R.id.ae_email_et, "hana.shop@example.com");
        click(ec, R.id.ae_commit_btn);
        assertEquals(app().getString(R.string.ea_ec_success_notice), dialogText());
        assertEquals(ID, WebStore.guests.get("hana.shop@example.com"));
        answer(DialogAction.POSITIVE);
        // Closing the success dialog also finishes the screen.
        assertTrue(ec.isFinishing());
    }
}
