/*
 * Shows the name and nickname entered on the edit screen for confirmation, and on commit writes
 * them to the signed-in user's Cognito attributes "name" and "nickname". The values arrive as
 * intent extras from MemberInfoModifyActivity. The update runs in the background, and its
 * callbacks post COMMIT_SUCCESS or COMMIT_FAIL to the handler. The handler closes the progress
 * dialog and shows either a success dialog or the error text carried in msg.obj. Tapping OK on the
 * success dialog returns RESULT_OK, so the edit screen closes as well.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.UpdateAttributesHandler;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import java.util.List;

public class MemberInfoConfirmActivity extends BaseActivity implements View.OnClickListener{

    private String namaekanji;
    private String namekana;
    private TextView nameTv;
    private TextView nickNameTv;
    private TextView postTv;
    private TextView addressTv;
    private TextView telTv;
    private RelativeLayout commitBtn;
    private RelativeLayout cancelBtn;

    private static final int COMMIT_SUCCESS = 0;
    private static final int COMMIT_FAIL = 1;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMIT_SUCCESS:
                    cancelDialog();
                    new MaterialDialog.Builder(MemberInfoConfirmActivity.this)
                            .content(R.string.mica_commit_success)
                            .positiveText(R.string.dialog_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // RESULT_OK is set only after the user taps OK, so the caller
                                    // closes its edit form at that moment rather than when the
                                    // update completes.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            })
                            .show();
                    break;
                case COMMIT_FAIL:
                    cancelDialog();
                    // The text comes from msg.obj, which sendMsg fills in the failure callback.
                    DialogFactory.showDismissDialog(MemberInfoConfirmActivity.this,(String)msg.obj,
                            getString(R.string.dialog_ok_en));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_member_info_confirm);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // The keys must match the extras put by MemberInfoModifyActivity; a missing extra gives
        // null and an empty view.
        namaekanji = intent.getStringExtra("namaekanji");
        namekana = intent.getStringExtra("namekana");

        nameTv = (TextView) findViewById(R.id.amic_name);
        nickNameTv = (TextView) findViewById(R.id.amic_nick_name);
        nameTv.setText(namaekanji);
        nickNameTv.setText(namekana);

        cancelBtn = (RelativeLayout) findViewById(R.id.amic_cancel_btn);
        cancelBtn.setOnClickListener(this);

        commitBtn = (RelativeLayout) findViewById(R.id.amic_commit_btn);
        commitBtn.setOnClickListener(this);
    }


    private void getCommitMemberInfo() {
        showProgressDialog();

        UpdateAttributesHandler initUpdateAttributesHandler = new UpdateAttributesHandler() {
            @Override
            public void onSuccess(List<CognitoUserCodeDeliveryDetails> attributesVerificationList) {
                handler.sendEmptyMessage(COMMIT_SUCCESS);
            }

            @Override
            public void onFailure(Exception exception) {
                cancelDialog();
                // If the formatted exception text contains "phone number format", the user sees
                // input error rma_input_err5 instead of the generic connection error. Both cases
                // go through sendMsg, so the dialog is shown by the handler.
                if (CommonMethod.formatException(exception).contains("phone number format")) {
                    sendMsg(COMMIT_FAIL, getString(R.string.rma_input_err5));
                } else {
                    sendMsg(COMMIT_FAIL, getString(R.string.common_connect_err));
                }
            }
        };

        // Only these two attributes are sent in the update.
        CognitoUserAttributes userAttr = new CognitoUserAttributes();
        userAttr.addAttribute("name",namaekanji);
        userAttr.addAttribute("nickname",namekana);
        ((TBApplication) getApplicationContext()).getUserPool().getUser(SharePreHelper.getUerId(this)).updateAttributesInBackground(userAttr, initUpdateAttributesHandler);

    }

    @Override
    public void onClick(View v) {
        // Every tap, including back and cancel, is ignored while isLoading is set.
        if(isLoading){
            return;
        }
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.amic_cancel_btn:
                // Cancel finishes without setting a result, so the edit screen stays open with the
                // user's input.
                finish();
                break;
            case R.id.amic_commit_btn:
                getCommitMemberInfo();
                break;
        }
    }

    private void sendMsg(int what, String object) {
        Message msg = handler.obtainMessage(what);
        msg.obj = object;
        handler.sendMessage(msg);
    }
}
