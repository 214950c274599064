/*
 * Lists coupons with an image, an optional nickname and a use control, and expands one coupon into
 * either a service-code panel or a QR panel. The expanded state lives in each bean's showFlag:
 * tapping use on an unused coupon sets its flag to 1 and clears it on every other bean, and either
 * close control sets it back to 0. Each change calls notifyDataSetChanged, so all rows rebind from
 * the beans. Beans with kbn "2" get the service-code panel; the others get a QR built by
 * createQRImage from sub and the coupon ID, cropped by deleteWhite, shown with the last four code
 * characters and an end date converted from yyyyMMdd to MM/dd.
 */
package com.peltevia.tbwest.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.bean.CouponBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import ru.igla.widget.AutoSizeTextView;

/*
    优惠券：获取的优惠券列表展示
 */
public class CouponListAdapter extends RecyclerView.Adapter<CouponListAdapter.CouponListHolder> {

    //接口回调 布局的点击监听事件
    public interface LayoutClick{
        void onlayoutClick(View view, int position);
    }

    /**
     * The size is in dp; dip2px turns it into pixels before encoding, and cropping the white
     * border afterwards makes the bitmap smaller.
     */
    private final static int QR_WIDTH = 120;
    private final static int QR_HEIGHT = 120;

    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<CouponBean> couponBeanList;
    private LayoutClick layoutClick;
    /**
     * Joined with each coupon ID, separated by a comma, to form the QR content.
     */
    private String sub;

    public CouponListAdapter(Context context, List<CouponBean> couponBeanList, String sub) {
        this.context = context;
        this.couponBeanList = couponBeanList;
        this.imageLoader = ImageLoader.getInstance();
        options = CommonMethod.getImageWhiteOptions();
        this.sub = sub;
    }


    @Override
    public CouponListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_list, parent, false);
        return new CouponListHolder(view);
    }

    @Override
    public void onBindViewHolder(final CouponListHolder holder, final int position) {

        String nickNameStr = couponBeanList.get(position).getNickName();
        if (nickNameStr == null || nickNameStr.equals("")) {
            holder.nameTv.setVisibility(View.GONE);
        } else {
            holder.nameTv.setVisibility(View.VISIBLE);
            holder.nameTv.setText(nickNameStr);
        }

        String topImgUrl = couponBeanList.get(position).getTopImgUrl();
        // The ImageView tag remembers the URL last requested for it, so rebinding after
        // notifyDataSetChanged does not reload the same image. The URL must not be null, because
        // equals is called on it.
        if (!topImgUrl.equals(holder.imageView.getTag())) {
            imageLoader.displayImage(topImgUrl, holder.imageView, options);
            holder.imageView.setTag(topImgUrl);
        }

        String kbnStr = couponBeanList.get(position).getKbn();
        // A missing kbn counts as "1", which takes the QR branch below.
        if (kbnStr == null) {
            kbnStr = "1";
        }

        String serviceCode = couponBeanList.get(position).getServiceCode();
        if (serviceCode == null) {
            // A missing code counts as "0".
            serviceCode = "0";
        }
        //只取后4位
        if (serviceCode.length() > 4) {
            // Keeps the last four characters: "12345678" becomes "5678".
            serviceCode = serviceCode.substring(serviceCode.length() - 4, serviceCode.length());
        }
        // The kept text must be digits, or parseInt throws out of onBindViewHolder.
        int serviceCodeInt = Integer.parseInt(serviceCode);

        // showFlag 1 marks the expanded coupon; the use control is hidden while it is expanded.
        if (couponBeanList.get(position).getShowFlag() == 1) {
            holder.useBtn.setVisibility(View.GONE);
            if (kbnStr.equals("2")) { // 显示服务码
                holder.serviceCodeLayout.setVisibility(View.VISIBLE);
                holder.qrLayout.setVisibility(View.GONE);
                // The parsed number drops leading zeros, so "0012" shows as 12 here, while the QR
                // view shows the unparsed "0012".
                holder.serviceCodeTv.setText(serviceCodeInt+"");
            } else { // 显示优惠券二维码
                holder.serviceCodeLayout.setVisibility(View.GONE);
                holder.qrLayout.setVisibility(View.VISIBLE);
                // Any exception from formatting the end date or building the QR is caught and
                // ignored, so the row still binds.
                try {
                    holder.qrInServiceCode.setText(serviceCode);
                    String endDateStr = String.format(context.getString( R.string.ca_item_in_end_date),
                            handleCouponEndTime(couponBeanList.get(position).getShowEnd()));
                    holder.qrInEndDate.setText(endDateStr);

                    // The QR content is sub, a comma, then the coupon ID.
                    String qrStr = this.sub + "," + couponBeanList.get(position).getCouponID();
                    holder.qrIv.setImageBitmap(createQRImage(qrStr));
                } catch (Exception e) {

                }
            }


            // Both close controls collapse this coupon and rebind every row.
            holder.closeQrTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    couponBeanList.get(position).setShowFlag(0);
                    notifyDataSetChanged();
                }
            });

            holder.serviceCodeCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    couponBeanList.get(position).setShowFlag(0);
                    notifyDataSetChanged();
                }
            });
        } else {
            // The collapsed state shows only the use control.
            holder.useBtn.setVisibility(View.VISIBLE);
            holder.qrLayout.setVisibility(View.GONE);
            holder.serviceCodeLayout.setVisibility(View.GONE);
        }

        // Only coupons with useFlag 0 get a use listener; the others show the used overlay.
        if (couponBeanList.get(position).getUseFlag() == 0) {
            holder.useBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expands this coupon and clears every other one, so after the tap at most one
                    // coupon is expanded.
                    couponBeanList.get(position).setShowFlag(1);
                    for (int i = 0; i < couponBeanList.size(); i++) {
                        if (i != position) {
                            couponBeanList.get(i).setShowFlag(0);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            holder.usedLayout.setVisibility(View.GONE);

        } else {
            holder.usedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return couponBeanList == null ? 0 : couponBeanList.size();
    }

    class CouponListHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameTv;
        private LinearLayout useBtn;
        private LinearLayout qrLayout;
        private ImageView qrIv;
        private TextView closeQrTv;
        private RelativeLayout usedLayout;
        private AutoSizeTextView serviceCodeTv;
        private LinearLayout serviceCodeLayout;
        private TextView serviceCodeCloseBtn;
        private TextView qrInServiceCode;
        private TextView qrInEndDate;

        public CouponListHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.icl_iv);
            nameTv = itemView.findViewById(R.id.icl_nick_name_tv);
            useBtn = itemView.findViewById(R.id.icl_use_btn);
            qrLayout = itemView.findViewById(R.id.icl_qr_layout);
            qrIv = itemView.findViewById(R.id.icl_qr_iv);
            closeQrTv = itemView.findViewById(R.id.icl_qr_close_btn);
            usedLayout = itemView.findViewById(R.id.icl_used_layout);
            serviceCodeTv = itemView.findViewById(R.id.icl_service_code_tv);
            serviceCodeLayout = itemView.findViewById(R.id.icl_service_code_layout);
            serviceCodeCloseBtn = itemView.findViewById(R.id.icl_service_code_btn);
            qrInServiceCode = itemView.findViewById(R.id.icl_qr_inside_service_code);
            qrInEndDate = itemView.findViewById(R.id.icl_qr_inside_end_date);
        }
    }

    public void setLayoutClick(LayoutClick layoutClick) {
        this.layoutClick = layoutClick;
    }


    /*
        二维码生成
     */
    private Bitmap createQRImage(String url) {

        // Returns null for null or empty content and when zxing reports a WriterException;
        // otherwise each matrix bit becomes one opaque pixel, black if set and white if clear.
        try {
            //内容为空时不生成
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            //图像数据转换，使用了矩阵转换
            QRCodeWriter writer = new QRCodeWriter();
            // Encodes as UTF-8 at the dp size converted to pixels.
            BitMatrix bm = writer.encode(url, BarcodeFormat.QR_CODE, CommonMethod.dip2px(context, QR_WIDTH),
                    CommonMethod.dip2px(context, QR_HEIGHT), hst);

            // After cropping, the width and height are those of the code's enclosing rectangle,
            // not the requested size.
            bm = deleteWhite(bm);

            int w = bm.getWidth();
            int h = bm.getHeight();

            int[] pixels = new int[w * h];

            //下面这里按照二维码的算法，逐个生成二维码的图片，
            //两个for循环是图片横列扫描的结果
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bm.get(x, y)) {
                        // Pixels are stored row by row: with w 100, bit (3, 2) goes to index 203.
                        pixels[y * w + x] = 0xff000000;   //黑色
                    } else {
                        pixels[y * w + x] = 0xffffffff;   //白色
                    }
                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 删除白边--zxing
     */
    private BitMatrix deleteWhite(BitMatrix matrix) {
        // zxing returns the left, top, width and height of the area that holds set bits.
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2];
        int resHeight = rec[3];

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);

        resMatrix.clear();

        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                // Copies the rectangle to the origin: with left 10 and top 12, source bit (10, 12)
                // becomes (0, 0).
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }


    /*
        将结束日期(yyyyMMdd)转换为MM/dd格式
     */
    private String handleCouponEndTime(String dateStr) {
        String resultStr = "";
        try {
            // With a ParsePosition, parse returns null on text it cannot read instead of throwing;
            // any exception during the conversion leaves the empty string as the result.
            Date date = new SimpleDateFormat("yyyyMMdd").parse(dateStr, new ParsePosition(0));
            resultStr = CommonMethod.dateToStr(date, "MM/dd");
        } catch (Exception e) {

        }

        return resultStr;
    }
}
