/*
 * Packs a file or a directory tree into a zip archive and extracts an archive back into a
 * directory. zip opens one output stream on the target and hands each top-level item to
 * zipFileOrDirectory, which recurses into folders and builds entry names by joining folder names
 * with "/". When the source is a directory, its own name is left out, so its children sit at the
 * archive root. unzip walks the archive's entries, creates folders for directory entries and
 * parent folders for file entries, and copies each file's bytes. Every path it writes first passes
 * through resolveEntryFile, which refuses names whose canonical path falls outside the
 * destination.
 */
package com.valterix.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * zip工具类
 *
 */
public class ZipUtils {

    /**
     * 压缩
     *
     * @param sourcePath 需要压缩的文件（夹）路径
     * @param targetPath 压缩后的文件路径（不能在被压缩文件夹包括的路径之下）
     * @throws IOException
     */
    public static void zip(String sourcePath, String targetPath) throws IOException {
        // Failures while writing, and while closing the archive and writing its end in finally,
        // are printed here and passed on to the caller.
        ZipOutputStream zipOut = null;
        try {
            File targetFile = new File(targetPath);
            File sourceFile = new File(sourcePath);

            // Opening the stream creates the target file, or empties it if it already exists,
            // before any source is read.
            zipOut = new ZipOutputStream(new FileOutputStream(targetFile));
            // A single file becomes one entry named after the file, with no folder prefix; for
            // example, "/data/a.txt" gives the entry "a.txt".
            if (sourceFile.isFile()) {
                zipFileOrDirectory(zipOut, sourceFile, "");
            } else {
                // A source path that does not exist is not a file, so it reaches this branch;
                // listFiles then returns null and the IOException is thrown. For a directory
                // "/data/logs" holding "x/y.txt", the entry is "x/y.txt".
                File[] entries = sourceFile.listFiles();
                if (entries == null) throw new IOException("cannot read " + sourcePath);
                for (int i = 0; i < entries.length; i++)
                    zipFileOrDirectory(zipOut, entries[i], "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // zipOut stays null only when the target stream could not be opened. Closing writes
            // the archive's central directory, and an exception thrown here replaces any exception
            // already on its way out of the try.
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * 压缩文件和文件夹
     *
     * @param out            压缩后的输出流
     * @param sourceName     需要压缩的文件（夹）名
     * @param basicPathName  条目名称的路径前缀
     */
    private static void zipFileOrDirectory(ZipOutputStream out, File sourceName, String basicPathName) throws IOException {
        FileInputStream in = null;
        try {
            // Anything that is not a directory is read as a file.
            if (!sourceName.isDirectory()) {
                //压缩单个文件
                byte[] buf = new byte[1024 * 4];
                int len;
                in = new FileInputStream(sourceName);
                // The input is opened before the entry is begun. A file that cannot be opened
                // therefore fails with FileNotFoundException and is skipped without leaving a
                // half-written entry.
                out.putNextEntry(new ZipEntry(basicPathName + sourceName.getName()));
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                //Complete the entry
                out.closeEntry();
            } else {
                //压缩目录
                File[] entries = sourceName.listFiles();
                if (entries == null) throw new FileNotFoundException("cannot read " + sourceName);
                // Each child's prefix adds this folder's name and a slash, so "logs" holding
                // "x/y.txt" gives "logs/x/y.txt". A folder with no files yields no entries and
                // does not appear in the archive.
                for (int i = 0; i < entries.length; i++) {
                    zipFileOrDirectory(out, entries[i], basicPathName + sourceName.getName() + "/");
                }
            }
        } catch (FileNotFoundException e) {
            // A file or folder that cannot be opened is printed and skipped, and the remaining files
            // are still added. A failure while reading it or writing the archive is passed on.
            e.printStackTrace();
        } finally {
            // A failure to close the input is only printed and does not stop the archive.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 解压
     *
     * @param zipFilePath 压缩文件路径
     * @param destDirPath 解压目标目录
     * @throws IOException
     */
    public static void unzip(String zipFilePath, String destDirPath) throws IOException {
        InputStream is = null;
        ZipFile zipFile = null;
        try {
            // Opening the archive fails with an IOException if the file is missing or is not a
            // zip. That exception is wrapped by the outer catch.
            zipFile = new ZipFile(zipFilePath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            File file = new File(destDirPath);
            // Creates the destination and any missing parents. The result is not checked, so a
            // destination that cannot be created only fails later, when files are written.
            file.mkdirs();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryname = entry.getName();
                FileOutputStream fos = null;
                try {
                    if (entry.isDirectory()) {
                        String substring = entry.getName();
                        // Directory entry names end with "/". The slash is cut before resolving,
                        // so "a/b/" creates "a/b".
                        substring = substring.substring(0, substring.length() - 1);
                        File dir = resolveEntryFile(destDirPath, substring);
                        dir.mkdirs();
                        continue;
                    } else {
                        // Parent folders are made for names using either "\\" or "/" as separator.
                        // For "a/b/c.txt", the folder "a/b" is created before the file is written.
                        if (entryname.lastIndexOf("\\") != -1) {
                            resolveEntryFile(destDirPath, entryname.substring(0, entryname.lastIndexOf("\\"))).mkdirs();
                        }
                        if (entryname.lastIndexOf("/") != -1) {
                            resolveEntryFile(destDirPath, entryname.substring(0, entryname.lastIndexOf("/"))).mkdirs();
                        }
                    }
                    // resolveEntryFile throws when the name leaves the destination. That exception
                    // is caught below, so extraction stops at that entry.
                    File f = resolveEntryFile(destDirPath, entry.getName());
                    is = zipFile.getInputStream(entry);
                    // An existing file at this path is overwritten.
                    fos = new FileOutputStream(f);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The wrapped exception is caught again by the outer handler and wrapped once
                    // more, so any single entry failure ends the whole extraction.
                    throw new IOException("解压失败：" + e.toString());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("解压失败：" + e.toString());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 根据条目名称得到目标目录下的文件，条目路径必须位于目标目录之内
     */
    private static File resolveEntryFile(String destDirPath, String name) throws IOException {
        // The destination is made canonical so that "..", "." and symbolic links are resolved
        // before the two paths are compared.
        String basePath = new File(destDirPath + File.separator).getCanonicalPath();
        File target = new File(destDirPath + File.separator + name);
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/out2/x" from passing as inside
        // "/data/out". For a base of "/data/out", the name "a/b" gives "/data/out/a/b", which is
        // accepted, while "../etc/x" gives "/data/etc/x", which is refused.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // A name that resolves to the destination itself, such as ".", is also accepted.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("条目路径超出目标目录：" + name);
        }
        // The File returned is built from the name as given, not from its canonical form.
        return target;
    }
}
