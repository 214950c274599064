/*
 * Member menu screen: it shows the signed-in user's name, opens the profile, QR, password, mail
 * and common-ID password screens, and can delete the account. On each resume it fetches the user's
 * attributes from the Cognito user pool, shows the name, and caches the attribute map through
 * SharePreHelper, where MemberInfoModifyActivity reads it to prefill its form. Account deletion
 * runs in the background, and its callbacks post QUIT_SUCCESS or QUIT_FAIL to the handler. The
 * handler then either finishes the screen or shows a connection error.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import java.util.Map;

public class MemberActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout memberInfoModifyBtn;
    private LinearLayout modifyPwdBtn;
    private LinearLayout modifyMailBtn;
    private LinearLayout commonIdModifyBtn;
    private LinearLayout qrBtn;
    private LinearLayout quitMember;

    private TextView userNameTv;

    private static final int QUIT_SUCCESS = 0;
    private static final int QUIT_FAIL = 1;

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to that
     * thread's looper; the Cognito callbacks send messages here so that finishing and dialogs run
     * on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUIT_SUCCESS:
                    // Hands result code 102 back to the screen that started this one for a result,
                    // then closes the menu, since the account is gone.
                    setResult(102,null);
                    finish();
                    break;
                case QUIT_FAIL:
                    cancelDialog();

                    DialogFactory.showDismissDialog(MemberActivity.this,getString(R.string.common_connect_err),
                            getString(R.string.dialog_ok_en));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_member);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        showSliderAndCoupon();
        drawerBtn1.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        init();
    }

    private void init() {
        memberInfoModifyBtn = (LinearLayout) findViewById(R.id.fm_member_info_btn);
        memberInfoModifyBtn.setOnClickListener(this);
        qrBtn = (LinearLayout) findViewById(R.id.fm_qr_btn);
        qrBtn.setOnClickListener(this);
        quitMember = (LinearLayout) findViewById(R.id.fm_quit_member);
        quitMember.setOnClickListener(this);
        userNameTv = (TextView) findViewById(R.id.fm_username_tv);
        modifyPwdBtn = (LinearLayout) findViewById(R.id.fm_modify_pwd_btn);
        modifyPwdBtn.setOnClickListener(this);
        modifyMailBtn = (LinearLayout) findViewById(R.id.fm_modify_mail_btn);
        modifyMailBtn.setOnClickListener(this);
        commonIdModifyBtn = findViewById(R.id.fm_modify_pwd_common_btn);
        commonIdModifyBtn.setOnClickListener(this);

        // Exactly one of the two password buttons stays visible: the common-ID button when ecCheck
        // passes, the ModifyPwdActivity button otherwise. The choice is made once in onCreate, so
        // a changed stored EC ID shows only after the activity is recreated.
        if (ecCheck()) {
            commonIdModifyBtn.setVisibility(View.VISIBLE);
            modifyPwdBtn.setVisibility(View.GONE);
        } else {
            commonIdModifyBtn.setVisibility(View.GONE);
            modifyPwdBtn.setVisibility(View.VISIBLE);
        }
    }

    private boolean ecCheck() {
        String ecID = SharePreHelper.getECId(this);
        if (ecID.equals("")) {
            return false;
        }

        return !ecID.contains("@") && !ecID.contains(".");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, not only in onCreate, so the name shown reflects edits saved
        // on MemberInfoConfirmActivity once the user comes back.
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Unlike the other member screens, this handler has no isLoading early return and first
        // passes the click to the superclass.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.fm_member_info_btn:
                Intent intent1 = new Intent(this, MemberInfoModifyActivity.class);
                startActivity(intent1);
                break;
            case R.id.fm_qr_btn:
                Intent intent2 = new Intent(this, QRActivity.class);
                startActivity(intent2);
                break;
            case R.id.fm_quit_member:
                new MaterialDialog.Builder(this)
                        .content(R.string.mqa_commit_dialog_content)
                        .negativeText(R.string.mqa_cancel_btn)
                        .positiveText(R.string.mqa_commit_btn)
                        .onPositive((dialog, which) -> commitQuitMember()).show();
                break;
            case R.id.fm_modify_pwd_btn:
                Intent intent3 = new Intent(this, ModifyPwdActivity.class);
                startActivity(intent3);
                break;
            case R.id.fm_modify_mail_btn:
                Intent intent4 = new Intent(this, ModifyMailActivity.class);
                startActivity(intent4);
                break;
            case R.id.fm_modify_pwd_common_btn:
                Intent intent5 = new Intent(this, ModifyCommonPwdActivity.class);
                startActivity(intent5);
                break;
        }
    }

    /**
     * Shows the progress dialog, then asks Cognito to delete the user whose ID SharePreHelper
     * holds. The outcome is relayed from quitHandler to the handler rather than acted on inside
     * the callback.
     */
    private void commitQuitMember() {
        showProgressDialog();

        GenericHandler quitHandler = new GenericHandler() {
            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(QUIT_SUCCESS);
            }

            @Override
            public void onFailure(Exception exception) {
                sendMsg(QUIT_FAIL,getString(R.string.common_connect_err));
            }
        };

        CognitoUserPool userPool = ((TBApplication)getApplication()).getUserPool();
        CognitoUser user = userPool.getUser(SharePreHelper.getUerId(this));
        user.deleteUserInBackground(quitHandler);
    }

    private void getUserInfo() {
        GetDetailsHandler detailsHandler = new GetDetailsHandler() {
            @Override
            public void onSuccess(CognitoUserDetails cognitoUserDetails) {
                cancelDialog();
                Map<String, String> attr = cognitoUserDetails.getAttributes().getAttributes();
                // A null or empty name leaves the view's current text, but the full attribute map
                // is still cached below.
                if (attr.get("name")!=null && !attr.get("name").equals("")){
                    userNameTv.setText(attr.get("name"));
                }

                SharePreHelper.setUserInfo(MemberActivity.this,attr);

            }

            @Override
            public void onFailure(Exception exception) {
                // Failure only closes the progress dialog; the shown name and the cached
                // attributes stay as they were.
                cancelDialog();
            }
        };

        // Exceptions thrown while getting the pool or starting the request, rather than reported
        // to detailsHandler, are caught here and likewise just close the progress dialog.
        try {
            CognitoUserPool userPool = ((TBApplication)getApplication()).getUserPool();
            CognitoUser user = userPool.getUser(SharePreHelper.getUerId(this));
            user.getDetailsInBackground(detailsHandler);
        } catch (Exception e) {
            cancelDialog();
        }

    }

    private void sendMsg(int what, String message) {
        Message msg = handler.obtainMessage(what);
        msg.obj = message;
        handler.sendMessage(msg);
    }

}
