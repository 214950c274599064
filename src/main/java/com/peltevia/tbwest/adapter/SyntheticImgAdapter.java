/*
 * Builds ViewPager pages that each show a composite image. A frame image loaded from the URL at
 * the page index in frameList is combined with the single background bitmap bgBm through
 * CommonMethod.addFrameToImage. The frame is fetched with loadImage rather than bound to the view.
 * The composite and a click handler that passes the page position to obc are set only when loading
 * completes. frameList is indexed by page position, so it needs at least as many entries as
 * listViews.
 */
package com.peltevia.tbwest.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.common.CommonMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 合成图片
 */
public class SyntheticImgAdapter extends PagerAdapter {


    private List<View> listViews;
    private List<String> frameList;
    /**
     * One background shared by every page; each page differs only in its frame.
     */
    private Bitmap bgBm;
    private onBtnClick obc;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SyntheticImgAdapter(List<View> listViews, Bitmap bgBm, List<String> frameList) {
        this.listViews = listViews;
        this.bgBm = bgBm;
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(true);
        this.frameList = frameList;
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets instantiateItem add the same instance again later.
        container.removeView(listViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View mView = listViews.get(position);
        container.addView(mView);
        ImageView iv = (ImageView) mView.findViewById(R.id.vp_iv);
        // Starts an asynchronous load and returns at once, so the page shows no new image until
        // the listener runs.
        getFramePic(position, iv);

        return listViews.get(position);


    }

    private void getFramePic(final int position, final ImageView iv) {
        // loadImage hands the decoded bitmap to the listener without attaching it to any view. The
        // listener therefore sets the ImageView itself.
        imageLoader.loadImage(frameList.get(position), options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            // On failure the page keeps its current image and gets no click handler from this
            // adapter.
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bm) {
                //加相框的图片
                Bitmap framePic = bm;
                // Background is passed first and the loaded frame second.
                iv.setImageBitmap(CommonMethod.addFrameToImage(bgBm, framePic));
                // The handler is attached only after a successful load, so taps on pending or
                // failed pages do nothing here. obc must be set by then.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        obc.btnClick(position);
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }


    public void setOnBtnClick(onBtnClick obc) {
        this.obc = obc;
    }

    public interface onBtnClick {
        void btnClick(int position);
    }


}
