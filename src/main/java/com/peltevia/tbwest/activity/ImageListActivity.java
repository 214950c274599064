/*
 * Shows the photo grid for one selection ID, taken from a list cached in SharePreHelper or
 * reloaded through LambdaHelper. onCreate builds a main-thread handler and calls initImages, which
 * picks a first fetch, a full refresh, or a server count check against the cached list. Worker
 * threads fetch the list, store it, preload each image into ImageLoader and post message codes to
 * handler. handler then moves the flow on, closes dialogs and draws the grid in showPic. Preload
 * progress reaches the progress dialog through DownloadDataEvent posts on EventBus while the
 * screen is started, and the save button writes the listed images to storage.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.PhotoAdapter;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.CountBean;
import com.peltevia.tbwest.bean.ImgUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.event.DownloadDataEvent;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.peltevia.tbwest.view.DividerGridItemDecoration;
import com.peltevia.tbwest.view.MyRefreshHeader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for handler; getShowList and refreshData take one of them as a flag and send
     * it back as their next message.
     */
    private static final int GET_PIC_SUCCESS = 0;
    private static final int GET_PIC_FAIL = 1;
    private static final int GET_PIC_SUCCESS_FOR_UPDATE = 3;
    private static final int DOWNLOAD_IMGES_SUCCESS = 6;
    private static final int DOWNLOAD_SUCCESS = 2;
    private static final int COMPARE_NEED_PULL = 4;
    private static final int COMPARE_NO_NEED_PULL = 5;
    /**
     * Sent after a pull refresh has preloaded every image; its handling ends the refresh and shows
     * the updated grid.
     */
    private static final int UPDATE_OVER = 400;

    private ImageView refreshBtn;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private PhotoAdapter photoAdapter;

    /**
     * The list on screen; worker threads replace it, and showPic, refreshData and handleSaveImages
     * read it.
     */
    private List<ImgUrlBean> showList;

    private SmartRefreshLayout smartRefreshLayout;
    private LinearLayout saveButton;

    /**
     * Key for the cached list and the request field, read from the "seclectID" extra.
     */
    private String selectId;

    /**
     * Stays null when no selection ID is given, which onDestroy checks.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_imge_list);
        setTitle(R.string.ma_main_title);
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(true);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        showSliderAndCoupon();
        backBtn.setOnClickListener(this);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.ail_srl);
        saveButton = (LinearLayout) findViewById(R.id.ail_save_btn);
        saveButton.setOnClickListener(this);

        initRefreshLayout();

        selectId = getIntent().getStringExtra("seclectID");

        TextView topTextView = (TextView) findViewById(R.id.ail_top_date);
        // The selection ID is also formatted into the top date label.
        topTextView.setText(CommonMethod.handleDateFromServer(selectId));

        refreshBtn = (ImageView) findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);

        // Without an ID nothing is loaded and no handler is created, so only the date label and
        // the buttons are shown.
        if (selectId == null || selectId.equals("")) {
            return;
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Workers may still report after the screen is gone; there is nothing left to show.
                if (isDestroyed()) {
                    return;
                }
                switch (msg.what) {
                    // Pull refresh finished: both dialogs are closed, the refresh header is
                    // released, a success dialog is shown and the grid is redrawn from showList.
                    case UPDATE_OVER:
                        cancelDialog();
                        cancelProgressDialog();
                        smartRefreshLayout.finishRefresh();
                        new MaterialDialog.Builder(ImageListActivity.this)
                                .title(R.string.common_dialog_title)
                                .content(R.string.ila_update_success)
                                .positiveText(R.string.dialog_ok_en)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                        showPic();
                        break;
                    case GET_PIC_FAIL:
                        cancelDialog();
                        cancelProgressDialog();
                        // finishRefresh(0, false) ends the pull at once and marks it as
                        // unsuccessful.
                        smartRefreshLayout.finishRefresh(0, false);
                        DialogFactory.showDismissDialog(ImageListActivity.this, getString(R.string.common_connect_err), getString(R.string.dialog_ok_en));
                        break;
                    // Reached from updateVersionSpecialRefresh once every image is in the loader
                    // cache.
                    case DOWNLOAD_SUCCESS:
                        cancelProgressDialog();
                        showPic();
                        break;
                    case DOWNLOAD_IMGES_SUCCESS:
                        cancelProgressDialog();
                        new MaterialDialog.Builder(ImageListActivity.this)
                                .title(R.string.common_dialog_title)
                                .title(R.string.common_dialog_title)
                                .content(R.string.sppa_save_success)
                                .positiveText(R.string.dialog_ok_en)
                                .onPositive((dialog, which) -> dialog.dismiss())
                                .show();
                        break;
                    // showList is already set, so the images are preloaded on a new thread, ending
                    // with DOWNLOAD_SUCCESS.
                    case GET_PIC_SUCCESS:
                        cancelDialog();
                        createProgressDialog(R.string.tf_photo_title);
                        new Thread() {
                            @Override
                            public void run() {
                                refreshData(DOWNLOAD_SUCCESS);
                            }
                        }.start();
                        break;
                    // Follows getShowList from pullRefresh; the preload reports progress through
                    // EventBus and ends with UPDATE_OVER.
                    case GET_PIC_SUCCESS_FOR_UPDATE:
                        cancelDialog();
                        createProgressDialog(R.string.tf_photo_title);
                        new Thread() {
                            @Override
                            public void run() {
                                refreshData(UPDATE_OVER);
                            }
                        }.start();
                        break;
                    // The server count differs from the cached one, so the list is fetched again.
                    case COMPARE_NEED_PULL:
                        pullRefresh();
                        break;
                    // Also sent when the count could not be fetched, so the cached list is shown
                    // as it is.
                    case COMPARE_NO_NEED_PULL:
                        cancelDialog();
                        String listInfo = SharePreHelper.getImgListInfo(ImageListActivity.this, selectId);
                        showList = JSON.parseArray(listInfo, ImgUrlBean.class);
                        showPic();
                        break;

                }
            }
        };

        initImages();

    }

    private void initImages() {
        String listInfo = SharePreHelper.getImgListInfo(this, selectId);
        // Stored image info with no list for this ID takes the path that saves the list and
        // preloads the images without progress events.
        if (!SharePreHelper.getImgInfo(this).equals("") && listInfo.equals("")) {
            updateVersionSpecialRefresh();
            return;
        }

        // With no cached list the list is fetched; a cached list of, say, 12 entries is only kept
        // if the server also counts 12.
        if (listInfo.equals("")) {
            pullRefresh();
        } else {
            List<ImgUrlBean> tempList = JSON.parseArray(listInfo, ImgUrlBean.class);
            //需要跟最新的张数做一个比较，如果图片的张数不相等，那么就走一次更新
            getImageCount(tempList.size());

        }
    }

    /**
     * Compares count, the cached list size, with the server count for selectId on a worker thread
     * and posts COMPARE_NEED_PULL or COMPARE_NO_NEED_PULL. An empty reply, or any error other than
     * an expired token that refreshes, falls back to the cache.
     */
    private void getImageCount(int count) {
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("selectId", selectId);
                    String result = LambdaHelper.getTurtleBoxImgCountBySelId(ImageListActivity.this, jsonObject);
                    if (result == null || result.equals("")) {
                        handler.sendEmptyMessage(COMPARE_NO_NEED_PULL);
                        return;
                    }
                    CountBean countBean = JSON.parseObject(result, CountBean.class);
                    if (count == countBean.getCount()) {
                        handler.sendEmptyMessage(COMPARE_NO_NEED_PULL);
                    } else {
                        handler.sendEmptyMessage(COMPARE_NEED_PULL);
                    }
                } catch (Exception e) {
                    String exception = CommonMethod.formatException(e);
                    // Once a new sign-in has refreshed the token, the method runs again on the main
                    // thread, which starts another thread and progress dialog.
                    if (exception.contains("Token expired") && CommonMethod.refreshToken(ImageListActivity.this, SharePreHelper.getUerId(ImageListActivity.this), SharePreHelper.getUserPwd(ImageListActivity.this))) {
                        runOnUiThread(() -> getImageCount(count));
                    } else {
                        handler.sendEmptyMessage(COMPARE_NO_NEED_PULL);
                    }
                }
            }
        }.start();
    }

    /**
     * Pull down only, with no load-more; each pull asks for confirmation before anything is
     * reloaded.
     */
    private void initRefreshLayout() {
        smartRefreshLayout.setEnableLoadMore(false);//关闭加载更多
        smartRefreshLayout.setEnableOverScrollDrag(true);//启用越界拖动（仿苹果效果）
        smartRefreshLayout.setRefreshHeader(new MyRefreshHeader(this).setEnableLastTime(false));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                new MaterialDialog.Builder(ImageListActivity.this)
                        .title(R.string.common_dialog_title)
                        .content(R.string.ila_refresh_notice)
                        .cancelable(false)
                        .positiveText(R.string.dialog_ok)
                        .onPositive((dialog, which) -> pullRefresh())
                        .negativeText(R.string.cancel)
                        .onNegative((dialog, which) -> {
                            // Declining ends the pull here, since no load runs that would call
                            // finishRefresh.
                            refreshlayout.finishRefresh();
                            dialog.dismiss();
                        }).show();

            }
        });
        //设置 Header
        smartRefreshLayout.setRefreshHeader(new MyRefreshHeader(this));

    }

    /**
     * Fetches and caches the list, then preloads every image into the loader cache without
     * progress events, ending with DOWNLOAD_SUCCESS. Any error ends with GET_PIC_FAIL, after a
     * token refresh attempt when the token has expired.
     */
    private void updateVersionSpecialRefresh() {
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                String result;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("selectId", selectId);
                    result = LambdaHelper.getImgDetailList(ImageListActivity.this, jsonObject);
                } catch (Exception e) {
                    String exception = CommonMethod.formatException(e);
                    if (exception.contains("Token expired")) {
                        CommonMethod.refreshToken(ImageListActivity.this, SharePreHelper.getUerId(ImageListActivity.this), SharePreHelper.getUserPwd(ImageListActivity.this));
                    }
                    handler.sendEmptyMessage(GET_PIC_FAIL);
                    return;
                }

                if (result == null || result.equals("")) {
                    handler.sendEmptyMessage(GET_PIC_FAIL);
                } else {

                    // The raw reply is cached under selectId before parsing, so initImages finds
                    // it on the next start.
                    SharePreHelper.setImgListInfo(ImageListActivity.this, result, selectId);

                    if (showList != null) {
                        showList.clear();
                    }
                    showList = JSON.parseArray(result, ImgUrlBean.class);
                    //下载到缓存
                    for (int i = 0; i < showList.size(); i++) {
                        // loadImageSync blocks this worker until each image is loaded, so
                        // DOWNLOAD_SUCCESS comes after the whole list.
                        imageLoader.loadImageSync(showList.get(i).getUrl(), options);
                    }
                    handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                }
            }
        }.start();
    }


    /**
     * The refresh button, a confirmed pull and a count mismatch all end up here.
     */
    private void pullRefresh() {
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                getShowList(GET_PIC_SUCCESS_FOR_UPDATE);
            }
        }.start();
    }

    /**
     * Runs on a worker thread and posts an event after each image, e.g. 1/5 through 5/5 for five
     * images, then sends flag to handler.
     */
    private void refreshData(int flag) {
        for (int i = 0; i < showList.size(); i++) {
            imageLoader.loadImageSync(showList.get(i).getUrl(), options);
            DownloadDataEvent event = new DownloadDataEvent();
            event.setTitle(R.string.tf_photo_title);
            event.setMax(showList.size());
            event.setProgress(i + 1);
            EventBus.getDefault().post(event);
        }
        handler.sendEmptyMessage(flag);
    }

    /**
     * Runs on the calling worker thread; it caches the reply and replaces showList before posting
     * flag with the raw reply as obj.
     */
    private void getShowList(int flag) {

        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("selectId", selectId);
            result = LambdaHelper.getImgDetailList(this, jsonObject);
        } catch (Exception e) {
            String exception = CommonMethod.formatException(e);
            if (exception.contains("Token expired") && CommonMethod.refreshToken(this, SharePreHelper.getUerId(this), SharePreHelper.getUserPwd(this))) {
                // Retries once a new sign-in has refreshed the token, as getImageCount does.
                getShowList(flag);
                return;
            } else {
                handler.sendEmptyMessage(GET_PIC_FAIL);
                return;
            }
        }
        // An empty reply counts as a failure and leaves the cache and showList as they were.
        if (result == null || result.equals("")) {
            handler.sendEmptyMessage(GET_PIC_FAIL);
        } else {

            SharePreHelper.setImgListInfo(this, result, selectId);

            if (showList != null) {
                showList.clear();
            }
            showList = JSON.parseArray(result, ImgUrlBean.class);

            // With GET_PIC_SUCCESS only the first entry is kept, so a 5-entry reply shows 1 photo.
            if (flag == GET_PIC_SUCCESS) {
                ImgUrlBean bean = showList.get(0);
                showList.clear();
                showList = new ArrayList<>();
                showList.add(bean);
            }

            Message message = handler.obtainMessage(flag);
            message.obj = result;
            handler.sendMessage(message);
        }

    }

    private void showPic() {

        // Nothing is drawn for a missing or empty list, and the grid keeps whatever it showed
        // before.
        if (showList == null || showList.size() == 0) {
            return;
        }

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.ail_grid);
        // Three columns; a new adapter is set on each call, so the grid reflects the current
        // showList.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The divider is added once; a refresh shows the new list with the same divider.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new DividerGridItemDecoration(this, R.drawable.divider_white_bg));
        }
        photoAdapter = new PhotoAdapter(this, showList);
        mRecyclerView.setAdapter(photoAdapter);

        photoAdapter.setOnItemClickListener((view, postion) -> {
            // The detail screen gets the selection ID and the tapped position, and its result
            // comes back under request code 101.
            Intent intent = new Intent(ImageListActivity.this, PicDetailPagerActivity.class);
            intent.putExtra("selectId", selectId);
            intent.putExtra("nowPos", postion);
            startActivityForResult(intent, 101);

        });



    }

    /**
     * Saves every image in the current showList on a worker thread and reports
     * DOWNLOAD_IMGES_SUCCESS when all are saved. Before a list has loaded there is nothing to save.
     */
    private void handleSaveImages() {
        if (showList == null) {
            return;
        }
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                boolean saved = true;
                for (ImgUrlBean imgUrlBean : showList) {

                    Bitmap bitmap = imageLoader.loadImageSync(imgUrlBean.getUrl(), options);
                    // One failed load makes the whole save report failure, while the loop still
                    // goes on to the other images.
                    saved &= bitmap != null;
                    CommonMethod.saveBitmapToSd(ImageListActivity.this, bitmap, CommonMethod.getFileName(CommonMethod.getFileUrl(imgUrlBean.getUrl())));

                }
                // A photo that could not be loaded was not saved, which the user is told.
                handler.sendEmptyMessage(saved ? DOWNLOAD_IMGES_SUCCESS : GET_PIC_FAIL);
            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        // The BaseActivity handling runs first, then this screen's own buttons are handled.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;

            // The refresh button asks the same question as a pull, but does not touch the refresh
            // header.
            case R.id.refresh_btn:
                new MaterialDialog.Builder(this)
                        .title(R.string.common_dialog_title)
                        .content(R.string.ila_refresh_notice)
                        .positiveText(R.string.dialog_ok)
                        .cancelable(false)
                        .onPositive((dialog, which) -> pullRefresh())
                        .negativeText(R.string.cancel)
                        .onNegative((dialog, which) -> dialog.dismiss()).show();
                break;

            case R.id.ail_save_btn:
                handleSaveImages();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending messages; those worker threads send later are ignored by the handler.
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so progress events posted while the screen is stopped are
        // not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadDataEvent event) {
        // Delivered on the main thread; fills the inherited progressDialog and loadingTv, for
        // example showing 3/10.
        progressDialog.setMax(event.getMax());
        progressDialog.setProgress(event.getProgress());
        loadingTv.setText(event.getProgress() + "/" + event.getMax());
    }

}
