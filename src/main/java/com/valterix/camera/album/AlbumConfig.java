package com.valterix.camera.album;

/**
 * <p>Album configuration: the loader that shows thumbnails and pictures.</p>
 */
public class AlbumConfig {

    private final AlbumLoader mLoader;

    public AlbumConfig(AlbumLoader loader) {
        this.mLoader = loader;
    }

    public AlbumLoader getAlbumLoader() {
        return mLoader;
    }
}
