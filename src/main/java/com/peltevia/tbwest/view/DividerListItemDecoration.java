package com.peltevia.tbwest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable as a line after every item of a linear list. For a vertical list
 * ({@link LinearLayoutManager#VERTICAL}, 1) the line runs across the list below each item and is
 * as high as the drawable's intrinsic height; for a horizontal list (0) it stands right of each
 * item and is as wide as the drawable's intrinsic width.
 */
public class DividerListItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final int thickness;
    private final Rect bounds = new Rect();

    public DividerListItemDecoration(Context context, int orientation, int drawableRes) {
        // Any other value fails here, at construction, instead of drawing wrongly later.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation: " + orientation);
        }
        this.orientation = orientation;
        divider = ContextCompat.getDrawable(context, drawableRes);
        int size = orientation == LinearLayoutManager.VERTICAL
                ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // An unset intrinsic size (-1) gives thickness 0: no space and an empty line.
        thickness = Math.max(size, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item gets the space, the last one included.
            outRect.set(0, 0, 0, thickness);
        } else {
            outRect.set(0, 0, thickness, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // save/restore keeps the padding clip from affecting drawing after this decoration.
        c.save();
        // With clipToPadding, lines of partly scrolled items do not show over the padding.
        if (parent.getClipToPadding()) {
            c.clipRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight(), parent.getHeight() - parent.getPaddingBottom());
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line fills the last `thickness` pixels of the decorated bounds, which is
                // exactly the offset reserved in getItemOffsets. It follows translation.
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // The line spans the list's inner width, not just the child's width.
                divider.setBounds(parent.getPaddingLeft(), bottom - thickness,
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                int right = bounds.right + Math.round(child.getTranslationX());
                divider.setBounds(right - thickness, parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
        c.restore();
    }
}
