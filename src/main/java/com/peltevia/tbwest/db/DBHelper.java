/*
 * Gives the app one shared place to store, clear and look up ad and coupon rows in the local
 * greenDAO database. Every method fetches its DAO from the session held by the TBApplication
 * object, so the kept context must belong to that class or the cast throws ClassCastException.
 * Rows are written in bulk with insertInTx and removed only in bulk with deleteAll, and id lookups
 * return lists that are empty when no row matches.
 */
package com.peltevia.tbwest.db;

import android.content.Context;

import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.bean.AdXmlBean;
import com.peltevia.tbwest.bean.AdXmlBeanDao;
import com.peltevia.tbwest.bean.CouponBean;
import com.peltevia.tbwest.bean.CouponBeanDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Lazily created single instance wrapping the application's DAO session. The application context
 * of the Context passed on the first call is the one kept; later calls ignore their argument.
 */
public class DBHelper {
    /**
     * Singleton
     */
    private static DBHelper mInstance;
    /**
     * Holds only the application context, so the singleton does not keep an Activity reachable.
     */
    private Context context;

    private DBHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DBHelper getInstance(Context context) {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (null == mInstance) {
            synchronized (DBHelper.class) {
                if (null == mInstance)
                    mInstance = new DBHelper(context);
            }
        }
        return mInstance;
    }

    // insert ads
    public void insertAdsBeanList(List<AdXmlBean> adsBeanList) {
        AdXmlBeanDao adsDao = ((TBApplication) context.getApplicationContext()).getDaoSession().getAdXmlBeanDao();
        // insertInTx writes the whole list inside one transaction rather than one transaction per
        // row.
        adsDao.insertInTx(adsBeanList);  // insert data in transaction
    }

    // insert coupons
    public void insertCouponBeanList(List<CouponBean> couponBeanList) {

        CouponBeanDao couponBeanDao = ((TBApplication) context.getApplicationContext()).getDaoSession().getCouponBeanDao();

        couponBeanDao.insertInTx(couponBeanList);  // insert data in transaction
    }

    // delete ads
    public void deleteAdsBeanList() {
        AdXmlBeanDao adsDao = ((TBApplication) context.getApplicationContext()).getDaoSession().getAdXmlBeanDao();
        // Removes every stored ad row with no filter; callers that want a replacement insert
        // afterwards.
        adsDao.deleteAll();
    }

    // delete coupon
    public void deleteCouponList() {
        CouponBeanDao couponBeanDao = ((TBApplication) context.getApplicationContext()).getDaoSession().getCouponBeanDao();
        couponBeanDao.deleteAll();
    }

    // query ads
    public List<AdXmlBean> queryAdById(long adsId) {
        AdXmlBeanDao adsDao = ((TBApplication) context.getApplicationContext()).getDaoSession().getAdXmlBeanDao();
        QueryBuilder<AdXmlBean> queryBuilder = adsDao.queryBuilder();
        // Equality match on AdsId; the result is a list because the query does not require a
        // single match, and it is empty when nothing has this id.
        queryBuilder.where(AdXmlBeanDao.Properties.AdsId.eq(adsId));

        return queryBuilder.list();
    }

    // query coupon
    public List<CouponBean> queryCouponById(long couponNo) {
        CouponBeanDao couponBeanDao = ((TBApplication) context.getApplicationContext()).getDaoSession().getCouponBeanDao();
        QueryBuilder<CouponBean> queryBuilder = couponBeanDao.queryBuilder();
        // The couponNo argument is compared against the CouponID property.
        queryBuilder.where(CouponBeanDao.Properties.CouponID.eq(couponNo));

        return queryBuilder.list();
    }

}
