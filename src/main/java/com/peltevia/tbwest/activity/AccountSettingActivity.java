/*
 * Lets the user turn automatic login on or off. The saved preference is read once in onCreate into
 * isCheck and sets the checkbox icon. Tapping the icon only flips isCheck and the icon. The value
 * is written through SharePreHelper only when the commit button is pressed, and then the screen
 * closes.
 */
package com.peltevia.tbwest.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.sharepre.SharePreHelper;

/*****
 * 账号设置Activity
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener{

    //选择按钮
    private ImageView checkIv;

    //确认按钮
    private RelativeLayout commitBtn;

    //标记当前选择状态
    private boolean isCheck;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_account_setting);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        setTitle(R.string.ma_main_title);
        backBtn.setOnClickListener(this);

        checkIv = (ImageView) findViewById(R.id.aas_check);
        //显示选择状态
        isCheck = SharePreHelper.isAutoLogin(this);
        if (isCheck) {
            checkIv.setImageResource(R.mipmap.checked);
        }else {
            checkIv.setImageResource(R.mipmap.uncheck);
        }
        checkIv.setOnClickListener(this);

        commitBtn = (RelativeLayout) findViewById(R.id.aas_commit_btn);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All clicks are ignored while isLoading is true, so toggle, back and commit do nothing
        // then.
        if (isLoading)
        {
            return;
        }
        switch (v.getId())
        {
            case R.id.aas_check:
                // Toggling changes only the in-memory flag and the icon, so leaving with the back
                // button discards the choice.
                if (isCheck) {
                    checkIv.setImageResource(R.mipmap.uncheck);
                    isCheck = false;
                }else {
                    checkIv.setImageResource(R.mipmap.checked);
                    isCheck = true;
                }
                break;
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.aas_commit_btn:
                // Saves the state currently shown, whether or not the user changed it.
                SharePreHelper.setUserIsAutoLogin(this, isCheck);
                finish();
                break;
        }
    }
}
