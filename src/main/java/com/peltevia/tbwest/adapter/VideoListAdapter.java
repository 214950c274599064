/*
 * Lists videos as rows with a thumbnail, a date label and a clickable layout. The rows come from
 * the item list a VideoFrameImageLoader returns at construction. On the first bind the loader's
 * initList runs once. Each bind tags the thumbnail with the raw URL and shows the loader's cached
 * bitmap for the formatted URL, or a grey loading placeholder. The date text comes from each
 * bean's key through CommonMethod.handleDateFromServer. Row taps go to layoutClick, which must be
 * set first because it is called without a null check.
 */
package com.peltevia.tbwest.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.VideoUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.framevideo.VideoFrameImageLoader;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListHolder> {

    private Context context;
    /**
     * Delays initList until the first bind and keeps it from running again.
     */
    private boolean isFirst = true;
    private VideoFrameImageLoader mVideoFrameImageLoader;
    private List<VideoUrlBean> videoUrlBeanList;
    private LayoutClick layoutClick;

    public VideoListAdapter(Context context, VideoFrameImageLoader videoFrameImageLoader) {
        this.context = context;
        this.mVideoFrameImageLoader = videoFrameImageLoader;
        this.videoUrlBeanList = videoFrameImageLoader.getVideoUrlBeanList();
    }

    @Override
    public VideoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoListHolder(LayoutInflater.from(context).inflate(R.layout.item_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final VideoListHolder holder, final int position) {

        if (isFirst) {
            //首次绑定时只初始化一次
            mVideoFrameImageLoader.initList();

            isFirst = false;
        }

        // item View tag保存路径
        String filePath = videoUrlBeanList.get(position).getUrl();
        // The tag keeps the raw URL, while the cache lookup uses formatVideoUrl of the same path.
        holder.imageView.setTag(filePath);

        // 默认图片显示
        final Bitmap bitmap = mVideoFrameImageLoader.showCacheBitmap(VideoFrameImageLoader.formatVideoUrl(filePath));
        if (bitmap != null) {
            holder.imageView.setImageBitmap(bitmap);
        } else {
            // The placeholder replaces any thumbnail left in a recycled row from another video.
            holder.imageView.setImageResource(R.mipmap.grey_image_for_loading);
        }

        // The date is derived from the bean's key, not its URL.
        holder.dateTv.setText(CommonMethod.handleDateFromServer(videoUrlBeanList.get(position).getKey()));

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured at bind time to the listener.
                layoutClick.onlayoutClick(view,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoUrlBeanList.size();
    }

    class VideoListHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLayout;
        private ImageView imageView;
        private TextView dateTv;

        /**
         * Finds the row layout, thumbnail and date views once per inflated row.
         */
        public VideoListHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.ivl_layout);
            imageView = itemView.findViewById(R.id.ivl_pic);
            dateTv = itemView.findViewById(R.id.ivl_date_tv);
        }

    }

    public interface LayoutClick{
        void onlayoutClick(View view,int postion);
    }

    public void setLayoutClick(LayoutClick layoutClick){
        this.layoutClick=layoutClick;
    }

}
