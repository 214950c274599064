/*
 * Runs the first page of a web photo reservation. The user picks a plan, then an area, a store, a
 * date and a time. On create it posts to an initial endpoint and keeps the plan, area and shop
 * lists as raw JSON strings. Each later choice posts another request, and its callback either
 * stores JSON in a field or sends a message to the Handler, which does all dialog and view
 * updates. Choosing any field calls resetInput to clear the fields after it, and the date and time
 * pickers are separate activities that get the stored JSON as a "flag" extra. Commit runs an order
 * check and, if it passes, opens the second page with a WebOrderBean; this page finishes when that
 * page returns RESULT_OK.
 */
package com.peltevia.tbwest.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.JsonResultBean;
import com.peltevia.tbwest.bean.PlanListBean;
import com.peltevia.tbwest.bean.ShopAreaBean;
import com.peltevia.tbwest.bean.ShopBean;
import com.peltevia.tbwest.bean.WebOrderBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.net.OkHttpClientManager;
import com.peltevia.tbwest.view.MyActionSheet;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class WebOrderActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout commitBtn;
    private RelativeLayout timeBtn;
    private RelativeLayout chooseDateLayout;

    private LinearLayout photoTypeBtn;
    private LinearLayout placeBtn;
    private LinearLayout storeBtn;

    private TextView photoTypeTv;
    private TextView placeTv;
    private TextView storeTv;
    private TextView dateTv;
    private TextView timeTv;

    private TextView descrip1;
    private TextView descrip2;
    private TextView descrip3;
    private TextView descrip4;
    private TextView descrip5;
    private TextView storeDecrip;

    private ImageView bannerIv;

    /**
     * Raw JSON array text from the server, parsed again each time a sheet opens. A null or empty
     * value means not loaded yet, and the matching onClick case returns without doing anything.
     */
    private String planInfo;
    private String areaList;
    private String storeInfo;
    /**
     * Server JSON handed to DateChooseActivity and ChooseTimeActivity as the "flag" extra. They
     * are set to null when their request starts, and a null value stops myStartActivityForResult
     * from opening the picker.
     */
    private String storeDateInfo;
    private String storeTimeInfo;

    /**
     * Id of the chosen ShopBean. It is sent as shopId + "", so a null id goes out as the text
     * null.
     */
    private Long shopId;

    /**
     * Code of the chosen plan. It is sent to the plantext, shoplist and timezonelist requests and
     * copied into the WebOrderBean on commit.
     */
    private String photoTypeCode;
    private String areaCode;

    private String preCode; //从intent传来的plan code

    /**
     * Raw "date" and "time" strings from the picker results. They are sent unchanged to the
     * server, and only the TextViews show the formatted forms from handleShowDate and
     * handleShowTime.
     */
    private String orderDate;
    private String orderTime;

    /**
     * Request codes that let onActivityResult tell the date picker, the time picker and the second
     * reservation page apart.
     */
    private static final int DATE_REQUEST_CODE = 103;
    private static final int TIME_REQUEST_CODE = 104;
    private static final int COMMIT_REQUEST = 105;

    /**
     * Message codes for the handler. The same switch also has a case for
     * CommonMethod.BANNER_ADDRESS, so these values must stay different from it or the duplicate
     * case label will not compile.
     */
    private static final int NET_ERROR = 0;
    private static final int GET_PLAN_DESCRIP_SUCCESS = 1;
    private static final int SERVER_ERROR = 2;
    private static final int CHECK_PLAN_SUCCESS = 3;
    private static final int CANCEL_DIALOG = 4;
    private static final int INIT_PRE = 5;

    /**
     * Built while the activity is created, so it handles messages on the main thread. The OkHttp
     * callbacks and the banner thread never touch dialogs themselves; they post here instead.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case  NET_ERROR:
                    // Failure paths send only NET_ERROR and no CANCEL_DIALOG, so this case
                    // dismisses the progress dialog itself.
                    cancelDialog();
                    DialogFactory.showDismissDialog(WebOrderActivity.this, R.string.common_connect_err, R.string.dialog_ok_en);
                    break;
                case GET_PLAN_DESCRIP_SUCCESS:
                    // obj is the JSONObject parsed in getDescrip, and its five plantxt keys fill
                    // the five description rows in order.
                    JSONObject object = (JSONObject) msg.obj;
                    descrip1.setText(object.getString("plantxt1"));
                    descrip2.setText(object.getString("plantxt2"));
                    descrip3.setText(object.getString("plantxt3"));
                    descrip4.setText(object.getString("plantxt4"));
                    descrip5.setText(object.getString("plantxt5"));
                    break;
                case SERVER_ERROR:
                    // SERVER_ERROR does not cancel the dialog, because every caller of
                    // sendErrorMsg sends CANCEL_DIALOG first.
                    String response = (String) msg.obj;
                    DialogFactory.showDismissDialog(WebOrderActivity.this, response, getString(R.string.dialog_ok_en));
                    break;
                case CHECK_PLAN_SUCCESS:
                    // The codes and the id come from fields, while the plan and shop names are
                    // read from the displayed text. The bean therefore carries whatever labels the
                    // user saw when committing.
                    Intent intent = new Intent(WebOrderActivity.this, WebOrderPage2Activity.class);
                    WebOrderBean bean = new WebOrderBean();
                    bean.setPhotoType(photoTypeCode);
                    bean.setPhotoTypeStr(photoTypeTv.getText().toString());
                    bean.setShopId(shopId);
                    bean.setShopName(storeTv.getText().toString());
                    bean.setOrderDate(orderDate);
                    bean.setOrderTime(orderTime);
                    intent.putExtra("webOrderBean", bean);
                    intent.putExtra("fromActivity", true);
                    startActivityForResult(intent, COMMIT_REQUEST);
                    break;
                case CANCEL_DIALOG:
                    cancelDialog();
                    break;
                // getPlanInfo sends this after CANCEL_DIALOG and after planInfo is assigned, so
                // initPre can parse the plan list.
                case INIT_PRE:
                    initPre();
                    break;
                case CommonMethod.BANNER_ADDRESS: //banner地址获取结果
                    cancelDialog();
                    String address = (String) msg.obj;
                    // BANNER_ADDRESS carries an empty string when the address could not be
                    // fetched; any other value is opened with ACTION_VIEW in an outside app.
                    if (address.equals("")) {
                        DialogFactory.showDismissDialog(WebOrderActivity.this,
                                R.string.common_connect_err, R.string.dialog_ok_en);
                    } else {
                        Intent intent2 = new Intent();
                        intent2.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(address);
                        intent2.setData(uri);
                        startActivity(intent2);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields come from the layout set up here, and listeners are attached before
        // getPlanInfo starts. The views therefore exist before any callback message arrives.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_web_order);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        commitBtn = (RelativeLayout) findViewById(R.id.fwo_commit_btn);
        commitBtn.setOnClickListener(this);

        chooseDateLayout = (RelativeLayout) findViewById(R.id.fwo_date_choose_layout);
        chooseDateLayout.setOnClickListener(this);

        photoTypeBtn = (LinearLayout) findViewById(R.id.fwo_photo_type);
        photoTypeBtn.setOnClickListener(this);
        photoTypeTv = (TextView) findViewById(R.id.fwo_photo_type_tv);

        placeBtn = (LinearLayout) findViewById(R.id.fwo_place_choose);
        placeBtn.setOnClickListener(this);
        placeTv = (TextView) findViewById(R.id.fwo_place_tv);

        storeTv = (TextView) findViewById(R.id.fwo_store_tv);
        storeBtn = (LinearLayout) findViewById(R.id.fwo_store_choose);
        storeBtn.setOnClickListener(this);

        dateTv = (TextView) findViewById(R.id.fwo_date_tv);

        timeBtn = (RelativeLayout) findViewById(R.id.fwo_time_layout);
        timeBtn.setOnClickListener(this);
        timeTv = (TextView) findViewById(R.id.fwo_time_tv);

        descrip1 = (TextView) findViewById(R.id.wof_descrip1);
        descrip2 = (TextView) findViewById(R.id.wof_descrip2);
        // descrip2 shows an initial notice until a plan is chosen; resetInput(1) then empties it
        // and getDescrip fills it again.
        descrip2.setText(R.string.wof_descrip2_init_notice);
        descrip3 = (TextView) findViewById(R.id.wof_descrip3);
        descrip4 = (TextView) findViewById(R.id.wof_descrip4);
        descrip5 = (TextView) findViewById(R.id.wof_descrip5);
        storeDecrip = (TextView) findViewById(R.id.store_descrip);

        bannerIv = (ImageView) findViewById(R.id.awo_banner);
        bannerIv.setOnClickListener(this);

        getPlanInfo();
    }

    /**
     * Applies a plan code passed in the "plancode" extra. It searches planInfo for that code, and
     * if several entries match, the last one wins. When found, it shows the plan, disables the
     * plan button so the preset cannot be changed, and loads its description. If nothing matches,
     * the plan stays freely selectable.
     */
    private void initPre() {
        preCode = getIntent().getStringExtra("plancode");
        if (preCode != null && !preCode.equals("")) {
            List<PlanListBean> planList = JSON.parseArray(planInfo, PlanListBean.class);
            if (planList != null && planList.size() >= 1) {
                int index = -1;
                for (int i = 0; i < planList.size(); i++) {
                    if (planList.get(i).getCode().equals(preCode)) {
                        index = i;
                    }
                }
                if (index != -1) {
                    photoTypeTv.setText(planList.get(index).getName());
                    CommonMethod.setTextColorBlackAndFold(photoTypeTv);
                    photoTypeBtn.setEnabled(false);
                    photoTypeCode = planList.get(index).getCode();
                    // No progress dialog is shown for this request, but getDescrip still sends
                    // CANCEL_DIALOG, which is harmless here.
                    getDescrip(photoTypeCode);
                    preCode = "";
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // isLoading comes from BaseActivity; while it is set, every click, including back, is
        // ignored.
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;

            case R.id.fwo_commit_btn: //提交
                // Commit needs the time row to be off its hint text. Any change of plan, area,
                // store or date resets the time to the hint, so a shown time always belongs to the
                // current choices.
                if (timeTv.getText().toString().equals(getString(R.string.wof_menu_hint))) {
                    DialogFactory.showDismissDialog(WebOrderActivity.this,
                            R.string.common_input_no_completed, R.string.dialog_ok_en);
                } else {
                    showProgressDialog();
                    checkPlan();
                }
                break;

            case R.id.fwo_photo_type: //撮影プラン
                if (planInfo == null || planInfo.equals("")) { //未获取到PHOTO_TYPE,不允许进行操作
                    return;
                } else {
                    initPlanActionSheet();
                }
                break;

            case R.id.fwo_place_choose: //撮影店
                if (areaList == null || areaList.equals("")) { //未获取到areaVoList,不允许进行操作
                    return;
                } else {
                    if (!photoTypeTv.getText().toString().equals(getString(R.string.wof_menu_hint))) { //已选撮影プラン
                        initAreaActionSheet();
                    }
                }
                break;

            case R.id.fwo_store_choose: //撮影ブランド名
                if (storeInfo == null || storeInfo.equals("")) { //未获取到storeVoList,不允许进行操作
                    return;
                } else {
                    if (!photoTypeTv.getText().toString().equals(getString(R.string.wof_menu_hint))) { //已选撮影プラン
                        initStoreSheet();
                    }
                }
                break;

            case R.id.fwo_date_choose_layout: //撮影日choose
                // The store row shows the wof_store_name text until a store is picked, and
                // resetInput puts that text back.
                if (storeTv.getText().toString().equals(getString(R.string.wof_store_name))) { //撮影ブランド名未选,日历也不能选
                    return;
                } else {
                    // Nothing opens while getStoreDateInfo is still pending or has failed, because
                    // storeDateInfo is null then.
                    myStartActivityForResult(WebOrderActivity.this, DateChooseActivity.class,
                            DATE_REQUEST_CODE, storeDateInfo);
                }
                break;

            case R.id.fwo_time_layout: //撮影时間choose
                if (dateTv.getText().toString().equals(getString(R.string.wof_menu_hint))) { //未选撮影日
                    return;
                } else {
                    myStartActivityForResult(WebOrderActivity.this, ChooseTimeActivity.class,
                            TIME_REQUEST_CODE, storeTimeInfo);
                }
                break;

            case R.id.awo_banner:
                // The banner address is fetched on a background thread. The result comes back to
                // the handler as a BANNER_ADDRESS message.
                showProgressDialog();

                // The banner lookup runs on its own thread, and the handler does the dialog and
                // browser work when the result arrives.
                new Thread() {

                    @Override
                    public void run() {
                        CommonMethod.getBannerAddressFromXml(WebOrderActivity.this, handler);
                    }
                }.start();
                break;
        }
    }

    //初始化撮影プラン actionSheet
    private void initPlanActionSheet() {
        // Plans whose special value is "1" are removed before the labels are built, so "which"
        // indexes the filtered list. For example, from plans A, B(special 1) and C the sheet shows
        // A and C, and which = 1 selects C.
        final List<PlanListBean> planListBeanList = JSON.parseArray(planInfo, PlanListBean.class);
        if (planListBeanList != null && planListBeanList.size() >= 1) {
            Iterator<PlanListBean> it = planListBeanList.iterator();
            while (it.hasNext()) {
                PlanListBean item = it.next();
                if (item.getSpecial() != null && item.getSpecial().equals("1")) { //特殊情况返回值为1就表示滤掉
                    it.remove();
                }
            }

            String[] items = new String[planListBeanList.size()];
            for (int i = 0; i < planListBeanList.size(); i++) {
                items[i] = planListBeanList.get(i).getName();
            }
            MyActionSheet myActionSheet = new MyActionSheet();
            myActionSheet.setOnChooseItemListener(new MyActionSheet.OnChooseItemListener() {
                @Override
                public void onChooseItem(int which, Dialog dialog) {
                    dialog.cancel();

                    //赋值
                    photoTypeTv.setText(planListBeanList.get(which).getName());

                    // Clears the descriptions, area, store, date and time shown on screen. It
                    // leaves storeInfo, shopId and the stored date and time strings unchanged.
                    resetInput(1);

                    photoTypeCode = planListBeanList.get(which).getCode();

                    CommonMethod.setTextColorBlackAndFold(photoTypeTv);
                    // getDescrip fills the description rows again through GET_PLAN_DESCRIP_SUCCESS
                    // and dismisses this dialog through CANCEL_DIALOG.
                    showProgressDialog();
                    getDescrip(photoTypeCode);
                }
            });
            myActionSheet.show(WebOrderActivity.this, getString(R.string.wof_choose_title1), items);
        }
    }

    //初始化areaList actionSheet
    private void initAreaActionSheet() {
        // Labels come from getCategoryname and the code sent to the server from getCategorycode,
        // both taken from the same list entry.
        final List<ShopAreaBean> placeList = JSON.parseArray(areaList, ShopAreaBean.class);
        if (placeList != null && placeList.size() >= 1) {
            String[] items = new String[placeList.size()];
            for (int i = 0; i < placeList.size(); i++) {
                items[i] = placeList.get(i).getCategoryname();
            }
            MyActionSheet myActionSheet = new MyActionSheet();
            myActionSheet.setOnChooseItemListener(new MyActionSheet.OnChooseItemListener() {
                @Override
                public void onChooseItem(int which, Dialog dialog) {
                    dialog.cancel();

                    // Resets the store, date and time display; the place row is set right after,
                    // since case 2 does not touch it.
                    resetInput(2);
                    placeTv.setText(placeList.get(which).getCategoryname());
                    CommonMethod.setTextColorBlackAndFold(placeTv);
                    areaCode = placeList.get(which).getCategorycode();

                    showProgressDialog();
                    // getStoreInfo nulls storeInfo first, so the store sheet stays closed until
                    // the new area's shops arrive.
                    getStoreInfo(areaCode);
                }
            });
            myActionSheet.show(WebOrderActivity.this, getString(R.string.wof_area_choose), items);
        }
    }

    //初始化sheet
    private void initStoreSheet() {
        final List<ShopBean> shopBeanList = JSON.parseArray(storeInfo, ShopBean.class);
        if (shopBeanList != null && shopBeanList.size() >= 1) {
            String[] items = new String[shopBeanList.size()];
            for (int i = 0; i < shopBeanList.size(); i++) {
                items[i] = shopBeanList.get(i).getShopname();
            }

            MyActionSheet myActionSheet = new MyActionSheet();
            myActionSheet.setOnChooseItemListener(new MyActionSheet.OnChooseItemListener() {
                @Override
                public void onChooseItem(int which, Dialog dialog) {
                    dialog.cancel();

                    // Case 3 clears only the date and time, so the chosen plan and area stay.
                    resetInput(3);

                    String selecName = shopBeanList.get(which).getShopname();
                    shopId = shopBeanList.get(which).getId();
                    storeTv.setText(selecName);
                    CommonMethod.setTextColorBlackAndFold(storeTv);

                    // Warns when the plan's third description is not empty and does not mention
                    // the chosen shop name. For example, a description "Shops: North, East" with
                    // shop "West" shows wof_store_contain_err. An empty description never warns.
                    String shopDecrip = descrip3.getText().toString();
                    storeDecrip.setText("");
                    if (!shopDecrip.equals("") && !shopDecrip.contains(selecName)) { //店說明不为空且不含该店名
                        storeDecrip.setText(R.string.wof_store_contain_err);
                    }

                    showProgressDialog();
                    // Fetches the store's date data; until it arrives, storeDateInfo is null and
                    // the date picker will not open.
                    getStoreDateInfo();
                }
            });
            myActionSheet.show(WebOrderActivity.this, getString(R.string.wof_store_name), items);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the null data test, so an OK result from the second page ends this page
        // even when it sends no data.
        if (requestCode == COMMIT_REQUEST && resultCode == Activity.RESULT_OK) {
            finish();
            return;
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case DATE_REQUEST_CODE://选完日期返回的结果
                if (resultCode == Activity.RESULT_OK) {
                    // Case 4 clears only the time, because the earlier time slots belonged to the
                    // previous date.
                    resetInput(4);
                    orderDate = data.getStringExtra("date");
                    dateTv.setText(CommonMethod.handleShowDate(WebOrderActivity.this, orderDate));
                    CommonMethod.setTextColorBlackAndFold(dateTv);
                    chooseDateLayout.setBackgroundResource(R.drawable.web_order_one_side_corners_bg_choosed);
                    showProgressDialog();
                    // The time picker stays closed until timezonelist answers, because
                    // getOrderTime first sets storeTimeInfo to null.
                    getOrderTime();
                }
                break;

            case TIME_REQUEST_CODE: //选完时间返回的结果
                if (resultCode == Activity.RESULT_OK) {
                    // Picking a time resets nothing; it only fills the last field.
                    orderTime = data.getStringExtra("time");
                    timeTv.setText(CommonMethod.handleShowTime(WebOrderActivity.this, orderTime));
                    CommonMethod.setTextColorBlackAndFold(timeTv);
                    timeBtn.setBackgroundResource(R.drawable.web_order_one_side_corners_bg_choosed);
                }
                break;
        }
    }

    /**
     * A null flag starts nothing. An empty flag starts the picker without a "flag" extra, and any
     * other value is passed as that extra.
     */
    private void myStartActivityForResult(Context context, Class<?> classT, int requestCode, String flag) {
        if (flag == null) {
            return;
        }
        Intent intent = new Intent(context, classT);
        if (!flag.equals("")) {
            intent.putExtra("flag", flag);
        }
        startActivityForResult(intent, requestCode);
    }

    //获取撮影案内信息
    private void getPlanInfo() {
        // Posts an empty form. On success all three lists are replaced from the "planlist",
        // "shoparealist" and "shoplist" keys. Any exception while reading or parsing the body is
        // reported as NET_ERROR.
        showProgressDialog();

        String url = "https://reserve.photo-studio.example/reserveWS/initial";
        FormBody formBody = new FormBody.Builder()
                .build();

        OkHttpClientManager.getInstance().requestPost(url, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JsonResultBean result = JSON.parseObject(response.body().string(), JsonResultBean.class);
                    if (result.getResultCode() == 0) {
                        JSONObject object = JSON.parseObject(result.getInfo());
                        planInfo = object.getString("planlist");
                        areaList = object.getString("shoparealist");
                        storeInfo = object.getString("shoplist");

                        handler.sendEmptyMessage(CANCEL_DIALOG);
                        // INIT_PRE is queued after CANCEL_DIALOG, so the preset plan is applied
                        // once the dialog is gone.
                        handler.sendEmptyMessage(INIT_PRE);
                    } else {
                        handler.sendEmptyMessage(CANCEL_DIALOG);
                        sendErrorMsg(result.getInfo()); //通知并显示后台返回错误信息
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(NET_ERROR);
                }
            }
        });
    }

    //获取撮影案内描述
    private void getDescrip(final String code) {
        // Posts the plan code. CANCEL_DIALOG is sent right after parsing, before resultCode is
        // checked, so both success and a server error dismiss the dialog.
        FormBody formBody = new FormBody.Builder()
                .add("plancode", code)
                .build();

        String url = "https://reserve.photo-studio.example/reserveWS/plantext";

        OkHttpClientManager.getInstance().requestPost(url, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonResultBean result = JSON.parseObject(response.body().string(), JsonResultBean.class);
                    handler.sendEmptyMessage(CANCEL_DIALOG);
                    if (result.getResultCode() == 0) {
                        JSONObject object = JSON.parseObject(result.getInfo());
                        // obtainMessage ties the message to this handler, and obj carries the
                        // parsed object to the GET_PLAN_DESCRIP_SUCCESS case.
                        Message message = handler.obtainMessage(GET_PLAN_DESCRIP_SUCCESS);
                        message.obj = object;
                        handler.sendMessage(message);
                    } else {
                        sendErrorMsg(result.getInfo());
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(NET_ERROR);
                }
            }
        });
    }

    //获取区域内店舗列表
    private void getStoreInfo(String shopArea) {
        storeInfo = null; // the shops of an earlier area must not stay when this request fails
        // The shop list depends on both the plan and the area, so photoTypeCode must already be
        // set when this runs.
        FormBody formBody = new FormBody.Builder()
                .add("plancode", photoTypeCode)
                .add("shoparea", shopArea)
                .build();
        String url = "https://reserve.photo-studio.example/reserveWS/shoplist";

        OkHttpClientManager.getInstance().requestPost(url, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonResultBean result = JSON.parseObject(response.body().string(), JsonResultBean.class);
                    handler.sendEmptyMessage(CANCEL_DIALOG);
                    if (result.getResultCode() == 0) {
                        // On success the raw info string becomes the new shop list for
                        // initStoreSheet; on error it stays null.
                        storeInfo = result.getInfo();
                    } else {
                        sendErrorMsg(result.getInfo());
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(NET_ERROR);
                }
            }
        });
    }

    //获取指定店舗信息
    private void getStoreDateInfo() {
        storeDateInfo = null; // the dates of an earlier store must not stay when this request fails
        // Only the shop id is sent, and the reply text is stored as is for DateChooseActivity.
        FormBody formBody = new FormBody.Builder()
                .add("shopid", shopId + "")
                .build();
        String url = "https://reserve.photo-studio.example/reserveWS/shopinfo";

        OkHttpClientManager.getInstance().requestPost(url, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonResultBean result = JSON.parseObject(response.body().string(), JsonResultBean.class);
                    handler.sendEmptyMessage(CANCEL_DIALOG);
                    if (result.getResultCode() == 0) {
                        // This string is what the date picker gets; on a server error it stays
                        // null and the date row does nothing.
                        storeDateInfo = result.getInfo();
                    } else {
                        sendErrorMsg(result.getInfo());
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(NET_ERROR);
                }
            }
        });
    }

    //获取指定日期撮影可能时間帯
    private void getOrderTime() {
        storeTimeInfo = null; // the times of an earlier date must not stay when this request fails
        // Sends the shop, the raw picker date and the plan code, so the time slots depend on all
        // three choices.
        FormBody formBody = new FormBody.Builder()
                .add("shopid", shopId + "")
                .add("orderdate", orderDate + "")
                .add("plancode", photoTypeCode)
                .build();
        String url = "https://reserve.photo-studio.example/reserveWS/timezonelist";

        OkHttpClientManager.getInstance().requestPost(url, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonResultBean result = JSON.parseObject(response.body().string(), JsonResultBean.class);
                    handler.sendEmptyMessage(CANCEL_DIALOG);
                    if (result.getResultCode() == 0) {
                        // This string is what the time picker gets; on a server error it stays
                        // null and the time row does nothing.
                        storeTimeInfo = result.getInfo();
                    } else {
                        sendErrorMsg(result.getInfo());
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(NET_ERROR);
                }
            }
        });
    }

    //检查预约
    private void checkPlan() {
        // Sends the shop, date and time raw strings as form fields for the server to check the
        // slot.
        FormBody formBody = new FormBody.Builder()
                .add("shopid", shopId + "")
                .add("orderdate", orderDate + "")
                .add("ordertime", orderTime + "")
                .build();
        String url = "https://reserve.photo-studio.example/reserveWS/ordercheck";

        OkHttpClientManager.getInstance().requestPost(url, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonResultBean result = JSON.parseObject(response.body().string(), JsonResultBean.class);
                    handler.sendEmptyMessage(CANCEL_DIALOG);
                    if (result.getResultCode() == 0) {
                        handler.sendEmptyMessage(CHECK_PLAN_SUCCESS);
                    } else {
                        // On rejection the server's info is not used. The message is built from
                        // the displayed store, date and time plus wof_commit_err1, for example
                        // "StoreA" + "の" + "date" + " " + "time" + that suffix.
                        String err = "";
                        err += storeTv.getText().toString();
                        err += "の";
                        err += dateTv.getText().toString();
                        err += " ";
                        err += timeTv.getText().toString();
                        err += getString(R.string.wof_commit_err1);
                        sendErrorMsg(err);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(NET_ERROR);
                }
            }
        });
    }

    //重置input
    private void resetInput(int flag) {
        switch (flag) {
            case 1: //选择撮影プラン
                descrip1.setText("");
                descrip2.setText("");
                descrip3.setText("");
                descrip4.setText("");
                descrip5.setText("");

                placeTv.setText(R.string.wof_area_choose);
                CommonMethod.setTextColorDarkGreyAndUnfold(placeTv);
                // Only the area code is blanked here; storeInfo and shopId keep their earlier
                // values until a new area or store is chosen.
                areaCode = "";

                storeTv.setText(R.string.wof_store_name);
                storeDecrip.setText("");
                CommonMethod.setTextColorDarkGreyAndUnfold(storeTv);

                dateTv.setText(R.string.wof_menu_hint);
                CommonMethod.setTextColorDarkGreyAndUnfold(dateTv);
                // Returns the date row to its unselected background, undoing the change made in
                // onActivityResult.
                chooseDateLayout.setBackgroundResource(R.drawable.forget_pwd_input_bg);
                break;

            case 2: //changeOption选择区域
                storeTv.setText(R.string.wof_store_name);
                storeDecrip.setText("");
                CommonMethod.setTextColorDarkGreyAndUnfold(storeTv);

                dateTv.setText(R.string.wof_menu_hint);
                CommonMethod.setTextColorDarkGreyAndUnfold(dateTv);
                chooseDateLayout.setBackgroundResource(R.drawable.forget_pwd_input_bg);
                break;

            case 3: //changeOption选择撮影ブランド名
                dateTv.setText(R.string.wof_menu_hint);
                CommonMethod.setTextColorDarkGreyAndUnfold(dateTv);
                chooseDateLayout.setBackgroundResource(R.drawable.forget_pwd_input_bg);
                break;

            case 4: //changeOption选择撮影日
                break;

            default:
                return;
        }

        // Shared by cases 1 to 4, since every earlier choice makes an existing time invalid.
        timeTv.setText(R.string.wof_menu_hint);
        CommonMethod.setTextColorDarkGreyAndUnfold(timeTv);
        timeBtn.setBackgroundResource(R.drawable.forget_pwd_input_bg);
    }

    /**
     * Wraps the text in a SERVER_ERROR message so the dialog is shown on the handler's thread.
     */
    private void sendErrorMsg(String response) {
        Message message = handler.obtainMessage(SERVER_ERROR);
        message.obj = response;
        handler.sendMessage(message);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any progress dialog when the page loses focus, for example when the picker,
        // the second page or the banner's browser opens.
        cancelDialog();
    }
}
