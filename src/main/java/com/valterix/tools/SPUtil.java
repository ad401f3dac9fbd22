/*
 * Static one-line wrappers over getSharedPreferences in private mode that open the named file on
 * each call and read or write a single boolean or string key.
 */
package com.valterix.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences by file name: the last argument names the preferences file.
 */
public class SPUtil {

    private static SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue, String name) {
        return sp(context, name).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value, String name) {
        // apply updates memory at once and writes to disk in the background, so a later get sees
        // the value, but a process death right after may lose it.
        sp(context, name).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue, String name) {
        return sp(context, name).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value, String name) {
        sp(context, name).edit().putString(key, value).apply();
    }
}
