/*
 * Pairs a sectiontime string with a judgement string, both stored and returned unchanged by plain
 * accessors with no parsing or checks.
 */
package com.peltevia.tbwest.bean;

public class StoreTimeBean {

    private String sectiontime;
    private String judgement;

    public String getSectiontime() {
        return sectiontime;
    }

    public void setSectiontime(String sectiontime) {
        this.sectiontime = sectiontime;
    }

    public String getJudgement() {
        return judgement;
    }

    public void setJudgement(String judgement) {
        this.judgement = judgement;
    }
}
