/*
 * Startup screen that decides which screen opens first. onCreate checks the storage path and
 * storage permission, signs out the current Cognito user, and after 1.5 seconds starts a chain of
 * messages on handler. TIME_UP runs an HTTP version check, and its outcome posts VERSION_CHECKED.
 * That step either opens LoginActivity or submits the saved credentials; LOGIN_SUCCESS then opens
 * MainActivity and LOGIN_FAIL opens LoginActivity. needUpdate and preCode are set along the way
 * and passed on to whichever screen opens next.
 */
package com.peltevia.tbwest.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.bean.JsonResultBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.net.OkHttpClientManager;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class SplashActivity extends Activity {
	private static final int LOGIN_SUCCESS = 0;
	private static final int LOGIN_FAIL = 1;
	private static final int TIME_UP = 100;
	private static final int VERSION_CHECKED = 101;
	/**
	 * Set to true only when the version check returns resultCode 0 with info "1"; passed on as the
	 * "needUpdate" extra.
	 */
	private boolean needUpdate;
	/**
	 * The "plancode" extra this activity was started with; it is passed on only when non-empty.
	 */
	private String preCode;
	private static final int REQUEST_EXTERNAL_STORAGE = 443;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Created on the main thread when the activity is built, so messages posted from network
	 * callbacks are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOGIN_SUCCESS:
					Intent intent = new Intent(SplashActivity.this,MainActivity.class);
					// For LOGIN_SUCCESS, msg.obj is cast to a String and becomes the "selectId"
					// extra.
					intent.putExtra("selectId",(String) msg.obj);
					intent.putExtra("isDiffId",false);
					intent.putExtra("needUpdate",needUpdate);
					if(preCode!=null&&!preCode.equals("")){
						intent.putExtra("plancode",preCode);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
					break;

				case LOGIN_FAIL:

					jumpActivity();
					break;

				case TIME_UP:
					checkVersion();
					break;

				case VERSION_CHECKED:
					boolean isAutoLogin = SharePreHelper.isAutoLogin(SplashActivity.this);
					String userId = SharePreHelper.getUerId(SplashActivity.this);
					String pwd = SharePreHelper.getUserPwd(SplashActivity.this);
					// Auto-login needs the flag plus both a stored user id and a stored password;
					// if any is missing, the login screen opens directly.
					if(!isAutoLogin||userId.equals("")||pwd.equals("")){
						jumpActivity();
					}else{
						CommonMethod.commitLoginInfo(SplashActivity.this,userId,pwd,handler);
					}
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the app already has a task and the launcher starts this activity again, it closes at
		// once instead of running startup over the existing screens.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			if (intent != null) {
				final String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
					finish();
					return;
				}
			}
		}
		setContentView(R.layout.activity_splash);
		// The push token request runs alongside the rest of startup; a successful token is stored
		// with SharePreHelper and a failure is ignored.
		initPush();
		// Without a storage path the app shows a notice whose OK button closes the activity, and
		// no startup message is scheduled.
		if (CommonMethod.getSDPath() == null) {
			String content = getString(R.string.sa_no_sd_card);
			new MaterialDialog.Builder(SplashActivity.this).content(content)
					.positiveText(getString(R.string.dialog_ok_en)).onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					SplashActivity.this.finish();
				}
			}).show();
			return;
		}
		// Without the write permission, startup waits for onRequestPermissionsResult, which
		// repeats the else-branch steps once permission is granted.
		if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(SplashActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}else{
			((TBApplication)getApplicationContext()).initUserPool();
			((TBApplication)getApplicationContext()).getUserPool().getCurrentUser().signOut();
			needUpdate = false;
			preCode =  getIntent().getStringExtra("plancode");
			// Only TIME_UP is scheduled here; each later step is posted by the step before it.
			handler.sendEmptyMessageDelayed(TIME_UP, 1500);
		}



	}

	private void initPush(){
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) return;
						String token = task.getResult().getToken();
						SharePreHelper.setTokenInfo(SplashActivity.this,token);
					}
				});
	}
	private void checkVersion() {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("machinetype", "2");
		builder.add("version", CommonMethod.getVersion(this) + "");
		FormBody requestBody = builder.build();
		OkHttpClientManager.getInstance().requestPost("https://booking.example/service/versioncheck", requestBody, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A network failure still posts VERSION_CHECKED with needUpdate left false, so
				// startup continues.
				handler.sendEmptyMessage(VERSION_CHECKED);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Any parse error or missing field is caught and ignored, and VERSION_CHECKED is
				// posted after every response.
				try {
					JsonResultBean resultBean = JSON.parseObject(response.body().string(),JsonResultBean.class);
					int resultCode = resultBean.getResultCode();
					String update = resultBean.getInfo();
					if(resultCode==0&&update.equals("1")){
						needUpdate = true;
					}
				}catch (Exception e){

				}
				handler.sendEmptyMessage(VERSION_CHECKED);
			}
		});
	}

	synchronized void jumpActivity() {
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("needUpdate",needUpdate);
		if(preCode!=null&&!preCode.equals("")){
			intent.putExtra("plancode",preCode);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Removing pending messages keeps a delayed TIME_UP or later step from running before
			// the process exits.
			handler.removeCallbacksAndMessages(null);
			this.finish();
			System.exit(0);
			System.gc();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_EXTERNAL_STORAGE:
				// An empty result, or a denial of the first requested permission, closes the
				// splash.
				if (grantResults.length > 0&&grantResults[0] == PackageManager.PERMISSION_GRANTED){
					((TBApplication)getApplicationContext()).initUserPool();
					((TBApplication)getApplicationContext()).getUserPool().getCurrentUser().signOut();
					needUpdate = false;
					preCode =  getIntent().getStringExtra("plancode");
					handler.sendEmptyMessageDelayed(TIME_UP, 1500);
				}else {
					finish();
				}
		}
	}
}
