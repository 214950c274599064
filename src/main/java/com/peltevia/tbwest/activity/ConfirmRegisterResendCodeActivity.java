/*
 * The same code-entry screen as the plain confirm step, plus a button to request a new code. It
 * receives the account's email, password and name as the "regEmail", "pwd" and "name" extras.
 * Resending starts a TimeLastUtil on the resend button and asks the user pool to send the code
 * again, showing a connection error only if that request fails. Confirming a non-blank code opens
 * RegisterMemberInfoActivity with all three extras, and if that screen returns RESULT_OK, this
 * screen forwards its data and closes.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.common.TimeLastUtil;

public class ConfirmRegisterResendCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final int REG_REQUEST_CODE = 100;
    private RelativeLayout commitBtn;
    private EditText inputCodeEt;
    private String userId;
    /**
     * The password and name are not used on this screen; they are only carried forward to the
     * member-info screen.
     */
    private String password;
    private String name;
    private TextView resendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_confirm_reg_code_resend);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        Intent intent = getIntent();
        userId = intent.getStringExtra("regEmail");
        password = intent.getStringExtra("pwd");
        name = intent.getStringExtra("name");
        inputCodeEt = (EditText) findViewById(R.id.acrc_input_code);
        commitBtn = (RelativeLayout) findViewById(R.id.acrc_commit_btn);
        commitBtn.setOnClickListener(this);
        resendBtn = (TextView) findViewById(R.id.acrcr_resend_btn);
        resendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.acrc_commit_btn:
                // Input that is empty or only whitespace is ignored with no message. Otherwise the
                // text is sent as typed, surrounding spaces included.
                if (inputCodeEt.getText().toString().trim().equals("")) {
                    return;
                }
                confirmUser();
                break;
            case R.id.acrcr_resend_btn:
                // The TimeLastUtil gets a 60000 ms span, a 1000 ms step and the resend button. It
                // is started before the request, so it runs whether or not the resend succeeds.
                TimeLastUtil timeLast = new TimeLastUtil(this, 60000L, 1000L, resendBtn);
                timeLast.start();
                ((TBApplication) getApplication()).getUserPool().getUser(userId).resendConfirmationCodeInBackground(resendConfCodeHandler);
                break;
            case R.id.base_top_left_btn:
                finish();
                break;
        }
    }

    /**
     * A single field-level handler serves every resend tap. Its failure path shows the connection
     * error dialog directly, because the resend path never opens a progress dialog.
     */
    VerificationHandler resendConfCodeHandler = new VerificationHandler() {
        @Override
        public void onSuccess(CognitoUserCodeDeliveryDetails verificationCodeDeliveryMedium) {

        }
        @Override
        public void onFailure(Exception exception) {
            DialogFactory.showDismissDialog(ConfirmRegisterResendCodeActivity.this, getString(R.string.common_connect_err), getString(R.string.dialog_ok_en));
        }
    };

    private void confirmUser() {
        showProgressDialog();
        GenericHandler confirmationCallback = new GenericHandler() {
            @Override
            public void onSuccess() {
                cancelDialog();
                // Unlike the plain confirm screen, this one sends the password and name to the
                // next step along with the email.
                Intent intent = new Intent(ConfirmRegisterResendCodeActivity.this, RegisterMemberInfoActivity.class);
                intent.putExtra("regEmail", userId);
                intent.putExtra("pwd", password);
                intent.putExtra("name", name);
                startActivityForResult(intent, REG_REQUEST_CODE);
            }
            @Override
            public void onFailure(Exception exception) {
                cancelDialog();
                String exceptionStr = CommonMethod.formatException(exception);
                // Matching "Invalid verification code" in the formatted exception shows the
                // wrong-code message; every other failure gets the connection error.
                if (exceptionStr.contains("Invalid verification code")) {
                    DialogFactory.showDismissDialog(ConfirmRegisterResendCodeActivity.this, getString(R.string.ra_commit_err1), getString(R.string.dialog_ok_en));
                } else {
                    DialogFactory.showDismissDialog(ConfirmRegisterResendCodeActivity.this, getString(R.string.common_connect_err), getString(R.string.dialog_ok_en));
                }
            }
        };
        ((TBApplication)getApplication()).getUserPool().getUser(userId).confirmSignUpInBackground(inputCodeEt.getText().toString(), true, confirmationCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply is forwarded. Any other result leaves this screen open, and the
        // system back button keeps its default behaviour because it is not overridden here.
        if (requestCode == REG_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
