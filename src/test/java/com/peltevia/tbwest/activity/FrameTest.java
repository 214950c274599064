/*
 * Covers the photo-frame screens end to end. photoAndFrames places a red photo and a frame list in
 * the stub data folder and in the stored photo lists; it must run before any screen opens, because
 * the screens read them when they start. The tests open the detail, frame list, pager and
 * composing screens, then check the pixels of what each shows, saves and shares. Each frame has a
 * coloured border around a transparent middle, so a corner pixel shows the frame and a middle
 * pixel shows the photo beneath. Shared pictures are read back from the sy.png file that the share
 * intent's stream names.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stub.StubData;

/** Frames from a photo: choose one, compose it over the photo, save and share (job 35). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameTest extends JobTest {

    /**
     * The selection id names the photo folder and prefixes the photo keys; every screen is opened
     * with it.
     */
    private static final String SEL = "240105A001";

    /** A red 8x8 photo kept as the photo screens keep it, and two 16x20 frames (xml/5.xml). */
    private String photoAndFrames() throws Exception {
        dataFile("photos/" + SEL + "/p1.png", png(Color.RED));
        dataFile("frames/green.png", frame(Color.GREEN));
        dataFile("frames/yellow.png", frame(Color.YELLOW));
        // The frame XML gives its base address once in Url and names each frame by file name in
        // Image, so each frame's address is the base plus the file name.
        String xml = "<Frames><Url>" + StubData.url("frames/") + "</Url>"
                + "<Image>green.png</Image><Image>yellow.png</Image></Frames>";
        dataFile("xml/5.xml", xml);
        // One photo entry is stored both as the cover list and as the selection's list, so a
        // screen finds the photo whichever list it reads.
        String photos = "[{\"url\":\"" + StubData.url("photos/" + SEL + "/p1.png") + "\",\"key\":\""
                + SEL + "/p1.png\"}]";
        SharePreHelper.setImgCoverInfo(app(), photos);
        SharePreHelper.setImgListInfo(app(), photos, SEL);
        // The XML is returned so that tests can pass the same list to the composing screen as its
        // frameXml extra.
        return xml;
    }

    /** A frame: a 2 px border of the colour around a transparent middle. */
    private static byte[] frame(int color) {
        // The frame is 16x20 so that the composed picture's size shows whose dimensions the
        // composition keeps.
        Bitmap bitmap = Bitmap.createBitmap(16, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 20; y++) {
                // With a 2 px border, columns 0-1 and 14-15 and rows 0-1 and 18-19 are coloured.
                // So (0,0) always shows the frame colour, while (8,10) is transparent and shows
                // the photo once composed.
                boolean border = x < 2 || y < 2 || x >= 14 || y >= 18;
                bitmap.setPixel(x, y, border ? color : Color.TRANSPARENT);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG keeps the alpha channel that the transparent middle needs; being lossless, it
        // ignores the quality of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Returns null while the view has no drawable or a drawable that is not a bitmap, so waitUntil
     * conditions can poll before the image arrives.
     */
    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * decodeByteArray returns null when the bytes are not an image, so a failed save shows up as a
     * null bitmap.
     */
    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    /** The stream of the share chooser the screen started. */
    private static Uri shared(Activity screen) {
        // A one-element array lets the lambda keep the intent it polled, because locals captured
        // by a lambda must be effectively final.
        Intent[] chooser = new Intent[1];
        // Polls until the screen has started an activity and keeps the first intent found.
        waitUntil("the share chooser", () -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT, and that SEND intent carries the
        // picture's URI in EXTRA_STREAM.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void chosenFrameIsComposedOverThePhotoSavedAndShared() throws Exception {
        photoAndFrames();
        // The frame list can't be read: the replacement fails the call with an exception.
        File xml = StubData.file("xml/5.xml");
        xml.delete();
        // The XML is replaced by a link to a file that fails when read from its start, so the
        // frame list fetch fails and the list screen shows the connection error.
        Files.createSymbolicLink(xml.toPath(), Paths.get("/proc/self/mem"));
        PicDetailActivity detail = start(PicDetailActivity.class,
                new Intent().putExtra("selectId", SEL).putExtra("nowPos", 0));
        click(detail, R.id.apd_commit_btn);
        PicFrameListActivity failed = follow(detail, PicFrameListActivity.class);
        assertEquals(app().getString(R.string.common_connect_err), dialogText());
        // The pending main-looper tasks run before the dialogs are counted, so an error dialog
        // posted later would still be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Confirming the error dialog must close the list screen that failed.
        answer(DialogAction.POSITIVE);
        assertTrue(failed.isFinishing());

        // The link is deleted first so that photoAndFrames writes the real XML as a plain file
        // rather than through the link.
        xml.delete();
        photoAndFrames();
        click(detail, R.id.apd_commit_btn);
        PicFrameListActivity list = follow(detail, PicFrameListActivity.class);
        RecyclerView grid = list.findViewById(R.id.apf_grid);
        View[] yellow = new View[1];
        // A cell gets its click listener only once its frame has loaded, so the wait needs both
        // frames counted and the yellow cell at position 1 clickable.
        waitUntil("the frames", () -> {
            RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(1);
            yellow[0] = row == null ? null : row.itemView.findViewById(R.id.igp_iv);
            return grid.getAdapter().getItemCount() == 2 && yellow[0] != null && yellow[0].hasOnClickListeners();
        });
        yellow[0].performClick();

        SyntheticPicturePagerActivity pager = follow(list, SyntheticPicturePagerActivity.class);
        assertEquals("2024.1", text(pager, R.id.asp_date));
        ViewPager pages = pager.findViewById(R.id.asp_base_iv);
        ImageView[] page = new ImageView[1];
        // The pager can keep its neighbouring pages as children. The shown page is the child whose
        // left edge equals the scroll offset, and a current item of 1 confirms the pager opened on
        // the yellow frame's position.
        waitUntil("the framed photo", () -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                View child = pages.getChildAt(i);
                // A child is taken only while the current item is 1, so a page seen before the
                // pager moved to its start position is ignored.
                if (child.getLeft() == pages.getScrollX() && pages.getCurrentItem() == 1) {
                    page[0] = child.findViewById(R.id.vp_iv);
                }
            }
            return page[0] != null && shown(page[0]) != null;
        });
        // (0,0) lies in the frame border and (8,10) in its transparent middle, so yellow there and
        // red here show the frame drawn over the photo.
        assertEquals(Color.YELLOW, shown(page[0]).getPixel(0, 0));
        assertEquals(Color.RED, shown(page[0]).getPixel(8, 10));
        // Tapping the picture must bring up the bottom bar that holds the save and share buttons.
        page[0].performClick();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.asp_bottom_layout).getVisibility());

        click(pager, R.id.asp_save_btn);
        assertEquals(app().getString(R.string.sppa_save_success), dialogText());
        // The saved picture goes to ttbox/pic_cache under DCIM, and a single file there means the
        // save wrote only the composed picture.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "ttbox/pic_cache").listFiles();
        assertEquals(1, saved.length);
        Bitmap composed = decode(saved[0]);
        // The composition takes the frame's 16x20 size, not the photo's 8x8.
        assertEquals(16, composed.getWidth());
        assertEquals(20, composed.getHeight());
        assertEquals(Color.YELLOW, composed.getPixel(0, 0));
        assertEquals(Color.RED, composed.getPixel(8, 10));
        answer(DialogAction.POSITIVE);

        click(pager, R.id.asp_share_btn);
        Uri stream = shared(pager);
        // Sharing writes sy.png under a .nomedia folder of the app's external files, which media
        // scanners skip, and shares that file.
        assertEquals("sy.png", stream.getLastPathSegment());
        File sy = new File(pager.getExternalFilesDir(null), ".nomedia/photo/sy.png");
        assertEquals(Color.YELLOW, decode(sy).getPixel(0, 0));
    }

    @Test
    public void aFrameCellAnswersOnlyForTheFrameItShows() throws Exception {
        // photoAndFrames supplies the stored photo; its two-frame list is overwritten below by a
        // 21-frame one.
        photoAndFrames();
        StringBuilder xml = new StringBuilder("<Frames><Url>" + StubData.url("frames/") + "</Url>");
        // Twenty-one frames make the grid scroll and reuse its cells, which is the case under
        // test.
        for (int i = 0; i < 21; i++) {
            dataFile("frames/f" + i + ".png", frame(Color.GREEN));
            xml.append("<Image>f").append(i).append(".png</Image>");
        }
        dataFile("xml/5.xml", xml + "</Frames>");
        PicFrameListActivity list = start(PicFrameListActivity.class, new Intent().putExtra("selectId", SEL));
        RecyclerView grid = list.findViewById(R.id.apf_grid);
        // The last visible cell having a listener means the first visible frames are all bound.
        waitUntil("the first frames", () -> grid.getChildCount() > 0
                && grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.igp_iv).hasOnClickListeners());

        // Scrolled to the last frames: cells taken over from the first ones wait for their new frame.
        grid.scrollBy(0, 10000);
        // Right after the scroll, before the looper runs, no cell may keep a listener: a reused
        // cell drops its old frame's click until its new frame is shown.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertFalse(grid.getChildAt(i).findViewById(R.id.igp_iv).hasOnClickListeners());
        }
        View last = grid.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.igp_iv);
        waitUntil("the last frame", last::hasOnClickListeners);
        last.performClick();
        // The list passes the tapped cell's adapter position as framePos, so 20 proves the click
        // belongs to the last frame and not to the cell's previous one.
        assertEquals(20, shadowOf(list).getNextStartedActivity().getIntExtra("framePos", -1));
    }

    @Test
    public void framesAreSteppedOverThePhotoAndTheScreenIsShared() throws Exception {
        String xml = photoAndFrames();
        // framePos 0 starts on the green frame, and frameXml hands over the list, so the screen
        // has no frame list to fetch.
        SyntheticPictureActivity screen = start(SyntheticPictureActivity.class, new Intent()
                .putExtra("selectId", SEL).putExtra("nowPos", 0).putExtra("framePos", 0).putExtra("frameXml", xml));
        ImageView picture = screen.findViewById(R.id.asp_base_iv);
        waitUntil("the green frame", () -> shown(picture) != null && shown(picture).getPixel(0, 0) == Color.GREEN);
        // In the 16x20 frame, (4,5) lies inside the transparent middle, so the photo's red shows
        // there.
        assertEquals(Color.RED, shown(picture).getPixel(4, 5));
        // The next button steps to the following frame in the list, which is the yellow one.
        click(screen, R.id.asp_next_pic);
        waitUntil("the yellow frame", () -> shown(picture).getPixel(0, 0) == Color.YELLOW);

        click(screen, R.id.asp_twitter);
        Uri stream = shared(screen);
        assertEquals("sy.png", stream.getLastPathSegment());
        Bitmap sent = decode(new File(screen.getExternalFilesDir(null), ".nomedia/photo/sy.png"));
        // The shared picture is a 1080x1350 canvas, a 4:5 ratio, and (540,675) is its centre,
        // where the photo must show.
        assertEquals(1080, sent.getWidth());
        assertEquals(1350, sent.getHeight());
        // The default screen's picture is wider than 4:5: it is centred on the white background.
        assertEquals(Color.WHITE, sent.getPixel(0, 0));
        assertEquals(Color.RED, sent.getPixel(540, 675));
    }

    /** Opens the frames screen on a device of these qualifiers and shares its picture. */
    private Bitmap sharedOn(String qualifiers, String xml) throws Exception {
        // The qualifiers set the display's size and density before the screen starts, so each call
        // composes on a different device.
        RuntimeEnvironment.setQualifiers(qualifiers);
        SyntheticPictureActivity screen = start(SyntheticPictureActivity.class, new Intent()
                .putExtra("selectId", SEL).putExtra("nowPos", 0).putExtra("framePos", 0).putExtra("frameXml", xml));
        ImageView picture = screen.findViewById(R.id.asp_base_iv);
        waitUntil("the green frame", () -> shown(picture) != null && shown(picture).getPixel(0, 0) == Color.GREEN);
        click(screen, R.id.asp_twitter);
        // The stream returned is not needed; the call waits for the chooser, by which time sy.png
        // has been written.
        shared(screen);
        return decode(new File(screen.getExternalFilesDir(null), ".nomedia/photo/sy.png"));
    }

    @Test
    public void narrowAndWideScreensShareTheirPictureCentred() throws Exception {
        String xml = photoAndFrames();
        // At mdpi one dp is one pixel, so this display is 240x400 px, and a white corner shows the
        // picture leaves the canvas edge uncovered.
        Bitmap narrow = sharedOn("w240dp-h400dp-mdpi", xml);
        assertEquals(Color.WHITE, narrow.getPixel(0, 0));
        assertEquals(Color.RED, narrow.getPixel(540, 675));
        // 1200 px wide and taller than 4:5: fitted to the height, with white on both sides.
        Bitmap wide = sharedOn("w400dp-h800dp-xxhdpi", xml);
        // Columns 0 and 1079 are the two edges of the 1080 px canvas; white at both and red at 540
        // show the picture is centred horizontally.
        assertEquals(Color.WHITE, wide.getPixel(0, 675));
        assertEquals(Color.RED, wide.getPixel(540, 675));
        assertEquals(Color.WHITE, wide.getPixel(1079, 675));
    }

    @Test
    public void framesScreenWithoutItsPhotoStaysUsable() throws Exception {
        String xml = photoAndFrames();
        // No stored photos: nothing to step through or share.
        SharePreHelper.setImgCoverInfo(app(), "");
        // The same extras open both screens below; only the stored cover list differs.
        Intent open = new Intent().putExtra("selectId", SEL).putExtra("nowPos", 0).putExtra("framePos", 0)
                .putExtra("frameXml", xml);
        SyntheticPictureActivity empty = start(SyntheticPictureActivity.class, open);
        click(empty, R.id.asp_next_pic);
        click(empty, R.id.asp_pre_pic);
        click(empty, R.id.asp_twitter);
        // With no photo, the share button must start no chooser.
        assertEquals(null, shadowOf(empty).getNextStartedActivity());

        // The photo can't be loaded: the loading overlay still goes.
        SharePreHelper.setImgCoverInfo(app(), "[{\"url\":\"" + StubData.url("photos/" + SEL + "/gone.png")
                + "\",\"key\":\"" + SEL + "/gone.png\"}]");
        // gone.png names a photo that photoAndFrames never wrote, so loading fails; the wait
        // checks that the failure still hides the overlay.
        SyntheticPictureActivity missing = start(SyntheticPictureActivity.class, open);
        waitUntil("the end of loading", () -> missing.findViewById(R.id.base_loading_layout).getVisibility() != View.VISIBLE);
    }
}
