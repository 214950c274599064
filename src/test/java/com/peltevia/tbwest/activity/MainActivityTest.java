/*
 * Checks the main screen after login and its drawer menus. login() recreates what the login screen
 * leaves behind (the pool user, members file, stored id, password and token), starts MainActivity,
 * and waits both for a new push registration and for the loading overlay to go. The first test
 * reads the coupon badge by drawing the button's overlay, then checks how opening the list and
 * changing member affect it. The second walks every drawer row of the main and member screens,
 * comparing what each one starts, then checks the back key and both log-out routes.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.firebase.iid.FirebaseInstanceId;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.fragment.AdFragment;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import stub.LambdaFunctions;
import stub.UserStore;

/** The main screen after login, and the drawer menu (jobs 18 and 21). */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MainActivityTest extends JobTest {

    /**
     * Builds one coupon's JSON. The sort number and nickname come from the id: id 3 gives sortNo
     * "3" and nickName C3. Dates are eight-digit strings.
     */
    private static String coupon(int id, int imgFlag, String showEnd) {
        return "{\"couponID\":" + id + ",\"imgFlag\":" + imgFlag + ",\"useFlag\":0,\"showBeg\":\"20000101\","
                + "\"showEnd\":\"" + showEnd + "\",\"sortNo\":\"" + id + "\",\"nickName\":\"C" + id + "\",\"topImgUrl\":\"\"}";
    }

    /** Logs the member in as LoginActivity does and waits until the screen has settled. */
    private MainActivity login(String id, String name, String selectId, boolean isDiffId) throws Exception {
        // The user is added only when absent, so login can run again for the same member.
        if (UserStore.get(id) == null) {
            UserStore.add(id, "Passw0rd!", Collections.singletonMap("name", name), true);
        }
        String selections = "[{\"selectId\":\"" + selectId + "\"}]";
        dataFile("members/" + id + ".json", selections);
        ((TBApplication) app()).initUserPool(); // as SplashActivity does at process start
        SharePreHelper.setUserId(app(), id);
        SharePreHelper.setUserPwd(app(), "Passw0rd!");
        SharePreHelper.setIsFirstInstallApp(app(), false);
        SharePreHelper.setTokenInfo(app(), FirebaseInstanceId.getInstance().getToken());
        // The registration count is taken before the start, so the wait below needs a registration
        // made by this start and not by an earlier login.
        int pushes = LambdaFunctions.count("regDeviceToSNS");
        MainActivity main = start(MainActivity.class, new Intent().putExtra("selectId", selections)
                .putExtra("isDiffId", isDiffId).putExtra("needUpdate", false));
        waitUntil("the push registration", () -> LambdaFunctions.count("regDeviceToSNS") > pushes
                && main.findViewById(R.id.am_loading_layout).getVisibility() != View.VISIBLE);
        // Resetting the dialog shadows keeps dialogs from start-up out of the test's later dialog
        // checks.
        ShadowDialog.reset();
        return main;
    }

    /** The number drawn by the badge on the coupon button, "" when none shows. */
    private static String badge(MainActivity main) {
        // The badge is drawn in the overlay of the button's parent, and that overlay's view group
        // is reached by reflection.
        ViewGroup host = (ViewGroup) main.findViewById(R.id.main_top_coupon_btn).getParent();
        ViewGroup overlay = ReflectionHelpers.callInstanceMethod(host.getOverlay(), "getOverlayView");
        if (overlay.getChildCount() == 0) {
            return "";
        }
        // In LEGACY graphics mode the canvas shadow records text draws, so drawing the badge onto
        // a scratch 64x64 bitmap captures its number.
        Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        overlay.getChildAt(0).draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // A badge view that drew no text counts as no badge.
        return drawn.getTextHistoryCount() == 0 ? "" : drawn.getDrawnTextEvent(0).text;
    }

    @Test
    public void mainScreenBadgesNewCouponsCachesTheMemberAndRegistersPush() throws Exception {
        // Valid with photos only, valid for everyone, expired, without an end date.
        dataFile("coupons.json", "[" + coupon(1, 0, "20991231") + "," + coupon(2, 1, "20991231") + ","
                + coupon(3, 1, "20010101") + "," + coupon(4, 1, "") + "]");
        MainActivity main = login("hana@example.com", "Hana", "240105A001", true);

        assertEquals(Arrays.asList("お知らせ", "写真", "動画", "アルバム", "WEB予約"), texts(main.getTabHost()));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("お知らせ") instanceof AdFragment);
        // Four coupons are offered, and the badge counts two of them as new.
        assertEquals("2", badge(main));
        waitUntil("the member's details", () -> "Hana".equals(SharePreHelper.getUserInfo(app()).get("name")));
        LambdaFunctions.PushRegistration push = LambdaFunctions.pushRegistrations().get("hana@example.com");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), push.deviceToken);
        assertEquals("1", push.pushFlag);

        // Opening the coupon list clears the badge; the list marks the coupons as seen.
        click(main, R.id.main_top_coupon_btn);
        assertEquals("", badge(main));
        CouponActivity coupons = follow(main, CouponActivity.class);
        waitUntil("the coupon list", () -> ((RecyclerView) coupons.findViewById(R.id.ac_rv)).getAdapter() != null);

        // The same member again: nothing new, no badge.
        assertEquals("", badge(login("hana@example.com", "Hana", "240105A001", false)));

        // A different member: the previous member's caches go, so every valid coupon is new again.
        SharePreHelper.setImgCoverInfo(app(), "[{\"key\":\"240105A001/p1.png\"}]");
        // isDiffId true marks a change of member, and the cover entry stored just before lets the
        // test see whether that member's caches are cleared.
        MainActivity ken = login("ken@example.com", "Ken", "240301B002", true);
        assertEquals("2", badge(ken));
        // The change of member must have cleared the previous member's cover list.
        assertEquals("", SharePreHelper.getImgCoverInfo(app()));
        waitUntil("the new member's details", () -> "Ken".equals(SharePreHelper.getUserInfo(app()).get("name")));
    }

    /** What the screen opened last: the address it showed, or the screen with its extras. */
    private static String opened(Activity activity) {
        // Plain starts are recorded with a negative request code, so " for N" is added only for
        // starts that await a result.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        if (next == null) {
            return null;
        }
        Intent intent = next.intent;
        // Rows that show a web page start an intent with a data URI, so the address alone
        // identifies them.
        if (intent.getData() != null) {
            return intent.getData().toString();
        }
        String name = intent.getComponent().getClassName();
        StringBuilder out = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
        if (intent.getExtras() != null) {
            // Extras are sorted by key so the string is stable whatever the bundle order, e.g.
            // "GuideActivity xmlFlag=0".
            for (String key : new TreeSet<>(intent.getExtras().keySet())) {
                out.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return next.requestCode >= 0 ? out + " for " + next.requestCode : out.toString();
    }

    /**
     * Clicks each row and compares what it opened with the string at the same index, so both
     * arrays must have the same length.
     */
    private static void walk(Activity screen, int[] rows, String[] expected) {
        for (int i = 0; i < rows.length; i++) {
            click(screen, rows[i]);
            assertEquals(expected[i], opened(screen));
        }
    }

    @Test
    public void drawerRowsOpenWhatTheyNameBackAsksAndLogOutReturnsToLogin() throws Exception {
        MainActivity main = login("hana@example.com", "Hana", "240105A001", true);
        click(main, R.id.main_top_right_btn);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Each check draws the whole window onto a 480x800 offscreen canvas, which advances the
        // drawer's slide.
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        waitUntil("the drawer to slide open", () -> {
            main.getWindow().getDecorView().draw(screen); // drawing runs the slide
            return drawer.isDrawerOpen(Gravity.END);
        });
        // The log-out row, am_drawer_layout7, is left out here because it ends the screen; it is
        // checked at the end.
        walk(main, new int[] {R.id.am_drawer_layout1, R.id.am_drawer_layout2, R.id.am_drawer_layout3,
                R.id.am_drawer_layout4, R.id.am_drawer_layout5, R.id.am_drawer_layout6, R.id.am_drawer_layout8,
                R.id.am_drawer_layout9, R.id.am_drawer_layout10, R.id.am_drawer_layout11, R.id.main_ec_btn},
                new String[] {"MemberActivity for 101", "https://reserve.booking-site.example/order/web-order",
                        "GuideActivity xmlFlag=0", "GuideActivity xmlFlag=1", "http://www.booking-site.example/",
                        "WordGuideActivity wordUrl=3", "WordGuideActivity wordUrl=2", "PushSettingActivity",
                        "FirstGuideActivity", "https://www.booking-site.example/guidance/app/q_a_sp/",
                        "https://online-store.example"});

        // Back asks before quitting; Cancel stays.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key must ask before quitting, and Cancel must keep the screen open.
        assertEquals(main.getString(R.string.common_quit_app), dialogText());
        answer(DialogAction.NEGATIVE);
        assertFalse(main.isFinishing());

        // The member screen's drawer (BaseActivity).
        click(main, R.id.am_drawer_layout1);
        // The member screen's drawer comes from BaseActivity; the coupon button opens the coupon
        // list for request code 101.
        MemberActivity member = follow(main, MemberActivity.class);
        walk(member, new int[] {R.id.am_drawer_layout3, R.id.am_drawer_layout4, R.id.am_drawer_layout5,
                R.id.am_drawer_layout6, R.id.am_drawer_layout8, R.id.am_drawer_layout9, R.id.am_drawer_layout10,
                R.id.am_drawer_layout11, R.id.base_top_coupon_btn},
                new String[] {"GuideActivity xmlFlag=0", "GuideActivity xmlFlag=1", "http://www.studio-site.example/",
                        "WordGuideActivity wordUrl=3", "WordGuideActivity wordUrl=2", "PushSettingActivity",
                        "FirstGuideActivity", "https://www.studio-site.example/guidance/app/q_a_sp/",
                        "CouponActivity for 101"});
        // Web order goes back to the main screen, which opens the booking page and keeps its tab.
        click(member, R.id.am_drawer_layout2);
        assertTrue(member.isFinishing());
        // Robolectric does not deliver results between screens, so the member screen's result is
        // handed to the main screen by hand.
        shadowOf(main).receiveResult(member.getIntent(), shadowOf(member).getResultCode(),
                shadowOf(member).getResultIntent());
        assertEquals("https://reserve.booking-site.example/order/web-order", opened(main));
        // After opening the booking page, the main screen stays on its first tab.
        assertEquals(0, main.getTabHost().getCurrentTab());

        // Log out from the member screen's drawer reaches the login screen through the main screen.
        click(main, R.id.am_drawer_layout1);
        member = follow(main, MemberActivity.class);
        click(member, R.id.am_drawer_layout7);
        // The result code alone, with no data, is enough for the main screen to start the login
        // screen with logout=true.
        shadowOf(main).receiveResult(member.getIntent(), shadowOf(member).getResultCode(), null);
        assertEquals("LoginActivity logout=true", opened(main));
        assertTrue(main.isFinishing());

        // And from the main screen's own drawer.
        MainActivity again = login("hana@example.com", "Hana", "240105A001", false);
        // Log out from the main screen's own drawer is checked after a fresh login of the same
        // member, with isDiffId false.
        click(again, R.id.am_drawer_layout7);
        LoginActivity login = follow(again, LoginActivity.class);
        assertTrue(again.isFinishing());
        // Logging out leaves an empty stored name, and the login screen's button is shown.
        assertEquals("", SharePreHelper.getUserInfo(app()).get("name"));
        assertTrue(login.findViewById(R.id.cl_login_btn).isShown());
    }
}
