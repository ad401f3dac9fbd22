/*
 * Runs downloads as a foreground service: clients bind, receive a DownloadBinder and call it to
 * start, pause or restart, or cancel a DownloadBean. Each start adds the bean to mData, wraps it
 * in a DownloadListener_s and runs a DownloadTask on the bean's URL with an access token appended;
 * the task reports back through that listener. The listener updates the bean's status and
 * progress, refreshes a notification keyed by the bean id and forwards the bean to the registered
 * DataCallback. getDownload links beans to tasks by matching URLs, and the service stops itself
 * when a success leaves no tasks in the list.
 */
package com.valterix.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.valterix.camera.R;
import com.valterix.camera.activity.DownloadActivity;
import com.valterix.camera.app.MyApplication;
import com.valterix.log.L;
import com.valterix.net.DeviceHTTPUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 下载的后台服务，用于暂停、恢复、取消、开始新下载
 */
public class DownloadService extends Service {
    /**
     * Channel used only for the placeholder foreground notification built in onCreate and onStart;
     * per-download notifications use a separate channel created in getNotification.
     */
    public static final String CHANNEL_ID_STRING = "nyd001";
    private static final String UPLOAD_FILE = "com.example.statistic.action.UPLOAD_FILE";
    //需要下载的URL
    private static String loadUrlPath = "";

    private MyApplication app;
    public ArrayList<DownloadBean> getmData() {
        return mData;
    }

    public void setmData(ArrayList<DownloadBean> mData) {
        this.mData = mData;
    }

     //下载项数据的所有队列
    private ArrayList<DownloadBean> mData = new ArrayList<DownloadBean>();
    //下载任务的所有队列
    private ArrayList<DownloadTask> downloadTasksList = new ArrayList<DownloadTask>();

    /**
     * Single binder instance handed to every client in onBind, giving them the service and the
     * download controls.
     */
    private DownloadBinder mBinder = new DownloadBinder();

    public ArrayList<DownloadTask> getDownloadTasksList() {
        return downloadTasksList;
    }

    public void setDownloadTasksList(ArrayList<DownloadTask> downloadTasksList) {
        this.downloadTasksList = downloadTasksList;
    }

    /**
     * On API 26 and above a service started in the foreground must call startForeground, so a
     * channel and an empty notification under id 1000 are set up as soon as the service is
     * created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先创建一个channel，名称叫test，重要等级为非常重要
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING,
                    "test", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //在设置里面创建test通知
            manager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(),
                    CHANNEL_ID_STRING);
            Notification notification = builder.build();
            //以前台服务运行
            startForeground(1000, notification);
        }
    }

    /**
     * Repeats the onCreate setup on each start, registering the same channel id again with a
     * different display name and posting the same id 1000 notification.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先创建一个channel，名称叫aTLi下载服务，重要等级为非常重要
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING,
                    "aTLi下载服务", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //在设置里面创建该通知
            manager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(),
                    CHANNEL_ID_STRING);
            Notification notification = builder.build();
            //以前台服务运行
            startForeground(1000, notification);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true removes the foreground notification together with the foreground state.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    //根据下载的bean获取对应的下载任务
    public DownloadTask getDownload(DownloadBean downloadBean) {
        // Matches by URL through the bean held by each task's listener; the cast works because
        // every task created in this class gets a DownloadListener_s. Returns the first match, or
        // null when no task has that URL.
        for (int i = 0; i < downloadTasksList.size(); i++) {
            if (TextUtils.equals(((DownloadListener_s) downloadTasksList.get(i).getListener()).getDownloadBean().getUrl(), downloadBean.getUrl())) {
                return downloadTasksList.get(i);
            }
        }
        return null;
    }


    public class DownloadBinder extends Binder {

        public DownloadService getService() {
            return DownloadService.this;
        }

        /**
         * The bean is added to mData before the task list is checked, and its status is set to
         * DOWNLOAD_WAIT only after the task has been started.
         */
        public void startDownload(DownloadBean downloadBean) {
            DownloadTask downloadTask;
            mData.add(downloadBean);
            if (downloadTasksList != null) {
                L.v("下载的地址："+downloadBean.getUrl());
                downloadTask = new DownloadTask(new DownloadListener_s(downloadBean), getBaseContext());
                downloadTasksList.add(downloadTask);
                //日志中不输出access_token
                L.v("下载的总路径"+downloadBean.getUrl());
                // The token is looked up in DeviceHTTPUtil.tokenBeanHashMap by the device's WiFi
                // SSID and appended as a query parameter, so the bean must carry a DeviceBean
                // whose SSID already has an entry.
                downloadTask.execute(downloadBean.getUrl()+"?access_token="+DeviceHTTPUtil.tokenBeanHashMap.get(downloadBean.getDeviceBean().getWifiSsid()).getAccess_token());
                // Uses the bean id as the foreground notification id and passes the task count as
                // the progress value; with two tasks in the list the new notification shows 2%.
                startForeground(downloadBean.getId(), getNotification(downloadBean.getFileName() + getString(R.string.Downloading), downloadTasksList.size()));
                downloadBean.setStatus(DownloadBean.DOWNLOAD_WAIT);
            }
        }

        /**
         * Chooses what to do from the bean's current status: DOWNLOAD_PAUSE asks the existing task
         * to pause; DOWNLOAD_WAIT drops the task from the list and starts a new one for the same
         * bean with a fresh token lookup; any other status, or no matching task, does nothing.
         */
        public void pauseDownload(DownloadBean downloadBean) {
            DownloadTask downloadTask;
            if (downloadTasksList != null) {
                downloadTask = getDownload(downloadBean);
                if (downloadTask != null) {
                    L.v("download_停止=" + downloadBean.getId()+ " status:" +downloadBean.getStatus());
                    if (downloadBean.getStatus() == DownloadBean.DOWNLOAD_PAUSE) {
                        L.v("pauseDownload");
                        downloadTask.pauseDownload();
                    }else if (downloadBean.getStatus() == DownloadBean.DOWNLOAD_WAIT) {
                        L.v("restartDownload");
                        downloadTasksList.remove(downloadTask);
                        DownloadTask newTask = new DownloadTask(new DownloadListener_s(downloadBean), getBaseContext());
                        downloadTasksList.add(newTask);
                        newTask.execute(downloadBean.getUrl()+"?access_token="+DeviceHTTPUtil.tokenBeanHashMap.get(downloadBean.getDeviceBean().getWifiSsid()).getAccess_token());
                    }
                }
            }
        }


        /**
         * With a running task, cancels it and removes both the task and the bean from their lists.
         * Without one, it deletes any leftover file in the public Downloads directory and clears
         * the bean's notification.
         */
        public void cancelDownload(DownloadBean downloadBean) {
            DownloadTask downloadTask;
            if (downloadTasksList != null) {
                downloadTask = getDownload(downloadBean);
                if (downloadTask != null) {
                    L.v("download_取消=" + downloadBean.getId());
                    downloadTask.cancelDownload();
                    downloadTasksList.remove(downloadTask);
                    mData.remove(downloadBean);
                } else {
                    if (downloadBean != null) {
                        String url = downloadBean.getUrl();
                        // lastIndexOf keeps the leading slash, so a URL ending in "/a/b.mp4" gives
                        // "/b.mp4" and directory + fileName becomes ".../Download/b.mp4".
                        String fileName = url.substring(url.lastIndexOf("/"));
                        String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                        File file = new File(directory + fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        getNotificationManager().cancel(downloadBean.getId());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopForeground(STOP_FOREGROUND_REMOVE);
                        }
                    }
                }
            }
        }
    }


    //后台下载
    class DownloadListener_s implements DownloadListener {
        /**
         * One listener per task, bound to one bean; getDownload relies on this bean to find a task
         * from its URL.
         */
        private DownloadBean downloadBean;

        public DownloadBean getDownloadBean() {
            return downloadBean;
        }

        public void setDownloadBean(DownloadBean downloadBean) {
            this.downloadBean = downloadBean;
        }

        public DownloadListener_s(DownloadBean downloadBean) {
            this.downloadBean = downloadBean;
        }

        /**
         * Every progress tick re-posts the notification under the bean id; the status is set to
         * DOWNLOAD and reported only when a DataCallback is registered.
         */
        @Override
        public void onProgress(int progress) {
            downloadBean.setProgress(progress);
            getNotificationManager().notify(downloadBean.getId(), getNotification(downloadBean.getFileName() + getString(R.string.Downloading), progress));
            if (dataCallback != null) {
                downloadBean.setStatus(DownloadBean.DOWNLOAD);
                dataCallback.dataChanged(downloadBean);
            }
            L.v("download_正在下载=" + downloadBean.getId());
        }

        /**
         * Removes the finished task and, when none remain, clears mData and stops the service. It
         * then swaps the download notification for a completion one, asks the media scanner to
         * index the file under Pictures/aTLi and reports DOWNLOAD_OVER.
         */
        @Override
        public void onSuccess(DownloadTask downloadTask) {
            if (downloadTasksList != null) {
                downloadTasksList.remove(downloadTask);
            }
            L.v("download__还剩下" + downloadTasksList.size());
            if (downloadTasksList.size() == 0) {
                mData.clear();
                Intent intent = new Intent(DownloadService.this, DownloadService.class);
                stopService(intent);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            }
            getNotificationManager().cancel(downloadBean.getId());
            // Progress -1 makes getNotification leave out the percentage text and the bar.
            getNotificationManager().notify(downloadBean.getId(),getNotification(downloadBean.getFileName() + getString(R.string.DownloadCompleted), -1));
            L.v("成功！" + downloadBean.getId());
            String url = downloadBean.getUrl();
            String fileName = url.substring(url.lastIndexOf("/"));

            File folder;
            String path;
            try {
                folder = new File(Environment.getExternalStoragePublicDirectory(Environment
                        .DIRECTORY_PICTURES)
                        .getPath() + "/aTLi/");
                // mkdirs also returns false when the folder already exists; createNewFile on an
                // existing path then returns false without throwing, so path still points at the
                // folder.
                if (!folder.mkdirs()) {
                    folder.createNewFile();
                }
                path = folder.getAbsolutePath();
            } catch (IOException e) {
                L.v("创建文件夹失败" + fileName);
                e.printStackTrace();
                path = "";
            }
            File file = new File(path, fileName);
            L.v("下载保存文件地址="+file.getAbsolutePath());
            // From KitKat the file is scanned directly and, once indexed, a scan-file broadcast
            // carries the resulting content Uri; older releases instead broadcast a media-mounted
            // event for the parent directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(DownloadService.this,
                        new String[]{file.getAbsolutePath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                mediaScanIntent.setData(uri);
                                sendBroadcast(mediaScanIntent);
                            }
                        });
            } else {
                String relationDir = file.getParent();
                File file1 = new File(relationDir);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.fromFile(file1.getAbsoluteFile())));
            }
            // Set after the scan is requested; the scan callback runs asynchronously, so the
            // status can reach the callback before indexing ends.
            downloadBean.setStatus(DownloadBean.DOWNLOAD_OVER);
            dataCallback.dataChanged(downloadBean);
        }

        /**
         * Marks the bean DOWNLOAD_ERROR, leaves the foreground state and re-posts the notification
         * as a failure without a progress bar; the task stays in downloadTasksList.
         */
        @Override
        public void onFailed() {
            downloadBean.setStatus(DownloadBean.DOWNLOAD_ERROR);
            dataCallback.dataChanged(downloadBean);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            }
            getNotificationManager().notify(downloadBean.getId(), getNotification(downloadBean.getFileName() + getString(R.string.DownloadFailed), -1));
        }

        /**
         * Only records the status and notifies the callback; the notification keeps its last
         * progress.
         */
        @Override
        public void onPaused() {
            downloadBean.setStatus(DownloadBean.DOWNLOAD_PAUSE);
            dataCallback.dataChanged(downloadBean);
        }

        /**
         * Records DOWNLOAD_CANCEL and leaves the foreground state; cancelDownload removes the task
         * and bean from the lists itself.
         */
        @Override
        public void onCanceled() {
            downloadBean.setStatus(DownloadBean.DOWNLOAD_CANCEL);
            dataCallback.dataChanged(downloadBean);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            }
        }

    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Builds a silent per-download notification that opens DownloadActivity when tapped. The title
     * keeps only the text after its last underscore: "cam1_clip.mp4 Downloading" becomes "clip.mp4
     * Downloading", and a title without an underscore stays whole because lastIndexOf gives -1.
     */
    private Notification getNotification(String title, int progress) {
        if (!TextUtils.isEmpty(title) ) {
            title = title.substring(title.lastIndexOf("_") + 1);   //取最后一个下划线之后的部分
        } else {
            title = "";
        }

        NotificationCompat.Builder builder;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String packageName = "com.valterix.camera";
        // The channel id is the package name and is created on every call; the channel turns off
        // lights, badge, vibration and sound so frequent progress updates stay quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Channel One";
            NotificationChannel channel = new NotificationChannel(packageName,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setVibrationPattern(new long[]{0});
            /*静音*/
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(this, DownloadActivity.class);
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there; earlier releases use FLAG_ONE_SHOT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        builder = new NotificationCompat.Builder(this);
        builder.setChannelId(packageName);
        // Keeps repeated notify calls on the same id from alerting again.
        builder.setOnlyAlertOnce(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        // A progress of 0 or -1 shows only the title; positive values show "n%" and a determinate
        // bar out of 100.
        if (progress > 0) {
            builder.setContentText(progress + "%");
            builder.setProgress(100, progress, false);
        }
        return builder.build();
    }


    /**
     * Creates saveDir under the external storage root if needed and returns its absolute path; if
     * the directory already exists, createNewFile returns false and the path is still returned.
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(android.os.Environment.getExternalStorageDirectory(), saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    /**
     * Set by clients through setDataCallback; stays null until then, and onProgress skips it in
     * that case.
     */
    DataCallback dataCallback = null;

    public void setDataCallback(DataCallback cb) {
        dataCallback = cb;
    }

    public DataCallback getDataCallback() {
        return dataCallback;
    }

    /**
     * Receives the bean after each status change coming from a download task.
     */
    public interface DataCallback {
        public void dataChanged(DownloadBean downloadBean);

    }
}
