/*
 * Holds one ad entry as plain fields with getters and setters and no logic of its own. The
 * nine-argument constructor takes the values in the column order that AdXmlBeanDao.readEntity
 * reads them. The empty constructor leaves every String and id null and adsId at 0, for code that
 * fills the bean through setters.
 */
package com.peltevia.tbwest.bean;

/**
 * Ad item read from the ads XML (CommonMethod.parseXml) and stored by greenDAO in table
 * "AD_XML_BEAN" to tell new ads from seen ones. id is the surrogate row key.
 */
public class AdXmlBean {

    /**
     * Null until the row is inserted, when AdXmlBeanDao.updateKeyAfterInsert writes the new row id
     * back here; a null id lets the database pick one.
     */
    private Long id;

    private String sortNo;

    /**
     * Primitive, so an unset value is 0 rather than null; it is stored in a NOT NULL column and is
     * bound on every write.
     */
    private long adsId;

    private String imgFlag;

    private String showBeg;

    private String showEnd;

    private String topImgUrl;

    private String bigContentUrl;

    private String clickContentUrl;

    /**
     * Argument order must match the table's column order (_id, SORT_NO, ADS_ID, IMG_FLAG,
     * SHOW_BEG, SHOW_END, TOP_IMG_URL, BIG_CONTENT_URL, CLICK_CONTENT_URL), since readEntity
     * passes cursor columns offset+0 to offset+8 in that order.
     */
    public AdXmlBean(Long id, String sortNo, long adsId, String imgFlag, String showBeg, String showEnd,
                     String topImgUrl, String bigContentUrl, String clickContentUrl) {
        this.id = id;
        this.sortNo = sortNo;
        this.adsId = adsId;
        this.imgFlag = imgFlag;
        this.showBeg = showBeg;
        this.showEnd = showEnd;
        this.topImgUrl = topImgUrl;
        this.bigContentUrl = bigContentUrl;
        this.clickContentUrl = clickContentUrl;
    }

    public AdXmlBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSortNo() {
        return sortNo;
    }

    public void setSortNo(String sortNo) {
        this.sortNo = sortNo;
    }

    public long getAdsId() {
        return adsId;
    }

    public void setAdsId(long adsId) {
        this.adsId = adsId;
    }

    public String getImgFlag() {
        return imgFlag;
    }

    public void setImgFlag(String imgFlag) {
        this.imgFlag = imgFlag;
    }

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

    public String getTopImgUrl() {
        return topImgUrl;
    }

    public void setTopImgUrl(String topImgUrl) {
        this.topImgUrl = topImgUrl;
    }

    public String getBigContentUrl() {
        return bigContentUrl;
    }

    public void setBigContentUrl(String bigContentUrl) {
        this.bigContentUrl = bigContentUrl;
    }

    public String getClickContentUrl() {
        return clickContentUrl;
    }

    public void setClickContentUrl(String clickContentUrl) {
        this.clickContentUrl = clickContentUrl;
    }
}
