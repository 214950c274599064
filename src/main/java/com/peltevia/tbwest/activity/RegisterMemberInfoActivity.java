/*
 * Collects a nickname, postal code, address and phone number for a registration whose email
 * arrives in the "regEmail" extra. Once the fields pass validation, it forwards all of them as
 * extras to a confirmation screen. A postal-code lookup runs on a worker thread and posts
 * SHOW_ADDRESS to the handler, which fills the address field or shows a failure dialog. The back
 * button, a system back press, the success dialog and an OK result from the confirmation screen
 * all finish with RESULT_OK, so the caller sees RESULT_OK from every exit handled here.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;

/**
 * 登録の情報入力画面
 */
public class RegisterMemberInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handler message codes; COMMIT_FAIL and SHOW_ADDRESS carry a string in msg.obj.
     */
    private static final int COMMIT_SUCCESS = 0;
    private static final int COMMIT_FAIL = 1;

    private static final int REG_REQUEST_CODE = 100;

    private static final int SHOW_ADDRESS = 2;

    private RelativeLayout commitBtn;
    private EditText inputNickName;
    private EditText emailAddressEt;
    private EditText inputPostEt;
    private EditText inputAddressEt;
    private EditText inputTelEt;
    private TextView addressQuery;

    /**
     * This comes from the intent and is forwarded as is, so edits to the email field on screen are
     * not what reaches the confirmation screen.
     */
    private String emailAddress;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMIT_FAIL:
                    cancelDialog();
                    DialogFactory.showDismissDialog(RegisterMemberInfoActivity.this, (String) msg.obj, getString
                            (R.string.dialog_ok_en));
                    break;
                case COMMIT_SUCCESS: // 登録成功
                    cancelDialog();
                    new MaterialDialog.Builder(RegisterMemberInfoActivity.this)
                            .content(R.string.ra_register_success)
                            .positiveText(R.string.dialog_ok_en)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    setResult(RESULT_OK);
                                    RegisterMemberInfoActivity.this.finish();
                                }
                            })
                            .show();
                    break;
                case SHOW_ADDRESS:
                    cancelDialog();
                    String addr = (String) msg.obj;
                    // An empty string from the lookup means no address was found or the query
                    // failed.
                    if (addr.equals("")) {
                        DialogFactory.showDismissDialog(RegisterMemberInfoActivity.this, getString(R.string
                                .common_address_query_fail), getString(R.string.dialog_ok_en));
                    } else {
                        inputAddressEt.setText(addr);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_register_member);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);

        backBtn.setOnClickListener(this);
        init();
    }

    private void init() {
        // This may be null if the caller set no "regEmail" extra; it is shown in the email field
        // either way.
        emailAddress = getIntent().getStringExtra("regEmail");
        commitBtn = (RelativeLayout) findViewById(R.id.arm_commit_btn);
        commitBtn.setOnClickListener(this);
        emailAddressEt = (EditText) findViewById(R.id.arm_email_address);
        emailAddressEt.setText(emailAddress);
        inputPostEt = (EditText) findViewById(R.id.arm_input_post);
        inputAddressEt = (EditText) findViewById(R.id.arm_input_address);
        inputTelEt = (EditText) findViewById(R.id.arm_input_tel);
        inputNickName = (EditText) findViewById(R.id.arm_input_nick_name);
        addressQuery = (TextView) findViewById(R.id.arm_address_query);
        addressQuery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.arm_address_query:
                // Hides the soft keyboard before the lookup starts.
                InputMethodManager imsoftKey = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imsoftKey.hideSoftInputFromWindow(inputPostEt.getWindowToken(), 0);
                final String postcode = CommonMethod.handleUploadPost(inputPostEt.getText().toString());
                // The normalized code must be non-empty and at least seven characters long;
                // anything shorter fails at once without a network call.
                if (postcode.equals("") || postcode.length() < 7) {
                    DialogFactory.showDismissDialog(this, getString(R.string.common_address_query_fail), getString
                            (R.string.dialog_ok_en));
                } else {
                    showProgressDialog();
                    new Thread() {
                        public void run() {
                            // The blocking lookup runs off the main thread, and its result, empty
                            // or not, is always posted back as SHOW_ADDRESS, which also cancels
                            // the progress dialog.
                            String address = CommonMethod.queryAddressByPostCode(RegisterMemberInfoActivity.this, postcode);
                            Message msg = handler.obtainMessage(SHOW_ADDRESS);
                            msg.obj = address;
                            handler.sendMessage(msg);
                        }
                    }.start();
                }
                break;
            case R.id.arm_commit_btn:
                if (checkInputInfo()) {
                    commitRegister();
                }
                break;
            case R.id.base_top_left_btn:
                // The title-bar back button reports RESULT_OK, the same as onBackPressed, so the
                // caller closes as well.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure, with one dialog per field. The
     * nickname must be non-empty and match the kana-and-whitespace pattern. The postal code and
     * address only need to be non-empty. The phone number is rejected if it is empty, contains
     * "+81", or has fewer than six characters; "12345" fails on length and "+819012345678" fails
     * on the prefix.
     */
    private boolean checkInputInfo() {
        if (inputNickName.getText().toString().isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err2, R.string.dialog_ok_en);
            return false;
        } else if (!CommonMethod.isCheck(inputNickName.getText().toString(), "^[ぁ-ろわをんー 　\r\n\t]*$")) {
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err3, R.string.dialog_ok_en);
            return false;
        }

        if (inputPostEt.getText().toString().isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.rma_input_err3, R.string.dialog_ok_en);
            return false;
        }
        if (inputAddressEt.getText().toString().isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.rma_input_err4, R.string.dialog_ok_en);
            return false;
        }
        if (inputTelEt.getText().toString().isEmpty() ||
                inputTelEt.getText().toString().contains("+81") ||
                inputTelEt.getText().toString().length() < 6) {
            DialogFactory.showDismissDialog(this, R.string.rma_input_err5, R.string.dialog_ok_en);
            return false;
        }
        return true;
    }

    private void commitRegister() {
        Intent confirmIntent = new Intent(RegisterMemberInfoActivity.this, ConfirmRegInfoActivity.class);
        confirmIntent.putExtra("regEmail", emailAddress);
        confirmIntent.putExtra("nickname", inputNickName.getText().toString());
        // The postal code travels under the key "zoneinfo"; the other extras use their own field
        // names.
        confirmIntent.putExtra("zoneinfo", inputPostEt.getText().toString());
        confirmIntent.putExtra("address", inputAddressEt.getText().toString());
        confirmIntent.putExtra("phone_number", inputTelEt.getText().toString());
        // Shares request code 100 with onActivityResult, which forwards an OK result upward.
        startActivityForResult(confirmIntent, REG_REQUEST_CODE);
    }

    private void sendMsg(int what, String str) {
        Message message = handler.obtainMessage(what);
        message.obj = str;
        handler.sendMessage(message);
    }

    @Override
    public void onBackPressed() {
        // A system back press also returns RESULT_OK instead of the default cancel.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REG_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Forwarding data with RESULT_OK lets the screens below this one close in turn.
                RegisterMemberInfoActivity.this.setResult(RESULT_OK, data);
                RegisterMemberInfoActivity.this.finish();
            }
        }
    }
}
