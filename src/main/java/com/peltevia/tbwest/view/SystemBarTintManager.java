package com.peltevia.tbwest.view;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status-bar colouring.
 */
public class SystemBarTintManager {

    /**
     * Paints the activity window's status bar with the given colour (ARGB). Call after the
     * window exists, e.g. in onCreate.
     */
    public static void setUseStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The status bar shows the colour only with the translucent flag cleared and the
        // system-bar-background flag set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
