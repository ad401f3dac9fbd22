/*
 * Exposes a folder ID, status, URL and progress through getters; no method or constructor here
 * assigns the private fields.
 */
package com.valterix.bean;

public class TimesliceStatusBean {

    private String folderID;
    private String status;
    private String url;
    private int progress;


    public String getFolderID() {
        return folderID;
    }


    public int getProgress() {
        return progress;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
