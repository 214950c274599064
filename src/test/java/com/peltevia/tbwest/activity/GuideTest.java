/*
 * Checks the screens that page through guide pictures and the screens that show the terms and
 * privacy texts. Guide XMLs are served from the stub data folder or from WebStore.guideXml.
 * pages() waits for the pager adapter, requires one page and one dot per expected colour, and
 * compares each page's top-left pixel with that colour. The second test points a guide file at an
 * unreadable path and checks that the failed fetch shows exactly one error dialog, and that
 * confirming it closes the screen.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stub.StubData;
import stub.WebStore;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest extends JobTest {

    /** A guide XML: pairs of sort number and picture file of the data folder. */
    private static String guideXml(String... sortAndFile) {
        // Each item gets its sort number and an address built by StubData.url. Items are written
        // in argument order, so their sort numbers can disagree with that order.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>");
        // Steps through the arguments two at a time, so the arguments must come in pairs; a lone
        // final sort number would index past the end.
        for (int i = 0; i < sortAndFile.length; i += 2) {
            xml.append("<Item><SortNo>").append(sortAndFile[i]).append("</SortNo><Url>")
                    .append(StubData.url(sortAndFile[i + 1])).append("</Url></Item>");
        }
        return xml.append("</Root>").toString();
    }

    /** Waits for the guide's pages and checks each one shows its picture, in order. */
    private static ViewPager pages(Activity guide, int... colors) {
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        ViewGroup dots = guide.findViewById(R.id.ag_bottom_circle_layout);
        waitUntil("the pages", () -> pager.getAdapter() != null);
        assertEquals(colors.length, pager.getAdapter().getCount());
        assertEquals(colors.length, dots.getChildCount());
        for (int i = 0; i < colors.length; i++) {
            View page = pager.getChildAt(i);
            ImageView picture = page.findViewById(R.id.vp_iv);
            // The page's back button becoming visible is taken as the sign that its picture has
            // been loaded.
            waitUntil("picture " + i, () -> page.findViewById(R.id.vp1_back_btn).getVisibility() == View.VISIBLE);
            // Each picture is made from one colour, so pixel (0,0) of the shown bitmap tells which
            // file the page displays.
            assertEquals(colors[i], ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));
        }
        return pager;
    }

    /**
     * Clicks the picture view inside the page at that index; the screen decides whether the tap
     * turns the page or closes the guide.
     */
    private static void tapPicture(ViewPager pager, int page) {
        pager.getChildAt(page).findViewById(R.id.vp_iv).performClick();
    }

    @Test
    public void imageGuidesShowTheirPicturesPageByPageAndTheTermsShowTheirText() throws Exception {
        dataFile("red.png", png(Color.RED));
        dataFile("green.png", png(Color.GREEN));
        // The web guide (xmlFlag 0) is expected to show red then green, matching the sort numbers
        // 1 and 2 here.
        WebStore.guideXml = guideXml("1", "red.png", "2", "green.png");
        // The app's XML names its pictures under the base address of its Image tag.
        dataFile("xml/1.xml", "<Root><Image>" + StubData.url("") + "</Image><Item><SortNo>1</SortNo>"
                + "<Url>green.png</Url></Item></Root>");
        // The first-use guide lists red with sort number 2 before green with 1, and its pages are
        // expected green then red, so pages follow SortNo rather than file order.
        dataFile("xml/7.xml", guideXml("2", "red.png", "1", "green.png"));
        dataFile("xml/2.xml", "<Root><Item><Message>Terms of use</Message></Item></Root>");
        dataFile("xml/3.xml", "<Root><Item><Message>Privacy policy</Message></Item></Root>");

        // Guide from the web: tapping the picture turns the page; on the last page it closes.
        GuideActivity web = start(GuideActivity.class, new Intent().putExtra("xmlFlag", "0"));
        ViewPager pager = pages(web, Color.RED, Color.GREEN);
        ViewGroup dots = web.findViewById(R.id.ag_bottom_circle_layout);
        tapPicture(pager, 0);
        assertEquals(1, pager.getCurrentItem());
        // Only the dot of the current page is enabled after the page turn.
        assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(0).isEnabled());
        tapPicture(pager, 1);
        assertTrue(web.isFinishing());
        // Closing from the last page gives RESULT_OK, while the back button below gives
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // Guide from the app's XML; the back button closes it without a result.
        GuideActivity app = start(GuideActivity.class, new Intent().putExtra("xmlFlag", "1"));
        // The app's guide has a single green page, and its back button closes the screen.
        pages(app, Color.GREEN).getChildAt(0).findViewById(R.id.vp1_back_btn).performClick();
        assertTrue(app.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(app).getResultCode());

        // First-use guide, in its sort order.
        pages(start(FirstGuideActivity.class), Color.GREEN, Color.RED);

        // Terms and privacy texts.
        String[][] words = {{"2", "Terms of use"}, {"3", "Privacy policy"}};
        for (String[] word : words) {
            WordGuideActivity screen = start(WordGuideActivity.class, new Intent().putExtra("wordUrl", word[0]));
            waitUntil(word[1], () -> text(screen, R.id.awg_tv).equals(word[1]));
        }
    }

    /**
     * Counts the shown dialogs whose content text equals the message. The cast requires every
     * shown dialog to be a MaterialDialog.
     */
    private static int errors(String error) {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (((MaterialDialog) dialog).getContentView().getText().toString().equals(error)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aFailingFirstGuideFetchShowsOneErrorDialog() throws Exception {
        // The Lambda replacement throws for an unreadable file, as the SDK throws when the service
        // cannot be reached: /proc/self/mem cannot be read at its start.
        File xml = new File(data.getRoot(), "xml/7.xml");
        xml.getParentFile().mkdirs();
        Files.createSymbolicLink(xml.toPath(), Paths.get("/proc/self/mem"));

        FirstGuideActivity guide = start(FirstGuideActivity.class);
        String error = guide.getString(R.string.common_connect_err);
        waitUntil("the error", () -> errors(error) > 0);
        // The counter makes the condition true only on its sixth evaluation, so waitUntil keeps
        // polling for a while before the dialogs are counted.
        int[] steps = {0};
        waitUntil("a second message, if any", () -> ++steps[0] > 5);
        // Exactly one error dialog must appear, even though the fetch failed and the screen kept
        // running.
        assertEquals(1, errors(error));
        answer(DialogAction.POSITIVE);
        assertTrue(guide.isFinishing());
    }
}
