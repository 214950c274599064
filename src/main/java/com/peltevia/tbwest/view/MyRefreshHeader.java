/*
 * Implements a pull-to-refresh header view for the SmartRefresh layout, built in code. The layout
 * reports each pull state through onStateChanged, and showState maps that state to a label and to
 * the spinner's visibility. Reaching the finish state records the current time. Every state change
 * and every setEnableLastTime call goes through updateLastTime, which shows or hides the timestamp
 * line.
 */
package com.peltevia.tbwest.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-to-refresh header: a label telling the pull state, a spinner while refreshing and, when
 * enabled, a "last updated" line once a refresh has finished.
 */
public class MyRefreshHeader extends LinearLayout implements RefreshHeader {

    /**
     * These are the label texts, one for each state that showState distinguishes, plus the prefix
     * for the timestamp line.
     */
    private static final String TEXT_PULL_DOWN = "下に引いて更新";
    private static final String TEXT_RELEASE = "指を離して更新";
    private static final String TEXT_REFRESHING = "更新中…";
    private static final String TEXT_FINISH = "更新完了";
    private static final String TEXT_LAST_TIME = "最終更新 ";

    private final TextView titleTv;
    private final TextView lastTimeTv;
    private final ProgressBar progressBar;

    private boolean enableLastTime = true;
    /** When the last refresh finished; null until one has. */
    private Date lastTime;

    public MyRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(10);
        setPadding(padding, padding, padding, padding);
        setMinimumHeight(dp(60));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The indeterminate 20 dp spinner sits left of the label and is visible only while
        // refreshing.
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        LayoutParams progressParams = new LayoutParams(dp(20), dp(20));
        progressParams.rightMargin = dp(8);
        row.addView(progressBar, progressParams);
        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleTv.setTextColor(Color.parseColor("#666666"));
        row.addView(titleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        lastTimeTv = new TextView(context);
        lastTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lastTimeTv.setTextColor(Color.parseColor("#999999"));
        addView(lastTimeTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // This applies the default branch before any callback arrives, so the header starts with
        // the pull-down text, a hidden spinner and a hidden timestamp.
        showState(STATE_NONE);
    }

    /**
     * Shows or hides the "last updated" line.
     *
     * @return this header, for chaining into setRefreshHeader
     */
    public MyRefreshHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        // The change is applied at once, so toggling takes effect without waiting for the next
        // state change.
        updateLastTime();
        return this;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, int state) {
        if (state == STATE_FINISH) {
            // The time is stored before showState runs, so the finish state already displays the
            // new timestamp.
            lastTime = new Date();
        }
        showState(state);
    }

    private void showState(int state) {
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                titleTv.setText(TEXT_RELEASE);
                break;
            case STATE_REFRESHING:
                titleTv.setText(TEXT_REFRESHING);
                break;
            case STATE_FINISH:
                titleTv.setText(TEXT_FINISH);
                break;
            // Any state other than the three named ones, including STATE_NONE, shows the pull-down
            // text.
            default:
                titleTv.setText(TEXT_PULL_DOWN);
                break;
        }
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        updateLastTime();
    }

    private void updateLastTime() {
        if (enableLastTime && lastTime != null) {
            // A new formatter is made on each call. It gives month and day without leading zeros
            // and the time in 24-hour form with two-digit hours and minutes.
            lastTimeTv.setText(TEXT_LAST_TIME + new SimpleDateFormat("M/d HH:mm", Locale.JAPAN).format(lastTime));
            lastTimeTv.setVisibility(VISIBLE);
        } else {
            lastTimeTv.setVisibility(GONE);
        }
    }

    private int dp(int value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, at density
        // 2.625, 20 dp becomes 52.5 + 0.5, which is 53 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
