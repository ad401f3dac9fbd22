package com.valterix.bean;

/**
 * One entry of the camera's media list (media2/, media/ and media/<id>), filled by Gson. The id
 * ends in "_yyMMddHHmmss". Numbers left out of a reply stay 0.
 */
public class PhotoBean {

    private String id;
    // "picture", "video" or "folder"
    private String type;
    private String url;
    private String cover;
    private long duration;
    private long size;
    // folders: number of the last frame, startAt/endAt (UTC), thumbPath under /media/ and imgArchive
    private long timelapse_end_index;
    private String startAt;
    private String endAt;
    private String thumbPath;
    private String imgArchive;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public long getTimelapse_end_index() {
        return timelapse_end_index;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getEndAt() {
        return endAt;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getImgArchive() {
        return imgArchive;
    }
}
