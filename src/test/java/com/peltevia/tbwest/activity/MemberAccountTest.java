/*
 * Runs the member menu's account jobs end to end under Robolectric. Each test puts a user into the
 * UserStore stub, signs in through the login screen, opens MemberActivity and waits for the
 * fetched details, then goes through one job screen by screen. Bad input is tried first: the test
 * checks the dialog text and dismisses it, then commits the corrected input. Finally it checks
 * both the screens' results and what the stub store now holds. The test starts each screen itself,
 * so results reach the screen that opened it only through receiveResult.
 */
package com.peltevia.tbwest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import stub.UserStore;
import stub.WebStore;

/** The member menu and the account jobs started from it. */
public class MemberAccountTest extends JobTest {

    /**
     * Serves as both the login name and the e-mail address; the e-mail job expects the modify
     * screen to show it as the current address.
     */
    private static final String ID = "hana@example.com";
    /**
     * Used to sign in and typed again as the current password on the password screen.
     */
    private static final String PWD = "Passw0rd!";

    /** A confirmed member with a name, furigana and phone signs in and opens the member menu. */
    private MemberActivity memberMenu() {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("name", "山田花子");
        attrs.put("nickname", "やまだはなこ");
        // Stored in +81 form; the QR test expects it as 09012345678, with the +81 replaced by a
        // leading 0.
        attrs.put("phone_number", "+819012345678");
        UserStore.add(ID, PWD, attrs, true);
        signIn(ID, PWD);
        return openMemberMenu();
    }

    /** Signs in on the login screen, as the app does after its splash screen made the user pool. */
    private static void signIn(String loginId, String pwd) {
        ((TBApplication) app()).initUserPool();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.cl_input_id_et, loginId);
        type(login, R.id.cl_input_pwd_et, pwd);
        click(login, R.id.cl_login_btn);
        // Sign-in completes asynchronously, so the test polls until the login screen finishes
        // before it checks which screen it started.
        waitUntil("the sign-in", login::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static MemberActivity openMemberMenu() {
        MemberActivity member = start(MemberActivity.class);
        // The details arrive asynchronously. A non-empty "sub" in the stored user info marks them
        // as loaded, and later steps such as the QR content depend on that value.
        waitUntil("the member's details", () -> !SharePreHelper.getUserInfo(app()).get("sub").isEmpty());
        return member;
    }


    /**
     * Comparing against the app's own string resources keeps the assertions independent of the
     * message wording.
     */
    private static String string(int id) {
        return app().getString(id);
    }

    @Test
    public void memberMenuShowsTheMembersName() {
        MemberActivity member = memberMenu();
        assertEquals("山田花子", text(member, R.id.fm_username_tv));
    }

    @Test
    public void nameAndFuriganaAreChanged() {
        MemberActivity member = memberMenu();
        click(member, R.id.fm_member_info_btn);
        MemberInfoModifyActivity modify = follow(member, MemberInfoModifyActivity.class);
        assertEquals("山田花子", text(modify, R.id.amim_input_name));
        // The katakana furigana is expected to be rejected with wop2_input_err3, while the
        // hiragana with a space below is accepted.
        type(modify, R.id.amim_input_name, "佐藤花子");
        type(modify, R.id.amim_nick_name, "サトウハナコ");
        click(modify, R.id.amim_commit_btn);
        assertEquals(string(R.string.wop2_input_err3), dialogText());
        answer(DialogAction.POSITIVE);

        type(modify, R.id.amim_nick_name, "さとう はなこ");
        click(modify, R.id.amim_commit_btn);
        MemberInfoConfirmActivity confirm = follow(modify, MemberInfoConfirmActivity.class);
        assertEquals("さとう はなこ", text(confirm, R.id.amic_nick_name));
        click(confirm, R.id.amic_commit_btn);
        assertEquals(string(R.string.mica_commit_success), dialogText());
        answer(DialogAction.POSITIVE);
        // The confirm screen writes both attributes to the store before its success dialog is
        // dismissed.
        assertEquals("佐藤花子", UserStore.get(ID).attributes.get("name"));
        assertEquals("さとう はなこ", UserStore.get(ID).attributes.get("nickname"));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The confirm screen ends with RESULT_OK, and passing that result to the modify screen
        // makes it finish as well, so both screens close.
        shadowOf(modify).receiveResult(confirm.getIntent(), Activity.RESULT_OK, null);
        assertTrue(modify.isFinishing());
    }

    @Test
    public void passwordWithSymbolsIsChanged() {
        // Holds '-' and '[', so the password rules are exercised with symbols.
        String newPwd = "New-pass[1";
        MemberActivity member = memberMenu();
        click(member, R.id.fm_modify_pwd_btn);
        ModifyPwdActivity modify = follow(member, ModifyPwdActivity.class);
        // The current-password field starts empty; the stored password is not filled in.
        assertEquals("", text(modify, R.id.amp_now_mail));
        type(modify, R.id.amp_now_mail, PWD);
        type(modify, R.id.amp_new_pwd, newPwd);
        // Differs from newPwd only in its last character, which must give mpa_input_err2.
        type(modify, R.id.amp_confirm_new_pwd, "New-pass[2");
        click(modify, R.id.amp_commit_btn);
        assertEquals(string(R.string.mpa_input_err2), dialogText());
        answer(DialogAction.POSITIVE);

        type(modify, R.id.amp_confirm_new_pwd, newPwd);
        click(modify, R.id.amp_commit_btn);
        ConfirmNewPwdActivity confirm = follow(modify, ConfirmNewPwdActivity.class);
        click(confirm, R.id.acnp_commit_btn);
        assertEquals(string(R.string.cnpa_commit_success), dialogText());
        // The new password must reach both the stub store and the shared preferences.
        assertEquals(newPwd, UserStore.get(ID).password);
        assertEquals(newPwd, SharePreHelper.getUserPwd(app()));
    }

    @Test
    public void emailIsChangedOnceTheConfirmationMatches() {
        String newMail = "hana.new@example.com";
        MemberActivity member = memberMenu();
        click(member, R.id.fm_modify_mail_btn);
        ModifyMailActivity modify = follow(member, ModifyMailActivity.class);
        assertEquals(ID, text(modify, R.id.amm_now_email_et));
        type(modify, R.id.amm_new_mail_et, newMail);
        // "nwe" swaps two letters of the new address, so the confirmation does not match and
        // mma_new_mail_confirm_err is shown.
        type(modify, R.id.amm_new_mail_confirm_et, "hana.nwe@example.com");
        click(modify, R.id.amm_commit_btn);
        assertEquals(string(R.string.mma_new_mail_confirm_err), dialogText());
        answer(DialogAction.POSITIVE);

        type(modify, R.id.amm_new_mail_confirm_et, newMail);
        click(modify, R.id.amm_commit_btn);
        ConfirmNewMailActivity confirm = follow(modify, ConfirmNewMailActivity.class);
        assertEquals(newMail, text(confirm, R.id.acnm_show_mail_tv));
        click(confirm, R.id.acnm_commit_btn);
        // Two dialogs appear in order: a notice, and after it is accepted, the success message.
        assertEquals(string(R.string.cnma_commit_notice), dialogText());
        answer(DialogAction.POSITIVE);
        assertEquals(string(R.string.mma_commit_success), dialogText());
        assertEquals(newMail, UserStore.get(ID).attributes.get("email"));
    }

    @Test
    public void accountIsDeletedFromTheMemberMenuAndFromTheQuitScreen() {
        MemberActivity member = memberMenu();
        click(member, R.id.fm_quit_member);
        assertEquals(string(R.string.mqa_commit_dialog_content), dialogText());
        answer(DialogAction.POSITIVE);
        waitUntil("the menu to close", member::isFinishing);
        // Quitting from the menu closes it with result code 102 and removes the user from the
        // store.
        assertEquals(102, shadowOf(member).getResultCode());
        assertNull(UserStore.get(ID));

        // The user is added back with no attributes so the separate quit screen can be run on its
        // own.
        UserStore.add(ID, PWD, null, true);
        MemberQuitActivity quit = start(MemberQuitActivity.class);
        click(quit, R.id.amq_commit_btn);
        answer(DialogAction.POSITIVE);
        MemberQuitSuccessActivity done = follow(quit, MemberQuitSuccessActivity.class);
        assertNull(UserStore.get(ID));
        click(done, R.id.amqs_commit_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        // The success screen's RESULT_OK is handed to the quit screen, which then finishes with
        // RESULT_OK itself.
        shadowOf(quit).receiveResult(done.getIntent(), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(quit).getResultCode());
        assertTrue(quit.isFinishing());
    }

    @Test
    public void sharedIdMemberGetsThePasswordPageLink() {
        UserStore.add(ID, PWD, null, true);
        // Links a web-store login to the same e-mail; the member then signs in with that id and
        // password instead of the e-mail.
        WebStore.addMember("M0012345", "Shop-pass1", ID);
        signIn("M0012345", "Shop-pass1");
        MemberActivity member = openMemberMenu();
        // For a member signed in this way, the menu hides its own password button and shows the
        // shared-id button.
        assertEquals(View.GONE, member.findViewById(R.id.fm_modify_pwd_btn).getVisibility());
        click(member, R.id.fm_modify_pwd_common_btn);
        ModifyCommonPwdActivity page = follow(member, ModifyCommonPwdActivity.class);
        click(page, R.id.amcp_ec_btn);
        // The page's button opens a browser through an ACTION_VIEW intent carrying the shop's URL.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://member-shop.example", browser.getDataString());
    }

    @Test
    public void qrCodeCarriesTheMembersSubAndNeedsAPhoneNumber() throws Exception {
        MemberActivity member = memberMenu();
        click(member, R.id.fm_qr_btn);
        QRActivity qr = follow(member, QRActivity.class);
        // The QR image is read back from the ImageView's bitmap and decoded with ZXing. The pixels
        // become a luminance source and are binarized so that QRCodeReader can read the text.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.aq_qr_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The code's text is sub, e-mail, name and national-form phone, joined by commas.
        assertEquals(UserStore.get(ID).attributes.get("sub") + "," + ID + ",山田花子,09012345678", content);

        // With the phone removed from the store, a fresh menu must fetch details whose
        // phone_number is empty before the QR button is tapped.
        UserStore.get(ID).attributes.remove("phone_number");
        MemberActivity again = start(MemberActivity.class);
        waitUntil("the details without phone", () -> SharePreHelper.getUserInfo(app()).get("phone_number").isEmpty());
        click(again, R.id.fm_qr_btn);
        QRActivity noPhone = follow(again, QRActivity.class);
        // Without a phone, the QR view shows the grey loading mipmap instead of a code.
        assertEquals(R.mipmap.grey_image_for_loading, shadowOf(
                ((ImageView) noPhone.findViewById(R.id.aq_qr_iv)).getDrawable()).getCreatedFromResId());
    }
}
