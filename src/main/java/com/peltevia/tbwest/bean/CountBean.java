/*
 * Wraps one int count, which stays 0 until setCount runs.
 */
package com.peltevia.tbwest.bean;

public class CountBean {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
