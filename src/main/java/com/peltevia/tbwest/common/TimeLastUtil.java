package com.peltevia.tbwest.common;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown for a "resend" link: while it runs the link is disabled and shows the seconds left;
 * when it finishes the original text comes back and the link is enabled again. Create and start
 * it on the main thread.
 */
public class TimeLastUtil extends CountDownTimer {
    private final Activity activity;
    private final TextView textView;
    private final CharSequence originalText;

    public TimeLastUtil(Activity activity, long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.textView = textView;
        // Captured at construction, so set the link's text before creating the timer; onFinish
        // restores this value.
        this.originalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Stops ticking once the activity is closing; after cancel onFinish never runs, so the
        // link stays disabled.
        if (activity.isFinishing()) {
            cancel();
            return;
        }
        textView.setEnabled(false);
        textView.setClickable(false);
        // Rounded up, so a 60 s countdown starts at "60s" and never shows "0s".
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText(originalText);
        textView.setClickable(true);
        textView.setEnabled(true);
    }
}
