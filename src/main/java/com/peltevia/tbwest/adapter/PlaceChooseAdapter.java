/*
 * Shows ShopAreaBean entries as item_place_choose rows, each displaying its categoryname. A tap
 * passes the view, the row position, the name and the category code to one listener. The listener
 * is called with no null check, so setOnItemClickLinstener must run before any row can be tapped.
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
import com.peltevia.tbwest.bean.ShopAreaBean;

import java.util.List;

public class PlaceChooseAdapter extends RecyclerView.Adapter<PlaceChooseAdapter.PlaceChooseHolder> {

    private Context context;
    private List<ShopAreaBean> nameList;
    private OnItemClickLinstener onItemClickLinstener;

    public PlaceChooseAdapter(Context context, List<ShopAreaBean> nameList) {
        this.context = context;
        this.nameList = nameList;
    }

    @Override
    public PlaceChooseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params,
        // and RecyclerView attaches the row itself.
        return new PlaceChooseHolder(LayoutInflater.from(context).inflate(R.layout.item_place_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaceChooseHolder holder, final int position) {
        holder.tv.setText(nameList.get(position).getCategoryname());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time, so name and code are read from nameList
                // at that index when the tap happens.
                onItemClickLinstener.onItemClick(view, position, nameList.get(position).getCategoryname(), nameList.get(position).getCategorycode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return nameList.size();
    }

    /**
     * Looks up the text and layout views once per inflated row and keeps them for reuse across
     * binds.
     */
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
         * Receives both the displayed name and its code for the tapped row.
         */
        void onItemClick(View view, int position, String categoryname, String categorycode);
    }

    public void setOnItemClickLinstener(OnItemClickLinstener onItemClickLinstener) {
        this.onItemClickLinstener = onItemClickLinstener;
    }

}
