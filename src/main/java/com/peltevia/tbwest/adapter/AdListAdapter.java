/*
 * Shows a list of ads in a RecyclerView: each row loads its bean's top image URL into an ImageView
 * through the shared ImageLoader with the ad display options. A tap on that image is passed to the
 * LayoutClick callback with the row position. A null list is allowed and shows no rows.
 * setLayoutClick must be called before the first tap, because the click handler calls the callback
 * without a check.
 */
package com.peltevia.tbwest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.AdXmlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
    显示广告列表
 */
public class AdListAdapter extends RecyclerView.Adapter<AdListAdapter.AdListHolder> {

    //接口回调 布局的点击监听事件
    public interface LayoutClick{
        void onlayoutClick(View view, int position);
    }

    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<AdXmlBean> adXmlBeanList;
    /**
     * Receiver of image taps; it stays null until setLayoutClick is called.
     */
    private LayoutClick layoutClick;

    public AdListAdapter(Context context, List<AdXmlBean> adXmlBeanList) {
        this.context = context;
        int size = 0;
        if (adXmlBeanList !=null) {
            size = adXmlBeanList.size();
        }
        this.adXmlBeanList = adXmlBeanList;
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getAdImageOptions();
    }

    @Override
    public AdListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ad_list, parent, false);
        return new AdListHolder(view);
    }

    @Override
    public void onBindViewHolder(AdListHolder holder, int position) {
        String topImgUrl = adXmlBeanList.get(position).getTopImgUrl();
        // The image is loaded with the ad-specific options from CommonMethod, so placeholder and
        // caching behaviour follow that helper.
        imageLoader.displayImage(topImgUrl, holder.imageView, options);
        // A new listener is set on every bind, so a recycled holder reports the position it is
        // showing now and not the one it was created for.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutClick.onlayoutClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before the ads arrive.
        return adXmlBeanList == null ? 0 : adXmlBeanList.size();
    }

    public void setLayoutClick(LayoutClick layoutClick) {
        this.layoutClick = layoutClick;
    }

    class AdListHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public AdListHolder(View itemView) {
            super(itemView);
            // The holder looks up the ImageView once, so binds do not search the layout again.
            imageView = (ImageView) itemView.findViewById(R.id.ial_iv);
        }
    }
}
