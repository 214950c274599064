/*
 * Checks that the area, shop and plan pickers, each given its rows as JSON in the "flag" extra,
 * finish with RESULT_OK and return the tapped row's fields as extras.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;

import org.junit.Test;

public class PickerTest extends JobTest {

    /** Opens a picker with its "flag" list, taps the row showing text and returns the result. */
    private static Intent pick(Class<? extends Activity> picker, String flag, int list, String text, int row) {
        Activity screen = start(picker, new Intent().putExtra("flag", flag));
        ViewGroup group = screen.findViewById(list);
        // Searches the laid-out rows for the one whose texts contain the wanted text and taps its
        // clickable view. The main looper is then idled so the picker has set its result before it
        // is read.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (texts(group.getChildAt(i)).contains(text)) {
                group.getChildAt(i).findViewById(row).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
                return shadowOf(screen).getResultIntent();
            }
        }
        // When no row matches, the error lists every text shown, to make the failure easy to read.
        throw new AssertionError(text + " not in " + texts(group));
    }

    @Test
    public void areaShopAndPlanPickersReturnTheChosenRow() {
        Intent area = pick(PlaceChooseActivity.class,
                "[{\"categoryname\":\"東京\",\"categorycode\":\"A1\"},{\"categoryname\":\"大阪\",\"categorycode\":\"A2\"}]",
                R.id.apc_list, "大阪", R.id.ipc_main_layout);
        // Tapping the second row gives areaName 大阪 and areaCode A2.
        assertEquals("大阪 A2", area.getStringExtra("areaName") + " " + area.getStringExtra("areaCode"));

        Intent shop = pick(StoreChooseActivity.class,
                "[{\"id\":11,\"shopname\":\"渋谷店\",\"shopmessage\":\"駅前\"},{\"id\":22,\"shopname\":\"梅田店\",\"shopmessage\":\"2階\"}]",
                R.id.apc_list, "梅田店", R.id.ipc_main_layout);
        // The JSON number id comes back as a long extra, 22 for 梅田店, next to its name and message.
        assertEquals("梅田店 22 2階", shop.getStringExtra("shopName") + " "
                + shop.getLongExtra("shopId", 0) + " " + shop.getStringExtra("shopMsg"));

        Intent plan = pick(ChoosePhotoTypeActivity.class,
                "[{\"id\":1,\"code\":\"P01\",\"name\":\"七五三プラン\"},{\"id\":2,\"code\":\"P02\",\"name\":\"成人式プラン\"}]",
                R.id.acpt_list, "成人式プラン", R.id.iptc_main_layout);
        // The plan's code is a string extra, and its numeric id 2 is a long extra.
        assertEquals("成人式プラン P02 2", plan.getStringExtra("photoTypeName") + " "
                + plan.getStringExtra("photoTypeCode") + " " + plan.getLongExtra("photoTypeId", 0));
    }
}
