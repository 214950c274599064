/*
 * Shows a paged guide whose page count comes from configuration fetched off the main thread.
 * initUI shows a progress dialog and starts a thread running getShowXml, which fetches and parses
 * the configuration and posts either GET_PIC_SUCCESS with the list or GET_PIC_FAIL to handler. On
 * success handler sorts the list, and initVp builds one inflated page and one indicator dot per
 * entry. MyPageChangeListener then keeps the enabled dot in step with the visible page. Tapping
 * the adapter's button on the last page returns RESULT_OK, and a failure shows a dialog whose OK
 * finishes the activity.
 */
package com.peltevia.tbwest.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.MyVpFirstGuideAdapter;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.FirstGuideImgBean;
import com.peltevia.tbwest.common.CommonMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FirstGuideActivity extends Activity {
    /**
     * Single progress dialog reference; showProgressDialog cancels the previous one before
     * replacing it.
     */
    private MaterialDialog progressDialog;

    private ViewPager viewPager = null;

    private LayoutInflater inflater = null;

    private LinearLayout pointLayout;

    /**
     * Indicator dots indexed like the pages, sized in initVp from the list; setImageEnable walks
     * this array.
     */
    private ImageView[] img_points = null;

    /**
     * Inflated pages shared with the adapter; their count also decides which page counts as last
     * in btnClick.
     */
    private List<View> listViews = new ArrayList<>();
    private List<ImageView> pointList;

    private static final int GET_PIC_SUCCESS = 0;
    private static final int GET_PIC_FAIL = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initUI();
    }

    /**
     * 初始化组件
     */
    private void initUI() {
        inflater = LayoutInflater.from(this);
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        pointLayout = (LinearLayout) findViewById(R.id.ag_bottom_circle_layout);
        showProgressDialog();
        // The fetch runs on a plain thread, and its results come back only through handler, which
        // was created on the main thread.
        new Thread() {
            @Override
            public void run() {
                getShowXml();
            }
        }.start();
    }

    //加载轮询图片
    private void initVp(List<FirstGuideImgBean> list) {
        // Dots and pages are appended to pointLayout and listViews without clearing them, so their
        // counts match list.size() only on a first call.
        img_points = new ImageView[list.size()];
        viewPager.addOnPageChangeListener(new MyPageChangeListener());
        pointList = new ArrayList<>();
        //为底部控件设置数量,和背景
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = createPointImageView();
            // 将imageviews存入数组
            pointLayout.addView(imageView);
            img_points[i] = imageView;
            View page = inflater.inflate(
                    R.layout.vp_page1, null);
            listViews.add(page);
        }
        //设置第一个点为选中状态
        setImageEnable(0);
        MyVpFirstGuideAdapter adapter = new MyVpFirstGuideAdapter(listViews, list);
        viewPager.setAdapter(adapter);
        adapter.setOnBtnClick(new MyVpFirstGuideAdapter.onBtnClick() {
            @Override
            public void btnClick(int position) {
                // With three pages, a tap on page 0 moves to page 1, while a tap on page 2 sets
                // RESULT_OK and closes the guide.
                if (position != listViews.size() - 1) {
                    viewPager.setCurrentItem(position + 1);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        adapter.setOnBackClickListener(new MyVpFirstGuideAdapter.OnBackClickListener() {
            @Override
            public void backClick() {
                finish();
            }
        });
    }

    private ImageView createPointImageView() {
        // Each dot is 10 dp square with a 10 dp left margin, converted to pixels for the screen's
        // density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonMethod.dip2px(this, 10), CommonMethod.dip2px(this, 10));
        params.setMargins(CommonMethod.dip2px(this, 10), 0, 0, 0);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(params);
        imageView.setBackgroundResource(R.drawable.guide_dot_bg_selector);
        return imageView;
    }

    //设置当前页面的小点为选中状态
    private void setImageEnable(int page) {
        // Exactly one dot, the one at index page, ends enabled and all others disabled; the
        // enabled state is what marks the current page.
        for (int i = 0; i < img_points.length; i++) {
            if (i == page) {
                img_points[i].setEnabled(true);
            } else {
                img_points[i].setEnabled(false);
            }

        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PIC_SUCCESS:
                    cancelDialog();
                    @SuppressWarnings("unchecked")
                    final List<FirstGuideImgBean> list = (List<FirstGuideImgBean>) msg.obj;
                    // A null list is dropped after the dialog closes, leaving the pager without an
                    // adapter.
                    if (list == null) {
                        return;
                    }
                    Collections.sort(list, new Comparator<FirstGuideImgBean>() {

                        @Override
                        public int compare(FirstGuideImgBean o1, FirstGuideImgBean o2) {
                            try {
                                return Integer.valueOf(Integer.parseInt(o1.getSortNo())).compareTo(Integer.valueOf(Integer.parseInt(o2.getSortNo())));
                            } catch (Exception e) {
                                return 0;
                            }
                        }
                    });
                    initVp(list);
                    break;
                case GET_PIC_FAIL:
                    cancelDialog();
                    // Any exception while building or showing the failure dialog is swallowed, and
                    // the activity then stays open with no message.
                    try {
                        new MaterialDialog.Builder(FirstGuideActivity.this)
                                .content(R.string.common_connect_err)
                                .positiveText(R.string.dialog_ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        finish();
                                    }
                                }).show();
                    } catch (Exception e) {
                    }
                    break;
            }
        }

    };

    // 获取引导页配置并通知主线程
    private void getShowXml() {
        // Failure is posted when the fetch throws, when it returns null or an empty string, when
        // parsing throws, or when parsing yields no entries; only a non-empty list is sent as
        // msg.obj with GET_PIC_SUCCESS.
        String xmlStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("xmlFlag", "7");
            xmlStr = LambdaHelper.getAllXml(this, jsonObject);
        } catch (Exception e) {
            handler.sendEmptyMessage(GET_PIC_FAIL);
            return;
        }
        if (xmlStr == null || xmlStr.equals("")) {
            handler.sendEmptyMessage(GET_PIC_FAIL);
            return;
        }
        try {
            List<FirstGuideImgBean> list = FirstGuideImgBean.parseGuideXml(xmlStr);
            if (list.size() < 1) {
                handler.sendEmptyMessage(GET_PIC_FAIL);
                return;
            }
            Message msg = handler.obtainMessage(GET_PIC_SUCCESS);
            msg.obj = list;
            handler.sendMessage(msg);
        } catch (Exception e) {
            handler.sendEmptyMessage(GET_PIC_FAIL);
        }
    }

    protected void showProgressDialog() {
        // Cancelling first means a repeated call does not leave an earlier dialog showing.
        cancelDialog();
        progressDialog = new MaterialDialog.Builder(this)
                .content(R.string.loading)
                .progress(true, 0)
                .show();
    }


    protected void cancelDialog() {
        // The null check covers calls made before any dialog was created.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    // 指引页面更改事件监听器
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Keeps the enabled dot in step with swipes as well as button taps, since
            // setCurrentItem also triggers this callback.
            setImageEnable(pos);
        }

    }


}
