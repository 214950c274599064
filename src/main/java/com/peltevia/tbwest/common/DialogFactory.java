package com.peltevia.tbwest.common;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltevia.tbwest.R;

/**
 * Builds the one-button message dialogs used across the app. Each dialog carries the common
 * title, the given message and a single positive button that only dismisses it. Call on the main
 * thread.
 */
public class DialogFactory {

    /**
     * Shows a dialog whose message and button text are string resources.
     */
    public static void showDismissDialog(Context context, int messageRes, int buttonRes) {
        // Each call builds and shows a new dialog, so calling twice stacks two dialogs on screen.
        new MaterialDialog.Builder(context)
                .title(R.string.common_dialog_title)
                .content(messageRes)
                .positiveText(buttonRes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Dismissing is all the button does; a caller that must react to the press
                        // needs its own dialog.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shows a dialog with a message and button text given as strings.
     */
    public static void showDismissDialog(Context context, String message, String buttonText) {
        // Same dialog as the resource version, for messages and labels built at run time.
        new MaterialDialog.Builder(context)
                .title(R.string.common_dialog_title)
                .content(message)
                .positiveText(buttonText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
