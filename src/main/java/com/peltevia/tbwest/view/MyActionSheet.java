/*
 * Builds a bottom-anchored dialog entirely in code, with no layout file. createSheet assembles the
 * views and wires the clicks. show captures the instance's listener and passes it to createSheet,
 * then displays the result. ActionSheet calls createSheet directly with its own listener and
 * cancel text. Item rows report their index to the listener passed to createSheet, while the
 * cancel row only cancels the dialog.
 */
package com.peltevia.tbwest.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltevia.tbwest.R;

/**
 * A bottom sheet listing choices under a title, with a cancel row below. Tapping a choice does not
 * close the sheet: the listener gets the choice's index and the dialog and closes it itself. The
 * cancel row, the back key and a tap outside just cancel the sheet.
 */
public class MyActionSheet {

    /**
     * Receives the index of the tapped item and the sheet's dialog, which is still showing.
     */
    public interface OnChooseItemListener {
        void onChooseItem(int which, Dialog dialog);
    }

    private OnChooseItemListener onChooseItemListener;

    public void setOnChooseItemListener(OnChooseItemListener onChooseItemListener) {
        this.onChooseItemListener = onChooseItemListener;
    }

    /**
     * Shows the sheet with the given title (none if empty) and one row per item.
     */
    public void show(Context context, String title, String[] items) {
        // The listener is read once, when show runs, so calling setOnChooseItemListener afterwards
        // does not affect a sheet that is already open.
        final OnChooseItemListener listener = onChooseItemListener;
        createSheet(context, title, items, context.getString(R.string.cancel), new OnChooseItemListener() {
            @Override
            public void onChooseItem(int which, Dialog dialog) {
                if (listener != null) {
                    listener.onChooseItem(which, dialog);
                } else {
                    // createSheet never closes the dialog on an item tap, so without this fallback
                    // a sheet with no listener would stay open after a choice.
                    dialog.cancel();
                }
            }
        }).show();
    }

    /**
     * Builds the sheet dialog (not shown yet): a rounded white group with the title and a
     * scrollable list of item rows, and a separate cancel row. An item tap goes to the listener;
     * the cancel row cancels the dialog. Shared with {@link ActionSheet}.
     */
    static Dialog createSheet(Context context, String title, String[] items, String cancelText,
                              final OnChooseItemListener listener) {
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView further down, because Android
        // rejects window features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        int margin = dp(context, 8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The sides and bottom are padded but the top is not, which leaves a margin between the
        // sheet and the screen edges.
        root.setPadding(margin, 0, margin, margin);

        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        // Each roundedWhite call returns a new GradientDrawable, so the group and the cancel row
        // never share one drawable instance.
        group.setBackground(roundedWhite(context));
        root.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // A null or empty title adds no view, so the group then holds only the scroll view; the
        // divider test in the item loop depends on this.
        if (title != null && !title.isEmpty()) {
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleTv.setTextColor(Color.parseColor("#888888"));
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
            group.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Long lists scroll instead of pushing the sheet past the screen.
        final int maxListHeight = context.getResources().getDisplayMetrics().heightPixels * 3 / 5;
        ScrollView scrollView = new ScrollView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Passing AT_MOST with maxListHeight caps the list at three fifths of the screen
                // height while letting shorter lists wrap. For example, on a screen 2000 px tall
                // the cap is 1200 px, and a taller list scrolls.
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(maxListHeight, MeasureSpec.AT_MOST));
            }
        };
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        group.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // A null items array yields no rows, so the sheet shows only the title, if any, and the
        // cancel row.
        int count = items == null ? 0 : items.length;
        for (int i = 0; i < count; i++) {
            // The scroll view is already in the group at this point, so a count above 1 means a
            // title is present. With a title and 3 items, a line goes before every row (3 lines).
            // Without a title, the first row gets none (2 lines).
            if (i > 0 || group.getChildCount() > 1) {
                list.addView(line(context));
            }
            TextView row = row(context, items[i], Color.parseColor("#333333"));
            // The anonymous listener needs an effectively final copy, because i keeps changing.
            final int which = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open here; closing it is left to the listener.
                    listener.onChooseItem(which, dialog);
                }
            });
            list.addView(row);
        }

        TextView cancelRow = row(context, cancelText, Color.parseColor("#007AFF"));
        // This replaces the selectable background that row() may have set, so the cancel row gets
        // rounded white corners instead of the theme's pressed feedback.
        cancelRow.setBackground(roundedWhite(context));
        cancelRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using cancel rather than dismiss makes this row act like the back key and an
                // outside tap, so any OnCancelListener runs.
                dialog.cancel();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = margin;
        root.addView(cancelRow, cancelParams);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent background lets the rounded corners and the root's margins show.
            // Zeroing the decor padding lets the root reach the screen edges.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
        return dialog;
    }

    private static TextView row(Context context, String text, int color) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setTextColor(color);
        row.setGravity(Gravity.CENTER);
        // Rows are at least 52 dp tall even when the text is short.
        row.setMinHeight(dp(context, 52));
        int padding = dp(context, 12);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TypedValue pressed = new TypedValue();
        // The background is applied only when the theme attribute resolves to a resource id;
        // otherwise the row keeps no pressed background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, pressed, true)
                && pressed.resourceId != 0) {
            row.setBackgroundResource(pressed.resourceId);
        }
        return row;
    }

    private static View line(Context context) {
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // The line is 1 pixel tall in raw pixels, not 1 dp.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private static GradientDrawable roundedWhite(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 10));
        return background;
    }

    private static int dp(Context context, float value) {
        // The result is rounded to the nearest pixel. For example, at density 2.625, 8 dp gives 21
        // px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
