/*
 * Static helpers shared across the app: dp and pixel conversion, image-loader option presets,
 * slicing of keys and URLs, saving, copying and deleting files on external storage, date and
 * phone-number formatting, parsing of banner, frame and ad XML, and Cognito sign-in followed by
 * Lambda calls. refreshToken, queryAddressByPostCode, getVideo and getBannerAddressFromXml do
 * their network work on the calling thread. commitLoginInfo, getSelectIDLogin and getSelectIDPull
 * instead report back to a Handler through sendMsg. A sign-in stores the session on TBApplication
 * and copies its ID token into the credentials provider's login map before LambdaHelper is used.
 * On "Token expired" errors, refreshToken repeats that step and the failed call is retried.
 */
package com.peltevia.tbwest.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.activity.GuideActivity;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.aws.AWSInterface;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.AdXmlBean;
import com.peltevia.tbwest.bean.ImgUrlBean;
import com.peltevia.tbwest.bean.JsonReturnBean;
import com.peltevia.tbwest.bean.SeclectedIdBean;
import com.peltevia.tbwest.bean.VideoUrlBean;
import com.peltevia.tbwest.event.DownloadDataEvent;
import com.peltevia.tbwest.net.OkHttpClientManager;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommonMethod {

    /**
     * The what code of every message getBannerAddressFromXml posts; msg.obj holds the address, or
     * "" on any failure.
     */
    public static final int BANNER_ADDRESS = 55;

    /**
     * Multiplies dp by the display density and rounds half up by adding 0.5 before truncating: 10
     * dp at density 2.75 gives 27.5 + 0.5, stored as 28. For negative inputs the truncation rounds
     * toward zero instead. dip2px below computes the same value.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Nothing is kept in memory, disk caching follows isCache, and EXACTLY scaling sizes the
     * decoded image to the target view. An empty URI shows plain white and a failed load shows the
     * no_image placeholder.
     */
    public static DisplayImageOptions getImageOptions(boolean isCache) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(android.R.color.white)
                .showImageOnFail(R.mipmap.no_image) // 加载图片失败的图片
                .cacheInMemory(false) // 是否cache到memory
                .cacheOnDisk(isCache) // 是否cache到disk
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY) // 图片的缩放方式
                .bitmapConfig(Bitmap.Config.ARGB_8888) // 图像颜色格式
                .resetViewBeforeLoading(true) // 载入图片前重置ImageView
                .considerExifParams(true)
                .build();
    }

    /**
     * Differs from getImageOptions only in ImageScaleType.NONE, so the bitmap is decoded at full
     * size without downsampling and large images cost more memory.
     */
    public static DisplayImageOptions getImageOptionsKeepSize(boolean isCache) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(android.R.color.white)
                .showImageOnFail(R.mipmap.no_image) // 加载图片失败的图片
                .cacheInMemory(false) // 是否cache到memory
                .cacheOnDisk(isCache) // 是否cache到disk
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.NONE) // 图片的缩放方式
                .bitmapConfig(Bitmap.Config.ARGB_8888) // 图像颜色格式
                .resetViewBeforeLoading(true) // 载入图片前重置ImageView
                .considerExifParams(true)
                .build();
    }

    /**
     * Ad images are never cached and use the ad placeholder both for empty URIs and for failures.
     * NONE_SAFE keeps the original size unless the bitmap would be too large to draw.
     */
    public static DisplayImageOptions getAdImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.no_image_ad)
                .showImageOnFail(R.mipmap.no_image_ad) // 加载图片失败的图片
                .cacheInMemory(false) // 是否cache到memory
                .cacheOnDisk(false) // 是否cache到disk
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.NONE_SAFE) // 图片的缩放方式
                .bitmapConfig(Bitmap.Config.ARGB_8888) // 图像颜色格式
                .resetViewBeforeLoading(true) // 载入图片前重置ImageView
                .considerExifParams(true)
                .build();
    }

    /**
     * No failure image is set, so a failed load leaves the view reset and empty; only an empty URI
     * shows white.
     */
    public static DisplayImageOptions getImageWhiteOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(android.R.color.white)
                .cacheInMemory(false) // 是否cache到memory
                .cacheOnDisk(false) // 是否cache到disk
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.NONE_SAFE) // 图片的缩放方式
                .bitmapConfig(Bitmap.Config.ARGB_8888) // 图像颜色格式
                .resetViewBeforeLoading(true) // 载入图片前重置ImageView
                .considerExifParams(true)
                .build();
    }

    /**
     * CircleBitmapDisplayer draws the loaded bitmap clipped to a circle; white shows while loading
     * and for empty URIs.
     */
    public static DisplayImageOptions getImageOptionsRound() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.white) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(android.R.color.white)// 设置图片Uri为空的时候显示的图片
                .showImageOnFail(R.mipmap.no_image) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(false)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片的缩放方式
                .bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
                .resetViewBeforeLoading(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    /**
     * Takes the status bar height from the top of the window's visible frame. That value is 0
     * before the decor view has been laid out, and then the same reflective lookup as
     * getStatusBarHeight is used. Any reflection failure is printed and 0 is returned.
     */
    public static int getStatusHeight(Activity activity) {
        int statusHeight;
        Rect localRect = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(localRect);
        statusHeight = localRect.top;
        if (0 == statusHeight) {
            Class<?> localClass;
            try {
                // The resource id is read through reflection from the status_bar_height field. The
                // instance exists only to pass to Field.get, and the id is then resolved to pixels
                // with the activity's resources.
                localClass = Class.forName("com.android.internal.R$dimen");

                Object localObject = localClass.newInstance();
                int statusBarId = Integer.parseInt(localClass.getField("status_bar_height")
                        .get(localObject).toString());
                statusHeight = activity.getResources()
                        .getDimensionPixelSize(statusBarId);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }

    /**
     * Uses reflection only: it finds the status_bar_height dimension id and resolves it with the
     * given context's resources. One catch covers every failure, leaving 0 when the class, field
     * or resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> dimenClass = null;
        Object dimenObj = null;
        java.lang.reflect.Field field = null;
        int statusBarId = 0, statusBarHeight = 0;
        try {
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimenObj = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            statusBarId = Integer.parseInt(field.get(dimenObj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }


    /**
     * Compiles the pattern on each call and returns true only if it matches the whole of
     * tempString, so "[0-9]+" accepts "123" but not "12a". A malformed pattern throws
     * PatternSyntaxException to the caller.
     */
    public static boolean isCheck(String tempString, String strings) {
        Pattern ifNum = Pattern.compile(strings);
        Matcher typeMatcher = ifNum.matcher(tempString);
        return typeMatcher.matches();
    }

    /**
     * Uses the same per-call compile, but find() succeeds when any part matches, so "[0-9]+"
     * returns true for "ab1".
     */
    public static boolean isFind(String tempString, String strings) {
        Pattern ifNum = Pattern.compile(strings);
        Matcher typeMatcher = ifNum.matcher(tempString);
        return typeMatcher.find();
    }

    /**
     * Logs the exception and returns its message cut before the first '(', so "Token expired
     * (Service: X)" becomes "Token expired " with a trailing space; callers only test the result
     * with contains. A null or empty message yields "Internal Error".
     */
    public static String formatException(Exception ex) {
        Log.e("App Error", ex.toString());
        Log.getStackTraceString(ex);
        String message = ex.getMessage();
        String text = null;
        if (message != null && message.length() > 0) {
            text = message.split("\\(")[0];
        } else {
            text = "Internal Error";
        }
        return text;
    }

    /**
     * Returns a frame from a local video file, or null when the file does not exist. setDataSource
     * can throw on unreadable files; the retriever is released either way.
     */
    public static Bitmap getVideoPic(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        File file = new File(path);
        try {
            if (!file.exists()) {
                return null;
            } else {
                media.setDataSource(file.getAbsolutePath());
                // getFrameAtTime with no time argument lets the retriever choose a frame, and it
                // may return null when none can be decoded.
                return media.getFrameAtTime();
            }
        } finally {
            try {
                media.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up
            }
        }
    }

    /**
     * Writes the bitmap as PNG to DCIM/ttbox/pic_cache under imageName, replacing any file of that
     * name, then asks the media scanner to index it. A null bitmap returns without writing
     * anything. Write errors are printed and not reported to the caller.
     */
    public static void saveBitmapToSd(Context context, Bitmap mbitmap, String imageName) {
        File file;
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        if (path == null) {
            return;
        }
        if (mbitmap == null) {
            return;
        }
        // mkdirs creates any missing parents. Its result is not checked, so a failure shows up as
        // the FileNotFoundException caught below.
        file = new File(path + "/ttbox/pic_cache");
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, imageName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            mbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            updatePhotoMedia(file, context);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Stores the bitmap as PNG under the app's own external files directory in .nomedia/photo. No
     * media scan is sent for it, and deleteAllFiles removes this folder.
     */
    public static void saveBitMap(Context context, Bitmap mBitmap, String name) {
        if (mBitmap == null) return;
        File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/.nomedia/photo");
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, name);
        FileOutputStream f = null;
        try {
            f = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (f != null) {
                try {
                    f.flush();
                    f.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Strips the query string, then the path, then the last extension: "a/b/photo.v2.jpg?x=1"
     * becomes "photo.v2.jpg" and then "photo.v2". A name with no dot is returned whole.
     */
    public static String getPicNameWithoutFileType(String picName) {
        if (picName.contains("?")) {
            picName = picName.split("\\?")[0];
        }
        String name = getFileName(picName);
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        return name;
    }

    /**
     * Drops everything from the first '?' on: "dir/clip.mp4?sig=1" becomes "dir/clip.mp4".
     */
    public static String getFileUrl(String picName) {
        if (picName.contains("?")) {
            picName = picName.split("\\?")[0];
        }
        return picName;
    }

    /**
     * Keeps the text after the last '/'. A trailing slash yields "", and a string with no '/' is
     * returned unchanged.
     */
    public static String getFileName(String picName) {
        if (picName.contains("/")) {
            picName = picName.substring(picName.lastIndexOf("/") + 1);
        }
        return picName;
    }

    /**
     * Drops the last path segment of a key: "u1/album/img.jpg" becomes "u1/album". Keys with no
     * '/' come back unchanged.
     */
    public static String getSeclectId(String seclectId) {
        if (seclectId.contains("/")) {
            seclectId = seclectId.substring(0, seclectId.lastIndexOf("/"));
        }
        return seclectId;
    }

    /**
     * Returns the second-to-last segment: "u1/album/img.jpg" becomes "u1/album" and then "album".
     * With a single slash, "album/img.jpg" gives "album".
     */
    public static String getFolderName(String seclectId) {
        seclectId = getSeclectId(seclectId);
        if (seclectId.contains("/")) {
            seclectId = seclectId.substring(seclectId.lastIndexOf("/") + 1, seclectId.length());
        }
        return seclectId;
    }

    /**
     * Returns the text before the first '/': "u1/album/img.jpg" gives "u1".
     */
    public static String getSeclectIdFirstPart(String seclectId) {
        if (seclectId.contains("/")) {
            seclectId = seclectId.substring(0, seclectId.indexOf("/"));
        }
        return seclectId;
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for a single file so it shows up in gallery apps.
     */
    private static void updatePhotoMedia(File f, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(f);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Slices only when the list holds more than to + 1 elements, and returns a subList view from
     * index from up to to - 1 that shares storage with the original. For example, size 10 with
     * from 0 and to 5 gives 5 items, while size 6 with to 5 returns the whole list untouched.
     */
    public static List<? extends Object> cutList(List<? extends Object> list, int from, int to) {
        if (list.size() > to + 1) {
            list = list.subList(from, to);
        }
        return list;
    }

    /**
     * Reads a yymmdd prefix and returns "year.month" with no zero padding. For "2403150", 24
     * becomes 2024 and month 3 gives "2024.3". Years above 50 map to the 1900s, so "9901010" gives
     * "1999.1". Input of six characters or fewer, or any step that throws, returns "".
     */
    public static String handleDateFromServer(String date) {
        if (date.length() <= 6) {
            return "";
        }
        try {
            int year = Integer.parseInt(date.substring(0, 2));
            if (year > 50) {
                year = year + 1900;
            } else {
                year = year + 2000;
            }
            int month = Integer.parseInt(date.substring(2, 4));
            int day = Integer.parseInt(date.substring(4, 6));
            date = "" + year + "." + month;
            CalendarUtils cal = new CalendarUtils();
            cal.getWeekDayByDate(year, month, day);
        } catch (Exception e) {
            return "";
        }
        return date;
    }

    /**
     * Grabs a frame from a local path or a remote URL, using the setDataSource overload with an
     * empty header map. Decoding failures arrive as RuntimeException and yield null, and the
     * retriever is released in every case.
     */
    public static Bitmap getBitmapFormUrl(String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                retriever.setDataSource(videoUrl, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoUrl);
            }
            bitmap = retriever.getFrameAtTime();
            return bitmap;
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up
            }
        }
        return null;
    }

    /**
     * Downloads a video into the public DCIM "ttbox/movie" folder, using the URL's file name
     * without its query, and then asks the media scanner to index it. The scan is sent straight
     * after downloadFile returns, so the file must already be written by then for it to be picked
     * up. Returns whether the video is in the folder afterwards.
     */
    public static boolean checkVideoFile(Context context, String videoUrl, long videoSize) {
        File file;
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        if (path == null) {
            return false;
        }
        // The target name is the URL's last path segment without its query, so two URLs ending in
        // the same file name share one file.
        String desFileFolder = path + "/ttbox/movie";
        String desFileName = getFileName(getFileUrl(videoUrl));
        OkHttpClientManager.getInstance().downloadFile(videoUrl, desFileFolder, desFileName, videoSize);
        file = new File(desFileFolder + File.separator + desFileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } else {
            // Before KitKat, a remount broadcast for the whole external storage triggers a rescan
            // in place of a single-file scan.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        // This is also true for a file left by an earlier download of the same name.
        return file.exists();
    }

    /**
     * Deletes the ttbox/movie folder at the root of external storage, but only when write
     * permission is granted. It then deletes the app's .nomedia/photo folder. Both folders are
     * removed themselves, not just emptied, and any exception is swallowed.
     */
    public static void deleteAllFiles(Context context) {
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                String path = getSDPath();
                if (path == null) {
                    return;
                }
                deleteFile(path + "/ttbox/movie");
            }
            deleteFile(context.getExternalFilesDir(null).getAbsolutePath() + "/.nomedia/photo");
        } catch (Exception e) {

        }
    }

    /**
     * Returns the versionName from the package manager, or "" if the lookup fails.
     */
    public static String getVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Opens GuideActivity with the string extra xmlFlag set to "0".
     */
    public static void jumpToGuide(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra("xmlFlag", "0");
        context.startActivity(intent);
    }

    /**
     * Keeps the beans whose key, with its last segment dropped, equals selectDID exactly. A key
     * "u1/album/a.jpg" belongs to "u1/album" but not to "u1". The input list is left unchanged and
     * order is kept.
     */
    public static List<ImgUrlBean> getShowList(String selectDID, List<ImgUrlBean> firstVideoList) {
        List<ImgUrlBean> videoList;
        videoList = new ArrayList<ImgUrlBean>();
        for (ImgUrlBean urlBean : firstVideoList) {
            String key = urlBean.getKey();
            key = getSeclectId(key);
            if (selectDID.equals(key)) {
                videoList.add(urlBean);
            }
        }
        return videoList;
    }

    /**
     * Sorts videoList in place with SortImgUrlBean, then splits it into runs of consecutive items
     * that share the same getSeclectId prefix, one inner list per run. Grouping relies on the sort
     * keeping equal prefixes next to each other. For example, keys a/1, a/2 and b/1 give [[a/1,
     * a/2], [b/1]].
     */
    public static List<ArrayList<ImgUrlBean>> initShowList(List<ImgUrlBean> videoList) {
        List<ArrayList<ImgUrlBean>> tempVideoList = new ArrayList<ArrayList<ImgUrlBean>>();
        Collections.sort(videoList, new SortImgUrlBean());
        String lasSeclectId = "";
        for (int i = 0; i < videoList.size(); i++) {
            String seclectId = getSeclectId(videoList.get(i).getKey());
            // An empty last prefix opens a new group. That covers the first item, and also any
            // item that follows a key such as "/x" whose prefix is "".
            if (lasSeclectId.equals("")) {
                ArrayList<ImgUrlBean> listVideo = new ArrayList<ImgUrlBean>();
                listVideo.add(videoList.get(i));
                tempVideoList.add(listVideo);
            } else {
                if (seclectId.equals(lasSeclectId)) {
                    tempVideoList.get(tempVideoList.size() - 1).add(videoList.get(i));
                } else {
                    ArrayList<ImgUrlBean> listVideo = new ArrayList<ImgUrlBean>();
                    listVideo.add(videoList.get(i));
                    tempVideoList.add(listVideo);
                }
            }
            lasSeclectId = seclectId;
        }
        return tempVideoList;
    }

    /**
     * Groups into runs the same way as initShowList, but orders by SortShowAlbumList, so the group
     * order and the order within groups follow that comparator.
     */
    public static List<ArrayList<ImgUrlBean>> initAlbumShowList(List<ImgUrlBean> videoList) {
        List<ArrayList<ImgUrlBean>> tempVideoList = new ArrayList<ArrayList<ImgUrlBean>>();
        Collections.sort(videoList, new SortShowAlbumList());
        String lasSeclectId = "";
        for (int i = 0; i < videoList.size(); i++) {
            String seclectId = getSeclectId(videoList.get(i).getKey());
            if (lasSeclectId.equals("")) {
                ArrayList<ImgUrlBean> listVideo = new ArrayList<ImgUrlBean>();
                listVideo.add(videoList.get(i));
                tempVideoList.add(listVideo);
            } else {
                if (seclectId.equals(lasSeclectId)) {
                    tempVideoList.get(tempVideoList.size() - 1).add(videoList.get(i));
                } else {
                    ArrayList<ImgUrlBean> listVideo = new ArrayList<ImgUrlBean>();
                    listVideo.add(videoList.get(i));
                    tempVideoList.add(listVideo);
                }
            }
            lasSeclectId = seclectId;
        }
        return tempVideoList;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px: 28 px at density 2.75 is 10.18 + 0.5, truncated to 10.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Signs in again with the stored credentials on the calling thread, which must not be the main
     * thread. On success, the new ID token is put into the credentials provider login map and true
     * is returned; failures, MFA requests and challenges return false.
     */
    public static boolean refreshToken(final Context context, final String userId, final String pwd) {
        // The one-element array lets the anonymous handler set the result. getSession finishes its
        // callbacks before returning, so the flag is settled by the return below.
        final boolean[] refreshed = {false};
        AuthenticationHandler handler = new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice newDevice) {
                ((TBApplication) context.getApplicationContext()).setUserSession(cognitoUserSession);
                Map<String, String> logins = new HashMap<String, String>();
                // The fresh ID token is registered under the user pool's provider key so the
                // credentials provider can use it for the Lambda calls. getUserSession reads back
                // the session stored on the line above.
                logins.put("cognito-idp.ap-northeast-1.amazonaws.com/ap-northeast-1_EXAMPLE00", ((TBApplication) context.getApplicationContext()).getUserSession().getIdToken().getJWTToken());
                ((TBApplication) context.getApplicationContext()).getCredentialsProvider().setLogins(logins);
                refreshed[0] = true;
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
                // Cognito asks for credentials here: the user id comes from the callback, the
                // password from the captured pwd, and continueTask resumes the sign-in.
                AuthenticationDetails authenticationDetails = new AuthenticationDetails(userId, pwd, null);
                authenticationContinuation.setAuthenticationDetails(authenticationDetails);
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {

            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {

            }

            @Override
            public void onFailure(Exception exception) {

            }
        };
        // Exceptions from the user lookup or the session call are dropped, which leaves the result
        // false.
        try {
            CognitoUser user = ((TBApplication) context.getApplicationContext()).getUserPool().getUser(userId);
            user.getSession(handler);
        } catch (Exception e) {

        }
        return refreshed[0];
    }

    /**
     * Turns "yyyy/M/d" into the localized dca_result_show_date text, followed by the weekday name
     * in parentheses. The weekday number from CalendarUtils picks a string resource named
     * "dca_day" plus that number, looked up by name. Input with no '/', null or empty input, and
     * any parse or lookup failure return the input unchanged.
     */
    public static String handleShowDate(Context context, String date) {
        if (date != null && !date.equals("")) {
            CalendarUtils cal = new CalendarUtils();
            try {
                if (date.contains("/")) {
                    String[] dateStr = date.split("/");
                    int year = Integer.parseInt(dateStr[0]);
                    int month = Integer.parseInt(dateStr[1]);
                    int day = Integer.parseInt(dateStr[2]);
                    int weekDay = cal.getWeekDayByDate(year, month, day);
                    String name = "dca_day" + weekDay;
                    // getIdentifier returns 0 for a missing name. getString(0) then throws, and
                    // the catch returns the input unchanged, because date is assigned only at the
                    // end.
                    int uid = context.getResources().getIdentifier(name, "string", context.getPackageName());
                    date = String.format(context.getResources().getString(R.string.dca_result_show_date), year, month, day) + "(" + context.getString(uid) + ")";
                }
            } catch (Exception e) {

            }
            return date;
        } else {
            return date;
        }
    }

    /**
     * Formats the current time with the default locale and time zone. A new SimpleDateFormat per
     * call means no formatter is shared between threads. An invalid pattern throws
     * IllegalArgumentException.
     */
    public static String getNowDate(String pattern) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String dateToStr(Date date, String formatStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        return sdf.format(date);
    }

    /**
     * Each ':' is replaced by the hour label and the minute label is appended, so "2:30" becomes
     * "2", hour label, "30", minute label. Input with no ':' only gets the minute label, and null
     * or empty input is returned as is.
     */
    public static String handleShowTime(Context context, String countTime) {
        if (countTime != null && !countTime.equals("")) {
            if (countTime.contains(":"))
                countTime = countTime.replace(":", context.getString(R.string.common_hour));
            countTime = countTime + context.getString(R.string.common_min);
            return countTime;
        } else {
            return countTime;
        }
    }

    /**
     * Removes dashes, makes sure of a leading 0, then prefixes "+81" with that 0 kept:
     * "90-1234-5678" becomes "+8109012345678". An empty string throws
     * StringIndexOutOfBoundsException from substring.
     */
    public static String formatUploadPhoneNum(String mobileNum) {
        if (mobileNum.contains("-")) {
            mobileNum = mobileNum.replace("-", "");
        }
        String firstNum = mobileNum.substring(0, 1);
        if (!firstNum.equals("0")) {
            mobileNum = "0" + mobileNum;
        }
        return "+81" + mobileNum;
    }

    /**
     * Cleans the number the same way but adds no country prefix: "90-1234-5678" becomes
     * "09012345678".
     */
    public static String formatUploadWebPhoneNum(String mobileNum) {
        if (mobileNum.contains("-")) {
            mobileNum = mobileNum.replace("-", "");
        }
        String firstNum = mobileNum.substring(0, 1);
        if (!firstNum.equals("0")) {
            mobileNum = "0" + mobileNum;
        }
        return mobileNum;
    }

    /**
     * Reverses the upload format for display: it removes "+81" wherever it occurs and makes sure
     * of a leading 0, so "+8109012345678" becomes "09012345678". An input of exactly "+81" becomes
     * empty, substring throws, and the catch returns "".
     */
    public static String formatShowPhoneNum(String shopclientnumber) {
        if (shopclientnumber != null && !shopclientnumber.equals("")) {
            try {
                if (shopclientnumber.contains("+81")) {
                    shopclientnumber = shopclientnumber.replace("+81", "");
                }
                String firstNum = shopclientnumber.substring(0, 1);
                if (!firstNum.equals("0")) {
                    shopclientnumber = "0" + shopclientnumber;
                }
            } catch (Exception e) {

            }
            return shopclientnumber;
        } else {
            return shopclientnumber;
        }
    }

    /**
     * Without write permission it only requests it with request code 100 and returns without
     * sharing. From Android 7 on, the file is offered through this app's FileProvider authority,
     * the package name plus ".fileProvider", because plain file URIs may not be passed to other
     * apps there. Read and write grants are added for each activity the package manager resolves.
     */
    public static void shareSingleImage(Activity activity, String filePath) {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            Intent intent = new Intent();
            Uri mUri = Uri.fromFile(new File(filePath));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(filePath));
                intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, mUri);
            }
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.pda_share_title)));
        }
    }

    /**
     * Fetches the banner XML with xmlFlag "4" on the calling thread and always answers with
     * exactly one BANNER_ADDRESS message. The message carries the text of the first Url1 element
     * that is not empty. It carries "" when the fetch fails, returns nothing, parsing throws or no
     * such element exists.
     */
    public static void getBannerAddressFromXml(Context context, final Handler handler) {
        String xmlInfo = "";

        try {
            JSONObject params = new JSONObject();
            params.put("xmlFlag", "4");
            xmlInfo = LambdaHelper.getAllXml(context, params);
            if (xmlInfo == null || xmlInfo.equals("")) {
                Message msg = handler.obtainMessage(BANNER_ADDRESS);
                msg.obj = "";
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            Message msg = handler.obtainMessage(BANNER_ADDRESS);
            msg.obj = "";
            handler.sendMessage(msg);
            return;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlInfo));
            String address = "";
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals("Url1")) {
                            address = xpp.nextText();
                        }
                        break;
                }
                // Stops once an address is found, so later Url1 elements cannot replace it. An
                // empty Url1 leaves address as "" and the scan goes on.
                if (!address.equals("")) break;
                eventType = xpp.next();
            }
            Message msg = handler.obtainMessage(BANNER_ADDRESS);
            msg.obj = address;
            handler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = handler.obtainMessage(BANNER_ADDRESS);
            msg.obj = "";
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns the root of primary external storage when it is mounted read-write, otherwise null.
     * A read-only mount counts as absent because its state is MEDIA_MOUNTED_READ_ONLY.
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        if (sdDir == null) return null;
        return sdDir.toString();
    }

    /**
     * Looks up an address for a postcode and returns "" when the lookup fails. On a "Token
     * expired" error it signs in again and, once that succeeds, calls itself once more, returning
     * the retried result.
     */
    public static String queryAddressByPostCode(Context context, String postCode) {
        String address = "";
        try {
            JSONObject params = new JSONObject();
            params.put("postCode", postCode);
            String addressStr;
            addressStr = LambdaHelper.getAddressByPostCode(context, params);
            // A missing "address" field makes getString return null, which is returned. A null
            // response makes parseObject return null, so the call throws here and "" is kept.
            address = JSON.parseObject(addressStr).getString("address");
        } catch (Exception e) {
            String message = CommonMethod.formatException(e);
            if (message.contains("Token expired")
                    && refreshToken(context, SharePreHelper.getUerId(context), SharePreHelper.getUserPwd(context))) {
                address = queryAddressByPostCode(context, postCode);
            }
        }
        return address;
    }

    /**
     * Collects image URLs from frame XML: each Image text is prefixed with the text of the latest
     * Url element before it. A Url of "base/" followed by Images "a.png" and "b.png" yields
     * [base/a.png, base/b.png]. An Image before any Url gets an empty prefix, and parse errors go
     * to the caller.
     */
    public static List<String> handleFrameXml(String xmlContent)
            throws Exception {
        List<String> shoptypelist = null;
        String address1 = "";
        int eventType;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(xmlContent));

        eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // A fresh parser reports START_DOCUMENT first, so the list exists before any
                    // Image is added.
                    shoptypelist = new ArrayList<String>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xpp.getName().equals("Url")) {
                        address1 = xpp.nextText();
                    } else if (xpp.getName().equals("Image")) {
                        shoptypelist.add(address1 + xpp.nextText());
                    }
                    break;
            }
            eventType = xpp.next();
        }
        return shoptypelist;
    }

    /**
     * Strips dashes from a postcode, so "123-4567" becomes "1234567".
     */
    public static String handleUploadPost(String post) {
        if (post.contains("-")) {
            post = post.replace("-", "");
        }
        return post;
    }

    /**
     * Starts a Cognito sign-in in the background. On success the session is stored on
     * TBApplication and getSelectIDLogin posts the select-ID result. A failure posts what 1 with
     * the sign-in error text. MFA and challenge requests are not answered, so those flows post
     * nothing from here.
     */
    public static void commitLoginInfo(final Context context, final String id, final String pwd, final Handler handler) {
        AuthenticationHandler handler1 = new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice newDevice) {
                ((TBApplication) context.getApplicationContext()).setUserSession(cognitoUserSession);
                getSelectIDLogin(context, id, handler);
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
                AuthenticationDetails authenticationDetails = new AuthenticationDetails(userId, pwd, null);
                authenticationContinuation.setAuthenticationDetails(authenticationDetails);
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {

            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {

            }

            @Override
            public void onFailure(Exception exception) {
                // getMessage can be null; it is read as "null" so the failure message is still sent.
                String message = String.valueOf(exception.getMessage());
                if (message.contains("Incorrect username or password")) {
                }
                if (message.contains("User does not exist")) {
                }
                sendMsg(1, context.getString(R.string.la_sign_in_err), handler);
            }
        };
        try {
            CognitoUser user = ((TBApplication) context.getApplicationContext()).getUserPool().getUser(id);
            user.getSessionInBackground(handler1);
        } catch (Exception e) {
            sendMsg(1, context.getString(R.string.la_sign_in_err), handler);
        }
    }

    /**
     * Must be called after a successful sign-in, because it reads the ID token from the stored
     * session. The token goes into the credentials login map before the Lambda interface is built.
     * The request runs on a new thread and posts what 0 with the returned data when code is 0,
     * otherwise what 1 with the sign-in error text.
     */
    public static void getSelectIDLogin(final Context context, final String id, final Handler handler) {
        Map<String, String> logins = new HashMap<String, String>();
        logins.put("cognito-idp.ap-northeast-1.amazonaws.com/ap-northeast-1_EXAMPLE00", ((TBApplication) context.getApplicationContext()).getUserSession().getIdToken().getJWTToken());
        ((TBApplication) context.getApplicationContext()).getCredentialsProvider().setLogins(logins);
        final AWSInterface awsInterface = LambdaHelper.getAwsInterFace(context);
        new Thread() {
            @Override
            public void run() {
                String selectId = "";
                boolean isSuccess = false;
                try {
                    JSONObject params = new JSONObject();
                    params.put("userName", id);
                    String selectJson = awsInterface.getTurtleBoxSelectIDs(params);
                    // Any Throwable counts as failure, including a null or malformed response that
                    // breaks parseObject or getCode.
                    JsonReturnBean returnBean = JSONObject.parseObject(selectJson, JsonReturnBean.class);
                    if (returnBean.getCode() == 0) {
                        isSuccess = true;
                        selectId = returnBean.getData();
                    }
                } catch (Throwable t) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    sendMsg(0, selectId, handler);
                } else {
                    sendMsg(1, context.getString(R.string.la_sign_in_err), handler);
                }
            }
        }.start();
    }

    /**
     * Runs the same flow as getSelectIDLogin, but the caller chooses the success and failure what
     * codes so one Handler can tell this reply apart from others.
     */
    public static void getSelectIDPull(final Context context, final String id, final Handler handler, final int what, final int failWhat) {
        Map<String, String> logins = new HashMap<String, String>();
        logins.put("cognito-idp.ap-northeast-1.amazonaws.com/ap-northeast-1_EXAMPLE00", ((TBApplication) context.getApplicationContext()).getUserSession().getIdToken().getJWTToken());
        ((TBApplication) context.getApplicationContext()).getCredentialsProvider().setLogins(logins);
        final AWSInterface awsInterface = LambdaHelper.getAwsInterFace(context);
        new Thread() {
            @Override
            public void run() {
                String selectId = "";
                boolean isSuccess = false;
                try {
                    JSONObject params = new JSONObject();
                    params.put("userName", id);
                    String selectJson = awsInterface.getTurtleBoxSelectIDs(params);
                    JsonReturnBean returnBean = JSONObject.parseObject(selectJson, JsonReturnBean.class);
                    if (returnBean.getCode() == 0) {
                        isSuccess = true;
                        selectId = returnBean.getData();
                    }
                } catch (Throwable t) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    sendMsg(what, selectId, handler);
                } else {
                    sendMsg(failWhat, context.getString(R.string.la_sign_in_err), handler);
                }
            }
        }.start();
    }

    /**
     * Posts a message whose obj is the given string. obtainMessage targets this handler, so the
     * message is handled on the handler's looper thread.
     */
    public static void sendMsg(int what, String selectId, Handler handler) {
        Message msg = handler.obtainMessage(what);
        msg.obj = selectId;
        handler.sendMessage(msg);
    }

    /**
     * Recursively copies src into desc, creating desc and any missing parents first; existing
     * files are overwritten. File.list returns null when src is not a readable directory, and the
     * loop then throws NullPointerException.
     */
    public static void copyDir(String src, String desc) throws IOException {
        String files[] = null;
        files = new File(src).list();
        if (!(new File(desc).exists())) new File(desc).mkdirs();
        for (int i = 0; i < files.length; i++) {
            if ((new File(src + File.separator + files[i])).isDirectory()) {
                copyDir(src + File.separator + files[i], desc + File.separator + files[i]);
            }
            if ((new File(src + File.separator + files[i])).isFile()) {
                copyFile(src + File.separator + files[i], desc + File.separator + files[i]);
            }
        }
    }

    /**
     * Copies the file through a 2 MB buffer. The streams are closed even when reading or writing
     * throws.
     */
    private static void copyFile(String srcFile, String descFile) throws IOException {
        File file1 = new File(srcFile);
        File file2 = new File(descFile);
        try (FileInputStream in = new FileInputStream(file1);
             FileOutputStream out = new FileOutputStream(file2)) {
            byte[] buffer = new byte[1024 * 1024 * 2];
            while (true) {
                int i = in.read(buffer);
                if (i == -1) {
                    break;
                } else {
                    out.write(buffer, 0, i);
                }
            }
        }
    }

    /**
     * Deletes the folder and everything in it, then creates it again empty, so the path exists
     * afterwards even if it did not before.
     */
    public static void deleteChildFiles(String path) {
        deleteFile(path);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Deletes depth-first: files are removed, subfolders are handled by recursion, and the folder
     * itself goes last because File.delete only removes empty directories. Delete results are
     * ignored, and true is returned on every path.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return true;
        } else {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    File file2 = new File(path + "/" + children[i]);
                    if (!file2.isDirectory()) {
                        System.out.println("path=" + file2.getPath());
                        file2.delete();
                    } else if (file2.isDirectory()) {
                        deleteFile(path + "/" + children[i]);
                    }
                }
                file.delete();
            } else {
                file.delete();
            }
        }
        return true;
    }

    /**
     * Fetches the video list for the selected ids and downloads each file, posting a progress
     * event after each one. It returns false without storage permission, on a null response, or on
     * any error other than an expired token that a new sign-in refreshes. An empty response returns
     * true without saving anything.
     */
    public static boolean getVideo(Context context, List<SeclectedIdBean> selectedIds) {
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        String videoJson;
        try {
            JSONArray selectIds = new JSONArray();
            selectIds.addAll(selectedIds);
            JSONObject params = new JSONObject();
            params.put("selectIds", selectIds);
            videoJson = LambdaHelper.getVideoList(context, params);
        } catch (Exception e) {
            String message = CommonMethod.formatException(e);
            if (message.contains("Token expired")
                    && refreshToken(context, SharePreHelper.getUerId(context), SharePreHelper.getUserPwd(context))) {
                // Retries with the refreshed token.
                return getVideo(context, selectedIds);
            } else {
                return false;
            }
        }
        if (videoJson == null) {
            return false;
        }
        if (!videoJson.equals("")) {
            // Progress is posted after each checkVideoFile call, whatever that call returns. max
            // is the item count and progress is the zero-based index, so three videos post
            // progress 0, 1 and 2 with max 3. The same event object is reused for every post.
            List<VideoUrlBean> videoUrlBeens = JSON.parseArray(videoJson, VideoUrlBean.class);
            DownloadDataEvent event = new DownloadDataEvent();
            event.setTitle(R.string.tf_video_title);
            for (int i = 0; i < videoUrlBeens.size(); i++) {
                checkVideoFile(context, videoUrlBeens.get(i).getUrl(), videoUrlBeens.get(i).getSize());
                event.setMax(videoUrlBeens.size());
                event.setProgress(i);
                EventBus.getDefault().post(event);
            }
            // The raw response JSON is saved only after every item has been attempted.
            SharePreHelper.setVideoInfo(context, videoJson);
        }
        return true;
    }

    /**
     * Registers the device for push when both a user id and a stored device token are non-empty.
     * tokenFlag is sent as the string pushFlag, and deviceType is fixed at "0". Returns the
     * LambdaHelper result, or false when either value is empty.
     */
    public static boolean handleToken(Context context, int tokenFlag) {
        String userId = SharePreHelper.getUerId(context);
        String token = SharePreHelper.getTokenInfo(context);
        if (!userId.equals("") && !token.equals("")) {
            JSONObject params = new JSONObject();
            params.put("deviceToken", token);
            params.put("deviceType", "0");
            params.put("userName", userId);
            params.put("pushFlag", tokenFlag + "");
            return LambdaHelper.regPush(context, params);
        }
        return false;
    }

    /**
     * Marks a tab as selected: fake bold through the paint, opaque black text and the chosen
     * background drawable.
     */
    public static void setTextColorBlackAndFold(TextView textView) {
        TextPaint tp = textView.getPaint();
        tp.setFakeBoldText(true);
        textView.setTextColor(0xFF000000);
        textView.setBackgroundResource(R.drawable.web_order_one_side_corners_bg_choosed);
    }

    /**
     * Marks a tab as unselected: normal weight, grey 0xFF888888 text and the plain background
     * drawable.
     */
    public static void setTextColorDarkGreyAndUnfold(TextView textView) {
        TextPaint tp = textView.getPaint();
        tp.setFakeBoldText(false);
        textView.setTextColor(0xFF888888);
        textView.setBackgroundResource(R.drawable.web_order_one_side_corners_bg);
    }

    /**
     * Parses the ad XML into AdXmlBean items. Every "&" is first rewritten to "&amp;" so that bare
     * ampersands, such as those in URL query strings, do not stop the pull parser. Entities that
     * are already escaped become double-escaped and reach the setters as literal text such as
     * "&lt;".
     */
    public static List<AdXmlBean> parseXml(String xmlContent) {
        if (xmlContent.contains("&")) {
            xmlContent = xmlContent.replace("&", "&amp;");
        }
        List<AdXmlBean> adList = null;
        AdXmlBean adXmlBean = null;
        try {
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = pullFactory.newPullParser();
            pullParser.setInput(new StringReader(xmlContent));
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        adList = new ArrayList<AdXmlBean>();
                        break;
                    case XmlPullParser.START_TAG:
                        // Each Item starts a fresh bean. Fields that appear before the first Item
                        // are skipped by the null checks.
                        if (pullParser.getName().equals("Item")) {
                            adXmlBean = new AdXmlBean();
                        } else if (pullParser.getName().equals("SortNo") && adXmlBean != null) {
                            adXmlBean.setSortNo(pullParser.nextText());
                        } else if (pullParser.getName().equals("AdsId") && adXmlBean != null) {
                            // A non-numeric AdsId throws NumberFormatException. Parsing then ends
                            // in the catch and the items added so far are returned.
                            adXmlBean.setAdsId(Long.parseLong(pullParser.nextText()));
                        } else if (pullParser.getName().equals("ImgFlag") && adXmlBean != null) {
                            adXmlBean.setImgFlag(pullParser.nextText());
                        } else if (pullParser.getName().equals("ShowBeg") && adXmlBean != null) {
                            adXmlBean.setShowBeg(pullParser.nextText());
                        } else if (pullParser.getName().equals("ShowEnd") && adXmlBean != null) {
                            adXmlBean.setShowEnd(pullParser.nextText());
                        } else if (pullParser.getName().equals("TopImgUrl") && adXmlBean != null) {
                            adXmlBean.setTopImgUrl(pullParser.nextText());
                        } else if (pullParser.getName().equals("BigContentUrl") && adXmlBean != null) {
                            adXmlBean.setBigContentUrl(pullParser.nextText());
                        } else if (pullParser.getName().equals("ClickContentUrl") && adXmlBean != null) {
                            adXmlBean.setClickContentUrl(pullParser.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // The bean is added on the closing Item tag, so an Item with no fields
                        // still adds an empty bean. The list is null only if parsing failed before
                        // START_DOCUMENT.
                        if (pullParser.getName().equals("Item") && adList != null) {
                            adList.add(adXmlBean);
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adList;
    }

    /**
     * Scales the photo to the template's width, keeping its aspect ratio. It centers the photo
     * vertically on a blank bitmap the size of the template, then draws the template on top so the
     * frame covers the photo. A 1000x800 photo on a 500x700 template scales by 0.5 to 500x400 and
     * is drawn at y = (700 - 400) / 2 = 150. A photo taller than the template after scaling gets a
     * negative offset and is cropped at top and bottom.
     */
    public static Bitmap addFrameToImage(Bitmap bitmap, Bitmap template) {
        // 框架模板
        Bitmap bitmapTemp = template;
        //原图
        Bitmap bitmapsrc = bitmap;
        //框架的宽，高
        int width_template = bitmapTemp.getWidth();
        int height_template = bitmapTemp.getHeight();
        //原图的宽，高
        int width_bitmapsrc = bitmapsrc.getWidth();
        int height_bitmapsrc = bitmapsrc.getHeight();
        Matrix matrix = new Matrix();
        //缩放到与框架模板同宽
        float scale = width_template / (float) width_bitmapsrc;
        matrix.postScale(scale, scale);//宽和高缩放的比例
        // Passing true for filter smooths the scaled pixels with bilinear filtering.
        Bitmap bitmapNew = Bitmap.createBitmap(bitmapsrc, 0, 0, width_bitmapsrc, height_bitmapsrc, matrix, true);
        //新建一个与框架同尺寸的空白位图
        Bitmap bitmapCim = Bitmap.createBitmap(width_template, height_template, bitmapTemp.getConfig());
        //将bitmapCim作为画布
        Canvas canvas = new Canvas(bitmapCim);
        Paint paint = new Paint();
        //把缩放后的位图垂直居中绘制到画布中
        canvas.drawBitmap(bitmapNew, 0, (bitmapTemp.getHeight() - bitmapNew.getHeight()) / 2, paint);
        //把框架模板绘制到画布上
        canvas.drawBitmap(bitmapTemp, 0, 0, paint);
        return bitmapCim;
    }

    /**
     * Sends ACTION_VIEW for the URL so a browser or another app that handles it opens it. If no
     * app can handle it, startActivity throws ActivityNotFoundException.
     */
    public static void jumpTOBrowser(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        activity.startActivity(intent);
    }

}
