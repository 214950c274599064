/*
 * Checks the coupon screen against coupon records that each test writes to coupons.json in its
 * data folder; coupon builds one record, whose image comes from coupon.png. open registers the
 * member and saves its id and details before starting CouponActivity, row scrolls the list until a
 * position's view is bound, and qr reads back the text of a drawn QR code with ZXing. The first
 * test expects only two of six records to be listed, ordered by sortNo, with one coupon open at a
 * time; the second writes no coupons and expects the empty notice.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import stub.StubData;
import stub.UserStore;

public class CouponActivityTest extends JobTest {

    private static final String USER = "hana@example.com";

    /**
     * sortNo is written as a JSON string, useFlag is always 0 and every record uses the same
     * coupon.png image URL.
     */
    private static String coupon(long id, int imgFlag, String beg, String end, int sortNo,
            String name, String kbn, String serviceCode) {
        return String.format("{\"couponID\":%d,\"imgFlag\":%d,\"useFlag\":0,\"showBeg\":\"%s\","
                + "\"showEnd\":\"%s\",\"sortNo\":\"%d\",\"nickName\":\"%s\",\"topImgUrl\":\"%s\","
                + "\"kbn\":\"%s\",\"serviceCode\":\"%s\"}", id, imgFlag, beg, end, sortNo, name,
                StubData.url("coupon.png"), kbn, serviceCode);
    }

    private CouponActivity open() {
        UserStore.add(USER, "Passw0rd!", Collections.emptyMap(), true);
        SharePreHelper.setUserId(app(), USER);
        // The member's details as the main screen keeps them after logging in.
        SharePreHelper.setUserInfo(app(), UserStore.get(USER).attributes);
        return start(CouponActivity.class);
    }

    /** The row at a position once the list shows at least that many rows. */
    private static View row(CouponActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.ac_rv);
        // The adapter may be set only after loading, so each poll scrolls again;
        // findViewHolderForAdapterPosition stays null until the row is laid out.
        waitUntil("coupon row " + position, () -> {
            if (list.getAdapter() != null) {
                list.scrollToPosition(position);
            }
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the QR code an image view shows. */
    private static String qr(ImageView view) throws Exception {
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The code is copied into a white frame m = 8 px wide on every side; a 100 × 100 code
        // gives a 116 × 116 buffer, starting at offset 8 × 116 + 8.
        int w = code.getWidth(), h = code.getHeight(), m = 8, pw = w + 2 * m;
        int[] pixels = new int[pw * (h + 2 * m)];
        Arrays.fill(pixels, 0xffffffff); // the scanner needs the quiet zone the app trims
        code.getPixels(pixels, m * pw + m, pw, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(pw, h + 2 * m, pixels)))).getText();
    }

    @Test
    public void validCouponsAreListedInOrderAndUseShowsTheQrOrTheServiceCode() throws Exception {
        dataFile("coupon.png", png());
        // Only coupons 11 and 12 are expected; the other four differ by an end date in 2001, a
        // start date in 2098, imgFlag 0 and a blank start date.
        dataFile("coupons.json", "[" + String.join(",",
                coupon(11, 1, "20000101", "20991231", 2, "Spring 10% off", "1", "123456"),
                coupon(12, 1, "20000101", "20991231", 1, "Free print", "2", "0042"),
                coupon(13, 1, "20000101", "20010101", 0, "Expired", "1", "1"),
                coupon(14, 1, "20980101", "20991231", 0, "Not yet", "1", "1"),
                coupon(15, 0, "20000101", "20991231", 0, "Box owners only", "1", "1"),
                coupon(16, 1, " ", "20991231", 0, "No start date", "1", "1")) + "]");
        CouponActivity screen = open();

        RecyclerView list = screen.findViewById(R.id.ac_rv);
        View free = row(screen, 0);
        // Free print, sortNo 1, comes before Spring 10% off, sortNo 2.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Free print", texts(free).get(0));
        assertEquals("Spring 10% off", texts(row(screen, 1)).get(0));

        // "use" on the QR coupon: the member's sub and the coupon id, the code's last 4 digits.
        row(screen, 1).findViewById(R.id.icl_use_btn).performClick();
        waitUntil("the QR", () -> shows(row(screen, 1), R.id.icl_qr_layout));
        View spring = row(screen, 1);
        // The QR text is the member's sub, a comma and the coupon id 11; service code 123456 shows
        // as its last four digits, 3456, and the end date 20991231 as 12/31.
        assertEquals(UserStore.get(USER).attributes.get("sub") + ",11",
                qr(spring.findViewById(R.id.icl_qr_iv)));
        assertEquals("3456", text(spring, R.id.icl_qr_inside_service_code));
        assertEquals(screen.getString(R.string.ca_item_in_end_date, "12/31"),
                text(spring, R.id.icl_qr_inside_end_date));

        // "use" on the service-code coupon shows its code; only one coupon stays open.
        row(screen, 0).findViewById(R.id.icl_use_btn).performClick();
        waitUntil("the service code", () -> shows(row(screen, 0), R.id.icl_service_code_layout));
        // The service code 0042 is shown as 42.
        assertEquals("42", text(row(screen, 0), R.id.icl_service_code_tv));
        // Opening row 0 closes row 1's QR and brings back its use button.
        waitUntil("the QR closes", () -> !shows(row(screen, 1), R.id.icl_qr_layout)
                && shows(row(screen, 1), R.id.icl_use_btn));
    }

    @Test
    public void noCouponsShowsTheEmptyNotice() {
        CouponActivity screen = open();
        // Nothing is written to coupons.json here, and the data folder is new for each test.
        waitUntil("the empty notice", () -> shows(screen.getWindow().getDecorView(), R.id.ac_no_list_tv));
    }

    /**
     * Reads a text inside one row; JobTest's text takes an Activity instead.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
