/*
 * Lists photo plans in a RecyclerView, each row showing a thumbnail and the plan name from a
 * PlanListBean. The thumbnail URL is built from the plan code. A tap on the row's main layout
 * hands the position, name, code and id of that plan to the OnItemClickListener. The listener is
 * set through setOnItemClickListener and read at tap time.
 */
package com.peltevia.tbwest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.PlanListBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoTypeAdapter extends RecyclerView.Adapter<PhotoTypeAdapter.PhotoTypeHolder> {
    private Context context;
    private List<PlanListBean> planListBeanList;
    private OnItemClickListener onItemClickListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public PhotoTypeAdapter(Context context, List<PlanListBean> planListBeanList) {
        this.context = context;
        this.planListBeanList = planListBeanList;
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptionsRound();
    }

    @NonNull
    @Override
    public PhotoTypeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new PhotoTypeHolder(LayoutInflater.from(context).inflate(R.layout.item_photo_type_choose, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoTypeHolder photoTypeHolder, int i) {
        // The thumbnail address is a fixed web path with the plan code inserted before .png, so
        // each code needs a matching image there; with no load listener passed, a failed load only
        // has the display options to fall back on.
        imageLoader.displayImage("https://reserve.photo-studio.example/studioWS/orderweb/images/img_menulist_" + planListBeanList.get(i).getCode() + ".png", photoTypeHolder.iv, options);
        photoTypeHolder.tv.setText(planListBeanList.get(i).getName());
        // The whole row layout takes the tap, not just the image, and unlike the photo grids the
        // handler is set without waiting for the image to load.
        photoTypeHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name, code and id are reread from the list at tap time at the bind-time
                // position; the id is a boxed Long and is passed on as getId returns it, null
                // included.
                onItemClickListener.OnItemClick(view,i,planListBeanList.get(i).getName(),planListBeanList.get(i).getCode(),planListBeanList.get(i).getId());
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return planListBeanList.size();
    }

    class PhotoTypeHolder extends RecyclerView.ViewHolder {
        /**
         * Looks up the row layout, thumbnail and name views once per inflated row.
         */
        private LinearLayout mainLayout;
        private ImageView iv;
        private TextView tv;

        public PhotoTypeHolder(@NonNull View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.iptc_main_layout);
            iv = itemView.findViewById(R.id.iptc_iv);
            tv = itemView.findViewById(R.id.iptc_tv);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(View v,int position,String name,String code,Long id);
    }
}
