/*
 * Holds one int result status, read and written only through its accessors.
 */
package com.peltevia.tbwest.bean;

public class EcGuestResult {
    private int res_status;

    public int getRes_status() {
        return res_status;
    }

    public void setRes_status(int res_status) {
        this.res_status = res_status;
    }
}
