/*
 * Holds an int res_status, 0 until set, and the String boxmail, null until set.
 */
package com.peltevia.tbwest.bean;

public class EcConfirmResult {
    private int res_status;
    private String boxmail;

    public int getRes_status() {
        return res_status;
    }

    public void setRes_status(int res_status) {
        this.res_status = res_status;
    }

    public String getBoxmail() {
        return boxmail;
    }

    public void setBoxmail(String boxmail) {
        this.boxmail = boxmail;
    }
}
