package com.peltevia.tbwest.bean;

/**
 * App version code and name as saved in SharedPreferences.
 */
public class VersionBean {

    /**
     * Defaults to 0 until set, so a version never saved reads as code 0.
     */
    private int versionCode;
    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
