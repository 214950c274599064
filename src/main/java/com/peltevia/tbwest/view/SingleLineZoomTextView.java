package com.peltevia.tbwest.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size until the whole text fits its width (used for
 * long e-mail addresses). The text size set in XML (or by setTextSize) is the largest size used;
 * it never goes below {@link #MIN_TEXT_SIZE_SP}.
 */
public class SingleLineZoomTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 6f;

    private final TextPaint testPaint = new TextPaint();
    private float maxTextSize;
    private final float minTextSize;

    public SingleLineZoomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // Read after the super constructor has applied the XML attributes, so this is the XML size
        // in pixels. It is the ceiling for every later refit.
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                MIN_TEXT_SIZE_SP, context.getResources().getDisplayMetrics());
    }

    /**
     * A size set from code becomes the new largest size.
     */
    @Override
    public void setTextSize(int unit, float size) {
        // Stored before super.setTextSize so that the measure requested below fits against the new
        // ceiling and not the old one.
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width has no limit to fit into, so the current size is kept.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            refitText(MeasureSpec.getSize(widthMeasureSpec));
        }
        // The fit runs first so that super measures the height with the shrunk size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A new text of a fixed-width view may not trigger a new measure, so it is refitted here.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from TextView's constructor, before this class's fields are set.
        if (testPaint != null && getWidth() > 0) {
            refitText(getWidth());
        }
    }

    /**
     * Picks the largest text size, from the XML size down, at which the text fits the width
     * available inside the paddings.
     */
    private void refitText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        String text = getText().toString();
        testPaint.set(getPaint());
        float size = maxTextSize;
        // If the ceiling is already below 6sp, it becomes the floor as well, so such a size is
        // kept and never raised.
        float min = Math.min(minTextSize, maxTextSize);
        testPaint.setTextSize(size);
        while (size > min && testPaint.measureText(text) > available) {
            // Steps of 1px, clamped to the floor. For example, a 20px ceiling with a 12px floor
            // (6sp at density 2) tries 20, 19, … and stops at the first size that fits, or at 12
            // even if the text still overflows.
            size = Math.max(min, size - 1f);
            testPaint.setTextSize(size);
        }
        // Setting an unchanged size would only request another layout.
        if (size != getTextSize()) {
            // Uses super and pixels so the override does not turn the fitted size into the new
            // ceiling.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
