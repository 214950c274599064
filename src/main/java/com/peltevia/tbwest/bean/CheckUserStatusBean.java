/*
 * Both flags are Strings, so checks must compare against the text "0" or "1", not numbers; an
 * absent field stays null.
 */
package com.peltevia.tbwest.bean;

/**
 * Reply of checkUserStatusByEmail: exist "0" = unknown user; user_status "1" = confirmed.
 */
public class CheckUserStatusBean {

    private String exist;
    private String user_status;

    public String getExist() {
        return exist;
    }

    public void setExist(String exist) {
        this.exist = exist;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }
}
