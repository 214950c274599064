package com.peltevia.tbwest.bean;

/**
 * Day of a shop's calendar: orderdate "yyyy/MM/dd"; judgement 0/1 bookable, 2 full, 3 closed.
 */
public class StoreDateBean {

    private String orderdate;
    /**
     * Held as text, so compare it with the string codes, not numbers; null until set.
     */
    private String judgement;

    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    public String getJudgement() {
        return judgement;
    }

    public void setJudgement(String judgement) {
        this.judgement = judgement;
    }
}
