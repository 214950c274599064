/*
 * Drives the photo tab of MainActivity: a member is added to UserStore and given boxes through
 * data files, the main screen starts, and each test waits for the ads tab before switching to tab
 * 1. The first test checks the big cover and the grid, which box each tap opens in
 * ImageListActivity, the refresh confirmation reached by the button and by a pull gesture,
 * recycled cells after scrolling, and the connection error once the member is removed. The second
 * test destroys the screen inside a lock on LambdaFunctions.class and records uncaught exceptions
 * from any thread. openedBox consumes the next started activity, so each tap is followed by one
 * call.
 */
package com.peltevia.tbwest.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.activity.ImageListActivity;
import com.peltevia.tbwest.activity.MainActivity;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.LambdaFunctions;
import stub.UserStore;

/** The photo tab of the main screen (job 20). */
public class TopFragmentTest extends JobTest {

    /** Gives the member these boxes, each with one photo. */
    private void boxes(String... selectIds) throws Exception {
        // The ternary puts "[" before the first entry and "," before the rest; boxes("X", "Y")
        // writes photos/X/p1.png and photos/Y/p1.png and the member file
        // [{"selectId":"X"},{"selectId":"Y"}].
        StringBuilder json = new StringBuilder();
        for (String id : selectIds) {
            dataFile("photos/" + id + "/p1.png", png());
            json.append(json.length() == 0 ? "[" : ",").append("{\"selectId\":\"").append(id).append("\"}");
        }
        // Writing the member file replaces its earlier content, so the later call with thirteen
        // ids gives the member exactly those boxes.
        dataFile("members/hana@example.com.json", json + "]");
    }


    /** The box the screen opened in the photo list. */
    private static String openedBox(MainActivity main) {
        // Idling the main looper first runs posted tap handlers, so the started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivityForResult removes the intent it returns, so two taps need two
        // calls and each read sees only the newest start.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageListActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
        // The box id is read under the key seclectID; any other key yields null and the assertion
        // fails.
        return next.intent.getStringExtra("seclectID");
    }

    /** A finger dragging down the photo list and letting go. */
    private static void pull(View layout) {
        // Every event uses t as both down time and event time, so only the y positions differ
        // between them.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Moves go from y 40 to 880 in 40-pixel steps, 22 moves, and the release comes at 900, a
        // drag of 880 pixels from the touch at 20.
        for (int y = 40; y <= 900; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    @Test
    public void coversShowNewestBigWithTheRestInAGridAndRefreshAsksFirst() throws Exception {
        ((TBApplication) app()).initUserPool(); // as SplashActivity does at process start
        UserStore.add("hana@example.com", "Passw0rd!", Collections.emptyMap(), true);
        boxes("231110C003", "240105A001", "240220B002");
        SharePreHelper.setUserId(app(), "hana@example.com");
        SharePreHelper.setIsFirstInstallApp(app(), false);
        MainActivity main = start(MainActivity.class, new Intent().putExtra("isDiffId", true)
                .putExtra("selectId", "[{\"selectId\":\"231110C003\"}]"));
        View overlay = main.findViewById(R.id.am_loading_layout);
        // Waiting for exactly one getAdsXml call with the overlay hidden lets the ads tab finish
        // first, so the progress listener below sees only the cover loading.
        waitUntil("the ads tab", () -> LambdaFunctions.count("getAdsXml") == 1 && overlay.getVisibility() != View.VISIBLE);
        List<String> progress = new ArrayList<>();
        ((TextView) main.findViewById(R.id.am_loading_progress_tv)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                progress.add(s.toString());
            }
            public void afterTextChanged(Editable s) { }
        });

        // Tab 1 creates the fragment holding fi_grid_pic; until then findViewById returns null,
        // hence the null check in the wait.
        main.getTabHost().setCurrentTab(1);
        waitUntil("the covers", () -> main.findViewById(R.id.fi_grid_pic) != null && overlay.getVisibility() != View.VISIBLE
                && ((RecyclerView) main.findViewById(R.id.fi_grid_pic)).findViewHolderForAdapterPosition(1) != null);
        RecyclerView grid = main.findViewById(R.id.fi_grid_pic);
        assertTrue(progress.toString(), progress.contains("3/3")); // the counter reached the last cover
        // The big cover is the box labelled 2024.2 (240220B002) and the grid holds the other two,
        // 2024.1 then 2023.11, so three boxes give two grid rows numbered 2 and 3.
        assertEquals("2024.2", text(main, R.id.fi_album_date));
        assertEquals(2, grid.getAdapter().getItemCount());
        View second = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(Arrays.asList("2", "2024.1"), texts(second));
        assertEquals(Arrays.asList("3", "2023.11"), texts(grid.findViewHolderForAdapterPosition(1).itemView));
        click(main, R.id.fi_big_image);
        assertEquals("240220B002", openedBox(main));
        View secondCover = second.findViewById(R.id.igpf_iv);
        // A cell gets its click listener only once its cover is in; clicking earlier would start
        // nothing and openedBox would fail.
        waitUntil("the grid photo", secondCover::hasOnClickListeners);
        secondCover.performClick();
        assertEquals("240105A001", openedBox(main));

        // Refresh button, then Cancel: no overlay stays behind, the screen still answers taps.
        ShadowDialog.reset();
        click(main, R.id.fi_refresh_btn);
        assertEquals(main.getString(R.string.tf_refresh_notice), dialogText());
        answer(DialogAction.NEGATIVE);
        // After Cancel the overlay must not be visible, and the tap on main_ec_btn proves the
        // screen still starts activities.
        assertNotEquals(View.VISIBLE, overlay.getVisibility());
        click(main, R.id.main_ec_btn);
        assertNotNull(shadowOf(main).getNextStartedActivity());

        // A new box arrives, and older ones; pulling the list down and confirming reloads it.
        List<String> ids = new ArrayList<>(Arrays.asList("231110C003", "240105A001", "240220B002", "240315D004"));
        // Adds 230101E001 through 230109E001, thirteen boxes in all; with one as the big cover,
        // twelve fill the grid, as asserted below.
        for (int i = 1; i <= 9; i++) {
            ids.add("23010" + i + "E001");
        }
        boxes(ids.toArray(new String[0]));
        // The gesture goes to fi_srl, the layout that wraps the list and reacts to pulls.
        pull(main.findViewById(R.id.fi_srl));
        assertEquals(main.getString(R.string.tf_refresh_notice), dialogText());
        answer(DialogAction.POSITIVE);
        // After confirming, the success notice shows and the big cover moves to the new box
        // 240315D004, labelled 2024.3.
        assertEquals(main.getString(R.string.ma_update_success), dialogText());
        assertEquals("2024.3", text(main, R.id.fi_album_date));
        assertEquals(12, grid.getAdapter().getItemCount());

        // Scrolled down: cells taken over from the first covers wait for their own cover.
        waitUntil("the first covers", () -> grid.getChildCount() > 0 && grid.getChildAt(grid.getChildCount() - 1)
                .findViewById(R.id.igpf_iv).hasOnClickListeners());
        // Scrolling 10000 pixels reaches the end of the twelve rows, so the visible cells are
        // recycled ones now bound to covers not yet loaded; none may keep the listener of the
        // cover it showed before.
        grid.scrollBy(0, 10000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertFalse(grid.getChildAt(i).findViewById(R.id.igpf_iv).hasOnClickListeners());
        }

        // The reply fails: the connection notice, and the overlay goes.
        UserStore.remove("hana@example.com");
        // Dialogs from earlier steps are dropped so dialogText reads only this refresh's notices.
        ShadowDialog.reset();
        click(main, R.id.fi_refresh_btn);
        // The reload fails because the member is no longer in UserStore, and the overlay must be
        // hidden again afterwards.
        answer(DialogAction.POSITIVE);
        assertEquals(main.getString(R.string.common_connect_err), dialogText());
        assertNotEquals(View.VISIBLE, overlay.getVisibility());
    }

    /** The user leaves while the covers are on their way: no thread of the app fails. */
    @Test
    public void coversThatArriveAfterTheUserLeftBreakNothing() throws Exception {
        ((TBApplication) app()).initUserPool();
        UserStore.add("hana@example.com", "Passw0rd!", Collections.emptyMap(), true);
        boxes("240105A001");
        SharePreHelper.setUserId(app(), "hana@example.com");
        SharePreHelper.setIsFirstInstallApp(app(), false);
        // The screen is built through a controller rather than start so the test can drive pause,
        // stop and destroy itself.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("selectId", "[{\"selectId\":\"240105A001\"}]")).setup();
        View overlay = screen.get().findViewById(R.id.am_loading_layout);
        waitUntil("the ads tab", () -> LambdaFunctions.count("getAdsXml") == 1 && overlay.getVisibility() != View.VISIBLE);
        // A thread-safe list, since the handler may be called from worker threads while the test
        // thread reads it.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Swapping the default handler catches failures on app threads that would otherwise pass
        // unseen; the old handler comes back in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The stand-in answers no call until the screen is gone.
            synchronized (LambdaFunctions.class) {
                // Switching to tab 1 issues the cover request, and the screen is destroyed while
                // the lock is still held, so the reply can only come afterwards.
                screen.get().getTabHost().setCurrentTab(1);
                screen.pause().stop().destroy();
            }
            // A count of 1 shows the late request was served after the screen was gone.
            waitUntil("the late covers", () -> LambdaFunctions.count("getTurtleBoxImgCoverList") == 1);
            // The sleep gives worker threads time to handle the reply, and idling runs whatever
            // they posted to the main thread, so a failure there reaches the handler before the
            // check.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Any recorded exception makes the list non-empty and fails the test, listing the
        // exceptions.
        assertEquals(Collections.emptyList(), crashes);
    }
}
