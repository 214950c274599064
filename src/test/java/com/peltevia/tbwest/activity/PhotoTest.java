/*
 * Tests the photo list screen, the swiping full-screen pager and the single-photo viewer against
 * PNGs written as test data under photos/<selectId>. Each picture, whether saved or shown, is
 * identified by the colour of its top-left pixel, so a photo's letter maps to one entry of COLORS.
 * Native graphics mode is needed so that bitmaps decode and draw with real pixels. Dialog
 * assertions follow ShadowDialog.reset() so they read the dialog opened after that point. The last
 * test swaps the default uncaught-exception handler to catch crashes from background saves.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.StubData;

/** Jobs 33 and 34: a selection's photo list, and a photo full screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends JobTest {

    /**
     * Index i colours photo 'a'+i: a is red, b green, c blue and d yellow, so at most four photos
     * can be made.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /** Puts photos a.png, b.png ... of the given colours in photos/selectId. */
    private void photos(String selectId, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // For example, count 3 writes a.png in red, b.png in green and c.png in blue.
            dataFile("photos/" + selectId + "/" + (char) ('a' + i) + ".png", png(COLORS[i]));
        }
    }

    /** Opens the selection's photo list and waits until it shows the given number of photos. */
    private static ImageListActivity openList(String selectId, int count) {
        ImageListActivity list = start(ImageListActivity.class, new Intent().putExtra("seclectID", selectId));
        // The list reports its update with ila_update_success before the grid is filled, so the
        // dialog is checked first and the row count is then polled.
        assertEquals(app().getString(R.string.ila_update_success), dialogText());
        RecyclerView grid = list.findViewById(R.id.ail_grid);
        waitUntil(count + " photos", () -> grid.getChildCount() == count);
        return list;
    }

    @Test
    public void photoListShowsRefreshesAndSavesEveryPhotoToTheGallery() throws Exception {
        photos("240105A033", 3);
        ImageListActivity list = openList("240105A033", 3);
        // For selection 240105A033 the header reads "2024.1".
        assertEquals("2024.1", text(list, R.id.ail_top_date));
        // Counts the "key" fields in the cached list JSON. Splitting on "key" with its quotes
        // gives one piece more than the number of keys, e.g. 3 keys give 4 pieces, and 4 - 1 = 3.
        assertEquals(3, SharePreHelper.getImgListInfo(app(), "240105A033").split("\"key\"").length - 1);

        // Adds d.png to the same selection, so a refresh must grow the grid from three photos to
        // four.
        photos("240105A033", 4);
        ShadowDialog.reset();
        click(list, R.id.refresh_btn);
        // The refresh button asks for confirmation before it fetches again.
        answer(DialogAction.POSITIVE);
        assertEquals(app().getString(R.string.ila_update_success), dialogText());
        RecyclerView grid = list.findViewById(R.id.ail_grid);
        waitUntil("4 photos", () -> grid.getChildCount() == 4);

        ShadowDialog.reset();
        click(list, R.id.ail_save_btn);
        assertEquals(app().getString(R.string.sppa_save_success), dialogText());
        // Each photo is saved to the gallery under its own name, and its colour is kept.
        for (int i = 0; i < 4; i++) {
            assertEquals(COLORS[i], color(new File(gallery(), (char) ('a' + i) + ".png")));
        }

        // A selection the service has no photos for.
        ShadowDialog.reset();
        // No photos exist for this selection, so opening it ends in common_connect_err.
        start(ImageListActivity.class, new Intent().putExtra("seclectID", "240105Z033"));
        assertEquals(app().getString(R.string.common_connect_err), dialogText());
    }

    @Test
    public void photoFullScreenSwipesSavesSharesAndTheSingleViewerSteps() throws Exception {
        photos("240105A034", 3);
        // d.png holds text, not an image. The list still shows four entries, but saving all of
        // them fails with common_connect_err.
        dataFile("photos/240105A034/d.png", "not a picture");
        ImageListActivity list = openList("240105A034", 4);
        ShadowDialog.reset();
        click(list, R.id.ail_save_btn);
        assertEquals(app().getString(R.string.common_connect_err), dialogText());
        RecyclerView grid = list.findViewById(R.id.ail_grid);
        View second = grid.getChildAt(1).findViewById(R.id.igp_iv);
        // Taps only once the item has a click listener; before that, performClick would do
        // nothing.
        waitUntil("the photo ready to tap", second::hasOnClickListeners);
        second.performClick();

        PicDetailPagerActivity pager = follow(list, PicDetailPagerActivity.class);
        // The pager's top label shows the photo's name without its extension, "b" for the second
        // item.
        assertEquals("b", text(pager, R.id.apd_top_date));
        View pages = pager.findViewById(R.id.apd_iv);
        // A right-to-left swipe moves to the next page. frame() draws on each poll so the pager's
        // scroll keeps advancing until "c" is shown.
        swipe(pages, 0.9f, 0.1f);
        waitUntil("the third photo", () -> frame(pager) && text(pager, R.id.apd_top_date).equals("c"));

        ShadowDialog.reset();
        click(pager, R.id.apdp_save_btn);
        assertEquals(app().getString(R.string.sppa_save_success), dialogText());
        assertEquals(Color.BLUE, color(new File(gallery(), "c.png")));

        click(pager, R.id.apdp_share_btn);
        waitUntil("the share chooser", () -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.peltevia.tbwest.fileProvider/photo/sy.png", shared.toString());
        assertEquals(Color.BLUE, color(new File(app().getExternalFilesDir(null), ".nomedia/photo/sy.png")));

        // The last photo cannot be read: saving it says so.
        swipe(pages, 0.9f, 0.1f);
        waitUntil("the last photo", () -> frame(pager) && text(pager, R.id.apd_top_date).equals("d"));
        ShadowDialog.reset();
        click(pager, R.id.apdp_save_btn);
        assertEquals(app().getString(R.string.common_connect_err), dialogText());

        // The single-photo viewer: next, and previous round the end; the date is this selection's.
        SharePreHelper.setImgCoverInfo(app(), "[" + photo("231005A034/z.png") + "," + photo("240105A034/a.png")
                + "," + photo("240105A034/b.png") + "," + photo("240105A034/c.png") + "]");
        // The cover list starts with z.png from another selection, yet nowPos 0 shows a (red), so
        // only this selection's photos are stepped through. Next gives b (green). Going back
        // twice, b to a and then past the start, wraps round to c (blue). The header is taken from
        // this selection.
        PicDetailActivity single = start(PicDetailActivity.class,
                new Intent().putExtra("selectId", "240105A034").putExtra("nowPos", 0));
        assertEquals("2024.1", text(single, R.id.apd_top_date));
        ImageView shown = single.findViewById(R.id.apd_iv);
        // shownColor gives 0 until a bitmap is set, so the wait polls through the loading state.
        waitUntil("the first photo", () -> shownColor(shown) == Color.RED);
        click(single, R.id.apd_next_pic);
        waitUntil("the second photo", () -> shownColor(shown) == Color.GREEN);
        click(single, R.id.apd_pre_pic);
        click(single, R.id.apd_pre_pic);
        waitUntil("the last photo", () -> shownColor(shown) == Color.BLUE);
    }

    @Test
    public void photoListSavesNothingWithoutAListAndCanBeLeftWhileSaving() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from any thread go into crashes instead of failing elsewhere; the previous
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The list could not be fetched: there is nothing to save.
            ImageListActivity failed = start(ImageListActivity.class, new Intent().putExtra("seclectID", "240105Z039"));
            assertEquals(app().getString(R.string.common_connect_err), dialogText());
            // With no list, saving does nothing, and the loading overlay must not become visible.
            click(failed, R.id.ail_save_btn);
            assertNotEquals(View.VISIBLE, failed.findViewById(R.id.base_loading_layout).getVisibility());

            // The photo's server has not answered yet when the user leaves.
            photos("240105A018", 1);
            // Port 0 binds a free local port. The socket never accepts or answers, so the photo
            // download stays pending until the socket is closed at the end of this block.
            try (ServerSocket slow = new ServerSocket(0)) {
                // The stored list points the only photo at the silent server, so the list screen
                // shows it from the stored info.
                SharePreHelper.setImgListInfo(app(), "[{\"url\":\"http://127.0.0.1:" + slow.getLocalPort()
                        + "/a.png\",\"key\":\"240105A018/a.png\"}]", "240105A018");
                // An ActivityController is used here because the test has to drive pause, stop and
                // destroy itself while the save is still running.
                ActivityController<ImageListActivity> list = Robolectric.buildActivity(ImageListActivity.class,
                        new Intent(app(), ImageListActivity.class).putExtra("seclectID", "240105A018")).setup();
                RecyclerView grid = list.get().findViewById(R.id.ail_grid);
                waitUntil("the stored list", () -> grid.getChildCount() == 1);
                click(list.get(), R.id.ail_save_btn);
                ShadowDialog.reset();
                // The screen is destroyed while the save waits. The dialog reset comes first so
                // that any later dialog would show up in the check below.
                list.pause().stop().destroy();
            }
            // Gives the failed download time to come back, then runs the main looper. Neither a
            // crash nor a dialog from the destroyed screen may appear.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.emptyList(), crashes);
            assertEquals(null, ShadowDialog.getLatestDialog());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private static String photo(String key) {
        // Builds one cover entry whose url is served by StubData and whose key is the photo path
        // after photos/.
        return "{\"url\":\"" + StubData.url("photos/" + key) + "\",\"key\":\"" + key + "\"}";
    }

    /** Where the app saves photos for the gallery. */
    private static File gallery() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ttbox/pic_cache");
    }

    private static int color(File png) {
        assertTrue(png + " saved", png.isFile());
        try {
            byte[] bytes = Files.readAllBytes(png.toPath());
            // Only pixel (0,0) is read, which is enough to tell the coloured test photos apart.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int shownColor(ImageView view) {
        // Returns 0 for a placeholder or no drawable. None of COLORS is 0, so a colour wait keeps
        // polling.
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    /** Draws the screen as the device does each frame (a moving pager scrolls on while drawn). */
    private static boolean frame(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // Draws into a throwaway bitmap the size of the decor view, and returns true so it can
        // lead an && condition in waitUntil.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

}
