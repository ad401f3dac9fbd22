/*
 * Holds the state of one camera device and moves it between components as an Android Parcel: Wi-Fi
 * credentials and identifiers, naming and URL fields, online and connect flags, and a TokenBean.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * isNetWorkChange, isConnect and wifiBssid are not part of that stream, so they come back false or
 * empty after unparceling. String fields start as empty strings, so a new bean's getters return ""
 * rather than null.
 */
package com.valterix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valterix.log.L;

public class DeviceBean implements Parcelable {


    /**
     * isOnline : 是否已经在线
     * friendlyName : 相机名称
     * modelName : 机型名称
     */

    private boolean isOnline = false;
    private  boolean isNetWorkChange = false;
    private String title = "";
    private String desc = "";
    private String wifiTag = "";
    private String wifiType = "";
    /**
     * Besides being the SSID itself, this is the only source of getSerialNumber's result.
     */
    private String wifiSsid = "";
    private String wifiPwd = "";
    private String wifiUserName = "";
    private String wifiKey = "";
    private String version = "";
    private String friendlyName = "";
    private String modelName = "";
    private String modelNumber = "";
    private String serialNumber = "";
    private String UDN = "";
    private String URLBase = "";
    private String controlURL = "";
    private String presentationURL = "";
    private String firmware = "";
    private boolean isConnect = false;
    private String wifiBssid = "";

    public boolean isNetWorkChange() {
        return isNetWorkChange;
    }

    public void setNetWorkChange(boolean netWorkChange) {
        isNetWorkChange = netWorkChange;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getWifiBssid() {
        return wifiBssid;
    }

    public void setWifiBssid(String wifiBssid) {
        this.wifiBssid = wifiBssid;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    /**
     * Parceled last, after firmware, through writeParcelable; the reader rebuilds it with
     * TokenBean's class loader.
     */
    private TokenBean tokenBean;
    public TokenBean getTokenBean() {
        return tokenBean;
    }

    public void setTokenBean(TokenBean tokenBean) {
        this.tokenBean = tokenBean;
    }

    /**
     * Android uses this to rebuild beans from a Parcel; createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of null slots.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    
    public String getUDN() {
        return UDN;
    }

    public void setUDN(String UDN) {
        this.UDN = UDN;
    }

    public String getControlURL() {
        return controlURL;
    }

    public void setControlURL(String controlURL) {
        this.controlURL = controlURL;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    /**
     * 序列号取自 wifiSsid 中第一个 "-" 之后的部分
     */
    public String getSerialNumber() {
        // Uses the position of the first dash; for example, wifiSsid "CAM-12-34" gives index 3 and
        // returns "12-34". The result comes only from wifiSsid, not from the serialNumber field.
        int index = wifiSsid.indexOf("-");
        if(index == -1){
            // With no dash the whole SSID is returned, which is "" for a fresh bean.
            return wifiSsid;
        }else{
            // index + 1 skips the dash itself, so an SSID ending in a dash, such as "CAM-", yields
            // an empty string.
            return wifiSsid.substring(index + 1);
        }
    }

    /**
     * Stores the value that is written to the parcel, while getSerialNumber derives its result
     * from wifiSsid instead.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getURLBase() {
        return URLBase;
    }

    public void setURLBase(String URLBase) {
        this.URLBase = URLBase;
    }

    public String getPresentationURL() {
        return presentationURL;
    }

    public void setPresentationURL(String presentationURL) {
        this.presentationURL = presentationURL;
    }

    public String getWifiUserName() {
        return wifiUserName;
    }

    public void setWifiUserName(String wifiUserName) {
        this.wifiUserName = wifiUserName;
    }

    public String getWifiKey() {
        return wifiKey;
    }

    public void setWifiKey(String wifiKey) {
        this.wifiKey = wifiKey;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Passes a message with the new value to L.v before storing it, which the other setters do not
     * do.
     */
    public void setOnline(boolean online) {
        L.v("最终连接成功 设置 "+online);
        isOnline = online;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public String getWifiType() {
        return wifiType;
    }

    public void setWifiType(String wifiType) {
        this.wifiType = wifiType;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    public String getWifiTag() {
        return wifiTag;
    }

    public void setWifiTag(String wifiTag) {
        this.wifiTag = wifiTag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DeviceBean() {
    }

    /**
     * Reads isOnline from one byte, where any non-zero value means true, then the strings in
     * writeToParcel's order, then the token. Fields it does not read keep their initializer
     * values.
     */
    protected DeviceBean(Parcel in) {
        this.isOnline = in.readByte() != 0;
        this.title = in.readString();
        this.desc = in.readString();
        this.wifiTag = in.readString();
        this.wifiType = in.readString();
        this.wifiSsid = in.readString();
        this.wifiPwd = in.readString();
        this.wifiUserName = in.readString();
        this.wifiKey = in.readString();
        this.version = in.readString();
        this.friendlyName = in.readString();
        this.modelName = in.readString();
        this.modelNumber = in.readString();
        this.serialNumber = in.readString();
        this.UDN = in.readString();
        this.URLBase = in.readString();
        this.controlURL = in.readString();
        this.presentationURL = in.readString();
        this.firmware = in.readString();
        // A null token written by writeParcelable reads back as null.
        this.tokenBean = in.readParcelable(TokenBean.class.getClassLoader());
    }


    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Writes isOnline as byte 1 or 0, then eighteen strings, then tokenBean with the same flags;
     * the Parcel constructor relies on this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.wifiTag);
        dest.writeString(this.wifiType);
        dest.writeString(this.wifiSsid);
        dest.writeString(this.wifiPwd);
        dest.writeString(this.wifiUserName);
        dest.writeString(this.wifiKey);
        dest.writeString(this.version);
        dest.writeString(this.friendlyName);
        dest.writeString(this.modelName);
        dest.writeString(this.modelNumber);
        dest.writeString(this.serialNumber);
        dest.writeString(this.UDN);
        dest.writeString(this.URLBase);
        dest.writeString(this.controlURL);
        dest.writeString(this.presentationURL);
        dest.writeString(this.firmware);
        dest.writeParcelable(this.tokenBean, flags);
    }

    /**
     * Reports no file descriptors among the parceled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
