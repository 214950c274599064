package com.peltevia.tbwest.bean;

/**
 * Cover list item: url, object key (yyMMdd.../folder/file) and the selection id it belongs to.
 */
public class ImgCoverBean {

    private String url;
    private String key;
    private String selectId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSelectId() {
        return selectId;
    }

    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }
}
