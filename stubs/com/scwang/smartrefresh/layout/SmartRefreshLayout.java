// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served here): a small
// working pull-to-refresh layout written from this app's callers (ImageListActivity, TopFragment,
// AlbumFragment, VideoListFragment), with only the members they use. No load-more footer and no
// over-scroll bounce.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view (the list, from XML). Pulling down while the content cannot scroll up
 * moves the content down and shows the header above it; releasing past the header's height calls
 * the {@link OnRefreshListener} and keeps the header shown until {@link #finishRefresh()}.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** Finger distance to content distance. */
    private static final float DRAG_RATE = 0.5f;
    /** How far past the threshold the content may be pulled, as a multiple of it. */
    private static final float MAX_DRAG_RATE = 2.5f;
    /** Threshold used while the header has no height yet, in dp. */
    private static final int DEFAULT_THRESHOLD_DP = 60;
    private static final int ANIMATION_MS = 250;
    /** How long the "done" state stays shown before the header slides away. */
    private static final int FINISH_SHOW_MS = 400;

    private final int touchSlop;

    /**
     * Stays null until setRefreshHeader, and then no header shows; the library adds a default one.
     */
    private RefreshHeader refreshHeader;
    private View headerView;
    private OnRefreshListener onRefreshListener;

    private int state = RefreshHeader.STATE_NONE;
    /** Current downward shift of the content and header, in px. */
    private int offset;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private float dragStartY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** This stand-in has no load-more footer, so there is nothing to switch. */
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    /** This stand-in has no over-scroll bounce, so there is nothing to switch. */
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        return this;
    }

    /** Puts the header's view above the content, replacing any header set before. */
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (headerView != null) {
            removeView(headerView);
        }
        refreshHeader = header;
        headerView = header.getView();
        if (headerView.getLayoutParams() == null) {
            headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(headerView);
        headerView.setTranslationY(offset);
        header.onStateChanged(this, state);
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        if (state != RefreshHeader.STATE_REFRESHING) {
            return this;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshHeader.STATE_REFRESHING) {
                    return;
                }
                setState(RefreshHeader.STATE_FINISH);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateOffsetTo(0, new Runnable() {
                            @Override
                            public void run() {
                                setState(RefreshHeader.STATE_NONE);
                            }
                        });
                    }
                }, FINISH_SHOW_MS);
            }
        }, Math.max(0, delayed));
        return this;
    }

    /** The content: the first child that is not the header. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == headerView) {
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == headerView) {
                // Just above the content; the shared translation brings it into sight.
                child.layout(left, top - child.getMeasuredHeight(), left + child.getMeasuredWidth(), top);
            } else {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                super.dispatchTouchEvent(ev);
                // Keep receiving the gesture even when no child takes it (an empty list).
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && state == RefreshHeader.STATE_NONE) {
                    float dy = ev.getY() - downY;
                    float dx = ev.getX() - downX;
                    View content = getContent();
                    if (dy > touchSlop && dy > Math.abs(dx) && content != null && !canScrollUp(content)) {
                        dragging = true;
                        if (animator != null) {
                            animator.cancel();
                        }
                        // Continue from where a sliding-away header is now.
                        dragStartY = ev.getY() - offset / DRAG_RATE;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging) {
                    int threshold = getThreshold();
                    int newOffset = (int) ((ev.getY() - dragStartY) * DRAG_RATE);
                    newOffset = Math.max(0, Math.min(newOffset, (int) (threshold * MAX_DRAG_RATE)));
                    applyOffset(newOffset);
                    setState(newOffset >= threshold
                            ? RefreshHeader.STATE_RELEASE_TO_REFRESH : RefreshHeader.STATE_PULL_DOWN);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onRelease(boolean released) {
        if (released && state == RefreshHeader.STATE_RELEASE_TO_REFRESH) {
            setState(RefreshHeader.STATE_REFRESHING);
            animateOffsetTo(getThreshold(), null);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        } else {
            setState(RefreshHeader.STATE_NONE);
            animateOffsetTo(0, null);
        }
    }

    /** Whether the view, or any view inside it, can still scroll towards its top. */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScrollUp(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The pull distance that starts a refresh: the header's height. */
    private int getThreshold() {
        if (headerView != null && headerView.getMeasuredHeight() > 0) {
            return headerView.getMeasuredHeight();
        }
        return (int) (DEFAULT_THRESHOLD_DP * getResources().getDisplayMetrics().density);
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (refreshHeader != null) {
            refreshHeader.onStateChanged(this, newState);
        }
    }

    private void applyOffset(int newOffset) {
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(newOffset);
        }
    }

    private void animateOffsetTo(int target, final Runnable endAction) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && endAction != null) {
                    endAction.run();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Jump to where a running slide would end, so the layout is usable when attached again.
        if (animator != null) {
            animator.cancel();
        }
        dragging = false;
        if (state == RefreshHeader.STATE_REFRESHING) {
            applyOffset(getThreshold());
        } else {
            applyOffset(0);
            setState(RefreshHeader.STATE_NONE);
        }
        super.onDetachedFromWindow();
    }
}
