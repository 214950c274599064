/*
 * Drives a booking form in which the user picks a photo plan, an area, a store, a date and a time,
 * then has the chosen slot checked before the next booking page opens. Each network call runs on
 * an OkHttp thread. Its callback writes the raw JSON strings (planInfo, areaList, storeInfo,
 * storeDateInfo, storeTimeInfo) and posts message codes to the handler, which does every view
 * update on the main thread. Every pick before time clears the later picks through resetInput.
 * onClick opens a later picker only once the earlier label has left its placeholder text, so the
 * form is filled in order. A progress dialog shown before a request is closed by CANCEL_DIALOG,
 * NET_ERROR or BANNER_ADDRESS.
 */
package com.peltevia.tbwest.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.activity.ChooseTimeActivity;
import com.peltevia.tbwest.activity.DateChooseActivity;
import com.peltevia.tbwest.activity.MainActivity;
import com.peltevia.tbwest.activity.WebOrderPage2Activity;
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

/**
 * Web预约信息填写页
 */

public class WebOrderFragment extends Fragment implements View.OnClickListener {

    /**
     * Message codes for the handler below. The same switch also handles
     * CommonMethod.BANNER_ADDRESS, and a Java switch rejects duplicate labels, so that constant
     * must differ from these six values.
     */
    private final static int NET_ERROR = 0;
    private final static int GET_PLAN_DESCRIP_SUCCESS = 1;
    private final static int SERVER_ERROR = 2;
    private final static int CHECK_PLAN_SUCCESS = 3;
    private final static int CANCEL_DIALOG = 4;
    private final static int INIT_PLAN_PRE = 5;

    /**
     * Request codes given to startActivityForResult by myStartActivityForResult and matched again
     * in onActivityResult to tell the date reply from the time reply.
     */
    private final static int DATE_REQUEST_CODE = 103;
    private final static int TIME_REQUEST_CODE = 104;

    /**
     * The host is cast to MainActivity in onCreateView. It supplies the progress dialog and the
     * preselected plan code, so another host activity would make the cast throw.
     */
    private MainActivity mainActivity;

    // 块1
    private RelativeLayout commitBtn;
    // 块2
    private TextView photoTypeTv;
    private LinearLayout photoTypeBtn;
    // 块3
    private TextView placeTv;
    private LinearLayout placeBtn;
    // 块4
    private TextView storeTv;
    private LinearLayout storeBtn;
    // 块5
    private TextView dateTv;
    private RelativeLayout chooseDateLayout;
    // 块6
    private RelativeLayout timeBtn;
    private TextView timeTv;

    // 详细介绍
    private TextView descrip1;
    private TextView descrip2;
    private TextView descrip3;
    private TextView descrip4;
    private TextView descrip5;
    private TextView storeDecrip;

    private ImageView bannerIv;

    /**
     * Raw JSON array strings from the server, null until their reply arrives. onClick and
     * myStartActivityForResult treat null as not loaded yet and ignore the tap.
     */
    private String areaList;
    private String planInfo;
    private String storeInfo;
    /**
     * Passed to DateChooseActivity as its "flag" extra. It is filled by the shopinfo reply for the
     * chosen store.
     */
    private String storeDateInfo;
    /**
     * Passed to ChooseTimeActivity as its "flag" extra. It is filled by the timezonelist reply for
     * the chosen store, date and plan.
     */
    private String storeTimeInfo;

    /**
     * Id of the chosen store, null until a store is picked. Requests add it as "" + shopId, so a
     * null id is sent as the text "null".
     */
    private Long shopId;
    private String photoTypeCode;
    /**
     * Code of the chosen area. It is passed straight to getStoreInfo when picked and cleared to ""
     * by resetInput(1).
     */
    private String areaCode;
    private String orderDate;
    private String orderTime;
    /**
     * Local copy of the plan code preselected by the host, used only while initPlanShow searches
     * the plan list.
     */
    private String preCode;

    /**
     * True when the host had a preselected plan code as the plan list loaded. While false,
     * initPlanActionSheet hides plans whose special flag is "1".
     */
    private boolean isSpecial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_web_order, container, false);

        mainActivity = (MainActivity) getActivity();
        // 块1
        commitBtn = (RelativeLayout) view.findViewById(R.id.fwo_commit_btn);
        commitBtn.setOnClickListener(this);
        // 块5
        chooseDateLayout = (RelativeLayout) view.findViewById(R.id.fwo_date_choose_layout);
        chooseDateLayout.setOnClickListener(this);
        // 块2
        photoTypeBtn = (LinearLayout) view.findViewById(R.id.fwo_photo_type);
        photoTypeBtn.setOnClickListener(this);
        photoTypeTv = (TextView) view.findViewById(R.id.fwo_photo_type_tv);
        // 块3
        placeBtn = (LinearLayout) view.findViewById(R.id.fwo_place_choose);
        placeBtn.setOnClickListener(this);
        placeTv = (TextView) view.findViewById(R.id.fwo_place_tv);
        // 块4
        storeTv = (TextView) view.findViewById(R.id.fwo_store_tv);
        storeBtn = (LinearLayout) view.findViewById(R.id.fwo_store_choose);
        storeBtn.setOnClickListener(this);
        // 块5
        dateTv = (TextView) view.findViewById(R.id.fwo_date_tv);
        // 块6
        timeBtn = (RelativeLayout) view.findViewById(R.id.fwo_time_layout);
        timeBtn.setOnClickListener(this);
        timeTv = (TextView) view.findViewById(R.id.fwo_time_tv);
        // 详细介绍
        descrip1 = (TextView) view.findViewById(R.id.wof_descrip1);
        descrip2 = (TextView) view.findViewById(R.id.wof_descrip2);
        descrip3 = (TextView) view.findViewById(R.id.wof_descrip3);
        descrip4 = (TextView) view.findViewById(R.id.wof_descrip4);
        descrip5 = (TextView) view.findViewById(R.id.wof_descrip5);
        storeDecrip = (TextView) view.findViewById(R.id.store_descrip);

        bannerIv = (ImageView) view.findViewById(R.id.fwo_banner);
        bannerIv.setOnClickListener(this);

        // Placeholder text until a plan description arrives, which overwrites descrip2.
        // resetInput(1) clears it.
        descrip2.setText(R.string.wof_descrip2_init_notice);

        // Starts the first request. Its reply fills the plan, area and store lists, and then
        // INIT_PLAN_PRE applies any preselected plan.
        getPlanInfo();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fwo_commit_btn:
                // Time is the last field, and its picker is reachable only after a date, so this
                // placeholder check is the only completeness test before submitting.
                if (timeTv.getText().toString().equals(getString(R.string.wof_menu_hint))) {
                    DialogFactory.showDismissDialog(getActivity(), R.string.common_input_no_completed,
                            R.string.dialog_ok_en);
                    break;
                } else {
                    mainActivity.showProgressDialog();
                    checkPlan();
                }
                break;
            case R.id.fwo_photo_type:
                // planInfo stays null until the initial reply, so taps before that do nothing.
                if (planInfo != null && !planInfo.equals("")) {
                    initPlanActionSheet();
                }
                break;
            case R.id.fwo_store_choose:
                // Before any area is chosen, storeInfo is the full shop list from the initial
                // reply. After an area pick it is replaced by that area's shops.
                if (storeInfo != null && !storeInfo.equals("")) {
                    // The store picker stays closed until a plan is chosen, because the label
                    // still shows the placeholder.
                    if (photoTypeTv.getText().toString().equals(getString(R.string.wof_menu_hint))) {
                        break;
                    }
                    initStoreSheet();
                }
                break;
            case R.id.fwo_place_choose:
                if (areaList != null && !areaList.equals("")) {
                    // The area picker also waits for a plan, because getStoreInfo sends the plan
                    // code together with the area.
                    if (photoTypeTv.getText().toString().equals(getString(R.string.wof_menu_hint))) {
                        break;
                    }
                    initAreaActionSheet();
                }
                break;
            case R.id.fwo_date_choose_layout:
                // The date picker waits for a store. It compares against wof_store_name, the text
                // resetInput restores on the store label, not against the menu placeholder.
                if (storeTv.getText().toString().equals(getString(R.string.wof_store_name))) {
                    break;
                }
                // If the shopinfo reply has not arrived, storeDateInfo is null and
                // myStartActivityForResult returns without opening anything.
                myStartActivityForResult(getActivity(), DateChooseActivity.class, DATE_REQUEST_CODE, storeDateInfo);
                break;
            case R.id.fwo_time_layout:
                if (dateTv.getText().toString().equals(getString(R.string.wof_menu_hint))) {
                    break;
                }
                // The time picker needs a chosen date and the timezonelist reply. A null
                // storeTimeInfo leaves the tap without effect.
                myStartActivityForResult(getActivity(), ChooseTimeActivity.class, TIME_REQUEST_CODE, storeTimeInfo);
                break;
            case R.id.fwo_banner:
                mainActivity.showProgressDialog();
                // The banner address is looked up on a worker thread. The result returns through
                // the handler as CommonMethod.BANNER_ADDRESS, which also closes the progress
                // dialog shown above.
                new Thread() {
                    @Override
                    public void run() {
                        CommonMethod.getBannerAddressFromXml(getActivity(), handler);
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    // 若有预选的拍摄计划，使拍摄计划选项直接定位
    private void initPlanShow() {
        // isSpecial is set to false only when the host has no preselected code. A code that
        // matches no plan still leaves it true, so special plans stay visible in the picker.
        isSpecial = true;
        if (mainActivity.preCode == null || mainActivity.preCode.equals("")) {
            isSpecial = false;
            return;
        }
        preCode = mainActivity.preCode;
        // A fresh parse of planInfo. The initial reply posts INIT_PLAN_PRE after writing planInfo,
        // so the list is present by the time this runs.
        final List<PlanListBean> planListBeanList = JSON.parseArray(planInfo, PlanListBean.class);
        if (planListBeanList == null || planListBeanList.size() < 1) {
            return;
        }
        int planSelectIndex = -1;
        // With duplicate codes, the last matching index wins.
        for (int i = 0; i < planListBeanList.size(); i++) {
            if (isSpecial && (planListBeanList.get(i).getCode()).equals(preCode)) {
                planSelectIndex = i;
            }
        }
        if (planSelectIndex != -1) {
            // A match fills the plan label, disables the plan button so the choice cannot be
            // changed, and fetches that plan's description.
            photoTypeTv.setText(planListBeanList.get(planSelectIndex).getName());
            CommonMethod.setTextColorBlackAndFold(photoTypeTv);
            photoTypeBtn.setEnabled(false);
            photoTypeCode = planListBeanList.get(planSelectIndex).getCode();
            getDescrip(photoTypeCode);
            // Both copies are cleared. A later call then finds no code, sets isSpecial false and
            // returns, so special plans are hidden from then on.
            preCode = "";
            mainActivity.preCode = "";
        }
    }

    // 初始化拍摄计划选项
    private void initPlanActionSheet() {
        // The list is parsed again on every tap, so the removals below never change planInfo
        // itself.
        final List<PlanListBean> planListBeanList = JSON.parseArray(planInfo, PlanListBean.class);
        // Example: plans with special values null, "1" and "0" show as two items, the first and
        // the third. iterator.remove avoids a ConcurrentModificationException during the loop.
        if (!isSpecial) {
            Iterator<PlanListBean> iterator = planListBeanList.iterator();
            while (iterator.hasNext()) {
                PlanListBean planListBean = iterator.next();
                if (planListBean.getSpecial() != null && planListBean.getSpecial().equals("1")) {
                    iterator.remove();
                }
            }
        }
        // If every plan was filtered out, or the list is empty, no sheet is shown.
        if (planListBeanList == null || planListBeanList.size() < 1) {
            return;
        }
        // items[i] is built from the same list index, so chooseItem maps straight back to
        // planListBeanList.
        String[] items = new String[planListBeanList.size()];
        for (int i = 0; i < planListBeanList.size(); i++) {
            items[i] = planListBeanList.get(i).getName();
        }
        MyActionSheet actionSheet = new MyActionSheet();
        actionSheet.setOnChooseItemListener(new MyActionSheet.OnChooseItemListener() {
            @Override
            public void onChooseItem(int chooseItem, Dialog dialog) {
                dialog.cancel();
                photoTypeTv.setText(planListBeanList.get(chooseItem).getName());
                // resetInput(1) does not touch photoTypeTv, so the label set just above survives
                // while descriptions, area, store, date and time return to their placeholders.
                resetInput(1);
                photoTypeCode = planListBeanList.get(chooseItem).getCode();
                CommonMethod.setTextColorBlackAndFold(photoTypeTv);
                // The description reply sends CANCEL_DIALOG, which closes this progress dialog.
                mainActivity.showProgressDialog();
                getDescrip(photoTypeCode);
            }
        });
        actionSheet.show(getActivity(), getString(R.string.wof_choose_title1), items);
    }

    // 初始化大区域选项
    private void initAreaActionSheet() {
        final List<ShopAreaBean> areaListBeanList = JSON.parseArray(areaList, ShopAreaBean.class);
        if (areaListBeanList == null || areaListBeanList.size() < 1) {
            return;
        }
        // The sheet's item index equals the list index, and the chosen index is used to look up
        // the area code.
        String[] items = new String[areaListBeanList.size()];
        for (int i = 0; i < areaListBeanList.size(); i++) {
            items[i] = areaListBeanList.get(i).getCategoryname();
        }
        MyActionSheet actionSheet = new MyActionSheet();
        actionSheet.setOnChooseItemListener(new MyActionSheet.OnChooseItemListener() {
            @Override
            public void onChooseItem(int chooseItem, Dialog dialog) {
                dialog.cancel();
                // Clears store, date and time, but keeps the chosen plan and its description.
                resetInput(2);
                placeTv.setText(areaListBeanList.get(chooseItem).getCategoryname());
                CommonMethod.setTextColorBlackAndFold(placeTv);
                areaCode = areaListBeanList.get(chooseItem).getCategorycode();
                mainActivity.showProgressDialog();
                // storeInfo is replaced by the area's shop list when the reply arrives, before the
                // spinner closes.
                getStoreInfo(areaCode);
            }
        });
        actionSheet.show(getActivity(), getString(R.string.wof_area_choose), items);
    }

    // 初始化店铺列表
    private void initStoreSheet() {
        // Parses whichever shop list is current: the initial full list, or the list for the last
        // chosen area.
        final List<ShopBean> shopBeanList = JSON.parseArray(storeInfo, ShopBean.class);
        if (shopBeanList == null || shopBeanList.size() < 1) {
            return;
        }
        String[] items = new String[shopBeanList.size()];
        for (int i = 0; i < shopBeanList.size(); i++) {
            items[i] = shopBeanList.get(i).getShopname();
        }
        MyActionSheet actionSheet = new MyActionSheet();
        actionSheet.setOnChooseItemListener(new MyActionSheet.OnChooseItemListener() {
            @Override
            public void onChooseItem(int chooseItem, Dialog dialog) {
                dialog.cancel();
                // Clears date and time, because they depend on the store.
                resetInput(3);
                String shopName = shopBeanList.get(chooseItem).getShopname();
                shopId = shopBeanList.get(chooseItem).getId();
                storeTv.setText(shopName);
                CommonMethod.setTextColorBlackAndFold(storeTv);
                // descrip3 holds plantxt3 of the chosen plan. Example: if it reads "Shop A, Shop
                // B" and "Shop C" is picked, the warning appears. An empty descrip3, before the
                // description arrives or after a reset, shows no warning.
                String allDescrip = descrip3.getText().toString();
                storeDecrip.setText("");
                if (!allDescrip.equals("") && !allDescrip.contains(shopName)) {
                    storeDecrip.setText(R.string.wof_store_contain_err);
                }
                mainActivity.showProgressDialog();
                // The request uses the shopId set a few lines above, and its reply fills
                // storeDateInfo for the date picker.
                getStoreDateInfo();
            }
        });
        actionSheet.show(getActivity(), getString(R.string.wof_store_name), items);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that finishes without a result Intent, for example after the back key, leaves
        // the form unchanged.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case DATE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the time is cleared, because a new date can offer different time slots.
                    resetInput(4);
                    orderDate = data.getStringExtra("date");
                    dateTv.setText(CommonMethod.handleShowDate(getActivity(), orderDate));
                    CommonMethod.setTextColorBlackAndFold(dateTv);
                    mainActivity.showProgressDialog();
                    // Fetches the time slots for this store, date and plan. The reply fills
                    // storeTimeInfo for the time picker.
                    getOrderTime();
                    // The changed background marks the date step as done. resetInput(3) restores
                    // the plain background.
                    chooseDateLayout.setBackgroundResource(R.drawable.web_order_one_side_corners_bg_choosed);
                }
                break;
            case TIME_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    orderTime = data.getStringExtra("time");
                    timeTv.setText(CommonMethod.handleShowTime(getActivity(), orderTime));
                    CommonMethod.setTextColorBlackAndFold(timeTv);
                    timeBtn.setBackgroundResource(R.drawable.web_order_one_side_corners_bg_choosed);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null info means the data has not loaded, so nothing starts. An empty string still starts
     * the picker, just without the "flag" extra.
     */
    private void myStartActivityForResult(Context context, Class<?> cls, int requestCode, String info) {
        if (info == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        if (!info.equals("")) {
            intent.putExtra("flag", info);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * The handler is created when the fragment is constructed and is bound to that thread's
     * Looper. Network and banner threads post here so that views are touched only on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the user left the screen has no activity to show it in.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case CANCEL_DIALOG:
                    mainActivity.cancelDialog();
                    break;
                case NET_ERROR:
                    mainActivity.cancelDialog();
                    DialogFactory.showDismissDialog(getActivity(), R.string.common_connect_err,
                            R.string.dialog_ok_en);
                    break;
                case SERVER_ERROR:
                    // SERVER_ERROR does not close the progress dialog itself; each caller also sends
                    // CANCEL_DIALOG.
                    String err = (String) msg.obj;
                    DialogFactory.showDismissDialog(getActivity(), err, getString(R.string.dialog_ok_en));
                    break;
                case GET_PLAN_DESCRIP_SUCCESS:
                    // The keys plantxt1 to plantxt5 fill descrip1 to descrip5 in order.
                    JSONObject descrip = (JSONObject) msg.obj;
                    descrip1.setText(descrip.getString("plantxt1"));
                    descrip2.setText(descrip.getString("plantxt2"));
                    descrip3.setText(descrip.getString("plantxt3"));
                    descrip4.setText(descrip.getString("plantxt4"));
                    descrip5.setText(descrip.getString("plantxt5"));
                    break;
                case CHECK_PLAN_SUCCESS:
                    // Builds the order from the stored codes, the shop id and the labels as shown.
                    // The host's "selectId" extra is forwarded unchanged.
                    Intent intent = new Intent(getActivity(), WebOrderPage2Activity.class);
                    intent.putExtra("needGetUserInfo", true);
                    WebOrderBean webOrderBean = new WebOrderBean();
                    webOrderBean.setPhotoType(photoTypeCode);
                    webOrderBean.setPhotoTypeStr(photoTypeTv.getText().toString());
                    webOrderBean.setShopId(shopId);
                    webOrderBean.setShopName(storeTv.getText().toString());
                    webOrderBean.setOrderDate(orderDate);
                    webOrderBean.setOrderTime(orderTime);
                    intent.putExtra("webOrderBean", webOrderBean);
                    intent.putExtra("selectId", getActivity().getIntent().getStringExtra("selectId"));
                    startActivity(intent);
                    break;
                case INIT_PLAN_PRE:
                    // Runs on the main thread after the initial lists are stored, because
                    // initPlanShow changes views.
                    initPlanShow();
                    break;
                // The message comes from CommonMethod.getBannerAddressFromXml. Its obj is the
                // banner address, and an empty string is treated as a connection error.
                case CommonMethod.BANNER_ADDRESS:
                    mainActivity.cancelDialog();
                    String address = (String) msg.obj;
                    if (address.equals("")) {
                        DialogFactory.showDismissDialog(getActivity(), R.string.common_connect_err,
                                R.string.dialog_ok_en);
                        break;
                    }
                    Intent intent2 = new Intent();
                    // An ACTION_VIEW intent with the parsed URI lets the system pick an app to
                    // open the banner address.
                    intent2.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(address);
                    intent2.setData(content_url);
                    startActivity(intent2);
                    break;
                default:
                    break;
            }
        }
    };

    // 获取拍摄计划信息
    private void getPlanInfo() {
        // The request body is an empty form. This dialog is closed by CANCEL_DIALOG or NET_ERROR
        // from the callback.
        mainActivity.showProgressDialog();
        FormBody.Builder builder = new FormBody.Builder();
        FormBody formBody = builder.build();
        OkHttpClientManager manager = OkHttpClientManager.getInstance();
        manager.requestPost("https://reserve.booking.example/ws/initial", formBody, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A body that fails to parse, or that gives a null result, throws into the
                    // catch below and is shown as a connection error.
                    JsonResultBean result = JSON.parseObject(response.body().string(), JsonResultBean.class);
                    // Sent before the result code is checked, so the dialog closes for both
                    // success and server errors.
                    handler.sendEmptyMessage(CANCEL_DIALOG);
                    if (result.getResultCode() == 0) {
                        JSONObject jsonObject = JSON.parseObject(result.getInfo());
                        // The three strings are written on the OkHttp thread. INIT_PLAN_PRE is
                        // posted only after these writes.
                        planInfo = jsonObject.getString("planlist");
                        areaList = jsonObject.getString("shoparealist");
                        storeInfo = jsonObject.getString("shoplist");
                        handler.sendEmptyMessage(INIT_PLAN_PRE);
                    } else {
                        sendErrorMsg(result.getInfo());
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(NET_ERROR);
                }
            }
        });
    }

    // 获取拍摄计划说明
    private void getDescrip(String photoTypeCode) {
        FormBody.Builder builder = new FormBody.Builder();
        // The description is looked up by plan code alone.
        builder.add("plancode", photoTypeCode);
        FormBody body = builder.build();
        OkHttpClientManager manager = OkHttpClientManager.getInstance();
        manager.requestPost("https://reserve.booking.example/ws/plantext", body, new Callback() {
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
                        JSONObject jsonObject = JSON.parseObject(result.getInfo());
                        Message message = handler.obtainMessage(GET_PLAN_DESCRIP_SUCCESS);
                        message.obj = jsonObject;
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

    // 获取店铺信息
    private void getStoreInfo(String shopArea) {
        FormBody.Builder builder = new FormBody.Builder();
        // 上层已限制，必然已选了拍摄计划
        builder.add("plancode", "" + photoTypeCode);
        // The reply replaces storeInfo with this area's shops, which the store picker then lists.
        builder.add("shoparea", shopArea);
        FormBody body = builder.build();
        OkHttpClientManager manager = OkHttpClientManager.getInstance();
        manager.requestPost("https://reserve.booking.example/ws/shoplist", body, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonResultBean result = JSON.parseObject(response.body().string(), JsonResultBean.class);
                    if (result.getResultCode() == 0) {
                        storeInfo = result.getInfo();
                    } else {
                        sendErrorMsg(result.getInfo());
                    }
                    // Sent once storeInfo is written, so the store field tapped after the spinner
                    // closes lists the area's shops.
                    handler.sendEmptyMessage(CANCEL_DIALOG);
                } catch (Exception e) {
                    handler.sendEmptyMessage(NET_ERROR);
                }
            }
        });
    }

    // 获取店铺拍摄日期
    private void getStoreDateInfo() {
        FormBody.Builder builder = new FormBody.Builder();
        // The Long id is sent as decimal text.
        builder.add("shopid", "" + shopId);
        FormBody body = builder.build();
        OkHttpClientManager manager = OkHttpClientManager.getInstance();
        manager.requestPost("https://reserve.booking.example/ws/shopinfo", body, new Callback() {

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
                        // The info string is kept as it arrived and passed to DateChooseActivity
                        // without being parsed here.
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

    // 获取拍摄时间
    private void getOrderTime() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("shopid", "" + shopId);
        // The time slots depend on store, date and plan together.
        builder.add("orderdate", "" + orderDate);
        builder.add("plancode", "" + photoTypeCode);
        FormBody body = builder.build();
        OkHttpClientManager manager = OkHttpClientManager.getInstance();
        manager.requestPost("https://reserve.booking.example/ws/timezonelist", body, new Callback() {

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
                        // The info string is kept as it arrived and passed to ChooseTimeActivity
                        // without being parsed here.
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

    // 检测所选时间是否可用
    private void checkPlan() {
        // The error text is built here on the main thread from the labels the user sees, not from
        // the codes that are sent.
        final String err = storeTv.getText().toString() + "の" + dateTv.getText().toString() + " "
                + timeTv.getText().toString() + getString(R.string.wof_commit_err1);
        // The check sends store, date and time only. Its reply info is ignored, and a failure
        // shows the text built above instead of the server's message.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("shopid", "" + shopId);
        builder.add("orderdate", "" + orderDate);
        builder.add("ordertime", "" + orderTime);
        FormBody body = builder.build();
        OkHttpClientManager manager = OkHttpClientManager.getInstance();
        manager.requestPost("https://reserve.booking.example/ws/ordercheck", body, new Callback() {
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
                        // On success the handler builds the WebOrderBean from the current fields
                        // and opens WebOrderPage2Activity.
                        handler.sendEmptyMessage(CHECK_PLAN_SUCCESS);
                    } else {
                        sendErrorMsg(err);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(NET_ERROR);
                }
            }
        });
    }

    // 重置所选项之后的各项输入（1:拍摄计划 2:区域 3:店铺 4:日期）
    private void resetInput(int number) {
        // The cases fall through on purpose: case n also runs every later case. Example:
        // resetInput(2) clears store, date and time but keeps the descriptions and area, and
        // resetInput(4) clears only time. Any other number does nothing.
        switch (number) {
            case 1:
                descrip1.setText("");
                descrip2.setText("");
                descrip3.setText("");
                descrip4.setText("");
                descrip5.setText("");
                placeTv.setText(R.string.wof_area_choose);
                CommonMethod.setTextColorDarkGreyAndUnfold(placeTv);
                // areaCode is cleared only when the plan changes. Later resets keep it.
                areaCode = "";
            case 2:
                storeTv.setText(R.string.wof_store_name);
                storeDecrip.setText("");
                CommonMethod.setTextColorDarkGreyAndUnfold(storeTv);
            case 3:
                dateTv.setText(R.string.wof_menu_hint);
                CommonMethod.setTextColorDarkGreyAndUnfold(dateTv);
                // Restores the plain background that onActivityResult swapped for the chosen one.
                chooseDateLayout.setBackgroundResource(R.drawable.forget_pwd_input_bg);
            case 4:
                timeTv.setText(R.string.wof_menu_hint);
                CommonMethod.setTextColorDarkGreyAndUnfold(timeTv);
                timeBtn.setBackgroundResource(R.drawable.forget_pwd_input_bg);
                break;
            default:
                break;
        }
    }

    // 弹出服务器返回的错误信息
    private void sendErrorMsg(String msg) {
        // obtainMessage takes a pooled Message. The text travels in obj, and the handler's
        // SERVER_ERROR case shows it in a dialog.
        Message message = handler.obtainMessage(SERVER_ERROR);
        message.obj = msg;
        handler.sendMessage(message);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
