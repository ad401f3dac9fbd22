/*
 * Holds poster data for two regions, cn and other, each with a version, phone and pad URLs and an
 * expire string. The get_ methods select a region by a boolean flag. save copies one region of a
 * given PosterBean, plus a local URL, through SPUtil under region-prefixed keys.
 */
package com.valterix.bean;

import android.content.Context;

import com.valterix.tools.SPUtil;

public class PosterBean {

    public Poster other;
    public Poster cn;

    /**
     * Reads the field directly from the chosen Poster, so a null cn or other throws
     * NullPointerException; the same holds for the other get_ methods.
     */
    public String get_version(boolean isCn) {
        if (isCn) {
            return cn.version;
        } else {
            return other.version;
        }

    }

    public String get_url_phone(boolean isCn) {
        if (isCn) {
            return cn.url_phone;
        } else {
            return other.url_phone;
        }

    }

    public String get_url_pad(boolean isCn) {
        if (isCn) {
            return cn.url_pad;
        } else {
            return other.url_pad;
        }

    }

    public String get_expire(boolean isCn) {
        if (isCn) {
            return cn.expire;
        } else {
            return other.expire;
        }

    }

    /**
     * Reads from the posterBean argument, not from this instance. For example, isCn false stores
     * five strings under keys poster_other_version through poster_other_local_url, each with
     * "atli" as the last argument.
     */
    public void save(Context context, PosterBean posterBean, String local_url, boolean isCn) {
        if (isCn) {
            SPUtil.putString(context, "poster_cn_version", posterBean.get_version(true), "atli");
            SPUtil.putString(context, "poster_cn_url_phone", posterBean.get_url_phone(true), "atli");
            SPUtil.putString(context, "poster_cn_url_pad", posterBean.get_url_pad(true), "atli");
            SPUtil.putString(context, "poster_cn_expire", posterBean.get_expire(true), "atli");
            SPUtil.putString(context, "poster_cn_local_url", local_url, "atli");
        } else {
            SPUtil.putString(context, "poster_other_version", posterBean.get_version(false), "atli");
            SPUtil.putString(context, "poster_other_url_phone", posterBean.get_url_phone(false), "atli");
            SPUtil.putString(context, "poster_other_url_pad", posterBean.get_url_pad(false), "atli");
            SPUtil.putString(context, "poster_other_expire", posterBean.get_expire(false), "atli");
            SPUtil.putString(context, "poster_other_local_url", local_url, "atli");
        }

    }

    public static class Poster {
        public String version;
        public String url_phone;
        public String url_pad;
        public String expire;
    }
}
