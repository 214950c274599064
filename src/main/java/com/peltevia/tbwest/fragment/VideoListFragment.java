/*
 * Loads the user's video list from a remote Lambda call, keyed by the stored selected IDs, and
 * shows it in a pull-to-refresh RecyclerView. Blocking work runs on plain background threads. Each
 * thread reports back by posting a message code to a main-thread Handler, whose switch picks the
 * next step: fetch IDs, fetch list, parse and cache the JSON, check each video file, then show the
 * list. File-check progress travels as a DownloadDataEvent over EventBus to this same fragment,
 * which updates the activity's progress dialog while the fragment is started. The handler and the
 * worker threads share videoUrlBeanList, seclectedIdBeanList and isRefresh.
 */
package com.peltevia.tbwest.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.activity.MainActivity;
import com.peltevia.tbwest.activity.VideoDetailActivity;
import com.peltevia.tbwest.adapter.VideoListAdapter;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.CountBean;
import com.peltevia.tbwest.bean.SeclectedIdBean;
import com.peltevia.tbwest.bean.VideoUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.event.DownloadDataEvent;
import com.peltevia.tbwest.framevideo.VideoFrameImageLoader;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.peltevia.tbwest.view.DividerListItemDecoration;
import com.peltevia.tbwest.view.MyRefreshHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListFragment extends Fragment {

    /**
     * Message codes carried in Message.what. Each background step posts one, and handleMessage
     * picks the next step from it.
     */
    private static final int SHOW_VIDEO = 1;
    private static final int GET_VIDEO_FAIL = 2;
    private static final int GET_VIDEO_SUCCESS = 3;
    private static final int GET_ID_SUCCESS = 4;
    private static final int COMPARE_NEED_PULL = 5;
    private static final int NO_IMAGE = 6;

    private MainActivity mainActivity;
    private RecyclerView mRecyclerView;
    private ArrayList<VideoUrlBean> videoUrlBeanList;
    private List<SeclectedIdBean> seclectedIdBeanList;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Set when a user-started refresh begins. It is cleared by the SHOW_VIDEO, GET_VIDEO_FAIL and
     * NO_IMAGE cases and by the cancel buttons, and it decides whether the success dialog appears.
     */
    private boolean isRefresh;
    private ImageView refreshBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_video_list, container, false);
        isRefresh = false;
        // The order matters: init sets mainActivity, which initRefreshLayout and initData both
        // use, and initData may start the first fetch at once.
        init(v);
        initRefreshLayout();
        initData();
        return v;
    }

    private void init(View v) {
        mainActivity = (MainActivity) getActivity();
        mRecyclerView = (RecyclerView) v.findViewById(R.id.fvl_video_list);
        smartRefreshLayout = (SmartRefreshLayout) v.findViewById(R.id.fvl_srv);
        refreshBtn = (ImageView) v.findViewById(R.id.fvl_refresh_btn);
        
        // The confirmation dialog cannot be dismissed by tapping outside it, so the fetch chain
        // starts only through OK, and Cancel resets isRefresh.
        refreshBtn.setOnClickListener(v1 -> new MaterialDialog.Builder(getActivity())
                .title(R.string.common_dialog_title)
                .content(R.string.vlf_refresh_notice)
                .cancelable(false)
                .positiveText(R.string.dialog_ok)
            .onPositive((dialog, which) -> {
                isRefresh = true;
                // The IDs are fetched first, so a member without stored selected IDs gets them too.
                mainActivity.showProgressDialog();
                // The IDs string comes back to the GET_ID_SUCCESS case through msg.obj, and that
                // case then starts the list fetch.
                CommonMethod.getSelectIDPull(getActivity(), SharePreHelper.getUerId(getActivity()),
                        handler, GET_ID_SUCCESS, GET_VIDEO_FAIL);
            })
            .negativeText(R.string.cancel)
            .onNegative((dialog, which) -> {
                isRefresh = false;
                dialog.dismiss();
            })
            .show());
    }

    private void initRefreshLayout() {
        // Only pull-down refresh is used; there is no paging, so load-more stays off.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableOverScrollDrag(true);
        smartRefreshLayout.setRefreshHeader(new MyRefreshHeader(mainActivity).setEnableLastTime(false));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Unlike the button, this path sets isRefresh before asking. That is why Cancel
                // must clear it and also stop the spinner.
                isRefresh = true;
                new MaterialDialog.Builder(getActivity())
                    .title(R.string.common_dialog_title)
                    .content(R.string.vlf_refresh_notice)
                    .cancelable(false)
                    .positiveText(R.string.dialog_ok)
                .onPositive((dialog, which) -> {
                    mainActivity.showProgressDialog();
                    CommonMethod.getSelectIDPull(getActivity(), SharePreHelper.getUerId(getActivity()),
                            handler, GET_ID_SUCCESS, GET_VIDEO_FAIL);
                })
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> {
                    // Without this the header would stay in its refreshing state after the user
                    // declines.
                    refreshlayout.finishRefresh();
                    isRefresh = false;
                    dialog.dismiss();
                })
                .show();
            }
        });
        // This second header replaces the one set above, so it carries the same
        // setEnableLastTime(false).
        smartRefreshLayout.setRefreshHeader(new MyRefreshHeader(getActivity()).setEnableLastTime(false));
    }

    private void initData() {
        mainActivity = (MainActivity) getActivity();
        // If the activity holds no ID string, the list keeps its earlier value, which is null on a
        // first creation.
        refreshSelectIds();
        // On first show without selected IDs nothing is loaded until the user refreshes, which
        // fetches the IDs.
        if (seclectedIdBeanList == null) {
            return;
        } else {
            getVideoData();
        }
    }

    /**
     * Sends the given JSON through the same GET_VIDEO_SUCCESS path as a fetched list, so parsing,
     * caching and file checking happen the same way.
     */
    private void handleVideoInfo(String videoInfo) {
        Message msg = handler.obtainMessage(GET_VIDEO_SUCCESS);
        msg.obj = videoInfo;
        handler.sendMessage(msg);
    }

    // Reloads the list from the server when the cached count differs from the remote count.
    private void compareCount(final String videoInfo){
        mainActivity.showProgressDialog();
        // An empty or unparsable-to-null cache skips the count check and goes straight to a full
        // fetch.
        videoUrlBeanList = (ArrayList<VideoUrlBean>) JSON.parseArray(videoInfo, VideoUrlBean.class);
        if(videoUrlBeanList == null || videoUrlBeanList.size() == 0){
            getVideoData();
        } else {
            // Example: the cache holds 12 videos. If the server count is 12, SHOW_VIDEO shows the
            // cached list without downloading anything. If it is 13, COMPARE_NEED_PULL triggers
            // getVideoData.
            final int nowCount = videoUrlBeanList.size();
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject body = new JSONObject();
                        body.put("userName", SharePreHelper.getUerId(getActivity()));
                        String result = LambdaHelper.getTurtleBoxMovieCount(getActivity(), body);
                        // When no count comes back, the cached list is shown rather than fetching
                        // again.
                        if (result == null || result.equals("")) {
                            handler.sendEmptyMessage(SHOW_VIDEO);
                        } else {
                            CountBean countBean = JSON.parseObject(result, CountBean.class);
                            if (nowCount == countBean.getCount()) {
                                handler.sendEmptyMessage(SHOW_VIDEO);
                            } else {
                                handler.sendEmptyMessage(COMPARE_NEED_PULL);
                            }
                        }
                    } catch (Exception e) {
                        if(CommonMethod.formatException(e).contains("Token expired")
                                && CommonMethod.refreshToken(getActivity(), SharePreHelper.getUerId(getActivity()), SharePreHelper.getUserPwd(getActivity()))) {
                            // Same retry pattern as the list fetch: refresh the token, then rerun
                            // the whole count comparison on the main thread.
                            mainActivity.runOnUiThread(() -> compareCount(videoInfo));
                        } else {
                            handler.sendEmptyMessage(SHOW_VIDEO);
                        }
                    }
                }
            }.start();
        }
    }

    private void getVideoData() {
        // The progress dialog is shown on the main thread before the blocking network call moves
        // to a worker thread.
        mainActivity.showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                getVideoList();
            }
        }.start();
    }

    private void refreshSelectIds() {
        // Parses the activity's JSON ID string into seclectedIdBeanList. A null or empty string
        // leaves the field as it was.
        String selectId = mainActivity.getSelectId();
        if (selectId != null && !selectId.equals("")) {
            seclectedIdBeanList = JSON.parseArray(selectId, SeclectedIdBean.class);
        }
    }

    private void getVideoList() {
        // Without storage write permission, the fetch stops and reports GET_VIDEO_FAIL, which
        // shows the connection-error dialog.
        boolean permission = ActivityCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        if (!permission) {
            handler.sendEmptyMessage(GET_VIDEO_FAIL);
            return;
        }
        String result = null;
        try {
            // The request body has the form {"selectIds":[...]}, built from the current
            // seclectedIdBeanList.
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(seclectedIdBeanList);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("selectIds", jsonArray);
            result = LambdaHelper.getVideoList(getActivity(), jsonObject);
        } catch (Exception e) {
            // The retry calls this method again on the same worker thread, so each further "Token
            // expired" failure with a successful token refresh repeats the fetch.
            if(!CommonMethod.formatException(e).contains("Token expired")
                    || !CommonMethod.refreshToken(getActivity(), SharePreHelper.getUerId(getActivity()), SharePreHelper.getUserPwd(getActivity()))) {
                handler.sendEmptyMessage(GET_VIDEO_FAIL);
            } else {
                // A "Token expired" failure retries once a new sign-in has refreshed the credentials.
                getVideoList();
            }
            return;
        }
        // A null result counts as a failure, an empty string means the server has no videos; only
        // a non-empty result is parsed, and cached once it parses.
        if (result == null) {
            handler.sendEmptyMessage(GET_VIDEO_FAIL);
            return;
        } else if (result.equals("")) {
            handler.sendEmptyMessage(NO_IMAGE);
            return;
        } else {
            Message msg = handler.obtainMessage(GET_VIDEO_SUCCESS);
            msg.obj = result;
            handler.sendMessage(msg);
        }

    }

    /**
     * Runs on a worker thread. It checks the videos one by one and posts a progress event after
     * each, so three videos produce 1/3, 2/3 and 3/3. It then hands off to SHOW_VIDEO.
     */
    private void downloadVideo() {
        DownloadDataEvent downloadDataEvent = new DownloadDataEvent();
        downloadDataEvent.setTitle(R.string.tf_video_title);
        for (int i = 0; i < videoUrlBeanList.size(); i++) {
            CommonMethod.checkVideoFile(getActivity(), videoUrlBeanList.get(i).getUrl(), videoUrlBeanList.get(i).getSize());
            downloadDataEvent.setMax(videoUrlBeanList.size());
            downloadDataEvent.setProgress(i + 1);
            EventBus.getDefault().post(downloadDataEvent);
        }
        handler.sendEmptyMessage(SHOW_VIDEO);
    }

    private void showVideoList() {
        // A new layout manager, frame loader and adapter are built on each call, replacing any
        // from an earlier show. A null or empty list leaves the current view as it is.
        mainActivity.cancelDialog();
        if (videoUrlBeanList != null && videoUrlBeanList.size() != 0) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            VideoFrameImageLoader videoFrameImageLoader = new VideoFrameImageLoader(getActivity(), mRecyclerView, videoUrlBeanList);
            VideoListAdapter videoListAdapter = new VideoListAdapter(getActivity(), videoFrameImageLoader);
            // The divider is added once; a refresh shows the new list with the same one.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new DividerListItemDecoration(getActivity(),
                        LinearLayoutManager.VERTICAL, R.drawable.divider_grey_bg));
            }
            mRecyclerView.setAdapter(videoListAdapter);

            videoListAdapter.setLayoutClick(new VideoListAdapter.LayoutClick() {
                @Override
                public void onlayoutClick(View view, int position) {
                    Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                    // The tapped position goes to the detail screen as "nowPos". Because the
                    // activity starts it, request code 101 returns to the activity's
                    // onActivityResult, not to this fragment.
                    intent.putExtra("nowPos", position);
                    getActivity().startActivityForResult(intent, 101);
                }
            });
        }
    }

    /**
     * A Handler built without a Looper binds to the thread creating the fragment, which is the
     * main thread. Posts from worker threads therefore run here, where views may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the user left the screen has no activity to show it in.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_VIDEO:
                    mainActivity.cancelDialog();
                    mainActivity.cancelProgressDialog();
                    // Zero delay stops the pull-to-refresh animation at once, as a success.
                    smartRefreshLayout.finishRefresh(0, true);
                    showVideoList();
                    // isRefresh is true only when the user confirmed a refresh, so the
                    // success dialog is not shown on the first load.
                    if (isRefresh) {
                        DialogFactory.showDismissDialog(getActivity(), getString(R.string.vlf_update_success), getString(R.string.dialog_ok_en));
                        isRefresh = false;
                    }
                    break;

                case GET_VIDEO_FAIL:
                    mainActivity.cancelDialog();
                    // Passing false marks the refresh as failed in the header, and the error
                    // dialog follows.
                    smartRefreshLayout.finishRefresh(0, false);
                    isRefresh = false;
                    DialogFactory.showDismissDialog(getActivity(), getString(R.string.common_connect_err), getString(R.string.dialog_ok_en));
                    break;

                case COMPARE_NEED_PULL:
                    // The cached count differed from the remote one, so the full list is fetched
                    // again.
                    getVideoData();
                    break;

                case GET_VIDEO_SUCCESS:
                    mainActivity.cancelDialog();
                    String videoInfo = (String) msg.obj;
                    // An empty string ends this step with the dialog closed and the list left
                    // unchanged.
                    if (!videoInfo.equals("")) {
                        try {
                            videoUrlBeanList = (ArrayList<VideoUrlBean>) JSON.parseArray(videoInfo, VideoUrlBean.class);
                        } catch (Exception e) {
                            // A parse failure is turned into the normal failure path, and nothing
                            // is cached.
                            handler.sendEmptyMessage(GET_VIDEO_FAIL);
                            break;
                        }
                        // The raw JSON is cached so a later launch can compare its size against the
                        // remote count.
                        SharePreHelper.setVideoInfo(getActivity(), videoInfo);
                        // The progress dialog must exist before the download thread starts,
                        // because onMessageEvent writes into mainActivity.progressDialog.
                        mainActivity.createProgressDialog(R.string.tf_video_title);
                        new Thread() {
                            @Override
                            public void run() {
                                downloadVideo();
                            }
                        }.start();
                    }
                    break;

                case GET_ID_SUCCESS:
                    // Storing the IDs in the activity lets a later initData find them through
                    // refreshSelectIds without another pull.
                    mainActivity.setSelectId((String) msg.obj);
                    refreshSelectIds();
                    // A member who still has no selected IDs has no videos to fetch.
                    if (seclectedIdBeanList == null) {
                        handler.sendEmptyMessage(NO_IMAGE);
                        break;
                    }
                    // getVideoList blocks on the network, so it runs off the main thread, as it
                    // does in getVideoData.
                    new Thread() {
                        @Override
                        public void run() {
                            getVideoList();
                        }
                    }.start();
                    break;

                // Covers both no selected IDs and an empty server result. The spinner stops as
                // unsuccessful, with no error dialog.
                case NO_IMAGE:
                    mainActivity.cancelDialog();
                    smartRefreshLayout.finishRefresh(0, false);
                    isRefresh = false;
                    break;
            }

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means progress events reach this fragment
        // only between those calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadDataEvent downloadDataEvent) {
        // Runs on the main thread because of ThreadMode.MAIN. For example, max 5 and progress 2
        // set the bar to 2 of 5 and the label to "2/5".
        mainActivity.progressDialog.setMax(downloadDataEvent.getMax());
        mainActivity.progressDialog.setProgress(downloadDataEvent.getProgress());
        mainActivity.loadingTv.setText(downloadDataEvent.getProgress() + "/" + downloadDataEvent.getMax());
    }
}
