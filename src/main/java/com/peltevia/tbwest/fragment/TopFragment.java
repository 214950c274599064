/*
 * Shows the user's album covers as one large picture of the first cover after sorting and a
 * three-column grid built from the same list; tapping a cover opens ImageListActivity for it. The
 * list comes either from JSON cached through SharePreHelper or from a LambdaHelper request made on
 * a worker thread, which caches the reply, loads each cover image through ImageLoader and reports
 * progress through EventBus. Worker threads never touch views; they post message codes to the
 * handler, which closes MainActivity's dialogs, ends the pull-to-refresh and shows the list or an
 * error. isRefresh marks a refresh the user asked for, so that a success shows a notice.
 */
package com.peltevia.tbwest.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.activity.ImageListActivity;
import com.peltevia.tbwest.activity.MainActivity;
import com.peltevia.tbwest.adapter.PhotoFaceAdapter;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.ImgCoverBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.common.SortImgCoverUrlBean;
import com.peltevia.tbwest.event.DownloadDataEvent;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.peltevia.tbwest.view.DividerGridItemDecoration;
import com.peltevia.tbwest.view.MyRefreshHeader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopFragment extends Fragment {
    /**
     * True from the moment the user asks for a refresh, by button or by pull, until the result is
     * handled. SHOW_PIC shows the update notice and clears it; GET_PIC_FAIL, NO_IMAGE and the
     * cancel buttons also clear it.
     */
    private boolean isRefresh;

    /**
     * Handler codes. HANDLE_SHOW_PIC carries the raw reply string in obj, SHOW_PIC carries an
     * optional new list in obj, and GET_DEPUTY_PIC_SUCCESS carries a list position in arg1.
     */
    private static final int HANDLE_SHOW_PIC = 0;
    private static final int GET_PIC_FAIL = 1;
    private static final int SHOW_PIC = 2;
    private static final int GET_DEPUTY_PIC_SUCCESS = 3;
    private static final int NO_IMAGE = 4;


    private TextView albumDateTv;
    private RecyclerView mRecyclerView;
    private ImageView bigImage;
    private ImageView refreshBtn;

    private TextView bigPicIndexTv;

    /**
     * Set by initData, by the special refresh thread or by SHOW_PIC with a reloaded list, then read
     * on the main thread by the handler and showPic, so it must be non-null before SHOW_PIC or
     * GET_DEPUTY_PIC_SUCCESS is handled.
     */
    private List<ImgCoverBean> imgCoverList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private SmartRefreshLayout smartRefreshLayout;

    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        // A newly inflated view starts as a plain load, so no success notice is pending.
        isRefresh = false;
        init(view);
        return view;
    }

    private void init(View view) {
        // The host must be a MainActivity, or this cast throws. The field is kept because the
        // handler and the worker threads use it for dialogs and the cache.
        mainActivity = (MainActivity) getActivity();
        refreshBtn = view.findViewById(R.id.fi_refresh_btn);
        // A tap only asks for confirmation, and only the positive button starts the fetch.
        // getPicCover does network work, so it runs on a new thread and reports back through the
        // handler.
        refreshBtn.setOnClickListener(view1 -> {
            isRefresh = true;
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.common_dialog_title)
                    .content(R.string.tf_refresh_notice)
                    .positiveText(R.string.dialog_ok)
                    .cancelable(false)
                    .onPositive((dialog, which) -> {
                        mainActivity.showProgressDialog();
                        isRefresh = true;
                        new Thread() {
                            @Override
                            public void run() {
                                getPicCover();
                            }
                        }.start();
                    })
                    .negativeText(R.string.cancel)
                    .onNegative((dialog, which) -> {
                        // Cancelling clears the flag, so a later plain load shows no success
                        // notice.
                        isRefresh = false;
                        dialog.dismiss();
                    })
                    .show();
        });

        smartRefreshLayout = view.findViewById(R.id.fi_srl);

        initRefreshLayout();

        bigImage = view.findViewById(R.id.fi_big_image);
        mRecyclerView =  view.findViewById(R.id.fi_grid_pic);
        albumDateTv = view.findViewById(R.id.fi_album_date);

        bigPicIndexTv = view.findViewById(R.id.fi_big_pic_index_tv);
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(true);

        // initData must run last, because its SHOW_PIC path ends in showPic, which uses the views,
        // imageLoader and options set above.
        initData();
    }

    private void initRefreshLayout() {
        // Only pull-down refresh is used; there is no load-more at the bottom.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableOverScrollDrag(true);

        // This header is replaced again at the end of this method, so the header set last is the
        // one in use; it carries the same setEnableLastTime(false).
        smartRefreshLayout.setRefreshHeader(new MyRefreshHeader(mainActivity).setEnableLastTime(false));

        // Same confirmation flow as the button. Once pulled, the header stays in its refreshing
        // state until the handler or the cancel button calls finishRefresh.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.common_dialog_title)
                    .content(R.string.tf_refresh_notice)
                    .positiveText(R.string.dialog_ok)
                    .cancelable(false)
                    .onPositive((dialog, which) -> {
                        mainActivity.showProgressDialog();
                        isRefresh = true;
                        new Thread() {
                            @Override
                            public void run() {
                                getPicCover();
                            }
                        }.start();
                    })
                    .negativeText(R.string.cancel)
                    .onNegative((dialog, which) -> {
                        // Cancelling collapses the header here, since no fetch will reach the
                        // handler to end it.
                        refreshLayout.finishRefresh();
                        isRefresh = false;
                        dialog.dismiss();
                    })
                    .show();
        });

        smartRefreshLayout.setRefreshHeader(new MyRefreshHeader(getActivity()).setEnableLastTime(false));
    }

    private void initData() {
        // An empty string from either getter is taken to mean that nothing is cached.
        String imgCoverInfo = SharePreHelper.getImgCoverInfo(getActivity());
        String imgIndexInfo = SharePreHelper.getImgInfo(getActivity());

        // image info exists but no cover info cached: fetch covers once
        if (!imgIndexInfo.equals("") && imgCoverInfo.equals("")) {
            updateVersionSpecialRefresh();
            return;
        }

        // With covers cached, they are shown without any request. With neither value cached, for
        // example both "", the code falls to the else branch and fetches with a progress dialog.
        if (!imgCoverInfo.equals("")) {
            imgCoverList = JSON.parseArray(imgCoverInfo, ImgCoverBean.class);
            // The list is shown from a posted message rather than by a direct call, so showPic
            // runs only after onCreateView has returned.
            handler.sendEmptyMessage(SHOW_PIC);
        } else {
            mainActivity.showProgressDialog();
            new Thread() {
                @Override
                public void run() {
                    getPicCover();
                }
            }.start();
        }
    }

    /**
     * Makes the same request as getPicCover, but parses the reply and loads the images on its own
     * thread, then posts SHOW_PIC with no list, so the handler shows imgCoverList as set here. No
     * progress events are posted on this path.
     */
    private void updateVersionSpecialRefresh() {
        mainActivity.showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                String strIds = null;

                try {
                    JSONObject jo = new JSONObject();
                    jo.put("userName", SharePreHelper.getUerId(getActivity()));
                    strIds = LambdaHelper.getImgCoverList(getActivity(), jo);
                } catch (Exception ex) {
                    String error = CommonMethod.formatException(ex);
                    // refresh the token and retry
                    if (error.contains("Token expired") && CommonMethod.refreshToken(getActivity(),
                                SharePreHelper.getUerId(getActivity()),
                                SharePreHelper.getUserPwd(getActivity()))) {
                        // After the token is refreshed, the retry goes through getPicCover, so it
                        // takes the normal HANDLE_SHOW_PIC path with progress.
                        getPicCover();
                        return;
                    } else {
                        handler.sendEmptyMessage(GET_PIC_FAIL);
                        return;
                    }
                }

                if (strIds == null) {
                    handler.sendEmptyMessage(GET_PIC_FAIL);
                    return;
                } else {
                    // Storing a non-empty reply ends this special path for later starts. An empty
                    // reply stores "", so with image info present initData comes back here next
                    // time.
                    SharePreHelper.setImgCoverInfo(mainActivity, strIds);
                }

                if (strIds.equals("")) {
                    handler.sendEmptyMessage(NO_IMAGE);
                    return;
                }

                if (imgCoverList != null)
                    imgCoverList.clear();

                try {
                    imgCoverList = JSON.parseArray(strIds, ImgCoverBean.class);
                } catch (Exception e) {
                    // A reply that is no cover list is not kept, so the next start fetches again.
                    SharePreHelper.setImgCoverInfo(mainActivity, "");
                    imgCoverList = null;
                }

                // A reply that parses to zero covers counts as a failure, unlike an empty reply,
                // which is NO_IMAGE.
                if (imgCoverList == null || imgCoverList.size() < 1) {
                    handler.sendEmptyMessage(GET_PIC_FAIL);
                    return;
                }

                // loadImageSync blocks this thread for each cover in turn, so every image is
                // fetched before SHOW_PIC is posted.
                for (int i = 0; i < imgCoverList.size(); i++) {
                    imageLoader.loadImageSync(imgCoverList.get(i).getUrl(), options);
                }

                handler.sendEmptyMessage(SHOW_PIC);
            }
        }.start();
    }

    /**
     * Runs on a worker thread, started from the button, the pull listener, initData or the token
     * retry. It fetches and caches the raw reply, then hands the string to the handler; parsing
     * and image loading happen later in downloadShowPic.
     */
    private void getPicCover() {
        String strIds = null;

        try {
            JSONObject jo = new JSONObject();
            // The request body is a single field, userName, set to the stored user id.
            jo.put("userName", SharePreHelper.getUerId(getActivity()));
            strIds = LambdaHelper.getImgCoverList(getActivity(), jo);
        } catch (Exception ex) {
            String error = CommonMethod.formatException(ex);
            // refresh the token and retry
            if (error.contains("Token expired") && CommonMethod.refreshToken(getActivity(),
                        SharePreHelper.getUerId(getActivity()),
                        SharePreHelper.getUserPwd(getActivity()))) {
                // Once a new sign-in has refreshed the token, the whole request is retried by
                // recursion. It runs on the caller's thread, which is never the main thread here.
                getPicCover();
                return;
            } else {
                handler.sendEmptyMessage(GET_PIC_FAIL);
                return;
            }
        }

        // A null reply means the request failed. An empty string means the user has no covers,
        // which ends the dialogs without an error notice.
        if (strIds == null) {
            handler.sendEmptyMessage(GET_PIC_FAIL);
            return;
        } else {
            // Both an empty and a non-empty reply are cached before parsing. An empty cached value
            // makes initData fetch again on the next start. The activity field still serves when
            // the user has left the screen meanwhile.
            SharePreHelper.setImgCoverInfo(mainActivity, strIds);
        }

        if (strIds.equals("")) {
            handler.sendEmptyMessage(NO_IMAGE);
            return;
        }

        // The reply travels in msg.obj so that the handler can set up the progress dialog on the
        // main thread before the download starts.
        Message msg = handler.obtainMessage(HANDLE_SHOW_PIC);
        msg.obj = strIds;
        handler.sendMessage(msg);
    }

    /**
     * Runs on a worker thread started by HANDLE_SHOW_PIC, and loads every cover before the list is
     * shown.
     */
    private void downloadShowPic(String strIds) {
        // The new list stays apart from the one the grid shows; SHOW_PIC hands it over on the
        // main thread. A reply that is no cover list is not kept, so the next start fetches again.
        List<ImgCoverBean> covers;
        try {
            covers = JSON.parseArray(strIds, ImgCoverBean.class);
        } catch (Exception e) {
            SharePreHelper.setImgCoverInfo(mainActivity, "");
            covers = null;
        }
        if (covers == null || covers.size() < 1) {
            handler.sendEmptyMessage(GET_PIC_FAIL);
            return;
        }

        // One event object is reused for every post. With 4 covers, each finished load posts
        // progress i + 1 against max 4, giving 1/4, 2/4, 3/4 and 4/4.
        DownloadDataEvent downloadDataEvent = new DownloadDataEvent();
        downloadDataEvent.setTitle(R.string.tf_photo_title);

        for (int i = 0; i < covers.size(); i++) {
            imageLoader.loadImageSync(covers.get(i).getUrl(), options);
            downloadDataEvent.setMax(covers.size());
            downloadDataEvent.setProgress(i + 1);
            EventBus.getDefault().post(downloadDataEvent);
        }
        // The list rides in obj, so SHOW_PIC swaps it into imgCoverList on the main thread.
        handler.sendMessage(handler.obtainMessage(SHOW_PIC, covers));
    }

    /**
     * Every branch touches views or MainActivity dialogs, so background threads post here instead
     * of calling them directly. A thread still running after onDestroy posts here too, and its
     * message is dropped once the user has left the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_SHOW_PIC:
                    mainActivity.cancelDialog();
                    // The progress dialog is created before the download thread starts, so
                    // onMessageEvent has a dialog to fill.
                    mainActivity.createProgressDialog(R.string.tf_photo_title);
                    String strIds = (String) msg.obj;
                    // getPicCover only posts this code with a non-empty string; the check turns
                    // anything else into a failure.
                    if (strIds == null || strIds.equals("")) {
                        handler.sendEmptyMessage(GET_PIC_FAIL);
                        return;
                    }
                    // The download runs on a new worker thread again, since loadImageSync blocks.
                    new Thread() {
                        @Override
                        public void run() {
                            downloadShowPic(strIds);
                        }
                    }.start();

                    break;
                case GET_PIC_FAIL:
                    mainActivity.cancelDialog();
                    // Both dialogs are cancelled because a failure can arrive before or after the
                    // progress dialog has been created.
                    mainActivity.cancelProgressDialog();
                    // A delay of 0 closes the header at once, marking the refresh as unsuccessful.
                    smartRefreshLayout.finishRefresh(0, false);
                    isRefresh = false;
                    DialogFactory.showDismissDialog(getActivity(),
                            getString(R.string.common_connect_err), getString(R.string.dialog_ok_en));
                    break;
                case SHOW_PIC:
                    // A reload hands its new list over here, so the list the grid holds is cleared
                    // and replaced on this thread, just before showPic shows it.
                    if (msg.obj != null) {
                        if (imgCoverList != null) {
                            imgCoverList.clear();
                        }
                        imgCoverList = (List<ImgCoverBean>) msg.obj;
                    }
                    mainActivity.cancelDialog();
                    mainActivity.cancelProgressDialog();
                    smartRefreshLayout.finishRefresh(0, true);
                    showPic();
                    // Only a refresh the user asked for shows the success notice; the first load
                    // shows none.
                    if (isRefresh) {
                        DialogFactory.showDismissDialog(getActivity(),
                                getString(R.string.ma_update_success), getString(R.string.dialog_ok_en));
                        isRefresh = false;
                    }
                    break;
                case GET_DEPUTY_PIC_SUCCESS:
                    mainActivity.cancelDialog();
                    Intent intent = new Intent(getActivity(), ImageListActivity.class);
                    // arg1 indexes imgCoverList after the sort in showPic, so position 0 is the
                    // big picture. The grid's positions index the same list object. Because the
                    // activity starts the child, its result with code 101 reaches the activity
                    // rather than this fragment.
                    intent.putExtra("seclectID", CommonMethod.getSeclectId(imgCoverList.get(msg.arg1).getSelectId()));
                    intent.putExtra("position", msg.arg1);
                    getActivity().startActivityForResult(intent, 101);
                    break;

                // An empty album closes the dialogs and the header, shows no message and leaves
                // the current pictures in place; it then falls through to the default break.
                case NO_IMAGE:
                    mainActivity.cancelDialog();
                    mainActivity.cancelProgressDialog();
                    smartRefreshLayout.finishRefresh(0, false);
                    isRefresh = false;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Progress events are received only between onStart and onStop; any posted while the
        // fragment is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadDataEvent downloadDataEvent){
        // ThreadMode.MAIN delivers this on the main thread, so the dialog can be updated directly.
        // The text reads, for example, "3/10".
        mainActivity.progressDialog.setMax(downloadDataEvent.getMax());
        mainActivity.progressDialog.setProgress(downloadDataEvent.getProgress());
        mainActivity.loadingTv.setText(downloadDataEvent.getProgress() + "/" + downloadDataEvent.getMax());
    }

    private void showPic() {
        // An empty list changes nothing on screen.
        if (imgCoverList.size() < 1)
            return;

        // The sort works in place, so it decides which cover becomes the big picture and the order
        // the grid adapter sees.
        Collections.sort(imgCoverList, new SortImgCoverUrlBean());
        // The first cover after sorting becomes the big image. Every listener callback is left
        // empty.
        imageLoader.displayImage(imgCoverList.get(0).getUrl(), bigImage, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        albumDateTv.setVisibility(View.VISIBLE);
        // The date label is derived from the first cover's key, not its URL.
        String showDate = CommonMethod.handleDateFromServer(imgCoverList.get(0).getKey());
        albumDateTv.setText(showDate);

        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getShowList(0);
            }
        });

        // With a single cover, only the big image is shown and the grid is not set up.
        if (imgCoverList.size() < 2)
            return;

        // A new layout manager and adapter are set on every call, so a refresh rebuilds the grid
        // from the current list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The divider is added once; a refresh shows the new list with the same one.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(), R.drawable.divider_white_bg));
        }
        PhotoFaceAdapter photoFaceAdapter = new PhotoFaceAdapter(getActivity(), imgCoverList);
        photoFaceAdapter.setOnItemClickListener(new PhotoFaceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                getShowList(position);
            }
        });
        mRecyclerView.setAdapter(photoFaceAdapter);
        photoFaceAdapter.notifyDataSetChanged();
    }

    /**
     * A click goes through the handler even though it already runs on the main thread, so the
     * activity is launched after the click handling has returned.
     */
    private void getShowList(int position) {
        Message msg = handler.obtainMessage(GET_DEPUTY_PIC_SUCCESS);
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Discards messages that are still queued, so none of them reaches the views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        // Closes the header in case a refresh was still showing when the fragment was destroyed.
        smartRefreshLayout.finishRefresh();
    }
}
