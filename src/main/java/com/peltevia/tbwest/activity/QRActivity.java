/*
 * Draws a QR code for the signed-in user from the stored profile. onCreate reads the user map from
 * SharePreHelper and joins the sub, email, name and formatted phone number with commas. It passes
 * that text to createQRImage, which encodes it with ZXing and copies the module matrix into a
 * bitmap shown in sweepIV.
 */
package com.peltevia.tbwest.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;
import java.util.Map;

public class QRActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The code is rendered at 200 by 200 pixels; the loops and the pixel array both use these
     * sizes.
     */
    private static final int QR_WIDTH = 200;
    private static final int QR_HEIGHT = 200; //可调整大小。
    private ImageView sweepIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_qr);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        setTitle(R.string.ma_main_title);
        backBtn.setOnClickListener(this);

        sweepIV = (ImageView) findViewById(R.id.aq_qr_iv);
        Map userInfoMap = SharePreHelper.getUserInfo(this);
        // With no phone number or no email, the image view is left empty.
        if (userInfoMap.get("phone_number").equals("") || userInfoMap.get("email").equals("")) return;
        String phone = CommonMethod.formatShowPhoneNum((String) userInfoMap.get("phone_number"));
        createQRImage((String) userInfoMap.get("sub") + "," + (String) userInfoMap.get("email") + "," + (String) userInfoMap.get("name") + "," + phone);

    }

    /**
     * 根据内容生成二维码
     *
     * @param content 字符串内容
     */
    public void createQRImage(String content) {
        try {
            // 判断内容合法性
            if (content == null || "".equals(content) ||
                    content.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            // UTF-8 lets names outside ASCII be encoded.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            // Row-major buffer: pixel (x, y) sits at y * QR_WIDTH + x, so (3, 2) lands at index
            // 403.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // 此处可以设置二维码的颜色，可以使用默认颜色
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // Set modules become opaque black and the rest opaque white.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;

                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }

                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals QR_WIDTH because each row in pixels is exactly one bitmap row
            // long.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            sweepIV.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (isLoading) return;
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
        }
    }
}
