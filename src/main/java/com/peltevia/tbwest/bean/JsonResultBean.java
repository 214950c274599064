package com.peltevia.tbwest.bean;

/**
 * Envelope of the HTTP booking and version services: {"resultCode": int, "info": ...}.
 * resultCode 0 means success (a missing key also reads as 0); info holds the payload JSON text or
 * a message.
 */
public class JsonResultBean {

    private int resultCode;
    /**
     * Plain text, so a JSON payload must be parsed again by the caller into its type.
     */
    private String info;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
