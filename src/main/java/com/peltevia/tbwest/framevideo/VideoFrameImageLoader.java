package com.peltevia.tbwest.framevideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltevia.tbwest.bean.VideoUrlBean;
import com.peltevia.tbwest.common.CommonMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * First-frame thumbnails for a video list. {@link #initList()} extracts each video's first frame
 * on a background thread into {@code getExternalCacheDir()/VideoImage/<formatVideoUrl(url)>}
 * (a JPEG that VideoDetailActivity also reads) and hands each frame, on the UI thread, to the
 * ImageView of the RecyclerView tagged with the video's URL.
 */
public class VideoFrameImageLoader {

    private static final String CACHE_DIR = "VideoImage";
    /** Longer side of the stored frame, in px. */
    private static final int FRAME_MAX_SIZE = 1280;
    /** Longer side of the frame kept in memory for the list rows, in px. */
    private static final int THUMB_MAX_SIZE = 480;

    private final Context context;
    private final RecyclerView recyclerView;
    private final ArrayList<VideoUrlBean> videoUrlBeanList;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Thumbnails by file name, sized by their bytes. */
    private final LruCache<String, Bitmap> memoryCache;
    private boolean started;

    public VideoFrameImageLoader(Context context, RecyclerView recyclerView, ArrayList<VideoUrlBean> videoUrlBeanList) {
        // The application context, so the worker thread, which may outlive the screen, holds no
        // Activity.
        this.context = context.getApplicationContext();
        this.recyclerView = recyclerView;
        this.videoUrlBeanList = videoUrlBeanList;
        // One eighth of the heap, in bytes to match sizeOf; the min keeps the int cast in range.
        // Example: a 512 MB heap gives a 64 MB cache.
        int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are sized by pixel bytes, so the limit is a byte budget: a 480x270
                // ARGB_8888 thumbnail counts 518400.
                return value.getByteCount();
            }
        };
    }

    /** The list the adapters show: the same instance that was passed in. */
    public List<VideoUrlBean> getVideoUrlBeanList() {
        return videoUrlBeanList;
    }

    /**
     * Starts extracting the frames of every video in the list, once; frames already on disk are
     * only read back.
     */
    public void initList() {
        // A second call does nothing even if the list has changed since; new videos need a new
        // loader.
        if (started) {
            return;
        }
        started = true;
        // URLs are copied on the calling thread, so later changes to the list do not reach the
        // worker.
        final List<String> urls = new ArrayList<>();
        for (VideoUrlBean bean : videoUrlBeanList) {
            if (bean.getUrl() != null) {
                urls.add(bean.getUrl());
            }
        }
        Thread thread = new Thread("VideoFrameImageLoader") {
            @Override
            public void run() {
                for (String url : urls) {
                    loadFrame(url);
                }
            }
        };
        // Daemon, so an unfinished run does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** Runs on the worker: gets the thumbnail of one video and shows it in its row. */
    private void loadFrame(final String url) {
        String name = formatVideoUrl(url);
        Bitmap thumb = memoryCache.get(name);
        // Memory first, then disk, then extraction: once a file exists its video is never
        // extracted again.
        if (thumb == null) {
            File file = getFrameFile(name);
            if (file == null) {
                return;
            }
            if (!file.exists()) {
                Bitmap frame = extractFirstFrame(url);
                if (frame == null) {
                    return;
                }
                // The stored frame keeps a longer side of at most 1280 px; list rows get a smaller
                // decode below.
                saveFrame(scaleDown(frame, FRAME_MAX_SIZE), file);
            }
            // Read back from the file, so fresh and cached frames decode the same way; if saving
            // failed there is no file and nothing is shown.
            thumb = decodeThumb(file);
            if (thumb == null) {
                return;
            }
            memoryCache.put(name, thumb);
        }
        final Bitmap result = thumb;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The row may have been recycled for another video: only the view tagged with
                // this URL gets the frame.
                View view = recyclerView.findViewWithTag(url);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(result);
                }
            }
        });
    }

    /**
     * The thumbnail of a video if it is ready (in memory or on disk), else null.
     *
     * @param name the video's {@link #formatVideoUrl(String)}
     */
    public Bitmap showCacheBitmap(String name) {
        // A disk hit decodes on the calling thread and fills the memory cache for later calls.
        Bitmap thumb = memoryCache.get(name);
        if (thumb != null) {
            return thumb;
        }
        File file = getFrameFile(name);
        if (file == null || !file.exists()) {
            return null;
        }
        thumb = decodeThumb(file);
        if (thumb != null) {
            memoryCache.put(name, thumb);
        }
        return thumb;
    }

    /**
     * A file name for a video's frame: the video's own name and a digest of its path, without the
     * scheme, host and query, so a signed URL keeps its name when its signature changes.
     */
    public static String formatVideoUrl(String url) {
        // Null gives "" rather than a name ending in .jpg.
        if (url == null) {
            return "";
        }
        String path = url;
        // Query and fragment are cut first, so signature parameters enter neither the name nor the
        // digest.
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash >= 0 ? path.substring(slash) : "/";
        }
        String base = CommonMethod.getFileName(path);
        // dot > 0 keeps a name that starts with its only dot, such as ".mp4", whole instead of
        // emptying it.
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        // Anything but letters, digits, _ and - becomes _, and the name is capped at 64
        // characters; the digest keeps distinct paths apart.
        base = base.replaceAll("[^A-Za-z0-9_-]", "_");
        if (base.length() > 64) {
            base = base.substring(0, 64);
        }
        // Example: /v/clip 01.mp4 gives "clip_01_", then 16 hex digits, then ".jpg".
        return base + "_" + digest(path) + ".jpg";
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Keeps the first 8 of the 16 digest bytes, giving 16 hex digits.
            for (int i = 0; i < 8; i++) {
                // Masking with 0xff keeps a negative byte at two digits: -1 gives "ff".
                hex.append(String.format("%02x", hash[i] & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm of the Java platform; this fallback gives at most 8 hex
            // digits instead of 16.
            return Integer.toHexString(text.hashCode());
        }
    }

    /** The frame file for a name, or null when there is no external cache folder. */
    private File getFrameFile(String name) {
        // getExternalCacheDir returns null when shared storage is unavailable; the video is then
        // skipped.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return null;
        }
        return new File(new File(cacheDir, CACHE_DIR), name);
    }

    /**
     * The first frame of a video: read from the copy the video list downloads to DCIM/ttbox/movie
     * when it is there, otherwise from the URL.
     */
    private static Bitmap extractFirstFrame(String url) {
        try {
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // The local copy is found by the file name of the URL alone.
            File local = new File(dcim, "ttbox/movie/" + CommonMethod.getFileName(CommonMethod.getFileUrl(url)));
            // An empty file is skipped, and a failed read also falls through to the URL.
            if (local.isFile() && local.length() > 0) {
                Bitmap frame = frameAt(local.getAbsolutePath(), false);
                if (frame != null) {
                    return frame;
                }
            }
        } catch (RuntimeException e) {
            // No usable local copy: fall back to the URL.
        }
        return frameAt(url, true);
    }

    private static Bitmap frameAt(String source, boolean remote) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (remote) {
                // setDataSource(String) takes a file path; a URL goes through the overload with
                // headers, here empty.
                retriever.setDataSource(source, new HashMap<String, String>());
            } else {
                retriever.setDataSource(source);
            }
            // Time 0 with OPTION_CLOSEST_SYNC gives the sync frame nearest the start; null when no
            // frame can be read.
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Released on every path, since each retriever holds native decoder resources.
                retriever.release();
            } catch (Exception e) {
                // Nothing to do about a failed release.
            }
        }
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxSize) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        // Keeps the aspect ratio: 1920x1080 with a limit of 1280 gives 1280x720; max(1, ...) stops
        // a thin side from rounding to 0.
        float scale = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Writes the frame through a temporary file, so readers never see half a JPEG. */
    private static void saveFrame(Bitmap frame, File file) {
        File dir = file.getParentFile();
        // Gives up without a file when the folder cannot be made, so the frame is extracted again
        // next time.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            boolean written = frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Closed before the rename so the JPEG is complete on disk; out = null keeps the
            // finally block from closing it twice.
            out.close();
            out = null;
            // A failed compress or rename leaves no file, so the next call extracts again.
            if (!written || !tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Already failing.
                }
            }
        }
    }

    /** Reads a stored frame at list size. */
    private static Bitmap decodeThumb(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This pass reads only the size; a file that does not decode reports -1 and gives null.
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        if (longer <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Power-of-two sample size that keeps the longer side at 480 or more: 1280 gives 2 (640),
        // 960 gives 2 (480).
        while (longer / (options.inSampleSize * 2) >= THUMB_MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
