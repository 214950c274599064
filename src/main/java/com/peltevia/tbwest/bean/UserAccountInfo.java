/*
 * Entity that UserAccountInfoDao maps to one row of USER_ACCOUNT_INFO, with email as the primary
 * key.
 */
package com.peltevia.tbwest.bean;

/**
 * 存储user基本信息：
 * 1、邮箱
 * 2、电子帐号ID
 * 3、电子帐号密码
 * 4、turtle密码
 */
public class UserAccountInfo {

    private String email;

    private String ecId;

    private String ecPwd;

    private String turtlePwd;

    /**
     * Argument order matches the column order EMAIL, EC_ID, EC_PWD, TURTLE_PWD that the DAO's
     * readEntity passes in.
     */
    public UserAccountInfo(String email, String ecId, String ecPwd, String turtlePwd) {
        this.email = email;
        this.ecId = ecId;
        this.ecPwd = ecPwd;
        this.turtlePwd = turtlePwd;
    }

    /**
     * Leaves every field null; the DAO's in-place readEntity fills such an instance through the
     * setters.
     */
    public UserAccountInfo() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEcId() {
        return ecId;
    }

    public void setEcId(String ecId) {
        this.ecId = ecId;
    }

    public String getEcPwd() {
        return ecPwd;
    }

    public void setEcPwd(String ecPwd) {
        this.ecPwd = ecPwd;
    }

    public String getTurtlePwd() {
        return turtlePwd;
    }

    public void setTurtlePwd(String turtlePwd) {
        this.turtlePwd = turtlePwd;
    }
}
