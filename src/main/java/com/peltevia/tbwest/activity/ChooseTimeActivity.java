/*
 * Shows a list of time entries and returns the one the user taps. The "flag" extra holds a JSON
 * object, and its "orderdisablelist" field holds a JSON array string. That string is parsed with
 * fastjson into StoreTimeBean objects for OrderTimeAdapter. Tapping an item returns its name under
 * "time" with RESULT_OK and finishes. The back button finishes without setting a result.
 */
package com.peltevia.tbwest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.OrderTimeAdapter;
import com.peltevia.tbwest.bean.StoreTimeBean;
import com.peltevia.tbwest.view.DividerListItemDecoration;

import java.util.List;

public class ChooseTimeActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView timeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which builds the base shell and container that this layout
        // is added to.
        setContentLayout(R.layout.activity_choose_time);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        setTitle(R.string.ma_main_title);
        backBtn.setOnClickListener(this);
        init();
    }

    private void init() {

        Intent intentPre = this.getIntent();
        String listStr = intentPre.getStringExtra("flag");
        // The payload is parsed in two steps: first the outer object, then its "orderdisablelist"
        // string as an array of StoreTimeBean.
        JSONObject disableJb = JSONObject.parseObject(listStr);
        String orderdisablelist = disableJb.getString("orderdisablelist");
        List<StoreTimeBean> listAll = JSON.parseArray(orderdisablelist, StoreTimeBean.class);
        timeList = (RecyclerView) findViewById(R.id.act_list);
        final OrderTimeAdapter adapter = new OrderTimeAdapter(this, listAll);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        timeList.setLayoutManager(linearLayoutManager);
        timeList.addItemDecoration(new DividerListItemDecoration(this, 1, R.drawable.divider_grey_bg));
        timeList.setAdapter(adapter);
        adapter.setOnItemClickListener(new OrderTimeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion, String name) {
                /**预约时间返回*/
                Intent intent = new Intent();
                // Only the tapped name string is returned, under "time". Position and the rest of
                // the bean are dropped.
                intent.putExtra("time", name);
                setResult(Activity.RESULT_OK, intent);
                ChooseTimeActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
        }
    }
}
