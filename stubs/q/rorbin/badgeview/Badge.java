// Stand-in for q.rorbin.badgeview.Badge (QBadgeView library, not served here): a small working
// replacement written from this app's caller (MainActivity), with only the members it uses.
package q.rorbin.badgeview;

/**
 * A number badge bound to a target view; every setter returns the badge for chaining.
 */
public interface Badge {

    /** Shows the number; 0 or less hides the badge, more than 99 shows "99+". */
    Badge setBadgeNumber(int badgeNumber);

    /** Where on the target the badge sits, as {@link android.view.Gravity} flags. */
    Badge setBadgeGravity(int gravity);

    /** Text size, in sp when {@code isSpValue}, otherwise in px. */
    Badge setBadgeTextSize(float size, boolean isSpValue);

    /** Shift inwards from the gravity corner, in dp when {@code isDpValue}, otherwise in px. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** Removes the badge from sight; this stand-in never animates. */
    void hide(boolean animate);
}
