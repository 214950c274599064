/*
 * Lets the user confirm a new e-mail address passed in the "newMail" extra and writes it to the
 * signed-in Cognito user's "email" attribute. Commit shows a confirmation dialog, and its OK
 * button starts the background update under the base loading overlay, so isLoading blocks further
 * taps. The update callbacks post COMMIT_SUCCESS or COMMIT_FAIL to a Handler. The Handler hides
 * the overlay and shows a result dialog. On success, its OK button finishes the screen with
 * RESULT_OK and no data.
 */
package com.peltevia.tbwest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.UpdateAttributesHandler;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.peltevia.tbwest.view.SingleLineZoomTextView;

import java.util.List;

public class ConfirmNewMailActivity extends BaseActivity implements View.OnClickListener {
    private SingleLineZoomTextView showMailTv;
    private RelativeLayout cancelBtn;
    private RelativeLayout commitBtn;
    /**
     * Message codes for the handler below. A COMMIT_FAIL message carries its text in msg.obj.
     */
    private static final int COMMIT_SUCCESS = 0;
    private static final int COMMIT_FAIL = 1;
    /**
     * Read once in init and used both for display and as the value sent to Cognito.
     */
    private String newMail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_confirm_new_mail);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        setTitle(R.string.ma_main_title);
        backBtn.setOnClickListener(this);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        newMail = intent.getStringExtra("newMail");
        cancelBtn = (RelativeLayout) findViewById(R.id.acnm_cancel_btn);
        cancelBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        showMailTv = (SingleLineZoomTextView) findViewById(R.id.acnm_show_mail_tv);
        showMailTv.setText(newMail);
        commitBtn = (RelativeLayout) findViewById(R.id.acnm_commit_btn);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel, back and commit are all ignored while the update is pending.
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.acnm_cancel_btn:
                finish();
                break;
            case R.id.acnm_commit_btn:
                // The update only starts from the dialog's positive button. The negative button
                // just closes the dialog.
                new MaterialDialog.Builder(ConfirmNewMailActivity.this)
                        .content(R.string.cnma_commit_notice)
                        .positiveText(R.string.dialog_ok)
                        .negativeText(R.string.dialog_cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                getCommitMemberInfo();
                            }
                        }).show();
                break;
        }
    }

    private void getCommitMemberInfo() {
        // Sets isLoading before the request, so this screen's onClick and the base back handling
        // ignore input until a callback clears it.
        showProgressDialog();
        UpdateAttributesHandler updateHandler = new UpdateAttributesHandler() {
            @Override
            public void onSuccess(List<CognitoUserCodeDeliveryDetails> attributesVerificationList) {
                // Success goes through the handler, which hides the overlay and shows the success
                // dialog.
                handler.sendEmptyMessage(COMMIT_SUCCESS);
            }

            @Override
            public void onFailure(Exception exception) {
                cancelDialog();
                String eStr = CommonMethod.formatException(exception);
                // The two failure messages are chosen by matching text inside the formatted
                // exception; the COMMIT_FAIL branch shows the one sent in msg.obj.
                if (eStr.contains("phone number format")) {
                    sendMsg(COMMIT_FAIL, getString(R.string.rma_input_err5));
                } else {
                    sendMsg(COMMIT_FAIL, getString(R.string.common_connect_err));
                }
            }
        };
        CognitoUserAttributes attributes = new CognitoUserAttributes();
        attributes.addAttribute("email", newMail);
        CognitoUserPool userPool = ((TBApplication) this.getApplicationContext()).getUserPool();
        // The user is looked up in the application's shared user pool by the id stored in
        // SharePreHelper.
        CognitoUser user = userPool.getUser(SharePreHelper.getUerId(this));
        user.updateAttributesInBackground(attributes, updateHandler);
    }

    private void sendMsg(int what, String msg) {
        // obtainMessage reuses a pooled Message bound to this handler, and the text travels in
        // obj.
        Message msgSend = handler.obtainMessage(what);
        msgSend.obj = msg;
        handler.sendMessage(msgSend);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMIT_SUCCESS:
                    cancelDialog();
                    new MaterialDialog.Builder(ConfirmNewMailActivity.this)
                            .content(R.string.mma_commit_success)
                            .positiveText(R.string.dialog_ok_en)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Finishes with RESULT_OK and no data only after the user
                                    // acknowledges the success dialog.
                                    ConfirmNewMailActivity.this.setResult(Activity.RESULT_OK);
                                    ConfirmNewMailActivity.this.finish();
                                }
                            })
                            .show();
                    break;
                case COMMIT_FAIL:
                    cancelDialog();
                    // Shows the text chosen in onFailure as a dismiss-only dialog and leaves the
                    // screen open, so the user can retry.
                    DialogFactory.showDismissDialog(ConfirmNewMailActivity.this, (String) msg.obj, getString(R.string.dialog_ok_en));
                    break;
            }
        }
    };
}
