/*
 * Shows a list of shops passed in as a JSON array in the "flag" extra and returns the one the user
 * taps. The array is parsed into ShopBean objects and shown through StroreChooseAdapter in a
 * vertical RecyclerView with grey dividers. The adapter's item callback sends the shop name, id
 * and message back with RESULT_OK and then finishes.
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
import com.peltevia.tbwest.adapter.StroreChooseAdapter;
import com.peltevia.tbwest.bean.ShopBean;
import com.peltevia.tbwest.view.DividerListItemDecoration;

import java.util.List;

public class StoreChooseActivity extends BaseActivity implements View.OnClickListener{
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

    private void init(){
        String jsonStr = getIntent().getStringExtra("flag");

        topTv = (TextView)findViewById(R.id.apc_top_title);
        topTv.setText(R.string.sca_top_title);

        // fastjson maps each array element to a ShopBean, and the list goes to the adapter as it
        // is.
        List<ShopBean> shopBeans = JSON.parseArray(jsonStr, ShopBean.class);
        placeLv = (RecyclerView) findViewById(R.id.apc_list);
        StroreChooseAdapter Adapter = new StroreChooseAdapter(this,shopBeans);
        placeLv.setLayoutManager(new LinearLayoutManager(this));
        placeLv.addItemDecoration(new DividerListItemDecoration(this,LinearLayoutManager.VERTICAL,R.drawable.divider_grey_bg));
        placeLv.setAdapter(Adapter);
        Adapter.setOnItemClickLinstener(new StroreChooseAdapter.OnItemClickLinstener() {
            @Override
            public void onItemClick(View view, int position, String shopName, Long shopId,String shopMsg) {
                Intent intent = new Intent();
                intent.putExtra("shopName",shopName);
                intent.putExtra("shopId",shopId);
                intent.putExtra("shopMsg",shopMsg);
                // The caller reads "shopName", "shopId" (a Long) and "shopMsg" from this intent.
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(isLoading){
            return;
        }
        if(v.getId()==R.id.base_top_left_btn){
            // Leaving by the back button sets no result, so the caller gets the default cancelled
            // result.
            finish();
        }
    }



}
