/*
 * Shows the ads from a remote XML feed that are valid today and flags ones not stored before.
 * getAdsXml fetches and saves the XML on a worker thread, parses it, and posts success with the
 * list or failure to the handler. On success showAds filters by date window and image flag, sorts
 * by sort number, binds the adapter, then counts ads whose id is absent from the database; if any,
 * it sets MainActivity's badge and replaces the stored ads with the list. Tapping an ad reports
 * the click on another thread and opens its URL.
 */
package com.peltevia.tbwest.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.activity.MainActivity;
import com.peltevia.tbwest.adapter.AdListAdapter;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.AdXmlBean;
import com.peltevia.tbwest.bean.SeclectedIdBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.db.DBHelper;
import com.peltevia.tbwest.event.DownloadDataEvent;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdFragment extends Fragment {

    /**
     * Codes the handler switches on; getAdsXml posts 301 and 302, and the 300 and 400 branches
     * both end by calling getAdsXml again.
     */
    private static final int NEED_NOT_UPDATE = 300;
    private static final int GET_XML_ADS_SUCCESS = 301;
    private static final int GET_XML_ADS_FAIL = 302;
    private static final int UPDATE_OVER = 400;

    private RecyclerView adList;
    private List<SeclectedIdBean> seclectedIdBeanList;
    private List<AdXmlBean> adXmlBeanList;
    private MainActivity mainActivity;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Read from MainActivity once in init; when it is the empty string, showAds drops every ad
     * with image flag 0.
     */
    private String selectId;
    /**
     * Set true when an ad is tapped and cleared again in onResume.
     */
    private boolean isClickAd;
    private boolean isDiffId;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; the
     * worker threads post to it so dialogs and the list are changed there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the user left the screen has no activity to show it in.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case NEED_NOT_UPDATE:
                    // Closes the progress dialog, marks first creation as done, offers the app
                    // update if pending, then starts a new ad fetch.
                    mainActivity.cancelProgressDialog();
                    mainActivity.setFirstCreate(false);
                    showAppUpdateDialog();
                    getAdsXml();
                    break;

                case GET_XML_ADS_SUCCESS:
                    mainActivity.cancelDialog();
                    // The list is the non-empty parse result; it replaces the field before showAds
                    // filters it in place.
                    adXmlBeanList = (List<AdXmlBean>) msg.obj;
                    showAds();
                    break;

                case GET_XML_ADS_FAIL:
                    mainActivity.cancelProgressDialog();
                    mainActivity.cancelDialog();
                    mainActivity.setFirstCreate(false);
                    // Overwrites whatever getAdsXml saved before the failure with an empty string.
                    SharePreHelper.setADInfo(getActivity(), "");
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.common_dialog_title)
                            .content(R.string.common_connect_err)
                            .positiveText(R.string.dialog_ok_en)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    // The update offer waits until the error dialog is confirmed,
                                    // so the two dialogs are not shown at once.
                                    showAppUpdateDialog();
                                }
                            })
                            .show();
                    break;

                case UPDATE_OVER:
                    mainActivity.cancelProgressDialog();
                    mainActivity.setFirstCreate(false);
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.common_dialog_title)
                            .content(R.string.ma_update_success)
                            .positiveText(R.string.dialog_ok_en)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // The ad list is reloaded right after the success dialog is shown.
                    getAdsXml();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ad, container, false);
        init(rootView);
        return rootView;
    }

    private void init(View rootView) {
        isClickAd = false;

        adList = (RecyclerView) rootView.findViewById(R.id.fa_rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adList.setLayoutManager(layoutManager);
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(false);

        // getActivity must be a MainActivity; selectId is read only here, so later changes to it
        // are not seen until the view is created again.
        mainActivity = (MainActivity) getActivity();
        selectId = mainActivity.getSelectId();
        getAdsXml();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus refuses to register a class without an @Subscribe method, which is why the
        // empty onMessageEvent is kept.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void jumpToWebView(int pos) {
        // No loaded ads means there is no URL to open.
        if (adXmlBeanList == null || adXmlBeanList.size() < 1)
            return;

        if (adXmlBeanList.size() < pos) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // ACTION_VIEW leaves the choice of app for the click URL to the system.
        intent.setData(Uri.parse(adXmlBeanList.get(pos).getClickContentUrl()));
        startActivity(intent);
    }

    private void countAd(final int pos) {
        // The click report runs on its own thread so the tap handler returns at once; its outcome
        // is not passed back.
        new Thread() {
            @Override
            public void run() {
                LambdaHelper.countAdClick(getActivity(), pos);
            }
        }.start();
    }

    private void getAdsXml() {

        // Shown on the calling thread before the worker starts; the handler branch for the result
        // closes it.
        mainActivity.showProgressDialog();
        new Thread() {
            public void run() {
                try {
                    String xml = LambdaHelper.getAdsXml(getActivity());
                    // The raw response is saved before any check, even when it is empty.
                    SharePreHelper.setADInfo(getActivity(), xml);
                    // An empty response is treated as failure without parsing; a null one throws
                    // here and reaches the catch below.
                    if (xml.equals("")) {
                        handler.sendEmptyMessage(GET_XML_ADS_FAIL);

                    } else {
                        List<AdXmlBean> adXmlBeanList = CommonMethod.parseXml(xml);
                        // A parse that yields null or no entries is also reported as failure.
                        if (adXmlBeanList != null && adXmlBeanList.size() >= 1) {
                            Message msg = handler.obtainMessage(GET_XML_ADS_SUCCESS);
                            msg.obj = adXmlBeanList;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(GET_XML_ADS_FAIL);
                        }
                    }

                } catch (Exception e) {
                    // Any exception in the worker ends in the failure message, so the failure
                    // branch of the handler still runs.
                    handler.sendEmptyMessage(GET_XML_ADS_FAIL);
                }
            }
        }.start();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (isClickAd) {
            isClickAd = false;
        }
    }

    private void showAppUpdateDialog() {
        // app's update
        if (mainActivity.isNeedUpdate()) {
            updateDialog();
            mainActivity.setNeedUpdate(false);
        }
    }

    private void updateDialog() {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.la_need_update)
                .positiveText(R.string.dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Any exception from starting the store page is caught and ignored.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.turtle.turtleboxapp"));
                            startActivity(intent);
                        } catch (Exception ex) {

                        }
                    }
                })
                .negativeText(R.string.dialog_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .show();
    }

    private void showAds() {
        showAppUpdateDialog();
        // An empty list stops here, before filtering, sorting or the database count.
        if (adXmlBeanList != null && adXmlBeanList.size() < 1)
            return;

        // remove invalid data
        for (Iterator<AdXmlBean> it = adXmlBeanList.iterator(); it.hasNext(); ) {
            AdXmlBean adsXmlBean = it.next();
            try {
                boolean isAccess = false;
                // Each field is trimmed and parsed as an int; a null or non-numeric value throws,
                // and the catch drops that ad.
                String sflg = adsXmlBean.getImgFlag().trim();
                String sBegDt = adsXmlBean.getShowBeg().trim();
                String sEndDt = adsXmlBean.getShowEnd().trim();
                int flg = Integer.parseInt(sflg);
                int begDt = Integer.parseInt(sBegDt);
                int endDt = Integer.parseInt(sEndDt);
                // Today and both bounds are yyyyMMdd integers, whose numeric order matches
                // calendar order, and both bounds are inclusive.
                int nowDt = Integer.parseInt(CommonMethod.getNowDate("yyyyMMdd"));
                if (nowDt >= begDt && nowDt <= endDt) {
                    isAccess = true;
                }

                // Keep rules: flag 0 stays only inside the window with a non-empty selectId, flag
                // 1 stays inside the window, anything else is removed.
                if (!selectId.equals("") && isAccess && flg == 0) {
                } else if (flg == 1 && isAccess) {
                } else {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that removing from the list during the loop would cause.
                    it.remove();
                }
            } catch (Exception e) {
                it.remove();
            }
        }

        if (adXmlBeanList != null && adXmlBeanList.size() < 1)
            return;

        // Sort adXmlBeanList by No.
        Collections.sort(adXmlBeanList, new Comparator<AdXmlBean>() {
            @Override
            public int compare(AdXmlBean b1, AdXmlBean b2) {
                try {
                    return Integer.valueOf(Integer.parseInt(b1.getSortNo())).compareTo(Integer.parseInt(b2.getSortNo()));
                } catch (Exception e) {
                    return 0;
                }
            }
        });

        // The adapter gets the filtered, sorted list, so the click position indexes the same
        // adXmlBeanList used in jumpToWebView.
        final AdListAdapter adapter = new AdListAdapter(getActivity(), adXmlBeanList);
        adList.setAdapter(adapter);
        adapter.setLayoutClick(new AdListAdapter.LayoutClick() {
            @Override
            public void onlayoutClick(View view, int pos) {
                // The click is reported before the browser opens, using the same position.
                isClickAd = true;
                countAd(pos);
                jumpToWebView(pos);
            }
        });

        // find new ads
        int newCount = 0;
        for (AdXmlBean bean : adXmlBeanList) {
            // One database query per ad; an ad is new when no stored row has its id.
            List<AdXmlBean> queryList = DBHelper.getInstance(getActivity()).queryAdById(bean.getAdsId());

            if (queryList == null || queryList.size() == 0)
                newCount++;
        }

        // With nothing new the badge is cleared and the stored ads stay as they are.
        if (newCount == 0) {
            mainActivity.clearAdsCount();
            return;
        }

        mainActivity.setShowAdsBadge(true);
        mainActivity.showAdsCount("" + newCount);

        // replace stored ads with the current list
        DBHelper.getInstance(getActivity()).deleteAdsBeanList();
        DBHelper.getInstance(getActivity()).insertAdsBeanList(adXmlBeanList);

        mainActivity.cancelProgressDialog();
        mainActivity.cancelDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadDataEvent downloadDataEvent) {

    }
}
