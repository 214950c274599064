/*
 * Shows one entry of a saved video list: a date header, a preview frame, playback in a VideoView
 * with a seek bar, and a download into the gallery. initData reads the position from the intent
 * and parses the JSON list kept in shared preferences, then showFramePic loads a cached frame file
 * or fetches a bitmap on a worker thread. Every worker thread reports to the single handler by
 * message code, and the handler updates views and dialogs. Tapping the frame starts playback,
 * preferring a copy under DCIM/ttbox/movie. onPrepared enables the seek bar and starts a polling
 * thread that loops while isPlay is true; onDestroy clears that flag.
 */
package com.peltevia.tbwest.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.VideoUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.framevideo.VideoFrameImageLoader;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

public class VideoDetailActivity extends BaseActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    //显示图片
    private ImageView mainIv;
    //顶部日期
    private TextView topDate;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Parsed by initData from the JSON string in shared preferences; the date, frame, playback and
     * download steps all read the entry at nowPos from it.
     */
    private List<VideoUrlBean> videoUrlBeanList;
    /**
     * Index into videoUrlBeanList taken from the launching intent; it is used unchecked, so it must
     * be within the parsed list's range.
     */
    private int nowPos;
    private VideoView videoView;
    private ImageView downIv;
    //是否在播放
    private boolean isPlay;
    private SeekBar videoSeekBar;
    /**
     * Message codes for handler: the two image codes carry the result in obj, SY_SEEK_BAR carries
     * the playback position in arg1, and the two download codes carry nothing.
     */
    private final static int GET_IMG_SUCCESS = 0;
    private final static int GET_IMG_FROM_LOCAL = 1;
    private final static int SY_SEEK_BAR = 2;
    private final static int DOWN_LOAD_SUCCESS = 3;
    private final static int DOWN_LOAD_FAIL = 4;
    private ImageView videoMark;
    /**
     * Stays null when the DCIM path is empty, so onClick then skips the local-file lookup and
     * streams the URL.
     */
    private String videoDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_video_detail);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        showSliderAndCoupon();
        backBtn.setOnClickListener(this);
        mainIv = findViewById(R.id.avd_iv);
        topDate = findViewById(R.id.avd_top_date);
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(true);
        videoView = findViewById(R.id.avd_vv);
        downIv = findViewById(R.id.avd_down);
        videoMark = findViewById(R.id.avd_video_mark_iv);
        // The pause mark is shown only after a touch pauses playback.
        videoMark.setVisibility(View.GONE);
        videoSeekBar = findViewById(R.id.avd_mc);
        // 进度条拖动事件监听
        videoSeekBar.setOnSeekBarChangeListener(this);
        // Left disabled until onPrepared has the duration to use as the bar's maximum.
        videoSeekBar.setEnabled(false);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        downIv.setOnClickListener(this);
        isPlay = false;
        String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        if (dcimDir != null && !dcimDir.equals("")) {
            videoDir = dcimDir + "/ttbox/movie";
        }
        // Runs last because it reads from views and fields set above.
        initData();
    }

    private void initData() {
        // Falls back to the first entry when the extra is absent.
        nowPos = getIntent().getIntExtra("nowPos", 0);
        String videoInfo = SharePreHelper.getVideoInfo(this);
        videoUrlBeanList = JSON.parseArray(videoInfo, VideoUrlBean.class);
        showFramePic();
        mainIv.setOnClickListener(this);
    }

    private void showFramePic() {
        //加载完成前禁用点击
        mainIv.setEnabled(false);
        // The entry's key holds the date from the server, reformatted for the header.
        String date = videoUrlBeanList.get(nowPos).getKey();
        String handleDate = CommonMethod.handleDateFromServer(date);
        topDate.setText(handleDate);
        // The frame lookup and the network fetch run off the main thread, so results are posted to
        // handler instead of touching views here.
        new Thread() {
            @Override
            public void run() {
                //先从本地查找
                String videoImgDir = getExternalCacheDir().getAbsolutePath() + "/VideoImage/";
                String url = videoUrlBeanList.get(nowPos).getUrl();
                url = VideoFrameImageLoader.formatVideoUrl(url);
                // The cached frame's file name comes from formatVideoUrl applied to the entry's
                // URL, inside the VideoImage folder of the external cache.
                File localPicFile = new File(videoImgDir + url);
                Message msg;
                if (localPicFile.exists()) {
                    msg = handler.obtainMessage(GET_IMG_FROM_LOCAL);
                    msg.obj = localPicFile.getAbsolutePath();
                    handler.sendMessage(msg);
                } else {
                    //从网络获取
                    String videoUrl = videoUrlBeanList.get(nowPos).getUrl();
                    Bitmap bitmap = CommonMethod.getBitmapFormUrl(videoUrl);
                    msg = handler.obtainMessage(GET_IMG_SUCCESS);
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper
     * and each case may update views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Workers may still report after the screen is gone; there is nothing left to show.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case GET_IMG_FROM_LOCAL:
                    String localImgPath = (String) msg.obj;
                    imageLoader.displayImage("file://" + localImgPath, mainIv, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            mainIv.setEnabled(true);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            mainIv.setEnabled(true);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    break;
                case GET_IMG_SUCCESS:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    mainIv.setImageBitmap(bitmap);
                    mainIv.setEnabled(true);
                    break;
                case SY_SEEK_BAR:
                    int currentPos = msg.arg1;
                    // arg1 is in milliseconds, the same unit as the maximum set from getDuration.
                    videoSeekBar.setProgress(currentPos);
                    break;
                case DOWN_LOAD_SUCCESS:
                    // Closes the progress dialog opened before the download thread started.
                    cancelDialog();
                    new MaterialDialog.Builder(VideoDetailActivity.this)
                            .title(R.string.common_dialog_title)
                            .content(R.string.vda_down_success)
                            .positiveText(R.string.dialog_ok)
                            .show();
                    break;
                case DOWN_LOAD_FAIL:
                    cancelDialog();
                    DialogFactory.showDismissDialog(VideoDetailActivity.this, R.string.common_connect_err,
                            R.string.dialog_ok_en);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                this.finish();
                break;
            case R.id.avd_down:
                // Asks for confirmation first; the permission check and download start only from
                // the positive button.
                new MaterialDialog.Builder(this)
                        .title(R.string.common_dialog_title)
                        .content(R.string.vda_down_notice)
                        .positiveText(R.string.dialog_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                verifyStoragePermissions();
                            }
                        })
                        .negativeText(R.string.dialog_cancel)
                        .show();
                break;
            case R.id.avd_iv:
                // Disabled at once so a repeated tap cannot start playback again.
                mainIv.setEnabled(false);
                String videoPath = videoUrlBeanList.get(nowPos).getUrl();

                if (videoPath == null || videoPath.equals(""))
                    return;
                //是否有本地视频
                boolean isLocalVideo = false;
                //先判断本地
                if (videoDir != null && !videoDir.equals("")) {
                    // The local file name is derived from the URL, so a downloaded copy is found
                    // without a network call.
                    String fileUrl = CommonMethod.getFileUrl(videoPath);
                    String fileName = CommonMethod.getFileName(fileUrl);
                    File videoFile = new File(videoDir + File.separator + fileName);
                    if (videoFile.exists()) {
                        isLocalVideo = true;
                        videoPath = videoFile.getAbsolutePath();
                    }
                }

                // A local copy plays from its path; otherwise the URL is parsed and streamed.
                if (isLocalVideo) {
                    videoView.setVideoPath(videoPath);
                } else {
                    videoView.setVideoURI(Uri.parse(videoPath));
                }
                // VideoView begins playing once preparation finishes, which then calls onPrepared.
                videoView.start();
                videoView.setVisibility(View.VISIBLE);
                mainIv.setVisibility(View.GONE);
                break;
        }
    }

    // 当发生改变时调用此方法
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    // 当开始拖动时
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Paused during the drag so playback does not move the thumb under the finger.
        videoView.pause();
    }

    // 当停止拖动时
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in milliseconds because the maximum is the duration; with a maximum of
        // 60000, a thumb dropped halfway gives seekTo(30000).
        videoView.seekTo(videoSeekBar.getProgress());
        videoView.start();
        // Playback resumes here, so the pause mark is hidden.
        videoMark.setVisibility(View.GONE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 设置进度条的最大值
        int duration = videoView.getDuration();
        // The duration is in milliseconds, so each progress step is one millisecond of video.
        videoSeekBar.setMax(duration);
        videoSeekBar.setEnabled(true);
        // 启动线程更新进度条
        isPlay = true;
        // Polls the position every 500 ms until onDestroy clears isPlay.
        new MyThread().start();

        //设置点击事件
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch pauses a pausable running video and shows the mark, and otherwise
                // resumes and hides it.
                if (videoView.isPlaying() && videoView.canPause()) {
                    videoView.pause();
                    videoMark.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    videoMark.setVisibility(View.GONE);
                }
                // Returns false, so the event is not marked as consumed by this listener.
                return false;
            }
        });
    }

    /**
     * 视频播放完成监听
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds without restarting; a later touch or drag starts it again from the beginning.
        videoView.seekTo(0);
        videoSeekBar.setProgress(0);
    }

    /**
     * Reads the player position and posts it to handler; any exception, including an interrupted
     * sleep, ends the loop silently.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            try {
                while (isPlay) {
                    int currentPos = videoView.getCurrentPosition();
                    Message msg = handler.obtainMessage(SY_SEEK_BAR);
                    msg.arg1 = currentPos;
                    handler.sendMessage(msg);
                    sleep(500);
                }
            } catch (Exception e) {

            }
        }

    }

    private final static int REQUEST_EXTERNAL_STORAGE = 443;
    /**
     * Both read and write are requested together, though only write access is checked below.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    private void verifyStoragePermissions() {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // This branch only asks for permission and does not start the download.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            // The dialog stays up until handler receives DOWN_LOAD_SUCCESS or DOWN_LOAD_FAIL.
            showProgressDialog();
            new Thread() {
                @Override
                public void run() {
                    String videoUrl = videoUrlBeanList.get(nowPos).getUrl();
                    // Sent once checkVideoFile returns, which closes the progress dialog; a video
                    // that is not in the gallery then was not saved.
                    handler.sendEmptyMessage(CommonMethod.checkVideoFile(VideoDetailActivity.this, videoUrl,
                            videoUrlBeanList.get(nowPos).getSize()) ? DOWN_LOAD_SUCCESS : DOWN_LOAD_FAIL);
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling loop within one sleep period; suspend releases the player's playback
        // resources.
        isPlay = false;
        if (videoView != null)
            videoView.suspend();
    }
}
