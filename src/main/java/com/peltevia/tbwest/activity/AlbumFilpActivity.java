/*
 * Shows one folder of album images as a page-curl book. onCreate reads selectId, folder and nowPos
 * from the intent, then initCheck picks one of three paths: a forced fetch with preloading, a
 * plain fetch, or a server count check against the list cached under selectId plus folder. Worker
 * threads make the Lambda calls and load images synchronously, fill the shared showList, and
 * report through handler messages. Those messages switch the dialogs and finally call
 * showAlbumList, which hands the list to the CurlView. Download progress travels separately as
 * DownloadDataEvent posts, which reach onMessageEvent while the screen is started.
 */
package com.peltevia.tbwest.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.PageProvider;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.CountBean;
import com.peltevia.tbwest.bean.ImgUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.event.DownloadDataEvent;
import com.peltevia.tbwest.pageflip.CurlView;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*****
 * 大图翻页详细activity
 */
public class AlbumFilpActivity extends BaseActivity implements View.OnClickListener{

    private CurlView mCurlView;

    private TextView dateTv;

    //当前位置（点击）
    private int nowPos;

    //翻页到哪页了？
    private int nowIndex;

    /**
     * Message codes for handler: a fetched list to download, any failure, and a ready showList to
     * display.
     */
    private static final int GET_PIC_INFO_SUCCESS = 0;
    private static final int GET_PIC_INFO_FAIL = 1;

    private static final int SHOW_PIC = 2;

    //当前日期是哪天?
    private String selectId;

    /**
     * Written on worker threads and read by showAlbumList on the main thread; every path that
     * sends SHOW_PIC assigns it first, from the cached string or from a fresh server reply.
     */
    private List<ImgUrlBean> showList;

    //刷新按钮
    private RelativeLayout downloadLayout;

    //全景播放的按钮
    private RelativeLayout landLayout;

    //取消全景播放按钮
    private ImageView cancelLand;

    //图片加载器
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private String subFolderName;

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Workers may still report after the screen is gone; there is nothing left to show.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what)
            {
                case GET_PIC_INFO_SUCCESS:
                    cancelDialog();
                    // The raw list has already been cached; the earlier dialog is closed and a
                    // titled progress dialog opened, and downloadImages runs on a new thread
                    // because loadImageSync blocks.
                    createProgressDialog(R.string.tf_album_title);
                    final String albumInfo = (String) msg.obj;
                    new Thread() {
                        public void run() {
                            downloadImages(albumInfo);
                        }
                    }.start();
                    break;
                case GET_PIC_INFO_FAIL:
                    // Both dialog kinds are closed because a failure can come from the spinner
                    // stage or from the download stage.
                    cancelDialog();
                    cancelProgressDialog();
                    new MaterialDialog.Builder(AlbumFilpActivity.this)
                            .title(R.string.common_dialog_title)
                            .content(R.string.common_connect_err)
                            .positiveText(R.string.dialog_ok_en)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                case SHOW_PIC:
                    cancelProgressDialog();
                    showAlbumList();
                    mCurlView.setBackgroundColor(Color.TRANSPARENT);
                    // needShowDialog is set only by a first-time fetch in initCheck or by a
                    // confirmed manual refresh, so the success notice appears once per such fetch
                    // and never after a cache hit.
                    if (needShowDialog)
                    {
                        DialogFactory.showDismissDialog(AlbumFilpActivity.this, getString(R.string.afa_refresh_success), getString(R.string.dialog_ok_en));
                        needShowDialog = false;
                    }
                    break;
            }
        }
    };

    //是否显示刷新成功对话框？
    private boolean needShowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needShowDialog = false;
        setContentLayout(R.layout.activity_pic_detail_flip);
        setTitle(R.string.ma_main_title);

        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(true);

        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        downloadLayout = (RelativeLayout) findViewById(R.id.apdf_download_btn);

        mCurlView = (CurlView) findViewById(R.id.apdf_cv);

        //实现滑动效果
        showSliderAndCoupon();
        mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        backBtn.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);

        // nowPos is the tapped grid position; nowIndex stays -1 until showAlbumList derives the
        // curl page from it, unless a saved state restores it first.
        nowPos = getIntent().getIntExtra("nowPos", 0);

        nowIndex = -1;
        selectId = getIntent().getStringExtra("selectId");

        subFolderName = getIntent().getStringExtra("folder");

        mCurlView.setSizeChangedObserver(new SizeChangedObserver());

        dateTv = (TextView) findViewById(R.id.apdf_top_date);
        initCheck();
    }

    private void initCheck()
    {
        // The cache key joins selectId and the folder name with no separator, e.g. "A" and "B"
        // give "AB".
        String listStr = SharePreHelper.getAlbumList(this, selectId + subFolderName);
        String allAlbum = SharePreHelper.getAlbumInfo(this);
        // Album info is cached but this folder has no list, so the list is fetched and every image
        // preloaded before display, with no success notice.
        if (!allAlbum.equals("") && listStr.equals(""))
        {
            updateVersionSpecialRefresh();
            return;
        }

        // Nothing is cached, so the list is fetched behind a spinner and the success notice is
        // shown at the end.
        if (listStr.equals(""))
        {
            needShowDialog = true;
            showProgressDialog();
            getAlbumDetailList();
        }else{
            // A cached list exists, so its size is first checked against the server count.
            compareCount(listStr);
        }
    }

    //已有相册信息但本目录没有缓存列表时，强制刷新并下载图片
    private void updateVersionSpecialRefresh()
    {
        showProgressDialog();
        new Thread()
        {
            @Override
            public void run() {
                String dataStr = null;
                try
                {
                    JSONObject postModel = new JSONObject();
                    postModel.put("selectId", selectId);
                    postModel.put("subFolderName", subFolderName);
                    dataStr = LambdaHelper.getAlbumDetailImage(AlbumFilpActivity.this, postModel);

                }catch (Exception e)
                {
                    // Only an expired token with a successful refresh is retried, and the retry
                    // goes through getAlbumDetailList, so the normal download path with progress
                    // events takes over; any other error sends GET_PIC_INFO_FAIL.
                    if (CommonMethod.formatException(e).contains("Token expired")
                            && CommonMethod.refreshToken(AlbumFilpActivity.this, SharePreHelper.getUerId(AlbumFilpActivity.this), SharePreHelper.getUserPwd(AlbumFilpActivity.this)))
                    {
                        getAlbumDetailList();
                    }else {
                        handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                    }
                    return;
                }
                if (dataStr == null)
                {
                    handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                    return;
                }
                // The raw reply is cached before parsing, so an empty or unparsable reply is
                // stored as well.
                SharePreHelper.setAlbumList(AlbumFilpActivity.this, dataStr,selectId+subFolderName);

                if (dataStr != null && !dataStr.equals(""))
                {
                    if (showList != null)
                    {
                        showList.clear();
                    }

                    try
                    {
                        showList = JSON.parseArray(dataStr, ImgUrlBean.class);
                        if (showList == null || showList.size() < 1)
                        {
                            handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                            return;
                        }
                    }catch (Exception e)
                    {
                        handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                        return;
                    }

                    // Images load one by one on this thread without progress events, and SHOW_PIC
                    // is sent only after the last one returns.
                    for (int i = 0; i < showList.size(); i++)
                    {
                        ImgUrlBean bean = showList.get(i);
                        imageLoader.loadImageSync(bean.getUrl(), options);
                    }
                    handler.sendEmptyMessage(SHOW_PIC);
                }else {
                    handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                }
            }
        }.start();


    }

    /**
     * The cached list is parsed on the main thread; an empty result goes straight to a fetch.
     * Otherwise a worker asks the server for the folder's count. A matching count, an empty reply
     * or a non-token error shows the cached list, and a different count refetches: 12 cached
     * entries against a count of 14 trigger a full fetch and download.
     */
    private void compareCount(final String listStr) {
        showProgressDialog();
        showList = JSON.parseArray(listStr, ImgUrlBean.class);
        if (showList == null || showList.size() == 0) {
            getAlbumDetailList();
        } else {
            final int nowCount = showList.size();
            new Thread() {
                @Override
                public void run() {
                    String info = null;
                    try {
                        JSONObject postModel = new JSONObject();
                        postModel.put("selectId", selectId);
                        postModel.put("subFolderName", subFolderName);
                        info = LambdaHelper.getTurtleBoxAlbumCountBySelIdAndFolder(AlbumFilpActivity.this, postModel);
                        if (info == null || info.equals("")) {
                            handler.sendEmptyMessage(SHOW_PIC);
                            return;
                        }
                        CountBean countBean = JSON.parseObject(info, CountBean.class);
                        if (nowCount == countBean.getCount()) {
                            handler.sendEmptyMessage(SHOW_PIC);
                            return;
                        } else {
                            getAlbumDetailList();
                        }
                    } catch (Exception e) {
                        if (CommonMethod.formatException(e).contains("Token expired")
                                && CommonMethod.refreshToken(AlbumFilpActivity.this, SharePreHelper.getUerId(AlbumFilpActivity.this), SharePreHelper.getUserPwd(AlbumFilpActivity.this))) {
                            // After refreshing the token the whole comparison runs again on the
                            // main thread, which starts another worker thread.
                            runOnUiThread(() -> compareCount(listStr));
                        }else {
                            handler.sendEmptyMessage(SHOW_PIC);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Fetches the folder's list on a new thread, caches the raw reply under selectId plus folder,
     * and hands it as msg.obj with GET_PIC_INFO_SUCCESS so the main thread starts downloadImages.
     * A null reply fails. An expired token that refreshes makes the method call itself, which
     * starts another thread, and a failed refresh or any other error sends GET_PIC_INFO_FAIL.
     */
    private void getAlbumDetailList()
    {
        new Thread()
        {
            @Override
            public void run() {
                String dataStr = null;
                try
                {
                    JSONObject postModel = new JSONObject();
                    postModel.put("selectId", selectId);
                    postModel.put("subFolderName", subFolderName);
                    dataStr = LambdaHelper.getAlbumDetailImage(AlbumFilpActivity.this, postModel);

                }catch (Exception e)
                {
                    if (CommonMethod.formatException(e).contains("Token expired")
                            && CommonMethod.refreshToken(AlbumFilpActivity.this, SharePreHelper.getUerId(AlbumFilpActivity.this), SharePreHelper.getUserPwd(AlbumFilpActivity.this)))
                    {
                        getAlbumDetailList();
                    }else {
                        handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                    }
                    return;
                }
                if (dataStr == null)
                {
                    handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                    return;
                }
                SharePreHelper.setAlbumList(AlbumFilpActivity.this, dataStr,selectId+subFolderName);
                Message msg = handler.obtainMessage(GET_PIC_INFO_SUCCESS);
                msg.obj = dataStr;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Runs on a worker thread and fails on an empty reply or on an empty or unparsable list. It
     * then loads each image synchronously and posts the same event after each one, carrying the
     * total and the count done, so 5 images show 1/5 through 5/5 before SHOW_PIC.
     */
    private void downloadImages(String dataStr)
    {
        if (dataStr == null || dataStr.equals(""))
        {
            handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
            return;
        }
        if (showList != null)
        {
            showList.clear();
        }
        try
        {
            showList = JSON.parseArray(dataStr, ImgUrlBean.class);
            if (showList == null || showList.size() < 1)
            {
                handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                return;
            }
        }catch (Exception e)
        {
            handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
            return;
        }

        DownloadDataEvent event = new DownloadDataEvent();
        event.setTitle(R.string.tf_photo_title);
        for (int i = 0; i < showList.size(); i++)
        {
            ImgUrlBean bean = showList.get(i);
            imageLoader.loadImageSync(bean.getUrl(), options);
            event.setMax(showList.size());
            event.setProgress(i+1);
            EventBus.getDefault().post(event);
        }
        handler.sendEmptyMessage(SHOW_PIC);
    }

    //展示全景照片
    private void showAlbumList()
    {
        if (showList.size() < 1)
        {
            return;
        }

        // Derived only once, so an index that was restored or already computed is kept. Even
        // positions give nowPos/2 and odd ones give nowPos/2+1, e.g. 4 gives 2, 5 gives 3 and 1
        // gives 1.
        if (nowIndex == -1) {
            if (nowPos % 2 == 0) {
                nowIndex = nowPos / 2;
            } else {
                nowIndex = nowPos / 2 + 1;
            }
        }
        //初始化pagesPorvider
        mCurlView.setPageProvider(new PageProvider(this, showList));
        mCurlView.setCurrentIndex(nowIndex);
        // The date label comes from the first image's key, not from the tapped one.
        dateTv.setText(CommonMethod.handleDateFromServer(showList.get(0).getKey()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page index is reapplied on every resume; showAlbumList applies it again once the
        // pages are set.
        mCurlView.setCurrentIndex(nowIndex);
        // Portrait binds the switch-to-landscape button and shows the title bar; landscape hides
        // the title bar and binds the button that returns to portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            landLayout = (RelativeLayout) findViewById(R.id.apdf_commit_btn);
            landLayout.setOnClickListener(this);
            titleBarLayout.setVisibility(View.VISIBLE);
        } else {
            titleBarLayout.setVisibility(View.GONE);
            cancelLand = (ImageView) findViewById(R.id.apdf_cancel_land);
            cancelLand.setOnClickListener(this);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.apdf_download_btn:{
                // Asks for confirmation first; confirming refetches and downloads the whole folder
                // and arms the success notice.
                new MaterialDialog.Builder(this)
                        .content(R.string.afa_refresh_notice)
                        .positiveText(R.string.dialog_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                showProgressDialog();
                                needShowDialog = true;
                                getAlbumDetailList();
                            }
                        })
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
                break;
            case R.id.apdf_commit_btn:
                // Fixes the screen in landscape; the cancel button bound in landscape fixes it
                // back to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.apdf_cancel_land:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current curl page under the key "nowPos", but onRestoreInstanceState puts it
        // into nowIndex. It runs after onCreate has reset nowIndex to -1, so showAlbumList keeps
        // the saved page instead of deriving one from the tapped position.
        outState.putInt("nowPos", mCurlView.getCurrentIndex());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        nowIndex = savedInstanceState.getInt("nowPos");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Delivered on the main thread for each image that downloadImages finishes, and updates the
     * progress bar and its "done/total" label, e.g. "3/5".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadDataEvent event) {

        progressDialog.setMax(event.getMax());
        progressDialog.setProgress(event.getProgress());
        loadingTv.setText(event.getProgress() + "/" + event.getMax());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so progress posted while the screen is
        // stopped does not reach this subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * CurlView size changed observer.
     */
    private class SizeChangedObserver implements CurlView.SizeChangedObserver {
        @Override
        public void onSizeChanged(int w, int h) {
            // Both branches select two-page mode, so wide and tall views get the same layout.
            if (w > h)
            {
                mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
            }else{
                mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
            }
        }
    }
}
