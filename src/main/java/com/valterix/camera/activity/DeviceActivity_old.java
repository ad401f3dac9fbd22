/*
 * Shows a camera device's web pages in a WebView and gives those pages a JavaScript bridge named
 * "valterixControl". Through the bridge a page can store values per SSID, update or delete saved
 * devices, open other screens, reconnect, upload firmware, and download or share videos. onCreate
 * saves the SSID, password and key from the intent. If the saved device list already has a version
 * for that SSID, it starts a 30-second timeout that only the page's notify call stops.
 * MyWebViewClient keeps a stack of visited URLs that the back key walks. Bridge methods run on a
 * WebView background thread, so most of them post their view and storage work with runOnUiThread.
 */
package com.valterix.camera.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.log.L;
import com.valterix.tools.DownloadUtil;
import com.valterix.tools.FileUtil;
import com.valterix.tools.SPUtil;
import com.valterix.utils.DeviceTools;
import com.valterix.utils.ListDataSave;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.progressview.CustomProgressDialog2;

import es.dmoral.toasty.Toasty;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceActivity_old extends BaseActivity {

    /**
     * Main WebView for device pages. onDestroy sets it to null, so callbacks that arrive late
     * check for null before loading script into it.
     */
    private WebView webView;
    /**
     * Kept as a field so the back key can read this client's URL stack.
     */
    private MyWebViewClient webViewClient;
    private ImageView buttonMenu;

    /**
     * The WebView's parent. showErrorPage swaps its children for the error layout. The cast in
     * onCreate requires the layout to keep the WebView inside a FrameLayout.
     */
    private FrameLayout webParentView;
    /**
     * Inflated once by initErrorPage and reused each time the error page is shown.
     */
    private View mErrorView;
    /**
     * Second WebView with its own bridge instance and its own JS alert, confirm and prompt
     * handling. In this class it is only configured and torn down.
     */
    private WebView webViewHide;
    /**
     * Horizontal progress dialog for the running download. Each download that starts in downFile
     * replaces it.
     */
    ProgressDialog progressDialog;
    /**
     * While this is true, showErrorPage returns without touching the views, so the error layout
     * never replaces the WebView.
     */
    private boolean isWebViewDbug = true;
    /**
     * The last JS alert or prompt dialog from webChromeClient. onPause and onDestroy dismiss it.
     */
    AlertDialog dialog;
    /**
     * Page-load indicator. It is shown when a page starts or the load times out, hidden when a
     * page finishes, and fed 0–100 by onProgressChanged.
     */
    private ProgressBar progressBar;
    /**
     * Created only when the saved device has a version. It is cancelled by the timeout task
     * itself, by the bridge's notify, or in onDestroy.
     */
    private Timer timer;
    /**
     * 1000*30 = 30000 ms, the delay before the timeout dialog appears.
     */
    private long timeout =1000*30;
    /**
     * Device base URL from the intent. downloadVideo drops its last character before appending a
     * page path, so it is expected to end with a separator.
     */
    public String url = "";
    /**
     * ssid is the last argument to every SPUtil read and write in this class, so all of them use
     * one store per device. updatePwd replaces pwd and key in memory.
     */
    String ssid = "";
    String pwd = "";
    String key = "";
    /**
     * Value read from the "atli" store and copied under this SSID as LatestFirmware, where the
     * page can read it with getValue.
     */
    String firmware="";
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onConfigurationChanged(newConfig);
        Log.e("TAG", "onConfigurationChanged");

    }


    protected void onStart() {
        super.onStart();
    }

    /**
     * Timeout dialog built by alertLodingError. Its button listener reads this field to dismiss
     * it.
     */
    AlertView alertViewLoging;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_old);

        // getStringExtra returns null when an extra is missing. A null url then takes the fallback
        // branch below, and a null ssid matches only saved devices with a null SSID.
        url = getIntent().getStringExtra("url");
        Log.v("url=","url="+url);
        ssid = getIntent().getStringExtra("ssid");
        pwd = getIntent().getStringExtra("pwd");
        key = getIntent().getStringExtra("key");

            // Finds the first saved device whose SSID equals this one; the break stops the search
            // even when that device has no version. A version is written by the bridge's
            // putValue("CurrentFirmware", ...). So the waiting dialog and the timeout are armed
            // only for devices whose page has reported firmware before.
            ArrayList<DeviceBean> deviceBeanArrayList = (ArrayList<DeviceBean>) new ListDataSave(oThis.getApplicationContext(), "cameraList").getObjectList("javaBean", DeviceBean.class);
            for(int i = 0;i<deviceBeanArrayList.size();i++){
                if(TextUtils.equals(deviceBeanArrayList.get(i).getWifiSsid(),ssid)){
                    if(!TextUtils.isEmpty(deviceBeanArrayList.get(i).getVersion())){
                        L.v("test="+deviceBeanArrayList.get(i).getVersion());
                        showWaitingDialog();
                        timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                oThis.runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        // Runs after the 30 s delay unless notify cancelled the
                                        // timer first. It swaps the waiting dialog for the "load
                                        // timed out" alert and cancels the timer from the UI
                                        // thread.
                                        alertLodingError();
                                        closeWaitingDialog();
                                        progressBar.setVisibility(View.VISIBLE);
                                        timer.cancel();
                                        timer.purge();
                                    }
                                });
                            }
                        };
                        // The first run comes after timeout ms, and after that the task repeats
                        // every 10 ms until timer.cancel() runs. Here that happens in the runnable
                        // the task posts, or earlier through notify or onDestroy.
                        timer.schedule(timerTask, timeout, 10);
                    }
                    break;
                }
            }

        Log.v("mainActivity","key="+ssid);

        // Stores the intent's credentials under this SSID, so bridge getValue calls with the
        // header SSID, PASSWORD or KEY return them to the page.
        SPUtil.putString(oThis, "SSID", ssid, ssid);
        SPUtil.putString(oThis, "PASSWORD", pwd, ssid);
        SPUtil.putString(oThis, "KEY", key, ssid);
        firmware = SPUtil.getString(oThis, "firmware", "", "atli");
        SPUtil.putString(oThis, "LatestFirmware", firmware, ssid);

        // Toasty's shared config is applied globally, so every later toast uses mainColor with
        // white monospace 14 text, not just those from this screen.
        Toasty.Config.getInstance()
                .setErrorColor(getResources().getColor(R.color.mainColor))
                .setInfoColor(getResources().getColor(R.color.mainColor))
                .setSuccessColor(getResources().getColor(R.color.mainColor))
                .setWarningColor( getResources().getColor(R.color.mainColor))
                .setTextColor(getResources().getColor(R.color.white))
                .tintIcon(false)
                .setToastTypeface(Typeface.MONOSPACE)
                .setTextSize(14)
                .apply();

        buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        webView = (WebView) findViewById(R.id.webView);
        webViewHide = (WebView) findViewById(R.id.webViewHide);
        // The hidden WebView gets its own JsInteration instance under the same name, so pages
        // loaded into it can call the same bridge methods.
        webViewHide.getSettings().setJavaScriptEnabled(true);
        webViewHide.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewHide.addJavascriptInterface(new JsInteration(), "valterixControl");
        webViewHide.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(oThis);
                builder1.setTitle("Alert");
                builder1.setMessage(message);
                builder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {  result.confirm(); }
                });
                builder1.setCancelable(false);
                builder1.create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(oThis);
                b.setTitle("Confirm");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {   result.confirm();   }
                });
                b.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {  result.cancel();  }
                        });
                b.create().show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                return true;

            }

        });
        String keepAliveUrl = url + "keepalive.html";
        L.v("隐藏webView加载过程="+keepAliveUrl);
        // Like buttonMenu below, this restarts the activity with an intent that has no extras and
        // then finishes. The new instance therefore gets null url, ssid, pwd and key and loads the
        // fallback address.
        findViewById(R.id.test_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(oThis, DeviceActivity_old.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                finish();
            }
        });
        webParentView = (FrameLayout) webView.getParent();
        // 初始化错误页面
        initErrorPage();

        buttonMenu.setTag(false);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(oThis, DeviceActivity_old.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                finish();
            }
        });


        // The settings below let the page run scripts, open windows and read files. Overview mode
        // together with the wide viewport fits the page to the screen width.
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView.getSettings().setJavaScriptEnabled(true);//可用JS
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许在JS中打开新窗口
        webView.getSettings().setAllowFileAccess(true);//允许访问文件
        webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认编码
        webView.getSettings().setLoadWithOverviewMode(true);//自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(webChromeClient);

        webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);
        // Every page loaded in this WebView, from any origin, can call the bridge methods through
        // valterixControl.
        webView.addJavascriptInterface(new JsInteration(), "valterixControl");
        // A null or empty url shows a toast and loads a fixed fallback address instead.
        if(TextUtils.isEmpty(url)){
            Toasty.info(this, "设备返回的地址为空！").show();
            webView.loadUrl("http://192.168.100.1");
        }else{
            webView.loadUrl(url);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                }
            });
        }
    }

    /**上传固件文件
     *
     * @param downPath
     * @param fileName
     */
    public void upFirmware(String downPath, String fileName) {
        // The source path is read from the "atli" store under "downPath". The bridge's downPath
        // and fileName go to uploadFile alongside it. The page learns the result through its
        // global uploadDone function: 0 on success, or the quoted error message on failure.
        String upFile = SPUtil.getString(oThis, "downPath", "", "atli");
        DownloadUtil.get().uploadFile(upFile, downPath, fileName, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp callbacks run on a background thread, so the dialog and the script call
                // are posted to the UI thread. The one button, "返回", dismisses the dialog and
                // finishes the activity.
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertViewLoging2 = new AlertView("", e.toString(), null, new String[]{"返回"}, null, oThis, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                switch (position) {
                                    case 0:
                                        alertViewLoging2.dismiss();
                                        finish();
                                        break;
                                    case 1:
                                        alertViewLoging2.dismiss();
                                        break;
                                }
                            }
                        });


                            alertViewLoging2.show();
                            // After onDestroy webView is null, so a response that arrives late
                            // only shows the dialog.
                            if(webView==null) return;
                            // JSONObject.quote turns the message into a JS string literal. Quotes
                            // or line breaks in it therefore can't break the javascript: URL. For
                            // example, "HTTP 500" becomes javascript:uploadDone("HTTP 500").
                            webView.loadUrl("javascript:uploadDone(" + JSONObject.quote(e.getMessage()) + ")");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Any status outside 200–299 goes through onFailure as "HTTP <code>". A 404, for
                // example, shows the error dialog and calls uploadDone("HTTP 404").
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(webView==null) return;
                        webView.loadUrl("javascript:uploadDone(0)");

                    }
                });
            }
        }, null);

    }

    /**
     * 修改密码接口
     * @param facility 设备名
     * @param newPwd
     * @param newKey
     */
    public void updatePwd(String facility, String newPwd, String newKey){
        // Posted to the UI thread because the bridge calls it from a WebView thread. An empty or
        // null facility changes nothing. Otherwise the saved device whose SSID equals facility
        // gets the new password and key, and the list is saved only when such a device exists. The
        // preferences and in-memory fields for this screen's ssid are updated either way.
        oThis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(facility)){
                    ListDataSave dataSave = new ListDataSave(oThis, "cameraList");
                    ArrayList<DeviceBean> deviceBeanArrayList = (ArrayList<DeviceBean>) dataSave.getObjectList("javaBean", DeviceBean.class);
                    DeviceBean device = getCurrentDeviceBean(deviceBeanArrayList, facility);
                    if(device!=null){
                        device.setWifiPwd(newPwd);
                        device.setWifiKey(newKey);
                        dataSave.setDataList("javaBean",deviceBeanArrayList);
                    }
                    SPUtil.putString(oThis, "SSID", ssid, ssid);
                    SPUtil.putString(oThis, "PASSWORD", newPwd, ssid);
                    SPUtil.putString(oThis, "KEY", newKey, ssid);
                    pwd = newPwd;
                    key = newKey;
                }
            }
        });

    }

    /**
     * 删除设备
     * @param facility
     */
    public void deleteFacility(String facility){
        // Removes the first saved device whose SSID equals facility. The list is written back even
        // when nothing matched, in which case its content is unchanged.
        oThis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListDataSave dataSave = new ListDataSave(oThis, "cameraList");
                ArrayList<DeviceBean> deviceBeanArrayList = (ArrayList<DeviceBean>) dataSave.getObjectList("javaBean", DeviceBean.class);
                DeviceBean device = getCurrentDeviceBean(deviceBeanArrayList, facility);
                if(device!=null){
                    deviceBeanArrayList.remove(device);
                }
                dataSave.setDataList("javaBean", deviceBeanArrayList);

            }
        });
    }

    /**
     * 跳转页面
     * @param pageUrl 页面名
     *                DeviceListPage 设备列表页
     *                ResetPage 重置页
     *                ConnectHelpPage 连接帮助页
     */
    public void startPage(String pageUrl){
        // Only three names are recognised, and any other name does nothing. DeviceListPage opens
        // the device list and finishes this screen. ResetPage opens the same list but keeps this
        // screen on the stack. ConnectHelpPage opens the help screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.equals("DeviceListPage",pageUrl)){
                    Intent i = new Intent(oThis, DeviceListActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
                }else if(TextUtils.equals("ResetPage",pageUrl)){
                    Intent i = new Intent(oThis, DeviceListActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }else if(TextUtils.equals("ConnectHelpPage",pageUrl)){
                    Intent i = new Intent(oThis, HelpActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }
            }
        });

    }

    /**
     * 连接设备
     * @param ssid
     * @param pwd
     */
    public void connectDevice(String ssid, String pwd){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceTools deviceTools = new DeviceTools(oThis);
                DeviceBean bean = new DeviceBean();
                bean.setWifiSsid(DeviceActivity_old.this.ssid);
                bean.setWifiPwd(DeviceActivity_old.this.pwd);
                bean.setWifiKey(DeviceActivity_old.this.key);
                deviceTools.setConnectionListener(new DeviceTools.OnConnectionListener() {
                    @Override
                    public void onSucceed(DeviceBean device, int type) {
                        Intent intent = new Intent(oThis, DeviceActivity_old.class);
                        intent.putExtra("url",device.getPresentationURL());
                        intent.putExtra("ssid", device.getWifiSsid());
                        intent.putExtra("pwd", device.getWifiPwd());
                        intent.putExtra("key", device.getWifiKey());
                        startActivity(intent);
                        oThis.finish();
                    }

                    @Override
                    public void onError(String msg) {
                        showError();
                    }

                    @Override
                    public void reconnection(DeviceBean device) {

                    }

                    @Override
                    public void onLost(String ssid) {
                    }
                });

                // Connects with the SSID and password the page passed in and an empty key. On
                // success a fresh instance of this activity starts with the device's presentation
                // URL and credentials, and this one finishes. On error a "connection failed" alert
                // is shown.
                DeviceBean deviceBean = new DeviceBean();
                deviceBean.setWifiSsid(ssid);
                deviceBean.setWifiPwd(pwd);
                deviceBean.setWifiKey("");
                deviceTools.connectDevice(deviceBean);
            }
        });

    }

    AlertView alertView;
    /**
     * The alert is built on the first failure and reused afterwards. Its single button only
     * dismisses it.
     */
    public void showError() {
        if (alertView == null) {
            alertView =new AlertView("", "连接失败！", null, new String[]{"确定"}, null, oThis, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o,int position) {
                switch (position) {
                    case 0:
                        alertView.dismiss();
                        break;
                }
            }
            });
        }
        alertView.show();
        alertView.setCancelable(true);
    }

    /**
     * Handles page titles, progress and JS dialogs for the main WebView only.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        /**
         * 网页标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Below API 23 the error is detected from the page title. A title containing "404",
            // "500" or "Error" blanks the page and calls showErrorPage. A title such as "Server
            // Error 500" matches.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 6.0以上不需要处理
                if (title.contains("404")
                        || title.contains("500")
                        || title.contains("Error")) {
                    view.loadUrl("about:blank");// 避免出现默认的错误界面
                    showErrorPage();
                }
            }

            Log.i("WebPage", "网页标题:" + title);


        }


        /**
         * 网页加载进度
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        /**
         * 处理Alert对话框
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // result.confirm() is called right after show, so the script keeps running without
            // waiting for OK. The key listener swallows every key, including back, so users can
            // close the dialog only with OK.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("对话框").setMessage(message).setPositiveButton("确定", null);

            //屏蔽所有按键
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            //禁止响应按back键的事件
            builder.setCancelable(false);

            dialog = builder.create();
            dialog.show();

            // 按钮没有绑定事件，直接confirm
            result.confirm();

            return true;
        }


        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            // OK confirms, and the neutral "取消" button or a cancel both resolve the result with
            // cancel, so the script always gets an answer. Back is swallowed by the key listener.
            // This dialog isn't stored in the dialog field, so onPause doesn't dismiss it.
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());

            localBuilder.setTitle("对话框").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });

            localBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });

            //屏蔽所有按键
            localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            localBuilder.create().show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            // The single-line field starts with defaultValue. OK returns its current text to the
            // script and "取消" returns a cancel. Back is swallowed, as in the other dialogs.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("对话框").setMessage(message);

            final EditText et = new EditText(view.getContext());
            et.setSingleLine();
            et.setText(defaultValue);
            builder.setView(et)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm(et.getText().toString());
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });

            //屏蔽所有按键
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            dialog = builder.create();
            dialog.show();

            return true;
        }
    };

    /**
     * Set true when the user taps "取消下载", so onDownloadFailed skips its failure toast. Each new
     * downFile call resets it.
     */
    private boolean isSelfancel = false;

    /**
     * URL of the page that last started loading. pageGoBack checks it for "index.html".
     */
    String currentURL="";

    @Override
    protected void onPause() {
        super.onPause();

        // Only dismisses while the activity isn't finishing. When it is finishing, onDestroy
        // dismisses the dialog.
        if (dialog != null && !isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Methods exposed to page script. Each call arrives on a WebView thread, and calls that touch
     * views or the activity go through runOnUiThread or the activity methods that post.
     */
    public  class JsInteration {


        @JavascriptInterface
        public void putValue(String Header, String Value) {
            L.v("有put数据");
            SPUtil.putString(oThis, Header, Value, ssid);
            if(TextUtils.equals("CurrentFirmware",Header)){
                L.v("版本比较"+firmware+"————————"+Value);
                ListDataSave dataSave = new ListDataSave(oThis, "cameraList");
                ArrayList<DeviceBean> deviceBeenList = (ArrayList<DeviceBean>) dataSave.getObjectList("javaBean", DeviceBean.class);
                for(int i=0;i<deviceBeenList.size();i++){
                    if(TextUtils.equals(deviceBeenList.get(i).getWifiSsid(),ssid)){
                        deviceBeenList.get(i).setVersion(Value);
                        break;
                    }
                }
                dataSave.setDataList("javaBean",deviceBeenList);

            }

        }

        @JavascriptInterface
        public String getValue(String Header, String DefaultValue) {
            return SPUtil.getString(oThis, Header, DefaultValue, ssid);
        }

        @JavascriptInterface
        public String call(String Service, String Data) {
            return SPUtil.getString(oThis, Service, Data, ssid);
        }


        @JavascriptInterface
        public void downloadVideo(String imageURL) {
            String downUrl =url.substring(0,url.length()-1)+imageURL;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downFile(downUrl, false);
                }
            });
        }

        @JavascriptInterface
        public void shareVideo(String imageURL) {
            String downUrl =url.substring(0,url.length()-1)+imageURL;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downFile(downUrl, true);
                }
            });
        }

        @JavascriptInterface
        public void updatePwd(String facility, String newPwd, String newKey) {
            DeviceActivity_old.this.updatePwd(facility, newPwd, newKey);
        }

        @JavascriptInterface
        public void deleteFacility(String facility) {
            DeviceActivity_old.this.deleteFacility(facility);
        }

        @JavascriptInterface
        public void startPage(String pageUrl) {
            DeviceActivity_old.this.startPage(pageUrl);
        }

        @JavascriptInterface
        public void connectFacility(String ssid, String pwd) {
            connectDevice(ssid, pwd);
        }

        @JavascriptInterface
        public void upFirmware(String downPath, String fileName) {
            L.v("文件上传：" + downPath);
            DeviceActivity_old.this.upFirmware(downPath, fileName);
        }

        @JavascriptInterface
        public void notify(String msg) {
            closeWaitingDialog();
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }
    }

    /**
     * @param imageURL
     * @param isShare  true 需要分享
     */
    public void downFile(final String imageURL, final boolean isShare) {

        // The screen stays on during the download. The flag is cleared on the rejected-path,
        // success and failure branches.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        isSelfancel = false;
        int index = imageURL.indexOf("?");
        final String url_no_permissions;
        if (index > 0) {
            url_no_permissions = imageURL.substring(0, index);
        } else {
            url_no_permissions = imageURL;
        }

        final String fileURl = getFileURl(url_no_permissions);
        // Stops before any download when the target's canonical parent isn't exactly the app
        // folder. A name that resolves through ".." or into a subfolder fails here.
        if (!isInDownloadFolder(fileURl)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toasty.info(oThis, "下载失败！").show();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
            return;
        }
        // A file already saved under this name isn't fetched again. It is either shared directly
        // through the FileProvider authority or reported with a toast.
        if (DownloadUtil.fileIsExists(fileURl)) {
            if (isShare) {
                Uri uri = FileProvider.getUriForFile(oThis, "com.valterix.camera", new File(fileURl));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("audio/*");
                startActivity(Intent.createChooser(shareIntent, "分享APP"));
            } else {
                Toasty.info(oThis, "视频已经存在！").show();
            }

            return;
        }
        // The dialog can't be cancelled, so its button is the only way to stop. The button sets
        // isSelfancel before cancelling, so the failure callback that follows knows the user asked
        // for it.
        progressDialog = new ProgressDialog(oThis);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载...");
        progressDialog.setMessage("请勿锁屏，否则下载将被中断");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isSelfancel = true;
                progressDialog.dismiss();
                DownloadUtil.get().cancel();
            }
        });

        progressDialog.show();

        // Writes into temporary.temp in the same folder and renames it only on success. A partial
        // download therefore never takes the final name that fileIsExists checks.
        DownloadUtil.get().download(oThis, imageURL, new File(Environment.getExternalStorageDirectory(), getPackageName()).getPath(), "temporary.temp", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String downloadFileURL) {

                String newFileName = DownloadUtil.getNameFromUrl(url_no_permissions);
                FileUtil.renameTo(new File(downloadFileURL), newFileName);

                // Works out the same path as fileURl from the same query-free URL, so it points at
                // the renamed file.
                final String newPath = getFileURl(url_no_permissions);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.info(oThis, "下载成功！").show();
                        // The media-scanner broadcast makes the new file visible to gallery and
                        // media apps.
                        Intent showFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        showFileIntent.setData(Uri.fromFile(new File(newPath)));
                        sendBroadcast(showFileIntent);

                        if (isShare) {
                            Uri uri = FileProvider.getUriForFile(oThis, "com.valterix.camera", new File(newPath));
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.setType("audio/*");
                            startActivity(Intent.createChooser(shareIntent, "分享APP"));
                        }
                    }
                });

                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                // The value goes straight into a dialog whose max is 100, so it is expected as a
                // percentage.
                progressDialog.setProgress(progress);

            }

            @Override
            public void onDownloadFailed(String ex) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The string passed in is used as a file path and deleted, which clears what the
                // failed download left behind.
                FileUtil.deleteFile(new File(ex));

                if (!isSelfancel) {
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.info(oThis, "下载失败！").show();
                        }
                    });
                }

                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }
        });
    }

    /**
     * Linear search that returns the first device whose SSID equals deviceIP. It returns null when
     * there is no match or the list is empty.
     */
    private DeviceBean getCurrentDeviceBean(ArrayList<DeviceBean> listDate, String deviceIP) {
        for (int i = 0; i < listDate.size(); i++) {
            DeviceBean deviceBean = listDate.get(i);
            if (TextUtils.equals(deviceBean.getWifiSsid(), deviceIP)) return deviceBean;
        }
        return null;
    }

    /**
     * @param url
     * @return
     */
    private String getFileURl(String url) {
        // The file name comes from the URL and is placed directly in <external storage>/<package
        // name>, the same folder download writes to.
        String fileName = DownloadUtil.getNameFromUrl(url);
        File file = new File(Environment.getExternalStorageDirectory(), getPackageName());
        return file.getAbsolutePath() + "/" + fileName;
    }

    private boolean isInDownloadFolder(String path) {
        // Both paths are made canonical, so "." and ".." parts and symlinks resolve before the
        // comparison. An IOException during that counts as outside the folder.
        try {
            File base = new File(Environment.getExternalStorageDirectory(), getPackageName()).getCanonicalFile();
            File parent = new File(path).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(base);
        } catch (IOException e) {
            return false;
        }
    }
    private boolean isCanBack(String url) {
        String right = "index.html";
        return TextUtils.indexOf(url, right) > -1 ? false : true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the WebView history. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return pageGoBack(webView, webViewClient);
        }
        return false;
    }

    /**
     * Webview 返回上一个页面
     *
     * @param mWv
     * @param webViewClient
     * @return
     */
    public boolean pageGoBack(WebView mWv, MyWebViewClient webViewClient) {
        // Needs at least two recorded URLs, and the current page must not be index.html. With
        // stack [A, B] on B, both are popped and A is loaded, and onPageStarted then pushes A
        // again. In every other case the activity finishes.
        String url = webViewClient.popLastPageUrl();
        if (url != null && isCanBack(currentURL)){
            mWv.loadUrl(url);
            return true;
        }
        finish();
        return false;
    }

    private void showErrorPage() {
        // Replaces the WebView with the error layout inside the parent frame. The WebView isn't
        // re-added anywhere in this class.
        if (!isWebViewDbug) {
            webParentView.removeAllViews();

            LinearLayout.LayoutParams errorParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webParentView.addView(mErrorView, 0, errorParam);
        }
    }

    /**
     * Inflates the error layout only the first time, so repeated calls keep one view.
     */
    private void initErrorPage() {
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.layout_load_error, null);
            mErrorView.findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Keeps a stack of page URLs for back navigation. mIsLoading is true from page start to page
     * finish. A new start while it is still true counts as a redirect of the page on top.
     */
    class MyWebViewClient extends WebViewClient {

        private final Stack<String> mUrls = new Stack<String>();
        private String mUrlBeforeRedirect;
        private boolean mIsLoading;


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the request, so a page with a certificate problem doesn't
            // load.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only host lookup, connect and timeout failures swap in the error page. Other error
            // codes leave WebView's own handling.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                    || errorCode == WebViewClient.ERROR_CONNECT
                    || errorCode == WebViewClient.ERROR_TIMEOUT) {// 像报404、500等错误，就让它显示默认错误页
                view.loadUrl("about:blank");// 避免出现默认的错误界面
                showErrorPage();
            }
        }


        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            errorResponse.getStatusCode();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mIsLoading)
                mIsLoading = false;

            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // currentURL is updated before the stack changes, so pageGoBack sees the page that is
            // loading now.
            currentURL = url;
            // If the previous page hadn't finished, its URL is popped and saved as the redirect
            // source. recordUrl pushes it back only when the new URL is empty or equals the top of
            // the stack.
            if (mIsLoading && mUrls.size() > 0) {
                mUrlBeforeRedirect = mUrls.pop(); // remove previous url since it
                // was redirected
            }
            recordUrl(url);
            mIsLoading = true;

            progressBar.setVisibility(View.VISIBLE);
        }


        private void recordUrl(String url) {
            // An empty URL, or one equal (ignoring case) to the top, isn't pushed twice. Example:
            // in [A], start X, then Y before X finishes. That gives [A, X], then X is popped and Y
            // pushed, giving [A, Y], so back from Y returns to A.
            if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase(getLastPageUrl())) {
                mUrls.push(url);
            } else if (!TextUtils.isEmpty(mUrlBeforeRedirect)) {
                mUrls.push(mUrlBeforeRedirect);
                mUrlBeforeRedirect = null;
            }
        }

        /**
         * 返回上个请求地址
         *
         * @return
         */
        private synchronized String getLastPageUrl() {
            // Returns null on an empty stack, which recordUrl then treats as no match.
            return (mUrls.size() > 0) ? mUrls.peek() : null;
        }

        /**
         * 实现Web后退
         *
         * @return
         */
        public String popLastPageUrl() {
            // Fewer than two entries means there is no earlier page. The first pop discards the
            // current page and the second returns the one before it.
            if (mUrls == null || mUrls.size() < 2)
                return null;

            mUrls.pop(); // current
            return mUrls.pop();
        }
    }

    private void showWaitingDialog() {
        // Posted to the UI thread so it can run after setContentView without blocking onCreate.
        oThis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomProgressDialog2.showLoading(oThis, "正在加载...", null, false);//点击dialog为false的时候，无法关闭
            }
        });

    }

    private void closeWaitingDialog() {
        oThis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomProgressDialog2.stopLoading();
            }
        });
    }

    AlertView alertViewLoging2;
    public void alertLodingError() {
        // Builds a new AlertView on each call. "返回" dismisses it and finishes the activity.
        alertViewLoging = new AlertView("", "加载超时，请确认相机是否正在运行", null, new String[]{"返回"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        alertViewLoging.dismiss();
                        finish();
                        break;
                    case 1:
                        alertViewLoging.dismiss();
                        break;
                }
            }
        });

            alertViewLoging.show();

    }

    @Override
    protected void onDestroy() {
        // Stops everything that could call back into the activity: dialogs, the waiting spinner,
        // the timeout timer and any running download. Then both WebViews are blanked, their timers
        // paused and the views destroyed and set to null, so late callbacks see null.
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
        closeWaitingDialog();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            DownloadUtil.get().cancel();
        }

        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.pauseTimers();
            webView.destroy();
            webView = null;
        }

        if (webViewHide != null) {
            webViewHide.stopLoading();
            webViewHide.clearHistory();
            webViewHide.clearCache(true);
            webViewHide.loadUrl("about:blank");
            webViewHide.pauseTimers();
            webViewHide.destroy();
            webViewHide = null;
        }
        L.v("我被销毁了哦！");
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the transition animation for every finish, including those triggered from the
        // bridge.
        overridePendingTransition(0, 0);
    }
}
