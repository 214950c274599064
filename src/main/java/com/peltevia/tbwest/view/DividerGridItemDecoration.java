package com.peltevia.tbwest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable as the lines between the cells of a vertical grid: one between neighbouring
 * columns and one between rows, none on the outer edges. The line width is the drawable's
 * intrinsic width and the line height its intrinsic height (either falls back to the other when
 * unset). The gap between columns is split over the cells so that all cells keep the same width.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int lineWidth;
    private final int lineHeight;
    private final Rect bounds = new Rect();

    public DividerGridItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
        int width = divider.getIntrinsicWidth();
        int height = divider.getIntrinsicHeight();
        // An intrinsic size of -1 (no size, as with a plain colour drawable) borrows the other
        // dimension. If both are unset, both become 0 and no space or line appears.
        lineWidth = width > 0 ? width : Math.max(height, 0);
        lineHeight = height > 0 ? height : Math.max(width, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position; it gets no offsets and, in onDraw, no
        // lines.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spanCount = getSpanCount(parent);
        int column = getSpanIndex(parent, position, spanCount);
        int spanSize = getSpanSize(parent, position);
        // For neighbours, this cell's right plus the next cell's left always adds up to lineWidth.
        // Both use the same (column + spanSize) * lineWidth / spanCount term, with the next column
        // = column + spanSize. With 3 spans and lineWidth 6, the (left, right) pairs are (0, 4),
        // (2, 2) and (4, 0).
        int left = column * lineWidth / spanCount;
        int right = lineWidth - (column + spanSize) * lineWidth / spanCount;
        // The row gap sits below every row except the last, so nothing trails after the grid.
        int bottom = isLastRow(parent, position, spanCount, state.getItemCount()) ? 0 : lineHeight;
        outRect.set(left, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int itemCount = state.getItemCount();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Translation is added so the lines move with items during animations.
            int dx = Math.round(child.getTranslationX());
            int dy = Math.round(child.getTranslationY());

            // Line below the cell, across the cell and its share of the column gaps.
            if (!isLastRow(parent, position, spanCount, itemCount)) {
                // The line starts below the child's bottom margin, i.e. it fills the bottom offset
                // from getItemOffsets. It spans bounds.left..right, which include the left and
                // right offsets.
                int top = child.getBottom() + lp.bottomMargin + dy;
                divider.setBounds(bounds.left + dx, top, bounds.right + dx, top + lineHeight);
                divider.draw(c);
            }
            // Line right of the cell, down to the end of the row gap.
            int column = getSpanIndex(parent, position, spanCount);
            // A cell ending in the last span gets no right line, and for a cell spanning several
            // columns its end span counts.
            if (column + getSpanSize(parent, position) < spanCount) {
                int left = child.getRight() + lp.rightMargin + dx;
                // bounds include the bottom offset, so this line also crosses the row gap. In the
                // last row that offset is 0.
                divider.setBounds(left, bounds.top + dy, left + lineWidth, bounds.bottom + dy);
                divider.draw(c);
            }
        }
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // A non-grid layout counts as one column. Then left and right offsets are both 0 and no
        // vertical lines are drawn.
        return 1;
    }

    private int getSpanIndex(RecyclerView parent, int position, int spanCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanIndex(position, spanCount);
        }
        return 0;
    }

    private int getSpanSize(RecyclerView parent, int position) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanSize(position);
        }
        return 1;
    }

    private boolean isLastRow(RecyclerView parent, int position, int spanCount, int itemCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) layoutManager).getSpanSizeLookup();
            // The row is compared with the last item's row. With 3 spans and 7 single-span items,
            // only item 6 is in the last row.
            return lookup.getSpanGroupIndex(position, spanCount) == lookup.getSpanGroupIndex(itemCount - 1, spanCount);
        }
        return position == itemCount - 1;
    }
}
