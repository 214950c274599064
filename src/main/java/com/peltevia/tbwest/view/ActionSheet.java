package com.peltevia.tbwest.view;

import android.app.Activity;
import android.app.Dialog;

import com.peltevia.tbwest.R;

/**
 * A bottom sheet of a few choices under a title, with a cancel row, built with chained setters:
 * {@code ActionSheet.init(activity).setTitle(..).setItemTexts(..).setItemClickListener(..)
 * .setCancelText(..).show()}. The sheet closes itself when a choice or cancel is tapped; only a
 * choice reaches the listener.
 */
public class ActionSheet {

    /**
     * Receives the sheet and the index of the tapped choice, after the sheet has closed.
     */
    public interface ItemClikListener {
        void onitemClick(ActionSheet actionSheet, int index);
    }

    private final Activity activity;
    private String title;
    private String[] itemTexts;
    private String cancelText;
    private ItemClikListener itemClickListener;

    /**
     * Instances come only from init, so every sheet starts with all fields null.
     */
    private ActionSheet(Activity activity) {
        this.activity = activity;
    }

    public static ActionSheet init(Activity activity) {
        return new ActionSheet(activity);
    }

    public ActionSheet setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionSheet setItemTexts(String... itemTexts) {
        this.itemTexts = itemTexts;
        return this;
    }

    public ActionSheet setItemClickListener(ItemClikListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public ActionSheet setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /**
     * Shows the sheet; the cancel row reads R.string.cancel unless setCancelText gave a text.
     */
    public void show() {
        // A finishing activity gets no dialog; the call simply returns.
        if (activity.isFinishing()) {
            return;
        }
        // The default is read when show runs, so setCancelText may still be called any time before
        // show.
        String cancel = cancelText != null ? cancelText : activity.getString(R.string.cancel);
        MyActionSheet.createSheet(activity, title, itemTexts, cancel, new MyActionSheet.OnChooseItemListener() {
            @Override
            public void onChooseItem(int which, Dialog dialog) {
                // The sheet closes before the listener runs, so the listener sees it closed, as
                // the interface promises.
                dialog.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onitemClick(ActionSheet.this, which);
                }
            }
        }).show();
    }
}
