package com.valterix.tools;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Uris that another app may read, for the share sheet.
 */
public class ShareUtil {

    /**
     * The FileProvider authority declared in the manifest.
     */
    private static final String AUTHORITY = "com.valterix.camera";

    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }
}
