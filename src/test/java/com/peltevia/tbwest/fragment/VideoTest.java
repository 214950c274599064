/*
 * Exercises the video tab, VideoDetailActivity and VideoPlayActivity end to end. videoTab adds a
 * member to UserStore, writes its box list, turns on automatic login and follows SplashActivity to
 * MainActivity, then selects tab 2 and waits for the list. video writes files under videos/<box>/
 * for the app to fetch, and gallery points at the copies the app is expected to save under
 * DCIM/ttbox/movie, so served and saved bytes can be compared. Refreshes are started by pull and
 * by the refresh button, each confirmed through the dialog; the detail tests cover streaming
 * without a gallery copy, storage permission denied and then granted, leaving during a save, and a
 * file gone from the server.
 */
package com.peltevia.tbwest.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.activity.MainActivity;
import com.peltevia.tbwest.activity.SplashActivity;
import com.peltevia.tbwest.activity.VideoDetailActivity;
import com.peltevia.tbwest.activity.VideoPlayActivity;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.peltevia.tbwest.view.MyFragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import stub.StubData;
import stub.UserStore;

/** The video tab, a video's detail screen and the player (jobs 36, 37). */
public class VideoTest extends JobTest {

    /**
     * USER and SEL are the one member and the one box used by every test; SEL names the folder
     * each video file is written under.
     */
    private static final String USER = "hana@example.com";
    private static final String SEL = "240105A001";

    private static File gallery(String name) {
        // The saved copy's path depends only on the file name: public DCIM directory, then
        // ttbox/movie/name.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "ttbox/movie/" + name);
    }

    private byte[] video(String name) throws Exception {
        // The content is "movie " plus the name, so each video differs and a saved copy can be
        // compared byte for byte with what was served.
        byte[] bytes = ("movie " + name).getBytes(StandardCharsets.UTF_8);
        dataFile("videos/" + SEL + "/" + name, bytes);
        return bytes;
    }


    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.fvl_video_list);
    }

    private static int rows(MainActivity main) {
        RecyclerView list = list(main);
        // A missing list or one without an adapter counts as zero rows, so waits can poll before
        // the fragment exists.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A member with a box logs in automatically and opens the video tab; its list has loaded. */
    private MainActivity videoTab(int videos) throws Exception {
        // The default box list holds SEL alone, as [{"selectId":"240105A001"}].
        return videoTab(videos, "[{\"selectId\":\"" + SEL + "\"}]");
    }

    private MainActivity videoTab(int videos, String boxes) throws Exception {
        UserStore.add(USER, "Passw0rd!", Collections.emptyMap(), true);
        dataFile("members/" + USER + ".json", boxes);
        // With auto-login on and id and password stored, SplashActivity signs in by itself and
        // moves on to MainActivity, which follow returns.
        SharePreHelper.setUserIsAutoLogin(app(), true);
        SharePreHelper.setUserId(app(), USER);
        SharePreHelper.setUserPwd(app(), "Passw0rd!");
        MainActivity main = follow(start(SplashActivity.class,
                Intent.makeMainActivity(new ComponentName(app(), SplashActivity.class))), MainActivity.class);
        MyFragmentTabHost tabs = main.findViewById(R.id.main_tabhost);
        // Tabs don't change while the home tab loads.
        waitUntil("the video tab", () -> {
            // setCurrentTab is retried inside the wait until tab 2 sticks.
            tabs.setCurrentTab(2);
            return tabs.getCurrentTab() == 2;
        });
        // Drops dialogs raised during login so dialogText later sees only the ones each test
        // causes.
        ShadowDialog.reset();
        // Both the row count and a GONE overlay are required, so the list has finished loading
        // rather than being partly filled.
        waitUntil("the videos", () -> rows(main) == videos
                && main.findViewById(R.id.am_loading_layout).getVisibility() == View.GONE);
        return main;
    }

    /** Pulls the list down past the header and lets go. */
    private static void pull(MainActivity main) {
        View layout = main.findViewById(R.id.fvl_srv);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, a move to 60, a move to 600, then up at 600, each 10 ms after the last
        // through t + i * 10: a 590-pixel drag.
        int[] ys = {10, 60, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void videoTabListsDownloadsAndRefreshesTheVideos() throws Exception {
        byte[] first = video("v1.mp4");
        MainActivity main = videoTab(1);
        // Opening the tab has already saved v1.mp4 to the gallery with the served bytes.
        assertArrayEquals(first, Files.readAllBytes(gallery("v1.mp4").toPath()));
        assertEquals("2024.1", ((TextView) list(main).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.ivl_date_tv)).getText().toString());

        byte[] second = video("v2.mp4");
        // v2 is added before the pull so that the confirmed refresh lists and saves it.
        pull(main);
        assertEquals(app().getString(R.string.vlf_refresh_notice), dialogText());
        answer(DialogAction.POSITIVE);
        assertEquals(app().getString(R.string.vlf_update_success), dialogText());
        assertEquals(2, rows(main));
        assertArrayEquals(second, Files.readAllBytes(gallery("v2.mp4").toPath()));

        // The refresh button's OK says so too.
        video("v3.mp4");
        ShadowDialog.reset();
        click(main, R.id.fvl_refresh_btn);
        answer(DialogAction.POSITIVE);
        // The button leads to the same confirmation, and confirming brings the list to three rows.
        assertEquals(app().getString(R.string.vlf_update_success), dialogText());
        assertEquals(3, rows(main));

        // The member is gone on the server: the refresh fails and the list stays.
        UserStore.remove(USER);
        ShadowDialog.reset();
        click(main, R.id.fvl_refresh_btn);
        assertEquals(app().getString(R.string.vlf_refresh_notice), dialogText());
        answer(DialogAction.POSITIVE);
        assertEquals(app().getString(R.string.common_connect_err), dialogText());
        // After the error the row count is still 3, so a failed refresh keeps the old list.
        assertEquals(3, rows(main));
    }

    /** A member without boxes at login gets the first one's videos by a refresh. */
    @Test
    public void refreshFindsTheFirstBoxOfAMemberWhoHadNone() throws Exception {
        // With "[]" as the box list the tab shows zero rows; the member file is then rewritten to
        // hold SEL so the refresh finds a box.
        MainActivity main = videoTab(0, "[]");
        dataFile("members/" + USER + ".json", "[{\"selectId\":\"" + SEL + "\"}]");
        video("v1.mp4");
        click(main, R.id.fvl_refresh_btn);
        answer(DialogAction.POSITIVE);
        assertEquals(app().getString(R.string.vlf_update_success), dialogText());
        assertEquals(1, rows(main));
    }

    @Test
    public void videoPlaysAndIsSavedToTheGallery() throws Exception {
        video("v1.mp4");
        byte[] second = video("v2.mp4");
        MainActivity main = videoTab(2);
        // Row 1 is the second video, v2.mp4; tapping its ivl_layout opens the detail screen.
        list(main).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivl_layout).performClick();
        VideoDetailActivity detail = follow(main, VideoDetailActivity.class);
        assertEquals("2024.1", ((TextView) detail.findViewById(R.id.avd_top_date)).getText().toString());

        // Removed from the gallery: the video streams from its address.
        assertTrue(gallery("v2.mp4").delete());
        View picture = detail.findViewById(R.id.avd_iv);
        // The picture is enabled once the first frame is in; a click before that would not start
        // playback.
        waitUntil("the first frame", picture::isEnabled);
        picture.performClick();
        VideoView player = detail.findViewById(R.id.avd_vv);
        assertEquals(View.VISIBLE, player.getVisibility());
        // Without a gallery copy the player gets v2's server address as its URI.
        assertEquals(StubData.url("videos/" + SEL + "/v2.mp4"), shadowOf(player).getVideoURIString());

        // Storage access withdrawn: saving asks for it and saves nothing.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(detail, R.id.avd_down);
        assertEquals(app().getString(R.string.vda_down_notice), dialogText());
        answer(DialogAction.POSITIVE);
        // Saving while access is denied asks for the permission with request code 443 and writes
        // no file.
        assertEquals(443, shadowOf(detail).getLastRequestedPermission().requestCode);
        assertFalse(gallery("v2.mp4").exists());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(detail, R.id.avd_down);
        answer(DialogAction.POSITIVE);
        assertEquals(app().getString(R.string.vda_down_success), dialogText());
        assertArrayEquals(second, Files.readAllBytes(gallery("v2.mp4").toPath()));

        // Left while the video is saved: no dialog for the closed screen.
        assertTrue(gallery("v2.mp4").delete());
        // A second detail screen is built from the same intent through a controller so it can be
        // destroyed while its save runs.
        ActivityController<VideoDetailActivity> again = Robolectric.buildActivity(VideoDetailActivity.class,
                detail.getIntent()).setup();
        click(again.get(), R.id.avd_down);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowDialog.reset();
        again.pause().stop().destroy();
        // The file reaching the full length shows the save finished after the screen was
        // destroyed.
        waitUntil("the saved video", () -> gallery("v2.mp4").length() == second.length);
        // The sleep and the idle let the finished save post its result; no dialog may appear for
        // the destroyed screen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Gone from the server: saving keeps no copy of the server's error page as the video and
        // says so.
        assertTrue(gallery("v2.mp4").delete());
        // With the server file deleted, the download gets an error reply instead of the video.
        assertTrue(StubData.file("videos/" + SEL + "/v2.mp4").delete());
        ShadowDialog.reset();
        click(detail, R.id.avd_down);
        answer(DialogAction.POSITIVE);
        // The dialog is awaited rather than read at once, since the save ends on a worker thread.
        waitUntil("the save's end", () -> app().getString(R.string.common_connect_err).equals(dialogText()));
        // No file may be left under the video's name after the failed save.
        assertFalse(gallery("v2.mp4").exists());
    }

    @Test
    public void videoByPathPlaysTheGalleryCopyElseTheAddress() throws Exception {
        String url = StubData.url("videos/" + SEL + "/v1.mp4") + "?sig=1";
        // The address carries the query ?sig=1; with no gallery copy it is played unchanged as a
        // URI.
        VideoPlayActivity streamed = start(VideoPlayActivity.class, new Intent().putExtra("videoPath", url));
        assertEquals(url, shadowOf((VideoView) streamed.findViewById(R.id.avp_video)).getVideoURIString());

        File copy = gallery("v1.mp4");
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), new byte[]{1, 2, 3});
        // With v1.mp4 in the gallery folder, the same address plays the local file by path, so the
        // query does not stop the name from matching.
        VideoPlayActivity local = start(VideoPlayActivity.class, new Intent().putExtra("videoPath", url));
        assertEquals(copy.getAbsolutePath(), shadowOf((VideoView) local.findViewById(R.id.avp_video)).getVideoPath());
    }
}
