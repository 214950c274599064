/*
 * Lists time slots for an order in a RecyclerView, one row per StoreTimeBean, showing its section
 * time and a state icon. onBindViewHolder parses the bean's judgement string as a number and picks
 * the icon, background and tap behaviour from it. Taps on bookable slots go to the
 * OnItemClickListener with the row position and the time text. The listener is held in a field set
 * through setOnItemClickListener and must be set before a bookable icon is tapped.
 */
package com.peltevia.tbwest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.StoreTimeBean;

import java.util.List;

public class OrderTimeAdapter extends RecyclerView.Adapter<OrderTimeAdapter.OrderTimeHolder> {
    private Context context;
    private List<StoreTimeBean> storeTimeBeanList;
    private OnItemClickListener onItemClickListener;

    public OrderTimeAdapter(Context context, List<StoreTimeBean> storeTimeBeanList) {
        this.context = context;
        this.storeTimeBeanList = storeTimeBeanList;
    }

    @NonNull
    @Override
    public OrderTimeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new OrderTimeHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_time, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderTimeHolder orderTimeHolder, int i) {
        orderTimeHolder.timeTv.setText(storeTimeBeanList.get(i).getSectiontime());
        // judgement is parsed on every bind; a null or non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        int type = Integer.parseInt(storeTimeBeanList.get(i).getJudgement());
        // Codes 0 and 1 share the bookable background and click handler and differ only in icon,
        // while code 2 gets the unbookable background and icon; any other number changes nothing,
        // so the holder keeps what its previous row set.
        switch (type) {
            case 0:
                orderTimeHolder.stateIv.setBackgroundResource(R.drawable.choose_time_can_order_bg);
                orderTimeHolder.stateIv.setImageResource(R.mipmap.order_type1);
                orderTimeHolder.stateIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the position captured at bind time with that row's section time,
                        // so a tap on the third row passes 2 and the third bean's time string.
                        onItemClickListener.onItemClick(view, i, storeTimeBeanList.get(i).getSectiontime());
                    }
                });
                break;
            case 1:
                orderTimeHolder.stateIv.setBackgroundResource(R.drawable.choose_time_can_order_bg);
                orderTimeHolder.stateIv.setImageResource(R.mipmap.order_type2);
                orderTimeHolder.stateIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(view, i, storeTimeBeanList.get(i).getSectiontime());
                    }
                });
                break;
            case 2:
                orderTimeHolder.stateIv.setBackgroundResource(R.drawable.choose_time_cant_order_bg);
                orderTimeHolder.stateIv.setImageResource(R.mipmap.order_type3);
                // A recycled holder may still carry a listener from a bookable slot
                orderTimeHolder.stateIv.setOnClickListener(null);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return storeTimeBeanList.size();
    }

    /**
     * Looks up the time text and the state icon once per inflated row, so each bind only sets
     * their content.
     */
    class OrderTimeHolder extends RecyclerView.ViewHolder {
        private TextView timeTv;
        private ImageView stateIv;

        public OrderTimeHolder(@NonNull View itemView) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.ict_time_tv);
            stateIv = itemView.findViewById(R.id.ict_state_iv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position,String time);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
