/*
 * Shows the same kind of framed picture as a swipeable pager with one page per frame. It reads the
 * image list stored for the selected id, takes the photo at the intent's position, parses the
 * frame URLs and inflates one page per frame. It then loads the background asynchronously before
 * building SyntheticImgAdapter and opening the pager at framePos. Tapping a page toggles a bottom
 * bar with save and share buttons, and any scroll hides the bar. Both buttons reload the current
 * page's frame and compose it over the stored background; share writes sy.png and shares it, while
 * save writes a file with a timestamped name and confirms with a dialog.
 */
package com.peltevia.tbwest.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.SyntheticImgAdapter;
import com.peltevia.tbwest.bean.ImgUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.peltevia.tbwest.transformanim.MyPageTransformer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SyntheticPicturePagerActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private String bgUrl;
    /**
     * Despite its name this is the pager; its page index is used directly as an index into
     * frameList.
     */
    private ViewPager baseIv;
    private TextView dateTv;
    private List<String> frameList;
    private int framePos;
    private String frameXml;
    private ImageView twitter;
    private String syPicDir;
    private LinearLayout bottomLayout;
    /**
     * Mirrors the bottom bar's visibility; every change updates both together. It starts false, so
     * the first tap shows the bar.
     */
    private boolean isShowBottom;
    private LinearLayout shareBtn;
    private LinearLayout saveBtn;
    /**
     * One inflated page view per frame URL, in the same order as frameList.
     */
    private List<View> listViews = new ArrayList<View>();
    private SyntheticImgAdapter syntheticImgAdapter;
    /**
     * Background kept after its load completes; save and share compose onto it, so they depend on
     * that load having finished.
     */
    private Bitmap bgBm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_synthetic_picture_pager);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptionsKeepSize(true);
        backBtn.setOnClickListener(this);

        twitter = (ImageView) findViewById(R.id.asp_twitter);
        bottomLayout = (LinearLayout) findViewById(R.id.asp_bottom_layout);
        shareBtn = (LinearLayout) findViewById(R.id.asp_share_btn);
        saveBtn = (LinearLayout) findViewById(R.id.asp_save_btn);

        saveBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        syPicDir = this.getExternalFilesDir(null).getAbsolutePath()
                + "/.nomedia/photo";
        initBaseIv();
        isShowBottom = false;
    }

    /**
     * 初始化背景
     */
    private void initBaseIv() {
        String showId = getIntent().getStringExtra("selectId");
        int posNow = getIntent().getIntExtra("nowPos", 0);
        // The stored list is keyed by showId, so each selection has its own list.
        String imgListJson = SharePreHelper.getImgListInfo(this, showId);// 从sharePrefenrence中取出imgListInfo
        List<ImgUrlBean> imgShowList = JSON.parseArray(imgListJson, ImgUrlBean.class);

        // With no list, the method returns before the pager is assigned and no frames are loaded.
        if (imgShowList == null || imgShowList.size() == 0) {
            return;
        }
        baseIv = (ViewPager) findViewById(R.id.asp_base_iv);
        // posNow must be a valid index into imgShowList.
        bgUrl = imgShowList.get(posNow).getUrl();
        dateTv = (TextView) findViewById(R.id.asp_date);
        dateTv.setText(CommonMethod.handleDateFromServer(imgShowList.get(posNow)
                .getKey()));
        initFrameData();
    }

    /**
     * 初始化相框数据
     */
    private void initFrameData() {
        // This dialog spans both frame parsing and the background load; each exit path below
        // cancels it.
        showProgressDialog();
        framePos = getIntent().getIntExtra("framePos", 0);
        frameXml = getIntent().getStringExtra("frameXml");
        try {
            // On a parse failure the dialog closes and no pages or adapter are built.
            frameList = CommonMethod.handleFrameXml(frameXml);
        } catch (Exception e) {
            cancelDialog();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < frameList.size(); i++) {
            View view = inflater.inflate(R.layout.vp_page_pic_detail, null);
            listViews.add(view);
        }
        // The adapter and pager are set up only once the background arrives; on failure or cancel
        // the dialog closes and the pager stays empty.
        imageLoader.loadImage(bgUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String arg0, View arg1) {
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                cancelDialog();
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
                cancelDialog();
                bgBm = loadedImage;
                syntheticImgAdapter = new SyntheticImgAdapter(listViews, loadedImage,
                        frameList);
                handleViewPager();

            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                cancelDialog();
            }
        });
    }

    private void handleViewPager() {
        baseIv.setAdapter(syntheticImgAdapter);
        baseIv.setPageTransformer(true, new MyPageTransformer());
        // The adapter reports page taps here, and the tapped position is not used.
        syntheticImgAdapter.setOnBtnClick(new SyntheticImgAdapter.onBtnClick() {

            @Override
            public void btnClick(int pos) {
                if (isShowBottom) {
                    isShowBottom = false;
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    isShowBottom = true;
                    bottomLayout.setVisibility(View.VISIBLE);
                }

            }

        });
        baseIv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Fires repeatedly during any swipe, so the bar is hidden as soon as the user
                // starts paging.
                bottomLayout.setVisibility(View.GONE);
                isShowBottom = false;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Called after the adapter is set so that the starting frame from the intent is shown
        // first.
        baseIv.setCurrentItem(framePos);
    }

    @Override
    public void onClick(View v) {
        if (isLoading)
            return;
        switch (v.getId()) {
            case R.id.asp_save_btn:

                showProgressDialog();
                // The pager's current page index selects the frame URL, matching the
                // one-page-per-frame order.
                getFramePicToSd(baseIv.getCurrentItem());
                break;
            case R.id.asp_share_btn:
                showProgressDialog();
                getFramePic(baseIv.getCurrentItem());
                break;
            case R.id.base_top_left_btn:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Reloads the frame by URL, composes it over bgBm, writes it under the fixed name sy.png and
     * shares the path built from syPicDir.
     */
    private void getFramePic(final int pos) {
        imageLoader.loadImage(frameList.get(pos), options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                            FailReason arg2) {
                        cancelDialog();
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                            Bitmap loadedImage) {

                        // The fixed name means each share overwrites the previous file.
                        CommonMethod.saveBitMap(SyntheticPicturePagerActivity.this, CommonMethod.addFrameToImage(bgBm, loadedImage), "sy.png");
                        cancelDialog();
                        CommonMethod.shareSingleImage(
                                SyntheticPicturePagerActivity.this, syPicDir
                                        + File.separator + "sy.png");
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        cancelDialog();
                    }
                });
    }

    private void getFramePicToSd(final int pos) {
        // Follows the same load-and-compose steps as getFramePic, but keeps each result instead of
        // sharing it.
        imageLoader.loadImage(frameList.get(pos), options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                            FailReason arg2) {
                        cancelDialog();
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                            Bitmap loadedImage) {

                        CommonMethod.saveBitmapToSd(
                                SyntheticPicturePagerActivity.this,
                                CommonMethod.addFrameToImage(bgBm, loadedImage),
                                "sy" + System.currentTimeMillis() + ".png");
                        cancelDialog();
                        // The confirmation is shown only after the save call returns and the
                        // progress dialog has closed.
                        new MaterialDialog.Builder(
                                SyntheticPicturePagerActivity.this)
                                .title(R.string.common_dialog_title)
                                .content(R.string.sppa_save_success)
                                .positiveText(R.string.dialog_ok_en)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {

                                    @Override
                                    public void onClick(
                                            MaterialDialog dialog,
                                            DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        cancelDialog();
                    }
                });
    }

}
