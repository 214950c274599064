/*
 * Shows the last screen of account deletion: the base activity's content area gets this layout,
 * the title bar is recoloured and its right button hidden. The top-left button, the commit button
 * and the system back key all end in finishWithOk, so the caller always receives the same result
 * code.
 */
package com.peltevia.tbwest.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.peltevia.tbwest.R;

/**
 * "Account deleted" screen, started for result by MemberQuitActivity. Every way out returns
 * RESULT_OK, which makes MemberQuitActivity close as well.
 */
public class MemberQuitSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_member_quit_success);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        setTitle(R.string.ma_main_title);
        backBtn.setOnClickListener(this);
        RelativeLayout commitBtn = (RelativeLayout) findViewById(R.id.amqs_commit_btn);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while the inherited isLoading flag is set; the system back key in
        // onBackPressed has no such check.
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.base_top_left_btn:
            case R.id.amqs_commit_btn:
                finishWithOk();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithOk();
    }

    /**
     * setResult must come before finish(), because the result is captured when the activity
     * finishes and a later call would not reach the caller.
     */
    private void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }
}
