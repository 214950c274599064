/*
 * Draws one month as a fixed 42-cell grid, six weeks of seven days with Sunday first, and marks
 * each day with a state taken from a list of store dates. The constructor and setNewYearMonth call
 * getCalendar, which asks CalendarUtils for the leap-year flag, the month length and the first
 * day's column. initDayNumber then fills dayNumber with "day.state" strings for days of the month
 * and empty strings for padding cells. onBindViewHolder decodes those strings to pick icon, label
 * and background, and wires taps on states 0 and 1 to OnItemOnClickListener with the date as
 * yyyy/MM/dd. setNewYearMonth does not notify the RecyclerView, so the caller must refresh it.
 */
package com.peltevia.tbwest.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.StoreDateBean;
import com.peltevia.tbwest.common.CalendarUtils;

import java.util.List;

/*
    日期选择：日历展示
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.DateChooseHolder> {

    private Context context;

    //储存日期的数组
    private String[] dayNumber = new String[42];

    private CalendarUtils calendarUtils;
    private int year;   //显示日历的年
    private int month;  //显示日历的月
    private int dayOfWeek;  //显示的日历 该月第一天星期几
    private int daysOfMonth;    //在改月有多少天
    private boolean isLeapyear; //显示的日历是否为闰年

    /**
     * Each bean's orderdate is matched against yyyy/MM/dd text and its judgement must parse as an
     * int; the list must be non-null, because initDayNumber iterates it.
     */
    private List<StoreDateBean> storeDateBeanList;

    public CalendarAdapter(Context context, int year, int month, List<StoreDateBean> storeDateBeanList) {
        this.context = context;
        calendarUtils = new CalendarUtils();
        this.year = year;
        this.month = month;
        this.storeDateBeanList = storeDateBeanList;
        // The year and month fields must be set before this call: initDayNumber formats dates from
        // the fields, not from getCalendar's arguments.
        getCalendar(year, month);
    }

    //根据改变的日期更新日历
    public void setNewYearMonth(int year, int month) {
        this.year = year;
        this.month = month;
        getCalendar(year, month);
    }

    @Override
    public DateChooseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_date_choose, parent, false);
        return new DateChooseHolder(view);
    }

    @Override
    public void onBindViewHolder(final DateChooseHolder holder, final int position) {
        // Holders are recycled, so background and click listener are reset on every bind;
        // otherwise a cell could keep a previous day's colour or tap handler.
        holder.mainLayout.setBackgroundColor(Color.WHITE);
        holder.mainLayout.setOnClickListener(null);

        final String dayInfo = dayNumber[position];

        //界面底部空白行隐藏
        if ((dayOfWeek + daysOfMonth) < 36 && position > 34) {
            holder.mainLayout.setVisibility(View.INVISIBLE);
            holder.dateTv.setVisibility(View.INVISIBLE);
            holder.stateIv.setVisibility(View.GONE);
            holder.stateTv.setVisibility(View.GONE);
            return;
        }

        //非本月日期 显示空白
        if (dayInfo == null || dayInfo.equals("")) {
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.mainLayout.setBackgroundResource(R.drawable.calender_bg);
            holder.dateTv.setVisibility(View.INVISIBLE);
            holder.stateIv.setVisibility(View.GONE);
            holder.stateTv.setVisibility(View.GONE);
            return;
        }

        holder.mainLayout.setVisibility(View.VISIBLE);
        holder.dateTv.setVisibility(View.VISIBLE);

        // The stored text splits on the literal dot: "15.-1" shows 15 and gives state -1.
        holder.dateTv.setText(dayInfo.split("\\.")[0]);
        int state = Integer.parseInt(dayInfo.split("\\.")[1]);
        switch (state) {
            case 0:
                holder.stateIv.setVisibility(View.VISIBLE);
                holder.stateIv.setImageResource(R.mipmap.order_type1);
                holder.stateTv.setVisibility(View.GONE);
                holder.mainLayout.setBackgroundResource(R.drawable.calender_bg);
                break;

            case 1:
                holder.stateIv.setVisibility(View.VISIBLE);
                holder.stateTv.setVisibility(View.GONE);
                holder.stateIv.setImageResource(R.mipmap.order_type2);
                holder.mainLayout.setBackgroundResource(R.drawable.calender_bg);
                break;

            case 2:
                holder.stateIv.setVisibility(View.VISIBLE);
                holder.stateTv.setVisibility(View.GONE);
                holder.stateIv.setImageResource(R.mipmap.order_type3);
                holder.mainLayout.setBackgroundResource(R.drawable.calender_bg);
                break;

            case 3:
                holder.stateIv.setVisibility(View.GONE);
                holder.stateTv.setVisibility(View.VISIBLE);
                holder.stateTv.setText(R.string.dca_rest);
                holder.mainLayout.setBackgroundResource(R.drawable.calender_bg_grey);
                break;

            // State -1, meaning no matching store date, and any unknown value land here: a grey
            // cell with the icon slot kept but hidden.
            default:
                holder.mainLayout.setBackgroundResource(R.drawable.calender_bg_grey);
                holder.stateIv.setVisibility(View.INVISIBLE);
                holder.stateTv.setVisibility(View.GONE);
                break;
        }

        //星期日背景
        if (position % 7 == 0) {
            holder.mainLayout.setBackgroundResource(R.drawable.calender_bg_sun);
        } else if (position > 5 && (position - 6) % 7 == 0) {
            //星期六背景
            holder.mainLayout.setBackgroundResource(R.drawable.calender_bg_sat);
        }

        //状态为0或1时设置点击事件
        if (state == 0 || state == 1) {
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The day is read back from the shown text and combined with the current year
                    // and month fields.
                    int date = Integer.parseInt(holder.dateTv.getText().toString());
                    onItemOnClickListener.onItemClick(v, position,
                            calendarUtils.getFormatByInt(year, month, date, "yyyy/MM/dd"));
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Always 42 whatever the month length; unused cells are hidden or left blank.
        return dayNumber.length;
    }

    class DateChooseHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLayout;
        private TextView dateTv;
        private ImageView stateIv;
        private TextView stateTv;

        public DateChooseHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.idc_main_layout);
            dateTv = itemView.findViewById(R.id.idc_date);
            stateIv = itemView.findViewById(R.id.idc_state_iv);
            stateTv = itemView.findViewById(R.id.idc_state_tv);

        }
    }


    //初始化日历
    private void getCalendar(int curYear, int curMonth) {
        // The leap-year flag is computed first because getDaysOfMonth takes it as an argument.
        isLeapyear = calendarUtils.isLeapYear(curYear);
        daysOfMonth = calendarUtils.getDaysOfMonth(isLeapyear, curMonth);
        dayOfWeek = calendarUtils.getWeekdayOfMonth(curYear, curMonth);
        //初始化
        initDayNumber();
    }

    /*
            给日历控件中每一个日期赋值
        */
    private void initDayNumber() {
        for (int i = 0; i < dayNumber.length; i++) {
            // Cells before dayOfWeek and from dayOfWeek + daysOfMonth on are padding. Example:
            // with dayOfWeek 3 and daysOfMonth 30, cells 0-2 and 33-41 are empty, cell 3 holds day
            // 1 and cell 32 holds day 30.
            if (i < dayOfWeek || i >= (daysOfMonth + dayOfWeek)) {
                //如果不是本月的日期 不显示
                dayNumber[i] = "";
            } else {
                //是本个月的日期 保存为"日期.状态"
                int day = i - dayOfWeek + 1;    //得到的日期

                String date = calendarUtils.getFormatByInt(year, month, day, "yyyy/MM/dd");
                // -1 stays when no bean matches the date.
                int state = -1;

                // Each day scans the whole list; the first bean with the same date wins, and a
                // non-numeric judgement makes parseInt throw.
                for (StoreDateBean bean : storeDateBeanList) {
                    if (date.equals(bean.getOrderdate())) {
                        state = Integer.parseInt(bean.getJudgement());
                        break;
                    }
                }
                dayNumber[i] = day + "." + state;
            }
        }

    }

    //监听某个item被点击的回调
    public interface OnItemOnClickListener {
        void onItemClick(View view, int position, String date);
    }
    /**
     * Null until setOnItemOnClickListener is called; it is read only when a state-0 or state-1
     * cell is tapped.
     */
    private OnItemOnClickListener onItemOnClickListener;

    //回调监听
    public void setOnItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.onItemOnClickListener = onItemOnClickListener;
    }
}
