/*
 * Opens a player screen for a single video and starts it at once, choosing a local or streamed
 * source in init. The back button is the only click handled, and it is ignored while isLoading is
 * set.
 */
package com.peltevia.tbwest.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.common.CommonMethod;

import java.io.File;

/**
 * Plays a video given by the "videoPath" extra, using the downloaded copy in DCIM/ttbox/movie
 * when one exists.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener{

    private VideoView video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_video_play);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        init();
    }

    private void init(){
        video = findViewById(R.id.avp_video);
        String videoPath = getIntent().getStringExtra("videoPath");
        if(videoPath != null && !videoPath.equals("")){
            // The public DCIM folder that downloads go to.
            String videoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/ttbox/movie";
            // The file name is derived from the URL in the same way as the detail screen does it,
            // so a saved download is matched by name.
            String fileUrl = CommonMethod.getFileUrl(videoPath);
            String fileName = CommonMethod.getFileName(fileUrl);
            File videoFile = new File(videoDir + File.separator + fileName);
            if(videoFile.exists()){
                video.setVideoPath(videoFile.getAbsolutePath());
            }else{
                // Without a local copy, the URL is parsed and streamed.
                video.setVideoURI(Uri.parse(videoPath));
            }
            video.start(); // 在准备好后自动播放
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while the base screen reports it is loading.
        if(isLoading)
            return;
        switch (v.getId()){
            case R.id.base_top_left_btn:
                this.finish();
                break;
        }
    }
}
