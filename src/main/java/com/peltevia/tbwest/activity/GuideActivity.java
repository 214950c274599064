/*
 * Shows a swipeable guide built from an XML description that is fetched in the background, then
 * returns to the caller. initUI shows a progress dialog and starts a thread that runs getShowXml.
 * getShowXml fetches the XML over HTTP when the "xmlFlag" extra is "0" and through LambdaHelper
 * otherwise. The parsed GuideImgBean list, or a failure, is posted to handler, which runs on the
 * main thread. On success handler builds the pager and its dots in initVp; on failure it shows an
 * error dialog that closes the screen. The last page's button finishes with RESULT_OK, and the
 * back button finishes without setting a result.
 */
package com.peltevia.tbwest.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.MyVpAdapter;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.GuideImgBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.net.OkHttpClientManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GuideActivity extends Activity{
	private ViewPager viewPager = null;		
	private LinearLayout pointLayout=null;//引导页小点容器
	private LayoutInflater inflater=null;
	private List<ImageView> pointList = null;
	/**
	 * One dot per guide page, indexed by page position; setImageEnable walks this array, so it
	 * must be filled before the first call.
	 */
	private ImageView img_points[] = null;
	/**
	 * Pages inflated in initVp; its size decides which page counts as the last one in the button
	 * handler.
	 */
	private List<View> listViews = new ArrayList<>();
	private MaterialDialog progressDialog;
	/**
	 * Message codes for handler; getShowXml sends them from background threads.
	 */
	private static final int  GET_PIC_FAIL = 1;
	private static final int  GET_PIC_SUCCESS =0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initUI();
	}

	private void initUI(){
		final String xmlFlag = getIntent().getStringExtra("xmlFlag");
		inflater=LayoutInflater.from(this);
		viewPager=(ViewPager)findViewById(R.id.guide_viewpager);
		pointLayout=(LinearLayout)findViewById(R.id.ag_bottom_circle_layout);
		// The dialog stays up until handler receives either result and calls cancelDialog.
		showProgressDialog();
		//开启子线程去加载XML信息
		new Thread(){
			@Override
			public void run() {
				getShowXml(xmlFlag);
			};
		}.start();

	}

	private void initVp(List<GuideImgBean> guideImgBeans){
		//通过引导页的个数绑定小点的imageView
		img_points = new ImageView[guideImgBeans.size()];
		//给页面改变事件绑定监听器
		viewPager.addOnPageChangeListener(new MyPageChangeListener());
		//创建所有的小点并且保存到List中
		pointList = new ArrayList<>();
		// Each bean gets one dot and one inflated vp_page1 view; for example, 3 beans give dots 0
		// to 2 and 3 pages, and the adapter receives both the pages and the beans.
		for(int i=0;i<guideImgBeans.size();i++){
			//创建底部小点
			ImageView point = createPointImageView();
			pointLayout.addView(point);
			img_points[i] = point;
			//创建引导页
			View layout = inflater.inflate(R.layout.vp_page1, null);
			listViews.add(layout);
		}
		// Marks page 0 as current before any page-change callback has fired.
		setImageEnable(0);

		MyVpAdapter myVpAdapter=new MyVpAdapter(listViews,guideImgBeans);
		viewPager.setAdapter(myVpAdapter);
		//点击Button之后的事件处理
		myVpAdapter.setOnBtnClick(new MyVpAdapter.onBtnClick() {
			@Override
			public void btnClick(int pos) {
				// pos is the page whose button was pressed; with 3 pages, pressing on page 0 or 1
				// moves forward and pressing on page 2 finishes with RESULT_OK.
				if(pos != listViews.size()-1){
					viewPager.setCurrentItem(pos+1);
				}else{
					GuideActivity.this.setResult(Activity.RESULT_OK);
					GuideActivity.this.finish();
				}
			}
		});

		//点击回退按钮之后的事件处理
		myVpAdapter.setOnBackClickListener(new MyVpAdapter.OnBackClickListener() {
			@Override
			public void backClick() {
				// Leaves without setResult, so the caller gets the default cancelled result.
				GuideActivity.this.finish();
			}
		});
	}

	//创建底部的小圆点ImageView
	private ImageView createPointImageView(){
		//创建LayoutPrams，设置宽度和高度
		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(
				CommonMethod.dip2px(GuideActivity.this, 10),
				CommonMethod.dip2px(GuideActivity.this, 10));
		// A 10dp square dot with a 10dp left gap, converted to pixels for the screen density.
		params.setMargins(CommonMethod.dip2px(GuideActivity.this, 10),0,0,0);
		ImageView point = new ImageView(GuideActivity.this);
		point.setLayoutParams(params);
		point.setBackgroundResource(R.drawable.guide_dot_bg_selector);
		return point;
	}

	private void getShowXml(String xmlFlag){
		// "0" selects the HTTP path; any other flag is sent to LambdaHelper as the xmlFlag field.
		if(xmlFlag.equals("0")){
			//走HTTP
			String url = "https://assets.example/app/xml/guideinfo.xml";
			OkHttpClientManager.getInstance().requestGet(url,
					new Callback() {

						@Override
						public void onFailure(Call call, IOException arg0) {
							handler.sendEmptyMessage(GET_PIC_FAIL);
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							// This callback runs on the OkHttp thread. A failure to read the body
							// is reported through the handler like a parse failure.
							List<GuideImgBean> beans = null;
							try {
								String strXml=response.body().string();
								beans = GuideImgBean.parseGuideXml(strXml);
								// An empty guide is treated like a failure, so initVp never builds
								// a pager with no pages.
								if(beans.size()<1){
									handler.sendEmptyMessage(GET_PIC_FAIL);
									return;
								}
								Message message = handler.obtainMessage(GET_PIC_SUCCESS);
								message.obj = beans;
								handler.sendMessage(message);
							} catch (Exception e) {
								handler.sendEmptyMessage(GET_PIC_FAIL);
							}
						}
					});
		}else{
			String strXml = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("xmlFlag", xmlFlag);
				// Runs synchronously on the thread started in initUI; any exception ends with a
				// failure message.
				strXml = LambdaHelper.getAllXml(this,jsonObject);
			} catch (Exception e) {
				handler.sendEmptyMessage(GET_PIC_FAIL);
				return;
			}
			// A null or empty reply is reported as a failure before any parsing.
			if(strXml==null||strXml.equals("")) {
				handler.sendEmptyMessage(GET_PIC_FAIL);
				return;
			}
			List<GuideImgBean> beans = null;
			try {
				beans = GuideImgBean.parseGuideXml(strXml);
				if(beans.size()<1){
					handler.sendEmptyMessage(GET_PIC_FAIL);
					return;
				}
				Message message = handler.obtainMessage(GET_PIC_SUCCESS);
				message.obj = beans;
				handler.sendMessage(message);
			} catch (Exception e) {
				handler.sendEmptyMessage(GET_PIC_FAIL);
			}
		}
	}

	/**
	 * Created by the no-argument constructor while the activity is constructed, so it is bound to
	 * the main looper and its handling runs on the UI thread.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PIC_SUCCESS:
				cancelDialog();
				List<GuideImgBean> beans = (List<GuideImgBean>) msg.obj;
				initVp(beans);
				break;
			case GET_PIC_FAIL:
				cancelDialog();
				// If the dialog cannot be built or shown, the message is dropped and the screen
				// stays open.
				try {
					new MaterialDialog.Builder(GuideActivity.this)
							.content(R.string.common_connect_err)
							.positiveText(R.string.dialog_ok)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									// Confirming the error closes the guide.
									GuideActivity.this.finish();
								}
							}).show();
				} catch (Exception e) {
					return;
				}
				break;
			default:
				break;
			}
		};
	}; 


	/**
	 * 弹出加载提示框
	 */	
	protected void showProgressDialog(){
		// Any earlier dialog is cancelled first, so progressDialog only ever holds the newest one.
		this.cancelDialog();
		progressDialog = new MaterialDialog.Builder(this)
				.content(R.string.loading)
				.progress(true, 0)
				.show();
	}

	
	/**
	 * 取消提示框
	 */
	protected void cancelDialog(){
		// progressDialog is null until showProgressDialog has run once.
		if(progressDialog!=null){
			progressDialog.cancel();
		}
	}

	/**
	 * 设置底部小点的状态
	 */
	private void setImageEnable(int position){
		// Enables only the dot at position and disables all the others; position must be below
		// img_points.length.
		for(int i=0; i<img_points.length;i++){
			ImageView point = img_points[i];
			if(i==position){
				point.setEnabled(true);
			}else{
				point.setEnabled(false);
			}
		}
	}

	/*
	 * 当滑动状态改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the dot row in step both with swipes and with setCurrentItem calls from the
			// button handler.
			setImageEnable(position);
		}

	}

}
