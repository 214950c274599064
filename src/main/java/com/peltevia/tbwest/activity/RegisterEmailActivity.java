/*
 * Checks whether an entered email is already registered and sends the user to the right next step.
 * The lookup runs on a worker thread through LambdaHelper, and the result is posted to the
 * handler, which shows dialogs and starts screens on the main thread. An unregistered email goes
 * to the name/password screen. A registered but unconfirmed email needs a locally saved
 * registration password; with one, a confirmation code is resent through the Cognito user pool,
 * and on success the code confirmation screen opens. A confirmed email only gets an error dialog.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.CheckUserStatusBean;
import com.peltevia.tbwest.common.CheckRule;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;

/**
 * 注册邮箱验证
 */
public class RegisterEmailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for the handler; only FAIL_TO_COMMIT carries a payload, the error text, in
     * msg.obj, while the others are sent empty.
     */
    private static final int FAIL_TO_COMMIT = 0;
    private static final int FIRST_REG = 1;
    private static final int SECOND_REG = 2;
    private static final int SECOND_REG_SUCCESS = 3;

    /**
     * Both follow-on screens are started with this one code, so onActivityResult treats a result
     * from either the same way.
     */
    private static final int REG_REQUEST_CODE = 100;

    private RelativeLayout commitBtn;
    private EditText inputEmailEt;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the worker thread and the resend callbacks reach the views only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FAIL_TO_COMMIT:
                    cancelDialog();
                    // The dialog text is the string sendStringMsg put in msg.obj.
                    DialogFactory.showDismissDialog(RegisterEmailActivity.this, (String) msg.obj, getString(R.string
                            .dialog_ok_en));
                    break;
                // emailの新規登録（first reg）
                case FIRST_REG:
                    cancelDialog();
                    Intent intFirst = new Intent(RegisterEmailActivity.this, RegisterNamePwdActivity.class);
                    // The email is read from the field again here, trimmed, and passed under the
                    // key "userId".
                    intFirst.putExtra("userId", inputEmailEt.getText().toString().trim());
                    startActivityForResult(intFirst, REG_REQUEST_CODE);
                    break;
                // emailのstatus2レジスター（second reg）で、パスワードをローカルに設定されたかチェック
                case SECOND_REG:
                    cancelDialog();
                    // An empty result means no registration password is stored locally for this
                    // email, so the code is not resent; the user gets a notice that opens an
                    // external page in a browser and then closes this screen.
                    String rPwd = SharePreHelper.getRegPwdByKey(RegisterEmailActivity.this, inputEmailEt.getText()
                            .toString().trim());
                    if (rPwd.equals("")) {
                        new MaterialDialog.Builder(RegisterEmailActivity.this)
                                .content(R.string.crma_err1)
                                .positiveText(R.string.dialog_ok_en)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Intent viewIntent = new Intent();
                                        viewIntent.setAction(Intent.ACTION_VIEW);
                                        viewIntent.setData(Uri.parse("http://www.store.example/shop/"));
                                        startActivity(viewIntent);
                                        RegisterEmailActivity.this.finish();
                                    }
                                })
                                .show();
                    } else {
                        new MaterialDialog.Builder(RegisterEmailActivity.this)
                                .content(R.string.ra_commit_notice)
                                .positiveText(R.string.fpa_mail_commit)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // The progress dialog stays up until verificationHandler
                                        // posts SECOND_REG_SUCCESS or FAIL_TO_COMMIT, and both of
                                        // those cases cancel it.
                                        showProgressDialog();
                                        ((TBApplication) getApplicationContext()).getUserPool()
                                                .getUser(inputEmailEt.getText().toString().trim())
                                                .resendConfirmationCodeInBackground
                                                        (verificationHandler);
                                    }
                                })
                                .negativeText(R.string.cancel)
                                .show();
                    }
                    break;
                case SECOND_REG_SUCCESS:
                    cancelDialog();
                    // The next screen gets the trimmed email under the key "regEmail", not
                    // "userId" as in the first-registration path.
                    Intent intSecond = new Intent(RegisterEmailActivity.this, ConfirmRegisterCodeActivity.class);
                    intSecond.putExtra("regEmail", inputEmailEt.getText().toString().trim());
                    startActivityForResult(intSecond, REG_REQUEST_CODE);
                    break;
            }
        }
    };

    // 再送信の結果をコールバック
    private VerificationHandler verificationHandler = new VerificationHandler() {
        @Override
        public void onSuccess(CognitoUserCodeDeliveryDetails verificationCodeDeliveryMedium) {
            // Both callbacks only post to the handler, which does all the dialog and screen work.
            handler.sendEmptyMessage(SECOND_REG_SUCCESS);
        }

        @Override
        public void onFailure(Exception exception) {
            sendStringMsg(FAIL_TO_COMMIT, getString(R.string.common_connect_err));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_resigter_email);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        // The right title-bar button is not used on this screen.
        rightBtn.setVisibility(View.GONE);

        backBtn.setOnClickListener(this);
        commitBtn = (RelativeLayout) findViewById(R.id.ar_commit_btn);
        commitBtn.setOnClickListener(this);
        inputEmailEt = (EditText) findViewById(R.id.ar_input_email);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the inherited isLoading flag is set.
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            // 登録ボタン
            case R.id.ar_commit_btn:
                if (checkInputInfo()) {
                    commitCheckEmail();
                }
                break;
            case R.id.base_top_left_btn:
                finish();
                break;
        }
    }

    /**
     * The progress dialog shown here is cancelled by whichever handler case the worker thread
     * posts.
     */
    private void commitCheckEmail() {
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                try {
                    String regEmail = inputEmailEt.getText().toString().trim();
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("email", regEmail);
                    // An empty reply from the lookup is treated the same as a connection failure.
                    String jsonInfo = LambdaHelper.checkUserStatusByEmail(RegisterEmailActivity.this, jsonBody);
                    if (jsonInfo.equals("")) {
                        sendStringMsg(FAIL_TO_COMMIT, getString(R.string.common_connect_err));
                        return;
                    }
                    // A reply that fails to parse, or a null exist or user_status field, throws
                    // and ends in the catch below, which shows the connection error.
                    CheckUserStatusBean checkUserStatusBean = JSON.parseObject(jsonInfo, CheckUserStatusBean.class);
                    if (checkUserStatusBean.getExist().equals("0")) { // 登録未済み
                        handler.sendEmptyMessage(FIRST_REG);
                    } else { // 登録済み
                        if (checkUserStatusBean.getUser_status().equals("1")) { // 認証済み
                            sendStringMsg(FAIL_TO_COMMIT, getString(R.string.ra_commit_err2));
                        } else { // 未認証
                            handler.sendEmptyMessage(SECOND_REG);
                        }
                    }
                } catch (Exception e) {
                    sendStringMsg(FAIL_TO_COMMIT, getString(R.string.common_connect_err));
                }
            }
        }.start();
    }

    private boolean checkInputInfo() {
        String regEmail = inputEmailEt.getText().toString().trim();
        if (regEmail.isEmpty()) {
            DialogFactory.showDismissDialog(RegisterEmailActivity.this, R.string.wop2_input_err4, R.string
                    .dialog_ok_en);
            return false;
        } else if (regEmail.contains(" ") || !CommonMethod.isCheck(regEmail, CheckRule.CHECK_MAIL)) {
            DialogFactory.showDismissDialog(RegisterEmailActivity.this, R.string.wop2_input_err5, R.string
                    .dialog_ok_en);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REG_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK from either follow-on screen, the email is saved as the user id
                // before this screen closes.
                SharePreHelper.setUserId(this, inputEmailEt.getText().toString().trim());
                // 本画面、下のレジスターActivityを閉ざす
                RegisterEmailActivity.this.setResult(RESULT_OK, data);
                RegisterEmailActivity.this.finish();
            }
        }
    }

    /**
     * Wraps the string in a handler Message so a caller on any thread can hand error text to the
     * main thread.
     */
    private void sendStringMsg(int what, String str) {
        Message message = handler.obtainMessage(what);
        message.obj = str;
        handler.sendMessage(message);
    }
}
