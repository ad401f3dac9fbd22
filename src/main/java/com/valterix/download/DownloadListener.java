package com.valterix.download;

/*
 * 下载状态监听回调
 */
public interface DownloadListener {
    /*
    下载中，回调进度
     */
    void onProgress(int progress);

    /*
    下载成功
     */
    void onSuccess(DownloadTask downloadTask);

    /*
    下载失败
     */
    void onFailed();

    /**
     * 下载暂停
     */
    void onPaused();

    /**
     * 下载取消
     */
    void onCanceled();
}
