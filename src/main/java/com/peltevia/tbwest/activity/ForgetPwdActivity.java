/*
 * Collects a new password and a verification code, validates them locally and hands them back to
 * the calling activity as a result instead of submitting them itself. A "destination" extra, if
 * present, is formatted into the description text. checkInput applies its rules in a fixed order
 * and stops at the first failure with that rule's dialog. On success, exit puts the values under
 * "newPass" and "code" with RESULT_OK and finishes.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes for handler: COMMIT_SUCCESS shows a notice whose OK finishes the activity, and
     * COMMIT_FAIL shows a connection-error dialog.
     */
    private static final int COMMIT_SUCCESS = 0;
    private static final int COMMIT_FAIL = 1;
    private RelativeLayout commitBtn;
    private EditText newPwd;
    private EditText confirmPwd;
    private EditText codeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_forget_pwd);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        commitBtn = (RelativeLayout) findViewById(R.id.afp_commit_btn);
        commitBtn.setOnClickListener(this);
        newPwd = (EditText) findViewById(R.id.afp_new_pwd);
        confirmPwd = (EditText) findViewById(R.id.afp_confirm_new_pwd);
        codeEt = (EditText) findViewById(R.id.afp_input_code);
        Bundle extras = getIntent().getExtras();
        // Without a destination extra, the layout's own description text is left as it is.
        if (extras != null && extras.containsKey("destination")) {
            String destination = extras.getString("destination");
            String main = String.format(getString(R.string.fpa_main_descrip), destination);
            ((TextView) findViewById(R.id.afp_descrip)).setText(main);
        }
    }

    @Override
    public void onClick(View v) {
        // While the base class flag isLoading is set, every click here, back included, is ignored.
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.afp_commit_btn:
                if (checkInput()) {
                    exit(newPwd.getText().toString(), codeEt.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    private void exit(String newPass, String code) {
        Intent intent = new Intent();
        // If either value is null, both are sent as empty strings, so the caller receives both
        // extras as strings.
        if (newPass == null || code == null) {
            newPass = "";
            code = "";
        }
        intent.putExtra("newPass", newPass);
        intent.putExtra("code", code);
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean checkInput() {
        // The first failing rule decides the message: for "abcdefg1!" the uppercase check fails
        // before length is looked at, while "Abcdef1!" passes every password content rule at
        // exactly 8 characters.
        if (newPwd.getText().toString().isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.mpa_input_err1, R.string.dialog_ok_en);
            return false;
        }
        if (!CommonMethod.isFind(newPwd.getText().toString(), "[A-Z]")) {
            DialogFactory.showDismissDialog(this, R.string.crca_input_err2, R.string.dialog_ok_en);
            return false;
        }

        if (!CommonMethod.isFind(newPwd.getText().toString(), "[a-z]")) {
            DialogFactory.showDismissDialog(this, R.string.crca_input_err3, R.string.dialog_ok_en);
            return false;
        }
        if (!CommonMethod.isFind(newPwd.getText().toString(), "[0-9]")) {
            DialogFactory.showDismissDialog(this, R.string.crca_input_err4, R.string.dialog_ok_en);
            return false;
        }
        // The character class lists the accepted punctuation; a password of only letters and
        // digits fails here even when it is long enough.
        if (!CommonMethod.isFind(newPwd.getText().toString(), "[\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\=\\_\\+\\[\\]\\\\\\{\\}\\|\\;\\:\\\\'\\\\\"\\,\\<\\.\\>\\/\\?]")) {
            DialogFactory.showDismissDialog(this, R.string.crca_input_err5, R.string.dialog_ok_en);
            return false;
        }
        if (newPwd.getText().toString().length() < 8) {
            DialogFactory.showDismissDialog(this, R.string.crca_input_err6, R.string.dialog_ok_en);
            return false;
        }
        // Compared only after the new password passes every rule, so a mismatch is the last
        // password error reported.
        if (!confirmPwd.getText().toString().equals(newPwd.getText().toString())) {
            DialogFactory.showDismissDialog(this, R.string.mpa_input_err2, R.string.dialog_ok_en);
            return false;
        }
        // The code is checked only for emptiness; its format is left to the activity receiving the
        // result.
        if (codeEt.getText().toString().isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.crca_input_err1, R.string.dialog_ok_en);
            return false;
        }
        return true;
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMIT_SUCCESS:
                    cancelDialog();

                    new MaterialDialog.Builder(ForgetPwdActivity.this)
                            .content(R.string.fpa_commit_success)
                            .positiveText(R.string.dialog_ok)
                            .onPositive((dialog, which) -> finish()).show();
                    break;
                case COMMIT_FAIL:
                    cancelDialog();
                    DialogFactory.showDismissDialog(ForgetPwdActivity.this, getString(R.string.common_connect_err),
                            ForgetPwdActivity.this.getString(R.string.dialog_ok_en));
                    break;
            }
        }

    };

    /**
     * Puts the text in msg.obj and posts it to handler under the given code.
     */
    private void sendMsg(int what, String msg) {
        Message message = handler.obtainMessage(what);
        message.obj = msg;
        handler.sendMessage(message);
    }
}
