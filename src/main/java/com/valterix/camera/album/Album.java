package com.valterix.camera.album;

/**
 * <p>Entry to the album's shared configuration.</p>
 */
public final class Album {

    private static AlbumConfig sAlbumConfig;

    private Album() {
    }

    /**
     * The configuration every album screen loads its images through. Unless one was set up, it
     * is the default one, which loads with Glide.
     */
    public static synchronized AlbumConfig getAlbumConfig() {
        if (sAlbumConfig == null) {
            sAlbumConfig = new AlbumConfig(new GlideAlbumLoader());
        }
        return sAlbumConfig;
    }
}
