/*
 * Runs one resumable HTTP download on an AsyncTask worker and reports back through
 * DownloadListener. doInBackground works out the target file, asks the server for the bytes after
 * those already on disk and streams the body. It checks the volatile pause and cancel flags before
 * each write. Its result code picks the listener call in onPostExecute. pauseDownload and
 * cancelDownload only set those flags, except that a cancel after the task has finished removes
 * the file and reports at once.
 */
package com.valterix.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.valterix.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one camera file into Pictures/aTLi/, named after the last path segment of the url.
 * A partial file left by a pause is continued with a Range request. The listener hears the
 * progress and the end on the main thread.
 */
public class DownloadTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Result codes returned by doInBackground; onPostExecute maps each to one listener call.
     */
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_PAUSED = 2;
    public static final int TYPE_CANCELED = 3;

    private DownloadListener listener;
    private volatile boolean isCanceled = false;
    private volatile boolean isPaused = false;
    /**
     * Starts below any real percentage, so the first update, even 0, is passed on.
     */
    private int lastProgress = -1;
    /**
     * Set by doInBackground and null until the task runs, which cancelDownload checks.
     */
    private File file;

    public DownloadTask(DownloadListener listener, Context context) {
        this.listener = listener;
    }

    public DownloadListener getListener() {
        return listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String downloadUrl = params[0];
        String path = downloadUrl.contains("?") ? downloadUrl.substring(0, downloadUrl.indexOf("?")) : downloadUrl;
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/aTLi/");
        folder.mkdirs();
        file = new File(folder, fileName);
        // The length already on disk is where the download resumes; with 0 the header reads
        // bytes=0-, which asks for the whole file.
        long downloadedLength = file.exists() ? file.length() : 0;
        L.v("下载到:" + file.getAbsolutePath() + " 已有:" + downloadedLength);

        Request request = new Request.Builder()
                .url(downloadUrl)
                .addHeader("Range", "bytes=" + downloadedLength + "-")
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // 416: the partial file is already whole
            if (response.code() == 416 && downloadedLength > 0) {
                return TYPE_SUCCESS;
            }
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                L.v("下载失败:" + response.code());
                return TYPE_FAILED;
            }
            // A server that ignores the Range header sends the whole file again
            boolean append = response.code() == 206;
            // Example: 1000 bytes on disk and a 206 reply carrying 500 bytes give done 1000 and
            // total 1500; a 200 reply restarts at 0 and overwrites.
            long done = append ? downloadedLength : 0;
            // contentLength is -1 when unknown; total then stays -1 and no progress is published.
            long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
            try (InputStream is = body.byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    // The flags are checked after each read and before the write, so the bytes of
                    // that read are dropped; a paused file ends at its last written chunk, which
                    // the next run measures and resumes from.
                    if (isCanceled) {
                        return TYPE_CANCELED;
                    }
                    if (isPaused) {
                        return TYPE_PAUSED;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // done is a long, so done * 100 cannot overflow an int before the
                        // division: 750 of 1500 gives 50.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            }
            // A cancel that arrives after the last read still reports canceled, and the finally
            // block deletes the file.
            return isCanceled ? TYPE_CANCELED : TYPE_SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException caused by a cancel is reported as canceled, not as failed.
            return isCanceled ? TYPE_CANCELED : TYPE_FAILED;
        } finally {
            // Runs on every exit, including the early returns inside the loop, after the
            // try-with-resources has closed the streams and the response.
            if (isCanceled) {
                file.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int progress = values[0];
        // Equal or lower values are dropped, so the listener sees each percentage once and never a
        // step back.
        if (progress > lastProgress) {
            listener.onProgress(progress);
            lastProgress = progress;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        switch (status) {
            case TYPE_SUCCESS:
                listener.onSuccess(this);
                break;
            case TYPE_FAILED:
                listener.onFailed();
                break;
            case TYPE_PAUSED:
                listener.onPaused();
                break;
            case TYPE_CANCELED:
                listener.onCanceled();
                break;
            default:
                break;
        }
    }

    public void pauseDownload() {
        // The worker reads this before its next write; onPaused then follows from onPostExecute.
        isPaused = true;
    }

    /**
     * A running download stops and deletes its file; one that already stopped (paused or failed)
     * deletes what it left at once.
     */
    public void cancelDownload() {
        isCanceled = true;
        // A running task leaves the deletion to the finally block in doInBackground; only a
        // finished one deletes and reports here.
        if (getStatus() == Status.FINISHED && file != null) {
            file.delete();
            listener.onCanceled();
        }
    }
}
