/*
 * Runs in order: onPreExecute calls onThumbnailStart on the main thread, doInBackground returns
 * the list it was given, and onPostExecute passes that list to onThumbnailCallback. The callback
 * therefore always gets the start before the result.
 */
package com.valterix.camera.album.app.album.data;

import android.content.Context;
import android.os.AsyncTask;

import com.valterix.camera.album.AlbumFile;

import java.util.ArrayList;

/**
 * <p>Tells the callback that the work starts, then hands the chosen files back to it on the
 * main thread.</p>
 */
public class ThumbnailBuildTask extends AsyncTask<Void, Void, ArrayList<AlbumFile>> {

    public interface Callback {
        void onThumbnailStart();

        void onThumbnailCallback(ArrayList<AlbumFile> albumFiles);
    }

    private final ArrayList<AlbumFile> mAlbumFiles;
    private final Callback mCallback;

    public ThumbnailBuildTask(Context context, ArrayList<AlbumFile> albumFiles, Callback callback) {
        this.mAlbumFiles = albumFiles;
        this.mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onThumbnailStart();
    }

    /**
     * Returns the same list object it was given, unchanged, and onPostExecute receives that
     * object.
     */
    @Override
    protected ArrayList<AlbumFile> doInBackground(Void... params) {
        return mAlbumFiles;
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFile> albumFiles) {
        mCallback.onThumbnailCallback(albumFiles);
    }
}
