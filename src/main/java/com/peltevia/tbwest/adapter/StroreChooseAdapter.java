/*
 * Lists ShopBean entries by shopname, reusing the item_place_choose row layout and its view ids. A
 * tap sends the position, shop name, id and shopmessage to one listener. That listener is called
 * with no null check, so setOnItemClickLinstener must be called before rows can be tapped.
 */
package com.peltevia.tbwest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.ShopBean;

import java.util.List;

public class StroreChooseAdapter extends RecyclerView.Adapter<StroreChooseAdapter.PlaceChooseHolder> {

    private Context context;
    /**
     * Package-private, unlike the other fields, so code in the same package can reach it.
     */
    List<ShopBean> shopBeanList;
    private OnItemClickLinstener onItemClickLinstener;

    public StroreChooseAdapter(Context context, List<ShopBean> shopBeanList) {
        this.context = context;
        this.shopBeanList = shopBeanList;
    }

    @Override
    public PlaceChooseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as the place list, so the holder looks up the same ipc_ ids.
        return new PlaceChooseHolder(LayoutInflater.from(context).inflate(R.layout.item_place_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaceChooseHolder holder, final int position) {
        holder.tv.setText(shopBeanList.get(position).getShopname());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All values come from shopBeanList at the position captured when the row was
                // bound.
                onItemClickLinstener.onItemClick(view, position, shopBeanList.get(position).getShopname(), shopBeanList.get(position).getId(), shopBeanList.get(position).getShopmessage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return shopBeanList.size();
    }

    class PlaceChooseHolder extends RecyclerView.ViewHolder {

        private TextView tv;
        private LinearLayout mainLayout;

        public PlaceChooseHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.ipc_tv);
            mainLayout = itemView.findViewById(R.id.ipc_main_layout);
        }
    }

    public interface OnItemClickLinstener {
        /**
         * Here url receives the bean's shopmessage, and id is a boxed Long taken straight from
         * getId.
         */
        void onItemClick(View view, int position, String name, Long id,String url);
    }

    public void setOnItemClickLinstener(OnItemClickLinstener onItemClickLinstener) {
        this.onItemClickLinstener = onItemClickLinstener;
    }

}
