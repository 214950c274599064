package com.peltevia.tbwest.bean;

import java.io.Serializable;

/**
 * Web order form data, filled by WebOrderActivity/WebOrderFragment (plan, shop, date, time) and
 * WebOrderPage2Activity (contact details), passed between the order screens as the
 * "webOrderBean" intent extra.
 */
public class WebOrderBean implements Serializable {

    /**
     * Fixed id for Java serialization of the intent extra; changing it makes a bean written under
     * the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String photoType; // plan code
    private String photoTypeStr; // plan name as shown
    /**
     * A boxed Long, so an order with no shop chosen yet holds null; unboxing it to long then
     * throws.
     */
    private Long shopId;
    private String shopName;
    private String orderDate; // "yyyy/MM/dd"
    /**
     * Kept as text in whatever form the time choice supplies; nothing here parses or checks it.
     */
    private String orderTime;
    /**
     * The fields from here down are filled on the second order screen, so they are null while the
     * first screen is in use.
     */
    private String userName;
    private String userNickName;
    private String email;
    private String tel;
    private String contactWish;
    private String wishDay;
    private String wishTime;
    private String memo;

    public String getPhotoType() {
        return photoType;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public String getPhotoTypeStr() {
        return photoTypeStr;
    }

    public void setPhotoTypeStr(String photoTypeStr) {
        this.photoTypeStr = photoTypeStr;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getContactWish() {
        return contactWish;
    }

    public void setContactWish(String contactWish) {
        this.contactWish = contactWish;
    }

    public String getWishDay() {
        return wishDay;
    }

    public void setWishDay(String wishDay) {
        this.wishDay = wishDay;
    }

    public String getWishTime() {
        return wishTime;
    }

    public void setWishTime(String wishTime) {
        this.wishTime = wishTime;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
