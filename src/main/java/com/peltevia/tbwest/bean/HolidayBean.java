/*
 * Holds one holiday record as a number named beyond and three strings, holiday, startdays and
 * enddays, each set and read through plain accessors that perform no checks.
 */
package com.peltevia.tbwest.bean;

public class HolidayBean {

    /**
     * Stays 0 until setBeyond is called.
     */
    private int beyond;
    private String enddays;
    private String holiday;
    private String startdays;

    public int getBeyond() {
        return beyond;
    }

    public void setBeyond(int beyond) {
        this.beyond = beyond;
    }

    public String getEnddays() {
        return enddays;
    }

    public void setEnddays(String enddays) {
        this.enddays = enddays;
    }

    public String getStartdays() {
        return startdays;
    }

    public void setStartdays(String startdays) {
        this.startdays = startdays;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }
}
