package com.valterix.camera.album;

import android.widget.ImageView;

/**
 * <p>Album image load interface.</p>
 */
public interface AlbumLoader {

    /**
     * <p>Loads the image of an album file.</p>
     */
    void load(ImageView imageView, AlbumFile albumFile);

    /**
     * <p>Loads the image at a url.</p>
     */
    void load(ImageView imageView, String url);

    /**
     * <p>The default empty implementation.</p>
     */
    AlbumLoader DEFAULT = new AlbumLoader() {
        // Does nothing, so images stay unchanged until a real loader is configured.
        @Override
        public void load(ImageView imageView, AlbumFile albumFile) {
        }

        @Override
        public void load(ImageView imageView, String url) {
        }
    };

}
