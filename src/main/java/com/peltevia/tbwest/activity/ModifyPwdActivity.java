/*
 * Collects the current password, a new password and its confirmation, and validates them locally.
 * It then hands both the current and the new password to ConfirmNewPwdActivity as extras; this
 * screen sends no request itself. A toggle image switches all three fields between masked and
 * plain text together. When the confirm screen returns RESULT_OK under COMMIT_REQUEST_CODE, this
 * screen closes too.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener{

    private EditText nowPwd;
    private EditText newPwd;
    private EditText confirmPwd;

    private ImageView checkBoxIsShowPwd;
    /**
     * True while the fields show plain text. It starts false to match the masked default that the
     * toggle assumes.
     */
    private boolean isShowPwd;

    private RelativeLayout commitBtn;

    private static final int COMMIT_REQUEST_CODE=100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_modify_pwd);

        setTitle(R.string.ma_main_title);

        isShowPwd=false;

        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);

        backBtn.setOnClickListener(this);

        commitBtn=(RelativeLayout)findViewById(R.id.amp_commit_btn);
        commitBtn.setOnClickListener(this);

        nowPwd=(EditText)findViewById(R.id.amp_now_mail);
        newPwd=(EditText)findViewById(R.id.amp_new_pwd);
        confirmPwd=(EditText)findViewById(R.id.amp_confirm_new_pwd);

        checkBoxIsShowPwd=(ImageView)findViewById(R.id.amp_is_show_pwd);
        checkBoxIsShowPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Taps are ignored while the inherited isLoading flag is set.
        if(isLoading){
            return;
        }

        switch (v.getId()){
            case R.id.base_top_left_btn:
                finish();
                break;

            case R.id.amp_commit_btn:

                if(checkInputInfo()){
                    // Both passwords travel as plain string extras, and the actual change is left
                    // to ConfirmNewPwdActivity.
                    Intent intent2 = new Intent(ModifyPwdActivity.this, ConfirmNewPwdActivity.class);
                    intent2.putExtra("nowPwd", nowPwd.getText().toString());
                    intent2.putExtra("newPwd", newPwd.getText().toString());
                    startActivityForResult(intent2, COMMIT_REQUEST_CODE);
                }

                break;

            case R.id.amp_is_show_pwd:
                // Flips the flag, the icon and all three fields at once so they never disagree.
                if(isShowPwd){
                    isShowPwd=false;
                    checkBoxIsShowPwd.setImageResource(R.mipmap.uncheck);
                    nowPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    isShowPwd=true;
                    checkBoxIsShowPwd.setImageResource(R.mipmap.checked);
                    // HideReturnsTransformationMethod displays the typed characters instead of
                    // dots.
                    nowPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;

        }
    }

    /**
     * The checks run in a fixed order and the first failure wins: current password not empty, new
     * password not empty, only single-byte characters, no spaces, length 6 to 20, only the allowed
     * characters, different from the current password, and equal to the confirmation.
     */
    private boolean checkInputInfo(){

        if(nowPwd.getText().toString().isEmpty()){
            DialogFactory.showDismissDialog(this,R.string.rma_input_err1,R.string.dialog_ok_en);
            return false;
        }

        if(newPwd.getText().toString().isEmpty()){
            DialogFactory.showDismissDialog(this,R.string.mpa_input_err1,R.string.dialog_ok_en);
            return false;
        }

        // [^\x00-\xff] matches any character above U+00FF. "密码123" fails here, while "é" (U+00E9)
        // passes and is rejected by the character check below.
        if(CommonMethod.isFind(newPwd.getText().toString(),"[^\\x00-\\xff]")){
            DialogFactory.showDismissDialog(this,R.string.crca_input_err7,R.string.dialog_ok_en);
            return false;
        }

        // Spaces get the same ra_register_hint message as the other disallowed characters.
        if(newPwd.getText().toString().contains(" ")){
            DialogFactory.showDismissDialog(this,R.string.ra_register_hint,R.string.dialog_ok_en);
            return false;
        }

        // Both bounds are inclusive: lengths 6 and 20 pass, 5 and 21 fail.
        if (newPwd.getText().toString().length() < 6 || newPwd.getText().toString().length() > 20) {
            DialogFactory.showDismissDialog(this, R.string.crca_input_err6, R.string.dialog_ok_en);
            return false;
        }else{//里面是特殊字符字母数字

            // Every part of the pattern is optional, so repeated matching strips every allowed
            // symbol, letter and digit, and only disallowed characters remain. "Ab1!" becomes ""
            // and passes; "abc~é" leaves "é" and fails.
            if (newPwd.getText().toString()
                    .replaceAll("[\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\=\\_\\+\\[\\]\\\\\\{\\}\\|\\;\\:\\,\\<\\.\\>\\/\\?]*[A-Z]*[a-z]*[0-9]*", "")
                    .length() != 0) {
                DialogFactory.showDismissDialog(this, R.string.ra_register_hint, R.string.dialog_ok_en);
                return false;
            } else {

                if (newPwd.getText().toString().length() < 6 || newPwd.getText().toString().length() > 20) {
                    DialogFactory.showDismissDialog(this, R.string.crca_input_err6, R.string.dialog_ok_en);
                    return false;
                }

            }
        }

        // The new password must differ from the current one. The comparison is exact and
        // case-sensitive.
        if(nowPwd.getText().toString().equals(newPwd.getText().toString())){
            DialogFactory.showDismissDialog(this,R.string.mpa_input_err3,R.string.dialog_ok_en);
            return false;
        }

        if(!confirmPwd.getText().toString().equals(newPwd.getText().toString())){
            DialogFactory.showDismissDialog(this,R.string.mpa_input_err2,R.string.dialog_ok_en);
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case COMMIT_REQUEST_CODE:
                if(resultCode==RESULT_OK){
                    finish();
                }
                break;
        }
    }
}
