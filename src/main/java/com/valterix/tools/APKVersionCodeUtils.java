/*
 * Reads this app's version code and version name from its own package info.
 */
package com.valterix.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own version, as the package manager knows it.
 */
public class APKVersionCodeUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 here, and the empty string below, are what callers get when the package manager
            // cannot find the package.
            return 0;
        }
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
