/*
 * Lets the user replace their account email: three fields (current, new, confirm) are checked
 * locally, then a worker thread asks LambdaHelper whether the new address is already registered.
 * The thread reports back only through the Handler, which must touch the UI on the main thread. A
 * free address opens ConfirmNewMailActivity with the new address, and any failure shows a dialog.
 * When that screen returns RESULT_OK under COMMIT_REQUEST_CODE, this screen closes as well.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.CheckUserStatusBean;
import com.peltevia.tbwest.common.CheckRule;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import java.util.Map;

public class ModifyMailActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout commitBtn;

    private EditText nowMailEt;
    private EditText newEmailEt;
    private EditText confirmNewMailEt;

    /**
     * Request code for ConfirmNewMailActivity; onActivityResult reacts only to this value.
     */
    private static final int COMMIT_REQUEST_CODE=100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_modify_mail);

        setTitle(R.string.ma_main_title);

        init();
    }

    private void init(){

        // The stored "email" entry prefills the current-address field, so checkInputInfo validates
        // the stored value unless the user edits it.
        Map<String,String> userInfoMap=SharePreHelper.getUserInfo(this);

        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);

        backBtn.setOnClickListener(this);


        commitBtn=(RelativeLayout)findViewById(R.id.amm_commit_btn);
        commitBtn.setOnClickListener(this);

        nowMailEt=(EditText)findViewById(R.id.amm_now_email_et);
        nowMailEt.setText(userInfoMap.get("email"));

        newEmailEt=(EditText)findViewById(R.id.amm_new_mail_et);

        confirmNewMailEt=(EditText)findViewById(R.id.amm_new_mail_confirm_et);


    }

    @Override
    public void onClick(View v) {

        // Taps are dropped while the inherited isLoading flag is set, so a second commit cannot
        // start a parallel request.
        if(isLoading){
            return;
        }

        switch (v.getId()){
            case R.id.base_top_left_btn:
                finish();
                break;

            case R.id.amm_commit_btn:
                // The network check starts only after every local check has passed.
                if(checkInputInfo()){
                    commitCheckEmail();
                }
                break;
        }
    }

    private void commitCheckEmail(){

        showProgressDialog();

        new Thread(){

            public void run(){

                try {

                    // The new address is read on the worker thread. The handler reads the field
                    // again on the main thread when it passes the address on.
                    String newMail=newEmailEt.getText().toString();

                    JSONObject modifyJSON=new JSONObject();
                    modifyJSON.put("email",newMail);

                    String result= LambdaHelper.checkUserStatusByEmail(ModifyMailActivity.this,modifyJSON);

                    // An empty response is treated like a connection failure rather than parsed.
                    if(result.equals("")){
                        sendStringMsg(FAIL_TO_COMMIT,getString(R.string.common_connect_err));
                        return;
                    }

                    CheckUserStatusBean checkUserStatusBean=JSON.parseObject(result,CheckUserStatusBean.class);


                    //是否已经存在
                    if(checkUserStatusBean.getExist().equals("0")){
                        // Only an exist value of exactly "0" counts as free. Any other value shows
                        // nna_commit_err1. A missing exist field makes equals throw, and the catch
                        // below turns that into the connection error.
                        handler.sendEmptyMessage(SUCCESS_TO_COMMIT);
                    }else{
                        sendStringMsg(FAIL_TO_COMMIT,getString(R.string.nna_commit_err1));
                    }

                } catch (Exception e) {
                    // Any exception, including a parse failure, is reported to the user as a
                    // connection error.
                    sendStringMsg(FAIL_TO_COMMIT,getString(R.string.common_connect_err));
                }


            }
        }.start();


    }

    private boolean checkInputInfo(){

        if(!CommonMethod.isCheck(nowMailEt.getText().toString(),CheckRule.CHECK_MAIL)){
            DialogFactory.showDismissDialog(this,R.string.wop2_input_err5,R.string.dialog_ok_en);
            return false;
        }

        if(!CommonMethod.isCheck(newEmailEt.getText().toString(),CheckRule.CHECK_MAIL)){
            DialogFactory.showDismissDialog(this,R.string.wop2_input_err5,R.string.dialog_ok_en);
            return false;
        }

        if(!confirmNewMailEt.getText().toString().equals(newEmailEt.getText().toString())){
            DialogFactory.showDismissDialog(this,R.string.mma_new_mail_confirm_err,R.string.dialog_ok_en);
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

    /**
     * Puts the dialog text in msg.obj; the FAIL_TO_COMMIT branch casts obj back to String.
     */
    private void sendStringMsg(int type, String msgStr){
        Message msg=handler.obtainMessage(type);
        msg.obj=msgStr;

        handler.sendMessage(msg);
    }

    private static final int SUCCESS_TO_COMMIT=1;
    private static final int FAIL_TO_COMMIT=0;

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so the
     * no-argument Handler delivers messages to the UI thread.
     */
    private Handler handler=new Handler(){

        public void handleMessage(Message msg){

            switch (msg.what){
                case SUCCESS_TO_COMMIT:
                    // The progress dialog is dismissed before either branch shows its next screen
                    // or dialog.
                    cancelDialog();

                    Intent intent=new Intent(ModifyMailActivity.this,ConfirmNewMailActivity.class);
                    intent.putExtra("newMail",newEmailEt.getText().toString());
                    startActivityForResult(intent,COMMIT_REQUEST_CODE);

                    break;

                case FAIL_TO_COMMIT:
                    cancelDialog();
                    DialogFactory.showDismissDialog(ModifyMailActivity.this,(String)msg.obj,getString(R.string.dialog_ok_en));
                    break;
            }


        }
    };
}
