/*
 * Main screen of the app: a five-tab host whose tabs each show a fragment, an end-side drawer of
 * menu entries, a coupon button with a count badge, and a shared loading overlay that other code
 * can show and hide. On creation it resolves the selected id and a start-up code from the
 * launching intent and may wipe cached content. It then refreshes the login token and fetches the
 * coupon list on a worker thread. The coupon count is worked out off the main thread and posted to
 * a main-thread Handler, which draws the badge and starts another worker for user attributes and,
 * if push is allowed, the push token. While the overlay is up, the isLoading flag makes tab
 * changes and clicks do nothing.
 */
package com.peltevia.tbwest.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.CouponBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.VersionTools;
import com.peltevia.tbwest.db.DBHelper;
import com.peltevia.tbwest.fragment.AdFragment;
import com.peltevia.tbwest.fragment.AlbumFragment;
import com.peltevia.tbwest.fragment.TopFragment;
import com.peltevia.tbwest.fragment.VideoListFragment;
import com.peltevia.tbwest.fragment.WebOrderFragment;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.peltevia.tbwest.view.MyFragmentTabHost;
import com.peltevia.tbwest.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends FragmentActivity implements MyFragmentTabHost.MyOnTabChangeListener, View.OnClickListener {
    /**
     * Message code that handleCouponInfo posts to handler; its arg1 carries the number of coupons
     * to show on the badge.
     */
    private static final int GET_COUPON_SUCCESS = 0;

    private MyFragmentTabHost tabHost;
    private String[] tabs;
    /**
     * Index of the selected tab; starts at 0 and is rewritten by changeTab after each accepted
     * switch.
     */
    private int currentPosition;

    private DrawerLayout mainDrawer;

    private ImageView topRightBtn;

    private RelativeLayout drawerBtn1;
    private RelativeLayout drawerBtn2;
    private RelativeLayout drawerBtn3;
    private RelativeLayout drawerBtn4;
    private RelativeLayout drawerBtn5;
    private RelativeLayout drawerBtn6;
    private LinearLayout drawerBtn7;
    private RelativeLayout drawerBtn8;
    private RelativeLayout drawerBtn9;
    private RelativeLayout drawerBtn10;
    private RelativeLayout drawerBtn11;

    private ImageView couponImage;
    private ImageView ecBtn;

    private boolean needUpdate;

    /**
     * Starts true on creation and changes only through setFirstCreate.
     */
    private boolean isFirstCreate;

    /**
     * Corner TextViews of the tabs, appended by getTabView in tab order, so index i is the corner
     * of tab i and index 0 belongs to the ads tab used by showAdsCount.
     */
    private List<TextView> cornerTvList;

    /**
     * Selected id from the intent or, if that is null or empty, the stored one (see
     * handleSelectId); an empty value makes handleCouponInfo skip coupons whose imgFlag is 0.
     */
    private String selectId;
    /**
     * Read from the intent with a default of true; when true, init wipes the cached image, album,
     * video, coupon and ads data.
     */
    private boolean isDiffId;
    public String preCode;
    private boolean showAdsBadge;


    private QBadgeView qBadgeView;

    /**Loading*/
    private RelativeLayout loadingLayout;
    private ImageView loadingGif;
    public ProgressBar progressDialog;
    public TextView loadingTv;
    /**
     * Taken lazily from loadingGif the first time a loader method or onStop needs it, then reused.
     */
    private AnimationDrawable animationDrawable;
    private ImageView refreshBtn;
    /**
     * Set by showProgressDialog and createProgressDialog, cleared by the two cancel methods; while
     * true, onTabChanged and onClick return early.
     */
    private boolean isLoading;

    /**选项卡图片*/
    private int[] tabImgResNormal ={R.mipmap.ad_normal,R.mipmap.icon_picture,R.mipmap.icon_movie,
            R.mipmap.icon_album,R.mipmap.icon_calendar};

    /**
     * Chosen-tab icons; this array, tabImgResNormal and fragmentClasses are all indexed by tab
     * position, and the tab text array must not be longer than them or initTabs throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] tabImgResChoose ={R.mipmap.ad_pressed,R.mipmap.icon_picture_blue,R.mipmap.icon_movie_green,
            R.mipmap.icon_album_orange,R.mipmap.icon_calendar_pink};

    private Class[] fragmentClasses ={AdFragment.class,TopFragment.class,VideoListFragment.class,AlbumFragment.class,
            WebOrderFragment.class};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        currentPosition = 0;
        SystemBarTintManager.setUseStatusBarColor(this, Color.parseColor("#674b34"));

        // Defaults to false when the launching intent lacks the extra; other code reads and clears
        // it through isNeedUpdate and setNeedUpdate.
        needUpdate = getIntent().getBooleanExtra("needUpdate", false);
        isFirstCreate = true;
        // Has to exist before init runs, because initTabs fills it through getTabView.
        cornerTvList = new ArrayList<>();

        showAdsBadge = false;
        init();
        isLoading = false;
    }

    private void init() {
        // Created unbound; initBadge later binds it to the coupon image.
        qBadgeView = new QBadgeView(this);

        mainDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        topRightBtn = (ImageView)findViewById(R.id.main_top_right_btn);
        topRightBtn.setOnClickListener(this);

        /**TabHost选项卡*/
        tabHost = (MyFragmentTabHost) findViewById(R.id.main_tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_content);
        tabHost.getTabWidget().setDividerDrawable(null);//去掉分割线
        tabHost.setMyOnTabChangedListener(this);

        loadingGif = (ImageView)findViewById(R.id.am_loading);
        // The loader methods cast this image's drawable to AnimationDrawable, so the resource set
        // here has to stay an animation list.
        loadingGif.setImageResource(R.drawable.loading_anim);

        refreshBtn = (ImageView)findViewById(R.id.am_refresh_btn);

        loadingLayout = (RelativeLayout)findViewById(R.id.am_loading_layout);
        loadingTv = (TextView)findViewById(R.id.am_loading_progress_tv);
        progressDialog = (ProgressBar)findViewById(R.id.am_progress_bar);

        // Must run before handlePreCode, which may select tab 4, and before anything looks up
        // cornerTvList.
        initTabs();//加载选项卡
        drawerBtn1 = (RelativeLayout)findViewById(R.id.am_drawer_layout1);
        drawerBtn1.setOnClickListener(this);
        drawerBtn2 = (RelativeLayout)findViewById(R.id.am_drawer_layout2);
        drawerBtn2.setOnClickListener(this);
        drawerBtn3 = (RelativeLayout)findViewById(R.id.am_drawer_layout3);
        drawerBtn3.setOnClickListener(this);
        drawerBtn4 = (RelativeLayout)findViewById(R.id.am_drawer_layout4);
        drawerBtn4.setOnClickListener(this);
        drawerBtn5 = (RelativeLayout)findViewById(R.id.am_drawer_layout5);
        drawerBtn5.setOnClickListener(this);
        drawerBtn6 = (RelativeLayout)findViewById(R.id.am_drawer_layout6);
        drawerBtn6.setOnClickListener(this);
        drawerBtn7 = (LinearLayout)findViewById(R.id.am_drawer_layout7);
        drawerBtn7.setOnClickListener(this);
        drawerBtn8 = (RelativeLayout)findViewById(R.id.am_drawer_layout8);
        drawerBtn8.setOnClickListener(this);
        drawerBtn9 = (RelativeLayout)findViewById(R.id.am_drawer_layout9);
        drawerBtn9.setOnClickListener(this);
        drawerBtn10 = (RelativeLayout)findViewById(R.id.am_drawer_layout10);
        drawerBtn10.setOnClickListener(this);
        drawerBtn11 = (RelativeLayout)findViewById(R.id.am_drawer_layout11);
        drawerBtn11.setOnClickListener(this);

        couponImage = (ImageView)findViewById(R.id.main_top_coupon_btn);
        couponImage.setOnClickListener(this);
        ecBtn = (ImageView)findViewById(R.id.main_ec_btn);
        ecBtn.setOnClickListener(this);
        selectId = getIntent().getStringExtra("selectId");


        // Resolves selectId before the coupon thread below starts, since handleCouponInfo reads
        // it.
        handleSelectId();
        // A missing extra counts as true, so a launch without it clears all the caches below.
        isDiffId = getIntent().getBooleanExtra("isDiffId", true);

        if (isDiffId) {
            SharePreHelper.setImgInfo(this, "");
            SharePreHelper.setImgCoverInfo(this, "");
            SharePreHelper.setAlbumInfo(this, "");
            SharePreHelper.setCoverAlbumInfo(this, "");
            SharePreHelper.setVideoInfo(this, "");
            SharePreHelper.setBadgeCount(this, 0);
            SharePreHelper.clearAlbumListInfo(this);
            SharePreHelper.clearImgListInfo(this);
            DBHelper.getInstance(this).deleteCouponList();
            DBHelper.getInstance(this).deleteAdsBeanList();
            CommonMethod.deleteAllFiles(this);
        }

        //第一次安装App之后显示，使用说明
        boolean isFirstInstallApp = SharePreHelper.getIsFirstInstallApp(this);
        // The flag is cleared right after the guide is launched, so the guide shows once until the
        // stored flag is set again.
        if (isFirstInstallApp){
            startActivity(new Intent(MainActivity.this, FirstGuideActivity.class));
            SharePreHelper.setIsFirstInstallApp(this, false);
        }


        // The plancode extra decides which screen opens first; handlePreCode acts on it.
        preCode = getIntent().getStringExtra("plancode");

        handlePreCode();

        // Token refresh and the coupon request run off the main thread; getCouponList posts its
        // count through handler so the badge is drawn on the main thread.
        new Thread() {
            public void run() {
                VersionTools.clearOldVideoDir();
                CommonMethod.refreshToken(MainActivity.this, SharePreHelper.getUerId(MainActivity.this), SharePreHelper.getUserPwd(MainActivity.this));

                getCouponList();
            }
        }.start();


    }

    /**
     * 根据preCode确定跳转的页面
     */
    private void handlePreCode() {
        // Cases: null or "photo" does nothing; "coupon" clears the badge and opens the coupon list
        // with request code 101; any other non-empty code, such as "plan", selects tab 4; an empty
        // string also does nothing.
        if (preCode == null || !preCode.equals("photo")) {
            if (preCode != null && preCode.equals("coupon")) {

                if (null != qBadgeView) {
                    qBadgeView.hide(false);
                }
                SharePreHelper.setBadgeCount(this, 0);

                startActivityForResult(new Intent(this, CouponActivity.class), 101);
            } else if (preCode != null && !preCode.equals("")) {
                // Index 4 is the fifth tab, whose text onTabChanged matches in order to open the
                // web order page in a browser.
                tabHost.setCurrentTab(4);
            }
        }
    }

    /**
     * 获取优惠券内容
     */
    private void getCouponList() {
        // Runs on the init worker thread. Any failure building the request or calling the service
        // is swallowed and leaves couponList null, so nothing is cached, no message is posted, and
        // the user-info and push-token steps started from handler never run.
        String couponList = null;
        try {
            JSONObject postData = new JSONObject();
            postData.put("userName", SharePreHelper.getUerId(MainActivity.this));

            couponList = LambdaHelper.getCouponList(MainActivity.this, postData);
        } catch (Exception e) {}

        if (null != couponList && !couponList.equals("")) {
            /**成功返回情况*/
            //保存数据到SharePre中
            SharePreHelper.setCouponInfo(MainActivity.this, couponList);
            // The raw JSON is stored just above before parsing, so it is cached even when
            // handleCouponInfo cannot parse it.
            handleCouponInfo(couponList);
        }
    }

    /**
     * Counts the coupons worth badging: each must pass the image-flag rule, fall inside its show
     * window and have no row in the local coupon table. Example: with selectId empty, three
     * coupons where one has imgFlag 0, one is in its window and not stored, and one is in its
     * window but already stored give showCount 1. A parse failure or null list returns before
     * anything is posted.
     */
    private void handleCouponInfo(String jsonStr) {
        List<CouponBean> couponList;
        try {
            couponList = JSON.parseArray(jsonStr, CouponBean.class);

            if (null == couponList) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        int showCount = 0;

        // Reads selectId as resolved by handleSelectId before this worker thread started.
        boolean isSelect = !selectId.equals("");
        for (CouponBean couponBean : couponList) {

            //0 不带图片  1 带图片
            if (couponBean.getImgFlag() == 0) {
                if (!isSelect) {
                    continue;
                }
            }

            // Dates are compared as yyyyMMdd integers, so numeric order matches calendar order:
            // 20240131 < 20240201. Both showBeg and showEnd are inclusive. A coupon with a blank,
            // missing or non-numeric date is not counted.
            int nowDate = Integer.parseInt(CommonMethod.getNowDate("yyyyMMdd"));
            int showBeg;
            int showEnd;
            try {
                showBeg = Integer.parseInt(couponBean.getShowBeg().trim());
                showEnd = Integer.parseInt(couponBean.getShowEnd().trim());
            } catch (Exception e) {
                continue;
            }

            boolean showflag = false;

            if (nowDate >= showBeg && nowDate <= showEnd) {
                showflag = true;
            }

            if (showflag) {
                //查询数据库中是否有该优惠券
                List<CouponBean> beanList = DBHelper.getInstance(this).queryCouponById(couponBean.getCouponID());
                // Only ids with no row in the local coupon table add to the count.
                if (null == beanList || beanList.size() == 0) {
                    showCount++;
                }
            }
        }
        // handler was built on the main thread, so this message carries the count from the worker
        // thread to the main thread; a count of 0 is still sent and still starts the user-info
        // step.
        Message msg = handler.obtainMessage(GET_COUPON_SUCCESS);
        msg.arg1 = showCount;

        handler.sendMessage(msg);
    }

    /**
     * Binds the shared badge view to the coupon icon and puts the count at its top-end corner;
     * handlePreCode and the coupon click hide it again.
     */
    private void initBadge(int count) {
        //参数一:优惠券的图标  参数二:显示数字  badgeGravity:右上角
        qBadgeView.bindTarget(couponImage)
                .setBadgeNumber(count)
                .setBadgeGravity(Gravity.END | Gravity.TOP)
                .setBadgeTextSize(10f, true)
                .setGravityOffset(0f, 0f, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /***
     * 加载选项卡
     */
    private void initTabs(){
        // One tab per entry of main_tab_text; the text also serves as the tab tag that
        // onTabChanged compares against.
        tabs = getTabText();
        for (int i = 0; i < tabs.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabs[i]).setIndicator(getTabView(i));
            // fragmentClasses[i] supplies tab i's fragment, with no arguments.
            tabHost.addTab(tabSpec, fragmentClasses[i], null);
            tabHost.setTag(i);
        }
    }

    private View getTabView(int i) {
        View view= LayoutInflater.from(this).inflate(R.layout.foot_maintab_view, null);
        TextView tabtext_tv=(TextView)view.findViewById(R.id.mainfoot_tv);
        ImageView tabimg_iv=(ImageView)view.findViewById(R.id.mainfoot_iv);
        TextView cornerTv=(TextView)view.findViewById(R.id.fmv_corner_tv);
        // Appended in call order, which is tab order, so cornerTvList.get(i) is tab i's corner.
        cornerTvList.add(cornerTv);
        tabtext_tv.setText(tabs[i]);
        // Tab 0 is the starting tab, so it begins with its chosen icon; its text stays gray until
        // changeTab restyles it.
        if (i == 0) {
            tabtext_tv.setTextColor(getResources().getColor(R.color.colorMainBlue));
            tabtext_tv.setTextColor(Color.GRAY);
            tabimg_iv.setImageResource(tabImgResChoose[i]);
        } else {
            tabtext_tv.setTextColor(Color.GRAY);
            tabimg_iv.setImageResource(tabImgResNormal[i]);
        }
        return view;
    }

    /**
     * Back first closes the end drawer if it is open and only otherwise falls through to the
     * default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (mainDrawer.isDrawerOpen(Gravity.END)) {
            mainDrawer.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns false to the tab host for switches it refuses: while loading, and for the fifth tab,
     * which instead opens the web order page in an external browser through ACTION_VIEW. Any other
     * tab clears the ads count on tab 0, restyles the tabs and returns true.
     */
    @Override
    public boolean onTabChanged(String tabId) {
        if (isLoading) {
            return false;
        }

        if (tabId.equals(getTabText()[4])) {
            Intent intent =new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri url = Uri.parse("https://reserve.booking-site.example/order/web-order");
            intent.setData(url);
            startActivity(intent);
            return false;
        }

        clearAdsCount();
        changeTab();
        return true;
    }

    /***
     * 改变选项卡 文字颜色、图标
     */
    private void changeTab(){
        // Hides the corner count of the now-current tab, so opening a tab clears its own count.
        cornerTvList.get(tabHost.getCurrentTab()).setVisibility(View.GONE);
        TabWidget tabWidget = tabHost.getTabWidget();
        // The current tab gets its chosen icon and its own text colour with the refresh button
        // hidden; every other tab goes back to gray text and the normal icon.
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            View view = tabWidget.getChildAt(i);
            ImageView imageView_icon = (ImageView) view.findViewById(R.id.mainfoot_iv);
            TextView textView_tv = (TextView) view.findViewById(R.id.mainfoot_tv);
            if (i == tabHost.getCurrentTab()) {
                if(i==1){
                    textView_tv.setTextColor(getResources().getColor(R.color.colorMainBlue));
                    imageView_icon.setImageResource(tabImgResChoose[i]);
                    refreshBtn.setVisibility(View.GONE);
                }else if(i==2){
                    textView_tv.setTextColor(getResources().getColor(R.color.videoListGreen));
                    imageView_icon.setImageResource(tabImgResChoose[i]);
                    refreshBtn.setVisibility(View.GONE);
                }else if(i==3){
                    textView_tv.setTextColor(getResources().getColor(R.color.memberOrange));
                    imageView_icon.setImageResource(tabImgResChoose[i]);
                    refreshBtn.setVisibility(View.GONE);
                }else if(i==4){
                    textView_tv.setTextColor(getResources().getColor(R.color.webOrderRed));
                    imageView_icon.setImageResource(tabImgResChoose[i]);
                    refreshBtn.setVisibility(View.GONE);
                }
                else{
                    textView_tv.setTextColor(getResources().getColor(R.color.webOrderRed));
                    imageView_icon.setImageResource(tabImgResChoose[i]);
                    refreshBtn.setVisibility(View.GONE);
                }
            } else {
                textView_tv.setTextColor(Color.GRAY);
                imageView_icon.setImageResource(tabImgResNormal[i]);
            }
        }
        // Recorded after restyling, so currentPosition names the tab just styled.
        currentPosition = tabHost.getCurrentTab();
    }

    /**获取选项卡文本*/
    private String[] getTabText(){
        // Read from resources on every call, including each tab change in onTabChanged.
        return getResources().getStringArray(R.array.main_tab_text);
    }

    /**
     * Every click, the drawer toggle included, is ignored while the loading overlay is shown.
     */
    @Override
    public void onClick(View v) {
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.main_top_right_btn:
                if (mainDrawer.isDrawerOpen(Gravity.END)) {
                    mainDrawer.closeDrawer(Gravity.END);
                } else {
                    mainDrawer.openDrawer(Gravity.END);
                }
                break;
            case R.id.am_drawer_layout1://会员信息
                closeDrawer();
                // Request code 101 shares onActivityResult handling with the coupon screen: an OK
                // result with data selects tab 4, and result code 102 logs out.
                startActivityForResult(new Intent(this, MemberActivity.class), 101);
                break;
            case R.id.am_drawer_layout2://Web注文
                closeDrawer();
                CommonMethod.jumpTOBrowser(this, "https://reserve.booking-site.example/order/web-order");
                break;
            case R.id.am_drawer_layout3:
                closeDrawer();
                CommonMethod.jumpToGuide(this);
                break;
            case R.id.am_drawer_layout4:
                mainDrawer.closeDrawer(Gravity.END);
                Intent intent2 = new Intent(this, GuideActivity.class);
                intent2.putExtra("xmlFlag", "1");
                startActivity(intent2);
                break;
            case R.id.am_drawer_layout5:
                mainDrawer.closeDrawer(Gravity.END);
                CommonMethod.jumpTOBrowser(this, "http://www.booking-site.example/");

                break;
            case R.id.am_drawer_layout6:
                mainDrawer.closeDrawer(Gravity.END);
                Intent intent6 = new Intent(this, WordGuideActivity.class);
                intent6.putExtra("wordUrl", "3");
                startActivity(intent6);
                break;
            case R.id.am_drawer_layout7://logout
                closeDrawer();
                // Signs the user out and replaces this screen with the login screen.
                logOut();
                break;
            case R.id.am_drawer_layout8:
                mainDrawer.closeDrawer(Gravity.END);
                Intent intent8 = new Intent(this, WordGuideActivity.class);
                intent8.putExtra("wordUrl", "2");
                startActivity(intent8);
                break;
            case R.id.am_drawer_layout9://push设置
                closeDrawer();
                startActivity(new Intent(this, PushSettingActivity.class));
                break;
            case R.id.am_drawer_layout10:
                closeDrawer();
                startActivity(new Intent(this, FirstGuideActivity.class));
                break;
            case R.id.am_drawer_layout11:
                closeDrawer();
                CommonMethod.jumpTOBrowser(this, "https://www.booking-site.example/guidance/app/q_a_sp/");
                break;
            case R.id.main_top_coupon_btn://优惠券列表
                // Opening the coupon list clears all badge state at once: the badge view, the
                // current tab's corner and the stored count.
                if (null != qBadgeView) {
                    qBadgeView.hide(false);
                }
                // An out-of-range tab index is caught here, so the click still goes on to open the
                // coupon list.
                try {
                    cornerTvList.get(tabHost.getCurrentTab()).setVisibility(View.GONE);
                } catch (Exception e) {
                }
                SharePreHelper.setBadgeCount(this, 0);
                Intent coupon = new Intent(this, CouponActivity.class);
                coupon.putExtra("selectId", selectId);
                startActivityForResult(coupon, 101);

                // Fetched on a worker thread right after the coupon screen is launched, running
                // alongside it.
                getCouponPage();
                break;
            case R.id.main_ec_btn://online shop
                closeDrawer();
                CommonMethod.jumpTOBrowser(this, "https://online-store.example");
                break;
            default:
                break;
        }
    }

	/**
	 * API 26 and up use the standard package extra; 21 to 25 pass the package and uid as plain
	 * extras; older versions fall back to the app's details screen, addressed by a package URI.
	 * NEW_TASK lets the settings screen start as its own task.
	 */
	private void goToNotificationSetting() {
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= 26) {
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
		} else if (Build.VERSION.SDK_INT >= 21) {
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra("app_package", getPackageName());
			intent.putExtra("app_uid", getApplicationInfo().uid);
		} else {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", getPackageName(), null));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

    /**
     * Closes the end drawer only when it is open, so callers can use it without checking first.
     */
    private void closeDrawer() {
        if (mainDrawer.isDrawerOpen(Gravity.END)) {
            mainDrawer.closeDrawer(Gravity.END);
        }
    }

    /*** 通知栏*/
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears only the translucent-status bit and leaves the other window flags alone:
        // OR adds the bit, AND with its complement removes it.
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

    /**
     * Indeterminate loader: shows the overlay and animation with no bar or text, and sets
     * isLoading, which blocks tab changes and clicks until cancelDialog or cancelProgressDialog
     * runs.
     */
    public void showProgressDialog() {
        isLoading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        progressDialog.setVisibility(View.INVISIBLE);
        loadingTv.setVisibility(View.GONE);
        if (null == animationDrawable) {
            animationDrawable = (AnimationDrawable) loadingGif.getDrawable();
        }
        animationDrawable.start();
    }

    public ImageView getRefreshBtn() {
        return refreshBtn;
    }

    /**
     * Shows the overlay with a visible bar reset to 0 of 1 and an empty, visible text view;
     * progressDialog and loadingTv are public, so progress can be written from outside.
     */
    public void createProgressDialog(int max) {
        isLoading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        progressDialog.setMax(1);
        progressDialog.setProgress(0);
        progressDialog.setVisibility(View.VISIBLE);
        loadingTv.setText("");
        loadingTv.setVisibility(View.VISIBLE);
        if (null == animationDrawable) {
            animationDrawable = (AnimationDrawable) loadingGif.getDrawable();
        }
        animationDrawable.start();
    }

    /**
     * Hides everything, resets the bar to 0 of 1 and clears the text so the next
     * createProgressDialog starts blank, and clears isLoading.
     */
    public void cancelProgressDialog() {
        isLoading = false;
        loadingLayout.setVisibility(View.GONE);
        progressDialog.setVisibility(View.INVISIBLE);
        loadingTv.setVisibility(View.GONE);
        progressDialog.setMax(1);
        progressDialog.setProgress(0);
        loadingTv.setText("");
        if (null == animationDrawable) {
            animationDrawable = (AnimationDrawable) loadingGif.getDrawable();
        }
        animationDrawable.stop();
    }

    /**
     * Same as cancelProgressDialog but leaves the bar's max, progress and text as they are.
     */
    public void cancelDialog() {
        isLoading = false;
        loadingLayout.setVisibility(View.GONE);
        progressDialog.setVisibility(View.INVISIBLE);
        loadingTv.setVisibility(View.GONE);
        if (null == animationDrawable) {
            animationDrawable = (AnimationDrawable) loadingGif.getDrawable();
        }
        animationDrawable.stop();
    }

    /**
     * A non-empty selectId from the intent is stored for later launches; a null or empty one is
     * replaced by the stored value, so a launch without the extra after one that passed "A" gets
     * "A".
     */
    private void handleSelectId() {
        if (null == selectId || selectId.equals("")) {
            selectId = SharePreHelper.getSelectId(this);
        } else {
            SharePreHelper.setSelectId(this, selectId);
        }
    }

    /**
     * The back key always asks before quitting; confirming finishes this activity and ends the
     * process with System.exit. The method returns without calling super, so super.onKeyDown does
     * not handle the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**返回键推出应用*/
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .content(R.string.common_quit_app)
                    .positiveText(R.string.dialog_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                            System.exit(0);
                            System.gc();
                        }
                    })
                    .negativeText(R.string.dialog_cancel)
                    .show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getSelectId() {
        return selectId;
    }

    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }

    public boolean isDiffId() {
        return isDiffId;
    }

    public boolean isFirstCreate() {
        return isFirstCreate;
    }

    public void setFirstCreate(boolean firstCreate) {
        isFirstCreate = firstCreate;
    }

    public MyFragmentTabHost getTabHost() {
        return tabHost;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    /**
     * Only request 101 is handled: an OK result with data takes preCode from the result and
     * selects tab 4, and result code 102 logs out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101 && null != data) {
            closeDrawer();
            preCode = data.getStringExtra("preCode");
            tabHost.setCurrentTab(4);
        } else if (resultCode == 102 && requestCode == 101) {
            logOut();
        } else if (requestCode == 101 && resultCode == 102) {
            logOut();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops the loading animation whenever the screen leaves view, fetching the drawable first if
     * no loader method has done so yet.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null == animationDrawable) {
            animationDrawable = (AnimationDrawable) loadingGif.getDrawable();
        }
        animationDrawable.stop();
    }

    /**
     * Signs out the current user of the application's user pool, then starts the login screen with
     * CLEAR_TOP and NEW_TASK plus a logout extra, and finishes this activity.
     */
    private void logOut() {
        //logout current user and go to LoginActivity
        TBApplication tbApplication = (TBApplication)getApplicationContext();
        tbApplication.getUserPool().getCurrentUser().signOut();

        Intent i = new Intent(this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("logout", true);
        startActivity(i);
        finish();
    }


    /**
     * Index 0 is the first tab, the ads tab; this needs initTabs to have filled cornerTvList.
     */
    public void showAdsCount(String count) {
        cornerTvList.get(0).setText(count);
        cornerTvList.get(0).setVisibility(View.VISIBLE);
    }

    /**
     * Called on each accepted tab change, so any switch hides the ads count.
     */
    public void clearAdsCount() {
        cornerTvList.get(0).setVisibility(View.GONE);
    }

    public boolean isShowAdsBadge() {
        return showAdsBadge;
    }

    public void setShowAdsBadge(boolean showAdsBadge) {
        this.showAdsBadge = showAdsBadge;
    }

    /**
     * Runs on the worker thread started from handler. It fetches details for the stored user id in
     * the background and stores the attributes only when a non-empty sub is present; success,
     * failure and an exception before the request all hide the loader.
     */
    private void getUserInfo() {
        GetDetailsHandler getDetailsHandler = new GetDetailsHandler() {
            @Override
            public void onSuccess(CognitoUserDetails cognitoUserDetails) {
                cancelDialog();

                Map<String, String> attributes = cognitoUserDetails.getAttributes().getAttributes();
                if (null != attributes.get("sub") && !attributes.get("sub").equals("")) {
                    // save attributes in shareprerence.
                    SharePreHelper.setUserInfo(MainActivity.this, attributes);
                }
            }

            @Override
            public void onFailure(Exception e) {
                cancelDialog();
            }
        };

        try {
            TBApplication tbApplication = (TBApplication) getApplication();
            CognitoUser cognitoUser = tbApplication.getUserPool().getUser(SharePreHelper.getUerId(this));
            // fetch the user details
            cognitoUser.getDetailsInBackground(getDetailsHandler);
        } catch (Exception e) {
            cancelDialog();
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so its messages are handled there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_COUPON_SUCCESS:
                    // A zero count leaves the badge view unbound and untouched.
                    if (msg.arg1 != 0) {
                        initBadge(msg.arg1);
                    }
                    // User details and push-token work go to a new worker thread, because this
                    // method runs on the main thread.
                    new Thread() {
                        public void run() {
                            // getCurrentUserInfo from cognitoidentity service
                            getUserInfo();

                            // handleToken is called with 1 only when push is allowed in the stored
                            // settings.
                            boolean isAllowPush = SharePreHelper.getPushSettingFlag(MainActivity.this);
                            if (isAllowPush) {
                                CommonMethod.handleToken(MainActivity.this, 1);
                            } else {
                                return;
                            }
                        }
                    }.start();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Requests the coupon page on its own thread; the result is not used here.
     */
    private void getCouponPage() {
        new Thread() {
            public void run() {
                LambdaHelper.getCouponPage(MainActivity.this);
            }
        }.start();
    }
}
