/*
 * Collects a display name and password for an email already known from the intent's "userId"
 * extra, checks them locally, and signs the user up through the Cognito user pool held by
 * TBApplication. A commit click runs checkInputInfo and then a confirmation dialog. The dialog's
 * OK button stores the name and password through SharePreHelper and calls commitRegister, and
 * signupCallback receives the outcome. An unconfirmed sign-up opens ConfirmRegisterCodeActivity
 * for a result; when that returns RESULT_OK, this activity passes the same data to its own caller
 * and closes. Two tappable phrases in the agreement text open WordGuideActivity.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.util.ArrayList;
import java.util.List;

public class RegisterNamePwdActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout commitBtn;
    private LinearLayout noMailBtn;
    private TextView linkTv;
    private EditText emailEt,nameEt,inputPwdEt;
    private EditText pwdConfirmEt;
    private ImageView checkBoxIv,checkBoxIsShowPwd;
    /**
     * checkInputInfo passes only when isAgree is true; isShowPwd tracks whether both password
     * fields show plain text. onCreate sets both to false.
     */
    private boolean isAgree,isShowPwd;
    /**
     * Email handed over by the previous screen; it serves as the Cognito username, as the email
     * attribute, and as the key for the stored name and password.
     */
    private String userId;
    private static final int REG_REQUEST_CODE = 100;
    // matches any character outside the single-byte range
    private static final String REG_STR = "[^\\x00-\\xff]";
    /**
     * Used with replaceAll in checkInputInfo: each run of the listed ASCII symbols, upper-case
     * letters, lower-case letters and digits is removed, so any character left over is outside the
     * allowed set. For example "Ab1!" is consumed as "Ab1" and then "!", leaving length 0 and
     * passing, while "ab'c" leaves the apostrophe and is rejected.
     */
    private static final String PWD_STR = "[\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\=\\_\\+\\[\\]\\\\\\{\\}\\|\\;\\:\\,\\<\\.\\>\\/\\?]*[A-Z]*[a-z]*[0-9]*";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_resigter_name_pwd);
        setTitle(R.string.ma_main_title);
        isShowPwd = false;
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        commitBtn = (RelativeLayout)findViewById(R.id.ar_commit_btn);
        commitBtn.setOnClickListener(this);
        nameEt = (EditText)findViewById(R.id.ar_input_name);
        inputPwdEt = (EditText)findViewById(R.id.ar_input_pwd);
        pwdConfirmEt = (EditText)findViewById(R.id.ar_pwd_confirm);
        checkBoxIv = (ImageView)findViewById(R.id.ar_check_box);
        checkBoxIv.setOnClickListener(this);
        checkBoxIsShowPwd = (ImageView)findViewById(R.id.arnp_is_show_pwd);
        checkBoxIsShowPwd.setOnClickListener(this);
        noMailBtn = (LinearLayout)findViewById(R.id.ar_no_mail);
        noMailBtn.setOnClickListener(this);
        linkTv = (TextView)findViewById(R.id.ar_link_tv);
        emailEt = (EditText)findViewById(R.id.ar_input_email);
        isAgree = false;
        userId = getIntent().getStringExtra("userId");
        // Prefills the email field from the intent; commitRegister reads userId rather than this
        // field.
        emailEt.setText(userId);
        // LinkBuilder finds the phrases from getExampleLinks inside linkTv's text and makes them
        // clickable spans.
        LinkBuilder.on(linkTv).addLinks(getExampleLinks()).build();

    }

    @Override
    public void onClick(View v) {
        // isLoading comes from BaseActivity; while it is set, every click, including the back
        // button, is ignored.
        if(isLoading){
            return;
        }
        switch (v.getId()){
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.ar_commit_btn:
                if(checkInputInfo()){
                    new MaterialDialog.Builder(this).content(R.string.ra_commit_notice)
                            .positiveText(R.string.dialog_ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Any name and password saved earlier under userId are cleared and
                            // replaced before the sign-up call, so they stay stored even if that
                            // call then fails.
                            SharePreHelper.clearRegPwd(RegisterNamePwdActivity.this);
                            SharePreHelper.saveRegPwd(RegisterNamePwdActivity.this,userId
                                    ,inputPwdEt.getText().toString());
                            SharePreHelper.clearRegName(RegisterNamePwdActivity.this);
                            SharePreHelper.saveRegName(RegisterNamePwdActivity.this,userId
                                    ,nameEt.getText().toString());
                            commitRegister();
                        }
                    }).negativeText(R.string.dialog_cancel).show();
                }

                break;
            case R.id.ar_check_box:
                if(isAgree){
                    isAgree = false;
                    checkBoxIv.setImageResource(R.mipmap.uncheck);
                }else{
                    isAgree = true;
                    checkBoxIv.setImageResource(R.mipmap.checked);
                }
                break;
            case R.id.ar_no_mail:
                Intent intent = new Intent();
                // The page opens in whatever app handles ACTION_VIEW for this address.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://booking.example/order/email-receive2");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.arnp_is_show_pwd:
                if(isShowPwd){
                    isShowPwd = false;
                    checkBoxIsShowPwd.setImageResource(R.mipmap.uncheck);
                    // Both fields switch transformation method together, so the password and its
                    // confirmation are always shown or hidden as a pair.
                    inputPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdConfirmEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    isShowPwd = true;
                    checkBoxIsShowPwd.setImageResource(R.mipmap.checked);
                    inputPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdConfirmEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
                default:
                    break;
        }
    }

    /**
     * Returns true only when every check passes. The checks run in order, and the first failure
     * shows its own message dialog and stops. The password must have no character outside the
     * single-byte range, no space, 6 to 20 characters inclusive and only PWD_STR characters, and
     * the confirmation must match it exactly; the terms box is checked last.
     */
    private boolean checkInputInfo(){
        if(nameEt.getText().toString().isEmpty()){
            DialogFactory.showDismissDialog(this,R.string.wop2_input_err1,R.string.dialog_ok_en);
            return false;
        }
        if(inputPwdEt.getText().toString().isEmpty()){
            DialogFactory.showDismissDialog(this,R.string.rma_input_err1,R.string.dialog_ok_en);
            return false;
        }
        if(CommonMethod.isFind(inputPwdEt.getText().toString(),REG_STR)){
            DialogFactory.showDismissDialog(this,R.string.crca_input_err7,R.string.dialog_ok_en);
            return false;
        }
        if(inputPwdEt.getText().toString().contains(" ")){
            DialogFactory.showDismissDialog(this,R.string.ra_register_hint,R.string.dialog_ok_en);
            return false;
        }
        // By this point only single-byte characters remain, so each character counts once: "abc12"
        // (5) fails and a 20-character password passes.
        if(inputPwdEt.getText().toString().length()<6
                ||inputPwdEt.getText().toString().length()>20){
            DialogFactory.showDismissDialog(this,R.string.crca_input_err6,R.string.dialog_ok_en);
            return false;
        }
        if(inputPwdEt.getText().toString().replaceAll(PWD_STR,"").length()!=0){
            DialogFactory.showDismissDialog(this,R.string.ra_register_hint,R.string.dialog_ok_en);
            return false;
        }

        if(!pwdConfirmEt.getText().toString().equals(inputPwdEt.getText().toString())){
            DialogFactory.showDismissDialog(this,R.string.rma_input_err2,R.string.dialog_ok_en);
            return false;
        }

        if(!isAgree){
            DialogFactory.showDismissDialog(this,R.string.rma_input_err6,R.string.dialog_ok_en);
            return false;
        }
        return true;
    }

    /**
     * Cognito calls back here after signUpInBackground; both paths first close the progress dialog
     * opened in commitRegister.
     */
    SignUpHandler signupCallback = new SignUpHandler() {

        @Override
        public void onSuccess(CognitoUser cognitoUser, SignUpResult signUpResult) {
            // Sign-up was successful
            cancelDialog();
            // When the pool reports the user as already confirmed, closing the dialog is all that
            // happens. Otherwise the email, password and name go to the code confirmation screen.
            if (!signUpResult.getUserConfirmed()) {
                Intent intent = new Intent(RegisterNamePwdActivity.this,ConfirmRegisterCodeActivity.class);
                intent.putExtra("regEmail",userId);
                intent.putExtra("pwd",inputPwdEt.getText().toString());
                intent.putExtra("name",nameEt.getText().toString());
                startActivityForResult(intent,REG_REQUEST_CODE);
            }
        }

        @Override
        public void onFailure(Exception exception) {
            cancelDialog();
            // The exception's string form is searched for these markers in order, so the first
            // match picks the message. Anything unmatched falls back to the generic connection
            // error.
            String msg = exception.toString();
            String info = getString(R.string.common_connect_err);
            if(msg.contains("UsernameExistsException")){
                info = getString(R.string.ra_commit_err2);//同一用户只能注册一次
            }
            else if(msg.contains("InvalidPasswordException")){
                info = getString(R.string.ra_register_hint);//密码格式不正确
            }
            else if(msg.contains("email address")){
                info = getString(R.string.ra_commit_err4);
            }
            DialogFactory.showDismissDialog(RegisterNamePwdActivity.this,info,getString(R.string.dialog_ok_en));
        }
    };

    /**
     * Shows the progress dialog, then starts an asynchronous sign-up with userId as username, the
     * typed password, and the name and email attributes, passing null for validation data.
     * signupCallback handles the result.
     */
    private void commitRegister(){
        showProgressDialog();
        CognitoUserAttributes userAttributes = new CognitoUserAttributes();
        userAttributes.addAttribute("name",nameEt.getText().toString());
        userAttributes.addAttribute("email",userId);
        ((TBApplication)getApplicationContext()).getUserPool().signUpInBackground(this.userId
                ,inputPwdEt.getText().toString(),userAttributes,null,signupCallback);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration ends here only after a successful return from the confirmation screen, and
        // the caller receives that same data intent.
        if(requestCode==REG_REQUEST_CODE&&resultCode == RESULT_OK){
            setResult(RESULT_OK,data);
            finish();
        }
    }

    /**
     * Builds two Link objects with the same grey colour; each opens WordGuideActivity with its own
     * "wordUrl" value, "2" or "3". LinkBuilder matches this literal phrase text inside linkTv, so
     * these strings must appear in that view's text.
     */
    private List<Link> getExampleLinks() {
        List<Link> links = new ArrayList<>();
        Link link1 = new Link("利用規約");
        link1.setTextColor(Color.parseColor("#777473"));
        link1.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                Intent intent = new Intent(RegisterNamePwdActivity.this,WordGuideActivity.class);
                intent.putExtra("wordUrl","2");
                startActivity(intent);
            }
        });

        Link link2 = new Link("プライバシーポリシー");
        link2.setTextColor(Color.parseColor("#777473"));
        link2.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                Intent intent = new Intent(RegisterNamePwdActivity.this,WordGuideActivity.class);
                intent.putExtra("wordUrl","3");
                startActivity(intent);
            }
        });

        links.add(link1);
        links.add(link2);
        return links;
    }
}
