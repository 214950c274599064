/*
 * Shows a vertical list of shop areas passed in by the caller and returns the tapped area as the
 * activity result. init parses the JSON array from the "flag" extra into ShopAreaBean objects and
 * hands them to PlaceChooseAdapter. The adapter's click callback sets RESULT_OK with areaName and
 * areaCode and closes the screen.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.PlaceChooseAdapter;
import com.peltevia.tbwest.bean.ShopAreaBean;
import com.peltevia.tbwest.view.DividerListItemDecoration;

import java.util.List;

public class PlaceChooseActivity extends BaseActivity implements View.OnClickListener {

    private TextView topTv;
    private RecyclerView placeLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_place_choose);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        setTitle(R.string.ma_main_title);
        backBtn.setOnClickListener(this);
        init();
    }

    private void init() {
        // The "flag" extra holds JSON array text; fastjson maps each element to a ShopAreaBean.
        String jsonStr = getIntent().getStringExtra("flag");
        topTv = (TextView) findViewById(R.id.apc_top_title);
        topTv.setText(R.string.pca_top_title);
        List<ShopAreaBean> abList = JSON.parseArray(jsonStr, ShopAreaBean.class);

        placeLv = (RecyclerView) findViewById(R.id.apc_list);
        // The adapter gets the parsed list directly, and its click callback supplies the area name
        // and code, so this screen does not look them up by position.
        final PlaceChooseAdapter pca = new PlaceChooseAdapter(this, abList);
        placeLv.setLayoutManager(new LinearLayoutManager(this));
        DividerListItemDecoration divider = new DividerListItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider_grey_bg);
        placeLv.addItemDecoration(divider);
        placeLv.setAdapter(pca);
        pca.setOnItemClickLinstener(new PlaceChooseAdapter.OnItemClickLinstener() {
            @Override
            public void onItemClick(View view, int position, String areaName, String areaCode) {
                Intent intent = new Intent();
                intent.putExtra("areaName", areaName);
                intent.putExtra("areaCode", areaCode);
                // The caller receives the pair in onActivityResult; leaving through the back
                // button sets no result, so the caller sees RESULT_CANCELED.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while BaseActivity's isLoading is set.
        if (isLoading) return;
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
        }
    }

}
