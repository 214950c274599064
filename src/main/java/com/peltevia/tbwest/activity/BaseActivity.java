/*
 * Gives every screen a shared shell: onCreate inflates a base layout holding a title bar, a
 * full-screen loading overlay and a right-hand drawer menu, and subclasses then insert their own
 * layout into its container with setContentLayout. The overlay methods set isLoading, and while it
 * is true, onBackPressed and onClick both do nothing. The drawer is locked closed until
 * showSliderAndCoupon unlocks it and shows the menu and coupon buttons. Drawer items and the
 * coupon button open other screens or finish with a result code (RESULT_OK with an empty
 * "preCode", or 102). onActivityResult passes results from requests 101 and 103 back up the stack
 * by finishing this screen too.
 */
package com.peltevia.tbwest.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.peltevia.tbwest.view.SystemBarTintManager;

public class BaseActivity extends Activity implements View.OnClickListener {
    protected ImageView rightBtn;
    protected ImageView backBtn;
    /**
     * Taken lazily from loadingGif's drawable by the first show, cancel or stop call. The cast
     * only holds because onCreate sets loading_anim as the image.
     */
    private AnimationDrawable animationDrawable;
    public ProgressBar progressDialog;
    protected TextView mainTitle;
    /**
     * The subclass layout inflated by setContentLayout, as distinct from base_content, which is
     * the base container it is added to.
     */
    protected View baseContent;
    private LinearLayout base_content;
    private ImageView loadingGif;
    public TextView loadingTv;
    protected RelativeLayout titleBarLayout;
    protected DrawerLayout mainDrawer;
    protected RelativeLayout drawerBtn1;
    protected RelativeLayout drawerBtn2;
    protected RelativeLayout drawerBtn3;
    protected RelativeLayout drawerBtn4;
    protected RelativeLayout drawerBtn5;
    protected RelativeLayout drawerBtn6;
    private LinearLayout drawerBtn7;
    protected RelativeLayout drawerBtn8;
    protected RelativeLayout drawerBtn9;
    protected RelativeLayout drawerBtn10;
    protected RelativeLayout drawerBtn11;
    /**
     * True while either loading overlay is up. Subclass onClick handlers check it too, to ignore
     * taps during a pending operation.
     */
    protected boolean isLoading;
    private RelativeLayout loadLayout;
    private ImageView couponBtn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, because all of these views live in
        // activity_base.
        setContentView(R.layout.activity_base);
        mainTitle = findViewById(R.id.base_main_title);
        base_content = findViewById(R.id.container);
        rightBtn = findViewById(R.id.base_top_right_btn);
        rightBtn.setOnClickListener(this);
        titleBarLayout = findViewById(R.id.ab_title_bar_layout);
        backBtn = findViewById(R.id.base_top_left_btn);
        loadingGif = findViewById(R.id.base_loading);
        // Gives loadingGif the animation drawable that the overlay methods and onStop later cast
        // and start or stop.
        loadingGif.setImageResource(R.drawable.loading_anim);
        loadLayout = findViewById(R.id.base_loading_layout);
        loadingTv = findViewById(R.id.base_loading_progress_tv);
        progressDialog = findViewById(R.id.base_progress_bar);
        SystemBarTintManager.setUseStatusBarColor(this, Color.parseColor("#674b34"));
        isLoading = false;
        /**左滑菜单，不开启*/
        mainDrawer = findViewById(R.id.drawer_layout);
        drawerBtn1 = findViewById(R.id.am_drawer_layout1);
        drawerBtn1.setOnClickListener(this);
        drawerBtn2 = findViewById(R.id.am_drawer_layout2);
        drawerBtn2.setOnClickListener(this);
        drawerBtn3 = findViewById(R.id.am_drawer_layout3);
        drawerBtn3.setOnClickListener(this);
        drawerBtn4 = findViewById(R.id.am_drawer_layout4);
        drawerBtn4.setOnClickListener(this);
        drawerBtn5 = findViewById(R.id.am_drawer_layout5);
        drawerBtn5.setOnClickListener(this);
        drawerBtn6 = findViewById(R.id.am_drawer_layout6);
        drawerBtn6.setOnClickListener(this);
        drawerBtn7 = findViewById(R.id.am_drawer_layout7);
        drawerBtn7.setOnClickListener(this);
        drawerBtn8 = findViewById(R.id.am_drawer_layout8);
        drawerBtn8.setOnClickListener(this);
        drawerBtn9 = (RelativeLayout) findViewById(R.id.am_drawer_layout9);
        drawerBtn9.setOnClickListener(this);
        drawerBtn10 = (RelativeLayout) findViewById(R.id.am_drawer_layout10);
        drawerBtn10.setOnClickListener(this);
        drawerBtn11 = (RelativeLayout) findViewById(R.id.am_drawer_layout11);
        drawerBtn11.setOnClickListener(this);
        couponBtn = findViewById(R.id.base_top_coupon_btn);
        // Hidden by default. Only showSliderAndCoupon makes it visible again.
        couponBtn.setVisibility(View.GONE);
        couponBtn.setOnClickListener(this);
        // Locked closed, so a swipe cannot open the menu on screens that never call
        // showSliderAndCoupon.
        mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Must be called after super.onCreate, since base_content is only found there. If it is null,
     * the view is inflated but never attached.
     */
    public void setContentLayout(int layoutId) {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root layout parameters from the XML, so
        // MATCH_PARENT on both axes is set by hand below.
        baseContent = layoutInflater.inflate(layoutId, null);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        baseContent.setLayoutParams(contentLayoutParams);
        if (base_content != null) {
            base_content.addView(baseContent);
        }
    }

    @Override
    public void setTitle(int resId) {
        mainTitle.setText(resId);
    }

    public void setTitle(String tiile) {
        mainTitle.setText(tiile);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /*flag 界面切换时菊花loading*/
    protected void showProgressDialog() {
        isLoading = true;
        loadLayout.setVisibility(View.VISIBLE);
        progressDialog.setVisibility(View.INVISIBLE);
        loadingTv.setVisibility(View.GONE);
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) loadingGif.getDrawable();
        }
        animationDrawable.start();
    }

    /**
     * Hides the overlay and stops the animation. It is safe to call when nothing is showing,
     * because it only sets visibility and stops.
     */
    protected void cancelDialog() {
        isLoading = false;
        loadLayout.setVisibility(View.GONE);
        progressDialog.setVisibility(View.INVISIBLE);
        loadingTv.setVisibility(View.GONE);
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) loadingGif.getDrawable();
        }
        animationDrawable.stop();
    }

    /**
     * Determinate variant: shows the overlay with a progress bar reset to 0 of 1 and an empty text
     * line next to the animation.
     */
    public void createProgressDialog(int maxCount) {
        isLoading = true;
        loadLayout.setVisibility(View.VISIBLE);
        progressDialog.setMax(1);
        progressDialog.setProgress(0);
        progressDialog.setVisibility(View.VISIBLE);
        loadingTv.setText("");
        loadingTv.setVisibility(View.VISIBLE);
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) loadingGif.getDrawable();
        }
        animationDrawable.start();
    }

    /**
     * Also resets the bar to 0 of 1 and clears the text, so the next createProgressDialog call
     * starts from a blank state.
     */
    public void cancelProgressDialog() {
        isLoading = false;
        loadLayout.setVisibility(View.GONE);
        progressDialog.setVisibility(View.INVISIBLE);
        loadingTv.setVisibility(View.GONE);
        progressDialog.setMax(1);
        progressDialog.setProgress(0);
        loadingTv.setText("");
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) loadingGif.getDrawable();
        }
        animationDrawable.stop();
    }

    /*flag 读取文件获取接口数据时不允许点击back*/
    @Override
    public void onBackPressed() {
        // While an overlay is up, back presses are swallowed and the screen stays open.
        if (!isLoading) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notification channels exist only from Android 8.0, so older versions skip this. It runs
        // on each resume with the fixed channel id "1", and badges are turned off.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setShowBadge(false);
            // Register channel with system. You can't change the importance or other notification behaviors after this.
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Handles title bar and drawer menu clicks.
     */
    @Override
    public void onClick(View v) {
        // Every title bar and drawer tap is ignored while an overlay is showing.
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.am_drawer_layout1:
                closeDrawer();
                Intent intent1 = new Intent(BaseActivity.this, MemberActivity.class);
                // Request 103: a 102 result from the member screen is handled in onActivityResult
                // and makes this screen finish with 102 as well.
                startActivityForResult(intent1, 103);
                break;
            case R.id.am_drawer_layout2:
                closeDrawer();
                Intent intent2 = new Intent();
                intent2.putExtra("preCode", "");
                // Finishes with RESULT_OK and an empty "preCode", the same result the coupon
                // screen's OK path produces in onActivityResult.
                setResult(Activity.RESULT_OK, intent2);
                finish();
                break;
            case R.id.am_drawer_layout3:
                closeDrawer();
                CommonMethod.jumpToGuide(BaseActivity.this);
                break;
            case R.id.am_drawer_layout4:
                // Unlike the helper closeDrawer, items 4, 5, 6 and 8 call closeDrawer directly
                // without first checking whether the drawer is open.
                mainDrawer.closeDrawer(Gravity.END);
                intent1 = new Intent(BaseActivity.this, GuideActivity.class);
                intent1.putExtra("xmlFlag", "1");
                startActivity(intent1);
                break;
            case R.id.am_drawer_layout5:
                mainDrawer.closeDrawer(Gravity.END);
                CommonMethod.jumpTOBrowser(BaseActivity.this, "http://www.studio-site.example/");
                break;
            case R.id.am_drawer_layout6:
                mainDrawer.closeDrawer(Gravity.END);
                Intent intentNew = new Intent(BaseActivity.this, WordGuideActivity.class);
                intentNew.putExtra("wordUrl", "3");
                startActivity(intentNew);
                break;
            case R.id.am_drawer_layout7:
                closeDrawer();
                // Result 102 with no data. Parent screens built on this class react to it in
                // onActivityResult by finishing with 102 themselves.
                setResult(102, null);
                finish();
                break;
            case R.id.am_drawer_layout8:
                mainDrawer.closeDrawer(Gravity.END);
                intentNew = new Intent(BaseActivity.this, WordGuideActivity.class);
                intentNew.putExtra("wordUrl", "2");
                startActivity(intentNew);
                break;
            case R.id.am_drawer_layout9:
                closeDrawer();
                Intent intent9 = new Intent(BaseActivity.this, PushSettingActivity.class);
                startActivity(intent9);
                break;
            case R.id.am_drawer_layout10:
                closeDrawer();
                intent9 = new Intent(BaseActivity.this, FirstGuideActivity.class);
                startActivity(intent9);
                break;
            case R.id.am_drawer_layout11:
                closeDrawer();
                CommonMethod.jumpTOBrowser(BaseActivity.this, "https://www.studio-site.example/guidance/app/q_a_sp/");
                break;
            case R.id.base_top_right_btn:
                // The right button toggles the end-side drawer. It only has an effect once
                // showSliderAndCoupon has unlocked the drawer.
                if (mainDrawer.isDrawerOpen(Gravity.END)) {
                    mainDrawer.closeDrawer(Gravity.END);
                } else {
                    mainDrawer.openDrawer(Gravity.END);
                }
                break;
            case R.id.base_top_coupon_btn:
                // The stored badge count is zeroed before the coupon screen opens, under request
                // 101.
                SharePreHelper.setBadgeCount(this, 0);
                Intent intentCoupon = new Intent(BaseActivity.this, CouponActivity.class);
                startActivityForResult(intentCoupon, 101);
                break;
        }
    }

    /**
     * Closes the end-side drawer only if it is open, so callers need not check first.
     */
    private void closeDrawer() {
        if (mainDrawer.isDrawerOpen(Gravity.END)) {
            mainDrawer.closeDrawer(Gravity.END);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three cases. Coupon request 101 returning RESULT_OK with data finishes this screen with
        // RESULT_OK and an empty "preCode". Member request 103 returning 102 finishes with 102.
        // Coupon request 101 returning 102 closes the drawer and finishes with 102. Any other
        // pair, such as 101 returning RESULT_OK with null data, is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
            Intent intent2 = new Intent();
            intent2.putExtra("preCode", "");
            setResult(Activity.RESULT_OK, intent2);
            finish();
        } else if (requestCode == 103 && resultCode == 102) {
            setResult(102, null);
            finish();
        } else if (resultCode == 102 && requestCode == 101) {
            closeDrawer();
            setResult(102, null);
            finish();
        }
    }

    /**
     * Must be called after onCreate, because all three views are found there.
     */
    public void showSliderAndCoupon() {
        rightBtn.setVisibility(View.VISIBLE);
        mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        couponBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loading animation whenever the screen is no longer visible, even if no overlay
        // was ever shown.
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) loadingGif.getDrawable();
        }
        animationDrawable.stop();
    }
}
