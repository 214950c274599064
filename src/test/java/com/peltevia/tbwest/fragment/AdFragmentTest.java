package com.peltevia.tbwest.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.activity.MainActivity;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stub.LambdaFunctions;
import stub.StubData;
import stub.UserStore;

/** The ads tab of the main screen (job 19). */
public class AdFragmentTest extends JobTest {

    /**
     * The query string makes the tap check below prove that the ad opens its address unchanged,
     * parameters included.
     */
    private static final String SALE = "https://shop.example/sale?item=5&from=app";

    /**
     * One <Item> of the ads XML, with dates as yyyyMMdd. ShowBeg is fixed far in the past, so
     * showEnd alone decides whether the ad is in its window.
     */
    private static String ad(int id, int sortNo, String flag, String showEnd, String click) {
        return "<Item><SortNo>" + sortNo + "</SortNo><AdsId>" + id + "</AdsId><ImgFlag>" + flag
                + "</ImgFlag><ShowBeg>20000101</ShowBeg><ShowEnd>" + showEnd + "</ShowEnd><TopImgUrl>"
                + StubData.url("ads/" + id + ".png") + "</TopImgUrl><BigContentUrl></BigContentUrl>"
                + "<ClickContentUrl>" + click + "</ClickContentUrl></Item>";
    }

    /** Opens the main screen for a member with one box, as LoginActivity does, once the ads are in. */
    private MainActivity openMain(boolean isDiffId, boolean needUpdate) throws Exception {
        ((TBApplication) app()).initUserPool(); // as SplashActivity does at process start
        UserStore.add("hana@example.com", "Passw0rd!", Collections.emptyMap(), true);
        dataFile("members/hana@example.com.json", "[{\"selectId\":\"240105A001\"}]");
        SharePreHelper.setUserId(app(), "hana@example.com");
        SharePreHelper.setIsFirstInstallApp(app(), false);
        // Counted before the start so that the wait below needs this screen's own fetch. openMain
        // runs three times in one test, and the earlier calls would otherwise satisfy it at once.
        int calls = LambdaFunctions.count("getAdsXml");
        MainActivity main = start(MainActivity.class, new Intent().putExtra("selectId", "[{\"selectId\":\"240105A001\"}]")
                .putExtra("isDiffId", isDiffId).putExtra("needUpdate", needUpdate));
        waitUntil("the ads", () -> LambdaFunctions.count("getAdsXml") > calls
                && main.findViewById(R.id.am_loading_layout).getVisibility() != View.VISIBLE);
        return main;
    }

    @Test
    public void adsInTheirWindowShowSortedWithTheNewCountAndATapOpensTheExactPage() throws Exception {
        for (int id = 11; id <= 15; id++) {
            dataFile("ads/" + id + ".png", png());
        }
        // Ad 13 ended in 2001 and ad 14 carries ImgFlag 2, so neither is listed. Ads 12 and 11
        // remain, in SortNo order 1, 2, which puts ad 11 with SALE at position 1.
        String ads = ad(11, 2, "1", "20991231", SALE) + ad(12, 1, "0", "20991231", "https://shop.example/box")
                + ad(13, 0, "1", "20010101", "https://shop.example/old") + ad(14, 3, "2", "20991231", "https://shop.example/x");
        dataFile("ads.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Ads>" + ads + "</Ads>");
        MainActivity main = openMain(true, true);

        // The update notice comes first and leads to the store.
        assertEquals(main.getString(R.string.la_need_update), dialogText());
        // needUpdate true brings this notice, and its positive button opens the store page.
        answer(DialogAction.POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.turtle.turtleboxapp",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Two ads are shown (the box-owners' ad first by its number), both new.
        RecyclerView list = main.findViewById(R.id.fa_rv);
        waitUntil("the ad rows", () -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Both listed ads are new on the first run, so the count is 2.
        assertEquals("2", text(main, R.id.fmv_corner_tv)); // tab 0's count
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ial_iv).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(SALE, page.getDataString());
        // The tap also reports the click through getAd2 in the background. Waiting keeps that call
        // from running into the next openMain.
        waitUntil("the click count", () -> LambdaFunctions.count("getAd2") == 1);

        // Next time only the ad added since counts as new.
        dataFile("ads.xml", "<Ads>" + ads + ad(15, 4, "1", "20991231", "https://shop.example/new") + "</Ads>");
        // Ads 11 to 14 were seen on the first run and only 15 is new, so the count is 1.
        main = openMain(false, false);
        assertEquals("1", text(main, R.id.fmv_corner_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fmv_corner_tv).getVisibility());

        // No ads to be had: the connection notice, nothing listed.
        StubData.file("ads.xml").delete();
        // Clears the dialogs of the earlier screens, so dialogText can only read this screen's.
        ShadowDialog.reset();
        main = openMain(false, false);
        assertEquals(main.getString(R.string.common_connect_err), dialogText());
        assertNull(((RecyclerView) main.findViewById(R.id.fa_rv)).getAdapter());
        // A failed fetch leaves no stored ad info.
        assertEquals("", SharePreHelper.getADInfo(app()));
    }

    /** The user leaves the main screen while its ads are on their way: their late arrival breaks nothing. */
    @Test
    public void adsThatArriveAfterTheUserLeftAreDropped() throws Exception {
        dataFile("ads.xml", "<Ads>" + ad(11, 1, "1", "20991231", SALE) + "</Ads>");
        MainActivity first = openMain(false, false);
        // The stand-in answers no call until the screen is gone.
        synchronized (LambdaFunctions.class) {
            ActivityController<MainActivity> screen =
                    Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
            // The screen is destroyed while the lock is held, so the reply cannot arrive before
            // the screen is gone.
            screen.pause().stop().destroy();
        }
        // Two calls: the first screen's and this one's.
        waitUntil("the late ads", () -> LambdaFunctions.count("getAdsXml") == 2);
        // The pause lets the worker post its late result. Idling the main looper then runs it, and
        // the test fails if that throws.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
