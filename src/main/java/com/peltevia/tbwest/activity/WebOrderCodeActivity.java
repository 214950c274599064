/*
 * Shows a code passed in the intent and leaves through commit, which both the commit button and
 * the back key call. With fromActivity true, it returns RESULT_OK to the screen that started it.
 * Otherwise it opens MainActivity, passing on selectId and isDiffId set to false. The no-mail row
 * opens a web page in any app that handles the VIEW action.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevia.tbwest.R;

public class WebOrderCodeActivity extends BaseActivity implements View.OnClickListener{

    private TextView codeTv;
    private LinearLayout noMailLayout;
    private RelativeLayout commitBtn;
    private boolean fromActivity;
    private String selectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_web_code);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        // With the title back button hidden, only the system back key and the commit button leave
        // the screen, and both run commit.
        backBtn.setVisibility(View.GONE);
        init();
    }

    private void init(){
        Intent intent = getIntent();
        String code = intent.getStringExtra("code");
        fromActivity = intent.getBooleanExtra("fromActivity",false);
        if(!fromActivity)
            selectId = getIntent().getStringExtra("selectId");
        codeTv = findViewById(R.id.awc_show_code);
        codeTv.setText(code);
        commitBtn = findViewById(R.id.awc_commit_btn);
        commitBtn.setOnClickListener(this);
        noMailLayout = findViewById(R.id.awc_no_mail);
        noMailLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while the base screen reports it is loading.
        if(isLoading)
            return;
        switch (v.getId()){
            case R.id.awc_commit_btn:
                commit();
                break;
            case R.id.awc_no_mail:
                Intent intent = new Intent();
                // A plain VIEW intent with an https URI, so the system picks a browser or another
                // matching app.
                intent.setAction("android.intent.action.VIEW");
                Uri url = Uri.parse("https://reserve.example/order/email-receive");
                intent.setData(url);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never just closes the screen; it always goes through
        // commit.
        commit();
    }

    private void commit(){
        if(fromActivity){
            setResult(RESULT_OK);
            finish();
        }else{
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes activities stacked above an existing MainActivity in the task, and
            // NEW_TASK lets it start as a task root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("selectId",selectId);
            // Sent as false on every call from this screen.
            intent.putExtra("isDiffId",false);
            startActivity(intent);
        }
    }
}
