/*
 * Shows a month calendar of order dates and returns the day the user taps. init parses the "flag"
 * extra as JSON, turns its "orderdatelist" array into StoreDateBean objects and gives them to
 * CalendarAdapter, starting at the current month. The previous and next arrows move the shared
 * showCal by one month, push the new year and month into the adapter and rewrite the header.
 * Tapping a day sets RESULT_OK with a "date" extra and closes the screen.
 */
package com.peltevia.tbwest.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.CalendarAdapter;
import com.peltevia.tbwest.bean.StoreDateBean;
import com.peltevia.tbwest.view.DividerGridItemDecoration;
import com.peltevia.tbwest.view.SystemBarTintManager;

import java.util.Calendar;
import java.util.List;

public class DateChooseActivity extends Activity implements View.OnClickListener{
    private RecyclerView dateGrid;
    private String shoreDateInfo;
    private CalendarAdapter calendarAdapter;
    private TextView preMonthBtn;
    private TextView nextMonthBtn;
    private TextView topShowMonth;
    private String showMonth;
    private Calendar showCal;
    private LinearLayout closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_choose);
        // Colours the status bar through SystemBarTintManager.
        SystemBarTintManager.setUseStatusBarColor(this, Color.parseColor("#674b34"));
        init();
    }

    private void init(){
        // The caller must pass a JSON object string with an "orderdatelist" array; init parses it
        // at once.
        shoreDateInfo = getIntent().getStringExtra("flag");
        JSONObject allDateJson = JSON.parseObject(shoreDateInfo);
        String orderDateListStr = allDateJson.getString("orderdatelist");
        List<StoreDateBean> storeDateBeans = JSON.parseArray(orderDateListStr, StoreDateBean.class);

        dateGrid = (RecyclerView) findViewById(R.id.adc_grid);
        showCal = Calendar.getInstance();
        int nowYear = showCal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 for both the adapter and the
        // header.
        int nowMonth = showCal.get(Calendar.MONTH) + 1;
        String nowMonthStr;
        // Pads the month to two digits for the header, for example 3 becomes "03".
        if (nowMonth < 10) {
            nowMonthStr = "0" + nowMonth;
        } else {
            nowMonthStr = "" + nowMonth;
        }
        calendarAdapter = new CalendarAdapter(this, nowYear, nowMonth, storeDateBeans);
        // Seven columns, one for each day of the week.
        dateGrid.setLayoutManager(new GridLayoutManager(this, 7));
        DividerGridItemDecoration decoration = new DividerGridItemDecoration(this, R.drawable.divider_white_bg_3dp);
        dateGrid.addItemDecoration(decoration);
        dateGrid.setAdapter(calendarAdapter);

        preMonthBtn = (TextView) findViewById(R.id.adc_pre_month);
        nextMonthBtn = (TextView) findViewById(R.id.adc_next_month);
        preMonthBtn.setOnClickListener(this);
        nextMonthBtn.setOnClickListener(this);
        topShowMonth = (TextView) findViewById(R.id.adc_show_month);
        showMonth = getResources().getString(R.string.dca_show_month);
        // The dca_show_month format receives the year as an int and the month as the padded
        // string.
        showMonth = String.format(showMonth, nowYear, nowMonthStr);
        topShowMonth.setText(showMonth);
        calendarAdapter.setOnItemOnClickListener(new CalendarAdapter.OnItemOnClickListener() {
            @Override
            public void onItemClick(View view, int position, String dateResult) {
                // dateResult comes from the adapter and is returned to the caller under the "date"
                // key.
                DateChooseActivity.this.setResult(RESULT_OK, new Intent().putExtra("date", dateResult));
                finish();
            }
        });
        closeBtn = (LinearLayout) findViewById(R.id.adc_close_btn);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.adc_pre_month:
                refreshMonth(-1);
                break;
            case R.id.adc_next_month:
                refreshMonth(1);
                break;
            case R.id.adc_close_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void refreshMonth(int addMonth){
        // Calendar.add carries across years: month 12 plus 1 gives month 1 of the next year, and
        // month 1 minus 1 gives month 12 of the year before. The range has no limit in either
        // direction.
        showCal.add(Calendar.MONTH, addMonth);
        int newYear = showCal.get(Calendar.YEAR);
        int newMonth = showCal.get(Calendar.MONTH) + 1;
        calendarAdapter.setNewYearMonth(newYear, newMonth);
        // Every cell changes with the month, so the whole grid is redrawn.
        calendarAdapter.notifyDataSetChanged();
        showMonth = getResources().getString(R.string.dca_show_month);
        String nowMonthStr;
        // Same two-digit padding as in init, so the header format stays the same after paging.
        if (newMonth < 10) {
            nowMonthStr = "0" + newMonth;
        } else {
            nowMonthStr = "" + newMonth;
        }
        showMonth = String.format(showMonth, newYear, nowMonthStr);
        topShowMonth.setText(showMonth);
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS with OR and AND-NOT, leaving all other window flags
     * as they were, then applies the attributes again.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
