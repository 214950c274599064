/*
 * Shows a list of plan entries and returns the one the user taps. The list arrives as a JSON array
 * string in the "flag" extra and is parsed into PlanListBean objects with fastjson for
 * PhotoTypeAdapter. Tapping an item puts its name, code and id into the result with RESULT_OK and
 * finishes. The back button finishes without setting a result.
 */
package com.peltevia.tbwest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.PhotoTypeAdapter;
import com.peltevia.tbwest.bean.PlanListBean;
import com.peltevia.tbwest.view.DividerListItemDecoration;

import java.util.List;

public class ChoosePhotoTypeActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView typeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which builds the base shell and container that this layout
        // is added to.
        setContentLayout(R.layout.activity_choose_photo_type);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        setTitle(R.string.ma_main_title);
        // The base class never attaches a listener to the back button, so each screen does it
        // here.
        backBtn.setOnClickListener(this);
        init();
    }

    private void init() {
        Intent intentPre = this.getIntent();
        // The "flag" extra is expected to be a JSON array whose elements map onto PlanListBean.
        String listStr = intentPre.getStringExtra("flag");
        List<PlanListBean> listAll = JSON.parseArray(listStr, PlanListBean.class);
        typeList = (RecyclerView) findViewById(R.id.acpt_list);
        final PhotoTypeAdapter typeAdapter = new PhotoTypeAdapter(this, listAll);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        typeList.setLayoutManager(linearLayoutManager);
        typeList.addItemDecoration(new DividerListItemDecoration(this, 1, R.drawable.divider_grey_bg));
        typeList.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(new PhotoTypeAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int postion, String name, String code, Long photoTypeId) {
                /**flag 返回所选的拍摄类型*/
                Intent intent = new Intent();
                intent.putExtra("photoTypeName", name);
                intent.putExtra("photoTypeCode", code);
                intent.putExtra("photoTypeId", photoTypeId);
                setResult(Activity.RESULT_OK, intent);
                ChoosePhotoTypeActivity.this.finish();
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
