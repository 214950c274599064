/*
 * Holds the data of one shop: a numeric id, code, name, contact details, mail settings, holiday
 * text, web address, type, area, two flags and a message, all strings except the id. It only
 * stores values; accessors copy them in and out without checks, and toString renders a readable
 * summary.
 */
package com.peltevia.tbwest.bean;

public class ShopBean {

    /**
     * A boxed Long, so it is null until set; every other field is a String that also starts as
     * null.
     */
    private Long id;
    private String shopcode;

    private String shopname;
    private String address;
    /**
     * tel, mailaddress, ccmail and bccmail are free text; no format is enforced on any of them.
     */
    private String tel;
    private String mailaddress;
    private String mailpwd;


    private String holiday;
    private String shopurl;
    /**
     * deleteflg and displayflg are kept as plain strings; nothing here turns them into booleans or
     * checks their values.
     */
    private String deleteflg;
    private String shoptype;
    private String shoparea;
    private String ccmail;
    private String bccmail;
    private String displayflg;
    private String shopmessage;


    public String getShopmessage() {
        return shopmessage;
    }

    public void setShopmessage(String shopmessage) {
        this.shopmessage = shopmessage;
    }

    public String getShopcode() {
        return shopcode;
    }

    public void setShopcode(String shopcode) {
        this.shopcode = shopcode;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMailaddress() {
        return mailaddress;
    }

    public void setMailaddress(String mailaddress) {
        this.mailaddress = mailaddress;
    }

    public String getMailpwd() {
        return mailpwd;
    }

    public void setMailpwd(String mailpwd) {
        this.mailpwd = mailpwd;
    }


    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public String getShopurl() {
        return shopurl;
    }

    public void setShopurl(String shopurl) {
        this.shopurl = shopurl;
    }

    public String getDeleteflg() {
        return deleteflg;
    }

    public void setDeleteflg(String deleteflg) {
        this.deleteflg = deleteflg;
    }

    public String getShoptype() {
        return shoptype;
    }

    public void setShoptype(String shoptype) {
        this.shoptype = shoptype;
    }

    public String getShoparea() {
        return shoparea;
    }

    public void setShoparea(String shoparea) {
        this.shoparea = shoparea;
    }

    public String getCcmail() {
        return ccmail;
    }

    public void setCcmail(String ccmail) {
        this.ccmail = ccmail;
    }

    public String getBccmail() {
        return bccmail;
    }

    public void setBccmail(String bccmail) {
        this.bccmail = bccmail;
    }

    public String getDisplayflg() {
        return displayflg;
    }

    public void setDisplayflg(String displayflg) {
        this.displayflg = displayflg;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Lists fourteen of the sixteen fields, leaving out id and shopmessage, in an order that
        // differs from the declarations; a null field prints as the text null inside quotes, e.g.
        // shopcode='null'.
        return "ShopBean{" +
                "shopcode='" + shopcode + '\'' +
                ", shopname='" + shopname + '\'' +
                ", shoptype='" + shoptype + '\'' +
                ", shoparea='" + shoparea + '\'' +
                ", address='" + address + '\'' +
                ", tel='" + tel + '\'' +
                ", mailaddress='" + mailaddress + '\'' +
                ", mailpwd='" + mailpwd + '\'' +
                ", ccmail='" + ccmail + '\'' +
                ", bccmail='" + bccmail + '\'' +
                ", holiday='" + holiday + '\'' +
                ", shopurl='" + shopurl + '\'' +
                ", deleteflg='" + deleteflg + '\'' +
                ", displayflg='" + displayflg + '\'' +
                '}';
    }
}
