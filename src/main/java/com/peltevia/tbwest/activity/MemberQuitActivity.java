/*
 * Account deletion screen: after the user confirms a dialog, it deletes the signed-in user from
 * the Cognito user pool in the background. The callbacks post COMMIT_SUCCESS or COMMIT_FAIL to the
 * handler. The handler closes the progress dialog and then either opens MemberQuitSuccessActivity
 * for a result or shows a connection error. When that success screen returns RESULT_OK, this
 * screen passes RESULT_OK to its own caller and finishes, so the result travels back up the chain.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;

public class MemberQuitActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout commitBtn;
    private RelativeLayout cancelBtn;

    private static final int COMMIT_SUCCESS = 0;
    private static final int COMMIT_FAIL = 1;

    private static final int QUIT_REQUEST_CODE = 100;

    /**
     * No-argument Handler bound to the thread that creates the activity; the Cognito callbacks
     * post here so the dialogs and the activity start run on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMIT_SUCCESS:
                    cancelDialog();
                    // Started for a result instead of finishing here, so this screen stays
                    // underneath until the success screen reports back.
                    Intent intent = new Intent(MemberQuitActivity.this, MemberQuitSuccessActivity.class);
                    startActivityForResult(intent, QUIT_REQUEST_CODE);
                    break;
                case COMMIT_FAIL:
                    cancelDialog();
                    DialogFactory.showDismissDialog(MemberQuitActivity.this,getString(R.string.common_connect_err),
                            getString(R.string.dialog_ok_en));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_member_quit);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        setTitle(R.string.ma_main_title);
        backBtn.setOnClickListener(this);
        init();
    }

    private void init() {
        commitBtn = (RelativeLayout) findViewById(R.id.amq_commit_btn);
        commitBtn.setOnClickListener(this);
        cancelBtn = (RelativeLayout) findViewById(R.id.amq_cancel_btn);
        cancelBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // While isLoading is set, back, commit and cancel taps are all ignored.
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.amq_commit_btn:
                // Dismissing the dialog leaves the account untouched; only the positive button
                // starts deletion.
                new MaterialDialog.Builder(this)
                        .content(R.string.mqa_commit_dialog_content)
                        .negativeText(R.string.mqa_cancel_btn)
                        .positiveText(R.string.mqa_commit_btn)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                commitQuitMember();
                            }
                        }).show();
                break;
            case R.id.amq_cancel_btn:
                finish();
                break;
        }
    }

    private void commitQuitMember() {
        showProgressDialog();
        GenericHandler quitHandler = new GenericHandler() {
            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(COMMIT_SUCCESS);
            }

            @Override
            public void onFailure(Exception exception) {
                // The handler's failure dialog uses its own resource text, so the exception detail
                // is never shown to the user.
                sendMsg(COMMIT_FAIL, getString(R.string.common_connect_err));
            }
        };

        CognitoUserPool userPool = ((TBApplication)getApplication()).getUserPool();
        // Targets the user whose ID SharePreHelper stores.
        CognitoUser user = userPool.getUser(SharePreHelper.getUerId(this));
        user.deleteUserInBackground(quitHandler);
    }

    private void sendMsg(int what, String str) {
        Message msg = handler.obtainMessage(what);
        msg.obj = str;
        handler.sendMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from the success screen leaves this screen open.
        if (requestCode == QUIT_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
