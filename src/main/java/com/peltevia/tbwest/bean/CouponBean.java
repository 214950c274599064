/*
 * Carries one coupon with getters and setters for every field and no other logic. The
 * eleven-argument constructor takes the stored fields in CouponBeanDao's column order and has no
 * showFlag parameter, so a coupon built there or loaded from the database starts with showFlag 0.
 * The empty constructor leaves every String and the id null and every number 0, for filling
 * through setters.
 */
package com.peltevia.tbwest.bean;

/**
 * Coupon item from getTurtleBoxCouponList (fastjson) and greenDAO entity of table "COUPON_BEAN",
 * used to tell new coupons from seen ones. id is the surrogate row key; showFlag is UI state
 * only (whether the QR/code area is open) and not stored.
 */
public class CouponBean {

    /**
     * Null until insert, when CouponBeanDao.updateKeyAfterInsert writes the assigned row id back;
     * a null id lets the database choose one.
     */
    private Long id;

    /**
     * Primitive, so an unset coupon id is 0; it is always written, into a NOT NULL column.
     */
    private long couponID;

    /** 0 = only for users with boxes, 1 = for everyone */
    private int imgFlag;

    /** 0 = not used yet */
    private int useFlag;

    /** "yyyyMMdd" */
    private String showBeg;

    /** "yyyyMMdd" */
    private String showEnd;

    /**
     * Kept as text; the field gives no numeric ordering of its own.
     */
    private String sortNo;

    private String nickName;

    private String topImgUrl;

    /** null or "1" = QR code, "2" = service code */
    private String kbn;

    private String serviceCode;

    /**
     * Plain int that defaults to 0; it has no column, so changes made through setShowFlag are gone
     * once the coupon is reloaded.
     */
    private int showFlag;

    /**
     * Argument order must match the table columns (_id, COUPON_ID, IMG_FLAG, USE_FLAG, SHOW_BEG,
     * SHOW_END, SORT_NO, NICK_NAME, TOP_IMG_URL, KBN, SERVICE_CODE), because readEntity passes
     * cursor columns offset+0 to offset+10 in that order.
     */
    public CouponBean(Long id, long couponID, int imgFlag, int useFlag, String showBeg, String showEnd,
                      String sortNo, String nickName, String topImgUrl, String kbn, String serviceCode) {
        this.id = id;
        this.couponID = couponID;
        this.imgFlag = imgFlag;
        this.useFlag = useFlag;
        this.showBeg = showBeg;
        this.showEnd = showEnd;
        this.sortNo = sortNo;
        this.nickName = nickName;
        this.topImgUrl = topImgUrl;
        this.kbn = kbn;
        this.serviceCode = serviceCode;
    }

    public CouponBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCouponID() {
        return couponID;
    }

    public void setCouponID(long couponID) {
        this.couponID = couponID;
    }

    public int getImgFlag() {
        return imgFlag;
    }

    public void setImgFlag(int imgFlag) {
        this.imgFlag = imgFlag;
    }

    public int getUseFlag() {
        return useFlag;
    }

    public void setUseFlag(int useFlag) {
        this.useFlag = useFlag;
    }

    /**
     * The fixed-width yyyyMMdd form means two such strings compare as text in date order, so no
     * parsing is needed to order them.
     */
    public String getShowBeg() {
        return showBeg;
    }

    public void setShowBeg(String showBeg) {
        this.showBeg = showBeg;
    }

    public String getShowEnd() {
        return showEnd;
    }

    public void setShowEnd(String showEnd) {
        this.showEnd = showEnd;
    }

    public String getSortNo() {
        return sortNo;
    }

    public void setSortNo(String sortNo) {
        this.sortNo = sortNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTopImgUrl() {
        return topImgUrl;
    }

    public void setTopImgUrl(String topImgUrl) {
        this.topImgUrl = topImgUrl;
    }

    public String getKbn() {
        return kbn;
    }

    public void setKbn(String kbn) {
        this.kbn = kbn;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public int getShowFlag() {
        return showFlag;
    }

    public void setShowFlag(int showFlag) {
        this.showFlag = showFlag;
    }
}
