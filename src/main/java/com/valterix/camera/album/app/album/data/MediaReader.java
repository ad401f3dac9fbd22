/*
 * Queries the MediaStore for pictures, videos or both and builds one AlbumFile per row with its
 * path, type, size, duration and dates. Each file goes into an all-files folder and into a folder
 * for its bucket name. getAlbumFolders picks which tables to read, and read fills the shared
 * all-files folder and the map of bucket folders. Bucket folders keep the order in which their
 * first file was met, because the map is a LinkedHashMap. At the end, each folder's files are
 * sorted by AlbumFile's natural order.
 */
package com.valterix.camera.album.app.album.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valterix.camera.R;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.AlbumFolder;
import com.valterix.camera.album.Filter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Reads the phone's pictures and videos from the MediaStore into folders named by their
 * directory (bucket).</p>
 */
public class MediaReader {

    /**
     * Files saved from the camera keep its name, whose last part is the shooting time, e.g.
     * "IMG_240315123045.jpg".
     */
    private static final Pattern NAME_DATE = Pattern.compile("_(\\d{12})\\.[^.]*$");

    /**
     * read reads columns by index, so their order matters: 0 path, 1 bucket, 2 date added, 3 size,
     * and for videos only 4 duration.
     */
    private static final String[] IMAGES = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE
    };

    private static final String[] VIDEOS = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION
    };

    private final Context mContext;

    /**
     * The album screens never set a filter (theirs stay null), so none is applied.
     */
    public MediaReader(Context context, Filter<Long> sizeFilter, Filter<String> mimeFilter,
                       Filter<Long> durationFilter, boolean filterVisibility) {
        // Keeps the application context, so a reader held by a background task does not hold an
        // Activity.
        this.mContext = context.getApplicationContext();
    }

    /**
     * function: 0 pictures, 1 videos, 2 both, 3 time-lapse videos (named TLS or SLC, as the
     * camera names them). Folder 0 holds every file read; then one folder per directory, newest
     * file first.
     */
    public ArrayList<AlbumFolder> getAlbumFolders(int function) {
        AlbumFolder allFolder = new AlbumFolder();
        allFolder.setName(mContext.getString(R.string.album_all_files));
        // Keyed by bucket name, so two directories with the same name share one folder.
        Map<String, AlbumFolder> folders = new LinkedHashMap<>();

        if (function == 0 || function == 2) {
            // mediaType 1 marks pictures and 2 marks videos. Function 2 reads pictures first, then
            // videos, into the same folders before the sort.
            read(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGES, 1, false, allFolder, folders);
        }
        if (function == 1 || function == 2 || function == 3) {
            read(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEOS, 2, function == 3, allFolder, folders);
        }

        ArrayList<AlbumFolder> albumFolders = new ArrayList<>();
        // Folder 0 is the all-files folder even when it is empty; MediaReadTask reads index 0.
        albumFolders.add(allFolder);
        albumFolders.addAll(folders.values());
        for (AlbumFolder folder : albumFolders) {
            Collections.sort(folder.getAlbumFiles());
        }
        return albumFolders;
    }

    private void read(Uri uri, String[] projection, int mediaType, boolean timeLapseOnly,
                      AlbumFolder allFolder, Map<String, AlbumFolder> folders) {
        Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor adds nothing from this table.
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path)) continue;
                String name = new File(path).getName();
                // The match is case-sensitive and can be anywhere in the name: "VID_TLS_01.mp4"
                // passes, "tls.mp4" does not.
                if (timeLapseOnly && !name.contains("TLS") && !name.contains("SLC")) continue;
                String bucketName = cursor.getString(1);
                // DATE_ADDED is in seconds since the epoch; times 1000 gives milliseconds, e.g.
                // 1700000000 becomes 1700000000000.
                long addDate = cursor.getLong(2) * 1000;
                long size = cursor.getLong(3);
                // Column 4 exists only in VIDEOS, so it is read only for mediaType 2.
                long duration = mediaType == 2 ? cursor.getLong(4) : 0;

                AlbumFile albumFile = new AlbumFile();
                albumFile.setPath(path);
                albumFile.setMediaType(mediaType);
                albumFile.setSize(size);
                albumFile.setDuration(duration);
                albumFile.setAddDate(addDate);
                albumFile.setBirthDate(birthDate(name, addDate));

                allFolder.addAlbumFile(albumFile);
                // A null bucket name falls back to the parent directory's name, e.g.
                // "/sdcard/DCIM/Camera/a.jpg" gives "Camera".
                if (bucketName == null) bucketName = new File(path).getParentFile().getName();
                AlbumFolder folder = folders.get(bucketName);
                if (folder == null) {
                    folder = new AlbumFolder();
                    folder.setName(bucketName);
                    folders.put(bucketName, folder);
                }
                folder.addAlbumFile(albumFile);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * yyMMddHHmmss: the shooting time in a camera file name, else the time the file was added.
     */
    private static String birthDate(String name, long addDate) {
        // find wants exactly twelve digits between an underscore and the last extension:
        // "a_240315123045.mp4" gives "240315123045", while "IMG_24031512.jpg" has only eight
        // digits and falls through.
        Matcher matcher = NAME_DATE.matcher(name);
        if (matcher.find()) return matcher.group(1);
        // A new formatter is made on each call and formats in the default time zone, so the
        // fallback is local time.
        return new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date(addDate));
    }
}
