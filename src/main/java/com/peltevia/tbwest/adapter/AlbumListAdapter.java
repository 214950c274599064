/*
 * Shows album entries in a RecyclerView: each row loads the bean's image URL into an ImageView and
 * shows a date text built from the bean's key by CommonMethod.handleDateFromServer. A tap on the
 * image is passed to ItemImageClick with the row position. The list given to the constructor must
 * not be null, since getItemCount reads its size directly. setItemImageClick must be called before
 * the first tap, because the handler calls the callback without a check.
 */
package com.peltevia.tbwest.adapter;

import android.content.Context;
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

import java.util.List;

/*
    相册列表
 */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumListHolder> {

    //接口回调 布局的点击监听事件
    public interface ItemImageClick{
        void imageClick(int position);
    }

    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<ImgCoverBean> imgListBeanList;
    /**
     * Receiver of image taps; it stays null until setItemImageClick is called.
     */
    private ItemImageClick itemImageClick;

    public AlbumListAdapter(Context context, List<ImgCoverBean> imgListBeanList) {
        this.context = context;
        this.imgListBeanList = imgListBeanList;
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(true);
    }

    @Override
    public AlbumListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_album_list, parent, false);
        return new AlbumListHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumListHolder holder, final int position) {
        imageLoader.displayImage(imgListBeanList.get(position).getUrl(), holder.iv, options);
        // The key is not shown as stored but passed through handleDateFromServer, so the displayed
        // format follows that helper.
        holder.dateTv.setText( CommonMethod.handleDateFromServer(imgListBeanList.get(position).getKey()));
        // The listener is replaced on every bind, so a recycled holder passes the position it now
        // shows.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemImageClick.imageClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imgListBeanList.size();
    }

    public void setItemImageClick(ItemImageClick itemImageClick) {
        this.itemImageClick = itemImageClick;
    }

    class AlbumListHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private TextView dateTv;

        public AlbumListHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused on every bind.
            iv = itemView.findViewById(R.id.ibl_iv);
            dateTv = itemView.findViewById(R.id.ibl_album_date);
        }
    }
}
