/*
 * Pages through a fixed list of prepared views in a ViewPager and fills each page's vp_iv
 * ImageView from the URL at the same index in showList. The two lists are paired by index, so
 * showList must have at least as many entries as listViews. A shared ImageLoader listener stores
 * each finished bitmap in currentBm, which getCurrentBm returns. Because ViewPager also builds
 * neighbouring pages ahead of time, currentBm holds whichever page finished loading last, not
 * necessarily the one on screen.
 */
package com.peltevia.tbwest.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.ImgUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 图片详情
 */
public class PicDetailAdapter extends PagerAdapter {


    private List<View> listViews;
    private List<ImgUrlBean> showList; // 展示的key和url
    private onBtnClick obc;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Stays null until a load completes, and a later failed load sets it back to null.
     */
    private Bitmap currentBm = null;

    public PicDetailAdapter(List<View> listViews, List<ImgUrlBean> showList) {
        this.listViews = listViews;
        this.showList = showList;
        imageLoader = ImageLoader.getInstance();
        // The same display options are used for every page this adapter loads.
        options = CommonMethod.getImageOptions(true);
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the view itself, so plain identity is enough to match them.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The same view instance is reused each time its page is built. destroyItem must remove it
        // first, because Android will not add a view that still has a parent.
        View mView = listViews.get(position);
        container.addView(mView);
        ImageView iv = (ImageView) mView.findViewById(R.id.vp_iv);
        imageLoader.displayImage(showList.get(position).getUrl(), iv, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failure clears the bitmap even if an earlier page had loaded, so callers must
                // handle null.
                currentBm = null;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                currentBm = bitmap;

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Returns the page view itself so that isViewFromObject can match it by identity.
        return listViews.get(position);


    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(listViews.get(position));
    }


    public void setOnBtnClick(onBtnClick obc) {
        this.obc = obc;
    }

    public interface onBtnClick {
        void btnClick(int position);
    }

    /**
     * Gives the most recently loaded page bitmap, or null before any load or after a failure.
     */
    public Bitmap getCurrentBm() {
        return this.currentBm;
    }

}
