package com.valterix.bean;

/**
 * Plain holder for app version data. Fields are package-private, so other classes in
 * com.valterix.bean can use them without the accessors. Every String stays null until set.
 */
public class APPVersionBean {
    int appVerID;
    String appVerCode;
    String URL;
    String ChangeLog_CN;
    String ChangeLog_EN;
    String web;

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    String size;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getAppVerID() {
        return appVerID;
    }

    public void setAppVerID(int appVerID) {
        this.appVerID = appVerID;
    }

    public String getAppVerCode() {
        return appVerCode;
    }

    public void setAppVerCode(String appVerCode) {
        this.appVerCode = appVerCode;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getChangeLog_CN() {
        return ChangeLog_CN;
    }

    public void setChangeLog_CN(String changeLog_CN) {
        this.ChangeLog_CN = changeLog_CN;
    }

    public String getChangeLog_EN() {
        return ChangeLog_EN;
    }

    public void setChangeLog_EN(String changeLog_EN) {
        this.ChangeLog_EN = changeLog_EN;
    }
}
