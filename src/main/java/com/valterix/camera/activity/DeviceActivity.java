/*
 * Hosts a device page in a web view that lives in MyApplication and is reused across launches of
 * this screen, and saves videos the page asks to download into the public Pictures/aTLi folder.
 * onCreate reads a DeviceBean plus ip, accessKey, url and fail extras, then either hands the bean
 * to the web view or loads a local page URL built from them. onResume attaches the shared view to
 * the web_view_content frame and wires its callbacks, and onPause detaches and pauses it, so the
 * view has one parent at a time. Screen orientation follows the model letter in the Wi-Fi SSID and
 * the firmware major version, and is re-evaluated when the page reports a version.
 */
package com.valterix.camera.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.app.MyApplication;
import com.valterix.camera.fragment.DownloadProgressDialog;
import com.valterix.camera.view.XwebView;
import com.valterix.log.L;
import com.valterix.tools.DownloadUtil;
import com.valterix.tools.FileUtil;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceActivity extends BaseActivity {
    public static final int RETURN_CODE = 0x29a;

    /**
     * Shared instance held by MyApplication; onCreate, onResume and onPause each re-read it so it
     * points at the application's current view.
     */
    private XwebView xwebView;
    private FrameLayout mainView = null;
    /**
     * Firmware major version parsed by setScreen; 0 means none has been parsed yet, and it keeps
     * its last value when a later version string is empty.
     */
    private int bigVersion = 0;

    private DeviceBean deviceBean;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setStatusBar();
        super.onConfigurationChanged(newConfig);
        Log.e("TAG", "onConfigurationChanged");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //Setting the status bar color
        setStatusBar();
    }

    /**
     * Removing the shared view from this frame lets onResume add it to a frame again, since a view
     * that still has a parent cannot be added to another.
     */
    @Override
    protected void onPause() {
        super.onPause();
        L.v("!!!=onPause");
        xwebView = ((MyApplication) getApplicationContext()).getXwebView();
        if (xwebView != null) {
            xwebView.minView();
            mainView.removeView(xwebView);
            xwebView.getWebView().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        xwebView = ((MyApplication) getApplicationContext()).getXwebView();
        if (xwebView != null) {

            // The listener is set again on every resume because the view is shared, so its
            // callbacks must reach the activity now showing it.
            xwebView.setOnWebViewListener(new XwebView.OnWebViewListener() {

                @Override
                public void onBackButtonClick() {
                }

                @Override
                public void onNotify(String str) {

                }

                @Override
                public void download(String downurl) {
                    // Download requests are moved onto the UI thread before downFile creates the
                    // dialog and starts the download.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downFile(downurl);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    finish();
                }

            });

            // Added to the frame after the listener is set and before maxView and the WebView's
            // resume.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            xwebView.setLayoutParams(params);
            mainView.addView(xwebView);
            xwebView.maxView();
            xwebView.getWebView().onResume();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        L.v("!!!=onDestroy");
        super.onDestroy();
    }

    /**
     * Set when the user cancels from the progress dialog, so a failure reported afterwards shows
     * no failure toast; downFile clears it at the start of each download.
     */
    private boolean isSelfancel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.v("[inpage:" + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        setStatusBar();
        mainView = findViewById(R.id.web_view_content);
        deviceBean = getIntent().getParcelableExtra("deviceBean");
        // Without a DeviceBean nothing else can run, so the screen shows a toast and closes before
        // reading the other extras.
        if (deviceBean == null) {
            Toasty.info(this, getString(R.string.PageException)).show();
            finish();
            return;
        }

        String ip = getIntent().getStringExtra("ip");
        String accessKey = getIntent().getStringExtra("accessKey");
        String url = getIntent().getStringExtra("url");
        // fail is 0 when the extra is absent.
        final int fail = getIntent().getIntExtra("fail", 0);
        String realUrl;
        realUrl = "file://" + url + "#/?ip=" + ip + "&key=" + accessKey;
        Log.v("atli", "realUrl:" + realUrl);
        //设置screen_oriention
        setScreen();
        deviceBean.getWifiSsid();
        //从application获取webview
        final MyApplication application = (MyApplication) getApplicationContext();
        // The first launch creates the view and stores it in the application; later launches reuse
        // it and only point it at this activity through setoThis.
        xwebView = application.getXwebView();
        if (xwebView == null) {
            xwebView = new XwebView(oThis);
            L.v("webView _重新生成了");
            xwebView.setId(R.id.web_view);
            application.setXwebView(xwebView);
        } else {
            L.v("webView _旧的对象");
            xwebView.setoThis(oThis);

        }
        // An empty firmware, a fail of 1 or a missing accessKey keeps the page URL from loading,
        // and only the bean is handed over through setDate; otherwise realUrl is loaded together
        // with the bean.
        if(TextUtils.isEmpty(deviceBean.getFirmware())||fail==1||accessKey==null) {
            xwebView.setDate(deviceBean);
        }else{
            if (!TextUtils.isEmpty(deviceBean.getFirmware()) || fail == 0) {
                xwebView.LoadUrl(realUrl, deviceBean);
            }
        }

        // A version reported by the page is stored on the bean, which onKeyDown later returns to
        // the caller, and orientation is recomputed because the major version may have changed.
        xwebView.setOnFirmwareVersionListener(new XwebView.OnFirmwareVersionListener() {
            @Override
            public void onGetVersion(String version1) {
                Log.v("howee", "设备界面的固件版本" + version1);
                deviceBean.setVersion(version1);
                setScreen();
            }
        });
    }

    /**
     * Picks the requested orientation from two single characters: the one after the first '-' in
     * the firmware version and the one after the first '-' in the Wi-Fi SSID.
     */
    private void setScreen() {
        String version = deviceBean.getVersion();
        Log.v("howee", "firmware-version_device" + version);
        if (version != null && !TextUtils.isEmpty(version)) {
            Log.v("howee", "firmware-version_device" + version.length());
            // "V-3.1" gives "3" and bigVersion 3. With no '-', indexOf is -1 and the first
            // character is taken instead; a non-digit there makes Integer.parseInt throw
            // NumberFormatException.
            String str1 = version.substring(version.indexOf("-") + 1, version.indexOf("-") + 2);
            Log.v("howee", "firmware-version" + str1);
            bigVersion = Integer.parseInt(str1);
            Log.v("howee", "firmware-version" + version.substring(0, 1));
        }

        String wifiSsid=deviceBean.getWifiSsid();
        // Same rule on the SSID, so "AB-P01" gives "P"; the SSID must be non-null and have at
        // least one character after its first '-'.
        String wifiModel = wifiSsid.substring(wifiSsid.indexOf("-") + 1, wifiSsid.indexOf("-") + 2);
        Log.v("howee", "firmware-mode" + wifiModel);

        // P and T models with a known firmware major version below 4 may rotate freely
        if(wifiModel.equals("P")||wifiModel.equals("T")){
            // Traced: for P or T, bigVersion 4 or more, bigVersion 0, or an empty version string
            // gets portrait, even if an earlier call left a non-zero bigVersion; only 1 to 3 is
            // left unspecified.
            if(bigVersion>=4){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else if(bigVersion==0||TextUtils.isEmpty(version)){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The web view gets the back key first; only when it does not consume it does the
            // activity put any known firmware version into a RESULT_OK intent and close, and with
            // no version finish runs without a result set here.
            if (!xwebView.onKeyDown(keyCode, event)) {
                String version = deviceBean.getVersion();
                if(!TextUtils.isEmpty(version)) {
                    Intent intent = new Intent();
                    intent.putExtra("version", version);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

        }
        return false;
    }

    AlertView alertView;

    /**
     * Builds one confirm-only alert on the first call and reuses it afterwards; it is made
     * non-cancelable on each show, so only the confirm button at position 0 dismisses it.
     */
    public void downlaodSuccess() {
        if (alertView == null) {
            alertView = new AlertView(null, getString(R.string.Download_success), null, new String[]{getString(R.string.confirm)}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0) {
                        alertView.dismiss();
                    }
                }
            });
        }
        alertView.show();
        alertView.setCancelable(false);
    }

    DownloadProgressDialog downloadProgressDialog;

    /**
     * Keeps the screen on while downloading; the success and failure callbacks both clear the
     * flag. The query is stripped before the saved-file name is derived, but the full URL is what
     * gets downloaded.
     */
    public void downFile(final String url) {
        L.v(url);
        oThis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                oThis.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        isSelfancel = false;
        String noQueryUrl = url;
        int idx = url.indexOf("?");
        // idx > 0 leaves a URL that starts with '?' unchanged.
        if (idx > 0) noQueryUrl = url.substring(0, idx);
        String target = getFileURl(noQueryUrl);
        L.v("fileURL:" + target);

        // For a derived name N, any file named N_ followed by anything counts as an earlier save,
        // matching the N_<yyMMddHHmmss>.mp4 names given on success; list returns null when the
        // folder does not exist, which counts as nothing saved.
        String[] saved = new File(target).getParentFile().list((dir, name) -> name.startsWith(new File(target).getName() + "_"));
        if (saved != null && saved.length > 0) {
            Toasty.info(oThis, getString(R.string.TheVideoAlreadyExists)).show();
        } else {
            // The dialog's button, posted to a Handler on the current thread's looper, dismisses
            // the dialog if it is showing, flags the cancel so no failure toast appears, and
            // cancels the download.
            downloadProgressDialog = new DownloadProgressDialog(oThis, getString(R.string.DownloadingVideo), new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                                downloadProgressDialog.dismiss();
                                L.v("下载失败");
                            }
                            isSelfancel = true;
                            DownloadUtil.get().cancel();
                        }
                    });
                }
            });
            downloadProgressDialog.isShowing();
            String finalNoQueryUrl = noQueryUrl;
            // Every download writes to the same temporary.mp4 in the aTLi folder; the file gets
            // its lasting name only on success.
            DownloadUtil.get().download(oThis, url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/aTLi", "temporary.mp4", new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String path) {
                    // Name N at local time to the second gives "N_" plus twelve digits plus
                    // ".mp4", the pattern the existence check looks for on the next request.
                    String mNowDate = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date());
                    String url2 = DownloadUtil.getNameFromUrl(finalNoQueryUrl);
                    String fileName = url2 + '_' + mNowDate + ".mp4";
                    FileUtil.renameTo(new File(path), fileName);
                    L.v("fileName=" + fileName);

                    getFileURl(finalNoQueryUrl);
                    // Toast, dialog and media-scan work are posted to the UI thread because this
                    // callback may arrive on another thread.
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.info(oThis, getString(R.string.DownloadCompleted)).show();
                            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                                downloadProgressDialog.dismiss();
                            }


                            String pathName = "";
                            try {
                                File file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/aTLi/");
                                if (!file2.mkdirs()) {
                                    file2.createNewFile();
                                }
                                pathName = file2.getAbsolutePath();
                            } catch (IOException e) {
                                L.v("创建文件夹失败" + fileName);
                                e.printStackTrace();
                            }
                            File file = new File(pathName, fileName);

                            // From KitKat on, the renamed file is scanned and a scan-file
                            // broadcast is sent with the URI the scan returns; older versions
                            // broadcast ACTION_MEDIA_MOUNTED for the whole folder.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // 通知图库更新
                                MediaScannerConnection.scanFile(DeviceActivity.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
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
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file1.getAbsoluteFile())));
                            }
                        }
                    });
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            oThis.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });

                }

                @Override
                public void onDownloading(int progress) {
                    downloadProgressDialog.setProgress(progress);
                }

                @Override
                public void onDownloadFailed(String filename) {
                    //不一定在主线程中执行的所以抽出来
                    if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadProgressDialog.dismiss();
                            }
                        });
                    }
                    // The file named by the callback is deleted whether the failure came from an
                    // error or from a user cancel.
                    FileUtil.deleteFile(new File(filename));
                    if (!isSelfancel) {
                        oThis.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.info(oThis, getString(R.string.DownloadFailed)).show();
                            }
                        });
                    }
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            oThis.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds Pictures/aTLi/ plus the name DownloadUtil.getNameFromUrl gives for the URL; the
     * folder is the one the download writes into.
     */
    private String getFileURl(String url) {
        String fileName = DownloadUtil.getNameFromUrl(url);
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/aTLi/" + fileName;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.v("回调" + requestCode);
        // Request 333 asks the web view to recheck whether the device is online; other codes are
        // ignored.
        switch (requestCode) {
            case 333:
                xwebView.isDeviceOnline();
                break;
            default:
                break;
        }
    }

    private void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21表示5.0
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Black status bar, navigation bar hidden and content fitted inside the system windows;
     * onCreate, onRestart and onConfigurationChanged each apply this again.
     */
    private void setStatusBar() {
        //隐藏虚拟按键
        ImmersionBar.with(this)
                .statusBarColor(R.color.black)
                .hideBar(BarHide.FLAG_HIDE_BAR)//设置虚拟导航隐藏/显示方式
                .fullScreen(false)
                .statusBarColorTransform(R.color.black)
                .fitsSystemWindows(true)
                .init();
    }

}
