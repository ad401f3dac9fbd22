package com.valterix.camera.album.app.album.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valterix.camera.album.AlbumFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * <p>Gives each local file of the list a small JPEG thumbnail in the cache, as its thumbPath,
 * in the background. Camera files (urls) and files that already have a thumbnail are left as
 * they are.</p>
 */
public class ThumbnailBuildTask extends AsyncTask<Void, Void, ArrayList<AlbumFile>> {

    public interface Callback {
        void onThumbnailStart();

        void onThumbnailCallback(ArrayList<AlbumFile> albumFiles);
    }

    private static final int THUMBNAIL_SIZE = 360;

    private final File mCacheDir;
    private final ArrayList<AlbumFile> mAlbumFiles;
    private final Callback mCallback;

    public ThumbnailBuildTask(Context context, ArrayList<AlbumFile> albumFiles, Callback callback) {
        this.mCacheDir = new File(context.getCacheDir(), "AlbumThumbnail");
        this.mAlbumFiles = albumFiles;
        this.mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onThumbnailStart();
    }

    @Override
    protected ArrayList<AlbumFile> doInBackground(Void... params) {
        for (AlbumFile albumFile : mAlbumFiles) {
            String path = albumFile.getPath();
            if (!TextUtils.isEmpty(albumFile.getThumbPath()) || path == null || !new File(path).isFile()) continue;
            File thumbnail = new File(mCacheDir, Integer.toHexString(path.hashCode()) + ".jpg");
            if (thumbnail.isFile() || build(albumFile, thumbnail)) {
                albumFile.setThumbPath(thumbnail.getAbsolutePath());
            }
        }
        return mAlbumFiles;
    }

    private boolean build(AlbumFile albumFile, File thumbnail) {
        Bitmap bitmap;
        if (albumFile.getMediaType() == 2) {
            bitmap = ThumbnailUtils.createVideoThumbnail(albumFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(albumFile.getPath(), options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(albumFile.getPath(), options);
        }
        if (bitmap == null) return false;
        mCacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFile> albumFiles) {
        mCallback.onThumbnailCallback(albumFiles);
    }
}
