/*
 * Shows a grid of photos from ImgUrlBean URLs in a RecyclerView, loading each cell through the
 * shared Universal Image Loader with the options from CommonMethod.getImageOptions(true). A cell's
 * tap handler is attached only in the load-complete callback. A photo that has not loaded, or that
 * failed, therefore sends nothing to the OnItemClickListener. The listener is stored by
 * setOnItemClickListener and read at tap time.
 */
package com.peltevia.tbwest.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.ImgUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    private final Context context;
    private final List<ImgUrlBean> dataList;
    private final DisplayImageOptions options;
    private final ImageLoader imageLoader;
    private OnItemClickListener onItemClickListener;

    public PhotoAdapter(Context context, List<ImgUrlBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(true);
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_photo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder photoHolder, int i) {

        // Only completion matters to this adapter; start, failure and cancellation leave the cell
        // as the loader left it.
        imageLoader.displayImage(dataList.get(i).getUrl(), photoHolder.iv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // getAdapterPosition is read when tapped rather than at bind time, so the reported
                // position follows the holder if rows shift; it is RecyclerView.NO_POSITION, which
                // is -1, while the holder has no current position.
                photoHolder.iv.setOnClickListener(v -> onItemClickListener.onItemClick(v, photoHolder.getAdapterPosition()));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * A static holder with just the image view, looked up once per inflated cell.
     */
    static class PhotoHolder extends RecyclerView.ViewHolder {
        private final ImageView iv;

        public PhotoHolder(@NonNull View itemView) {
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
