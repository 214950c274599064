/*
 * Backs a ViewPager with a list of prebuilt page views and a parallel list of guide image beans,
 * matched by position. instantiateItem attaches the page to the container, loads the bean's image
 * into it, shows the page's back button once the load finishes or fails, and wires image taps to
 * onBtnClick and back taps to OnBackClickListener. The page view itself is the key object, so
 * destroyItem removes that same view and isViewFromObject compares by identity. Both setters must
 * be called before the user taps, since the handlers call the callbacks without a check.
 */
package com.peltevia.tbwest.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.GuideImgBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 *  引导屏画面
 */

public class MyVpAdapter extends PagerAdapter {
    private OnBackClickListener onBackClickListener;
    private onBtnClick btnClickListener;
    /**
     * Each page view must contain vp_iv and vp1_back_btn, and guideImgBeanList needs an entry for
     * every page index.
     */
    private List<View> listViews; // 页面列表
    private List<GuideImgBean> guideImgBeanList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public MyVpAdapter (List<View> listViews, List<GuideImgBean> guideImgBeanList) {
        this.listViews = listViews;// 构造方法，参数是页面列表
        this.guideImgBeanList = guideImgBeanList;
        this.imageLoader = ImageLoader.getInstance();
        this.options = CommonMethod.getImageOptions(false);
    }

    /**
     * vp图片点击回调
     */
    public interface onBtnClick{
        void btnClick(int position);
    }

    /**
     * 返回按钮点击事件
     */
    public interface OnBackClickListener{
        void backClick();
    }

    @Override
    public int getCount() {
        return listViews.size();// 返回页面数量
    }

    @Override
    public Object instantiateItem(ViewGroup container,final int position) {

        View view = listViews.get(position);
        // A view can have only one parent, so adding it again works only because destroyItem
        // removes the page before it is instantiated anew.
        container.addView(view);

        // Declared final so the loading listener and the click handler can reach it.
        final ImageView backIv = (ImageView) view.findViewById(R.id.vp1_back_btn);

        ImageView vp_iv = (ImageView) view.findViewById(R.id.vp_iv);
        imageLoader.displayImage(guideImgBeanList.get(position).getImgUrl(), vp_iv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // The back button is revealed only when loading ends, whether it failed or
                // completed; a cancelled load leaves it as the layout set it.
                backIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                backIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        vp_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the page index captured when this page was instantiated.
                btnClickListener.btnClick(position);
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClickListener.backClick();
            }
        });

        // Returns the view as the page key, matching the identity test in isViewFromObject.
        return listViews.get(position);
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position; this is the same view that was returned as the key for that
        // position.
        container.removeView(listViews.get(position));// 删除页面
    }



    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because the key object is the page view itself.
        return view == object;
    }

    public void setOnBtnClick(onBtnClick btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }
}
