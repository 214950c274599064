/*
 * Runs sign-up against the UserStore stub. It covers the multi-screen path from the launcher
 * (e-mail, name and password, code, member details, confirmation), e-mails the store already
 * knows, the one-screen RegisterActivity, postcode lookup and the resend countdown. Verification
 * codes are read from the stub store, and a wrong code is always tried before the right one.
 * Because the test starts each screen itself, giveResult hands finished screens' results back up
 * the chain. startedBy then finds the MainActivity start that the login screen makes in response.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import stub.UserStore;

public class RegistrationTest extends JobTest {

    private static final String EMAIL = "sora@example.com";
    /** Holds '-', '[' and ']': the password checks fail if their symbol patterns are escaped twice again. */
    private static final String PWD = "Sora-[2024]x";

    /**
     * Set by enterEmail so the first test can return the e-mail screen's result to the login
     * screen and find the MainActivity it starts.
     */
    private LoginActivity login;

    /** From the launcher to the login screen's register button, then the e-mail is sent. */
    private RegisterEmailActivity enterEmail(String email) {
        // A launcher intent starts the splash screen as a real launch would, and the test then
        // follows it to the login screen.
        Intent launcher = Intent.makeMainActivity(new ComponentName(app(), SplashActivity.class));
        login = follow(start(SplashActivity.class, launcher), LoginActivity.class);
        click(login, R.id.cl_register_btn);
        RegisterEmailActivity screen = follow(login, RegisterEmailActivity.class);
        type(screen, R.id.ar_input_email, email);
        click(screen, R.id.ar_commit_btn);
        return screen;
    }


    /** Hands a finished screen's result to the screen that started it, as the system does. */
    private static void giveResult(Activity child, Activity parent) {
        // Requires the child to have finished, so each call also checks that the screen closed
        // itself. The child's result code and data are copied as they stand, and the looper is
        // idled so the parent's handling runs.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent startedBy(Activity from, Class<?> screen) {
        // A one-element array lets the lambda keep the match. getNextStartedActivity removes each
        // intent it returns, so intents for other screens are dropped while the wait polls.
        Intent[] next = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && screen.getName().equals(intent.getComponent().getClassName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Fills the member-info screen and opens the details to confirm. */
    private static ConfirmRegInfoActivity memberInfo(RegisterMemberInfoActivity info) {
        type(info, R.id.arm_input_nick_name, "やまだ そら");
        type(info, R.id.arm_input_post, "100-0001");
        type(info, R.id.arm_input_address, "東京都千代田区千代田1-1");
        // Entered with dashes; the first test expects it stored as +8109012345678.
        type(info, R.id.arm_input_tel, "090-1234-5678");
        click(info, R.id.arm_commit_btn);
        return follow(info, ConfirmRegInfoActivity.class);
    }

    @Test
    public void newMemberRegistersScreenByScreenAndEndsLoggedIn() throws Exception {
        // The login screen passes this file's content to MainActivity in the "selectId" extra once
        // registration ends.
        dataFile("members/" + EMAIL + ".json", "[{\"selectId\":\"240601C003\"}]");
        RegisterEmailActivity email = enterEmail(EMAIL);

        RegisterNamePwdActivity namePwd = follow(email, RegisterNamePwdActivity.class);
        assertEquals(EMAIL, text(namePwd, R.id.ar_input_email));
        type(namePwd, R.id.ar_input_name, "山田 空");
        type(namePwd, R.id.ar_input_pwd, PWD);
        type(namePwd, R.id.ar_pwd_confirm, PWD);
        click(namePwd, R.id.ar_check_box);
        click(namePwd, R.id.ar_commit_btn);
        // A notice is shown and must be accepted before the code is sent.
        assertEquals(app().getString(R.string.ra_commit_notice), dialogText());
        answer(DialogAction.POSITIVE);

        ConfirmRegisterCodeActivity code = follow(namePwd, ConfirmRegisterCodeActivity.class);
        String sent = UserStore.get(EMAIL).code;
        // Chooses a code that cannot equal the sent one: 111111 if 000000 was sent, otherwise
        // 000000. This must give ra_commit_err1.
        type(code, R.id.acrc_input_code, sent.equals("000000") ? "111111" : "000000");
        click(code, R.id.acrc_commit_btn);
        assertEquals(app().getString(R.string.ra_commit_err1), dialogText());
        answer(DialogAction.POSITIVE);
        type(code, R.id.acrc_input_code, sent);
        click(code, R.id.acrc_commit_btn);

        RegisterMemberInfoActivity info = follow(code, RegisterMemberInfoActivity.class);
        ConfirmRegInfoActivity confirm = memberInfo(info);
        // The confirm screen fills its details asynchronously, so the test waits for the name
        // before reading the other fields.
        waitUntil("the details to confirm", () -> text(confirm, R.id.amic_name).equals("山田 空"));
        assertEquals("東京都千代田区千代田1-1", text(confirm, R.id.amic_address));
        click(confirm, R.id.amic_commit_btn);
        assertEquals(app().getString(R.string.ra_register_success2), dialogText());
        answer(DialogAction.POSITIVE);

        // Results are returned from the innermost screen outward. Only when the e-mail screen's
        // result reaches the login screen does it start MainActivity.
        giveResult(confirm, info);
        giveResult(info, code);
        giveResult(code, namePwd);
        giveResult(namePwd, email);
        giveResult(email, login);
        Intent main = startedBy(login, MainActivity.class);
        assertEquals("[{\"selectId\":\"240601C003\"}]", main.getStringExtra("selectId"));
        assertEquals(EMAIL, SharePreHelper.getUerId(app()));
        assertEquals(PWD, SharePreHelper.getUserPwd(app()));
        UserStore.User user = UserStore.get(EMAIL);
        assertTrue(user.confirmed);
        assertEquals(PWD, user.password);
        assertEquals("やまだ そら", user.attributes.get("nickname"));
        // The postcode is stored in zoneinfo. The phone keeps its leading 0 after +81, with the
        // dashes removed: 090-1234-5678 becomes +8109012345678.
        assertEquals("100-0001", user.attributes.get("zoneinfo"));
        assertEquals("+8109012345678", user.attributes.get("phone_number"));
    }

    @Test
    public void knownEmailIsRefusedOrResumedAtTheCodeScreen() {
        // Three known users: confirmed, unconfirmed with a registration password saved on this
        // device, and unconfirmed without one.
        UserStore.add("done@example.com", "Done-2024x", Collections.emptyMap(), true);
        UserStore.add("half@example.com", "Half-2024x", Collections.emptyMap(), false);
        UserStore.add("away@example.com", "Away-2024x", Collections.emptyMap(), false);
        // half@ began registering on this device, so its password is kept here.
        SharePreHelper.saveRegPwd(app(), "half@example.com", "Half-2024x");

        RegisterEmailActivity screen = enterEmail("done@example.com");
        // An already confirmed e-mail is refused with ra_commit_err2.
        assertEquals(app().getString(R.string.ra_commit_err2), dialogText());

        ShadowDialog.reset();
        type(screen, R.id.ar_input_email, "half@example.com");
        click(screen, R.id.ar_commit_btn);
        assertEquals(app().getString(R.string.ra_commit_notice), dialogText());
        // Cancelling leaves the screen usable: the same e-mail can be sent again.
        answer(DialogAction.NEGATIVE);
        click(screen, R.id.ar_commit_btn);
        assertEquals(app().getString(R.string.ra_commit_notice), dialogText());
        answer(DialogAction.POSITIVE);
        // The half-registered e-mail resumes at the code screen, with a new code issued in the
        // store.
        Intent code = startedBy(screen, ConfirmRegisterCodeActivity.class);
        assertEquals("half@example.com", code.getStringExtra("regEmail"));
        assertNotNull(UserStore.get("half@example.com").code);

        ShadowDialog.reset();
        type(screen, R.id.ar_input_email, "away@example.com");
        click(screen, R.id.ar_commit_btn);
        // An unconfirmed e-mail with no saved password gets crma_err1. Accepting it opens the shop
        // page in a browser and closes the screen.
        assertEquals(app().getString(R.string.crma_err1), dialogText());
        answer(DialogAction.POSITIVE);
        assertEquals("http://www.store.example/shop/",
                shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oneScreenRegisterSignsUpAndFinishesThroughTheCodeAndDetails() {
        ((TBApplication) app()).initUserPool();
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.ar_input_email, "umi@example.com");
        type(reg, R.id.ar_input_name, "海野 海");
        type(reg, R.id.ar_input_pwd, PWD);
        // The confirmation has an extra character, which must give rma_input_err2.
        type(reg, R.id.ar_pwd_confirm, PWD + "y");
        click(reg, R.id.ar_check_box);
        click(reg, R.id.ar_commit_btn);
        assertEquals(app().getString(R.string.rma_input_err2), dialogText());

        ShadowDialog.reset();
        type(reg, R.id.ar_pwd_confirm, PWD);
        click(reg, R.id.ar_commit_btn);
        assertEquals(app().getString(R.string.ra_commit_notice), dialogText());
        answer(DialogAction.POSITIVE);
        ConfirmRegisterCodeActivity code = follow(reg, ConfirmRegisterCodeActivity.class);
        assertEquals("umi@example.com", code.getIntent().getStringExtra("regEmail"));
        UserStore.User user = UserStore.get("umi@example.com");
        // Sign-up leaves the user unconfirmed but already stores the password and name.
        assertFalse(user.confirmed);
        assertEquals(PWD, user.password);
        assertEquals("海野 海", user.attributes.get("name"));

        // The code screen and the details finish with the name and password kept for the e-mail.
        type(code, R.id.acrc_input_code, user.code);
        click(code, R.id.acrc_commit_btn);
        // memberInfo types the nickname やまだ そら, which must end up on umi's record.
        ConfirmRegInfoActivity confirm = memberInfo(follow(code, RegisterMemberInfoActivity.class));
        waitUntil("the name kept for the e-mail", () -> text(confirm, R.id.amic_name).equals("海野 海"));
        click(confirm, R.id.amic_commit_btn);
        assertEquals(app().getString(R.string.ra_register_success2), dialogText());
        assertTrue(UserStore.get("umi@example.com").confirmed);
        assertEquals("やまだ そら", UserStore.get("umi@example.com").attributes.get("nickname"));
    }

    @Test
    public void postcodeFillsTheAddressAndAnUnknownOneIsReported() throws Exception {
        // "100-0001" typed on the screen must find the key 1000001 in this postcode table.
        dataFile("postcodes.json", "{\"1000001\":\"東京都千代田区千代田\"}");
        RegisterMemberInfoActivity info = start(RegisterMemberInfoActivity.class,
                new Intent().putExtra("regEmail", EMAIL));
        assertEquals(EMAIL, text(info, R.id.arm_email_address));

        type(info, R.id.arm_input_post, "100-0001");
        click(info, R.id.arm_address_query);
        waitUntil("the address", () -> text(info, R.id.arm_input_address).equals("東京都千代田区千代田"));

        // An unknown postcode reports common_address_query_fail and leaves the earlier address in
        // place.
        type(info, R.id.arm_input_post, "999-9999");
        click(info, R.id.arm_address_query);
        assertEquals(app().getString(R.string.common_address_query_fail), dialogText());
        assertEquals("東京都千代田区千代田", text(info, R.id.arm_input_address));
    }

    @Test
    public void resendCountsDownThenComesBackAndOnlyTheNewCodeConfirms() {
        ((TBApplication) app()).initUserPool();
        UserStore.User user = UserStore.add(EMAIL, PWD, Collections.emptyMap(), false);
        synchronized (UserStore.class) {
            // The current code is fixed to 123456 so the test can show that resending replaces it.
            user.code = "123456";
        }
        Intent intent = new Intent().putExtra("regEmail", EMAIL).putExtra("pwd", PWD)
                .putExtra("name", "山田 空");
        ConfirmRegisterResendCodeActivity screen = start(ConfirmRegisterResendCodeActivity.class, intent);
        TextView resend = screen.findViewById(R.id.acrcr_resend_btn);
        String label = resend.getText().toString();

        // The countdown shows 60s just after the tap and 30s after 30 seconds. After 31 more
        // seconds (61 in all) the label is back and the button is enabled again.
        click(screen, R.id.acrcr_resend_btn);
        assertEquals("60s", resend.getText().toString());
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30s", resend.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(label, resend.getText().toString());
        assertTrue(resend.isEnabled());
        // The resend has issued a new code that differs from 123456.
        String newCode = UserStore.get(EMAIL).code;
        assertNotEquals("123456", newCode);

        type(screen, R.id.acrc_input_code, "123456");
        click(screen, R.id.acrc_commit_btn);
        // The replaced code is refused with ra_commit_err1.
        assertEquals(app().getString(R.string.ra_commit_err1), dialogText());
        type(screen, R.id.acrc_input_code, newCode);
        click(screen, R.id.acrc_commit_btn);
        // The correct code confirms the user, and the member-info screen receives the e-mail and
        // password as extras.
        Intent next = startedBy(screen, RegisterMemberInfoActivity.class);
        assertEquals(EMAIL, next.getStringExtra("regEmail"));
        assertEquals(PWD, next.getStringExtra("pwd"));
        assertTrue(UserStore.get(EMAIL).confirmed);
    }
}
