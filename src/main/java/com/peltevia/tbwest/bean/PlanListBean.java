/*
 * Holds one plan as plain fields: a Long id that can be null, and the Strings code, name and
 * special. special is a String, so the hidden flag is the text "1", not a number.
 */
package com.peltevia.tbwest.bean;

/**
 * Photo plan from the booking service's planlist: special "1" means hidden from the user.
 */
public class PlanListBean {

    private Long id;
    private String code;
    private String name;
    private String special;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }
}
