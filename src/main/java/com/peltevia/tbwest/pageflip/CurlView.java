// Plain stand-in for the page-curl renderer (no OpenGL, no curl animation): a View that draws the
// current two-page spread from its PageProvider's bitmaps and turns pages on a horizontal swipe.
package com.peltevia.tbwest.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Album spread view. Index k shows page k's front on the right half and page k-1's back on the
 * left half, so indexes run from 0 (first front alone) to getPageCount() (last back alone).
 * Pages are filled by {@link PageProvider#updatePage} on a background thread (it decodes
 * synchronously) and drawn on the UI thread once ready; the spread on each side of the current one
 * is loaded ahead.
 */
public class CurlView extends View {

    private static final String TAG = "CurlView";

    /** Two pages side by side, the only layout of this stand-in. */
    public static final int SHOW_TWO_PAGES = 2;

    /** Pages kept loaded beyond the shown ones on each side: one spread either way. */
    private static final int PRELOAD_PAGES = 1;

    /** Fills a page's bitmaps; called off the UI thread. */
    public interface PageProvider {
        int getPageCount();

        void updatePage(CurlPage page, int width, int height, int index);
    }

    /** Told the new size whenever the view's size changes, before pages are loaded for it. */
    public interface SizeChangedObserver {
        void onSizeChanged(int width, int height);
    }

    private PageProvider pageProvider;
    private SizeChangedObserver sizeChangedObserver;

    /** Written on the UI thread, read by the loader thread to skip pages no longer needed. */
    private volatile int currentIndex;

    /** Loaded pages by index; UI thread only. */
    private final SparseArray<CurlPage> pages = new SparseArray<>();
    /** Indexes handed to the loader and not back yet; UI thread only. */
    private final Set<Integer> loading = new HashSet<>();
    /** Bumped whenever loaded pages become invalid (new provider or size); stale results are dropped. */
    private int generation;
    private ExecutorService loader;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Rect pageRect = new Rect();

    private final int touchSlop;
    private float downX;
    private float downY;

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Only two-page spreads exist in this stand-in, which is what the caller asks for. */
    public void setViewMode(int viewMode) {
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
        sizeChangedObserver = observer;
    }

    /** Shows the provider's pages from the current index (kept, limited to the new page count). */
    public void setPageProvider(PageProvider provider) {
        pageProvider = provider;
        // resetPages bumps the generation, so pages still loading for the old provider are dropped
        // when they return.
        resetPages();
        // Clamped after the provider changes, so an index past a shorter new album lands on its
        // last spread.
        currentIndex = clampIndex(currentIndex);
        loadPages();
        invalidate();
    }

    /**
     * Moves to a spread. May come before any provider is set; a negative index means the first
     * spread.
     */
    public void setCurrentIndex(int index) {
        // Without a provider only a negative index is corrected; it is clamped again once a
        // provider is set.
        currentIndex = clampIndex(index);
        loadPages();
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private int clampIndex(int index) {
        if (index < 0) {
            return 0;
        }
        if (pageProvider != null) {
            // The bound is the page count itself, not count - 1: index count shows the last back
            // alone.
            return Math.min(index, pageProvider.getPageCount());
        }
        return index;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedObserver != null) {
            sizeChangedObserver.onSizeChanged(w, h);
        }
        // Page bitmaps are made for a page size, so they are loaded again for the new one.
        resetPages();
        loadPages();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching dropped the pages, so reattaching loads them again.
        loadPages();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetPages();
        if (loader != null) {
            // shutdownNow interrupts the running job; a result it still posts fails the generation
            // check and is dropped.
            loader.shutdownNow();
            loader = null;
        }
    }

    private void resetPages() {
        generation++;
        pages.clear();
        // Clearing this lets the same indexes be requested again at once; older results still in
        // flight arrive but are ignored.
        loading.clear();
    }

    /** Whether a page index lies in the window kept around the given spread. */
    private static boolean isWanted(int pageIndex, int spreadIndex) {
        // Window for spread k with PRELOAD_PAGES 1 is pages k-2 to k+1: spread 3 keeps pages 1, 2,
        // 3 and 4.
        return pageIndex >= spreadIndex - 1 - PRELOAD_PAGES && pageIndex <= spreadIndex + PRELOAD_PAGES;
    }

    /** Drops pages out of the window and asks the loader for the missing ones, shown ones first. */
    private void loadPages() {
        // Each page is half the view wide; nothing loads until the view has a size.
        int width = getWidth() / 2;
        int height = getHeight();
        if (pageProvider == null || width <= 0 || height <= 0) {
            return;
        }
        int index = currentIndex;
        // Walked backwards so removeAt does not shift entries not yet checked.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (!isWanted(pages.keyAt(i), index)) {
                pages.removeAt(i);
            }
        }
        int count = pageProvider.getPageCount();
        // Shown pages first (front of k, back of k-1), then the neighbours; these four make up the
        // whole window.
        int[] order = {index, index - 1, index + 1, index - 2};
        for (int pageIndex : order) {
            // Indexes outside 0..count-1 are skipped, so spread 0 and spread count load fewer
            // pages.
            if (pageIndex >= 0 && pageIndex < count && isWanted(pageIndex, index)
                    && pages.get(pageIndex) == null && !loading.contains(pageIndex)) {
                requestPage(pageIndex, width, height);
            }
        }
    }

    private void requestPage(final int pageIndex, final int width, final int height) {
        loading.add(pageIndex);
        // Generation and provider are captured now, so a later reset or provider change does not
        // mix into this job.
        final int requestGeneration = generation;
        final PageProvider provider = pageProvider;
        getLoader().execute(new Runnable() {
            @Override
            public void run() {
                CurlPage page = null;
                // Skipped when the user has moved on since it was asked for.
                if (isWanted(pageIndex, currentIndex)) {
                    page = new CurlPage();
                    try {
                        provider.updatePage(page, width, height, pageIndex);
                    } catch (RuntimeException e) {
                        // Keep what was set: a page that failed shows blank rather than retrying.
                        Log.w(TAG, "page " + pageIndex + " failed", e);
                    }
                }
                final CurlPage result = page;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageLoaded(requestGeneration, pageIndex, result);
                    }
                });
            }
        });
    }

    private void onPageLoaded(int requestGeneration, int pageIndex, CurlPage page) {
        // A result from before the last reset: loading was already cleared, so it is not touched.
        if (requestGeneration != generation) {
            return;
        }
        loading.remove(pageIndex);
        // A page that loaded but has left the window is dropped without a reload.
        if (page != null && isWanted(pageIndex, currentIndex)) {
            pages.put(pageIndex, page);
            invalidate();
        } else if (page == null) {
            // It was skipped; ask again in case it is wanted once more.
            loadPages();
        }
    }

    private ExecutorService getLoader() {
        // Made lazily, and made again after a detach has shut the previous one down.
        if (loader == null) {
            // One worker, so pages load in request order and the shown pages arrive before their
            // neighbours.
            loader = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "CurlView-pages");
                    // Daemon, so the worker never keeps the process alive.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return loader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before a provider is set; sides not loaded yet stay blank.
        if (pageProvider == null) {
            return;
        }
        int half = getWidth() / 2;
        int height = getHeight();
        int index = currentIndex;

        // Left: the back of the previous page, mirrored back so it reads the right way and sits
        // against the spine.
        Bitmap back = getTexture(index - 1, CurlPage.SIDE_BACK);
        if (back != null) {
            pageRect.set(0, 0, half, height);
            canvas.save();
            // Mirrors about the left page's centre: x maps to half - x, which keeps the image
            // inside 0..half.
            canvas.scale(-1f, 1f, half / 2f, 0f);
            canvas.drawBitmap(back, null, pageRect, paint);
            canvas.restore();
        }

        // Right: the front of the current page.
        Bitmap front = getTexture(index, CurlPage.SIDE_FRONT);
        if (front != null) {
            // half * 2 rather than getWidth, so an odd width leaves the last column blank: 1081 px
            // draws up to 1080.
            pageRect.set(half, 0, half * 2, height);
            canvas.drawBitmap(front, null, pageRect, paint);
        }
    }

    private Bitmap getTexture(int pageIndex, int side) {
        CurlPage page = pages.get(pageIndex);
        if (page == null) {
            return null;
        }
        Bitmap bitmap = page.getTexture(side);
        // A recycled bitmap throws when drawn, so it counts as not loaded.
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageProvider == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // DOWN is consumed so the UP that ends the swipe reaches this view.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Needs a horizontal move over twice the touch slop and over a tenth of the width,
                // and larger than the vertical move: a 1080 px view needs over 108 px unless the
                // slop is larger.
                if (Math.abs(dx) > Math.max(touchSlop * 2, getWidth() / 10) && Math.abs(dx) > Math.abs(dy)) {
                    // Swiping left turns to the next spread, swiping right to the previous one.
                    turnTo(dx < 0 ? currentIndex + 1 : currentIndex - 1);
                }
                return true;
            default:
                // Moves are consumed but ignored; only the start and end points count.
                return true;
        }
    }

    private void turnTo(int index) {
        // Clamping makes a swipe past either end do nothing.
        int target = clampIndex(index);
        if (target != currentIndex) {
            currentIndex = target;
            loadPages();
            invalidate();
        }
    }
}
