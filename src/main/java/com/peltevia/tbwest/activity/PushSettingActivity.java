/*
 * Lets the user turn push notifications on or off and shows the app version. A switch change
 * starts a worker thread that calls CommonMethod.handleToken with 1 or 0. The result comes back
 * through handler, which saves the resulting state and, on failure, moves the switch back.
 * isSetting is shared between the listener and the handler so that the switch change following a
 * revert is skipped.
 */
package com.peltevia.tbwest.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.suke.widget.SwitchButton;

public class PushSettingActivity extends BaseActivity {

    private SwitchButton switchButton;
    /**
     * True while a request is in flight and, after a failure, until the next switch change has
     * been swallowed.
     */
    private boolean isSetting;
    private TextView versionTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_push_setting);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        isSetting = false;
        switchButton = (SwitchButton) findViewById(R.id.aps_switch_button);
        boolean flag = SharePreHelper.getPushSettingFlag(this);
        switchButton.setChecked(flag);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // A change arriving while isSetting is true starts no request; it only clears the
                // flag.
                if (isSetting) {
                    isSetting = false;
                    return;
                } else {
                    PushSettingActivity.this.showProgressDialog();
                    isSetting = true;
                    switchPush(isChecked);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushSettingActivity.this.finish();
            }
        });

        versionTv = (TextView) findViewById(R.id.aps_version_tv);
        versionTv.setText(CommonMethod.getVersion(this));


    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            cancelDialog();
            boolean flag = (boolean) msg.obj;
            if (msg.arg1 == 0) { //请求设定成功。
                isSetting = false;
            } else {
                // Failure leaves isSetting true, so if the switch reports this revert, the
                // listener ignores it instead of sending another request.
                switchButton.setChecked(flag);
            }
            // Both outcomes save the state the switch now shows: the new value on success, the
            // previous one on failure.
            SharePreHelper.setPushSettingFlag(PushSettingActivity.this, flag);
        }
    };

    private void switchPush(final boolean isChecked) {
        new Thread() {
            @Override
            public void run() {
                int regFlag = 0;
                if (isChecked) {
                    regFlag = 1;
                } else {
                    regFlag = 0;
                }
                boolean flag = CommonMethod.handleToken(PushSettingActivity.this, regFlag);
                final Message msg = handler.obtainMessage();
                if (flag) {
                    // obj carries the state to keep and arg1 the outcome, 0 for success and 1 for
                    // failure; for example, a failed attempt to turn push on gives obj false and
                    // arg1 1.
                    msg.obj = isChecked;
                    msg.arg1 = 0;
                } else {
                    msg.obj = !isChecked;
                    msg.arg1 = 1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Drops results already queued for the handler when the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }
}
