/*
 * Holds two regional Banner entries, cn and other, each with a version and a list of picture/url
 * items; getBanner returns one of them chosen by a flag.
 */
package com.valterix.bean;

import java.util.List;

public class BannerBean {
    public Banner other;
    public Banner cn;

    public Banner getBanner(boolean isCn){
        if(isCn)return cn;
        return other;
    }

    public static class Banner{
        public String version;
        List<BannerContentBean>content;

        public String getVersion() {
            return version;
        }


        public List<BannerContentBean> getContentList() {
            return content;
        }
    }

    /**
     * An inner, non-static class, so each instance is tied to an enclosing BannerBean instance.
     */
    public class BannerContentBean{
        public String picture;
        public String url;

        public String getPicture() {
            return picture;
        }



        public String getUrl() {
            return url;
        }

    }
}
