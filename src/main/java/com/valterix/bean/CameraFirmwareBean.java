/*
 * Carries a camera firmware's id, name and download path, and can be passed through an Android
 * Parcel. A bean built with the no-argument constructor has all three as empty strings.
 */
package com.valterix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相机固件
 */
public class CameraFirmwareBean implements Parcelable {
    private String  id = "";
    private String  firmwareName = "";
    private String  downPath = "";

    public CameraFirmwareBean() {
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; changing one order
     * without the other would mix up the fields.
     */
    protected CameraFirmwareBean(Parcel in) {
        this.id = in.readString();
        this.firmwareName = in.readString();
        this.downPath = in.readString();
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.firmwareName);
        dest.writeString(this.downPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraFirmwareBean> CREATOR = new Creator<CameraFirmwareBean>() {
        @Override
        public CameraFirmwareBean createFromParcel(Parcel in) {
            return new CameraFirmwareBean(in);
        }

        @Override
        public CameraFirmwareBean[] newArray(int size) {
            return new CameraFirmwareBean[size];
        }
    };
}
