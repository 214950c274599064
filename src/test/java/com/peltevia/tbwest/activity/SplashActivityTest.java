/*
 * Starts SplashActivity with a launcher intent and checks where it leads. With auto-login off it
 * reaches the login screen, and the version WebStore reports decides whether an update notice
 * shows. With a stored member and auto-login on, it goes on to MainActivity and passes along both
 * the member's data file and the plan code added to the launch intent.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stub.UserStore;
import stub.WebStore;

public class SplashActivityTest extends JobTest {

    /**
     * makeMainActivity gives an ACTION_MAIN intent with CATEGORY_LAUNCHER for the splash screen,
     * the same intent a home screen sends.
     */
    private static Intent launcher() {
        return Intent.makeMainActivity(new ComponentName(app(), SplashActivity.class));
    }

    @Test
    public void launcherReachesLoginAndTheServerVersionDecidesTheUpdateNotice() {
        // Login shows the notice itself only when auto-login is off.
        SharePreHelper.setUserIsAutoLogin(app(), false);
        // With the server at 9.0.0 the notice appears, and with 2.1.1 no dialog appears, so the
        // comparison with the installed version decides it.
        WebStore.latestVersion = "9.0.0";
        LoginActivity login = follow(start(SplashActivity.class, launcher()), LoginActivity.class);
        assertEquals(app().getString(R.string.la_need_update), dialogText());
        login.finish();

        // Dialogs from the first launch are cleared, so getLatestDialog reflects only the second
        // launch.
        ShadowDialog.reset();
        WebStore.latestVersion = "2.1.1";
        follow(start(SplashActivity.class, launcher()), LoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedMemberLogsInAutomaticallyAndKeepsTheDeepLinkPlan() throws Exception {
        UserStore.add("hana@example.com", "Passw0rd!", Collections.emptyMap(), true);
        // The content of this data file is what MainActivity is expected to receive, unchanged, as
        // the selectId extra.
        dataFile("members/hana@example.com.json", "[{\"selectId\":\"240105A001\"}]");
        SharePreHelper.setUserIsAutoLogin(app(), true);
        SharePreHelper.setUserId(app(), "hana@example.com");
        SharePreHelper.setUserPwd(app(), "Passw0rd!");

        Intent link = launcher().putExtra("plancode", "P01");
        SplashActivity splash = start(SplashActivity.class, link);
        Intent main = null;
        // Waits for the first screen the splash starts and takes it; the loop ends as soon as an
        // intent is found, and the assert below checks that it is MainActivity.
        for (int i = 0; i < 200 && main == null; i++) {
            waitUntil("a started screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
            main = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The member data and the link's plan code both arrive on the one MainActivity intent.
        assertEquals("[{\"selectId\":\"240105A001\"}]", main.getStringExtra("selectId"));
        assertEquals("P01", main.getStringExtra("plancode"));
    }
}
