/*
 * Shows the profile details gathered during sign-up for review and writes them to the user pool as
 * attributes. onCreate reads the details from intent extras, and reads the registration password
 * and name that SharePreHelper stores under the email; if no password is stored it shows an error
 * and stops. Otherwise it authenticates in the background with that password, stores the session
 * in the application and, through the INIT_SUCCESS message, fills the views and wires the buttons.
 * Committing updates the attributes and then logs in through CommonMethod.commitLoginInfo. The
 * login's 0 or 1 reply arrives on the same handler and ends in either a success dialog that
 * returns "selectId" or an error dialog.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.UpdateAttributesHandler;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import java.util.List;

public class ConfirmRegInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The registration password is read from SharePreHelper by email. It is used to open the
     * session, and again for the login and the local save after a successful commit.
     */
    private String userPwd;
    private String email;
    /**
     * The name is taken from SharePreHelper, not the intent; the other profile fields come from
     * intent extras whose keys match the attribute names.
     */
    private String name;
    private String namekana;
    private String zipcode;
    private String address;
    private String phonenumber;
    private RelativeLayout cancelBtn;
    private RelativeLayout commitBtn;
    /**
     * Codes 3 to 5 stay clear of 0 and 1, because the shared handler also receives those two as
     * login results.
     */
    private static final int COMMIT_REG_SUCCESS = 3;
    private static final int COMMIT_REG_FAIL = 4;
    private static final int INIT_SUCCESS = 5;
    private TextView nameTv;
    private TextView nickNameTv;
    private TextView postTv;
    private TextView addressTv;
    private TextView telTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_register_confirm);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        Intent intent = getIntent();
        email = intent.getStringExtra("regEmail");
        namekana = intent.getStringExtra("nickname");
        zipcode = intent.getStringExtra("zoneinfo");
        address = intent.getStringExtra("address");
        phonenumber = intent.getStringExtra("phone_number");
        userPwd = SharePreHelper.getRegPwdByKey(this, email);
        // An empty stored password stops setup here: no session is requested and init never runs,
        // so the detail views stay unfilled and the cancel and commit buttons are never wired.
        // Only the title-bar back button still responds.
        if (userPwd.equals("")) {
            cancelDialog();
            DialogFactory.showDismissDialog(ConfirmRegInfoActivity.this,
                    getString(R.string.crma_err1),
                    getString(R.string.dialog_ok_en));
            return;
        } else {
            name = SharePreHelper.getRegNameByKey(this, email);
        }
        // init runs only after this session request succeeds, so the review screen is filled only
        // for an account that signs in with the stored password.
        getUserSession();
    }

    /**
     * Fills the read-only fields and wires the buttons; only the INIT_SUCCESS message calls it.
     */
    private void init() {
        nameTv = (TextView) findViewById(R.id.amic_name);
        nickNameTv = (TextView) findViewById(R.id.amic_nick_name);
        postTv = (TextView) findViewById(R.id.amic_post);
        addressTv = (TextView) findViewById(R.id.amic_address);
        telTv = (TextView) findViewById(R.id.amic_tel);
        nameTv.setText(name);
        nickNameTv.setText(namekana);
        postTv.setText(zipcode);
        addressTv.setText(address);
        telTv.setText(phonenumber);
        cancelBtn = (RelativeLayout) findViewById(R.id.amic_cancel_btn);
        cancelBtn.setOnClickListener(this);
        commitBtn = (RelativeLayout) findViewById(R.id.amic_commit_btn);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.amic_cancel_btn:
                finish();
                break;
            case R.id.amic_commit_btn:
                commitRegister();
                break;
            case R.id.base_top_left_btn:
                finish();
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_SUCCESS:
                    init();
                    break;
                case COMMIT_REG_SUCCESS:
                    // The handler itself is passed along so that commitLoginInfo can answer with
                    // codes 0 and 1, which are handled below. This step does not cancel the
                    // progress dialog; those two cases do.
                    CommonMethod.commitLoginInfo(ConfirmRegInfoActivity.this, email, userPwd, handler);
                    break;
                case COMMIT_REG_FAIL:
                    cancelDialog();
                    DialogFactory.showDismissDialog(ConfirmRegInfoActivity.this,
                            (String) msg.obj,
                            getString(R.string.dialog_ok_en));
                    break;
                // 0 and 1 are the login results reported by CommonMethod.commitLoginInfo
                case 0:
                    cancelDialog();
                    // The login reply carries a selection id in msg.obj. It is captured as final
                    // for the dialog callback and returned to the caller as the "selectId" extra.
                    final String selectId = (String) msg.obj;
                    new MaterialDialog.Builder(ConfirmRegInfoActivity.this)
                            .content(R.string.ra_register_success2)
                            .positiveText(R.string.dialog_ok_en)
                            .onPositive((dialog, which) -> {
                                // The email and password are saved as the signed-in user only
                                // after the user confirms the success dialog.
                                SharePreHelper.setUserId(ConfirmRegInfoActivity.this, email);
                                SharePreHelper.setUserPwd(ConfirmRegInfoActivity.this, userPwd);
                                Intent intent = new Intent();
                                intent.putExtra("selectId", selectId);
                                setResult(RESULT_OK, intent);
                                finish();
                            })
                            .show();
                    break;
                case 1:
                    cancelDialog();
                    DialogFactory.showDismissDialog(ConfirmRegInfoActivity.this, (String) msg.obj, getString(R.string.dialog_ok_en));
                    break;
            }
        }
    };

    private void commitRegister() {
        showProgressDialog();
        UpdateAttributesHandler changeUserAttrHandler = new UpdateAttributesHandler() {
            @Override
            public void onSuccess(List<CognitoUserCodeDeliveryDetails> attributesVerificationList) {
                handler.sendEmptyMessage(COMMIT_REG_SUCCESS);
            }
            @Override
            public void onFailure(Exception exception) {
                String excStr = CommonMethod.formatException(exception);
                // The formatted exception text is checked for "phone number format", so a rejected
                // phone number gets a specific input message; any other failure shows the generic
                // connection error.
                if (excStr.contains("phone number format")) {
                    sendMsg(COMMIT_REG_FAIL, getString(R.string.rma_input_err5));
                } else {
                    sendMsg(COMMIT_REG_FAIL, getString(R.string.common_connect_err));
                }
            }
        };
        // The extras use the pool's attribute names. For example, the "zoneinfo" extra holds the
        // zip code and is written back under "zoneinfo".
        CognitoUserAttributes newAttrs = new CognitoUserAttributes();
        newAttrs.addAttribute("name", name);
        newAttrs.addAttribute("nickname", namekana);
        newAttrs.addAttribute("zoneinfo", zipcode);
        newAttrs.addAttribute("address", address);
        // The phone number is reformatted by CommonMethod before upload, while the screen shows it
        // as it was received.
        newAttrs.addAttribute("phone_number", CommonMethod.formatUploadPhoneNum(phonenumber));
        ((TBApplication) getApplicationContext()).getUserPool()
                .getUser(email)
                .updateAttributesInBackground(newAttrs, changeUserAttrHandler);
    }

    private void getUserSession() {
        showProgressDialog();
        AuthenticationHandler getSessionHandler = new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
                // After a successful sign-in the session is kept on the application object, and
                // INIT_SUCCESS then moves view setup onto the handler.
                cancelDialog();
                ((TBApplication)getApplicationContext()).setUserSession(userSession);
                handler.sendEmptyMessage(INIT_SUCCESS);
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
                // The SDK asks for credentials here. The code supplies the id the SDK passed plus
                // the stored registration password, with no extra validation data, and resumes the
                // task.
                AuthenticationDetails authenticationDetails = new AuthenticationDetails(userId, userPwd, null);
                authenticationContinuation.setAuthenticationDetails(authenticationDetails);
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
            }

            @Override
            public void onFailure(Exception exception) {
                // Session failures reuse COMMIT_REG_FAIL, so the handler dismisses the progress
                // dialog and shows the generic connection error.
                sendMsg(COMMIT_REG_FAIL, getString(R.string.common_connect_err));
            }
        };
        ((TBApplication)getApplicationContext()).getUserPool()
                .getUser(email)
                .getSessionInBackground(getSessionHandler);
    }

    /**
     * Wraps text in a message with the given code, so the failure paths can deliver the dialog
     * text to handleMessage as msg.obj.
     */
    private void sendMsg(int what, String content) {
        Message msg = handler.obtainMessage(what);
        msg.obj = content;
        handler.sendMessage(msg);
    }
}
