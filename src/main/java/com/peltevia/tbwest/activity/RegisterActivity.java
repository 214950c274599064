/*
 * Collects email, name and password for a new account, checks them locally, and signs the user up
 * with the Cognito user pool held by TBApplication. After a confirmation dialog, the password and
 * name are saved through SharePreHelper keyed by the email, and commitRegister starts the sign-up.
 * signupCallback then routes an unconfirmed user to ConfirmRegisterCodeActivity and a confirmed
 * one to RegisterMemberInfoActivity. Both screens are started for result with REG_REQUEST_CODE,
 * and a RESULT_OK from either closes this screen too. Two phrases in linkTv open the terms pages.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.common.CheckRule;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputEmailEt;
    private EditText nameEt;
    private EditText inputPwdEt;
    private EditText pwdConfirmEt;
    private ImageView checkBoxIv;
    /**
     * Tracks the agreement check box; checkInputInfo refuses to submit while it is false.
     */
    private boolean isAgree;
    private RelativeLayout commitBtn;
    private LinearLayout noMailBtn;
    private TextView linkTv;
    /**
     * Shared by both follow-up screens so onActivityResult can treat either one's success the same
     * way.
     */
    private final static int REG_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_resigter);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);

        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);

        commitBtn = (RelativeLayout) findViewById(R.id.ar_commit_btn);
        commitBtn.setOnClickListener(this);

        inputEmailEt = (EditText) findViewById(R.id.ar_input_email);
        nameEt = (EditText) findViewById(R.id.ar_input_name);
        inputPwdEt = (EditText) findViewById(R.id.ar_input_pwd);
        pwdConfirmEt = (EditText) findViewById(R.id.ar_pwd_confirm);
        checkBoxIv = (ImageView) findViewById(R.id.ar_check_box);
        checkBoxIv.setOnClickListener(this);

        noMailBtn = (LinearLayout) findViewById(R.id.ar_no_mail);
        noMailBtn.setOnClickListener(this);

        linkTv = (TextView) findViewById(R.id.ar_link_tv);
        isAgree = false;
        // LinkBuilder makes each phrase from getExampleLinks clickable where it appears in
        // linkTv's text.
        LinkBuilder.on(linkTv).addLinks(getExampleLinks()).build();

    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while BaseActivity's isLoading is set.
        if (isLoading) return;
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.ar_no_mail:
                Intent intent = new Intent();
                // Opens a fixed web page with ACTION_VIEW, leaving it to whichever viewer handles
                // the link.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://reserve.example/order/email-receive2");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.ar_check_box:
                // Toggles the agreement state and swaps the icon to match.
                if (isAgree) {
                    isAgree = false;
                    checkBoxIv.setImageResource(R.mipmap.uncheck);
                } else {
                    isAgree = true;
                    checkBoxIv.setImageResource(R.mipmap.checked);
                }
                break;
            case R.id.ar_commit_btn:  //检查填入信息，需提示输入信息错误。注册成功，调用注册接口获取cognitoUId，并进入安全码确认页面。
                // Nothing is sent when a check fails, because checkInputInfo has already shown the
                // reason.
                if (!checkInputInfo()) return;
                //弹出确认，提示是否对文字信息没有问题。
                new MaterialDialog.Builder(this)
                        .content(R.string.ra_commit_notice)
                        .positiveText(R.string.fpa_mail_commit)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                String userId = inputEmailEt.getText().toString();
                                // Previously saved values are cleared before the new password and
                                // name are stored under this email.
                                SharePreHelper.clearRegPwd(RegisterActivity.this);
                                SharePreHelper.saveRegPwd(RegisterActivity.this, userId
                                        , inputPwdEt.getText().toString());
                                SharePreHelper.clearRegName(RegisterActivity.this);
                                SharePreHelper.saveRegName(RegisterActivity.this, userId
                                        , nameEt.getText().toString());
                                // The sign-up starts only after the user confirms the dialog;
                                // cancel leaves the form as it is.
                                commitRegister();
                            }
                        })
                        .negativeText(R.string.cancel)
                        .show();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one message at a
     * time: email present and well formed, name present, then the password rules, the confirmation
     * match, and finally the agreement box.
     */
    private boolean checkInputInfo() {
        if (inputEmailEt.getText().toString().isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err4, R.string.dialog_ok_en);
            return false;
        } else {
            if (!CommonMethod.isCheck(inputEmailEt.getText().toString(), CheckRule.CHECK_MAIL)) {
                DialogFactory.showDismissDialog(this, R.string.wop2_input_err5, R.string.dialog_ok_en);
                return false;
            }
        }
        if (nameEt.getText().toString().isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err1, R.string.dialog_ok_en);
            return false;
        }
        if (inputPwdEt.getText().toString().isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.rma_input_err1, R.string.dialog_ok_en);
            return false;
        }
        // Rejects passwords with any character above 0xFF, when isFind reports a match for the
        // pattern.
        if (CommonMethod.isFind(inputPwdEt.getText().toString(), "[^\\x00-\\xff]")) {
            DialogFactory.showDismissDialog(this, R.string.crca_input_err7, R.string.dialog_ok_en);
            return false;
        }
        if (inputPwdEt.getText().toString().contains(" ")) {
            DialogFactory.showDismissDialog(this, R.string.ra_register_hint, R.string.dialog_ok_en);
            return false;
        }
        // Length must be 6 to 20 characters inclusive, so 5 or 21 characters fail.
        if (inputPwdEt.getText().toString().length() < 6 || inputPwdEt.getText().toString().length() > 20) {
            DialogFactory.showDismissDialog(this, R.string.crca_input_err6, R.string.dialog_ok_en);
            return false;
        }
        // Each match removes a run of listed symbols, capitals, lower-case letters and digits in
        // that order, and repeated matches eat any mix of them, so the remainder is empty only
        // when every character belongs to those sets. For "aB1!" the matches are "a", "B1" and
        // "!", so all four characters go and the check passes; a quote or a tab stays behind and
        // the password is rejected.
        if (!"".equals(inputPwdEt.getText().toString().replaceAll("[\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\=\\_\\+\\[\\]\\\\\\{\\}\\|\\;\\:\\,\\<\\.\\>\\/\\?]*[A-Z]*[a-z]*[0-9]*", ""))) {
            DialogFactory.showDismissDialog(this, R.string.ra_register_hint, R.string.dialog_ok_en);
            return false;
        }
        // This comparison runs only after the password itself passes, so a mismatch message never
        // hides a rule failure.
        if (!pwdConfirmEt.getText().toString().equals(inputPwdEt.getText().toString())) {
            DialogFactory.showDismissDialog(this, R.string.rma_input_err2, R.string.dialog_ok_en);
            return false;
        }
        if (!this.isAgree) {
            DialogFactory.showDismissDialog(this, R.string.rma_input_err6, R.string.dialog_ok_en);
            return false;
        }
        return true;
    }

    private void commitRegister() {
        this.showProgressDialog();
        // The name and email go to the pool as user attributes, and the email is also the
        // username; the result arrives asynchronously in signupCallback.
        CognitoUserAttributes userAttributes = new CognitoUserAttributes();
        userAttributes.addAttribute("name", nameEt.getText().toString());
        userAttributes.addAttribute("email", inputEmailEt.getText().toString());
        ((TBApplication) getApplicationContext()).getUserPool().signUpInBackground(inputEmailEt.getText().toString(), inputPwdEt.getText().toString(), userAttributes, null, signupCallback);
    }

    SignUpHandler signupCallback = new SignUpHandler() {
        @Override
        public void onSuccess(CognitoUser cognitoUser, SignUpResult signUpResult) {
            RegisterActivity.this.cancelDialog();
            // getUserConfirmed decides which screen follows: false sends the user to code
            // confirmation, true goes straight to member info.
            boolean isUserConfirm = signUpResult.getUserConfirmed();
            if (!isUserConfirm) {
                Intent intent = new Intent(RegisterActivity.this, ConfirmRegisterCodeActivity.class);
                // The same three extras go to either screen, taken from the fields as they are
                // now.
                intent.putExtra("regEmail", inputEmailEt.getText().toString());
                intent.putExtra("pwd", inputPwdEt.getText().toString());
                intent.putExtra("name", nameEt.getText().toString());
                startActivityForResult(intent, REG_REQUEST_CODE);
            } else {
                Intent intent = new Intent(RegisterActivity.this, RegisterMemberInfoActivity.class);
                intent.putExtra("regEmail", inputEmailEt.getText().toString());
                intent.putExtra("pwd", inputPwdEt.getText().toString());
                intent.putExtra("name", nameEt.getText().toString());
                startActivityForResult(intent, REG_REQUEST_CODE);
            }
        }

        @Override
        public void onFailure(Exception exception) {
            RegisterActivity.this.cancelDialog();
            String exceptionText = exception.toString();
            String msg = getString(R.string.common_connect_err);
            // Matching is by substring of the exception text, and the first hit wins; anything
            // unmatched shows the connection error.
            if (exceptionText.contains("UsernameExistsException")) {
                msg = getString(R.string.ra_commit_err2);
            } else if (exceptionText.contains("InvalidPasswordException")) {
                msg = getString(R.string.ra_register_hint);
            } else if (exceptionText.contains("email address")) {
                msg = getString(R.string.ra_commit_err4);
            }
            DialogFactory.showDismissDialog(RegisterActivity.this, msg, getString(R.string.dialog_ok_en));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result from a follow-up screen closes this one; a cancel returns to
        // the filled-in form.
        if (requestCode == REG_REQUEST_CODE && resultCode == RESULT_OK) {
            RegisterActivity.this.finish();
        }
    }

    private List<Link> getExampleLinks() {
        List<Link> charSequenceList = new ArrayList<>();
        // Each link opens WordGuideActivity and differs only in the wordUrl extra, "2" here and
        // "3" for the second phrase.
        Link linkClient = new Link("利用規約").setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                Intent intent = new Intent(RegisterActivity.this, WordGuideActivity.class);
                intent.putExtra("wordUrl", "2");
                startActivity(intent);
            }
        });
        linkClient.setTextColor(Color.parseColor("#777473"));
        Link linkPolicy = new Link("プライバシーポリシー").setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                Intent intent = new Intent(RegisterActivity.this, WordGuideActivity.class);
                intent.putExtra("wordUrl", "3");
                startActivity(intent);
            }
        });
        linkPolicy.setTextColor(Color.parseColor("#777473"));
        charSequenceList.add(linkClient);
        charSequenceList.add(linkPolicy);
        return charSequenceList;
    }
}
