/*
 * Holds one selected id string, read and written through its accessors.
 */
package com.peltevia.tbwest.bean;

public class SeclectedIdBean {
    private String selectId;

    public String getSelectId() {
        return selectId;
    }

    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }
}
