/*
 * Shows a pager of first-run guide pages made from ready-built views, loading each page's picture
 * from the URL at the same index of the bean list through the shared Universal Image Loader. When
 * the pager asks for a page, instantiateItem attaches that page's view, starts the image load and
 * wires two taps. A tap on the picture reports its position to the onBtnClick callback, and a tap
 * on the back arrow calls OnBackClickListener. The adapter makes the back arrow visible once the
 * image load ends, and both callbacks are stored by setters and read at tap time.
 */
package com.peltevia.tbwest.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.FirstGuideImgBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MyVpFirstGuideAdapter extends PagerAdapter {
    /**
     * Ready-built page views, one per page; getCount follows this list, and guideImgBeanList is
     * read at the same index, so it needs at least as many entries.
     */
    private List<View> listViews;
    private List<FirstGuideImgBean> guideImgBeanList;
    private onBtnClick obc;
    private OnBackClickListener onBackClickListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public interface onBtnClick {
        void btnClick(int position);
    }

    public interface OnBackClickListener{
        void backClick();
    }

    public MyVpFirstGuideAdapter(List<View> listViews, List<FirstGuideImgBean> guideImgBeanList) {
        this.listViews = listViews;
        this.guideImgBeanList = guideImgBeanList;
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(false);
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // The view is taken from the list rather than inflated, so the same View instance is added
        // here and later removed in destroyItem.
        View view = listViews.get(position);
        viewGroup.addView(view);
        // Both image views are looked up inside the page view, so every page layout must contain
        // these ids.
        ImageView backIv = view.findViewById(R.id.vp1_back_btn);
        ImageView vpIv = view.findViewById(R.id.vp_iv);
        imageLoader.displayImage(guideImgBeanList.get(position).getImgUrl(), vpIv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The back arrow is revealed whether loading fails or completes, so a broken image
                // still leaves a way back; start and cancel leave it as it was.
                backIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                backIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        vpIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // obc is read at tap time, so setOnBtnClick must have been called before a page
                // picture is tapped.
                obc.btnClick(position);
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClickListener.backClick();
            }
        });
        // Returning the view itself as the page key is what lets isViewFromObject use a plain
        // identity check.
        return listViews.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(listViews.get(position));
    }

    public void setOnBtnClick(onBtnClick obc){
        this.obc = obc;
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener){
        this.onBackClickListener = onBackClickListener;
    }

}
