/*
 * Shows a read-only summary of a photo booking passed in as the "webOrderBean" extra and, on
 * commit, posts it as a form to the order web service. The HTTP callback never touches views: it
 * posts to the handler, which either shows a notice dialog (SHOW_NOTICE) or opens
 * WebOrderCodeActivity with the returned code (COMMIT_SUCCESS). When that code screen comes back
 * with RESULT_OK, this screen passes RESULT_OK to its own caller and closes, so the booking
 * screens close in a chain. selectId and fromActivity are read once in init and forwarded
 * unchanged to the code screen.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.JsonResultBean;
import com.peltevia.tbwest.bean.WebOrderBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.net.OkHttpClientManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class ConfirmWebOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for the handler; SHOW_NOTICE carries text to display, COMMIT_SUCCESS carries
     * the code returned by the server.
     */
    private static final int SHOW_NOTICE = 0;
    private static final int COMMIT_SUCCESS = 1;
    /**
     * Request code that lets onActivityResult recognise the reply from WebOrderCodeActivity.
     */
    private static final int COMMIT_REQUEST = 105;
    private WebOrderBean webOrderBean;
    /**
     * When false, selectId is read from the intent and forwarded to the code screen; when true,
     * selectId stays null and is not forwarded.
     */
    private boolean fromActivity;
    private String selectId;
    private TextView photoType;//套餐名称
    private TextView storeName;//店舖名称
    private TextView dateTv;//撮影日
    private TextView timeTv;//撮影时间
    private TextView nameTv;//姓
    private TextView nickNameTv;//姓名假名
    private TextView mailTv;//邮箱
    private TextView telTv;//电话
    private TextView contactTv;//连络希望
    private TextView wishTv;//希望时间
    private RelativeLayout commitBtn;
    private RelativeLayout cancelBtn;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that builds the
     * activity (the main thread); this lets network callbacks update the UI by sending messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_NOTICE:
                    // The progress dialog opened by commitAllInfo is closed before any result is
                    // shown.
                    cancelDialog();
                    DialogFactory.showDismissDialog(ConfirmWebOrderActivity.this, (String) msg.obj, getString(R.string.dialog_ok_en));
                    break;
                case COMMIT_SUCCESS:
                    cancelDialog();
                    Intent goCodeIntent = new Intent(ConfirmWebOrderActivity.this, WebOrderCodeActivity.class);
                    goCodeIntent.putExtra("fromActivity", fromActivity);
                    goCodeIntent.putExtra("code", (String) msg.obj);
                    if (!fromActivity) {
                        goCodeIntent.putExtra("selectId", selectId);
                    }
                    ConfirmWebOrderActivity.this.startActivityForResult(goCodeIntent, COMMIT_REQUEST);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_confirm_web_order);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        setTitle(R.string.ma_main_title);
        backBtn.setOnClickListener(this);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // The caller must supply webOrderBean; every label below reads from it straight away.
        webOrderBean = (WebOrderBean) intent.getSerializableExtra("webOrderBean");
        fromActivity = intent.getBooleanExtra("fromActivity", false);
        if (!fromActivity) {
            selectId = getIntent().getStringExtra("selectId");
        }
        photoType = (TextView) findViewById(R.id.acwo_photo_type);
        photoType.setText(webOrderBean.getPhotoTypeStr());
        storeName = (TextView) findViewById(R.id.acwo_store_name);
        storeName.setText(webOrderBean.getShopName());
        dateTv = (TextView) findViewById(R.id.acwo_date);
        // Date and time are formatted for display only; commitAllInfo sends the raw getOrderDate
        // and getOrderTime values.
        dateTv.setText(CommonMethod.handleShowDate(this, webOrderBean.getOrderDate()));
        timeTv = (TextView) findViewById(R.id.acwo_time);
        timeTv.setText(CommonMethod.handleShowTime(this, webOrderBean.getOrderTime()));
        nameTv = (TextView) findViewById(R.id.acwo_name);
        nameTv.setText(webOrderBean.getUserName());
        nickNameTv = (TextView) findViewById(R.id.acwo_nick_name);
        nickNameTv.setText(webOrderBean.getUserNickName());
        mailTv = (TextView) findViewById(R.id.acwo_mail);
        mailTv.setText(webOrderBean.getEmail());
        telTv = (TextView) findViewById(R.id.acwo_tel);
        telTv.setText(webOrderBean.getTel());
        contactTv = (TextView) findViewById(R.id.acwo_contact_time);
        contactTv.setText(webOrderBean.getContactWish());
        wishTv = (TextView) findViewById(R.id.acwo_wish);
        // Day and time are joined with no separator for display, but they are sent as two separate
        // fields, teltime and telzone.
        wishTv.setText(webOrderBean.getWishDay() + webOrderBean.getWishTime());
        commitBtn = (RelativeLayout) findViewById(R.id.acwo_commit_btn);
        commitBtn.setOnClickListener(this);
        cancelBtn = (RelativeLayout) findViewById(R.id.acwo_cancel_btn);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // While isLoading is set, every tap is ignored, including back and cancel, so a commit
        // cannot be sent twice and the screen cannot be left through these buttons.
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            // backBtn shares this listener, so its id is handled here like cancel.
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.acwo_cancel_btn:
                finish();
                break;
            case R.id.acwo_commit_btn:
                commitAllInfo();
                break;
            default:
                break;
        }
    }

    private void commitAllInfo() {
        showProgressDialog();
        // Runs on its own thread alongside the POST below; nothing here waits for it.
        new Thread() {
            @Override
            public void run() {
                LambdaHelper.getWebPlans(ConfirmWebOrderActivity.this);
            }
        }.start();
        FormBody.Builder builder = new FormBody.Builder();
        // The numeric ids are turned into strings because FormBody.add takes only strings.
        builder.add("plancode", "" + webOrderBean.getPhotoType());
        builder.add("shopid", "" + webOrderBean.getShopId());
        builder.add("phototime", webOrderBean.getOrderDate());
        builder.add("sectiontime", webOrderBean.getOrderTime());
        builder.add("username", webOrderBean.getUserName());
        builder.add("usernamekana", webOrderBean.getUserNickName());
        builder.add("mailaddress", webOrderBean.getEmail());
        // The phone number is reformatted for upload; the screen shows the unformatted value.
        String tel = CommonMethod.formatUploadWebPhoneNum(webOrderBean.getTel());
        builder.add("tel", tel);
        builder.add("telconnect", webOrderBean.getContactWish());
        builder.add("teltime", webOrderBean.getWishDay());
        builder.add("telzone", webOrderBean.getWishTime());
        builder.add("memo", webOrderBean.getMemo());
        FormBody body = builder.build();
        // Both callbacks report only through sendMsg or the handler, so no view is touched from
        // the callback thread.
        OkHttpClientManager.getInstance().requestPost("https://reserve.example/webservice/orderadd", body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure shows the generic connection error.
                sendMsg(getString(R.string.common_connect_err));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse also runs for non-2xx replies; the body is parsed as JsonResultBean
                // either way, and resultCode 0 is the only success. A body that cannot be read or
                // parsed is shown as a connection error.
                try {
                    String result = response.body().string();
                    JsonResultBean bean = JSON.parseObject(result, JsonResultBean.class);
                    // On success getInfo holds the booking code; on any other resultCode it holds
                    // the message to show.
                    if (bean.getResultCode() == 0) {
                        Message message = handler.obtainMessage(COMMIT_SUCCESS);
                        message.obj = bean.getInfo();
                        handler.sendMessage(message);
                    } else {
                        sendMsg(bean.getInfo());
                    }
                } catch (Exception e) {
                    sendMsg(getString(R.string.common_connect_err));
                }
            }
        });
    }

    /**
     * Wraps text in a SHOW_NOTICE message; any thread can call it.
     */
    private void sendMsg(String msg) {
        Message message = handler.obtainMessage(SHOW_NOTICE);
        message.obj = msg;
        handler.sendMessage(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply from the code screen closes this one; any other result leaves the
        // summary open for another attempt.
        if (requestCode == COMMIT_REQUEST && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK);
            finish();
        }
    }
}
