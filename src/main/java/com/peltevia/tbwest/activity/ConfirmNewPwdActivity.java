/*
 * Lets a signed-in user confirm a password change that was entered on an earlier screen, which
 * passes in the current and new passwords as intent extras. Tapping commit runs the user pool's
 * background password change for the user id kept in SharePreHelper. The callback sends the
 * outcome as a message to the handler, and the handler updates the UI. On success the new password
 * is saved locally, and dismissing the confirmation dialog returns RESULT_OK; on failure the
 * formatted exception text is shown. Cancel and back only finish, which leaves the default
 * cancelled result.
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
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;

/**
 * 确认修改密码界面
 */
public class ConfirmNewPwdActivity extends BaseActivity implements  View.OnClickListener {

    /**
     * The old and new passwords come from the launching intent's "nowPwd" and "newPwd" extras and
     * are sent to the change request exactly as received.
     */
    private String nowPwd;
    private String newPwd;
    /**
     * Message codes read only by this activity's own handler.
     */
    private static final int COMMIT_SUCCESS = 0;
    private static final int COMMIT_FAIL = 1;
    private RelativeLayout cancelBtn;
    private RelativeLayout commitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_confirm_new_pwd);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        nowPwd = intent.getStringExtra("nowPwd");
        newPwd = intent.getStringExtra("newPwd");
        cancelBtn = (RelativeLayout) findViewById(R.id.acnp_cancel_btn);
        cancelBtn.setOnClickListener(this);
        commitBtn = (RelativeLayout) findViewById(R.id.acnp_commit_btn);
        commitBtn.setOnClickListener(this);
    }

    private void commitModifyPwd() {
        showProgressDialog();
        GenericHandler changePwdHandler = new GenericHandler() {
            @Override
            public void onSuccess() {
                cancelDialog();
                // The callback posts to the handler instead of touching views itself, so the
                // dialog and the preference write happen in handleMessage.
                handler.sendEmptyMessage(COMMIT_SUCCESS);
            }
            @Override
            public void onFailure(Exception exception) {
                cancelDialog();
                // The failure text is the exception as formatted by CommonMethod, carried in
                // msg.obj so the dialog can show it.
                sendMsg(COMMIT_FAIL, CommonMethod.formatException(exception));
            }
        };
        ((TBApplication) getApplication()).getUserPool()
                .getUser(SharePreHelper.getUerId(this))
                .changePasswordInBackground(nowPwd, newPwd, changePwdHandler);
    }

    @Override
    public void onClick(View v) {
        // Every button, including the title-bar back button, is ignored while isLoading is true.
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.acnp_cancel_btn:
                finish();
                break;
            case R.id.acnp_commit_btn:
                commitModifyPwd();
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
                case COMMIT_SUCCESS:
                    cancelDialog();
                    // The new password is stored before the dialog appears, so the saved value
                    // already matches the pool even if the user leaves without tapping OK.
                    SharePreHelper.setUserPwd(ConfirmNewPwdActivity.this, newPwd);
                    new MaterialDialog.Builder(ConfirmNewPwdActivity.this)
                            .content(R.string.cnpa_commit_success)
                            .positiveText(R.string.dialog_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog,
                                                    DialogAction which) {
                                    // RESULT_OK tells the caller the change went through; the
                                    // cancel and back paths finish without setting any result.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            })
                            .show();
                    break;
                case COMMIT_FAIL:
                    cancelDialog();
                    DialogFactory.showDismissDialog(ConfirmNewPwdActivity.this,
                            (String) msg.obj,
                            getString(R.string.dialog_ok_en));
                    break;
            }
        }
    };

    /**
     * Wraps text in a message with the given code, so the failure path can deliver the string to
     * handleMessage as msg.obj.
     */
    private void sendMsg(int what, String content) {
        Message msg = handler.obtainMessage(what);
        msg.obj = content;
        handler.sendMessage(msg);
    }
}
