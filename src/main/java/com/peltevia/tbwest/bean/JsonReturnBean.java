package com.peltevia.tbwest.bean;

/**
 * Envelope of every Lambda reply: {"code": int, "data": ...}. Code 0 means success; data holds
 * the payload (nested JSON arrives as its text).
 */
public class JsonReturnBean {

    private int code;
    /**
     * Callers parse data a second time into the target type. It stays null when the key is
     * missing.
     */
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
