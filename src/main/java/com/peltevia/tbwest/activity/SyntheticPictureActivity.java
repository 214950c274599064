/*
 * Composes a framed picture and lets the user share it. The chain starts from stored cover info:
 * the photo is picked using the intent's id and position, and the chosen frame image is loaded on
 * a worker thread, scaled to the photo and drawn over it, with the result posted back to the image
 * view. The previous and next buttons move through the frame list and compose again, reusing the
 * cached background bitmap so only the frame is reloaded. The share button snapshots the displayed
 * image, pads it onto a white 4:5 canvas, saves it as sy.png and shares that file from syPicDir.
 */
package com.peltevia.tbwest.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.ImgUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class SyntheticPictureActivity extends BaseActivity implements View.OnClickListener {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageView preBtn, nextBtn;
    private String bgUrl;
    /**
     * Background bitmap, cached after the first successful load so that frame changes only fetch
     * the frame; it stays null until then.
     */
    private Bitmap bg;
    private ImageView baseIv;
    private TextView dateTv;
    /**
     * Frame image URLs parsed from the frameXml extra; it stays null if parsing throws.
     */
    private List<String> frameList;
    /**
     * Index into frameList of the frame being shown; the buttons wrap it so it stays within
     * 0..size-1 once it starts in range.
     */
    private int framePos;
    private String frameXml;
    private ImageView twitter;
    /**
     * Directory under the app's external files dir; the share step builds the path of sy.png from
     * it.
     */
    private String syPicDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_synthetic_picture);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(true);
        backBtn.setOnClickListener(this);
        preBtn = (ImageView) findViewById(R.id.asp_pre_pic);
        nextBtn = (ImageView) findViewById(R.id.asp_next_pic);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        twitter = (ImageView) findViewById(R.id.asp_twitter);
        MyShareClick myShareClick = new MyShareClick();
        twitter.setOnClickListener(myShareClick);
        syPicDir = this.getExternalFilesDir(null).getAbsolutePath()
                + "/.nomedia/photo";
        // Starts the load-and-compose chain; baseIv and dateTv are only assigned if usable cover
        // data is found.
        initBaseIv();
    }

    /**
     * 初始化背景
     */
    private void initBaseIv() {
        String showId = getIntent().getStringExtra("selectId");
        int posNow = getIntent().getIntExtra("nowPos", 0);
        String imgInfoJson = SharePreHelper.getImgCoverInfo(this);// 从sharePrefenrence中取出imgCoverInfo
        // A missing, empty or unparsable cover string, or an empty result, returns early with
        // baseIv still null, so no composition runs and the share listener exits at its null
        // check.
        if (imgInfoJson != null && !imgInfoJson.equals("")) {
            List<ImgUrlBean> tempList = null;
            try {
                tempList = JSON.parseArray(imgInfoJson, ImgUrlBean.class);
                if (tempList == null)
                    return;
                if (tempList.size() == 0)
                    return;
            } catch (Exception e) {
                return;
            }
            // Narrows the parsed list using showId; posNow must be a valid index into the result.
            List<ImgUrlBean> imgShowList = CommonMethod.getShowList(
                    showId, tempList);
            if (imgShowList == null || imgShowList.size() == 0) {
                return;
            }
            baseIv = (ImageView) findViewById(R.id.asp_base_iv);
            dateTv = (TextView) findViewById(R.id.asp_date);
            dateTv.setText(CommonMethod.handleDateFromServer(imgShowList.get(posNow)
                    .getKey()));
            bgUrl = imgShowList.get(posNow).getUrl();
            initFrameData();
        }
    }

    /**
     * 初始化相框数据
     */
    private void initFrameData() {
        framePos = getIntent().getIntExtra("framePos", 0);
        frameXml = getIntent().getStringExtra("frameXml");
        try {
            // If parsing throws, the trace is printed and frameList stays null; the frame buttons
            // check for this before stepping.
            frameList = CommonMethod.handleFrameXml(frameXml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SyntheticPicture();
    }

    private void SyntheticPicture() {
        // The dialog opened here is closed in handleMessage once the worker posts its result.
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread, and the result is passed back through the handler so the
                // view is only touched on the main thread. The background is loaded here too, once.
                if (bg == null) {
                    bg = imageLoader.loadImageSync(bgUrl, options);// 背景圖
                }
                // Unlike the background, the frame is loaded on every call, because framePos may
                // have changed.
                Bitmap frame = imageLoader.loadImageSync(
                        frameList.get(framePos), options);// 相框
                Message msg = handler.obtainMessage();
                // A picture that could not be loaded leaves the view empty.
                msg.obj = bg == null || frame == null ? null : addFrameToImage(bg, frame);
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs there and
     * may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cancelDialog();
            // A null result clears whatever picture was shown before.
            baseIv.setImageBitmap((Bitmap) msg.obj);
        }

    };

    // 将相框放入图片中
    private Bitmap addFrameToImage(Bitmap background, Bitmap frame) {
        // Scales the frame to the background's larger side; resize recycles the frame bitmap that
        // was passed in.
        frame = resize(frame, background.getWidth(), background.getHeight());
        // The canvas takes the larger of each dimension because resize matches only one side. For
        // example, a 800x600 background with a 400x400 frame gives a frame scaled by 2 to 800x800,
        // and so an 800x800 canvas.
        Bitmap newpic = Bitmap.createBitmap(
                background.getWidth() > frame.getWidth() ? background.getWidth()
                        : frame.getWidth(),
                background.getHeight() > frame.getHeight() ? background
                        .getHeight() : frame.getHeight(),
                background.getConfig());
        int width = newpic.getWidth();
        int height = newpic.getHeight();
        Canvas cv = new Canvas(newpic);
        Paint newPaint = new Paint();
        // Each layer is centered on the canvas, background first so the frame is drawn over it; in
        // the example the background lands at (0, 100) and the frame at (0, 0).
        cv.drawBitmap(background,
                background.getWidth() < width ? (width - background.getWidth())
                        / 2 : 0,
                background.getHeight() < height ? (height - background
                        .getHeight()) / 2 : 0, newPaint);
        cv.drawBitmap(frame,
                frame.getWidth() < width ? (width - frame.getWidth()) / 2 : 0,
                frame.getHeight() < height ? (height - frame.getHeight()) / 2
                        : 0, newPaint);
        return newpic;
    }

    // 通过缩放调节图片大小
    private Bitmap resize(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // A single scale factor is used, taken from whichever target side is larger, so the aspect
        // ratio is kept and the other side may differ from its target.
        float scaleWidth = ((float) width / bitmap.getWidth());
        float scaleHeight = (((float) height) / bitmap.getHeight());
        if (height > width) {
            matrix.postScale(scaleHeight, scaleHeight);
        } else {
            matrix.postScale(scaleWidth, scaleWidth);
        }
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled, so callers must not use the bitmap they passed in after this
        // returns.
        bitmap.recycle();
        return resizeBmp;
    }

    @Override
    public void onClick(View v) {
        // Every click, including back, is ignored while isLoading is true.
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.asp_pre_pic:
                // Wraps around in both directions: stepping before index 0 goes to the last frame,
                // and stepping past the last goes to 0. Without frames there is nothing to step.
                if (frameList == null) {
                    break;
                }
                if (framePos == 0) {
                    // For example, with 5 frames, stepping back from 0 gives 4.
                    framePos = frameList.size() - 1;
                } else {
                    --framePos;
                }
                SyntheticPicture();

                break;
            case R.id.asp_next_pic:
                if (frameList == null) {
                    break;
                }
                // With 5 frames, stepping forward from 4 gives 0.
                if (framePos == frameList.size() - 1) {
                    framePos = 0;
                } else {
                    ++framePos;
                }
                SyntheticPicture();

                break;
            case R.id.base_top_left_btn:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Attached only to the twitter button, so the id check below always matches in the shown
     * wiring.
     */
    private class MyShareClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without a picture (no stored cover info) there is nothing to share.
            if (baseIv == null) {
                return;
            }
            Bitmap bm = null;
            // The drawing cache captures the view as it is displayed, so what gets shared is the
            // on-screen rendering rather than the full-size composite.
            baseIv.setDrawingCacheEnabled(true);
            bm = baseIv.getDrawingCache();

            // The cache is switched off again before leaving, so the next share builds a fresh
            // snapshot.
            if (bm == null) {
                baseIv.setDrawingCacheEnabled(false);
                return;
            }
            Bitmap temp = resizeAsWidth1080(bm);

            CommonMethod.saveBitMap(SyntheticPictureActivity.this, temp, "sy.png");
            baseIv.setDrawingCacheEnabled(false);

            if (v.getId() == R.id.asp_twitter) {
                CommonMethod.shareSingleImage(SyntheticPictureActivity.this,
                        syPicDir + File.separator + "sy.png");
            }
        }
    }

    /**
     * 限制宽度为1080。小于320放大。按照4:5比例补白色背景
     */
    private Bitmap resizeAsWidth1080(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        Bitmap resizeBmp;
        // Wide images are scaled down to width 1080 (2160x1620 becomes 1080x810), and narrow ones
        // are scaled up to 320 (200x300 becomes 320x480); images in between are used as they are.
        if (bitmap.getWidth() > 1080) {
            float scaleWidth = (float) 1080 / bitmap.getWidth();
            matrix.postScale(scaleWidth, scaleWidth);
            resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
        } else if (bitmap.getWidth() < 320) {
            float scaleWidth = (float) 320 / bitmap.getWidth();
            matrix.postScale(scaleWidth, scaleWidth);
            resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
        } else {
            resizeBmp = bitmap;
        }

        Paint paint = new Paint();
        // Centers the width-limited image on a white 1080x1350 (4:5) canvas. For example, a
        // 540x900 image is drawn at offset (270, 225); one taller than 1350 is fitted to the height.
        int moveX = (1080 - resizeBmp.getWidth()) / 2;
        int moveY = (1350 - resizeBmp.getHeight()) / 2;
        // RGB_565 has no alpha channel, and the white fill becomes the padding around the image.
        Bitmap resultBitmap = Bitmap.createBitmap(1080, 1350, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.WHITE);
        if (resizeBmp.getWidth() < 1080 && resizeBmp.getHeight() < 1350) {
            canvas.drawBitmap(resizeBmp, moveX, moveY, paint);
        } else if (resizeBmp.getWidth() > 1080) {
            Matrix matrix2 = new Matrix();
            float scaleWidth = (float) 1080 / resizeBmp.getWidth();
            matrix2.postScale(scaleWidth, scaleWidth);
            canvas.drawBitmap(resizeBmp, matrix2, paint);
        } else if (resizeBmp.getHeight() > 1350) {
            // For example, a 1000x1500 image is scaled by 0.9 to 900x1350 and shifted right by 90
            // to center it.
            Matrix matrix2 = new Matrix();
            float scaleHeight = (float) 1350 / resizeBmp.getHeight();
            matrix2.postScale(scaleHeight, scaleHeight);
            matrix2.postTranslate((1080 - resizeBmp.getWidth() * scaleHeight) / 2, 0);
            canvas.drawBitmap(resizeBmp, matrix2, paint);
        } else {
            // Reached when a side equals its limit exactly. For example, a 1080x810 image is drawn
            // at (0, 270).
            canvas.drawBitmap(resizeBmp, moveX, moveY, paint);
        }

        return resultBitmap;
    }
}
