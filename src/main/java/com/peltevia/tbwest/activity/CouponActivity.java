/*
 * Loads the signed-in user's coupons and lists those valid today, sorted by sortNo. onCreate calls
 * initSub, which uses the stored user id ("sub") or first fetches it from the Cognito user pool;
 * both paths end in initCouponData. initCouponData runs getCouponList on a worker thread; that
 * method saves the raw JSON through SharePreHelper and signals the handler. On success, showList
 * reads that saved JSON back, replaces the cached coupon table in DBHelper, filters and sorts,
 * then binds CouponListAdapter with sub. Because the list passes through SharePreHelper, showList
 * always shows what was last saved there.
 */
package com.peltevia.tbwest.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.CouponListAdapter;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.CouponBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.db.DBHelper;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CouponActivity extends BaseActivity implements View.OnClickListener {
    private static final int GET_COUPON_SUCCESS = 0;
    private static final int GET_COUPON_FAIL = 1;
    private RecyclerView couponList;
    /**
     * The user's "sub" attribute, or "" when none could be found; it is handed to
     * CouponListAdapter.
     */
    private String sub;
    /**
     * May be null if the intent lacks the extra; showList then falls back to the stored value.
     */
    private String selectId;
    private TextView noListTv;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_COUPON_SUCCESS:
                    cancelDialog();
                    showList();
                    break;
                case GET_COUPON_FAIL:
                    cancelDialog();
                    new MaterialDialog.Builder(CouponActivity.this)
                            .title(R.string.common_dialog_title)
                            .content(R.string.common_connect_err)
                            .positiveText(R.string.dialog_ok_en)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_coupon);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightBtn.setVisibility(View.VISIBLE);
        mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Read before initSub, so the value is available when showList later runs on the handler.
        selectId = getIntent().getStringExtra("selectId");
        initSub();
    }

    private void initSub() {
        Map<String, String> userInfo = SharePreHelper.getUserInfo(this);
        // An empty stored sub starts a fetch of the user's details; both fetch callbacks go on to
        // initCouponData, but if starting the fetch throws, only the dialog is closed and no
        // coupon load begins.
        if (userInfo.get("sub").equals("")) {
            getUserInfo();
        } else {
            sub = userInfo.get("sub");
            initCouponData();
        }
    }

    private void initCouponData() {
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                getCouponList();
            }
        }.start();
    }

    private void showList() {
        noListTv = (TextView) findViewById(R.id.ac_no_list_tv);
        // Reads the JSON saved by getCouponList; an empty string means there is nothing to show.
        String couponStr = SharePreHelper.getCouponInfo(this);
        if (couponStr.equals("")) {
            noListTv.setVisibility(View.VISIBLE);
            return;
        }
        List<CouponBean> couponBeans = null;
        try {
            couponBeans = JSON.parseArray(couponStr, CouponBean.class);
        } catch (Exception e) {
            noListTv.setVisibility(View.VISIBLE);
            return;
        }
        if (couponBeans != null && couponBeans.size() >= 1) {
            noListTv.setVisibility(View.GONE);
            // The cached table is replaced with the full parsed list before filtering, so it holds
            // every coupon, not just the ones shown.
            DBHelper.getInstance(this).deleteCouponList();
            DBHelper.getInstance(this).insertCouponBeanList(couponBeans);
            List<CouponBean> showBeans = new ArrayList<>();
            if (selectId == null) {
                selectId = SharePreHelper.getSelectId(this);
            }
            // showAll is true when selectId is non-empty; in that case coupons with imgFlag 0 are
            // kept as well.
            boolean showAll = !selectId.equals("");
            for (CouponBean couponBean : couponBeans) {
                //Flag为0且selectId为空时跳过
                if (couponBean.getImgFlag() == 0 && !showAll) {
                    continue;
                }
                //筛选已过期和未开始的
                // A coupon with a blank, missing or non-numeric date is not shown.
                int nowDate = Integer.parseInt(CommonMethod.getNowDate("yyyyMMdd"));
                int begDate;
                int endDate;
                try {
                    begDate = Integer.parseInt(couponBean.getShowBeg().trim());
                    endDate = Integer.parseInt(couponBean.getShowEnd().trim());
                } catch (Exception e) {
                    continue;
                }
                // Both bounds are inclusive: a coupon whose begin and end are the same day is
                // shown on that day only.
                boolean isCurrentCoupon = nowDate >= begDate && nowDate <= endDate;
                if (isCurrentCoupon) {
                    showBeans.add(couponBean);
                }
            }
            if (showBeans.size() < 1) {
                //无可显示的优惠券列表
                noListTv.setVisibility(View.VISIBLE);
                return;
            }
            //按sortNo进行排序
            Collections.sort(showBeans, new Comparator<CouponBean>() {
                @Override
                public int compare(CouponBean bean1, CouponBean bean2) {
                    // A missing or non-numeric sortNo counts as 0, each value on its own.
                    int sort1 = 0;
                    int sort2 = 0;
                    try {
                        sort1 = Integer.parseInt(bean1.getSortNo());
                    } catch (Exception e) {
                    }
                    try {
                        sort2 = Integer.parseInt(bean2.getSortNo());
                    } catch (Exception e) {
                    }
                    // Ascending order; Collections.sort is stable, so coupons with equal sortNo
                    // keep the order the server sent them in.
                    return Integer.valueOf(sort1).compareTo(Integer.valueOf(sort2));
                }
            });
            couponList = (RecyclerView) findViewById(R.id.ac_rv);
            couponList.setLayoutManager(new LinearLayoutManager(this));
            ((DefaultItemAnimator) couponList.getItemAnimator()).setSupportsChangeAnimations(false);
            RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
            // A fresh pool that keeps up to 10 recycled views of view type 0.
            pool.setMaxRecycledViews(0, 10);
            couponList.setRecycledViewPool(pool);
            CouponListAdapter adapter = new CouponListAdapter(this, showBeans, sub);
            couponList.setAdapter(adapter);
        } else {
            noListTv.setVisibility(View.VISIBLE);
        }
    }

    private void getUserInfo() {
        showProgressDialog();
        // Callback handler for fetching the user details
        GetDetailsHandler getDetailsHandler = new GetDetailsHandler() {
            @Override
            public void onSuccess(CognitoUserDetails result) {
                cancelDialog();
                Map<String, String> attributes = result.getAttributes().getAttributes();
                // sub is taken and all attributes are stored only when the attribute is non-empty;
                // otherwise sub becomes "" and nothing is saved.
                if (attributes.get("sub") != null && !attributes.get("sub").equals("")) {
                    sub = attributes.get("sub");
                    SharePreHelper.setUserInfo(CouponActivity.this, attributes);
                } else {
                    sub = "";
                }
                initCouponData();
            }

            @Override
            public void onFailure(Exception exception) {
                cancelDialog();
                // While the stored sub is still empty, sub is set to ""; the coupon load goes
                // ahead either way.
                Map<String, String> userInfo = SharePreHelper.getUserInfo(CouponActivity.this);
                if (userInfo.get("sub").equals("")) {
                    sub = "";
                }
                initCouponData();
            }
        };
        try {
            ((TBApplication) getApplication()).getUserPool().getUser(SharePreHelper.getUerId(this)).getDetailsInBackground(getDetailsHandler);
        } catch (Exception e) {
            cancelDialog();
        }
    }

    private void getCouponList() {
        JSONObject body = new JSONObject();
        String result;
        try {
            // The request body is {"userName": stored user id}; an exception, a null result or an
            // empty result all end in GET_COUPON_FAIL.
            body.put("userName", SharePreHelper.getUerId(this));
            result = LambdaHelper.getCouponList(this, body);
        } catch (Exception e) {
            handler.sendEmptyMessage(GET_COUPON_FAIL);
            return;
        }
        if (result == null || result.equals("")) {
            handler.sendEmptyMessage(GET_COUPON_FAIL);
        } else {
            // The result is saved before the success message is sent, because showList reads it
            // back from SharePreHelper.
            SharePreHelper.setCouponInfo(this, result);
            handler.sendEmptyMessage(GET_COUPON_SUCCESS);
        }
    }
}
