/*
 * Runs the sign-in screen: it collects an id and password, lets the user toggle password
 * visibility and remembered login, and offers a side drawer with registration, guide, browser and
 * store links. A login click fetches a Firebase push token on a worker thread, then posts the
 * credentials to an online-store confirm endpoint. For a confirmed member it sets that member's
 * box account password through LambdaHelper and commits the login with the returned box email; on
 * any store failure it commits the typed credentials directly. Worker threads and network
 * callbacks post codes to one Handler, whose cases chain each step into the next and finally open
 * MainActivity, with turtleBoxEmail as the state those steps share.
 */
package com.peltevia.tbwest.activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.EcConfirmResult;
import com.peltevia.tbwest.bean.EcResultBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.net.OkHttpClientManager;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Both storage permissions are requested together in init whenever write access has not been
     * granted.
     */
    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Echoed back to onRequestPermissionsResult, which hands it to the superclass without checking
     * it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 443;

    private DrawerLayout mainDrawer;
    private RelativeLayout drawerBtn1, drawerBtn2, drawerBtn3, drawerBtn5;
    private ImageView ecAsyncBtn;
    private ImageView loginBtn, registerBtn, autoLogin, isShowPwdIv, guideBtn;
    private EditText inputIdEt, inputPwdEt;
    /**
     * isAutoLogin mirrors the remembered-login preference and is flipped by the check image;
     * isShowPwd tracks whether the password field shows plain text, and starts false in init.
     */
    private boolean isAutoLogin, isShowPwd;
    /**
     * Read from the launching intent; it is cleared once the update dialog is shown, otherwise it
     * is forwarded to MainActivity on a successful login.
     */
    private boolean needUpdate;
    private TextView versionTv;
    /**
     * Stored by getForgotPasswordCode and resumed in onActivityResult, so it must be set before
     * ForgetPwdActivity returns a result.
     */
    private ForgotPasswordContinuation forgotPasswordContinuation;

    /**
     * Message codes for handler; each value is distinct so exactly one switch case runs per
     * message. COMMIT_FAIL and FROM_REG are also sent through CommonMethod.sendMsg, and
     * commitLoginInfo is handed this handler.
     */
    private static final int COMMIT_SUCCESS = 0;
    private static final int COMMIT_FAIL = 1;
    private static final int FROM_REG = 2;
    private static final int GET_TOKEN = 3;
    private static final int CHANGE_PASSWORD_SUCCESS = 4;
    private static final int EC_CHECK_SUCCESS = 5;
    private static final int EC_FAIL = 6;

    /**
     * Account id of the login in progress: the store's box email after a confirmed store check, or
     * the typed id after a store failure. COMMIT_SUCCESS compares it with the saved id and then
     * saves it.
     */
    private String turtleBoxEmail = "";

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_FORGET_PWD = 100;
    private static final int REQUEST_CODE_REG_PWD = 101;
    private static final int REQUEST_CODE_GUIDE = 102;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it binds to the main looper and every case below runs on the UI thread, even when posted
     * from worker threads or network callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Final step of a login; msg.obj carries the selected id string put into the
                // MainActivity intent.
                case COMMIT_SUCCESS:
                    cancelDialog();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("selectId", (String) msg.obj);
                    // This comparison must run before setUserId overwrites the saved id. For
                    // example, saved "a" and session "b" gives isDiffId true, while the same id on
                    // both sides gives false.
                    if (turtleBoxEmail.equals(SharePreHelper.getUerId(LoginActivity.this))) {
                        intent.putExtra("isDiffId", false);
                    } else {
                        intent.putExtra("isDiffId", true);
                    }
                    intent.putExtra("needUpdate", needUpdate);
                    SharePreHelper.setUserId(LoginActivity.this, turtleBoxEmail);
                    // The password saved is whatever is in the field at the moment of success,
                    // which is the one that was sent.
                    SharePreHelper.setUserPwd(LoginActivity.this, inputPwdEt.getText().toString());
                    clearOldVersionData();
                    // CLEAR_TOP together with finish removes this login screen, so Back from
                    // MainActivity does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;

                case COMMIT_FAIL:
                    cancelDialog();
                    DialogFactory.showDismissDialog(LoginActivity.this, (String) msg.obj, getString(R.string.dialog_ok_en));
                    break;

                // Registration result: opens MainActivity as a new account, always marked as a
                // different id, and unlike COMMIT_SUCCESS it saves no id or password.
                case FROM_REG:
                    cancelDialog();
                    Intent intent1 = new Intent(LoginActivity.this, MainActivity.class);
                    intent1.putExtra("selectId", (String) msg.obj);
                    intent1.putExtra("isDiffId", true);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    clearOldVersionData();
                    startActivity(intent1);
                    finish();
                    break;

                // Posted by getToken whether or not a token was obtained, so login always proceeds
                // to the store check.
                case GET_TOKEN:
                    showProgressDialog();
                    ecCheck();
                    break;

                // The box password now matches the typed one, so the login is committed with the
                // box email from msg.obj and the typed password.
                case CHANGE_PASSWORD_SUCCESS:
                    CommonMethod.commitLoginInfo(LoginActivity.this, (String) msg.obj, inputPwdEt.getText().toString(), handler);
                    break;

                case EC_CHECK_SUCCESS:
                    changeUserPwd((String) msg.obj);
                    break;

                // Any store-check failure falls back to logging in with the typed id itself.
                case EC_FAIL:
                    handleEcFail();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_login);
        // Runs before init so token handling starts as soon as the screen is created.
        closePush();
        init();
    }

    private void init() {
        isShowPwd = false;
        // Stored user info is cleared on every entry to this screen, before the saved credentials
        // are read below.
        SharePreHelper.clearUserInfo(this);
        Intent intent = getIntent();
        // logout decides whether saved credentials are wiped after prefilling; needUpdate decides
        // whether the update prompt appears.
        boolean isLogout = intent.getBooleanExtra("logout", false);
        needUpdate = intent.getBooleanExtra("needUpdate", false);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        setTitle(R.string.ma_main_title);
        backBtn.setVisibility(View.GONE);
        mainTitle.setTextColor(Color.WHITE);
        mainDrawer = (DrawerLayout)findViewById(R.id.al_drawer_layout);
        rightBtn.setOnClickListener(this);
        loginBtn = (ImageView)findViewById(R.id.cl_login_btn);
        loginBtn.setOnClickListener(this);
        registerBtn = (ImageView)findViewById(R.id.cl_register_btn);
        registerBtn.setOnClickListener(this);
        inputIdEt = (EditText)findViewById(R.id.cl_input_id_et);
        inputPwdEt = (EditText)findViewById(R.id.cl_input_pwd_et);
        autoLogin = (ImageView)findViewById(R.id.cl_login_check);
        autoLogin.setOnClickListener(this);
        isShowPwdIv = (ImageView)findViewById(R.id.cl_is_show_pwd);
        isShowPwdIv.setOnClickListener(this);
        drawerBtn1 = (RelativeLayout)findViewById(R.id.al_drawer_layout1);
        drawerBtn1.setOnClickListener(this);
        drawerBtn2 = (RelativeLayout)findViewById(R.id.al_drawer_layout2);
        drawerBtn2.setOnClickListener(this);
        drawerBtn3 = (RelativeLayout)findViewById(R.id.al_drawer_layout3);
        drawerBtn3.setOnClickListener(this);
        drawerBtn5 = (RelativeLayout)findViewById(R.id.al_drawer_layout5);
        drawerBtn5.setOnClickListener(this);
        versionTv = (TextView)findViewById(R.id.al_drawer_version_tv);
        versionTv.setText(getString(R.string.common_version) + CommonMethod.getVersion(this));
        guideBtn = (ImageView)findViewById(R.id.cl_guide_btn);
        guideBtn.setOnClickListener(this);
        ecAsyncBtn = (ImageView)findViewById(R.id.el_ec_btn);
        ecAsyncBtn.setOnClickListener(this);

        isAutoLogin = SharePreHelper.isAutoLogin(this);

        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only the write permission is checked, but both read and write are requested; the outcome
        // is not acted on here.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }


        // Remembered login only prefills the fields; no login is started, so the user still taps
        // the login button.
        if (isAutoLogin) {
            autoLogin.setImageResource(R.mipmap.checked);

            String ecId = SharePreHelper.getECId(this);
            String ecPwd = SharePreHelper.getECPWD(this);
            // Store credentials win when both are saved; if either is empty, the box account's
            // saved id and password are used instead. For example, a saved store id with an empty
            // store password falls back to the box id and password.
            if (ecId.equals("") || ecPwd.equals("")) {
                String boxId = SharePreHelper.getUerId(this);
                String boxPwd = SharePreHelper.getUserPwd(this);
                inputIdEt.setText(boxId);
                inputPwdEt.setText(boxPwd);
            } else {
                inputIdEt.setText(ecId);
                inputPwdEt.setText(ecPwd);
            }

            // Wiping happens after prefilling, so after a logout the fields still show the last
            // credentials while nothing stays saved until the next successful login.
            if (isLogout) {
                SharePreHelper.setUserId(this, "");
                SharePreHelper.setUserPwd(this, "");
                SharePreHelper.setECId(this, "");
                SharePreHelper.setECPWD(this, "");
            }

        } else {
            autoLogin.setImageResource(R.mipmap.uncheck);
            // The update prompt appears only on the non-remembered path; needUpdate is reset first
            // so it is not forwarded as true to MainActivity later.
            if (needUpdate) {
                needUpdate = false;
                updateDialog();
            }
        }

        // Runs last, so the web order screen opens on top of a fully set-up login screen.
        handleWebOrder();
    }

    private void closePush() {
        // handleToken runs with flag 0 on its own thread, keeping the call off the main thread
        // during onCreate.
        new Thread() {
            @Override
            public void run() {
                CommonMethod.handleToken(LoginActivity.this, 0);
            }
        }.start();
    }

    private void handleWebOrder() {
        Intent intent = getIntent();
        String planCode = intent.getStringExtra("plancode");
        // Both null and empty plancode extras are ignored; only a non-empty code opens
        // WebOrderActivity, which receives it unchanged.
        if (planCode != null && !planCode.equals("")) {
            Intent intent1 = new Intent(this, WebOrderActivity.class);
            intent1.putExtra("plancode", planCode);
            startActivity(intent1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // isLoading belongs to the base class; while it is set, every click, drawer items
        // included, is ignored.
        if (isLoading) {
            return;
        }

        switch (v.getId()) {

            // Drawer items close the drawer first so it is not left open behind the browser or the
            // next screen.
            case R.id.al_drawer_layout1:
                mainDrawer.closeDrawer(Gravity.END);
                CommonMethod.jumpTOBrowser(this, "https://reserve.company.example/order/web-order");
                break;

            case R.id.al_drawer_layout2:
                mainDrawer.closeDrawer(Gravity.END);
                jumpGuideForResult();
                break;

            case R.id.al_drawer_layout3:
                mainDrawer.closeDrawer(Gravity.END);
                CommonMethod.jumpTOBrowser(this, "http://www.company.example/");
                break;

            // Same registration flow as the register button, returning through
            // REQUEST_CODE_REG_PWD.
            case R.id.al_drawer_layout5:
                startActivityForResult(new Intent(this, RegisterEmailActivity.class), REQUEST_CODE_REG_PWD);
                break;

            // The title bar's right button toggles the end-side drawer.
            case R.id.base_top_right_btn:
                if (mainDrawer.isDrawerOpen(Gravity.END)) {
                    mainDrawer.closeDrawer(Gravity.END);
                } else {
                    mainDrawer.openDrawer(Gravity.END);
                }
                break;

            case R.id.cl_guide_btn:
                mainDrawer.closeDrawer(Gravity.END);
                CommonMethod.jumpTOBrowser(this, "https://www.company.example/guidance/app/q_a_sp/");
                break;

            case R.id.cl_is_show_pwd:

                // Toggling swaps the field between masked and plain text, and the check image
                // follows the state.
                if (isShowPwd) {
                    isShowPwd = false;
                    isShowPwdIv.setImageResource(R.mipmap.uncheck);
                    inputPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isShowPwd = true;
                    isShowPwdIv.setImageResource(R.mipmap.checked);
                    inputPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;

            case R.id.cl_login_btn:

                // Validation shows its own dialog on empty input, so nothing else is needed when
                // it returns false.
                if (checkLoginInputInfo()) {
                    getToken();
                }
                break;

            case R.id.cl_login_check:

                // The new state is saved at once, so it holds even if no login follows.
                if (isAutoLogin) {
                    isAutoLogin = false;
                    autoLogin.setImageResource(R.mipmap.uncheck);
                    SharePreHelper.setUserIsAutoLogin(this, isAutoLogin);
                } else {
                    isAutoLogin = true;
                    autoLogin.setImageResource(R.mipmap.checked);
                    SharePreHelper.setUserIsAutoLogin(this, isAutoLogin);
                }
                break;

            case R.id.cl_register_btn:
                startActivityForResult(new Intent(this, RegisterEmailActivity.class), REQUEST_CODE_REG_PWD);
                break;

            case R.id.el_ec_btn:
                mainDrawer.closeDrawer(Gravity.END);
                normalJumpActivity(ECActivity.class);
                break;
        }
    }

    /**
     * Start of the login chain; the progress dialog is shown before the worker thread starts.
     */
    private void getToken() {

        showProgressDialog();

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The token is saved only when non-empty; otherwise the previously saved token
                    // is left as it is.
                    String token = FirebaseInstanceId.getInstance().getToken();
                    if (token != null && !token.equals("")) {
                        SharePreHelper.setTokenInfo(LoginActivity.this, token);
                    }
                    // Posted to handler rather than calling ecCheck here, so the next step starts
                    // on the UI thread where the fields are read.
                    handler.sendEmptyMessage(GET_TOKEN);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Login goes on without a push token, as when none is available.
                    handler.sendEmptyMessage(GET_TOKEN);
                }
            }
        }.start();
    }

    /**
     * xmlFlag "0" is passed to FirstGuideActivity; a RESULT_OK from it leads to registration in
     * onActivityResult.
     */
    private void jumpGuideForResult() {
        Intent intent = new Intent(this, FirstGuideActivity.class);
        intent.putExtra("xmlFlag", "0");
        startActivityForResult(intent, REQUEST_CODE_GUIDE);
    }

    /**
     * Confirms the typed credentials against the store; the outcome reaches handler as
     * EC_CHECK_SUCCESS carrying the box email, or as EC_FAIL.
     */
    private void ecCheck() {
        String url = "https://online-store.example/api/customer_confirm";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("member_id", inputIdEt.getText().toString());
        jsonObject.put("password", inputPwdEt.getText().toString());

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());

        // Neither callback touches views directly; both report through handler.
        OkHttpClientManager.getInstance().requestPost(url, requestBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(EC_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A missing body, unparsable JSON or a null result throws and is caught below
                    // as EC_FAIL.
                    String jsonStr = response.body().string();
                    EcResultBean<EcConfirmResult> ecResultBean = JSON.parseObject(jsonStr, new TypeReference<EcResultBean<EcConfirmResult>>() {});

                    boolean isOk = false;

                    // Success needs both status 201 and res_status 1; status 201 with res_status
                    // 0, or any other status, leaves isOk false and ends as EC_FAIL.
                    if (ecResultBean.getStatus() == 201) {
                        if (ecResultBean.getResult().getRes_status() == 1) {
                            isOk = true;
                            // Confirmed store credentials are saved so init can prefill them on
                            // the next remembered login.
                            SharePreHelper.setECId(LoginActivity.this, inputIdEt.getText().toString());
                            SharePreHelper.setECPWD(LoginActivity.this, inputPwdEt.getText().toString());
                            Message msg = handler.obtainMessage(EC_CHECK_SUCCESS);
                            // turtleBoxEmail is set before the message is sent, so it is ready
                            // when COMMIT_SUCCESS compares it.
                            turtleBoxEmail = ecResultBean.getResult().getBoxmail();
                            msg.obj = turtleBoxEmail;
                            handler.sendMessage(msg);
                        }
                    }

                    if (!isOk) {
                        handler.sendEmptyMessage(EC_FAIL);
                    }

                } catch (Exception e) {
                    handler.sendEmptyMessage(EC_FAIL);
                }
            }
        });
    }

    /**
     * Treats the typed id as the box account id and commits the typed credentials, skipping the
     * password step.
     */
    private void handleEcFail() {
        turtleBoxEmail = inputIdEt.getText().toString();
        CommonMethod.commitLoginInfo(this, inputIdEt.getText().toString(), inputPwdEt.getText().toString(), handler);
    }

    /**
     * Runs on a worker thread because LambdaHelper is called synchronously for its boolean result;
     * a false result and an exception both end in COMMIT_FAIL with the connection error text.
     */
    private void changeUserPwd(String boxEmail) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject postData = new JSONObject();
                    postData.put("username", boxEmail);
                    postData.put("password", inputPwdEt.getText().toString());

                    // The box account's password is set to the typed store password, so the commit
                    // that follows uses one password for both.
                    boolean isOk = LambdaHelper.adminSetUserPassword(LoginActivity.this, postData);
                    if (isOk) {
                        Message msg = handler.obtainMessage(CHANGE_PASSWORD_SUCCESS);
                        msg.obj = boxEmail;
                        handler.sendMessage(msg);
                    } else {
                        CommonMethod.sendMsg(COMMIT_FAIL, getString(R.string.common_connect_err), handler);
                    }

                } catch (Exception e) {
                    CommonMethod.sendMsg(COMMIT_FAIL, getString(R.string.common_connect_err), handler);
                }


            }
        }.start();

    }

    /**
     * Keeps the continuation for onActivityResult and passes the code's destination and delivery
     * medium on to ForgetPwdActivity.
     */
    private void getForgotPasswordCode(ForgotPasswordContinuation forgotPasswordContinuation) {

        this.forgotPasswordContinuation = forgotPasswordContinuation;

        Intent intent = new Intent(this, ForgetPwdActivity.class);
        intent.putExtra("destination", forgotPasswordContinuation.getParameters().getDestination());
        intent.putExtra("deliveryMed", forgotPasswordContinuation.getParameters().getDeliveryMedium());
        startActivityForResult(intent, REQUEST_CODE_FORGET_PWD);
    }

    //校验登录信息是否输入
    private boolean checkLoginInputInfo() {

        if (inputIdEt.getText().toString().isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.la_input_err1, R.string.dialog_ok_en);
            return false;
        }

        if (inputPwdEt.getText().toString().isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.rma_input_err1, R.string.dialog_ok_en);
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second Back leaves the screen.
        if (mainDrawer.isDrawerOpen(Gravity.END)) {
            mainDrawer.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_FORGET_PWD:
                if (resultCode == RESULT_OK) {
                    String newPass = data.getStringExtra("newPass");
                    String smsCode = data.getStringExtra("code");
                    // The task continues only when both the new password and the code are
                    // non-empty; otherwise nothing happens and no progress dialog is shown.
                    if (newPass != null && smsCode != null && !newPass.isEmpty() && !smsCode.isEmpty()) {
                        showProgressDialog();
                        forgotPasswordContinuation.setPassword(newPass);
                        forgotPasswordContinuation.setVerificationCode(smsCode);
                        forgotPasswordContinuation.continueTask();
                    }
                }
                break;

            case REQUEST_CODE_REG_PWD:

                // data is checked for null because an OK result must carry selectId for the
                // FROM_REG step.
                if (resultCode == RESULT_OK && data != null) {
                    CommonMethod.sendMsg(FROM_REG, data.getStringExtra("selectId"), handler);
                }
                break;

            case REQUEST_CODE_GUIDE:

                // Finishing the guide with OK leads straight into registration.
                if (resultCode == RESULT_OK) {
                    startActivityForResult(new Intent(this, RegisterEmailActivity.class), REQUEST_CODE_REG_PWD);
                }
                break;
        }
    }

    private void normalJumpActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    private void updateDialog() {

        // Offered only from init when remembered login is off; the cancel callback does nothing.
        new MaterialDialog.Builder(this)
                .content(R.string.la_need_update)
                .positiveText(R.string.dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // A failure to start the viewer, such as no app handling the link, is
                        // caught and ignored.
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=APP_PACKAGE_ID");
                            intent.setData(content_url);
                            startActivity(intent);
                        } catch (Exception e) {}
                    }
                })
                .negativeText(R.string.dialog_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked; the permission outcome is left to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void testNotify(NotificationManager notificationManager) {



    }

    public String getChannelId(NotificationManager notificationManager) {
        // Channel id "1" is the same id sendNotification posts to, and that id is what is
        // returned.
        NotificationChannel mChannel = new NotificationChannel("1", "com.mmc.tj", NotificationManager.IMPORTANCE_DEFAULT);
        //是否开启通知指示灯
        mChannel.enableLights(true);
        //指示灯颜色
        mChannel.setLightColor(Color.RED);
        //是否在久按桌面图标时显示此渠道的通知
        mChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(mChannel);
        return mChannel.getId();
    }

    private void sendNotification(String messageBody) {
        // Tapping the notification opens the app's launch activity; FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing pending intent with request code 0.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "1";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("FCM Message")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Oreo on, a channel must exist before notify; creating channel "1" again on each
            // call is accepted by the platform.
            notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel1",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Blanks the saved image, album and video info before MainActivity opens, on both the login
     * and the registration paths.
     */
    private void clearOldVersionData() {
        SharePreHelper.setImgInfo(this, "");
        SharePreHelper.setAlbumInfo(this, "");
        SharePreHelper.setVideoInfo(this, "");
    }
}
