/*
 * Feeds a page-curl view with textures built from a list of image URLs, two images per curl page:
 * the even entry goes on the front and the next entry, mirrored, on the back. updatePage loads
 * each image synchronously through the shared Universal Image Loader at the requested size.
 * loadBitmap flips back-side images horizontally, and reSizeBitmap fits the result onto a white
 * bitmap of the exact page size, which becomes the page texture. Every intermediate bitmap is
 * recycled once it has been copied, so none of them may be used again after it is passed on.
 */
package com.peltevia.tbwest.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.peltevia.tbwest.bean.ImgUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.pageflip.CurlPage;
import com.peltevia.tbwest.pageflip.CurlView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

public class PageProvider implements CurlView.PageProvider {
    private List<ImgUrlBean> imgListBeanList;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public PageProvider(Context context, List<ImgUrlBean> imgListBeanList) {
        this.imgListBeanList = imgListBeanList;
        this.imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageOptions(true);
        this.context = context;
    }

    @Override
    public int getPageCount() {
        // Two images share one page, so the count is the list size divided by two, rounded up: 5
        // images give 2 + 1 = 3 pages and 4 images give 2.
        return imgListBeanList.size() % 2 == 0 ?
                imgListBeanList.size() / 2 : imgListBeanList.size() / 2 + 1;
    }

    @Override
    public void updatePage(CurlPage page, int width, int height, int index) {
        // The page index picks the pair starting at index*2: for index 2 the front shows entry 4
        // and the back shows entry 5.
        int pos1 = index * 2;
        int pos2 = index * 2;

        loadBitmap(pos1, page, CurlPage.SIDE_FRONT, width, height);

        // No image left for the back side
        if (imgListBeanList.size() <= pos2 + 1) {
            return;
        }

        // Reached only when entry pos2 + 1 exists: with 5 images, page 1 loads entry 3 on its
        // back, but page 2 stops after its front.
        loadBitmap(pos2 + 1, page, CurlPage.SIDE_BACK, width, height);
    }

    private void loadBitmap(int index, CurlPage page, int side, int width, int height) {
        ImageSize imageSize = new ImageSize(width, height);
        // loadImageSync blocks the calling thread until the image is decoded at roughly the
        // requested size or the load fails.
        Bitmap bitmap = imageLoader.loadImageSync(imgListBeanList.get(index).getUrl(),imageSize);
        // A failed load gives null and leaves that side of the page with whatever texture it
        // already had.
        if (bitmap == null) {
            return;
        }
        if (side == CurlPage.SIDE_BACK) {
            Matrix matrix = new Matrix();
            // A scale of -1 on x mirrors the image left to right; createBitmap builds a new bitmap
            // from it, so the original is recycled right after.
            matrix.postScale(-1f, 1f);
            Bitmap mirroredBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            page.setTexture(reSizeBitmap(mirroredBitmap, width, height, side), side);
        } else {
            page.setTexture(reSizeBitmap(bitmap, width, height, side), side);
        }
    }

    /**
     * 调整页面图片
     *
     * @param bitmap 图片
     * @param side   1or2
     * @return 新图片
     */
    private Bitmap reSizeBitmap(Bitmap bitmap, int width, int height, int side) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Resources resources = new Resources(context.getAssets(), metrics, null);
        wm.getDefaultDisplay().getMetrics(metrics);
        Drawable paperDrawable = new BitmapDrawable(resources, bitmap);
        // The output always has the exact page size and is painted opaque white, so margins around
        // the image show as blank paper.
        Bitmap pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pageBitmap.eraseColor(0xFFFFFFFF);
        Canvas pageCanvas = new Canvas(pageBitmap);
        Rect contentRect = new Rect(0, 0, width, height);
        int paperWidth = contentRect.width();
        // Fit to the width first and scale the height by the image's aspect: a 1000x500 image on a
        // 600x800 page gets height 600*500/1000 = 300.
        int paperHeight = paperWidth * paperDrawable.getIntrinsicHeight() / paperDrawable.getIntrinsicWidth();
        // Too tall for the page, so fit to the height instead: a 500x1000 image on 600x800 gets
        // height 800 and width 800*500/1000 = 400.
        if (paperHeight > contentRect.height()) {
            paperHeight = contentRect.height();
            paperWidth = paperHeight * paperDrawable.getIntrinsicWidth() / paperDrawable.getIntrinsicHeight();
        }
        // The image stays on the left edge and is centred only vertically: in the 300-high case
        // top becomes (800 - 300) / 2 = 250 and bottom becomes 550.
        contentRect.right = contentRect.left + paperWidth;
        contentRect.top += (contentRect.height() - paperHeight) / 2;
        contentRect.bottom = contentRect.top + paperHeight;

        Paint shadowPaint = new Paint();
        shadowPaint.setColor(0xffc0c0c0);
        // The grey rectangle has the same bounds as the image drawn over it, so it shows only
        // through transparent parts of the image.
        pageCanvas.drawRect(contentRect, shadowPaint);
        paperDrawable.setBounds(contentRect);
        paperDrawable.draw(pageCanvas);
        // The input bitmap is recycled here, so callers hand it over and must not draw it
        // afterwards.
        bitmap.recycle();
        return pageBitmap;
    }
}
