package com.peltevia.tbwest.bean;

/**
 * Image list item: signed url and object key.
 */
public class ImgUrlBean {

    /**
     * Identify images by key; url is only the signed link to that object.
     */
    private String url;
    private String key;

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
}
