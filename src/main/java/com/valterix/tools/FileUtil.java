package com.valterix.tools;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * File moves, renames and deletes on plain paths.
 */
public class FileUtil {

    /** Moves every file under srcDir into destDir, keeping the relative paths. */
    public static void fileMove(String srcDir, String destDir, Context context) {
        File src = new File(srcDir);
        File[] files = src.listFiles();
        if (files == null) {
            return;
        }
        File dest = new File(destDir);
        dest.mkdirs();
        for (File f : files) {
            File target = new File(dest, f.getName());
            if (f.isDirectory()) {
                fileMove(f.getAbsolutePath(), target.getAbsolutePath(), context);
            } else if (!f.renameTo(target)) {
                copyAndDelete(f, target);
            }
        }
    }

    private static void copyAndDelete(File from, File to) {
        try {
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            from.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Deletes a folder with all it holds. */
    public static void deleteDir(String path) {
        deleteFile(new File(path));
    }

    /** Renames a file inside its own folder. */
    public static boolean renameTo(File file, String newName) {
        return renameTo(file, new File(file.getParentFile(), newName));
    }

    public static boolean renameTo(File from, File to) {
        return from.renameTo(to);
    }

    /** Deletes a file or a folder with all it holds; a missing path is nothing to do. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static File createFile(String dir, String name) {
        File file = new File(dir, name);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
