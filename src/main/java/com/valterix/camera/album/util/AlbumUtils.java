/*
 * Builds unique paths for new pictures and videos and formats media durations. The path helpers
 * default to the Camera folder under the public DCIM directory. Both go through one private
 * builder that creates the folder if it is missing and names the file from a prefix, the current
 * time and a random fragment.
 */
package com.valterix.camera.album.util;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * <p>Helpers for the album screens.</p>
 */
public class AlbumUtils {

    private static final String CAMERA_FOLDER = "Camera";

    /**
     * A path for a new picture in DCIM/Camera.
     */
    public static String randomJPGPath() {
        return randomJPGPath(cameraFolder());
    }

    public static String randomJPGPath(File folder) {
        return randomPath(folder, "IMG_", ".jpg");
    }

    /**
     * A path for a new video in DCIM/Camera.
     */
    public static String randomMP4Path() {
        return randomMP4Path(cameraFolder());
    }

    public static String randomMP4Path(File folder) {
        return randomPath(folder, "VID_", ".mp4");
    }

    private static File cameraFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), CAMERA_FOLDER);
    }

    private static String randomPath(File folder, String prefix, String suffix) {
        if (folder != null && !folder.exists()) folder.mkdirs();
        // Locale.US keeps the digits ASCII whatever the device locale is.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The first 8 characters of a random UUID keep two names made in the same second apart; a
        // name reads as prefix, yyyyMMdd_HHmmss, an underscore, 8 characters, then the suffix.
        String name = prefix + time + "_" + UUID.randomUUID().toString().substring(0, 8) + suffix;
        return new File(folder, name).getAbsolutePath();
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String convertDuration(long duration) {
        // Sub-second remainders are dropped. For example, 3725000 ms gives 3725 s, which is 1
        // hour, 2 minutes and 5 s, shown as 1:02:05; 65000 ms gives 01:05.
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static void setDrawableTint(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }
}
