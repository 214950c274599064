/*
 * Shows a grid of frame images that are given directly as URL strings, loading each through the
 * shared Universal Image Loader. A bind first clears the cell's tap handler, then sets a new one
 * in the load-complete callback. A tap then passes the bind-time position and that URL to the
 * OnItemClickListener. Failed or cancelled loads leave the cell without a handler, and the
 * listener is stored by setOnItemClickListener and read at tap time.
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
import com.peltevia.tbwest.common.CommonMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PhotoFrameAdapter extends RecyclerView.Adapter<PhotoFrameAdapter.PhotoHolder> {
    private Context context;
    /**
     * Each entry is itself the image URI handed to the loader and passed back to the listener on
     * tap.
     */
    private List<String> frameImgBeanList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private OnItemClickListener onItemClickListener;

    public PhotoFrameAdapter(Context context, List<String> frameImgBeanList) {
        this.context = context;
        this.frameImgBeanList = frameImgBeanList;
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(true);
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_frame_grid_photo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PhotoHolder photoHolder, final int i) {
        // A recycled cell answers no tap until this frame loads.
        photoHolder.iv.setOnClickListener(null);
        // The string is used as the load URI as it is, with no bean or mapping in between.
        imageLoader.displayImage(frameImgBeanList.get(i), photoHolder.iv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Clicks are enabled only after a successful load.
                photoHolder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Position i is fixed at bind time and the URL is reread from the list at
                        // tap time, so a tap on cell 2 sends 2 and the third URL.
                        onItemClickListener.onItemClick(view, i, frameImgBeanList.get(i));
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return frameImgBeanList.size();
    }

    class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        public PhotoHolder(View view) {
            super(view);
            // Uses the same igp_iv id as the plain photo grid item and is looked up once per
            // inflated cell.
            iv = view.findViewById(R.id.igp_iv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, String frameImg);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
