package com.valterix.tools;

import android.content.Context;
import android.text.TextUtils;

import com.valterix.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Downloads a URL into a file and uploads a file to a URL. The listener and callback are called on
 * OkHttp's thread.
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    private Call downloadCall;

    private DownloadUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * Saves to getExternalFilesDir(null)/subDir/fileName, or to getExternalFilesDir(null)/fileName
     * when subDir is null. An absolute subDir is used as the folder itself. A failed or cancelled
     * download reports the same path, so the caller can delete what was written.
     */
    public void download(Context context, String url, String subDir, String fileName, final OnDownloadListener listener) {
        File dir = context.getExternalFilesDir(null);
        if (subDir != null) {
            dir = new File(subDir).isAbsolute() ? new File(subDir) : new File(dir, subDir);
        }
        dir.mkdirs();
        final File file = new File(dir, fileName);
        L.v("download:" + url + " -> " + file.getAbsolutePath());
        Request request = new Request.Builder().url(url).get().build();
        downloadCall = okHttpClient.newCall(request);
        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.v("download failed:" + e.getMessage());
                listener.onDownloadFailed(file.getAbsolutePath());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    long total = r.body().contentLength();
                    long sum = 0;
                    int lastProgress = -1;
                    byte[] buf = new byte[8192];
                    int len;
                    try (InputStream is = r.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (total > 0 && (int) (sum * 100 / total) != lastProgress) {
                                lastProgress = (int) (sum * 100 / total);
                                listener.onDownloading(lastProgress);
                            }
                        }
                        fos.flush();
                    }
                } catch (IOException e) {
                    L.v("download failed:" + e.getMessage());
                    listener.onDownloadFailed(file.getAbsolutePath());
                    return;
                }
                listener.onDownloadSuccess(file.getAbsolutePath());
            }
        });
    }

    /** Cancels the running download; its listener then gets onDownloadFailed. */
    public void cancel() {
        if (downloadCall != null) {
            downloadCall.cancel();
        }
    }

    /**
     * POSTs the file at localPath to url as the request body, with type as its Content-Type
     * (application/octet-stream when type is empty or not a media type). A non-null
     * progressListener is told how many bytes have been sent.
     */
    public void uploadFile(String localPath, String url, String type, Callback callback, ProgressBody.ProgressListener progressListener) {
        MediaType mediaType = TextUtils.isEmpty(type) ? null : MediaType.parse(type);
        if (mediaType == null) {
            mediaType = MediaType.parse("application/octet-stream");
        }
        RequestBody body = RequestBody.create(mediaType, new File(localPath));
        if (progressListener != null) {
            body = new ProgressBody(body, progressListener);
        }
        L.v("uploadFile:" + localPath + " -> " + url);
        Request request = new Request.Builder().url(url).post(body).build();
        okHttpClient.newCall(request).enqueue(callback);
    }

    /** The last path segment: "http://h/a/b.mp4" gives "b.mp4". */
    public static String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static boolean fileIsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed(String path);
    }
}
