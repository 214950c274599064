/*
 * Drives the forgotten-password screen under Robolectric. The screen is opened with the masked
 * destination and the delivery medium as extras. The test types a new password, its confirmation
 * and a code, then presses commit. A mismatched confirmation must leave the screen open and show
 * the input error. A matching one must finish the screen with RESULT_OK and hand back the password
 * and code as the newPass and code extras.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;

import org.junit.Test;

public class ForgetPwdActivityTest extends JobTest {

    @Test
    public void newPasswordFormChecksTheConfirmationAndReturnsPasswordAndCode() {
        Intent intent = new Intent().putExtra("destination", "h***@example.com")
                .putExtra("deliveryMed", "EMAIL");
        ForgetPwdActivity form = start(ForgetPwdActivity.class, intent);
        // The description starts with the destination and a space, so the masked address is shown
        // exactly as it was passed.
        assertTrue(text(form, R.id.afp_descrip).startsWith("h***@example.com "));

        // '-' is the only symbol: the symbol check must find it.
        type(form, R.id.afp_new_pwd, "Hana-2024x");
        // This differs from the new password only in its last character, so only the confirmation
        // check can reject the input.
        type(form, R.id.afp_confirm_new_pwd, "Hana-2024y");
        type(form, R.id.afp_input_code, "482913");
        click(form, R.id.afp_commit_btn);
        assertEquals(app().getString(R.string.mpa_input_err2), dialogText());
        assertFalse(form.isFinishing());

        // Only the confirmation is retyped here; the password and code fields keep their earlier
        // text.
        type(form, R.id.afp_confirm_new_pwd, "Hana-2024x");
        click(form, R.id.afp_commit_btn);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("Hana-2024x", result.getStringExtra("newPass"));
        assertEquals("482913", result.getStringExtra("code"));
    }
}
