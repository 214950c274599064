// Stand-in for ru.igla.widget.AutoSizeTextView (not served here): a small working replacement
// written from this app's caller (CouponListAdapter, inflated from XML), with only what it uses.
package ru.igla.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView whose text shrinks from the size given in XML until it fits the width.
 */
public class AutoSizeTextView extends TextView {

    /** Smallest size the text shrinks to, in sp. */
    private static final float MIN_TEXT_SIZE_SP = 6f;

    /** The size from XML: the text is never shown larger. */
    private final float maxTextSize;
    private final float minTextSize;
    private final TextPaint measurePaint = new TextPaint();

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        minTextSize = Math.min(maxTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        setMaxLines(1);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A fixed-width TextView does not always measure again for new text; the size is fitted
        // in onMeasure, so ask for one.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            float size = fittingSize(available);
            if (size != getTextSize()) {
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The largest size, up to the XML size, at which the text fits in {@code available} px. */
    private float fittingSize(int available) {
        CharSequence text = getText();
        if (available <= 0 || text == null || text.length() == 0) {
            return maxTextSize;
        }
        String line = text.toString();
        measurePaint.set(getPaint());
        measurePaint.setTextSize(maxTextSize);
        float width = measurePaint.measureText(line);
        if (width <= available) {
            return maxTextSize;
        }
        // Text width grows about linearly with size: start from the proportional guess and step
        // down until it really fits.
        float size = Math.max(minTextSize, maxTextSize * available / width);
        measurePaint.setTextSize(size);
        while (size > minTextSize && measurePaint.measureText(line) > available) {
            size = Math.max(minTextSize, size - 0.5f);
            measurePaint.setTextSize(size);
        }
        return size;
    }
}
