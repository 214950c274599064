package com.peltevia.tbwest.transformanim;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Photo pager transition: a page leaving or entering the screen shrinks a little and fades.
 */
public class MyPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1f || position > 1f) {
            // Off screen on either side.
            page.setAlpha(0f);
            return;
        }
        // Shrinking and fading happen only over the first 15% of travel. At position 0.1, scale is
        // max(0.85, 0.9) = 0.9. From |position| 0.15 up to 1 the page stays at 0.85.
        float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        // This maps scale 0.85..1 linearly onto alpha 0.5..1. Scale 0.9 gives 0.5 + (0.05 / 0.15)
        // * 0.5 ≈ 0.67, and scale 1 gives full alpha.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1f - MIN_SCALE) * (1f - MIN_ALPHA));
    }
}
