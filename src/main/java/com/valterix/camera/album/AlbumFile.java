package com.valterix.camera.album;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>One file of an album: a local picture or video, or a picture, video, time-lapse folder or
 * time-lapse frame on the camera.</p>
 */
public class AlbumFile implements Parcelable, Comparable<AlbumFile> {

    /**
     * Shared by every album screen: true while selection mode is off (check boxes hidden).
     */
    public static boolean isDisabledChecked = true;

    /**
     * Camera media id; time-lapse frames use "TLS_%09d".
     */
    private String mID;
    /**
     * Local: absolute file path. Camera: display url with the access token.
     */
    private String path;
    /**
     * Camera: thumbnail url. Camera folder: the folder's relative thumbnail directory.
     */
    private String thumbPath;
    /**
     * Camera: url without the access token, for download and play.
     */
    private String mUrl;
    /**
     * 1 picture, 2 video, 3 camera time-lapse folder, 4 time-lapse frame.
     */
    private int mediaType;
    /**
     * Sort key, newest first.
     */
    private long addDate;
    /**
     * Date as yyMMddHHmmss, for the date headers.
     */
    private String birthDate;
    private long size;
    /**
     * Milliseconds.
     */
    private long duration;
    private boolean isChecked;
    private boolean isDisable;
    /**
     * Frame count of a time-lapse folder.
     */
    private long timelapse_end_index;
    private String startAt;
    private String endAt;
    private boolean isVertical;
    private int indexInFolder;

    public AlbumFile() {
    }

    /**
     * Newest first.
     */
    @Override
    public int compareTo(AlbumFile o) {
        return Long.compare(o.getAddDate(), getAddDate());
    }

    public String getmID() {
        return mID;
    }

    public void setmID(String mID) {
        this.mID = mID;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isDisable() {
        return isDisable;
    }

    /**
     * Whether this file's check box is hidden: the shared selection-mode flag.
     */
    public boolean isDisabledChecked() {
        return isDisabledChecked;
    }

    public long getTimelapse_end_index() {
        return timelapse_end_index;
    }

    public void setTimelapse_end_index(long timelapse_end_index) {
        this.timelapse_end_index = timelapse_end_index;
    }

    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public String getEndAt() {
        return endAt;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public boolean getIsVertical() {
        return isVertical;
    }

    public void setIsVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    public int getIndexInFolder() {
        return indexInFolder;
    }

    public void setIndexInFolder(int indexInFolder) {
        this.indexInFolder = indexInFolder;
    }

    protected AlbumFile(Parcel in) {
        mID = in.readString();
        path = in.readString();
        thumbPath = in.readString();
        mUrl = in.readString();
        mediaType = in.readInt();
        addDate = in.readLong();
        birthDate = in.readString();
        size = in.readLong();
        duration = in.readLong();
        isChecked = in.readByte() != 0;
        isDisable = in.readByte() != 0;
        timelapse_end_index = in.readLong();
        startAt = in.readString();
        endAt = in.readString();
        isVertical = in.readByte() != 0;
        indexInFolder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mID);
        dest.writeString(path);
        dest.writeString(thumbPath);
        dest.writeString(mUrl);
        dest.writeInt(mediaType);
        dest.writeLong(addDate);
        dest.writeString(birthDate);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isDisable ? 1 : 0));
        dest.writeLong(timelapse_end_index);
        dest.writeString(startAt);
        dest.writeString(endAt);
        dest.writeByte((byte) (isVertical ? 1 : 0));
        dest.writeInt(indexInFolder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
