package com.peltevia.tbwest.bean;

/**
 * Shop area from the booking service's shoparealist.
 */
public class ShopAreaBean {

    /**
     * Both fields stay null until their setters run; nothing here checks or trims them.
     */
    private String categoryname;
    private String categorycode;

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getCategorycode() {
        return categorycode;
    }

    public void setCategorycode(String categorycode) {
        this.categorycode = categorycode;
    }
}
