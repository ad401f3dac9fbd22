package com.valterix.camera.album;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valterix.camera.R;
import com.valterix.camera.activity.photo.MyGlideUrl;

import java.util.Locale;

/**
 * <p>Loads local files (pictures, video frames) and camera urls into album cells with Glide.</p>
 */
public class GlideAlbumLoader implements AlbumLoader {

    /**
     * A camera time-lapse folder (media type 3) shows its first frame; its path is the folder
     * url, which is no picture. The frame url is built as Folder builds it.
     */
    @Override
    public void load(ImageView imageView, AlbumFile albumFile) {
        String path = albumFile.getPath();
        if (albumFile.getMediaType() == 3 && path != null && path.contains("/media/")) {
            int query = path.indexOf('?');
            String token = query < 0 ? "" : path.substring(query);
            String base = path.substring(0, path.indexOf("/media/"));
            String thumbPath = albumFile.getThumbPath();
            String dir = TextUtils.isEmpty(thumbPath) ? albumFile.getmID() + "/" : thumbPath;
            path = base + "/media/" + dir + "TLS_" + String.format(Locale.US, "%09d", 1) + ".jpg" + token;
        }
        load(imageView, path);
    }

    /**
     * Urls are cached without their query, so a new access token does not fetch again.
     */
    @Override
    public void load(ImageView imageView, String url) {
        Object model = url;
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            model = new MyGlideUrl(url);
        }
        Glide.with(imageView.getContext())
                .load(model)
                .placeholder(R.drawable.loading)
                .error(R.drawable.placeholder)
                .into(imageView);
    }
}
