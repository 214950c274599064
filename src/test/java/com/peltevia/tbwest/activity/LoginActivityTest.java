/*
 * Logs in through the screen the launcher reaches and checks both routes to the main screen. In
 * the first route, an e-mail and password are checked against UserStore. In the second, a shop
 * member id is looked up in WebStore, and the pool password of its box e-mail is set to the shop
 * password before signing in. Each success must start MainActivity with the member's selections
 * JSON as the selectId extra, and must store the id and password through SharePreHelper. Each
 * test's failing case shows its own error dialog.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import org.junit.Test;

import java.util.Collections;

import stub.UserStore;
import stub.WebStore;

public class LoginActivityTest extends JobTest {

    /** The login screen as the launcher reaches it (the splash screen sets up the user pool). */
    private static LoginActivity openLogin() {
        // A launcher intent makes the splash screen run as at process start, setting up the user
        // pool before it moves on to the login screen.
        Intent launcher = Intent.makeMainActivity(new ComponentName(app(), SplashActivity.class));
        return follow(start(SplashActivity.class, launcher), LoginActivity.class);
    }

    private static void logIn(LoginActivity login, String id, String pwd) {
        type(login, R.id.cl_input_id_et, id);
        type(login, R.id.cl_input_pwd_et, pwd);
        click(login, R.id.cl_login_btn);
    }

    /** The intent of the main screen once the login screen starts it. */
    private static Intent mainStartedBy(Activity login) {
        Intent[] main = new Intent[1];
        waitUntil("the main screen", () -> {
            // Intents for other screens are polled and dropped; only an intent for MainActivity
            // ends the wait.
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                main[0] = next;
            }
            return main[0] != null;
        });
        return main[0];
    }

    @Test
    public void emailAndPasswordOpenTheMainScreenAndAWrongPasswordShowsTheSignInError() throws Exception {
        UserStore.add("hana@example.com", "Passw0rd!", Collections.emptyMap(), true);
        // The members file holds the selections that the main screen's intent must carry
        // unchanged.
        dataFile("members/hana@example.com.json", "[{\"selectId\":\"240105A001\"}]");
        LoginActivity login = openLogin();

        // The wrong password differs from the stored one only in its last character.
        logIn(login, "hana@example.com", "Passw0rd?");
        assertEquals(app().getString(R.string.la_sign_in_err), dialogText());

        logIn(login, "hana@example.com", "Passw0rd!");
        Intent main = mainStartedBy(login);
        assertEquals("[{\"selectId\":\"240105A001\"}]", main.getStringExtra("selectId"));
        assertEquals("hana@example.com", SharePreHelper.getUerId(app()));
        assertEquals("Passw0rd!", SharePreHelper.getUserPwd(app()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void shopMemberIdSetsItsBoxMailPasswordAndLogsIn() throws Exception {
        WebStore.Member member = new WebStore.Member();
        member.password = "Shop-pass1";
        member.boxmail = "box@example.com";
        WebStore.members.put("EC0001", member);
        // The box address is known to the pool with an old password, which the shop login must
        // replace.
        UserStore.add("box@example.com", "Old-pass1", Collections.emptyMap(), true);
        dataFile("members/box@example.com.json", "[{\"selectId\":\"240301B002\"}]");
        // A shop member whose box e-mail the user pool does not know: setting its password fails.
        WebStore.Member stray = new WebStore.Member();
        stray.password = "Shop-pass2";
        stray.boxmail = "gone@example.com";
        WebStore.members.put("EC0002", stray);
        LoginActivity login = openLogin();

        // The box e-mail of EC0002 is unknown to the pool, so setting its password fails and the
        // connection error shows.
        logIn(login, "EC0002", "Shop-pass2");
        assertEquals(app().getString(R.string.common_connect_err), dialogText());

        logIn(login, "EC0001", "Shop-pass1");
        Intent main = mainStartedBy(login);
        assertEquals("[{\"selectId\":\"240301B002\"}]", main.getStringExtra("selectId"));
        // The pool's password for the box address now equals the shop password, proving the login
        // set it.
        assertEquals("Shop-pass1", UserStore.get("box@example.com").password);
        assertEquals("box@example.com", SharePreHelper.getUerId(app()));
        assertEquals("Shop-pass1", SharePreHelper.getUserPwd(app()));
        // The stored user id is the box e-mail, while the shop id is kept apart under its own key.
        assertEquals("EC0001", SharePreHelper.getECId(app()));
    }
}
