/*
 * Shows the image list cached for selectId in a swipeable ViewPager, opening at nowPos, and titles
 * each page with the image's file name without its extension. showPic inflates one page view per
 * image, builds PicDetailAdapter and keeps nowPos in step with scrolling. Save and share reload
 * the current image synchronously with ImageLoader on a worker thread. Save stores it through
 * saveBitmapToSd and reports through the Handler, while share writes sy.png and passes its path to
 * shareSingleImage. Both do nothing until showPic has created the adapter.
 */
package com.peltevia.tbwest.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.PicDetailAdapter;
import com.peltevia.tbwest.bean.ImgUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.peltevia.tbwest.transformanim.MyPageTransformer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicDetailPagerActivity extends BaseActivity implements View.OnClickListener{

    /**
     * A ViewPager despite its name; each page shows one showList entry.
     */
    private ViewPager mainIv;

    private PicDetailAdapter picDetailAdapter;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    private String selectId;
    private int nowPos;

    private List<ImgUrlBean> showList;

    private LinearLayout commitBtn;
    private LinearLayout saveBtn;
    private LinearLayout shareBtn;

    private TextView topDate;

    /**
     * One inflated page view per showList entry, in the same order, handed to the adapter together
     * with showList.
     */
    private final List<View> listViews=new ArrayList<View>();

    private List<ImgUrlBean> imgListBeanList;

    /**
     * Codes the save thread posts to the Handler; both cases dismiss the progress dialog.
     */
    private static final int FAIL=1;
    private static final int DOWNLOAD_IMG_SUCCESS=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_pic_detail_pager);
        setTitle(R.string.ma_main_title);

        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);

        showSliderAndCoupon();

        imageLoader=ImageLoader.getInstance();
        options= CommonMethod.getImageOptions(true);

        backBtn.setOnClickListener(this);

        topDate=(TextView)findViewById(R.id.apd_top_date);
        mainIv=(ViewPager)findViewById(R.id.apd_iv);

        saveBtn=(LinearLayout)findViewById(R.id.apdp_save_btn);
        shareBtn=(LinearLayout)findViewById(R.id.apdp_share_btn);
        saveBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);

        initInfo();

    }

    private void initInfo(){

        selectId= getIntent().getStringExtra("selectId");
        nowPos= getIntent().getIntExtra("nowPos",0);

        String imgListJson= SharePreHelper.getImgListInfo(this,selectId);
        showList=JSON.parseArray(imgListJson,ImgUrlBean.class);


        // If the list is missing or empty, setup ends here and picDetailAdapter stays null, which
        // disables save and share.
        if(showList==null||showList.size()==0){
            return;
        }

        showPic(showList.get(nowPos).getUrl());

        // The title is the current URL's file name without its extension, taken from
        // CommonMethod.getPicNameWithoutFileType.
        topDate.setText(CommonMethod.getPicNameWithoutFileType(showList.get(nowPos).getUrl()));

    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()){
            case R.id.base_top_left_btn:
                finish();
                break;

            case R.id.apdp_save_btn:
                saveImage();
                break;
            case R.id.apdp_share_btn:
                shareImage();
                break;

        }
    }

    private void shareImage(){

        // A null adapter means showPic never ran, so there is no current image to share.
        if(picDetailAdapter==null){
            return;
        }

        new Thread(){
            public void run(){

                // nowPos is read when the thread runs, so a swipe in between changes which image
                // is shared.
                String url=showList.get(nowPos).getUrl();
                Bitmap nowBitMap=imageLoader.loadImageSync(url,options);
                // A failed reload ends sharing quietly; no progress dialog was opened, so none
                // needs dismissing.
                if(nowBitMap==null){
                    return;
                }else{
                    CommonMethod.saveBitMap(PicDetailPagerActivity.this, nowBitMap, "sy.png");
                }

                // The path uses the file name sy.png passed to saveBitMap above, so each share
                // reuses that one name.
                String pic=getExternalFilesDir(null).getAbsolutePath()+"/.nomedia/photo"+ File.separator+"sy.png";

                CommonMethod.shareSingleImage(PicDetailPagerActivity.this,pic);
            }
        }.start();
    }

    private void saveImage(){

        if(picDetailAdapter==null){
            return;
        }

        // Every path through the thread posts FAIL or DOWNLOAD_IMG_SUCCESS, and both cases close
        // this dialog.
        showProgressDialog();
        new Thread(){
            public void run(){

                String url=showList.get(nowPos).getUrl();

                Bitmap nowBitMap=imageLoader.loadImageSync(url,options);

                if(nowBitMap==null){
                    handler.sendEmptyMessage(FAIL);
                    return;
                }else{
                    // The saved file is named after the file name part of the image URL.
                    CommonMethod.saveBitmapToSd(PicDetailPagerActivity.this,nowBitMap,CommonMethod.getFileName(CommonMethod.getFileUrl(url)));
                }

                handler.sendEmptyMessage(DOWNLOAD_IMG_SUCCESS);
            }
        }.start();
    }

    private void showPic(String url){

        cancelDialog();

        if(url.equals("")){
            return;
        }

        // One page is inflated per showList entry, without a parent; the adapter decides where
        // each page is attached.
        LayoutInflater inflater	= LayoutInflater.from(this);
        View pageItem ;

        for (int i = 0; i < showList.size(); i++) {
            pageItem = inflater.inflate(R.layout.vp_page_pic_detail, null);
            listViews.add(pageItem);
        }

        commitBtn=(LinearLayout)findViewById(R.id.apdp_bottom_layout);

        // Once the adapter exists, save and share start working.
        picDetailAdapter=new PicDetailAdapter(listViews,showList);

        mainIv.setAdapter(picDetailAdapter);
        mainIv.setPageTransformer(true,new MyPageTransformer());
        mainIv.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // nowPos follows the position reported by each scroll callback, so save, share and
                // the title act on that page.
                nowPos=i;
                topDate.setText(CommonMethod.getPicNameWithoutFileType(showList.get(nowPos).getUrl()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

            }
        });
        // Jumps to the page chosen by the caller's nowPos extra.
        mainIv.setCurrentItem(nowPos);


    }

    /**
     * Built during construction on the main thread, so the dialogs below are shown on the UI
     * thread.
     */
    private Handler handler=new Handler(){

        public void handleMessage(Message msg){

            switch (msg.what){

                case FAIL:
                    cancelDialog();
                    DialogFactory.showDismissDialog(PicDetailPagerActivity.this,getString(R.string.common_connect_err),getString(R.string.dialog_ok_en));
                    break;

                case DOWNLOAD_IMG_SUCCESS:
                    cancelDialog();

                    // Tells the user the save succeeded; OK just dismisses the dialog.
                    new MaterialDialog.Builder(PicDetailPagerActivity.this)
                            .title(R.string.common_dialog_title)
                            .content(R.string.sppa_save_success)
                            .positiveText(R.string.dialog_ok_en)
                            .onPositive((dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();

                    break;
            }

        }
    };

}
