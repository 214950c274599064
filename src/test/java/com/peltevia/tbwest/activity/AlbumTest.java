/*
 * Drives the album screens against the stub services: page images are written under
 * albums/selectId/folder in the test's data folder, then MainActivity's album tab,
 * AlbumFilpActivity and AlbumListActivity are started and checked through dialog texts, list rows
 * and colours drawn from the views. Each page is one solid colour, so sampling a book at a quarter
 * and at three quarters of its width tells which page shows on the left and which on the right of
 * a spread. ShadowDialog.reset between steps makes the next dialogText call wait for a new dialog
 * instead of returning an older one, and settle gives worker threads time to post late messages
 * before dialogs are counted.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import stub.LambdaFunctions;
import stub.StubData;
import stub.UserStore;

/** Jobs 31, 32 and 38: the album tab, flipping through an album, and the old album grid. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest extends JobTest {

    private static final String USER = "hana@example.com";

    /** Puts one page per colour in albums/selectId/folder. */
    private void album(String selectId, String folder, int... colors) throws Exception {
        // colors[0] becomes p0.png, colors[1] p1.png and so on, so the argument order is the page
        // order; calling again with the same selectId and another folder adds a second album under
        // that selectId.
        for (int i = 0; i < colors.length; i++) {
            dataFile("albums/" + selectId + "/" + folder + "/p" + i + ".png", png(colors[i]));
        }
    }

    /**
     * The flip screen is opened by the extras "selectId" and "folder"; the tests later read the
     * same keys back from intents the app starts.
     */
    private static Intent flipIntent(String selectId, String folder) {
        return new Intent(app(), AlbumFilpActivity.class).putExtra("selectId", selectId).putExtra("folder", folder);
    }

    @Test
    public void albumTabShowsCoversNewestFirstRefreshesAndOpensAnAlbum() throws Exception {
        // The member exists in the user store and the same id and password are saved in
        // preferences with the first-install flag off before MainActivity starts.
        UserStore.add(USER, "Passw0rd!", Collections.emptyMap(), true);
        SharePreHelper.setUserId(app(), USER);
        SharePreHelper.setUserPwd(app(), "Passw0rd!");
        SharePreHelper.setIsFirstInstallApp(app(), false);
        // The member's record lists two selectIds, each with one single-page album: red for
        // 240105A031 and green for 240612B031.
        dataFile("members/" + USER + ".json", "[{\"selectId\":\"240105A031\"},{\"selectId\":\"240612B031\"}]");
        album("240105A031", "spring", Color.RED);
        album("240612B031", "beach", Color.GREEN);

        MainActivity main = start(MainActivity.class);
        // The ad tab's dialog is waited for and then dropped by the reset, so later dialogText
        // calls see only dialogs from the album tab.
        dialogText(); // the ad tab has no ads here and says so; the album tab is what counts
        ShadowDialog.reset();
        main.getTabHost().setCurrentTab(3);
        waitUntil("the album tab", () -> main.findViewById(R.id.abl_rv) != null);
        RecyclerView covers = main.findViewById(R.id.abl_rv);
        waitUntil("two covers", () -> covers.getChildCount() == 2);
        // The cover of 240612B031, shown as 2024.6, is expected above the one shown as 2024.1.
        assertEquals("2024.6", rowDate(covers, 0));
        assertEquals("2024.1", rowDate(covers, 1));
        ImageView newest = covers.getChildAt(0).findViewById(R.id.ibl_iv);
        // The cover image arrives asynchronously; a green top-left pixel means the first row shows
        // the beach page of 240612B031.
        waitUntil("the newest cover", () -> newest.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) newest.getDrawable()).getBitmap().getPixel(0, 0) == Color.GREEN);

        // The winter folder is written only after the first load, so the third cover can come only
        // from the refresh.
        album("240105A031", "winter", Color.BLUE);
        click(main, R.id.abl_refresh_btn);
        // The refresh button first asks for confirmation; POSITIVE accepts it.
        answer(DialogAction.POSITIVE);
        assertEquals(app().getString(R.string.mf_refresh_success), dialogText());
        waitUntil("three covers", () -> covers.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, main.findViewById(R.id.am_loading_layout).getVisibility());

        // Row 1 still belongs to 240105A031, and tapping its cover is expected to open the winter
        // folder added above rather than spring.
        assertEquals("2024.1", rowDate(covers, 1));
        covers.getChildAt(1).findViewById(R.id.ibl_iv).performClick();
        ShadowDialog.reset();
        // follow waits for the started intent and builds that screen, so its extras can be checked
        // and its own load runs.
        Intent open = follow(main, AlbumFilpActivity.class).getIntent();
        assertEquals("240105A031", open.getStringExtra("selectId"));
        assertEquals("winter", open.getStringExtra("folder"));
        // The album's first load ends with its own notice before the tab is used again.
        assertEquals(app().getString(R.string.afa_refresh_success), dialogText());

        // A failed reply (the member is unknown to the service now) shows its message once.
        UserStore.remove(USER);
        // Cleared before the second refresh so dialogText waits for that refresh's reply.
        ShadowDialog.reset();
        click(main, R.id.abl_refresh_btn);
        answer(DialogAction.POSITIVE);
        String error = app().getString(R.string.common_connect_err);
        assertEquals(error, dialogText());
        // After settle, exactly one shown dialog may carry the connection error; a second delivery
        // of the same failure would make the count 2.
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MaterialDialog
                && error.equals(((MaterialDialog) d).getContentView().getText().toString())).count());
        assertEquals(View.GONE, main.findViewById(R.id.am_loading_layout).getVisibility());
        // The failed refresh keeps the three covers already listed.
        assertEquals(3, covers.getAdapter().getItemCount());
    }

    @Test
    public void albumFlipsPagesInPortraitAndLandscapeAndAFailedFetchLeavesNoOverlay() throws Exception {
        // The spring album has three pages: red, green, blue; the autumn folder is never written.
        album("240105A032", "spring", Color.RED, Color.GREEN, Color.BLUE);
        // No such album: the error shows, no overlay stays and Back leaves.
        AlbumFilpActivity missing = start(AlbumFilpActivity.class, flipIntent("240105A032", "autumn"));
        assertEquals(app().getString(R.string.common_connect_err), dialogText());
        settle();
        // The overlay may be GONE or INVISIBLE; only VISIBLE fails.
        assertNotEquals(View.VISIBLE, missing.findViewById(R.id.base_loading_layout).getVisibility());
        missing.onBackPressed();
        assertTrue(missing.isFinishing());

        ShadowDialog.reset();
        // The controller is kept so recreate can rebuild this same screen in landscape later.
        ActivityController<AlbumFilpActivity> controller =
                Robolectric.buildActivity(AlbumFilpActivity.class, flipIntent("240105A032", "spring")).setup();
        AlbumFilpActivity flip = controller.get();
        assertEquals(app().getString(R.string.afa_refresh_success), dialogText());
        assertEquals("2024.1", text(flip, R.id.apdf_top_date));
        View book = flip.findViewById(R.id.apdf_cv);
        // The first page stands alone on the right half of the book.
        waitUntil("the first page on the right", () -> pixel(book, 0.75f) == Color.RED);

        // A right-to-left swipe turns forward: the next spread shows page 2 on the left and page 3
        // on the right.
        swipe(book, 0.9f, 0.1f);
        waitUntil("pages 2 and 3", () -> pixel(book, 0.25f) == Color.GREEN && pixel(book, 0.75f) == Color.BLUE);

        // The commit button only requests landscape; the test then applies the +land qualifier and
        // recreates the screen to get the landscape layout.
        click(flip, R.id.apdf_commit_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, flip.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        AlbumFilpActivity land = controller.recreate().get();
        View landBook = land.findViewById(R.id.apdf_cv);
        waitUntil("the same spread in landscape",
                () -> pixel(landBook, 0.25f) == Color.GREEN && pixel(landBook, 0.75f) == Color.BLUE);
        assertTrue(landBook.getWidth() > landBook.getHeight());
        assertEquals(View.GONE, land.findViewById(R.id.ab_title_bar_layout).getVisibility());
        // one list fetch per album opened: landscape used the cached list
        assertEquals(2, LambdaFunctions.count("getTurtleBoxAlbumListBySelIdAndFolder"));
        // A left-to-right swipe turns back to the first spread.
        swipe(landBook, 0.1f, 0.9f);
        waitUntil("back to the first page", () -> pixel(landBook, 0.75f) == Color.RED);
        click(land, R.id.apdf_cancel_land);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, land.getRequestedOrientation());

    }

    @Test
    public void oldAlbumGridOpensTheTappedAlbumsPages() throws Exception {
        // Two albums under one selectId; the saved cover info lists the first page of each.
        album("240105A038", "spring", Color.RED, Color.GREEN);
        album("240105A038", "summer", Color.BLUE);
        SharePreHelper.setCoverAlbumInfo(app(), "[" + cover("240105A038/spring/p0.png") + ","
                + cover("240105A038/summer/p0.png") + "]");

        // The extra key is "seclectID" as written, holding selectId and folder joined by a slash.
        AlbumListActivity grid = start(AlbumListActivity.class,
                new Intent().putExtra("seclectID", "240105A038/spring"));
        assertEquals("2024.1", text(grid, R.id.ail_top_date));
        RecyclerView items = grid.findViewById(R.id.ail_grid);
        // The tap is made only once the cell has its click listener and the loading overlay is
        // gone, so the click is not lost.
        waitUntil("the album's cover, ready to tap", () -> items.getChildCount() == 1
                && items.getChildAt(0).findViewById(R.id.igp_iv).hasOnClickListeners()
                && grid.findViewById(R.id.base_loading_layout).getVisibility() != View.VISIBLE);
        items.getChildAt(0).findViewById(R.id.igp_iv).performClick();

        AlbumFilpActivity flip = follow(grid, AlbumFilpActivity.class);
        assertEquals("240105A038", flip.getIntent().getStringExtra("selectId"));
        assertEquals("spring", flip.getIntent().getStringExtra("folder"));
        assertEquals(app().getString(R.string.afa_refresh_success), dialogText());
        View book = flip.findViewById(R.id.apdf_cv);
        waitUntil("the album's first page", () -> pixel(book, 0.75f) == Color.RED);

        // Opened at its second page, the book starts at the spread that shows it.
        AlbumFilpActivity second = start(AlbumFilpActivity.class, flipIntent("240105A038", "spring").putExtra("nowPos", 1));
        View secondBook = second.findViewById(R.id.apdf_cv);
        waitUntil("the second page on the left", () -> pixel(secondBook, 0.25f) == Color.GREEN);
    }

    /**
     * Builds one cover entry; selectId is the key up to its first slash, e.g.
     * "240105A038/spring/p0.png" gives "240105A038".
     */
    private static String cover(String key) {
        return "{\"url\":\"" + StubData.url("albums/" + key) + "\",\"key\":\"" + key
                + "\",\"selectId\":\"" + key.substring(0, key.indexOf('/')) + "\"}";
    }

    private static String rowDate(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.ibl_album_date)).getText().toString();
    }


    /** Lets late messages of the workers arrive. */
    private static void settle() throws InterruptedException {
        // The real sleep lets background threads post their messages; idling the main looper for
        // 500 ms then runs them and their timers.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The colour drawn at the middle height of a view, at a fraction of its width. */
    private static int pixel(View view, float x) {
        // Before layout the width is 0 and createBitmap would reject it; 0 is returned instead,
        // which equals none of the colours compared.
        if (view.getWidth() == 0) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The fraction picks the column, e.g. 0.75 of a 400 px width samples x = 300 at half the
        // height.
        return bitmap.getPixel((int) (view.getWidth() * x), view.getHeight() / 2);
    }
}
