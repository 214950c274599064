package com.peltevia.tbwest.bean;

/**
 * Cover list item: an image item (url, object key yyMMdd.../folder/file) with the selection id it
 * belongs to.
 */
public class ImgCoverBean extends ImgUrlBean {

    /**
     * Set separately from url and key, and stays null until assigned.
     */
    private String selectId;

    public String getSelectId() {
        return selectId;
    }

    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }
}
