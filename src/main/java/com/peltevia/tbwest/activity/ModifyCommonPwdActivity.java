/*
 * Screen with a single button that opens an external member-shop site in the browser through
 * CommonMethod.jumpTOBrowser. MemberActivity shows its entry button, in place of the regular
 * password screen's, when ecCheck passes.
 */
package com.peltevia.tbwest.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.common.CommonMethod;

public class ModifyCommonPwdActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_modify_common_pwd);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        init();
    }

    private void init() {
        ImageView commonEcBtn = (ImageView) findViewById(R.id.amcp_ec_btn);
        commonEcBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // While isLoading is set, both the back button and the shop button are ignored.
        if(isLoading){
            return;
        }
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.amcp_ec_btn:
                CommonMethod.jumpTOBrowser(this, "https://member-shop.example");
                break;
        }
    }
}
