/*
 * Drives the web reservation flow against the stub WebStore and WebServer. Page one chooses plan,
 * area, shop, date and time, page two collects the customer's details, the confirm screen submits,
 * and the code screen shows the order code; a campaign banner opens a browser. studio seeds the
 * store for page one, and plannedVisit builds the bean page one hands on, so later tests can start
 * page two or the confirm screen directly. pickRow, tapItem and returnResult click bottom-sheet
 * rows and list items and hand activity results back by hand, each idling the main looper so the
 * posted work runs. behindMaintenancePage points the app at a local server that answers 503 and
 * restarts the stub WebServer afterwards.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.WebOrderBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import stub.WebServer;
import stub.WebStore;

public class WebOrderTest extends JobTest {

    /** A date of the month the calendar opens on. */
    private static String day(int d) {
        // Formats day d of the current month as year/MM/dd; Calendar.MONTH counts from zero, hence
        // the +1, so day(5) in the third month ends in /03/05.
        Calendar now = Calendar.getInstance();
        return String.format("%d/%02d/%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, d);
    }

    /** One bookable plan (and a hidden one), two areas, a shop with an open, a full and a closed day. */
    private static WebStore.Shop studio() {
        // P99 carries special "1", which the plan sheet is expected to hide, while P01 is the
        // bookable plan.
        WebStore.addPlan(1, "P01", "七五三プラン", "スタジオ撮影", "衣装付き", "渋谷店・梅田店");
        WebStore.addPlan(2, "P99", "社員プラン").special = "1";
        WebStore.addArea("A1", "東京");
        WebStore.addArea("A2", "大阪");
        // Shop 22 lies in area A2, so it must not appear once area A1 is chosen.
        WebStore.addShop(22, "梅田店", "A2");
        // Only shop 11 is linked to P01; the day values 0, 2 and 3 give the open, full and closed
        // days, and of the two slots on day 10 only the one with 0 can be booked.
        return WebStore.addShop(11, "渋谷店", "A1", "P01")
                .day(day(10), 0).day(day(11), 2).day(day(12), 3)
                .slot(day(10), "10:00", 0).slot(day(10), "11:00", 2);
    }

    private static boolean loaded(Activity screen) {
        // The loading overlay being GONE is how the tests tell that a server round trip has ended.
        return screen.findViewById(R.id.base_loading_layout).getVisibility() == View.GONE;
    }

    private static View withText(View root, String text) {
        // Depth-first search for a visible TextView whose text equals text exactly; only each
        // view's own visibility is checked, so a visible child inside a hidden group can still
        // match, and null means no match.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs a job while the reservation service answers every request with a maintenance page. */
    private static void behindMaintenancePage(Runnable job) throws IOException {
        // Port 0 lets the system pick a free loopback port, which is read back below for the
        // server property.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] html = "<html><body>メンテナンス中</body></html>".getBytes(StandardCharsets.UTF_8);
        page.createContext("/", ex -> {
            // Every path answers status 503 with the same HTML body, and the exchange is closed
            // after writing.
            ex.sendResponseHeaders(503, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
        page.start();
        // The app's requests are pointed at this server through the tbwest.server system property.
        System.setProperty("tbwest.server", "http://127.0.0.1:" + page.getAddress().getPort());
        try {
            job.run();
        } finally {
            // Runs in finally, so the stub WebServer is started again and the page stopped even
            // when the job fails an assertion.
            WebServer.start();
            page.stop(0);
        }
    }

    /** Taps the row of the showing bottom sheet that reads text. */
    private static List<String> pickRow(String text) {
        // The latest dialog is taken to be the showing bottom sheet, and its decor view holds the
        // rows.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The row texts are read before the click, so callers can check what the sheet offered and
        // the failure message can list them.
        List<String> rows = texts(root);
        View row = withText(root, text);
        assertNotNull(text + " in " + rows, row);
        row.performClick();
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    /** Taps view id of the list item that shows text. */
    private static void tapItem(Activity screen, int list, String text, int id) {
        ViewGroup group = screen.findViewById(list);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each child of the list is one item; the click goes to the view with id inside the
            // first item that shows text, not to the text view itself.
            if (withText(group.getChildAt(i), text) != null) {
                group.getChildAt(i).findViewById(id).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + texts(group));
    }

    /** Hands a finished picker's result back to the screen that started it. */
    private static void returnResult(Activity parent, Activity child) {
        // The child must already have finished itself, or it has set no result yet.
        assertTrue(child.isFinishing());
        // The child's own intent, result code and result data are passed to the parent, and the
        // looper is then idled so the result's follow-up work runs.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void planLinkFromLoginLeadsThroughAreaShopDateAndTimeToPageTwo() {
        studio();
        // A plancode extra on the login screen leads straight to WebOrderActivity with that plan
        // fixed, which is why the plan selector is disabled below.
        WebOrderActivity order = follow(start(LoginActivity.class, new Intent().putExtra("plancode", "P01")),
                WebOrderActivity.class);
        waitUntil("the plan texts", () -> text(order, R.id.wof_descrip1).equals("スタジオ撮影"));
        assertEquals("七五三プラン", text(order, R.id.fwo_photo_type_tv));
        assertFalse(order.findViewById(R.id.fwo_photo_type).isEnabled());

        // Committing before anything else is chosen shows the incomplete-input dialog.
        click(order, R.id.fwo_commit_btn);
        assertEquals(app().getString(R.string.common_input_no_completed), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        click(order, R.id.fwo_place_choose);
        pickRow("東京");
        waitUntil("the shops of the area", () -> loaded(order));
        click(order, R.id.fwo_store_choose);
        // After area A1 is picked, the shop sheet lists only shop 11.
        assertFalse(pickRow("渋谷店").contains("梅田店"));
        waitUntil("the shop calendar", () -> loaded(order));
        assertEquals("", text(order, R.id.store_descrip));

        click(order, R.id.fwo_date_choose_layout);
        DateChooseActivity calendar = follow(order, DateChooseActivity.class);
        // The closed day shows the rest label in the calendar grid.
        assertNotNull(withText(calendar.findViewById(R.id.adc_grid), app().getString(R.string.dca_rest)));
        // Tapping the full day 11 and the closed day 12 keeps the calendar open; only the open day
        // 10 finishes it, with the date extra in the day() format.
        tapItem(calendar, R.id.adc_grid, "11", R.id.idc_main_layout);
        tapItem(calendar, R.id.adc_grid, "12", R.id.idc_main_layout);
        assertFalse(calendar.isFinishing());
        tapItem(calendar, R.id.adc_grid, "10", R.id.idc_main_layout);
        assertEquals(day(10), shadowOf(calendar).getResultIntent().getStringExtra("date"));
        returnResult(order, calendar);
        // The screen shows the date as year年month月day日 followed by a weekday in parentheses; only
        // the part up to the parenthesis is checked, so the weekday is not worked out here.
        assertTrue(text(order, R.id.fwo_date_tv).startsWith(
                String.format("%d年%d月10日(", Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH) + 1)));
        waitUntil("the time slots", () -> loaded(order));

        click(order, R.id.fwo_time_layout);
        ChooseTimeActivity times = follow(order, ChooseTimeActivity.class);
        // The 11:00 slot, set to 2, is refused, and the 10:00 slot, set to 0, is taken and shown
        // as 10時00分.
        tapItem(times, R.id.act_list, "11:00", R.id.ict_state_iv);
        assertFalse(times.isFinishing());
        tapItem(times, R.id.act_list, "10:00", R.id.ict_state_iv);
        returnResult(order, times);
        assertEquals("10時00分", text(order, R.id.fwo_time_tv));

        click(order, R.id.fwo_commit_btn);
        WebOrderPage2Activity page2 = follow(order, WebOrderPage2Activity.class);
        // Page two receives the order as a Serializable WebOrderBean, with shop id 11 as a Long
        // and the date and time in separate fields.
        WebOrderBean bean = (WebOrderBean) page2.getIntent().getSerializableExtra("webOrderBean");
        assertEquals("P01", bean.getPhotoType());
        assertEquals("七五三プラン", bean.getPhotoTypeStr());
        assertEquals(Long.valueOf(11), bean.getShopId());
        assertEquals("渋谷店", bean.getShopName());
        assertEquals(day(10) + " 10:00", bean.getOrderDate() + " " + bean.getOrderTime());
    }

    @Test
    public void planSheetHidesSpecialPlansAndAnInitialServerErrorLeavesTheScreenUsable() throws Exception {
        studio();
        // Started without a plancode, so the plan selector stays enabled once the plans are
        // loaded.
        WebOrderActivity order = start(WebOrderActivity.class);
        waitUntil("the plans", () -> loaded(order));
        click(order, R.id.fwo_photo_type);
        // The special plan P99 is missing from the sheet.
        assertFalse(pickRow("七五三プラン").contains("社員プラン"));
        waitUntil("the plan texts", () -> text(order, R.id.wof_descrip2).equals("衣装付き"));
        assertEquals("七五三プラン", text(order, R.id.fwo_photo_type_tv));
        // The area request reaches the 503 server, which gives the connect error dialog; once it
        // is answered the overlay is gone, so the screen stays usable.
        behindMaintenancePage(() -> {
            click(order, R.id.fwo_place_choose);
            pickRow("東京");
            assertEquals(app().getString(R.string.common_connect_err), dialogText());
            answer(DialogAction.POSITIVE);
        });
        assertTrue(loaded(order));

        // With WebStore.initialError set, a new screen shows that text as a dialog at start with
        // its overlay already gone, and its back button still finishes it.
        WebStore.initialError = "ただいまメンテナンス中です";
        WebOrderActivity failed = start(WebOrderActivity.class);
        assertEquals("ただいまメンテナンス中です", dialogText());
        assertTrue(loaded(failed));
        click(failed, R.id.base_top_left_btn);
        assertTrue(failed.isFinishing());
    }

    @Test
    public void campaignBannerOpensTheAddressOfItsXml() throws Exception {
        // Before the banner's data file exists, the first tap ends in the connect error dialog.
        WebOrderActivity order = start(WebOrderActivity.class);
        waitUntil("the first load", () -> loaded(order));
        click(order, R.id.awo_banner);
        assertEquals(app().getString(R.string.common_connect_err), dialogText());
        waitUntil("the overlay to close", () -> loaded(order));

        // The first item's Url1 is empty, and the tap opens the second item's address rather than
        // the third.
        dataFile("xml/4.xml", "<Banner><Item><Url1></Url1></Item>"
                + "<Item><Url1>https://campaign.example/spring</Url1></Item>"
                + "<Item><Url1>https://campaign.example/winter</Url1></Item></Banner>");
        click(order, R.id.awo_banner);
        waitUntil("the browser", () -> shadowOf(order).peekNextStartedActivity() != null);
        Intent browser = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://campaign.example/spring"), browser.getData());
    }

    private void commitShows(Activity page, int message) {
        // Dialogs are reset first, so dialogText reads only this commit's message, which is then
        // compared with the given string resource.
        ShadowDialog.reset();
        click(page, R.id.awop_commit_btn);
        assertEquals(app().getString(message), dialogText());
    }

    /** An order with its plan, studio, day and time chosen, as page 1 hands it on. */
    private static WebOrderBean plannedVisit() {
        // Shop id 11 is a Long here, as page one produced it in the first test.
        WebOrderBean bean = new WebOrderBean();
        bean.setPhotoType("P01");
        bean.setPhotoTypeStr("七五三プラン");
        bean.setShopId(11L);
        bean.setShopName("渋谷店");
        bean.setOrderDate(day(10));
        bean.setOrderTime("10:00");
        return bean;
    }

    @Test
    public void customerDataIsCheckedFieldByFieldAndReachesTheConfirmScreen() {
        WebOrderBean bean = plannedVisit();
        WebOrderPage2Activity page = start(WebOrderPage2Activity.class,
                new Intent().putExtra("webOrderBean", bean).putExtra("fromActivity", true));

        // Each commit shows the first error still present, so fields are fixed one at a time:
        // name, reading, reading in hiragana rather than katakana, a mail with a dotted domain, a
        // matching confirmation, and a phone number without +.
        commitShows(page, R.string.wop2_input_err1);
        type(page, R.id.awop_input_name, "山田花子");
        commitShows(page, R.string.wop2_input_err2);
        type(page, R.id.awop_input_nick_name, "ヤマダハナコ");
        commitShows(page, R.string.wop2_input_err3);
        type(page, R.id.awop_input_nick_name, "やまだ はなこ");
        commitShows(page, R.string.wop2_input_err4);
        type(page, R.id.awop_input_mail, "hana@example");
        commitShows(page, R.string.wop2_input_err5);
        type(page, R.id.awop_input_mail, "hana@example.com");
        type(page, R.id.awop_confirm_email, "hana@example.co");
        commitShows(page, R.string.wop2_input_err8);
        type(page, R.id.awop_confirm_email, "hana@example.com");
        type(page, R.id.awop_input_tel, "+819012345678");
        commitShows(page, R.string.wop2_input_err6);
        type(page, R.id.awop_input_tel, "090-1234-5678");
        type(page, R.id.awop_input_pther, "兄弟2人です");

        // Choosing phone contact fills the day and time buttons with the defaults checked below
        // before they are changed.
        click(page, R.id.awop_contact_wish_btn);
        pickRow("電話");
        assertEquals("平日 午前（10時〜12時）", text(page, R.id.awop_day_btn) + " " + text(page, R.id.awop_time_btn));
        click(page, R.id.awop_day_btn);
        pickRow("土日祝");
        click(page, R.id.awop_time_btn);
        pickRow("午後（13時〜18時）");

        ShadowDialog.reset();
        click(page, R.id.awop_commit_btn);
        ConfirmWebOrderActivity confirm = follow(page, ConfirmWebOrderActivity.class);
        assertEquals("山田花子 やまだ はなこ hana@example.com 090-1234-5678",
                text(confirm, R.id.acwo_name) + " " + text(confirm, R.id.acwo_nick_name) + " "
                        + text(confirm, R.id.acwo_mail) + " " + text(confirm, R.id.acwo_tel));
        assertEquals("電話", text(confirm, R.id.acwo_contact_time));
        // The confirm screen joins wish day and time with no space, and the memo travels only in
        // the bean, not in a shown field.
        assertEquals("土日祝午後（13時〜18時）", text(confirm, R.id.acwo_wish));
        assertEquals("兄弟2人です",
                ((WebOrderBean) confirm.getIntent().getSerializableExtra("webOrderBean")).getMemo());
    }

    @Test
    public void confirmedOrderIsStoredTakesTheSlotAndShowsItsCode() throws Exception {
        WebStore.Shop shop = studio();
        WebOrderBean bean = plannedVisit();
        bean.setUserName("山田花子");
        bean.setUserNickName("やまだ はなこ");
        bean.setEmail("hana@example.com");
        // The phone is given without its leading zero, and the stored order below holds
        // 09012345678, with the zero added and the hyphens gone.
        bean.setTel("90-1234-5678");
        bean.setContactWish("電話");
        bean.setWishDay("平日");
        bean.setWishTime("午前（10時〜12時）");
        bean.setMemo("");
        ConfirmWebOrderActivity confirm = start(ConfirmWebOrderActivity.class,
                new Intent().putExtra("webOrderBean", bean).putExtra("fromActivity", true));
        assertEquals("渋谷店 10時00分", text(confirm, R.id.acwo_store_name) + " " + text(confirm, R.id.acwo_time));
        // A submit that reaches the 503 server shows the connect error.
        behindMaintenancePage(() -> {
            click(confirm, R.id.acwo_commit_btn);
            assertEquals(app().getString(R.string.common_connect_err), dialogText());
            answer(DialogAction.POSITIVE);
        });
        waitUntil("the overlay to close", () -> loaded(confirm));

        // Setting the 10:00 slot to 2 before the submit makes the server refuse the time, and no
        // order is stored.
        shop.slot(day(10), "10:00").judgement = 2;
        click(confirm, R.id.acwo_commit_btn);
        assertEquals("ご指定の日時はご予約いただけません", dialogText());
        assertTrue(WebStore.orders.isEmpty());

        // Once the slot is open again, the submit goes through and takes it, so its value reads 2
        // afterwards.
        shop.slot(day(10), "10:00").judgement = 0;
        waitUntil("the overlay to close", () -> loaded(confirm));
        click(confirm, R.id.acwo_commit_btn);
        WebOrderCodeActivity code = follow(confirm, WebOrderCodeActivity.class);
        assertEquals(1, WebStore.orders.size());
        WebStore.Order order = WebStore.orders.get(0);
        // The code screen shows the code that WebStore generated for the stored order.
        assertEquals(order.code, text(code, R.id.awc_show_code));
        // Checks the plan code, shop id, date, time, phone digits and contact wish the order was
        // stored with.
        assertEquals("P01 11 " + day(10) + " 10:00 09012345678 電話",
                String.join(" ", order.fields.get("plancode"), order.fields.get("shopid"),
                        order.fields.get("phototime"), order.fields.get("sectiontime"),
                        order.fields.get("tel"), order.fields.get("telconnect")));
        assertEquals(2, shop.slot(day(10), "10:00").judgement);

        // Closing the code screen gives the confirm screen a result that makes it finish with
        // RESULT_OK.
        click(code, R.id.awc_commit_btn);
        returnResult(confirm, code);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }
}
