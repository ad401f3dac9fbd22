/*
 * Runs MediaReader.getAlbumFolders off the main thread for the given function, then carries an
 * earlier selection over to the newly read AlbumFile objects. Matching runs only over folder 0,
 * which holds every file read, so each file is matched once even though it also sits in its
 * directory's folder. The result reaches the callback through onPostExecute on the main thread.
 */
package com.valterix.camera.album.app.album.data;

import android.os.AsyncTask;

import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.AlbumFolder;

import java.util.ArrayList;

/**
 * <p>Reads the album folders in the background and hands them to the callback on the main
 * thread. Files whose path is in the given checked list come back checked, in the new checked
 * list.</p>
 */
public class MediaReadTask extends AsyncTask<Void, Void, ArrayList<AlbumFolder>> {

    public interface Callback {
        void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles);
    }

    private final int mFunction;
    private final ArrayList<AlbumFile> mCheckedFiles;
    private final MediaReader mMediaReader;
    private final Callback mCallback;
    /**
     * Filled in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background step has finished.
     */
    private final ArrayList<AlbumFile> mNewCheckedFiles = new ArrayList<>();

    public MediaReadTask(int function, ArrayList<AlbumFile> checkedFiles, MediaReader mediaReader, Callback callback) {
        this.mFunction = function;
        this.mCheckedFiles = checkedFiles;
        this.mMediaReader = mediaReader;
        this.mCallback = callback;
    }

    @Override
    protected ArrayList<AlbumFolder> doInBackground(Void... params) {
        ArrayList<AlbumFolder> albumFolders = mMediaReader.getAlbumFolders(mFunction);
        if (mCheckedFiles != null && !mCheckedFiles.isEmpty()) {
            // The break stops at the first path match, so a file is added once even if the old
            // list holds its path twice. Example: three files with the second one's path in the
            // old list gives one new checked file, the second.
            for (AlbumFile albumFile : albumFolders.get(0).getAlbumFiles()) {
                for (AlbumFile checkedFile : mCheckedFiles) {
                    if (albumFile.getPath().equals(checkedFile.getPath())) {
                        albumFile.setChecked(true);
                        mNewCheckedFiles.add(albumFile);
                        break;
                    }
                }
            }
        }
        return albumFolders;
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFolder> albumFolders) {
        mCallback.onScanCallback(albumFolders, mNewCheckedFiles);
    }
}
