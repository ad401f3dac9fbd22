/*
 * Holds the state of one download (device, notification id, status code, file name and location,
 * source URL, a second URL string and progress) and flattens it into an Android Parcel so it can
 * pass through Intents or Binder calls. The Parcel constructor reads the fields back in exactly
 * the order writeToParcel writes them.
 */
package com.valterix.download;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import com.valterix.bean.DeviceBean;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DownloadBean implements Parcelable {

    /**
     * Status codes kept in the status field; DownloadService sets DOWNLOAD_WAIT after starting a
     * task and moves to DOWNLOAD, DOWNLOAD_PAUSE, DOWNLOAD_CANCEL, DOWNLOAD_OVER or DOWNLOAD_ERROR
     * from its listener callbacks.
     */
    public static final int DOWNLOAD = 0;
    public static final int DOWNLOAD_PAUSE = 1;
    public static final int DOWNLOAD_WAIT = 2;
    public static final int DOWNLOAD_CANCEL = 3;
    public static final int DOWNLOAD_OVER = 4;
    public static final int DOWNLOAD_ERROR = 5;

    /**
     * Source-only annotation that lets lint check values against these six constants; only the
     * getter carries it, so setStatus accepts any int.
     */
    @IntDef({DOWNLOAD, DOWNLOAD_PAUSE, DOWNLOAD_WAIT, DOWNLOAD_CANCEL, DOWNLOAD_OVER, DOWNLOAD_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadStatus {
    }

    //设备
    private DeviceBean deviceBean;

    //通知id
    private int id;

    //下载的状态 0下载中 1暂停 2等待 3取消 4完成 5失败
    private int status;

    //文件名称
    private String fileName;

    //文件路径
    private File file;
    //下载地址
    private String url;

    /**
     * Second URL string, carried through the Parcel alongside url.
     */
    private String urlImg;

    //进度 0-100
    private int progress;

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @DownloadStatus
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }


    /**
     * Leaves every reference field null and every int at 0, so status reads as DOWNLOAD until a
     * caller sets it.
     */
    public DownloadBean() {

    }

    /**
     * Field order here is the wire format: the Parcel constructor must read the same types in the
     * same sequence, or every later field comes back shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.deviceBean, flags);
        dest.writeInt(this.id);
        dest.writeInt(this.status);
        dest.writeString(this.fileName);
        // File is not Parcelable, so it goes through Java serialization instead.
        dest.writeSerializable(this.file);
        dest.writeString(this.url);
        dest.writeString(this.urlImg);
        dest.writeInt(this.progress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DownloadBean(Parcel in) {
        // DeviceBean's class loader is passed so the nested Parcelable can be rebuilt on the
        // receiving side.
        this.deviceBean = in.readParcelable(DeviceBean.class.getClassLoader());
        this.id = in.readInt();
        this.status = in.readInt();
        this.fileName = in.readString();
        this.file = (File) in.readSerializable();
        this.url = in.readString();
        this.urlImg = in.readString();
        this.progress = in.readInt();
    }

    /**
     * Required by the Parcelable contract: Android uses it to rebuild single instances and typed
     * arrays from a Parcel.
     */
    public static final Creator<DownloadBean> CREATOR = new Creator<DownloadBean>() {
        @Override
        public DownloadBean createFromParcel(Parcel source) {
            return new DownloadBean(source);
        }

        @Override
        public DownloadBean[] newArray(int size) {
            return new DownloadBean[size];
        }
    };
}
