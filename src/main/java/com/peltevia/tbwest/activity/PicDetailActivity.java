/*
 * Displays one image at a time from the cached cover list, filtered by selectId and starting at
 * nowPos; the previous and next buttons wrap around. Each fully loaded image is saved as
 * share.png, and its path is kept in picPth for the twitter button's share. The commit button
 * opens PicFrameListActivity with the current selectId and nowPos. Setup stops quietly when the
 * cache is empty or unparseable or the filtered list is empty, and then the navigation and sharing
 * buttons do nothing.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.ImgUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

public class PicDetailActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mainIv;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    private String selectId;
    /**
     * Index into showList of the image on screen; the navigation keeps it between 0 and size-1.
     */
    private int nowPos;

    /**
     * Images belonging to selectId, derived from imgListBeanList by CommonMethod.getShowList.
     */
    private List<ImgUrlBean> showList;

    /**
     * Path of the saved copy of the image on screen. It stays empty while an image is loading, so
     * sharing waits for the file.
     */
    private String picPth;

    private RelativeLayout commitBtn;

    private ImageView line;
    private ImageView twitter;
    private ImageView facebook;
    private ImageView nextBtn;
    private ImageView preBtn;
    private TextView topDate;

    private List<ImgUrlBean> imgListBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_pic_detail);
        setTitle(R.string.ma_main_title);

        imageLoader=ImageLoader.getInstance();
        options= CommonMethod.getImageOptions(true);

        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);

        backBtn.setOnClickListener(this);

        mainIv=(ImageView)findViewById(R.id.apd_iv);
        preBtn=(ImageView)findViewById(R.id.apd_pre_pic);
        nextBtn=(ImageView)findViewById(R.id.apd_next_pic);
        topDate=(TextView)findViewById(R.id.apd_top_date);

        line=(ImageView)findViewById(R.id.apd_line);
        twitter=(ImageView)findViewById(R.id.apd_twitter);
        facebook=(ImageView)findViewById(R.id.apd_facebook);
        line.setOnClickListener(this);
        twitter.setOnClickListener(this);
        facebook.setOnClickListener(this);

        initInfo();

    }

    private void initInfo(){

        selectId= getIntent().getStringExtra("selectId");
        nowPos= getIntent().getIntExtra("nowPos",0);

        // Shows a date from selectId at once; showPic later replaces it with the current item's
        // key.
        topDate.setText(CommonMethod.handleDateFromServer(selectId));

        String imgInfoJson= SharePreHelper.getImgCoverInfo(this);

        // Without cached cover info there is nothing to show, so setup ends here.
        if(imgInfoJson==null||imgInfoJson.equals("")){
            return;
        }

        try{

            imgListBeanList=JSON.parseArray(imgInfoJson, ImgUrlBean.class);

            if(imgListBeanList==null){
                return;
            }

            if(imgListBeanList.size()==0){
                return;
            }

        }catch (Exception e){
            // Unparseable JSON ends setup just like an empty list.
            return;
        }

        showList= CommonMethod.getShowList(selectId,imgListBeanList);

        if(showList==null||showList.size()==0){
            return;
        }

        // With a single image the arrows get no listener and stay inert.
        if(showList.size()>1){
            preBtn.setOnClickListener(this);
            nextBtn.setOnClickListener(this);
        }

        picPth="";

        showPic(showList.get(nowPos).getUrl());

    }

    @Override
    public void onClick(View v) {

        if(isLoading){
            return;
        }

        switch (v.getId()){

            case R.id.apd_twitter:
                // Sharing is skipped until onLoadingComplete has written the file and set picPth.
                if(picPth==null||picPth.equals("")){
                    return;
                }

                CommonMethod.shareSingleImage(this,picPth);

                break;

            case R.id.apd_commit_btn:
                Intent intent=new Intent(this, PicFrameListActivity.class);
                intent.putExtra("selectId",selectId);
                intent.putExtra("nowPos",nowPos);
                startActivity(intent);
                break;

            case R.id.base_top_left_btn:
                finish();
                break;

            case R.id.apd_pre_pic:

                // Wraps backwards: with 3 images, nowPos 0 becomes 2.
                if(nowPos==0){
                    nowPos=showList.size()-1;
                }else{
                    nowPos--;
                }

                showPic(showList.get(nowPos).getUrl());

                break;

            case R.id.apd_next_pic:

                // Wraps forwards: with 3 images, nowPos 2 becomes 0.
                if(nowPos==showList.size()-1){
                    nowPos=0;
                }else{
                    nowPos++;
                }

                showPic(showList.get(nowPos).getUrl());
                break;
        }
    }

    private void showPic(String url){

        cancelDialog();

        // An empty URL leaves the previous image, path and date in place.
        if(url.equals("")){
            return;
        }

        imageLoader.displayImage(url, mainIv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // Clears the path so a tap during loading does not share the file before the new
                // image is saved.
                picPth="";
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                // The path uses the file name share.png, the same name passed to saveBitMap below.
                // Every image is saved under that one name.
                picPth=getExternalFilesDir(null).getAbsolutePath()+"/.nomedia/photo"+ File.separator+"share.png";

                CommonMethod.saveBitMap(PicDetailActivity.this, bitmap, "share.png");

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // The commit button is bound here, so it responds only after showPic has run with a
        // non-empty URL.
        commitBtn=(RelativeLayout)findViewById(R.id.apd_commit_btn);
        commitBtn.setOnClickListener(this);

        topDate.setText(CommonMethod.handleDateFromServer(showList.get(nowPos).getKey()));

    }

}
