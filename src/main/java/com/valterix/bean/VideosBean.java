/*
 * Holds a version string, navigation groups that list video strings, and video content entries
 * with cover, title and URL variants. getVideoContentByID looks up one content entry by its id.
 */
package com.valterix.bean;

import java.util.List;

public class VideosBean {
    public String version;
    public List<VideoNavigation> navigation;
    public List<VideoContent> content;

    public class VideoNavigation {
        public String class_cover_cn;
        public String class_cover_en;
        public String class_title_cn;
        public String class_title_en;
        public List<String> videos;
        public int selected;
    }


    public class VideoContent {
        public String id;
        public String layout;
        public String cover_cn;
        public String cover_en;
        public String title_cn;
        public String title_en;
        public String url_direct_cn;
        public String url_direct_en;
        public String url_direct;
        public String url_youtube_cn;
        public String url_youtube_en;
        public String url_youtube;
        public int duration;
    }

    /**
     * Scans linearly and returns the first entry whose id equals the argument, or null if none
     * matches; a null id or a null content list throws NullPointerException.
     */
    public VideoContent getVideoContentByID(String id) {
        for (int i = 0; i < content.size(); i++) {
            if (id.equals(content.get(i).id)) {
                return content.get(i);
            }
        }
        return null;
    }
}
