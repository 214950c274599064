/*
 * Shows a grid of cover images from ImgCoverBean entries, each with a date caption and a number
 * label, loading the cover through the shared Universal Image Loader. Each cell maps to the list
 * entry one ahead of its position. A bind first clears the cell's tap handler and sets a new one
 * only once the cover finishes loading. A tap then reports the list index, not the cell position,
 * to the OnItemClickListener, which is set through setOnItemClickListener and read at tap time.
 */
package com.peltevia.tbwest.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.ImgCoverBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PhotoFaceAdapter extends RecyclerView.Adapter<PhotoFaceAdapter.PhotoHolder> {
    private Context context;
    private List<ImgCoverBean> imgCoverList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private OnItemClickListener onItemClickListener;

    public PhotoFaceAdapter(Context context, List<ImgCoverBean> imgCoverList) {
        this.context = context;
        this.imgCoverList = imgCoverList;
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(true);
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_photo_face, viewGroup, false));
    }

    // The first entry of the list is skipped, so item positions are offset by one
    @Override
    public void onBindViewHolder(final PhotoHolder photoHolder, final int position) {
        // Cell 0 shows entry 1; the caption is that entry's key passed through
        // CommonMethod.handleDateFromServer.
        photoHolder.tv.setText(CommonMethod.handleDateFromServer(imgCoverList.get(position + 1).getKey()));
        // The label is position + 2, so cell 0, which shows entry 1, reads 2: a one-based count in
        // which the skipped entry would be 1.
        photoHolder.indexTv.setText(position + 2 + "");
        // A recycled cell answers no tap until this cover loads.
        photoHolder.iv.setOnClickListener(null);
        imageLoader.displayImage(imgCoverList.get(position + 1).getUrl(), photoHolder.iv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                photoHolder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adds the one back so the caller gets the list index: a tap on cell 3
                        // reports 4. The position is fixed when the row is bound.
                        onItemClickListener.onItemClick(view, position + 1);
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // One cell fewer than the list has entries: a list of 5 covers gives 4 cells, showing
        // entries 1 to 4.
        return imgCoverList.size() - 1;
    }

    /**
     * Looks up the cover, date and number views once per inflated cell.
     */
    class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView tv;
        TextView indexTv;

        public PhotoHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.igpf_iv);
            tv = view.findViewById(R.id.igpf_date);
            indexTv = view.findViewById(R.id.igpf_pic_index_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
