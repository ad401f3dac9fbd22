/*
 * Static helpers over java.io.File and the media store: existence and emptiness checks, unzipping
 * through ZipUtils, whole-file UTF-8 reads, and media deletes that drop the media store row and
 * then the file. GalleryActivity_local picks deletePicture or deleteVideo by the file's media
 * type.
 */
package com.valterix.utils;

import android.content.Context;
import android.provider.MediaStore;

import com.valterix.tools.FileUtil;
import com.valterix.tools.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files of the app: the tutorial archive, text files, and the media the album deletes.
 */
public class FileUtils {

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /** true when the folder is missing or holds nothing */
    public static boolean isDirectoryEmpty(String path) {
        // list() returns null for a path that is not a folder or cannot be read, so such a path
        // reports empty too.
        String[] names = new File(path).list();
        return names == null || names.length == 0;
    }

    public static void deleteFile(File file) {
        FileUtil.deleteFile(file);
    }

    /** Unpacks a zip from res/raw into destDir. */
    public static void unZipRaw(Context context, int rawResId, String destDir) throws IOException {
        // A raw resource is only a stream, so it is copied to a temp file in the cache folder,
        // because ZipUtils.unzip takes a path.
        File tmp = File.createTempFile("raw", ".zip", context.getCacheDir());
        try (InputStream in = context.getResources().openRawResource(rawResId);
             FileOutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        try {
            ZipUtils.unzip(tmp.getAbsolutePath(), destDir);
        } finally {
            // The finally block removes the copy whether or not unzipping throws.
            tmp.delete();
        }
    }

    public static void UnZipFolder(String zipPath, String destDir) throws IOException {
        ZipUtils.unzip(zipPath, destDir);
    }

    /** The file's text, or null when it can't be read. */
    public static String readTextFile(File file) {
        try {
            // Any IOException, including a missing file, turns into null.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void deletePicture(String path, Context context) {
        // The row is matched on its DATA column, so path must be spelled exactly as it was
        // indexed; the file itself is then deleted from disk as well.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
        new File(path).delete();
    }

    public static void deleteVideo(String path, Context context) {
        // This is the same as deletePicture, but against the video table.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{path});
        new File(path).delete();
    }
}
