package com.valterix.camera.activity.photo;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * A Glide URL whose cache key leaves out the query string, so a picture is cached once whatever
 * parameters its URL carries.
 */
public class MyGlideUrl extends GlideUrl {

    public MyGlideUrl(String url) {
        super(url);
    }

    @Override
    public String getCacheKey() {
        String url = super.getCacheKey();
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }
}
