/*
 * Collects two email addresses and posts them as a JSON guest registration, then reports the
 * outcome through a Handler. onClick runs verifyInput, shows progress and calls
 * guestIDRegistration. The network callback only sends messages, and handler closes the progress
 * dialog and shows either an error dialog or a success dialog whose OK button finishes the
 * activity. The isCheck flag, flipped by handleCheckButton, makes the second field a disabled
 * mirror of the first, kept in step by the TextWatcher.
 */
package com.peltevia.tbwest.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.EcGuestResult;
import com.peltevia.tbwest.bean.EcResultBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.net.OkHttpClientManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ECActivity extends BaseActivity {

    /**
     * Message codes read by handler; COMMIT_FAIL messages carry the error text in msg.obj.
     */
    private final int COMMIT_FAIL = 0;
    private final int EC_CHANGED_SUCCESS = 1;
    private TextView commitBtn;
    private EditText ttlEmailEt;
    private EditText ecEmailEt;
    private ImageView mailAsyncCheck;
    /**
     * When true, ecEmailEt is a disabled copy of ttlEmailEt.
     */
    private boolean isCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_ec);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        setTitle(R.string.ma_main_title);
        rightBtn.setVisibility(View.GONE);
        commitBtn = (TextView) findViewById(R.id.ae_commit_btn);
        ttlEmailEt = (EditText) findViewById(R.id.ae_ttl_email_et);
        ecEmailEt = (EditText) findViewById(R.id.ae_email_et);
        mailAsyncCheck = (ImageView) findViewById(R.id.ae_check);
        backBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        mailAsyncCheck.setOnClickListener(this);
        ttlEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isCheck) {
                    String ttlStr = ttlEmailEt.getText().toString();
                    ecEmailEt.setText(ttlStr);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ae_commit_btn:
                // Progress is shown only after validation passes, so a rejected form never opens a
                // spinner; handler cancels it on both outcomes.
                if (verifyInput()) {
                    showProgressDialog();
                    guestIDRegistration();
                }
                break;
            case R.id.ae_check:
                handleCheckButton();
                break;
            case R.id.base_top_left_btn:
                finish();
                break;

        }
    }

    private void guestIDRegistration() {
        // The text of ttlEmailEt is sent as "boxmail" and ecEmailEt as "email"; corp_id is sent as
        // a fixed string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("corp_id", "1");
        jsonObject.put("email", ecEmailEt.getText().toString());
        jsonObject.put("boxmail", ttlEmailEt.getText().toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        OkHttpClientManager.getInstance().requestPost("https://portal.example/api/customer_guest", body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CommonMethod.sendMsg(COMMIT_FAIL, getString(R.string.ea_connection_error), handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Success needs both an outer status of 201 and a result res_status of 1; any
                    // other pair, such as 201 with res_status 0, is reported as the same
                    // connection error.
                    EcResultBean<EcGuestResult> guestResult = JSON.parseObject(response.body().string(), new TypeReference<EcResultBean<EcGuestResult>>() {
                    });
                    boolean isParseSuccess = guestResult.getStatus() == 201 && guestResult.getResult().getRes_status() == 1;
                    if (isParseSuccess) {
                        handler.sendEmptyMessage(EC_CHANGED_SUCCESS);
                    } else {
                        CommonMethod.sendMsg(COMMIT_FAIL, getString(R.string.ea_connection_error), handler);
                    }
                } catch (Exception e) {
                    // A body that fails to parse, or a null result object, throws here and is
                    // reported like a network failure, so the progress dialog is still closed.
                    CommonMethod.sendMsg(COMMIT_FAIL, getString(R.string.ea_connection_error), handler);
                } catch (Throwable e) {
                    // Throwables that are not Exceptions are reported to the user first and then
                    // rethrown from onResponse.
                    CommonMethod.sendMsg(COMMIT_FAIL, getString(R.string.ea_connection_error), handler);
                    throw e;
                }

            }
        });
    }

    /**
     * The first field is checked before the second, so when both are empty only the
     * ea_input_error2 message appears; only emptiness is tested, not address format.
     */
    private boolean verifyInput() {
        String ttlEmail = ttlEmailEt.getText().toString();
        String ecEmail = ecEmailEt.getText().toString();
        if (ttlEmail.isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.ea_input_error2, R.string.dialog_ok_en);
            return false;
        } else if (ecEmail.isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.ea_input_error3, R.string.dialog_ok_en);
            return false;
        }
        return true;
    }

    private void handleCheckButton() {
        // Unchecking clears and re-enables the second field; checking copies the current first
        // field into it and locks it, so it starts in sync before any further typing.
        if (isCheck) {
            mailAsyncCheck.setImageResource(R.mipmap.uncheck);
            isCheck = false;
            ecEmailEt.setText("");
            ecEmailEt.setEnabled(true);
        } else {
            mailAsyncCheck.setImageResource(R.mipmap.checked);
            isCheck = true;
            String ttlStr = ttlEmailEt.getText().toString();
            ecEmailEt.setText(ttlStr);
            ecEmailEt.setEnabled(false);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so network results
     * reach the views only through these messages on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMMIT_FAIL) {
                cancelDialog();
                // msg.obj is cast to String here, so every COMMIT_FAIL sender must put text in it.
                DialogFactory.showDismissDialog(ECActivity.this, (String) msg.obj, ECActivity.this.getString(R.string.dialog_ok_en));
            } else if (msg.what == EC_CHANGED_SUCCESS) {
                cancelDialog();
                new MaterialDialog.Builder(ECActivity.this).title(R.string.common_dialog_title).content(R.string.ea_ec_success_notice).positiveText(R.string.dialog_ok_en)
                        .onPositive((dialog, which) -> finish()).show();
           }
        }

    };
}
