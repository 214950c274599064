/*
 * Shows the user's album covers as a sorted, pull-to-refresh list and opens a tapped album in
 * AlbumFilpActivity. Cover data comes either from a cached JSON string in SharePreHelper or from a
 * LambdaHelper request run on a worker thread. Worker threads preload each cover image through
 * ImageLoader and reach the main thread only by sending the handler's message codes. A remote
 * reply goes from the fetch to GET_PIC_INFO_SUCCESS, to downloadAlbumPic on another thread, to
 * SHOW_PIC and then showAlbumList, with per-image progress posted over EventBus to the host's
 * counting dialog. The handler, the worker threads and the click listener share imgListBeanList,
 * and isRefresh marks a user-started reload so that only such a reload ends with a success notice.
 */
package com.peltevia.tbwest.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.activity.AlbumFilpActivity;
import com.peltevia.tbwest.activity.MainActivity;
import com.peltevia.tbwest.adapter.AlbumListAdapter;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.ImgCoverBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.common.SortShowAlbumCoverList;
import com.peltevia.tbwest.event.DownloadDataEvent;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.peltevia.tbwest.view.DividerListItemDecoration;
import com.peltevia.tbwest.view.MyRefreshHeader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFragment extends Fragment {
    private List<ImgCoverBean> imgListBeanList;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private ImageView refreshBtn;
    /**
     * Codes for Message.what. Each worker thread ends by sending one of them, and handleMessage
     * switches on it to close dialogs, finish the pull header and update the list.
     */
    private static final int DOWNLOAD_COMPLETE = 1;
    private static final int DOWNLOAD_FAIL = 2;
    private static final int GET_PIC_INFO_SUCCESS = 3;
    private static final int GET_PIC_INFO_FAIL = 4;
    private static final int SHOW_PIC = 5;
    private static final int GET_DEPUTY_PIC_SUCCESS = 6;
    private static final int NO_IMAGE = 7;
    /**
     * Both are used on worker threads with loadImageSync, so each cover is fetched into the
     * loader's cache before the list that displays it is shown.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * The cast in onCreateView needs the host to be a MainActivity, or it throws
     * ClassCastException. Its dialogs, progressDialog and loadingTv are driven by the handler and
     * onMessageEvent.
     */
    private MainActivity mainActivity;
    /**
     * Set when a user confirms a reload and cleared when that reload ends in any way. SHOW_PIC
     * shows the success notice only while it is set, so the first load on start shows none.
     */
    private boolean isRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_album_list, container, false);
        isRefresh = false;
        mainActivity = (MainActivity) getActivity();
        smartRefreshLayout = view.findViewById(R.id.abl_srv);
        recyclerView = view.findViewById(R.id.abl_rv);
        refreshBtn = view.findViewById(R.id.abl_refresh_btn);
        // The button and the pull gesture both ask for confirmation first. The dialog cannot be
        // dismissed by tapping outside, so one of its two buttons always decides isRefresh.
        refreshBtn.setOnClickListener(view1 -> new MaterialDialog.Builder(getActivity())
                .title(R.string.common_dialog_title)
                .content(R.string.mf_refresh_notice)
                .cancelable(false)
                .positiveText(R.string.dialog_ok)
                .onPositive((dialog, which) -> {
                    isRefresh = true;
                    mainActivity.showProgressDialog();
                    getAlbumCoverList();
                })
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> {
                    isRefresh = false;
                    dialog.dismiss();
                }).show());
        // These must be set before initData, because initData may start worker threads that call
        // loadImageSync with them at once.
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(true);
        initRefreshLayout();
        initData();
        return view;
    }

    private void initRefreshLayout() {
        // Only pull-down refresh is used; loading more at the bottom is turned off.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableOverScrollDrag(true);
        smartRefreshLayout.setRefreshHeader(new MyRefreshHeader(mainActivity).setEnableLastTime(false));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The flag is set before the dialog appears. Cancel must therefore both clear it
                // and end the header, which would otherwise keep spinning.
                isRefresh = true;
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.common_dialog_title)
                        .content(R.string.mf_refresh_notice)
                        .positiveText(R.string.dialog_ok)
                        .cancelable(false)
                        .onPositive((dialog, which) -> {
                            mainActivity.showProgressDialog();
                            getAlbumCoverList();
                        })
                        .negativeText(R.string.cancel)
                        .onNegative((dialog, which) -> {
                            refreshLayout.finishRefresh();
                            isRefresh = false;
                            dialog.dismiss();
                        })
                        .show();
            }
        });
        // The second header replaces the first one, so it carries the same setEnableLastTime(false).
        smartRefreshLayout.setRefreshHeader(new MyRefreshHeader(getActivity()).setEnableLastTime(false));
    }

    private void initData() {
        mainActivity = (MainActivity) getActivity();

        // The caches are checked in order. An album cache without a cover cache takes the special
        // path. A cover cache is parsed and shown with no request. With neither cache, a full
        // fetch runs behind the progress dialog.
        String coverAlbumInfo = SharePreHelper.getCoverAlbumInfo(getActivity());
//       有相册缓存但没有封面缓存时，走特殊刷新
        String albumInfo = SharePreHelper.getAlbumInfo(getActivity());
        if (!albumInfo.equals("") && coverAlbumInfo.equals("")) {
            updateVersionSpecialRefresh();
        } else if (!coverAlbumInfo.equals("")) {
            // The field is filled here, so SHOW_PIC is sent without obj and keeps it as it is.
            imgListBeanList = JSON.parseArray(coverAlbumInfo, ImgCoverBean.class);
            handler.sendEmptyMessage(SHOW_PIC);
        } else {
            mainActivity.showProgressDialog();
            getAlbumCoverList();
        }
    }

    /**
     * Does the fetch and the image preload in one worker thread. Unlike downloadAlbumPic, it posts
     * no progress events and writes nothing to the cover cache itself.
     */
    private void updateVersionSpecialRefresh() {
        mainActivity.showProgressDialog();
        Thread coverSortThread = new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    JSONObject param = new JSONObject();
                    param.put("userName", SharePreHelper.getUerId(getActivity()));
                    result = LambdaHelper.getAlbumCoverList(getActivity(), param);
                } catch (Exception e) {
                    String eMsg = CommonMethod.formatException(e);
                    // Once a new sign-in has refreshed an expired token, getAlbumCoverList starts
                    // a second fetch, which reports the result; this thread stops.
                    if (eMsg.contains("Token expired") && CommonMethod.refreshToken(getActivity(),
                                SharePreHelper.getUerId(getActivity()),
                                SharePreHelper.getUserPwd(getActivity()))) {
                        getAlbumCoverList();
                        return;
                    } else {
                        handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                        return;
                    }
                }
                if (result == null) {
                    handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                    return;
                }
                // An empty reply means the user has no albums. NO_IMAGE closes the dialogs and the
                // header without the connection-error dialog that a null reply gets.
                if (result.equals("")) {
                    handler.sendEmptyMessage(NO_IMAGE);
                    return;
                }
                if (imgListBeanList != null) {
                    imgListBeanList.clear();
                }
                try {
                    // This thread assigns the parsed list to the field directly, so the SHOW_PIC
                    // sent below carries no obj.
                    imgListBeanList = JSON.parseArray(result, ImgCoverBean.class);
                } catch (Exception e) {
                    handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                    return;
                }

                if (imgListBeanList == null || imgListBeanList.size() == 0) {
                    handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                } else {
                    for (int i = 0; i < imgListBeanList.size(); i++) {
                        // Each sync load blocks this thread until that cover is in the loader's
                        // cache; only the caching matters here, as the returned bitmaps are
                        // dropped.
                        imageLoader.loadImageSync(imgListBeanList.get(i).getUrl(), options);
                    }
                    handler.sendEmptyMessage(SHOW_PIC);
                }
            }
        };
        coverSortThread.start();
    }

    /**
     * Fetches the raw cover JSON on a worker thread and hands it unparsed to GET_PIC_INFO_SUCCESS
     * as msg.obj. Parsing, caching and the image download happen later in downloadAlbumPic.
     */
    private void getAlbumCoverList() {
        Thread coverSortThread = new Thread() {
            @Override
            public void run() {
//                请求返回的数据放在变量中
                String result = null;
                try {
                    JSONObject param = new JSONObject();
                    param.put("userName", SharePreHelper.getUerId(getActivity()));
                    result = LambdaHelper.getAlbumCoverList(getActivity(), param);
                } catch (Exception e) {
                    String eMsg = CommonMethod.formatException(e);
                    // Once a new sign-in has refreshed an expired token, a fresh fetch runs on a
                    // new thread, which reports the result; this thread stops.
                    if (eMsg.contains("Token expired") && CommonMethod.refreshToken(getActivity(),
                                SharePreHelper.getUerId(getActivity()),
                                SharePreHelper.getUserPwd(getActivity()))) {
                        getAlbumCoverList();
                        return;
                    } else {
                        handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                        return;
                    }
                }
                // As in updateVersionSpecialRefresh, a null reply counts as a failure and an empty
                // string means there are no albums.
                if (result == null) {
                    handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
                    return;
                }
                if (result.equals("")) {
                    handler.sendEmptyMessage(NO_IMAGE);
                    return;
                }
                Message msg = handler.obtainMessage(GET_PIC_INFO_SUCCESS);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        coverSortThread.start();
    }

    /**
     * Runs on a background thread started by GET_PIC_INFO_SUCCESS. A null or empty argument returns
     * without posting any message; a parse failure reports GET_PIC_INFO_FAIL. Only a reply that
     * parses is cached as the cover list read on the next start.
     */
    private void downloadAlbumPic(String albumInfo) {
        if (albumInfo == null || albumInfo.equals("")) {
            return;
        }
        // The new list stays apart from the one the adapter shows; SHOW_PIC hands it over on the
        // main thread.
        List<ImgCoverBean> covers;
        try {
            covers = JSON.parseArray(albumInfo, ImgCoverBean.class);
        } catch (Exception e) {
            handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
            return;
        }
        SharePreHelper.setCoverAlbumInfo(getActivity(), albumInfo);
        // A reply holding an empty JSON array has already been cached above, but it is still
        // reported here as a failure.
        if (covers == null || covers.size() == 0) {
            handler.sendEmptyMessage(GET_PIC_INFO_FAIL);
        } else {
            DownloadDataEvent downloadEvent = new DownloadDataEvent();
            downloadEvent.setTitle(R.string.tf_photo_title);
            // One event object is reused for every post. With 4 covers it is posted four times,
            // with progress 1, 2, 3 and 4 of max 4, each after that cover has loaded.
            for (int i = 0; i < covers.size(); i++) {
                imageLoader.loadImageSync(covers.get(i).getUrl(), options);
                downloadEvent.setMax(covers.size());
                downloadEvent.setProgress(i + 1);
                EventBus.getDefault().post(downloadEvent);
            }
            // The list travels in msg.obj so that the field is replaced only on the handler's
            // thread.
            handler.sendMessage(handler.obtainMessage(SHOW_PIC, covers));
        }
    }

    private void showAlbumList() {
        // With a null or empty list nothing changes, and the recycler keeps whatever adapter it
        // already had.
        if (imgListBeanList != null && imgListBeanList.size() >= 1) {
            // Sorts the shared list in place, so positions that the adapter reports later index
            // the sorted order.
            Collections.sort(imgListBeanList, new SortShowAlbumCoverList());
            // Each call sets a new adapter and a new layout manager, including every refresh.
            AlbumListAdapter adapter = new AlbumListAdapter(getActivity(), imgListBeanList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The divider is added once; a refresh shows the new list with the same one.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new DividerListItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_grey_bg));
            }
            recyclerView.setAdapter(adapter);
            // The listener reads imgListBeanList at click time, so after a refresh a position
            // indexes the newest list.
            adapter.setItemImageClick(position -> {
                String key = imgListBeanList.get(position).getKey();
                getAlbumDetailList(imgListBeanList.get(position).getSelectId(), CommonMethod.getFolderName(key), position);
            });
        }
    }

    /**
     * Posts the tapped position in arg1; the handler opens the album from that position of the
     * current list.
     */
    private void getAlbumDetailList(String selectId, String folder, int position) {
        Message msg = handler.obtainMessage(GET_DEPUTY_PIC_SUCCESS);
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    //    配置handler
    private Handler handler = new Handler() {
        // Every worker thread reports through this handler, so views and dialogs are touched only
        // here. The handler is bound to the looper of the thread that constructs the fragment.
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the user left the screen has no activity to show it in.
            if (getActivity() == null) {
                return;
            }
            String seclectName;
            switch (msg.what) {
                // The spinner gives way to the counting dialog that onMessageEvent updates. The
                // reply is then parsed and its images downloaded off the main thread.
                case GET_PIC_INFO_SUCCESS:
                    mainActivity.cancelDialog();
                    mainActivity.createProgressDialog(R.string.tf_album_title);
                    final String albumInfo = (String) msg.obj;
                    Thread downPicThread = new Thread() {
                        @Override
                        public void run() {
                            downloadAlbumPic(albumInfo);
                        }
                    };
                    downPicThread.start();
                    break;
                case GET_PIC_INFO_FAIL:
                    mainActivity.cancelDialog();
                    mainActivity.cancelProgressDialog();
                    // Failures end the pull header in the failed state; SHOW_PIC ends it as a success.
                    smartRefreshLayout.finishRefresh(0, false);
                    isRefresh = false;
                    DialogFactory.showDismissDialog(getActivity(), getString(R.string.common_connect_err), getString(R.string.dialog_ok_en));
                    break;
                case DOWNLOAD_FAIL:
                    mainActivity.cancelDialog();
                    smartRefreshLayout.finishRefresh(0, false);
                    isRefresh = false;
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.common_dialog_title)
                            .content(R.string.common_connect_err)
                            .positiveText(R.string.dialog_ok_en)
                            .onPositive((dialog, which) -> dialog.dismiss())
                            .show();
                    break;
                case SHOW_PIC:
                    // A reload hands its new list over here, so the list the adapter holds is
                    // cleared and replaced on this thread, just before showAlbumList shows it.
                    if (msg.obj != null) {
                        if (imgListBeanList != null) {
                            imgListBeanList.clear();
                        }
                        imgListBeanList = (List<ImgCoverBean>) msg.obj;
                    }
                    // Both kinds of dialog are closed, since SHOW_PIC can follow either the
                    // spinner alone or the counting dialog.
                    mainActivity.cancelDialog();
                    mainActivity.cancelProgressDialog();
                    smartRefreshLayout.finishRefresh(0, true);
                    showAlbumList();
                    if (isRefresh) {
                        DialogFactory.showDismissDialog(getActivity(), getString(R.string.mf_refresh_success), getString(R.string.dialog_ok_en));
                        isRefresh = false;
                    }
                    break;
                // Reads a selection name from msg.obj, turns it into an id with
                // CommonMethod.getSeclectId and opens the flip screen under request code 101, the
                // same code a tapped album uses.
                case DOWNLOAD_COMPLETE:
                    mainActivity.cancelDialog();
                    smartRefreshLayout.finishRefresh(0, false);
                    seclectName = (String) msg.obj;
                    String sId = CommonMethod.getSeclectId(seclectName);
                    Intent upIntent1 = new Intent(getActivity(), AlbumFilpActivity.class);
                    upIntent1.putExtra("seclectID", sId);
                    getActivity().startActivityForResult(upIntent1, 101);
                    break;
                // Passes the selectId, the folder derived from the key, and the position.
                // startActivityForResult is called on the activity, so the result arrives in the
                // host's onActivityResult and not in this fragment's.
                case GET_DEPUTY_PIC_SUCCESS:
                    mainActivity.cancelDialog();
                    int position = msg.arg1;
                    String folderStr = imgListBeanList.get(position).getKey();
                    Intent upIntent = new Intent(getActivity(), AlbumFilpActivity.class);
                    upIntent.putExtra("selectId", imgListBeanList.get(position).getSelectId());
                    upIntent.putExtra("folder", CommonMethod.getFolderName(folderStr));
                    upIntent.putExtra("position", position);
                    getActivity().startActivityForResult(upIntent, 101);
                    break;
                case NO_IMAGE:
                    mainActivity.cancelDialog();
                    mainActivity.cancelProgressDialog();
                    // NO_IMAGE ends the header in the failed state and clears isRefresh, but shows
                    // no dialog to the user.
                    smartRefreshLayout.finishRefresh(0, false);
                    isRefresh = false;
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs on the main thread for each event from downloadAlbumPic. For example, with 3 of 10
     * covers loaded the label reads 3/10.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadDataEvent event) {
        mainActivity.progressDialog.setMax(event.getMax());
        mainActivity.progressDialog.setProgress(event.getProgress());
        mainActivity.loadingTv.setText(event.getProgress() + "/" + event.getMax());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only from onStart to onStop, so progress posted while it is
        // stopped reaches no subscriber here and is not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
