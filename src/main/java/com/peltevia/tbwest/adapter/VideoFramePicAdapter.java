/*
 * Shows video thumbnails in a grid, using the item list taken from a VideoFrameImageLoader when
 * the adapter is built. On the first bind the loader's initList runs once. Each bind tags the
 * ImageView with the raw video URL and shows the loader's cached bitmap for the formatted URL, or
 * the no_image placeholder when nothing is cached. Taps pass the view and position to a listener,
 * which must be set beforehand because it is called unchecked.
 */
package com.peltevia.tbwest.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.VideoUrlBean;
import com.peltevia.tbwest.framevideo.VideoFrameImageLoader;

import java.util.List;

public class VideoFramePicAdapter extends RecyclerView.Adapter<VideoFramePicAdapter.PhotoHolder> {

    private Context context;
    /**
     * Makes initList run once, on the first bind rather than in the constructor.
     */
    private boolean isFirst = true;
    private VideoFrameImageLoader mVideoFrameImageLoader;
    private List<VideoUrlBean> videoUrlBeanList;
    private OnItemClickListener onItemClickListener;


    public VideoFramePicAdapter(Context context, VideoFrameImageLoader videoFrameImageLoader) {
        this.context = context;
        this.mVideoFrameImageLoader = videoFrameImageLoader;
        this.videoUrlBeanList = videoFrameImageLoader.getVideoUrlBeanList();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_photo, null, false));
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, final int position) {

        if (isFirst) {
            //首次绑定时只初始化一次
            mVideoFrameImageLoader.initList();

            isFirst = false;
        }

        // item View tag保存路径
        String filePath = videoUrlBeanList.get(position).getUrl();
        // The tag holds the unformatted URL, while the cache lookup below uses the formatted form.
        holder.iv.setTag(filePath);

        // 默认图片显示
        final Bitmap bitmap = mVideoFrameImageLoader.showCacheBitmap(VideoFrameImageLoader.formatVideoUrl(filePath));
        if (bitmap != null) {
            holder.iv.setImageBitmap(bitmap);
        } else {
            // Setting the placeholder also clears any bitmap left in a recycled holder from
            // another item.
            holder.iv.setImageResource(R.mipmap.no_image);
        }

        // item图片点击
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time.
                onItemClickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoUrlBeanList.size();
    }

    class PhotoHolder extends RecyclerView.ViewHolder {

        ImageView iv;

        public PhotoHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.igp_iv);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
