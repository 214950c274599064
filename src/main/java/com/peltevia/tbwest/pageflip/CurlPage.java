// Plain stand-in for the page-curl renderer's page (no OpenGL): it only holds the two bitmaps a
// PageProvider gives it, for CurlView to draw.
package com.peltevia.tbwest.pageflip;

import android.graphics.Bitmap;

/**
 * One sheet of the album: a front and a back image. The back arrives mirrored, as it is seen
 * through the page once it is turned over.
 */
public class CurlPage {

    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;

    /**
     * The page keeps references only; it neither copies nor recycles the bitmaps.
     */
    private Bitmap front;
    private Bitmap back;

    /** Sets the image of one side: {@link #SIDE_FRONT} or {@link #SIDE_BACK}. */
    public void setTexture(Bitmap texture, int side) {
        // Any side other than SIDE_BACK sets the front, so an unknown value overwrites it.
        if (side == SIDE_BACK) {
            back = texture;
        } else {
            front = texture;
        }
    }

    /** The image of one side, or null if none was set. */
    public Bitmap getTexture(int side) {
        return side == SIDE_BACK ? back : front;
    }
}
