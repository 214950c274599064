/*
 * Checks how custom-scheme links are routed through WebReceiveActivity. Each link resolves to that
 * screen through the manifest, and the screen finishes at once after starting either the root
 * screen of the running task or SplashActivity when no task is set. The link's host, or its query
 * for reservation links, arrives as the plancode extra. running fakes the task list, and started
 * takes and checks the next intent a screen started.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import stub.WebStore;

public class WebReceiveActivityTest extends JobTest {

    /** Opens a link as the browser does: the system picks the screen from the manifest. */
    private static WebReceiveActivity open(String link) {
        // CATEGORY_BROWSABLE is what a browser adds, so the resolve check proves the manifest
        // accepts the link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(WebReceiveActivity.class.getName(),
                app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        WebReceiveActivity receiver = start(WebReceiveActivity.class, view);
        // Each link opened through this helper leaves the receiver finished.
        assertTrue(receiver.isFinishing());
        return receiver;
    }

    /** The app's task, as the system lists it while the app runs with that screen at its root. */
    private static void running(Class<? extends Activity> root) {
        // Only baseActivity is set, and the activity manager then reports this single task to the
        // app.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), root);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** What a screen started, checked to be that screen, with the plan code it carries. */
    private static Intent started(Activity from, Class<? extends Activity> screen, String plancode) {
        // getNextStartedActivity removes the intent from the queue, so a second call on the same
        // screen would return a later one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(plancode, next.getStringExtra("plancode"));
        return next;
    }

    @Test
    public void linksGoToTheRunningApp() {
        running(MainActivity.class);
        started(open("tbwest://photo"), MainActivity.class, "photo");
        started(open("tbwest://webreserve?P01"), MainActivity.class, "P01");
        // Coupon links carry isDiffId false, and MainActivity started with that intent opens
        // CouponActivity for a result.
        Intent coupon = started(open("tbwest://coupon"), MainActivity.class, "coupon");
        assertFalse(coupon.getBooleanExtra("isDiffId", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, coupon).setup().get();
        assertEquals(CouponActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Clears the intents MainActivity queued, so none of them is left waiting.
        shadowOf(main).clearNextStartedActivities();

        // With the login screen at the task root, links go to LoginActivity instead.
        running(LoginActivity.class);
        started(open("tbwest://webreserve?P01"), LoginActivity.class, "P01");
        // A reservation link without a plan only brings the login screen back.
        Intent plain = started(open("tbwest://webreserve"), LoginActivity.class, null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, plain).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLinkWithoutAHostOpensNothing() {
        // An opaque URI such as this one has no host, and the receiver starts nothing for it.
        WebReceiveActivity receiver = start(WebReceiveActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tbwest:photo")));
        assertNull(shadowOf(receiver).getNextStartedActivity());
    }

    @Test
    public void aReservationLinkStartsTheAppAndOpensItsPlan() {
        // No task is set in this test, so the link goes to SplashActivity with its plancode.
        started(open("tbwest://photo"), SplashActivity.class, "photo");

        // The plan is seeded before the link, so WebOrderActivity, reached through splash and
        // login, can show its name with the selector locked.
        WebStore.addPlan(1, "P01", "Newborn photos", "About the plan");
        WebReceiveActivity link = open("tbwest://webreserve?P01");
        SplashActivity splash = follow(link, SplashActivity.class);
        LoginActivity login = follow(splash, LoginActivity.class);
        WebOrderActivity order = follow(login, WebOrderActivity.class);
        waitUntil("the plan", () -> text(order, R.id.fwo_photo_type_tv).equals("Newborn photos"));
        assertFalse(order.findViewById(R.id.fwo_photo_type).isEnabled());
    }
}
