/*
 * Holds one hardware firmware release as strings: size, URL, ChangeLog_CN, ChangeLog_EN, firmware
 * and firmwareName. The fields are package-private, so classes in the same package can use them
 * without accessors, and each stays null until assigned.
 */
package com.valterix.bean;

public class HardwareVersionBean {

    String size;
    String URL;
    String ChangeLog_CN;
    String ChangeLog_EN;
    String firmware;
    String firmwareName;

    /**
     * firmwareName and firmware are separate values with their own setters; setting one leaves the
     * other unchanged.
     */
    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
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
