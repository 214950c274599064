// Stand-in for q.rorbin.badgeview.QBadgeView (QBadgeView library, not served here): a small
// working replacement written from this app's caller (MainActivity), with only the members it
// uses. The badge is a view in the overlay of the target's parent, placed over the target.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Draws a red circle (a pill for wide numbers) with a white number over the corner of its target
 * view. Call on the main thread.
 */
public class QBadgeView extends View implements Badge {

    private View target;
    /** The target's parent, while the badge sits in its overlay. */
    private ViewGroup host;

    private int badgeNumber;
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();

    private final OnLayoutChangeListener targetLayoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            placeOverTarget();
        }
    };

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.parseColor("#E53935"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    /** Puts the badge over {@code targetView}, leaving any target it had before. */
    public Badge bindTarget(View targetView) {
        if (target != targetView) {
            if (target != null) {
                target.removeOnLayoutChangeListener(targetLayoutListener);
            }
            removeFromHost();
            // The target keeps its place in its parent; QBadgeView instead wraps it in a new
            // container with the badge.
            target = targetView;
            if (target != null) {
                target.addOnLayoutChangeListener(targetLayoutListener);
            }
        }
        update();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        update();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        update();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics())
                : size);
        update();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        float scale = isDpValue ? getResources().getDisplayMetrics().density : 1f;
        this.offsetX = offsetX * scale;
        this.offsetY = offsetY * scale;
        update();
        return this;
    }

    @Override
    public void hide(boolean animate) {
        badgeNumber = 0;
        update();
    }

    /** Shows the badge over the target when there is a number, removes it otherwise. */
    private void update() {
        // A negative number hides the badge here; QBadgeView shows a dot without a number for it.
        if (target == null || badgeNumber <= 0) {
            removeFromHost();
            return;
        }
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            removeFromHost();
            return;
        }
        if (host != parent) {
            removeFromHost();
            host = (ViewGroup) parent;
            host.getOverlay().add(this);
        }
        placeOverTarget();
        invalidate();
    }

    private void removeFromHost() {
        if (host != null) {
            host.getOverlay().remove(this);
            host = null;
        }
    }

    private String getBadgeText() {
        return badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
    }

    /** Lays the badge out at the gravity corner of the target, in the host's coordinates. */
    private void placeOverTarget() {
        if (host == null || target == null) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float padding = textHeight * 0.25f;
        int height = (int) Math.ceil(textHeight + padding * 2);
        int width = Math.max(height, (int) Math.ceil(textPaint.measureText(getBadgeText()) + padding * 2));
        Rect container = new Rect(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        Rect out = new Rect();
        Gravity.apply(badgeGravity, width, height, container, (int) offsetX, (int) offsetY, out,
                target.getLayoutDirection());
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        layout(out.left, out.top, out.right, out.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber <= 0) {
            return;
        }
        badgeRect.set(0, 0, getWidth(), getHeight());
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(badgeRect, radius, radius, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(getBadgeText(), getWidth() / 2f, baseline, textPaint);
    }
}
