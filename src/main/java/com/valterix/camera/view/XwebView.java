/*
 * Hosts a camera's web control page inside a frame layout and connects that page to the rest of
 * the app. setDate or LoadUrl choose a device, store its Wi-Fi credentials and latest firmware
 * name in preferences scoped by its SSID, add a language parameter, and reload the page after
 * clearing the cache and history. MyWebViewClient records the visited URLs on a stack, and
 * pageGoBack pops that stack when the back key is pressed. The page calls JsInteration to read and
 * write preferences, upload firmware, edit or delete stored devices, open other screens and report
 * lost connections, which can start device rediscovery through refreshList. Most of this work runs
 * on the host activity's UI thread through oThis.
 */
package com.valterix.camera.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.DeviceListActivity;
import com.valterix.camera.activity.HelpActivity;
import com.valterix.camera.activity.PhotoDeviceActivity;
import com.valterix.camera.activity.WifiHintSetActivity;
import com.valterix.camera.main.MainActivity;
import com.valterix.log.L;
import com.valterix.net.DeviceHTTPUtil;
import com.valterix.net.RequestBean;
import com.valterix.tools.DownloadUtil;
import com.valterix.tools.ProgressBody;
import com.valterix.tools.SPUtil;
import com.valterix.utils.DeviceDiscover;
import com.valterix.utils.DeviceTools;
import com.valterix.utils.ListDataSave;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.progressview.CustomProgressDialog2;

import es.dmoral.toasty.Toasty;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class XwebView extends FrameLayout {
    /**
     * Host callbacks. Each one is null-checked before use, so leaving any of them unset only skips
     * that notification.
     */
    private OnWebViewListener onWebViewListener;
    private OnWebViewMinListener onWebVieMinListener;
    private OnFirmwareVersionListener onFirmwareVersionListener;
    private FrameLayout webParentView;
    private WebView webView;
    private MyWebViewClient webViewClient;
    private ProgressBar progressBar;
    /**
     * True once a page has finished loading. onPageStarted sets it false, and setDate and LoadUrl
     * set it false whenever the WebView shows nothing or about:blank, which forces them to reload.
     */
    private boolean isLoadfinish = true;
    /**
     * Chooses between the collapsed and the expanded page controls. onPageStarted and
     * onPageFinished read it after every load to call minView or maxView.
     */
    private boolean isMin = false;
    /**
     * Cleared when the page reports LostConn through notify. Only setLoad sets it back to true.
     */
    boolean isLoad = false;
    /**
     * Created on the thread that builds the view, which is the UI thread, so the delayed page
     * loads posted here also run on the UI thread.
     */
    private Handler mHandlerLoadUrl = new Handler();
    /**
     * While this is true, showErrorPage does nothing, so the custom error layout is never swapped
     * in.
     */
    private boolean isWebViewDbug = true;
    /**
     * 20 000 ms. It is the delay before the loading-timeout alert armed in onCreate appears.
     */
    private long timeout = 20 * 1000;//加载超时时间
    /**
     * Presentation URL of the current device. setDate adds a language query to it; LoadUrl and
     * refreshList leave it bare. Reload decisions test it with contains, not equals.
     */
    private String url = "";
    /**
     * The current device's credentials. ssid is also passed as the last argument to every SPUtil
     * call, so preference values are kept separately for each device SSID.
     */
    String ssid = "";
    String pwd = "";
    String key = "";
    String sn = "";
    /**
     * Latest firmware name found for the current device, copied into preferences as LatestFirmware
     * so the page can read it through getValue.
     */
    String firmware = "";
    private DeviceBean deviceBean;
    private ImageView buttonMenu;
    /**
     * Loading-timeout timer from onCreate. notify() and onDestroy cancel it.
     */
    private Timer timer;
    /**
     * One-shot timer from setUpdateTimer that clears keep-screen-on later. setKeepScreen cancels
     * it and sets it to null.
     */
    Timer updateTimer = new Timer();
    /**
     * Cached copy of the stored device list. loadData refills it in place, and refreshList marks
     * its entries online.
     */
    protected ArrayList<DeviceBean> mDatas;
    protected ListDataSave listDataSave;
    DeviceDiscover deviceDiscover;
    /**
     * Worker thread and handler that isDeviceOnline creates to run DeviceDiscover off the UI
     * thread.
     */
    private Handler mHandler;
    private HandlerThread thread;
    /**
     * Error layout inflated once by initErrorPage and put into webParentView by showErrorPage.
     */
    private View mErrorView;
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Connection-failed alert. It is built on the first call to showError() and reused after that.
     */
    AlertView alertView;
    /**
     * Dismissed in onPause and onDestroy when it is set.
     */
    AlertDialog dialog;

    /**
     * URL from the latest onPageStarted call. pageGoBack uses it to decide whether back may stay
     * inside the page.
     */
    String currentURL = "";

    private Runnable runnable;
    public Activity getoThis() {
        return oThis;
    }

    public void setoThis(Activity oThis) {
        this.oThis = oThis;
    }

    /**
     * Host activity. All dialogs, intents, preference access and UI-thread hops go through it, so
     * the constructors assign it before onCreate runs.
     */
    private Activity oThis;

    public boolean isMin() {
        return isMin;
    }

    public void setMin(boolean min) {
        isMin = min;
    }

    public boolean isLoadfinish() {
        return isLoadfinish;
    }

    public void setLoadfinish(boolean loadfinish) {
        isLoadfinish = loadfinish;
    }

    /**
     * Every constructor resolves the host activity before calling onCreate, because onCreate
     * immediately uses oThis for storage and dialogs.
     */
    public XwebView(Context context) {
        super(context);
        oThis = getActivityByContext(context);
        onCreate(context);
        L.v("我发送了变量1");
    }

    public XwebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        oThis = getActivityByContext(context);
        onCreate(context);
        L.v("我发送了变量2");
    }

    public XwebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        oThis = getActivityByContext(context);
        onCreate(context);
        L.v("我发送了变量2");
    }

    /**
     * Walks down the ContextWrapper layers until it finds an Activity. It returns null if the
     * chain reaches a context that is not a wrapper first, for example a plain application
     * context.
     */
    public static Activity getActivityByContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Switches the view to a device and reloads only when needed. A reload happens when the view
     * is blank, when url does not contain the device's presentation URL, or when the SSID differs.
     * On a reload it stores the credentials and the latest firmware name under the device's SSID,
     * then rebuilds url with a language query.
     */
    public void setDate(DeviceBean devBean) {
        L.v("webView对比=" + url + "   " + devBean.getPresentationURL());
        L.v("webView对比=" + ssid + "   " + devBean.getWifiSsid());
        if (devBean.isOnline()) {
            setVisibility(VISIBLE);
        }
        // isLoadfinish is recomputed from what the WebView actually shows rather than trusted, so
        // a view that was cleared to about:blank or never loaded is always reloaded.
        if(webView.getUrl() != null){
            if(TextUtils.equals("about:blank",webView.getUrl())){
                isLoadfinish = false;
            }else{
                isLoadfinish = true;
            }
        }else{
            isLoadfinish = false;
        }

        L.v("当前页面的内容="+webView.getUrl() +" isLoadfinish="+isLoadfinish);

        // The test uses contains because url carries the added query. For example, url
        // base/?language=en still contains base/, so the same device with the same SSID is not
        // reloaded.
        if (!isLoadfinish || !url.contains(devBean.getPresentationURL()) || !TextUtils.equals(ssid, devBean.getWifiSsid())) {
            deviceBean = devBean;
            ssid = devBean.getWifiSsid();
            pwd = devBean.getWifiPwd();
            key = devBean.getWifiKey();
            sn = devBean.getSerialNumber();
            SPUtil.putString(getContext(), "appVer", "2.2", ssid);
            SPUtil.putString(getContext(), "SSID", ssid, ssid);
            SPUtil.putString(getContext(), "PASSWORD", pwd, ssid);
            SPUtil.putString(getContext(), "KEY", key, ssid);

            //最新版本号
            String firmwareSelection = SPUtil.getString(oThis, "firmwareSelection", "", "atli");
            String ss = listDataSave.getDeviceFirmwareName(devBean.getSerialNumber(), firmwareSelection);
            ss = ss + "_firmware";
            firmware = SPUtil.getString(oThis, ss, "", "atli");
            Log.v("howee", "firmware_version:" + firmware);
            SPUtil.putString(oThis, "LatestFirmware", firmware, ssid);

            url = devBean.getPresentationURL();
            // Only Chinese and Japanese get their own value, and Japanese is sent as jp rather
            // than the locale code ja. Every other locale gets en.
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if (language.equals("zh")) {
                url = url + "?language=zh";
            } else if (language.equals("ja")) {
                url = url + "?language=jp";
            } else {
                url = url + "?language=en";
            }

            loadUrl();
        }
    }
        public boolean  isLoad() {
            return isLoad;
        }

        public void setLoad(boolean load) {
            isLoad = load;
        }


         /**
          * Loads the given URL as it is, without clearing the cache, the history or the recorded
          * URL stack.
          */
         public void loadUrl(String url){
            webView.loadUrl(url);
    }

    public void reload(){
        webView.reload();
    }


    /**
     * Full reload of url. deviceBean must already be set, because it is read first. The view stops
     * loading, clears its cache, history and URL stack, and shows about:blank. The real load is
     * posted 10 ms later on the UI-thread handler, so it is issued after the blank page.
     */
    public void loadUrl() {
        if (deviceBean.isOnline()) {
            setVisibility(VISIBLE);
        }

        //清空缓存
        webView.stopLoading();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.clearHistory();
        // Clearing the stack stops pageGoBack from returning to pages of the previously loaded
        // device.
        webViewClient.getmUrls().clear();

        mHandlerLoadUrl.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
                webView.setVisibility(VISIBLE);
            }
        }, 10);

        L.v("test= 加载了新的页面" + url + "  " + ssid);
    }

    /**
     * Expands the page controls by calling the page's own showCTL function with 1. The page must
     * define showCTL for this to change anything.
     */
    public void maxView(){
        setMin(false);
        webView.setVisibility(VISIBLE);
        webView.loadUrl("JavaScript:showCTL(1)");
    }
    /**
     * Collapses the page controls by calling showCTL with 0 and remembers that state in isMin for
     * the next page load.
     */
    public void minView(){
        setMin(true);
        webView.loadUrl("JavaScript:showCTL(0)");
    }


    /**
     * Drives the progress bar. On Android versions below M it also treats error words in the page
     * title as a failed load.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            // Below API 23, HTTP errors are detected from the title, because
            // WebViewClient.onReceivedHttpError is only called from API 23 onward.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (s.contains("404") || s.contains("500") || s.contains("Error")) {
                    webView.loadUrl("about:blank");// 避免出现默认的错误界面
                    showErrorPage();// 加载自定义错误页面
                }
            }
            Log.i("ansen", "网页标题:" + s);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }
    };

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Inflates the layout, arms a loading timeout when the stored device matching ssid already has
     * a firmware version, and writes the credentials to preferences. It then sets up the WebView,
     * both clients and the JavaScript bridge. Every constructor calls it, so ssid, pwd and key
     * still hold their empty field values here.
     */
    protected void onCreate(Context context) {
        L.v("加载webview");
        LayoutInflater.from(context).inflate(R.layout.x_webview, this);
        listDataSave = new ListDataSave(oThis.getApplicationContext(), "cameraList");
        // Reads the stored device list. Only the first entry whose SSID matches is used, and the
        // loop stops there whether or not a timer was armed.
        ArrayList<DeviceBean> mMGArrayList = (ArrayList<DeviceBean>) listDataSave.getObjectList("javaBean", DeviceBean.class);
        for (int i = 0; i < mMGArrayList.size(); i++) {
            if (TextUtils.equals(mMGArrayList.get(i).getWifiSsid(), ssid)) {
                if(!TextUtils.isEmpty(mMGArrayList.get(i).getVersion())){
                    L.v("test="+mMGArrayList.get(i).getVersion());
                    showWaitingDialog();
                    // The task first runs after timeout (20 s). It shows the timeout alert on the
                    // UI thread and cancels the timer. If the page calls notify() first, the timer
                    // is cancelled and the alert never appears.
                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            oThis.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alertLodingError();
                                    closeWaitingDialog();
                                    progressBar.setVisibility(View.VISIBLE);
                                    timer.cancel();
                                    timer.purge();
                                }
                            });
                        }
                    };
                    timer.schedule(task, timeout, 10);
                }
                break;
            }
        }

        SPUtil.putString(oThis, "appVer", "2.2", ssid);
        Log.v("mainActivity", "key=" + ssid + "___" + pwd + "__" + key);
        SPUtil.putString(oThis, "SSID", ssid, ssid);
        SPUtil.putString(oThis, "PASSWORD", pwd, ssid);
        SPUtil.putString(oThis, "KEY", key, ssid);

        L.v("sn:" + sn+" ssid:"+ssid);
        if (deviceBean != null) {
            String firmwareSelection = SPUtil.getString(oThis, "firmwareSelection", "", "atli");
            String ss = listDataSave.getDeviceFirmwareName(deviceBean.getSerialNumber(), firmwareSelection);
            ss = ss + "_firmware";
            firmware = SPUtil.getString(oThis, ss, "", "atli");
            Log.v("howee", "firmware_version" + firmware);
            SPUtil.putString(oThis, "LatestFirmware", firmware, ssid);
        }
        webView = (WebView) findViewById(R.id.webView);
        // A fully transparent background lets the parent layout show through until the page
        // paints.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        // The WebView's direct parent container. showErrorPage replaces its children with the
        // error layout.
        webParentView = (FrameLayout) webView.getParent();
        initErrorPage();

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // JavaScript must be on both for the bridge methods and for the showCTL calls made by
        // minView and maxView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);
        // Lets the page's videos start without a tap. The setting exists from API 17, and this
        // check requires API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);//加入支持h5　video　autoplay,android 4.4以上支持
        }


        webView.setWebChromeClient(webChromeClient);
        // Kept in a field because loadUrl clears its URL stack and onKeyDown hands it to
        // pageGoBack. LoadUrl later replaces it with a subclass.
        webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);

        // Exposes JsInteration to page scripts under a fixed global name. Its annotated methods
        // run on a WebView background thread, which is why most of them post their work to the UI
        // thread.
        webView.addJavascriptInterface(new JsInteration(), "valterixControl");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                }
            });
        }

        // Returns false, so the WebView still handles every touch itself. The listener only logs.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                L.v("webview touch:"+motionEvent.getAction());
                return false;
            }
        });

    }


    /**
     * Variant of setDate for a URL supplied by the caller. Because urls already carries a query,
     * the language is added with & instead of ?. The reload test is the same as in setDate, but
     * url is first set to urls, so it checks whether the new URL contains the device's
     * presentation URL.
     */
    public void LoadUrl(String urls, DeviceBean devBean){
        url = urls;
        if(webView.getUrl() != null){
            if(TextUtils.equals("about:blank",webView.getUrl())){
                isLoadfinish = false;
            }else{
                isLoadfinish = true;
            }
        }else{
            isLoadfinish = false;
        }

        L.v("当前页面的内容="+webView.getUrl() +" isLoadfinish="+isLoadfinish);
        if (!isLoadfinish || !url.contains(devBean.getPresentationURL()) || !TextUtils.equals(ssid, devBean.getWifiSsid())) {
            deviceBean = devBean;
            ssid = devBean.getWifiSsid();
            pwd = devBean.getWifiPwd();
            key = devBean.getWifiKey();
            sn = devBean.getSerialNumber();

            // From here on, url holds the bare presentation URL while the page actually loaded is
            // realUrl. refreshList and setDate later compare against this bare value.
            url = devBean.getPresentationURL();
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String realUrl;
            if (language.equals("zh")) {
                realUrl = urls + "&language=zh";
            } else if (language.equals("ja")) {
                realUrl = urls + "&language=jp";
            } else {
                realUrl = urls + "&language=en";
            }


            SPUtil.putString(getContext(), "appVer", "2.2", ssid);
            SPUtil.putString(getContext(), "SSID", ssid, ssid);
            SPUtil.putString(getContext(), "PASSWORD", pwd, ssid);
            SPUtil.putString(getContext(), "KEY", key, ssid);

            //最新版本号
            String firmwareSelection = SPUtil.getString(oThis, "firmwareSelection", "", "atli");
            String ss = listDataSave.getDeviceFirmwareName(devBean.getSerialNumber(), firmwareSelection);
            ss = ss + "_firmware";
            firmware = SPUtil.getString(oThis, ss, "", "atli");
            Log.v("howee", "firmware_versionsss:" + firmware);
            SPUtil.putString(oThis, "LatestFirmware", firmware, ssid);

            webView.stopLoading();

            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            //清空缓存
            webView.clearCache(true);
            // Blanks the view before the delayed load, and hides it until that load runs, so the
            // previous device's page is not seen in between.
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.setVisibility(INVISIBLE);
            webViewClient.getmUrls().clear();

            // Copied to a local variable that is never reassigned, so the delayed runnable can
            // capture it.
            String finalUrl = realUrl;
            mHandlerLoadUrl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("atli","mHandlerLoadUrl+++"+ finalUrl);
                    webView.loadUrl(finalUrl);
                    webView.setVisibility(VISIBLE);
                }
            }, 10);

            // Installs a new client that also forces the view visible when a page finishes. The
            // field is updated as well, so loadUrl and pageGoBack now use this client's URL stack,
            // which starts empty. It is set before the 10 ms delayed load runs, so that load is
            // recorded here.
            webView.setWebViewClient(webViewClient = new MyWebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.v("atli","onPageFinished:"+ url);
                    webView.setVisibility(VISIBLE);
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.v("atli", "onPageStarted:" + url);

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Log.v("atli", "onReceivedError:" + error.toString());
                }

            });
        }
        Log.v("atli", "test= 加载了新的页面" + url + "  " + ssid);
    }





    /**
     * Schedules a one-shot task that clears keep-screen-on on the UI thread after 90 000 ms (90
     * seconds). setKeepScreen cancels it if it is called first.
     */
    private void setUpdateTimer() {
        updateTimer = new Timer();
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                L.v("禁止自动锁屏结束了！");
                oThis.runOnUiThread(new Runnable() {
                    public void run() {
                        setKeepScreenOn(false);
                    }
                });
            }
        }, 90000);
    }

    /**
     * Sets keep-screen-on and cancels any pending updateTimer, so an explicit call always takes
     * priority over a delayed reset that was scheduled earlier.
     */
    private void setKeepScreen(boolean keepOn) {
        setKeepScreenOn(keepOn);
        if(updateTimer != null){
            updateTimer.cancel();
            updateTimer.purge();//释放内存
            updateTimer = null;
        }
    }

    /**
     * Last whole percentage reported by the upload. The progress callback writes it, and onFailure
     * reads it to tell a timeout after a complete transfer apart from a real error.
     */
    int uploadProgress;

    /**
     * Uploads the downloaded firmware file of the current device to uploadUrl. Progress goes to
     * the page as uploadProgress(n) and the result as uploadDone(0) or uploadDone(message). The
     * screen stays on during the transfer. deviceBean must be set, and the file path is found
     * under the firmware name plus _downPath.
     */
    public void upFirmware(String uploadUrl, String uploadType) {
        uploadProgress = 0;
        String firmwareSelection = SPUtil.getString(oThis, "firmwareSelection", "", "atli");
        String ss = listDataSave.getDeviceFirmwareName(deviceBean.getSerialNumber(), firmwareSelection);
        ss = ss + "_downPath";
        String localPath = SPUtil.getString(oThis, ss, "", "atli");

        oThis.runOnUiThread(new Runnable() {
            public void run() {
                setKeepScreen(true);
            }
        });

        // If the stored path no longer exists, a file with the same name is looked for in the
        // app's external files directory. When found, that path is saved so later uploads use it
        // directly.
        if (!DownloadUtil.fileIsExists(localPath)) {
            localPath = oThis.getExternalFilesDir(null).getAbsolutePath() + "/" + DownloadUtil.getNameFromUrl(localPath);
            if (DownloadUtil.fileIsExists(localPath)) {
                SPUtil.putString(oThis, ss, localPath, "atli");
            }
        }

        L.v("本地路径:" + localPath);

        DownloadUtil.get().uploadFile(localPath, uploadUrl, uploadType, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                oThis.runOnUiThread(new Runnable() {
                    public void run() {
                        setKeepScreen(false);
                        L.v("上传报错：" + e.toString());
                        // A timeout after progress reached 100 is treated as success, because the
                        // whole file was already sent. The page then gets uploadDone(0), exactly
                        // as in onResponse.
                        if (e.toString().contains("timeout") && uploadProgress == 100) {
                            L.v("上传进度100%！");
                            setKeepScreen(false);
                            setUpdateTimer();
                            webView.loadUrl("javascript:uploadDone(0)");
                        } else {
                            // Error alert with a single confirm button at position 0, which
                            // dismisses it and calls finish(). The page is also told about the
                            // failure below.
                            alertViewLoging2 = new AlertView(null, e.toString(), null, new String[]{oThis.getString(R.string.confirm)}, null, oThis, AlertView.Style.Alert, new OnItemClickListener() {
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
                            if (webView != null) {
                                // JSONObject.quote escapes the message into a quoted string
                                // literal, so quotes or backslashes in it cannot break the
                                // injected JavaScript call.
                                webView.loadUrl("javascript:uploadDone(" + JSONObject.quote(e.getMessage()) + ")");
                            }
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A status outside 2xx is sent through onFailure with a message such as HTTP 500,
                // so it reaches the same alert and uploadDone path as a network failure.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                oThis.runOnUiThread(new Runnable() {
                    public void run() {
                        L.v("上传成功！");
                        setKeepScreen(false);
                        setUpdateTimer();
                        webView.loadUrl("javascript:uploadDone(0)");
                    }
                });
            }
        }, new ProgressBody.ProgressListener() {
            @Override
            public void transferred(final long currentSize, final long totalSize) {
                // Integer percentage. For example, 512 of 2048 bytes gives 512*100/2048 = 25. A
                // percentage equal to the last one sent is skipped, so the page is not called for
                // every chunk.
                int progress = (int) (currentSize * 100 / totalSize);
                if (uploadProgress == progress) {
                    return;
                }
                uploadProgress = progress;
                L.v("上传进度：" + currentSize + "/" + totalSize + "(" + uploadProgress + "%)");
                oThis.runOnUiThread(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript:uploadProgress(" + uploadProgress + ")");
                    }
                });
            }
        });
    }

    /**
     * Stores a new password and key for the device with this SSID. It updates the matching entry
     * in the saved list, the in-memory fields and deviceBean, then the preferences. Nothing
     * happens when ssid is empty. The preferences are written under this view's ssid, not under
     * the argument.
     */
    public void updatePwd(String ssid, String pwd, String key) {
        oThis.runOnUiThread(new Runnable() {
            public void run() {
                if (!TextUtils.isEmpty(ssid)) {
                    ListDataSave listDataSave = new ListDataSave(oThis, "cameraList");
                    ArrayList<DeviceBean> mMGArrayList = (ArrayList<DeviceBean>) listDataSave.getObjectList("javaBean", DeviceBean.class);
                    DeviceBean currentDeviceBean = getCurrentDeviceBean(mMGArrayList, ssid);

                    if (currentDeviceBean != null) {
                        currentDeviceBean.setWifiPwd(pwd);
                        currentDeviceBean.setWifiKey(key);
                    }

                    XwebView.this.pwd = pwd;
                    XwebView.this.key = key;

                    deviceBean.setWifiKey(key);
                    deviceBean.setWifiPwd(pwd);

                    listDataSave.setDataList("javaBean", mMGArrayList);

                    SPUtil.putString(oThis, "PASSWORD", pwd, XwebView.this.ssid);
                    SPUtil.putString(oThis, "KEY", key, XwebView.this.ssid);

                    // The list is read back only to log how many devices it holds and their SSIDs.
                    ListDataSave listDataSave2 = new ListDataSave(oThis, "cameraList");
                    ArrayList<DeviceBean> mMGArrayList2 = (ArrayList<DeviceBean>) listDataSave2.getObjectList("javaBean", DeviceBean.class);
                    L.v("列表设备个数：" + mMGArrayList2.size());
                    for (int i = 0; i < mMGArrayList2.size(); i++) {
                        DeviceBean devBean = mMGArrayList2.get(i);
                        if (devBean != null) {
                            L.v("相机key" + devBean.getWifiSsid());
                        }
                    }
                }
            }
        });

    }

    /**
     * Removes the first stored device whose SSID matches and saves the list. With no match, the
     * unchanged list is written back.
     */
    public void deleteFacility(String ssid) {
        oThis.runOnUiThread(new Runnable() {
            public void run() {
                ListDataSave listDataSave = new ListDataSave(oThis, "cameraList");
                ArrayList<DeviceBean> mMGArrayList = (ArrayList<DeviceBean>) listDataSave.getObjectList("javaBean", DeviceBean.class);
                DeviceBean currentDeviceBean = getCurrentDeviceBean(mMGArrayList, ssid);
                if (currentDeviceBean != null) {
                    mMGArrayList.remove(currentDeviceBean);
                }
                listDataSave.setDataList("javaBean", mMGArrayList);
            }
        });
    }

    /**
     * Turns a page name sent by the web UI into navigation. DeviceListPage and CameraManager tell
     * the listener the page is done. CameraList, LocalAlbum, ShootCases and Usages open
     * MainActivity with tab and tab2 extras, and the help names open HelpActivity. A name that
     * matches no branch does nothing.
     */
    public void startPage(String name) {
        oThis.runOnUiThread(new Runnable() {
            public void run() {
                L.v("相机动作" + name);
                if (TextUtils.equals("DeviceListPage", name)) {
                    if (onWebViewListener != null) {
                        onWebViewListener.onFinish();
                    }
                }
                if (TextUtils.equals("CameraManager", name)) {
                    if (onWebViewListener != null) {
                        onWebViewListener.onFinish();
                        L.v("loadUrl:" + webView.getUrl());
                        // After an update page or the about page, the device page is rebuilt from
                        // url with loadUrl. Other pages stay as they are.
                        if (webView.getUrl().contains("update.html")) {
                            L.v("do loadUrl:" + webView.getUrl());
                            loadUrl();
                        }
                        else if(webView.getUrl().contains("setting_about.html")){
                            L.v("do loadUrl:" + webView.getUrl());
                            loadUrl();
                        }
                    }
                } else if (TextUtils.equals("CameraList", name)) {
                    Intent intent = new Intent(oThis, MainActivity.class);
                    intent.putExtra("tab", 0);
                    intent.putExtra("CameraList", true);
                    oThis.startActivity(intent);
                } else if (TextUtils.equals("LocalAlbum", name)) {
                    Intent intent = new Intent(oThis, MainActivity.class);
                    intent.putExtra("tab", 1);
                    oThis.startActivity(intent);
                } else if (TextUtils.equals("CameraAlbum", name)) {
                    Intent intent = new Intent(oThis, PhotoDeviceActivity.class);
                    intent.putExtra("devicBean", deviceBean);
                    oThis.startActivity(intent);
                } else if (TextUtils.equals("ShootCases", name)) {
                    Intent intent = new Intent(oThis, MainActivity.class);
                    intent.putExtra("tab", 3);
                    intent.putExtra("tab2", 0);
                    oThis.startActivity(intent);
                } else if (TextUtils.equals("Usages", name)) {
                    Intent intent = new Intent(oThis, MainActivity.class);
                    intent.putExtra("tab", 3);
                    intent.putExtra("tab2", 1);
                    oThis.startActivity(intent);
                } else if (TextUtils.indexOf(name, "usage_") > -1) {
                    String page = name.substring(name.indexOf("_") + 1);
                    String url = page + "/" + "index.html";
                    Intent intent = new Intent(oThis, HelpActivity.class);
                    intent.putExtra("url", url);
                    oThis.startActivity(intent);
                } else if (TextUtils.indexOf(name, "shootcases_") > -1) {
                    String page = name.substring(name.indexOf("_") + 1);
                    String url = page + "/" + "index.html";
                    Intent intent = new Intent(oThis, HelpActivity.class);
                    intent.putExtra("url", url);
                    oThis.startActivity(intent);
                } else if (TextUtils.indexOf(name, "nodisplay_") > -1) {
                    String page = name.substring(name.indexOf("_") + 1);
                    String url = page + "/" + "index.html";
                    Intent intent = new Intent(oThis, HelpActivity.class);
                    intent.putExtra("url", url);
                    oThis.startActivity(intent);
                } else if (TextUtils.equals("ResetPage", name)) {
                    Intent intent = new Intent(oThis, DeviceListActivity.class);
                    // FLAG_ACTIVITY_SINGLE_TOP reuses the activity if it is already at the top of
                    // the stack instead of starting another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    oThis.startActivity(intent);
                } else if (TextUtils.equals("ConnectHelpPage", name)) {
                    Intent intent = new Intent(oThis, HelpActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    oThis.startActivity(intent);
                }else if (TextUtils.equals("whatispowersaving", name)) {
                    Intent intent = new Intent(oThis, HelpActivity.class);
                    intent.putExtra("url", "whatispowersaving/index.html");
                    oThis.startActivity(intent);
                }
            }
        });
    }

    /**
     * Connects to a camera's Wi-Fi. From Android P onward, WifiHintSetActivity is opened for a
     * result instead: it gets the current device when name equals ssid, or a new bean with the
     * given name and password. Below P, DeviceTools connects in code, with type 0 for the current
     * device and type 1 for another one.
     */
    public void connectFacility(String name, String pwd) {
        L.v("调用接口连接 wifi:" + name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Intent intent = new Intent(oThis, WifiHintSetActivity.class);
            if (TextUtils.equals(name, ssid)) {
                intent.putExtra("devicBean", deviceBean);
            } else {
                DeviceBean currentDeviceBean = new DeviceBean();
                currentDeviceBean.setWifiSsid(name);
                currentDeviceBean.setWifiPwd(pwd);
                intent.putExtra("devicBean", currentDeviceBean);
            }
            oThis.startActivityForResult(intent, 333);
        } else {
            oThis.runOnUiThread(new Runnable() {
                public void run() {
                    DeviceTools deviceTools = new DeviceTools(oThis);
                    deviceTools.setConnectionListener(new DeviceTools.OnConnectionListener() {
                        @Override
                        public void onSucceed(DeviceBean devBean, int type) {
                            L.v("调用接口连接 wifi连接成功:" + devBean.getWifiSsid());
                            // Only a result for the current SSID changes this view. The saved list
                            // gets the new online state and URL. The page then reloads in place
                            // when the request was for this device, or is rebuilt through loadUrl
                            // at the new address otherwise.
                            if (TextUtils.equals(ssid, devBean.getWifiSsid())) {
                                L.v("重新连接WIFI后的地址：" + devBean.getPresentationURL());
                                updateDeviceBean(devBean);
                                if (TextUtils.equals(name, ssid)) {
                                    reload();
                                } else {
                                    url = devBean.getPresentationURL();
                                    deviceBean = devBean;
                                    L.v("页面刷新了：" + devBean.getPresentationURL());
                                    loadUrl();
                                }
                            }
                        }

                        @Override
                        public void reconnection(DeviceBean devBean) {

                        }

                        @Override
                        public void onError(String msg) {
                            showError(true);
                        }

                        @Override
                        public void onLost(String msg) {

                        }
                    });

                    DeviceBean currentDeviceBean = new DeviceBean();
                    currentDeviceBean.setWifiSsid(ssid);
                    currentDeviceBean.setWifiPwd(XwebView.this.pwd);
                    deviceTools.setCurrentDeviceBean(currentDeviceBean);

                    if (TextUtils.equals(name, ssid)) {
                        deviceTools.setType(0);
                        deviceTools.connectDevice(currentDeviceBean);
                    } else {
                        deviceTools.setType(1);
                        DeviceBean currentDeviceBean2 = new DeviceBean();
                        currentDeviceBean2.setWifiSsid(name);
                        currentDeviceBean2.setWifiPwd(pwd);
                        deviceTools.setCurrentDeviceBean(currentDeviceBean);
                        deviceTools.connectDevice(currentDeviceBean2);
                    }
                }
            });
        }
    }

    /**
     * Copies the online state and presentation URL onto every stored entry with the same SSID,
     * duplicates included, then saves the list.
     */
    public void updateDeviceBean(DeviceBean devBean) {
        // 更新设备连接状态
        ListDataSave listDataSave = new ListDataSave(getContext(), "cameraList");
        ArrayList<DeviceBean> mMGArrayList = (ArrayList<DeviceBean>) listDataSave.getObjectList("javaBean", DeviceBean.class);
        for (int i = 0; i < mMGArrayList.size(); i++) {
            L.v("当前设备列表：" + mMGArrayList.get(i).getWifiSsid());
            if (TextUtils.equals(devBean.getWifiSsid(), mMGArrayList.get(i).getWifiSsid())) {
                mMGArrayList.get(i).setOnline(devBean.isOnline());
                mMGArrayList.get(i).setPresentationURL(devBean.getPresentationURL());
            }
        }
        listDataSave.setDataList("javaBean", mMGArrayList);
    }

    /**
     * Shows the connection-failed alert. It is built once and reused, so the text is taken from
     * resources only on the first call.
     */
    public void showError() {
        if (alertView == null) {
            alertView = new AlertView(null, oThis.getString(R.string.Connection_failed) + "!", null, new String[]{oThis.getString(R.string.confirm)}, null, oThis, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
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
     * Returns the first entry whose SSID matches, or null. TextUtils.equals treats two null SSIDs
     * as equal.
     */
    private DeviceBean getCurrentDeviceBean(ArrayList<DeviceBean> deviceBeanList, String ssid) {
        DeviceBean currentBean = null;
        for (int j = 0; j < deviceBeanList.size(); j++) {
            DeviceBean bean = deviceBeanList.get(j);
            if (TextUtils.equals(bean.getWifiSsid(), ssid)) {
                currentBean = bean;
                break;
            }
        }
        return currentBean;
    }

    /**
     * The host must forward its own onPause here. It pauses the WebView, closes the dialog, clears
     * keep-screen-on and cancels any pending reset timer.
     */
    public void onPause() {
        webView.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }

        setKeepScreen(false);
    }

    /**
     * Any URL containing index.html counts as the root page, where back leaves the view instead of
     * moving inside the page.
     */
    private boolean isCanBack(String url) {
        if (TextUtils.indexOf(url, "index.html") > -1) {
            return false;
        }
        return true;
    }

    /**
     * 实现点击 Back 返回上一页面而不是退出浏览器
     */
    public boolean pageGoBack(WebView webView, MyWebViewClient webViewClient) {
        String preUrl = webViewClient.popLastPageUrl();
        L.v("currentURL=" + currentURL + " URL=" + preUrl);
        if (preUrl != null && isCanBack(currentURL)) {
            if (TextUtils.indexOf(currentURL, "setting.html") > -1) {
                L.v("web.goBack()");
                webView.goBack();
            } else {
                // loadUrl shows about:blank right after clearing the stack, so it is normally the
                // bottom entry. Reaching it means there is no earlier page of this device, so the
                // view is left.
                if (!preUrl.equals("about:blank")) {
                    L.v("web.loadUrl(url)");
                    webView.loadUrl(preUrl);
                }else{
                    finish();
                    return false;
                }
            }
            return true;
        } else {
            finish();
        }
        return false;
    }


    /**
     * 加载本地错误页面
     */
    private void showErrorPage() {
        // Swaps the WebView's container contents for the error layout, but only when isWebViewDbug
        // is false.
        if (!isWebViewDbug) {
            webParentView.removeAllViews();
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webParentView.addView(mErrorView, 0, linearParams);
        }
    }

    /**
     * 初始化本地错误页面
     */
    private void initErrorPage() {
        // The error layout is inflated only once. Later calls keep the existing view.
        if (mErrorView == null) {
            mErrorView = View.inflate(oThis, R.layout.layout_load_error, null);
            mErrorView.findViewById(R.id.menu_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }


    AlertView alertViewLoging;
    AlertView alertViewLoging2 = null;

    /**
     * Posts to the UI thread, so bridge methods running on background threads can call it
     * directly.
     */
    private void closeWaitingDialog() {
        oThis.runOnUiThread(new Runnable() {
            public void run() {
                CustomProgressDialog2.stopLoading();
            }
        });
    }

    private void showWaitingDialog() {
    }

    /**
     * Shows the loading-timeout alert. Its confirm button closes it and calls finish(). A short
     * toast is shown at the same time.
     */
    public void alertLodingError() {
        alertViewLoging = new AlertView(null, oThis.getString(R.string.LoadingTimeout), null, new String[]{oThis.getString(R.string.confirm)}, null, oThis, AlertView.Style.Alert, new OnItemClickListener() {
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
        Toasty.info(oThis, "downloadVideo===" + url).show();

    }

    /**
     * Methods the page calls through the JavaScript bridge. They run on a WebView background
     * thread, so those that touch views or dialogs post to the UI thread. post_status_count and
     * last_post_status_time carry the orientation-message count from one call to the next.
     */
    public class JsInteration {
        DeviceHTTPUtil deviceHTTPUtil;
        int post_status_count = 0;
        long last_post_status_time = 0;

        @JavascriptInterface
        public void putValue(String key, String value) {
            L.v("有put数据,key=" + key + ",value=" + value);
           SPUtil.putString(oThis, key, value, ssid);
           if (TextUtils.equals("CurrentFirmware", key)) {
                L.v("版本比较" + firmware + "————————" + value);
                listDataSave = new ListDataSave(oThis, "cameraList");
                ArrayList<DeviceBean> mMGArrayList = (ArrayList<DeviceBean>) listDataSave.getObjectList("javaBean", DeviceBean.class);
                for (int i = 0; i < mMGArrayList.size(); i++) {
                    if (TextUtils.equals(mMGArrayList.get(i).getWifiSsid(), ssid)) {
                        mMGArrayList.get(i).setVersion(value);
                        L.v("setVersion————————" + value);
                        break;
                    }
                }
                listDataSave.setDataList("javaBean", mMGArrayList);
                loadData();
                if (onFirmwareVersionListener != null) {
                    onFirmwareVersionListener.onGetVersion(value);
                }
            }
        }

        @JavascriptInterface
        public String getValue(String key, String defValue) {
            String value = "";
            if(key.equals("LatestFirmware")){
                value = SPUtil.getString(oThis, key, defValue, ssid);
                L.v("LatestFirmware:"+SPUtil.getString(oThis, key, defValue, ssid));
            }else {
                value = SPUtil.getString(oThis, key, defValue, ssid);
            }

            Log.v("atli","getValue:"+key+"value:"+value);
            return value;
        }

        @JavascriptInterface
        public String call(String key, String defValue) {
            String value = "";
            value = SPUtil.getString(oThis, key, defValue, ssid);
            Log.v("atli","call:"+value);
            return value;
        }

        @JavascriptInterface
        public void updateStartTime(String timestamp) {
            L.v("updateStartTime:" + timestamp);
            oThis.runOnUiThread(new Runnable() {
                public void run() {
                    setKeepScreen(true);
                }
            });
        }

        @JavascriptInterface
        public void downloadVideo(String url) {
            if (onWebViewListener != null) {
                L.v("当前地址："+XwebView.this.url);
                String localUrl = XwebView.this.url;
                if(localUrl.contains("?")){
                    localUrl = localUrl.substring(0, localUrl.indexOf("?"));
                }
                L.v("处理后地址："+localUrl.substring(0, localUrl.length() - 1));
                onWebViewListener.download(url);
            }
            L.v("下载地址" + url);

        }

        @JavascriptInterface
        public void shareVideo(String url) {
            url.substring(0, url.length() - 1);
            alertLodingError();
        }

        @JavascriptInterface
        public void updatePwd(String ssid, String oldpwd, String newpwd) {
            XwebView.this.updatePwd(ssid, oldpwd, newpwd);
        }

        @JavascriptInterface
        public void deleteFacility(String ssid) {
            XwebView.this.deleteFacility(ssid);

        }

        @JavascriptInterface
        public void startPage(String name) {
            XwebView.this.startPage(name);
        }

        @JavascriptInterface
        public void connectFacility(String ssid, String pwd) {
            XwebView.this.connectFacility(ssid, pwd);

        }

        @JavascriptInterface
        public void upFirmware(String uploadUrl, String uploadType) {
            L.v("文件上传：" + uploadUrl);
            XwebView.this.upFirmware(uploadUrl, uploadType);
        }

        @JavascriptInterface
        public void notify(String message) {
            L.v("webView接口 notify:" + message);
            if (TextUtils.equals(message, "LostConn")) {
                isLoad = false;
                if (onWebVieMinListener != null) {
                    L.v("webView接口 notify: 接口调用了");
                    onWebVieMinListener.onNotify(message);
                }else{
                    L.v("webView接口 notify: 没设置接口");
                }

            } else if (TextUtils.equals(message, "Discovery")) {
                if (onWebVieMinListener != null) {
                    onWebVieMinListener.onDiscovery();
                }
            } else if (TextUtils.equals(message, "vertical") || TextUtils.equals(message, "horizontal")) {
                // Counts orientation messages that arrive within 3000 ms of the last one. Messages
                // at 0 s, 1 s and 2 s reach a count of 3. The third sends the request and resets
                // the time to 0, so the next message starts again at 1.
                if((System.currentTimeMillis() - last_post_status_time) < 3000){
                    post_status_count++;
                }
                else {
                    post_status_count = 1;
                }
                if(post_status_count >= 3){
                    L.v("post status 失败太多！");
                    last_post_status_time = 0;
                    if(deviceHTTPUtil==null){
                        deviceHTTPUtil = new DeviceHTTPUtil();
                    }
                    // Sends a request to the device at its presentation URL plus media2/.
                    // deviceBean must be set. The response code is only logged.
                    deviceHTTPUtil.Call(oThis, new RequestBean(deviceBean.getPresentationURL() + "media2/", deviceBean, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            L.v("状态码" + response.code());
                        }
                    }));
                }else{
                    last_post_status_time = System.currentTimeMillis();
                }
            }
            closeWaitingDialog();
            if (timer != null) {
                timer.cancel();
                timer.purge();//释放内存
            }
        }

        @JavascriptInterface
        public void reDiscover(String message) {
            L.v("通知断网，需要重新广播");
            isDeviceOnline();
        }

        @JavascriptInterface
        public void settingsSync(String settings) {
            L.v("settingsSync="+settings);
        }
    }

    /**
     * Keeps mUrls as the page's own back stack for pageGoBack, switches the progress bar and
     * isLoadfinish, and reapplies the collapsed or expanded controls whenever a page starts or
     * finishes.
     */
    class MyWebViewClient extends WebViewClient {

        /**
         * True between onPageStarted and onPageFinished. A new start while it is still true is
         * treated as a redirect.
         */
        private boolean mIsLoading;
        /**
         * Entry popped during a redirect. recordUrl pushes it back only when the redirect target
         * itself is not recorded.
         */
        private String mUrlBeforeRedirect;
        SslErrorHandler sslHandler;
        private final Stack<String> mUrls  = new Stack<String>();

        public Stack<String> getmUrls() {
            return mUrls;
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            sslHandler=handler;

            AlertDialog.Builder builder = new AlertDialog.Builder(oThis);

            String message = "SSL Certificate error.";

            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message += "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message += "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message += "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message += "The certificate is not yet valid.";
                    break;
                case SslError.SSL_DATE_INVALID:
                    message += "The date of the certificate is invalid";
                    break;
                default:
                    message += "A generic error occurred";
                    break;
            }

            builder.setMessage(message);
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sslHandler.proceed();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sslHandler.cancel();
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Reacts only on key release, and returns true so the dialog's default back
                    // handling does not run as well.
                    if (event.getAction() == KeyEvent.ACTION_UP &&  keyCode == KeyEvent.KEYCODE_BACK) {
                        sslHandler.cancel();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            //  断网或网络连接超时
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                view.loadUrl("about:blank");// 避免出现默认的错误界面
                showErrorPage();// 加载自定义错误页面
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            errorResponse.getStatusCode();
        }

        @Override
        public void onPageFinished(WebView view, String s) {
            super.onPageFinished(view, s);

            if (mIsLoading) {
                mIsLoading = false;
            }
            progressBar.setVisibility(GONE);//加载完网页进度条消失
            isLoadfinish = true;
            if(isMin){
                minView();
                webView.setVisibility(VISIBLE);
            }else{
                webView.setVisibility(VISIBLE);
                maxView();
            }
        }

        @Override
        public void onPageStarted(WebView view, String s, Bitmap bitmap) {
            super.onPageStarted(view, s, bitmap);

            L.v("webView="+isMin);

            if(isMin){
                webView.setVisibility(GONE);
            }else{
                maxView();
            }
            currentURL = s;
            if (mIsLoading && mUrls.size() > 0) {
                mUrlBeforeRedirect = mUrls.pop();
            }
            recordUrl(s);
            mIsLoading = true;
            isLoadfinish = false;
            progressBar.setVisibility(VISIBLE);//加载网页进度条出现
        }

        private void recordUrl(String url) {
            // A URL equal to the top entry, ignoring case, is not pushed again, so a reload adds
            // no duplicate. In that case, or for an empty URL, any entry saved before a redirect
            // is pushed back instead.
            if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase(getLastPageUrl())) {
                mUrls.push(url);
            } else if (!TextUtils.isEmpty(mUrlBeforeRedirect)) {
                mUrls.push(mUrlBeforeRedirect);
                mUrlBeforeRedirect = null;
            }
        }

        /**
         * Returns the top entry without removing it, or null when the stack is empty.
         */
        private synchronized String getLastPageUrl() {
            return mUrls.size() > 0 ? mUrls.peek() : null;
        }

        /**
         * Needs at least two entries: it discards the current page and returns the one below it.
         * With zero or one entry it returns null and leaves the stack unchanged, which pageGoBack
         * treats as leaving the view.
         */
        public String popLastPageUrl() {
            if (mUrls.size() >= 2) {
                mUrls.pop();
                return mUrls.pop();
            } else {
                return null;
            }
        }
    }

    public OnWebViewListener getOnWebViewListener() {
        return onWebViewListener;
    }

    public void setOnWebViewListener(OnWebViewListener onWebViewListener) {
        this.onWebViewListener = onWebViewListener;
    }

    /**
     * onBackButtonClick is invoked by finish(), download by the page's downloadVideo, and onFinish
     * by startPage for DeviceListPage and CameraManager.
     */
    public interface OnWebViewListener {
        void onBackButtonClick();

        void download(String url);

        void onNotify(String message);

        void onFinish();
    }

    public OnWebViewMinListener getOnWebVieMinListener() {
        return onWebVieMinListener;
    }

    public void setOnWebVieMinListener(OnWebViewMinListener onWebVieMinListener) {
        this.onWebVieMinListener = onWebVieMinListener;
    }


    /**
     * Connection-failure dialog with three actions: a manual-connection link that opens
     * WifiHintSetActivity for the current device (or shows a toast when there is none), a help
     * link, and cancel. Cancelable only controls whether a touch outside the dialog closes it.
     */
    private void showError(boolean Cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(oThis, R.style.dialog);
        View view = oThis.getLayoutInflater().inflate(R.layout.dialog_error_device, null);
        builder.setView(view);
        final AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(Cancelable);
        TextView content = (TextView) view.findViewById(R.id.content);
        TextView manual_connection_button = (TextView) view.findViewById(R.id.manual_connection_button);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView downloadButton = (TextView) view.findViewById(R.id.download);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        // Underlined, anti-aliased text makes this TextView look like a link.
        manual_connection_button.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        manual_connection_button.getPaint().setAntiAlias(true);
        manual_connection_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceBean != null) {
                    mDialog.dismiss();
                    Intent intent = new Intent(oThis, WifiHintSetActivity.class);
                    intent.putExtra("devicBean", deviceBean);
                    oThis.startActivity(intent);
                } else {
                    Toasty.info(oThis, getContext().getString(R.string.SSIDIsNull)).show();
                }

            }
        });

        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(oThis, HelpActivity.class);
                intent.putExtra("url", "learnmoreforconnfailed/index.html");
                oThis.startActivity(intent);
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * 探测设备是否在线
     */
    public void isDeviceOnline() {
        L.v("wifi测试   isDeviceOnline 发送广播");
        thread = new HandlerThread("MyHandlerThread");
        thread.start();
        // 获取HandlerThread实例的Looper对象，该对象用于构造工作线程Handler
        Looper looper = thread.getLooper();
        // 通过该Looper对象创建工作线程Handler
        mHandler = new Handler(looper);
        if (deviceDiscover != null) {
            mHandler.removeCallbacks(deviceDiscover);
        }
        deviceDiscover = new DeviceDiscover(new DeviceDiscover.MyMessage() {
            @Override
            public void onMessage(Map<String, String> map) {
                Log.v("广播", "收到广播");
                oThis.runOnUiThread(new Runnable() {
                    public void run() {
                        refreshList(map);
                    }
                });
            }
        });
        mHandler.post(deviceDiscover);
    }

    /**
     * Handles one discovery reply. When its friendlyName is the current ssid and url does not
     * contain the reported presentation URL, the device has moved: for example, url base
     * A/?language=en with a reported base B/ sets url to base B/ and reloads without the language
     * query. Every stored device with that name is then marked online and saved.
     */
    public void refreshList(Map<String, String> v) {
        Log.v("!!!=friendlyName", String.valueOf(v.get("friendlyName")));
        Log.v("!!!=modelName", String.valueOf(v.get("modelName")));
        Log.v("!!!=modelNumber", String.valueOf(v.get("modelNumber")));
        Log.v("!!!=serialNumber", String.valueOf(v.get("serialNumber")));
        Log.v("!!!=UDN", String.valueOf(v.get("UDN")));
        Log.v("!!!=URLBase", String.valueOf(v.get("URLBase")));
        Log.v("!!!=controlURL", String.valueOf(v.get("controlURL")));
        Log.v("!!!=presentationURL", String.valueOf(v.get("presentationURL")));

        if (TextUtils.equals(v.get("friendlyName"), ssid)) {
            if (!url.contains(v.get("presentationURL"))) {
                L.v("页面刷新了,old url:"+url+", new url:"+v.get("presentationURL"));
                url = v.get("presentationURL");
                deviceBean.setPresentationURL(url);
                loadUrl();
            }
        }

        loadData();
        if (mDatas != null) {
            for (int i = 0; i < mDatas.size(); i++) {
                DeviceBean deviceBean = mDatas.get(i);
                Log.v("!!!=wifiSSID", deviceBean.getWifiSsid());
                if (TextUtils.equals(v.get("friendlyName"), deviceBean.getWifiSsid())) {
                    deviceBean.setOnline(true);
                    String presentationUrl = v.get("presentationURL");
                    Log.v("test", "修改了连接状态" + deviceBean.getWifiSsid() + deviceBean.isOnline());
                    deviceBean.setPresentationURL(presentationUrl);
                    listDataSave = new ListDataSave(oThis, "cameraList");
                    listDataSave.setDataList("javaBean", mDatas);
                }
            }
        }
    }

    /**
     * Replaces the contents of mDatas with the stored list in place, so code holding the same list
     * object sees the new entries.
     */
    public void loadData() {
        listDataSave = new ListDataSave(getContext(), "cameraList");
        Log.v("initData", "key=————————" + listDataSave.getDataList("javaBean").size());
        ArrayList<DeviceBean> list = (ArrayList<DeviceBean>) listDataSave.getObjectList("javaBean", DeviceBean.class);
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        } else {
            mDatas.clear();
        }
        mDatas.addAll(list);
    }

    /**
     * The host must call this when it is done with the view. It closes dialogs, cancels the
     * loading timer, blanks and destroys the WebView and sets the field to null. After this,
     * methods that use webView must not be called.
     */
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
        closeWaitingDialog();
        if (timer != null) {
            timer.cancel();
            timer.purge();//释放内存
        }
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.destroy();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView = null;
        }
        L.v("DevicePagerFragment_我被销毁了哦");
        L.v("webView 我被销毁了哦！");
    }

    /**
     * Does not close any activity. It only tells the host listener that the user is leaving, and
     * does nothing if no listener is set.
     */
    public void finish() {

        L.v("finish！");
        if (onWebViewListener != null) {
            onWebViewListener.onBackButtonClick();
        }
    }

    /**
     * The back key goes through pageGoBack. Any other key returns false, so it is left to normal
     * key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        L.v("按键="+keyCode);
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {//物理返回键
            handled = pageGoBack(webView, webViewClient);
        }
        return handled;
    }

    public void setOnFirmwareVersionListener(OnFirmwareVersionListener onFirmwareVersionListener) {
        this.onFirmwareVersionListener = onFirmwareVersionListener;
    }

    /**
     * Receives the CurrentFirmware value that the page reports through putValue, on the bridge's
     * background thread.
     */
    public interface OnFirmwareVersionListener {
        void onGetVersion(String version);
    }

    /**
     * onNotify receives the page's LostConn message, and onDiscovery is called for its Discovery
     * message.
     */
    public interface OnWebViewMinListener {
        void onNotify(String message);
        void onDiscovery();
    }

}
