package com.valterix.camera.album.app.album.data;

import com.valterix.camera.album.AlbumFile;

/**
 * <p>Turning a new file's path into an AlbumFile, reported through its Callback.</p>
 */
public class PathConvertTask {

    public interface Callback {
        void onConvertStart();

        void onConvertCallback(AlbumFile albumFile);
    }
}
