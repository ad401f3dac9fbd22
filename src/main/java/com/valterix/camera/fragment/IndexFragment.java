/*
 * Runs the start screen: it shows the app version and a cached poster, asks for consent and
 * permissions, and works out whether the user is in the CN/HK/TW/MO group, either from the device
 * location or from an IP lookup. Once storage permission is granted, it moves legacy folders,
 * unpacks the bundled course, and three seconds later fetches poster info and arms a fallback
 * timer. The poster step always hands off to call(), whose version check can lead to app, course
 * or device firmware update dialogs and downloads. Shared fields such as countryIsCN, call,
 * isTimeout, retry, isUserCancel and the download maps link these asynchronous steps, and each of
 * them may end in startActivity(), which opens MainActivity and finishes the host.
 */
package com.valterix.camera.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.valterix.bean.APPVersionBean;
import com.valterix.bean.DeviceBean;
import com.valterix.bean.HTMLVersionBean;
import com.valterix.bean.HardwareVersionBean;
import com.valterix.bean.PosterBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.IndexActivity;
import com.valterix.camera.activity.PrivacyActivity;
import com.valterix.camera.adapter.FirmwareInfoaAapter;
import com.valterix.camera.main.MainActivity;
import com.valterix.log.L;
import com.valterix.tools.APKVersionCodeUtils;
import com.valterix.tools.DensityUtil;
import com.valterix.tools.DownloadUtil;
import com.valterix.tools.FileUtil;
import com.valterix.tools.SPUtil;
import com.valterix.utils.FileUtils;
import com.valterix.utils.GetAddressUtil;
import com.valterix.utils.ListDataSave;
import com.valterix.utils.LocationUtil;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Also serves as the page listener of the firmware dialog's ViewPager, so that the dot row follows
 * the page on screen.
 */
public class  IndexFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = "IndexFragment";
    public static final long KB = 1024L;
    public static final long MB = 1048576L;
    private ImageView startImgView;
    private View view;
    private TextView version_text;
    private PosterBean posterBean;
    /**
     * Request codes passed to the inherited requestPermission and matched again in
     * onPermissionGranted and onPermissionDenied.
     */
    private static final int CODE_PERMISSION_STORAGE = 0x01;
    private static final int CODE_PERMISSION_LOCATION = 0x02;
    private HardwareVersionBean hardwareVersionBean;
    private ProgressDialog progressDialog;
    /**
     * Both alerts are built once, on first use, and then reused. Their click handlers refer back
     * to these same fields when they dismiss.
     */
    AlertView alertView,alertViewError;
    AlertView alertView_Hardware;
    /**
     * Holds only the most recent OkHttp request, because each of the three requests overwrites it.
     * The 2-second watchdog in call() and onDestroy therefore cancel whichever request was started
     * last.
     */
    private Call call;
    /**
     * Shared by the app, firmware and course downloads. onDestroy sets it to null, which is why
     * the progress callbacks test it before use.
     */
    public DownloadProgressDialog downloadProgressDialog;
    /**
     * Keeps firmware names in the order they were first added, because the HashMap keyed by the
     * same names has no order. Firmware downloads run in this list's order.
     */
    private ArrayList<String> hardwareVersionNames;
    /**
     * Cursor that carries the firmware download chain across callbacks: each finished, failed or
     * rejected download moves it on to the next name.
     */
    private Iterator<String> hardwareVersionNamesIt;

    private LinearLayout mLinearLayout;
    /**
     * Static, so the value read in onCreateView holds for the whole process. When true, update
     * dialogs appear even for versions the user has chosen to ignore.
     */
    private static boolean forcedDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. The views must exist before set_poster_default draws into
        // startImgView, and countryIsCN must be loaded before the poster keys are chosen.
        forceSendRequestByDataType(MOBILEDATA);
        view = inflater.inflate(R.layout.fragment_index, container, false);
        version_text = (TextView)view.findViewById(R.id.version_text);
        startImgView = view.findViewById(R.id.startImg);
        String apkVersionName = APKVersionCodeUtils.getVerName(oThis);
        version_text.setText("Version "+apkVersionName);
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();//获取国家/地区
        L.v("语言："+language+" 语言地区："+country);
        // The stored region wins. When nothing is stored yet, the field's initial value of true is
        // the default.
        countryIsCN = SPUtil.getBoolean(oThis,"countryIsCN",countryIsCN,"atli");

        // Runs after the stored value is read, so the test flags override it.
        getTestLocation();
        // Uses the region from the previous run, or from a test flag, because the location and IP
        // lookups have not happened yet at this point.
        set_poster_default();
        // The privacy dialog is shown only for Chinese-language devices in the CN group, and only
        // until the user agrees, which clears firstStart. All other users go straight to the
        // location permission request.
        if(language.equals("zh")&&countryIsCN&&SPUtil.getBoolean(oThis,"firstStart",true,"atli")){
            L.v("尝试显示隐私协议");
            showPrivacy();
        }else{
            L.v("获取位置权限");
            requestPermission(PERMISSION_LOCATION, CODE_PERMISSION_LOCATION);
        }

        // Loaded after the UI is built. onDestroy writes false back, so a forced dialog applies to
        // one launch only.
        forcedDialog = SPUtil.getBoolean(oThis,"forcedUpdateDialog",false,"atli");
        return view;
    }

    @Override
    public void onStart() {
        L.v("downPath:"+SPUtil.getString(oThis,"downPath","","atli"));
        super.onStart();
        // Resets the flag on every start, so a cancel from an earlier visit cannot hide the error
        // dialogs.
        isUserCancel = false;
    }

    /**
     * Returns true only when d parses as year-month-day and that moment is not before now. The
     * parsed value is midnight at the start of the given day, so on the expiry day itself the
     * poster already counts as expired. A null or unparsable string returns false.
     */
    boolean compare_date(String d) {
        if(d == null){
            return false;
        }
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date dt1=dateFormat.parse(d);
            Date now = new Date();
            System.out.println("date1 : " + dateFormat.format(dt1));
            // Any parse error is caught below and also returns false, so a malformed stored expiry
            // simply hides the cached poster.
            if (dt1.before(now)) {
                L.v("时间超出有效期");
                return false;
            } else {
                L.v("时间在有效期内");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True selects the "cn" poster keys and versions, false selects the "other" ones. It is
     * written from the location callback, from the OkHttp thread in get_country_code, and by the
     * test flags.
     */
    private boolean countryIsCN=true;
    /**
     * Set only when the location lookup produced a country code, which lets get_country_code skip
     * the network lookup.
     */
    private boolean localGetCountry = false;

    /**
     * Debug overrides. When both flags are set, TestEnLocation wins because it is checked first.
     */
    void getTestLocation(){
        //内部测试使用

        if(SPUtil.getBoolean(oThis,"TestEnLocation",false,"atli")){
            countryIsCN = false;
        }else if(SPUtil.getBoolean(oThis,"TestCnLocation",false,"atli")){
            countryIsCN = true;
        }

    }



    @Override
    protected void onPermissionGranted(int requestCode) {
        L.v("权限成功---------------"+requestCode);
        if (requestCode == CODE_PERMISSION_STORAGE) {
            //存储权限
        }else if(requestCode == CODE_PERMISSION_LOCATION){
            //定位权限
            L.v("尝试从定位获取国家位置");
            // The callback can arrive before or after the storage request below completes. The
            // region it sets only affects later reads of countryIsCN.
            LocationUtil.getCurrentLocation(oThis, new LocationUtil.LocationCallBack() {
                @Override
                public void onSuccess(Location location) {
                    String c_name = GetAddressUtil.getAddress(oThis,location.getLongitude(), location.getLatitude());
                    L.v("国家："+c_name);

                    if(c_name!=null){
                        // Exact match on four codes. Any other non-null code, even an empty one,
                        // places the user outside the CN group.
                        if( c_name.equals("CN")||c_name.equals("HK")||c_name.equals( "TW")|| c_name.equals( "MO")){
                            countryIsCN = true;
                        }else{
                            countryIsCN = false;
                        }
                        // Saved so the next launch starts with this region in onCreateView.
                        SPUtil.putBoolean(oThis,"countryIsCN",countryIsCN,"atli");
                        localGetCountry = true;
                    }else{
                        // A null code means no usable reverse-geocoding result, so the IP-based
                        // lookup is used instead.
                        get_country_code();
                    }


                }

                @Override
                public void onFail(String errorMsg) {
                    L.v(errorMsg);
                    get_country_code();
                }
            });

            // Android 13 (API 33) replaced broad storage access with per-media permissions, so
            // this branch asks for images, video and audio instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                XXPermissions.with(this)
                        .permission(Permission.READ_MEDIA_IMAGES)
                        .permission(Permission.READ_MEDIA_VIDEO)
                        .permission(Permission.READ_MEDIA_AUDIO)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // On a partial grant nothing more happens: neither the error alert
                                // nor the start flow runs.
                                if (!all) {
                                    return;
                                }
                                onStoragePermissionGranted();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                    // Any denial, permanent or not, shows the storage explanation
                                    // and then closes the host activity.
                                    permissionsAlertView(R.drawable.img_storage, new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o, int position) {
                                            oThis.finish();
                                        }
                                    });
                            }
                        });
            }else {
                XXPermissions.with(this)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if(!all) {
                                    return;
                                }
                                onStoragePermissionGranted();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                    permissionsAlertView(R.drawable.img_storage, new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o, int position) {
                                            oThis.finish();
                                        }
                                    });
                            }
                        });
            }
        }
    }

    /**
     * Main start sequence once storage is available. It moves old data, makes sure the bundled
     * course is unpacked, and then, after a delay, starts the poster request and the fallback
     * timer.
     */
    public void onStoragePermissionGranted(){
        String firmwareDownPath = SPUtil.getString(oThis,"deviceFirmware_downPath","default","atli");
        L.v("deviceFirmware_downPath="+firmwareDownPath);

        // Moves data left in the old folder layout. Any failure is caught and logged so the start
        // flow still goes on.
        try {
            //移动图库目录到公共目下

            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + oThis.getPackageName() + "/photo");
            L.v("old photo file exists"+file.exists());
            // The photo folder is handled first, so gallery images go to the public Pictures
            // folder instead of being swept into the app-specific folder by the second move.
            if(file.exists())
            {
                //移动文件夹到公共目录下
                FileUtil.fileMove(file.getAbsolutePath(),Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/aTLi/",oThis);

                //删除以前生成的photo目录
                FileUtil.deleteDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + oThis.getPackageName() + "/photo");
            }
            // Whatever remains in the old package folder is moved into the app-specific external
            // files directory, and then the old folder is deleted.
            File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+oThis.getPackageName());
            L.v("old photo file exists"+file2.exists());
            if(file2.exists()) {
                FileUtil.fileMove(file2.getAbsolutePath(),oThis.getExternalFilesDir("").getAbsolutePath(),oThis);
                FileUtil.deleteDir(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+oThis.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String path = oThis.getExternalFilesDir(null).getAbsolutePath()+"/html";
        // The field keeps the value read here even after the SP entry is set to false below.
        // call() uses it to treat this run as a first start. For example, on a fresh install the
        // field stays true, so the first-start firmware dialog lists every selectable firmware.
        reinstall = SPUtil.getBoolean(oThis,"reinstall",true,"atli");//返回上一次退出的状态 false

        // A file named after courseVersion inside the html folder marks the bundled course as
        // already unpacked. If that file is missing, or a previous unpack failed, the course is
        // extracted again.
        if(!reinstall && FileUtils.isFileExists(path + "/" + courseVersion)){
            L.v("courseVersion已经是"+courseVersion+"版本");
        }else {
            // Clears a partly filled folder first, so files from an older course cannot mix with
            // the new ones.
            if(!FileUtils.isDirectoryEmpty(path)){
                FileUtils.deleteFile(new File(path));
            }
            try {
                L.v("解压缩开始！");
                FileUtils.unZipRaw(oThis, R.raw.course_cn_v2,path );// raw文件夹下的压缩文件 目标目录
                L.v("解压缩成功，路径="+path);
                // Stored as false only on success. After an IOException it is stored as true, so
                // the next launch retries the extraction.
                SPUtil.putBoolean(oThis,"reinstall",false,"atli");
            } catch (IOException e) {
                e.printStackTrace();
                SPUtil.putBoolean(oThis,"reinstall",true,"atli");
            }
        }

        // Both steps wait 3 seconds. The fallback task fires 3 seconds after that, which is 6
        // seconds after this method runs, unless stopGetCountryTimer cancels it first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A TimerTask can be scheduled only once, and stopGetCountryTimer sets both fields
                // to null. This scheduling must therefore happen at most once for each fragment
                // instance.
                getCountryTimer.schedule(tt, 3000);
                // Called from the main-thread Handler, so the Handler created later inside call()
                // also gets a Looper.
                callGetDisplyInfo();
            }
        }, 3000);
    }

    @Override
    protected void onPermissionDenied(int requestCode) {
        // A storage denial ends the app, just as in the storage callbacks inside
        // onPermissionGranted.
        if (requestCode == CODE_PERMISSION_STORAGE) {
            permissionsAlertView(R.drawable.img_storage, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    //存储权限无论是否被永久拒绝，都关闭app
                    oThis.finish();
                }
            });
        }else if(requestCode == CODE_PERMISSION_LOCATION){
            //定位权限
            permissionsAlertView(R.drawable.img_location, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    //定位权限被拒绝时忽略，继续请求存储权限
                    L.v("定位权限获取失败，忽略！");
                    // The location refusal is accepted. The storage permission group is requested
                    // next, and the region stays whatever onCreateView loaded.
                    XXPermissions.with(oThis)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // After a partial grant this path shows a toast and stops. The
                                    // start sequence below does not run.
                                    if (!all) {
                                        Toasty.info(oThis,"获取部分权限成功，但部分权限未正常授予").show();
                                        return;
                                    }

                                        // Repeats the steps of onStoragePermissionGranted: folder
                                        // migration, course extraction, then the delayed fallback
                                        // timer and poster request.
                                        String firmwareDownPath = SPUtil.getString(oThis,"deviceFirmware_downPath","default","atli");
                                        L.v("deviceFirmware_downPath="+firmwareDownPath);

                                        try {
                                            //移动图库目录到公共目下

                                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + oThis.getPackageName() + "/photo");
                                            L.v("old photo file exists"+file.exists());
                                            if(file.exists())
                                            {
                                                //移动文件夹到公共目录下
                                                FileUtil.fileMove(file.getAbsolutePath(),Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/aTLi/",oThis);

                                                //删除以前生成的photo目录
                                                FileUtil.deleteDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + oThis.getPackageName() + "/photo");
                                            }
                                            File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+oThis.getPackageName());
                                            L.v("old photo file exists"+file2.exists());
                                            if(file2.exists()) {
                                                FileUtil.fileMove(file2.getAbsolutePath(),oThis.getExternalFilesDir("").getAbsolutePath(),oThis);
                                                FileUtil.deleteDir(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+oThis.getPackageName());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        String path = oThis.getExternalFilesDir(null).getAbsolutePath()+"/html";
                                        reinstall = SPUtil.getBoolean(oThis,"reinstall",true,"atli");//返回上一次退出的状态 false

                                        if(!reinstall && FileUtils.isFileExists(path + "/" + courseVersion)){
                                            L.v("courseVersion已经是"+courseVersion+"版本");
                                        }else {
                                            if(!FileUtils.isDirectoryEmpty(path)){
                                                FileUtils.deleteFile(new File(path));
                                            }
                                            try {
                                                L.v("解压缩开始！");
                                                FileUtils.unZipRaw(oThis, R.raw.course_cn_v2,path );// raw文件夹下的压缩文件 目标目录
                                                L.v("解压缩成功，路径="+path);
                                                SPUtil.putBoolean(oThis,"reinstall",false,"atli");
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                SPUtil.putBoolean(oThis,"reinstall",true,"atli");
                                            }
                                        }

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                getCountryTimer.schedule(tt, 3000);
                                                callGetDisplyInfo();
                                            }
                                        }, 3000);


                                }
                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                        // Storage refused after location was refused: the app
                                        // closes.
                                        permissionsAlertView(R.drawable.img_storage, new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(Object o, int position) {
                                                //存储权限无论是否被永久拒绝，都关闭app
                                                oThis.finish();
                                            }
                                        });
                                }
                            });
                }
            });

        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Cancels the Timer and the pending task and sets both to null. The 6-second fallback then no
     * longer opens MainActivity while an update dialog or download is in progress.
     */
    private void stopGetCountryTimer(){
        if(getCountryTimer!=null){
            getCountryTimer.cancel();
            getCountryTimer = null;
        }

        if(tt!=null){
            tt.cancel();
            tt = null;
        }
    }

    /**
     * Shows the saved poster for the current region, but only while its stored expiry date has not
     * passed. Without a stored expiry or local path, the layout's own image stays.
     */
    private void set_poster_default(){
        StringBuilder poster_expire;
        if(countryIsCN){
            poster_expire = new StringBuilder("poster_cn_expire");
        }else{
            poster_expire = new StringBuilder("poster_other_expire");
        }
        // With a null default, a region that never stored an expiry makes compare_date return
        // false.
        String last_date = SPUtil.getString(oThis,poster_expire.toString(),null,"atli");
        if(compare_date(last_date)){
            StringBuilder poster_local_url;
            if(countryIsCN){
                poster_local_url = new StringBuilder("poster_cn_local_url");
            }else{
                poster_local_url = new StringBuilder("poster_other_local_url");
            }
            String defaultLocalUrl=SPUtil.getString(oThis,poster_local_url.toString(),null,"atli");
            if(defaultLocalUrl!=null) {
                L.v("set poster:" + defaultLocalUrl);
                // decodeFile returns null when the file is gone or unreadable, and
                // setImageBitmap(null) then clears the image.
                Bitmap localBitmap = BitmapFactory.decodeFile(defaultLocalUrl);
                startImgView.setImageBitmap(localBitmap);
            }
        }
    }
    /**
     * IP-based region lookup, used when the location path gave no country. The result is written
     * to countryIsCN and saved, and the poster is refreshed on the main thread.
     */
    private void get_country_code(){
        if(localGetCountry){
            L.v("已经在本地获取到地址，无需访问网络API");
            callGetDisplyInfo();
        }else{
            String url;
            url =  "https://api.ipdata.co/?api-key=YOUR_IPDATA_API_KEY";

            // 日志中不输出 api-key
            L.v("api.ipdata.co:"+url.substring(0, url.indexOf('?')));
            // The short timeouts and the disabled retry keep a slow network from holding up the
            // start screen.
            call = new OkHttpClient.Builder().connectTimeout(2, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(2, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(2, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build().newCall(new Request.Builder().url(url).get().build());
            // OkHttp runs these callbacks on a background thread, so any UI work or persistence
            // must go through runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "onFailure: 当前是离线状态 ");
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            L.v("api.ipdata.co 获取失败!");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once here. Replies that are not JSON fall into the catch
                    // below and leave c empty.
                    String posterjson = response.body().string();
                    Log.d(TAG, "onResponse: " + posterjson);

                    String c = "";
                    try {
                        JsonObject countrycode = new JsonParser().parse(posterjson).getAsJsonObject();
                        // JsonElement.toString() keeps the JSON quotes, which is why the check
                        // below uses contains rather than equals. For example,
                        // {"country_code":"HK"} gives c = "\"HK\"" including the quotes,
                        // contains("HK") is true, and country_new becomes true.
                        c = countrycode.has("country_code") ? countrycode.get("country_code").toString() : "";
                    } catch (Exception e) { // an error page or plain text instead of JSON
                        L.v("api.ipdata.co 获取失败!");
                    }
                    if(!c.isEmpty()){
                        boolean country_new = false;
                        if(c.contains("CN")||c.contains("HK")||c.contains("TW")||c.contains("MO")){
                            country_new = true;
                        }

                        L.v("get_country_code:"+c+" country_new:"+country_new+" countryIsCN:"+countryIsCN);
                        // Saving and redrawing happen only when the region actually changes. The
                        // field itself is set on this background thread before the main-thread
                        // task runs.
                        if(country_new!=countryIsCN){
                            countryIsCN = country_new;
                            oThis.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SPUtil.putBoolean(oThis,"countryIsCN",countryIsCN,"atli");
                                    // Redraws the cached poster under the keys of the new region.
                                    set_poster_default();
                                }
                            });
                        }

                        // Applied last, so the test flags win over the lookup result.
                        getTestLocation();

                    }
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
            });
        }

    }

    /**
     * java.util.Timer runs its tasks on its own thread, which is why tt switches to the UI thread
     * before navigating.
     */
    Timer getCountryTimer = new Timer();

    /**
     * Fallback that leaves the start screen if the version check has not answered with a non-empty
     * body within 6 seconds of storage permission.
     */
    TimerTask tt = new TimerTask() {
        @Override
        public void run() {
            oThis.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    L.v("超时，跳出启动页！");
                    startActivity();
                }
            });
        }
    };

    /**
     * Fetches poster metadata, then either downloads a newer poster or goes straight to the
     * version check. Every outcome reaches call(), either here or after downFile_poster finishes.
     */
    private void callGetDisplyInfo() {
        String url;
        url =  "http://service.example/displayInfo3";
        L.v("displayInfo:"+url);
        call = new OkHttpClient.Builder().connectTimeout(2, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(3, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(2, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build().newCall(new Request.Builder().url(url).get().build());
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: 当前是离线状态 ");
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        L.v("displayInfo文件获取失败!");
                        // When offline, the poster step is skipped and the version check is still
                        // tried.
                        call();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String posterjson = response.body().string();
                Log.d(TAG, "onResponse: " + posterjson);
                try {
                    JsonObject script = new JsonParser().parse(posterjson).getAsJsonObject();

                    // A missing or malformed poster object ends in the catch below, which still
                    // continues with call().
                    JsonObject poster = script.getAsJsonObject("poster");
                    script.getAsJsonObject("banner");
                    script.getAsJsonObject("videos");

                    // Both the version and the URLs are read for the current countryIsCN, so a
                    // region lookup that finished earlier picks the matching poster set.
                    posterBean = new Gson().fromJson(poster, PosterBean.class);
                    L.v("Poster:"+posterBean.get_version(countryIsCN)+" "+posterBean.get_url_phone(countryIsCN)+" "+posterBean.get_url_pad(countryIsCN)+" "+posterBean.get_expire(countryIsCN));

                    StringBuilder poster_version;
                    if(countryIsCN){
                        poster_version = new StringBuilder("poster_cn_version");
                    }else{
                        poster_version = new StringBuilder("poster_other_version");
                    }

                    String oldVersion = SPUtil.getString(oThis,poster_version.toString(),"","atli");
                    // String comparison, not numeric. For example, "10".compareTo("9") is
                    // negative, so version "10" counts as older than a stored "9". Any non-empty
                    // version is newer than the empty default.
                    if(posterBean.get_version(countryIsCN).compareTo(oldVersion)>0 )
                    {
                        // downFile_poster continues with call() after both success and failure.
                        downFile_poster();
                    }else{
                        L.v("PosterBean 已经是最新的！不需要更新");
                        oThis.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                call();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.v("PosterBean JSON解析失败");
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            call();
                        }
                    });
                }
            }
        });
    }

    /**
     * Set before a download is cancelled on purpose, by the user or by onDestroy, so the failure
     * callback that follows does not show the error dialog.
     */
    boolean isUserCancel = false;

    /**
     * Copy of the SP "reinstall" flag, taken before extraction. When true, the version check takes
     * its first-start branch.
     */
    private boolean reinstall = false;
    /**
     * Name of the marker file that must exist inside the html folder for the bundled course to
     * count as unpacked.
     */
    private static String courseVersion = "v17";

    /**
     * Version check. It starts a 2-second watchdog and then requests version data that can lead to
     * the app dialog, a course download or the firmware dialog, in that order of priority. It must
     * run on a thread with a Looper, which every caller here provides through runOnUiThread or a
     * main-thread callback.
     */
    private void call() {
        isTimeout = true;
        // isTimeout is cleared by either callback. If neither has arrived after 2 seconds, the
        // request is cancelled, any open progress dialog is closed, and the app moves on to
        // MainActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isTimeout){
                    if (call != null) {
                        call.cancel();
                    }

                    if(downloadProgressDialog!=null){
                        downloadProgressDialog.dismiss();
                        downloadProgressDialog = null;
                    }

                    startActivity();
                }
            }
        }, 2000);
        String url;
        // Debug flag that points the check at a second endpoint.
        if(SPUtil.getBoolean(oThis,"TestVersionCheck",false,"atli")){
            url =  "https://service.example/versionCheck2";
        }else{
            url =  "https://service.example/versionCheck";
        }
        L.v("versionCheck:"+url);
        // Replaces the shared call field, so the watchdog above cancels this request.
        call = new OkHttpClient.Builder().connectTimeout(2, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(2, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(2, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build().newCall(new Request.Builder().url(url).get().build());
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: 当前是离线状态 ");
                // Any callback, even a failure, stops the watchdog from acting again.
                isTimeout = false;

                // A cancelled request comes from the watchdog, which has already called
                // startActivity. The first such cancel still retries once and sets retry to 0, so
                // later cancels only log.
                if(call.isCanceled()){
                    if(retry!=0){
                        retry = 0;
                        L.v("更新文件获取失败，再次尝试！");
                        oThis.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                call();
                            }
                        });
                    }else{
                        L.v("更新文件获取失败，取消后进入首页！");
                    }

                }else{
                    // A real network failure, not a cancel, goes straight on to MainActivity.
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            L.v("更新文件获取失败，进入首页！");
                            startActivity();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                isTimeout = false;

                // A late reply to a request the watchdog already gave up on is dropped.
                if(call.isCanceled() == true){
                    return;
                }

                String posterjson = response.body().string();
                Log.d(TAG, "onResponse: " + posterjson);
                // The body string is captured before the hop, so parsing and every dialog run on
                // the main thread.
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty body leaves the fallback timer running and shows the load error
                        // below.
                        if (!TextUtils.isEmpty(posterjson)) {
                            try {
                                // A usable reply arrived, so the fixed 6-second fallback is
                                // cancelled. Navigation from here is decided by the checks below.
                                stopGetCountryTimer();

                                JsonObject script = new JsonParser().parse(posterjson).getAsJsonObject();

                                JsonObject appVersionJson = script.getAsJsonObject("appVersion");
                                JsonObject deviceFirmwareJson = script.getAsJsonObject("deviceFirmware");
                                JsonObject courseJson = script.getAsJsonObject("course_cn");
                                L.v("firmwareSelection:"+script.getAsJsonArray("firmwareSelection").toString());
                                // Stored as raw JSON text. dataSave.getDeviceFirmwareName later
                                // reads it to map a device serial number to a firmware name.
                                String firmwareSelection = script.getAsJsonArray("firmwareSelection").toString();
                                SPUtil.putString(oThis,"firmwareSelection",firmwareSelection,"atli");

                                boolean appUpdate = false, devUpdate=false;

                                APPVersionBean appVersionBean = new Gson().fromJson(appVersionJson, APPVersionBean.class);
                                int versionCode = APKVersionCodeUtils.getVersionCode(oThis);

                                String ignoreVersion = SPUtil.getString(oThis,"ignoreVersion","","atli");
                                // Compares the installed versionCode with the server's numeric ID.
                                // The update icon is set whether or not the dialog appears.
                                if(versionCode<appVersionBean.getAppVerID()){
                                    SPUtil.putBoolean(oThis,"showAppUpdateIcon",true,"atli");

                                    // The app dialog appears unless the user dismissed this exact
                                    // version code earlier, or a forced dialog is active.
                                    // Returning here skips the course and firmware checks for this
                                    // launch.
                                    if(forcedDialog || !TextUtils.equals(appVersionBean.getAppVerCode(), ignoreVersion)){
                                        showAppDownloadDialog(appVersionBean);
                                        return;
                                    }

                                    // The update was ignored, so it is only recorded, and the
                                    // remaining checks still run.
                                    appUpdate = true;
                                }

                                HTMLVersionBean htmlVersionBean = new Gson().fromJson(courseJson, HTMLVersionBean.class);
                                String curVer = SPUtil.getString(oThis,"HTMLVersion","0","atli");
                                // Any difference from the stored course version, higher or lower,
                                // triggers a download. "0" is the default for a course that was
                                // never downloaded. The download path ends in startActivity, so
                                // the firmware check is skipped for this launch.
                                if (!TextUtils.equals(htmlVersionBean.getVersion(), curVer)) {
                                    SPUtil.putBoolean(oThis,"showAppUpdateIcon",true,"atli");
                                    downFile_html(htmlVersionBean);
                                    return;
                                }


                                // Default bean. On paths where the loops below do not replace it,
                                // it is the value logged after navigation.
                                hardwareVersionBean = new Gson().fromJson(deviceFirmwareJson, HardwareVersionBean.class);
                                L.v("test" + hardwareVersionBean.getChangeLog_CN());

                                //版本查询新功能
                                ListDataSave dataSave = new ListDataSave(oThis.getApplicationContext(), "cameraList");
                                String ignoreVersion_device_old = SPUtil.getString(oThis,"ignoreVersion_device","","atli");
                                // Used only for the device count in the log.
                                ArrayList<DeviceBean> daList_device = (ArrayList<DeviceBean>) dataSave.getObjectList("javaBean",DeviceBean.class);
                                L.v("列表设备个数："+daList_device.size());

                                // First start: every firmware in the selection list is offered,
                                // whether or not any device was saved.
                                if(reinstall){
                                    L.v("第一次启动！");
                                    List<String> firmwareSelectionlist = new Gson().fromJson(script.getAsJsonArray("firmwareSelection"), new TypeToken<List<String>>() {
                                    }.getType());
                                    for (int i = 0; i < firmwareSelectionlist.size(); i++) {
                                        // Each entry must contain a comma, and its second field is
                                        // the firmware name. For example, "x,fwA" gives "fwA",
                                        // whose object is then read from the top level of the
                                        // reply. An entry without a comma throws, which ends in
                                        // the catch and goes on to MainActivity.
                                        L.v(firmwareSelectionlist.get(i).split(",")[1]);
                                        String firmware_name = firmwareSelectionlist.get(i).split(",")[1];
                                        hardwareVersionBean = new Gson().fromJson(script.getAsJsonObject(firmware_name), HardwareVersionBean.class);
                                        hardwareVersionBean.setFirmwareName(firmware_name);
                                        // Duplicate names are added only once, which keeps the map
                                        // and the ordered name list in step.
                                        if(!hardwareVersionBeanHashMap.containsKey(firmware_name)){
                                            hardwareVersionBeanHashMap.put(firmware_name,hardwareVersionBean);
                                            if(hardwareVersionNames==null){
                                                hardwareVersionNames = new ArrayList<>();
                                            }
                                            hardwareVersionNames.add(firmware_name);
                                        }
                                    }
                                    // The first-start dialog is shown even when no firmware names
                                    // were collected.
                                    showDeviceDownloadDialog(true);
                                    return;
                                }else{
                                    L.v("非第一次启动！");

                                    ArrayList<DeviceBean> daList = (ArrayList<DeviceBean>) dataSave.getObjectList("javaBean",DeviceBean.class);
                                    for (int i = 0; i < daList.size(); i++) {
                                        DeviceBean device = daList.get(i);
                                        L.v("sn:"+device.getSerialNumber());

                                        // Resolves each saved device to its firmware name through
                                        // the stored selection. The local version is whatever the
                                        // last successful download of that firmware saved.
                                        String firmware_name = dataSave.getDeviceFirmwareName(device.getSerialNumber(),firmwareSelection);
                                        String local_firmware_version = SPUtil.getString(oThis,firmware_name+"_firmware","","atli");
                                        Log.v("FirmwareCheck","firmware_version:"+firmware_name+"++++"+local_firmware_version);

                                        hardwareVersionBean = new Gson().fromJson(script.getAsJsonObject(firmware_name), HardwareVersionBean.class);
                                        hardwareVersionBean.setFirmwareName(firmware_name);
                                        // Any mismatch counts as an update, including when no
                                        // version was ever saved for that firmware ("" default).
                                        if(!local_firmware_version.equals(hardwareVersionBean.getFirmware())){
                                            devUpdate = true;
                                            SPUtil.putBoolean(oThis,"showDevUpdateIcon",true,"atli");
                                            L.v("有更新:"+hardwareVersionBean.getFirmware());
                                            if(!hardwareVersionBeanHashMap.containsKey(firmware_name)){
                                                L.v("add hardwareVersionBeanHashMap");
                                                hardwareVersionBeanHashMap.put(firmware_name,hardwareVersionBean);
                                                if(hardwareVersionNames==null){
                                                    hardwareVersionNames = new ArrayList<>();
                                                }
                                                hardwareVersionNames.add(firmware_name);

                                            }
                                        }else if(TextUtils.equals(device.getVersion(), hardwareVersionBean.getFirmware())){
                                        }
                                        // Records the server bean for every saved device's
                                        // firmware, not just outdated ones, so the string built
                                        // below covers all of them.
                                        if(!ignoreVersionHardwareVersionBeanHashMap.containsKey(firmware_name)){
                                            ignoreVersionHardwareVersionBeanHashMap.put(firmware_name,hardwareVersionBean);
                                        }
                                    }

                                    for (String key : hardwareVersionBeanHashMap.keySet()) {
                                        L.v("key: "+key+" value: "+hardwareVersionBeanHashMap.get(key));
                                    }

                                    // Rebuilt as the server firmware versions joined by commas in
                                    // the map's iteration order. For example, two firmwares at
                                    // versions 1.2 and 1.3 give "1.2,1.3".
                                    ignoreVersion_device="";
                                    for (String key : ignoreVersionHardwareVersionBeanHashMap.keySet()) {
                                        L.v("key: "+key+" version: "+ ignoreVersionHardwareVersionBeanHashMap.get(key).getFirmware());
                                        if(!ignoreVersion_device.isEmpty()){
                                            ignoreVersion_device = ignoreVersion_device+",";
                                        }
                                        ignoreVersion_device = ignoreVersion_device+ignoreVersionHardwareVersionBeanHashMap.get(key).getFirmware();
                                    }

                                    // After a cancel, the dialog stays hidden until the server
                                    // versions string differs from the one saved at that cancel,
                                    // unless a forced dialog is active.
                                    if(devUpdate && (forcedDialog || !TextUtils.equals(ignoreVersion_device_old, ignoreVersion_device))){
                                        showDeviceDownloadDialog(false);
                                        return;
                                    }
                                }

                                // Both icons are cleared only when neither an app nor a device
                                // update was found. An ignored app update keeps its icon.
                                if(!appUpdate && !devUpdate){
                                    L.v("已是最新版本，没有更新包");
                                    SPUtil.putBoolean(oThis,"showAppUpdateIcon",false,"atli");
                                    SPUtil.putBoolean(oThis,"showDevUpdateIcon",false,"atli");
                                }


                                // Reached when no dialog or download took over the flow.
                                startActivity();
                                L.v("硬件版本号：" + hardwareVersionBean.getFirmware());

                            } catch (Exception e) {
                                e.printStackTrace();
                                L.v("数据解析异常：" + R.string.FailedToLoad);
                                startActivity();
                            }

                        } else {
                            // An empty reply is reported, and the start flow continues anyway.
                            Toasty.info(oThis, getString(R.string.FailedToLoad)).show();
                            startActivity();

                        }
                    }
                });



            }
        });
    }
    /**
     * Downloads the APK into a temporary file, checks its size against the server value, and on a
     * match installs it and finishes the host. A size mismatch or a failure shows the error
     * dialog.
     */
    public void downAppFile(APPVersionBean appVersionBean) {
        downloadProgressDialog = new DownloadProgressDialog(oThis, getString(R.string.Downloading_app_installation_package), new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o,int position) {
                            // Set before the download is cancelled, so the failure callback skips
                            // the error dialog.
                            isUserCancel = true;
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (downloadProgressDialog!=null && downloadProgressDialog.isShowing()) {
                                        downloadProgressDialog.dismiss();
                                        L.v("下载失败");
                                    }
                                    DownloadUtil.get().cancel();
                                    startActivity();
                                }
                            });
                        }
                    });

        // Saved under the name "apk.temp" with no subfolder, then renamed to the URL's file name
        // on success.
        DownloadUtil.get().download(oThis,appVersionBean.getURL(), null, "apk.temp", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String downPath) {
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadProgressDialog!=null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                            L.v("下载成功");
                        }

                        String name = DownloadUtil.getNameFromUrl(appVersionBean.getURL());
                        FileUtil.renameTo(new File(downPath), name);

                        // Expected location of the renamed file. The size check below reads this
                        // path.
                        String curPath = getFileURl(appVersionBean.getURL());
                        File file = new File(curPath);

                        L.v("下载app包 URL：" + appVersionBean.getURL());
                        L.v("下载app包 临时" + downPath);
                        L.v("下载app包：" + curPath);
                        L.v("下载app包：文件大小比对" + appVersionBean.getSize() + "|" + file.length());
                        // Long.valueOf(...) is unboxed here, so this is a numeric byte-count
                        // comparison. For example, a server size of 5242880 only matches a file of
                        // exactly 5242880 bytes.
                        if (Long.valueOf(appVersionBean.getSize()) == file.length()) {
                            //下载成功
                            SPUtil.putString(oThis, "appVerCode", appVersionBean.getAppVerCode(), "atli");
                            L.v("安装包路径：" + downPath);

                            // 删除html目录
                            String path = oThis.getExternalFilesDir(null).getAbsolutePath()+"/html";
                            File file2 = new File(path);
                            FileUtils.deleteFile(file2);

                            installAPK(new File(curPath));//安装
                            // Finishes right after starting the installer, so the start flow does
                            // not continue underneath it.
                            oThis.finish();
                        } else {
                            //下载失败
                            FileUtil.deleteFile(new File(downPath));
                            showDeviceError();
                        }

                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                // Progress may arrive after onDestroy has set the dialog to null.
                if (downloadProgressDialog != null) downloadProgressDialog.setProgress(progress); // null once the screen is gone
            }

            @Override
            public void onDownloadFailed(String downPath) {
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadProgressDialog!=null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                            L.v("下载失败");
                        }
                        FileUtil.deleteFile(new File(downPath));
                        // Failures that follow a deliberate cancel are silent.
                        if(!isUserCancel){
                            showDeviceError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Path under the app-specific external files directory, named as DownloadUtil.getNameFromUrl
     * derives it from the URL. Success handlers expect renamed downloads to be here.
     */
    private String getFileURl(String url)
    {
        String name = DownloadUtil.getNameFromUrl(url);
        return oThis.getExternalFilesDir(null).getAbsolutePath()+"/" + name;
    }

    /**
     * Same as getFileURl, but inside the "tmp" subfolder, which matches the folder downFile_poster
     * passes to DownloadUtil.
     */
    private String getTmpFileURl(String url)
    {
        String name = DownloadUtil.getNameFromUrl(url);
        return oThis.getExternalFilesDir(null).getAbsolutePath()+"/tmp/" + name;
    }

    /**
     * Opens the system installer for an APK, using a content URI where the platform requires one.
     */
    private void installAPK(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the check only shows a toast. The install intent is still sent.
            if (!oThis.getPackageManager().canRequestPackageInstalls()) {
                Toasty.info(oThis, getString(R.string.No_permission_to_install)).show();
            }
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 第二个参数需与清单中 provider 的 authorities 一致
            uri = FileProvider.getUriForFile(oThis, "com.valterix.camera", file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // Cleared before the installer opens, on the assumption that the update goes through.
        SPUtil.putBoolean(oThis,"showAppUpdateIcon",false,"atli");
        startActivity(intent);
    }

    /**
     * Firmware name mapped to the server bean for each firmware the dialog offers and the download
     * chain fetches.
     */
    private HashMap<String, HardwareVersionBean> hardwareVersionBeanHashMap = new HashMap<String, HardwareVersionBean>();
    /**
     * Firmware name mapped to the server bean for each saved device's firmware. It feeds
     * ignoreVersion_device.
     */
    private HashMap<String, HardwareVersionBean> ignoreVersionHardwareVersionBeanHashMap = new HashMap<String, HardwareVersionBean>();
    /**
     * Stays empty on the first-start path, so cancelling that dialog saves an empty ignore string.
     */
    private String ignoreVersion_device="";
    /**
     * Lists the pending firmware updates in a paged dialog. "first" picks the first-start layout.
     * Download starts the sequential chain, and cancel saves the ignore string and moves on.
     */
    private void showDeviceDownloadDialog(boolean first) {
        AlertDialog.Builder builder = new AlertDialog.Builder(oThis, R.style.dialog);
        View inflate;
        if(first){
            inflate = getLayoutInflater().inflate(R.layout.dialog_first_update_info, null);
        }else{
            inflate = getLayoutInflater().inflate(R.layout.dialog_info_device, null);
        }

        builder.setView(inflate);

        AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);

        TextView title = inflate.findViewById(R.id.title);
        title.setText(getString(R.string.new_EON_firmware_available));

        TextView download = inflate.findViewById(R.id.download);
        View cancel = inflate.findViewById(R.id.cancel);

        ViewPager mViewPager = inflate.findViewById(R.id.viewPager);
        mLinearLayout = inflate.findViewById(R.id.main_linear);

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the ignore string means a later cancel is compared against a fresh
                // value.
                SPUtil.putString(oThis,"ignoreVersion_device","","atli");

                // 取消弹窗,消失
                mDialog.dismiss();
                //执行下载事件
                hardwareVersionNamesIt = hardwareVersionNames.iterator();
                // Only the first download starts here. Each downFile_Hardware callback starts the
                // next one from the same iterator.
                if(hardwareVersionNamesIt.hasNext()){
                    downFile_Hardware(hardwareVersionBeanHashMap.get(hardwareVersionNamesIt.next()));
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved so call() can hide the dialog until the server firmware versions change.
                SPUtil.putString(oThis,"ignoreVersion_device",ignoreVersion_device,"atli");
                SPUtil.putBoolean(oThis,"showDevUpdateIcon",true,"atli");

                // 取消弹窗,消失
                mDialog.dismiss();
                startActivity();
            }
        });

        // The dots must exist before the adapter is attached, because onPageSelected reads
        // children by position.
        initPoint();

        FirmwareInfoaAapter adapter = new FirmwareInfoaAapter(oThis,hardwareVersionBeanHashMap);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(adapter);

        // Pre-selects the first dot, because onPageSelected does not fire for the initial page.
        if(mLinearLayout != null && mLinearLayout.getChildCount() > 0){
            mLinearLayout.getChildAt(0).setEnabled(true);
        }

        mDialog.show();
    }

    /**
     * Builds one disabled 10dp dot for each entry in hardwareVersionBeanHashMap. Views left from
     * an earlier dialog are cleared first.
     */
    private void initPoint() {
        // 每次重新初始化点，点位置才不会乱

        // 清除线性布局中所有的点
        mLinearLayout.removeAllViews();

        if (hardwareVersionBeanHashMap.size() > 0) {
            for (String key : hardwareVersionBeanHashMap.keySet()) {
                View view = new View(oThis);
                view.setBackgroundResource(R.drawable.background2);// 初始为未选中状态
                view.setEnabled(false);
                int dip = DensityUtil.dip2px(oThis,10);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip, dip);
                // Set in raw pixels, unlike the dot size, which is converted from dp.
                params.leftMargin = 10;
                mLinearLayout.addView(view, params);
                L.v("添加圆点");
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Exactly one dot, the one at the selected position, is enabled. The rest are disabled.
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            if (i == position) {
                mLinearLayout.getChildAt(i).setEnabled(true);
            } else {
                mLinearLayout.getChildAt(i).setEnabled(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Downloads one firmware package, checks its size, and records its path and version. It then
     * calls itself for the next name in hardwareVersionNamesIt, and the outcome of the last item
     * picks the success or error dialog.
     */
    public void downFile_Hardware(HardwareVersionBean hardwareVersionBean) {
        L.v("硬件包下载地址：" + hardwareVersionBean.getURL());
        // Cancelling stops the current download and leaves. The rest of the chain is not started.
        downloadProgressDialog = new DownloadProgressDialog(oThis, getString(R.string.Downloading_EON_firmware), new OnItemClickListener() {
            @Override
            public void onItemClick(Object o,int position) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        isUserCancel = true;
                        if (downloadProgressDialog!=null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                            L.v("下载失败");
                        }
                        DownloadUtil.get().cancel();
                        startActivity();
                    }
                });
            }
        });
        // Saved under the name "pkg.temp", then renamed to the URL's file name on success.
        DownloadUtil.get().download(oThis, hardwareVersionBean.getURL(), null, "pkg.temp", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String downPath) {

                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadProgressDialog!=null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                        }

                        String name = DownloadUtil.getNameFromUrl(hardwareVersionBean.getURL());
                        FileUtil.renameTo(new File(downPath), name);

                        String curPath = getFileURl(hardwareVersionBean.getURL());
                        File file = new File(curPath);

                        L.v("下载硬件包 URL：" + hardwareVersionBean.getURL());
                        L.v("下载硬件包 临时" + downPath);
                        L.v("下载硬件包：" + curPath);
                        L.v("下载硬件包：文件大小比对" + hardwareVersionBean.getSize() + "|" + file.length());
                        // Byte count must match exactly. For example, with names [A, B], if A
                        // fails this check and B passes, the chain still ends in
                        // showDeviceSuccess.
                        if (Long.valueOf(hardwareVersionBean.getSize()) == file.length()) {
                            //下载成功,删除上次下载的文件
                            String oldDownPath = SPUtil.getString(oThis,hardwareVersionBean.getFirmwareName()+"_downPath","","atli");
                            if(!oldDownPath.equals(curPath)){
                                FileUtil.deleteFile(new File(oldDownPath));
                            }

                            SPUtil.putString(oThis,hardwareVersionBean.getFirmwareName()+"_downPath",curPath,"atli");
                            // This is the local version that call() compares against the server
                            // version on the next launch.
                            SPUtil.putString(oThis,hardwareVersionBean.getFirmwareName()+"_firmware",hardwareVersionBean.getFirmware(),"atli");

                            if(hardwareVersionNamesIt.hasNext()){
                                downFile_Hardware(hardwareVersionBeanHashMap.get(hardwareVersionNamesIt.next()));
                            }else{

                                showDeviceSuccess();
                            }
                        } else {
                            //下载失败
                            FileUtil.deleteFile(file);
                            L.v("下载硬件包 下载失败：" + downPath);
                            // A size mismatch skips to the next firmware. The error dialog appears
                            // only when this was the last one.
                            if(hardwareVersionNamesIt.hasNext()){
                            downFile_Hardware(hardwareVersionBeanHashMap.get(hardwareVersionNamesIt.next()));
                        }else{
                            showDeviceError();
                        }
                        }
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                if (downloadProgressDialog != null) downloadProgressDialog.setProgress(progress); // null once the screen is gone
            }

            @Override
            public void onDownloadFailed(String downPath) {
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadProgressDialog!=null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                        }
                        FileUtil.deleteFile(new File(downPath));
                        L.v("下载硬件包 下载失败：" + downPath);
                        // A failed download also moves on. Only a failure on the last item shows
                        // the error dialog, and then only if it was not a deliberate cancel.
                        if(hardwareVersionNamesIt.hasNext()){
                            downFile_Hardware(hardwareVersionBeanHashMap.get(hardwareVersionNamesIt.next()));
                        }else{
                            if(!isUserCancel) {
                                showDeviceError();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Shows the app update dialog with version, size and the change log for the device language.
     * Download opens the server's web page, and cancel records this version as ignored.
     */
    private void showAppDownloadDialog(APPVersionBean appVersionBean) {

        AlertDialog.Builder builder = new AlertDialog.Builder(oThis, R.style.dialog);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_info_app, null);
        builder.setView(inflate);

        AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);

        TextView title = inflate.findViewById(R.id.title);

        TextView title_v = inflate.findViewById(R.id.title_v);
        TextView content = inflate.findViewById(R.id.content);

        TextView title_size = inflate.findViewById(R.id.title_size);
        // Bytes divided by 1024×1024. For example, 52428800 bytes shows "50.0 MB" and 157286400
        // bytes shows "150 MB". String.format uses the default locale, so the decimal separator
        // can be a comma.
        Double size = Double.valueOf(appVersionBean.getSize())/ (1024.0*1024.0);

        String sizeMB;
        if(size>100){
            sizeMB = String.format("%.0f"+" MB",size);
        }else{
            sizeMB = String.format("%.1f"+" MB",size);
        }
        title_size.setText(getResources().getString(R.string.size_) + sizeMB);

        title.setText(getString(R.string.new_app_update_available));
        title_v.setText(getResources().getString(R.string.version_number_) + appVersionBean.getAppVerCode());
        // Only the language is checked, so any Chinese locale gets the CN change log.
        if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            content.setText(appVersionBean.getChangeLog_CN());
        } else {
            content.setText(appVersionBean.getChangeLog_EN());
        }

        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        TextView download = inflate.findViewById(R.id.download);
        TextView cancel = inflate.findViewById(R.id.cancel);

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the ignore entry, so this version is offered again until the user cancels
                // it.
                SPUtil.putString(oThis,"ignoreVersion","","atli");

                // 取消弹窗,消失
                mDialog.dismiss();
                //打开下载页面
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(appVersionBean.getWeb()));
                // Moves on to MainActivity and finishes the host, then opens the download page
                // over it.
                startActivity();
                startActivity(i);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the version code that call() compares with, which hides this dialog for
                // this version unless forcedDialog is set.
                SPUtil.putString(oThis,"ignoreVersion",appVersionBean.getAppVerCode(),"atli");

                // 取消弹窗,消失
                mDialog.dismiss();

                startActivity();
            }
        });


        mDialog.show();
    }



    /**
     * True while a version check is outstanding. Either callback clears it, which stops the
     * watchdog in call().
     */
    private boolean isTimeout = true;
    /**
     * Allows one retry after a watchdog cancel. Once it reaches 0 it is never reset here.
     */
    int retry = 1;

    /**
     * Downloads the course archive, replaces the html folder with its contents, saves the course
     * version and moves on to MainActivity.
     */
    public void downFile_html(HTMLVersionBean htmlVersionBean) {

        L.v("html压缩下载地址：" + htmlVersionBean.getArchive());
        downloadProgressDialog = new DownloadProgressDialog(oThis, getString(R.string.Updating_tutorial_content), new OnItemClickListener() {
            @Override
            public void onItemClick(Object o,int position) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadProgressDialog!=null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                            L.v("下载失败");
                        }
                        DownloadUtil.get().cancel();
                        startActivity();
                    }
                });
            }
        });

        String name = htmlVersionBean.getArchive();
        // Keeps the part after the last '/'. For example, a URL ending in "/course.zip" gives
        // "course.zip". Without a '/', lastIndexOf is -1 and the whole string is used.
        name = name.substring(name.lastIndexOf("/") + 1);
        DownloadUtil.get().download(oThis, htmlVersionBean.getArchive(),null, name, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String downPath) {

                L.v("下载成功！"+downPath);
                // Set before the main-thread work, so any failure callback that comes later stays
                // silent.
                isUserCancel = true;

                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadProgressDialog!=null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                        }


                        // curPath and file are used only in the log lines below.
                        String curPath = getFileURl(htmlVersionBean.getArchive());
                        File file = new File(curPath);

                        L.v("下载html包 URL：" + htmlVersionBean.getArchive());
                        L.v("下载html包 临时" + downPath);
                        L.v("下载html包：" + curPath);
                        L.v("下载html包：文件大小比对" + htmlVersionBean.getArchive() + "|" + file.length());

                        try {
                            String path = oThis.getExternalFilesDir(null).getAbsolutePath()+"/html";
                            L.v("路径="+downPath);
                            L.v("路径="+path);
                            // 删除旧的html目录
                            File file2 = new File(path);
                            FileUtils.deleteFile(file2);
                            // Unpacks from the downloaded file. Exceptions are only logged, so the
                            // flow continues.
                            FileUtils.UnZipFolder(downPath,path);
                            L.v("解压缩完成");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs after the try, whatever the extraction outcome, so the next version
                        // check treats this course version as installed.
                        SPUtil.putString(oThis, "HTMLVersion", htmlVersionBean.getVersion(), "atli");

                        Toasty.info(oThis, getString(R.string.Download_success_jump_page)).show();
                        startActivity();
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                if (downloadProgressDialog != null) downloadProgressDialog.setProgress(progress); // null once the screen is gone
            }

            @Override
            public void onDownloadFailed(String downPath) {
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadProgressDialog!=null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                        }
                        FileUtil.deleteFile(new File(downPath));
                        L.v("下载html压缩包 下载失败：" + downPath);
                        if(!isUserCancel) {
                            showDeviceError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Final step of a firmware chain whose last item succeeded. Confirm clears the device update
     * icon and opens MainActivity.
     */
    public void showDeviceSuccess() {

        if (alertView == null) {

            String preInfo = getString(R.string.Download_succeeded_msg);
            alertView = new AlertView(null, preInfo, null, new String[]{getString(R.string.confirm)}, null, oThis, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0) {
                        SPUtil.putBoolean(oThis,"showDevUpdateIcon",false,"atli");
                        alertView.dismiss();
                        startActivity();
                    }
                }
            });

        }
        alertView.show();
        // Not cancelable, so the confirm button is the way out.
        alertView.setCancelable(false);
    }

    /**
     * Download failure prompt. Cancel clears the device icon and moves on, and Retry restarts
     * IndexActivity with FLAG_ACTIVITY_CLEAR_TOP, which runs the start flow again.
     */
    public void showDeviceError() {

        if (alertViewError == null) {
            String preInfo = getString(R.string.Download_failed);
            alertViewError = new AlertView(null, preInfo, null, new String[]{getString(R.string.cancel), getString(R.string.Retry)}, null, oThis, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if(position==0){
                        alertViewError.dismiss();
                        SPUtil.putBoolean(oThis,"showDevUpdateIcon",false,"atli");
                        startActivity();
                    }else if(position==1){
                        alertViewError.dismiss();
                        Intent intent = new Intent(oThis, IndexActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                }
            });
        }
        alertViewError.show();
        // Unlike the success dialog, this one can be dismissed without picking a button.
        alertViewError.setCancelable(true);
    }

    /**
     * Downloads the phone poster for the current region into the tmp folder, saves it through
     * posterBean, and deletes the previous poster file. On success and on failure it then runs the
     * version check.
     */
    public void downFile_poster() {

        // countryIsCN is read again at each later call. If the region changes during the download,
        // the URL, name and keys below can refer to the other region.
        DownloadUtil.get().download(oThis, posterBean.get_url_phone(countryIsCN), "tmp",  "jpg.temp", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String downPath) {
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String name = DownloadUtil.getNameFromUrl(posterBean.get_url_phone(countryIsCN));
                        FileUtil.renameTo(new File(downPath), name);

                        String curPath = getTmpFileURl(posterBean.get_url_phone(countryIsCN));
                        File file = new File(curPath);

                        L.v("下载启动页图片 URL：" + posterBean.get_url_phone(countryIsCN));
                        L.v("下载启动页图片 临时" + downPath);
                        L.v("下载启动页图片：" + curPath);

                        // Path saved for the previous poster of this region. It is deleted unless
                        // the new file sits at the same path.
                        String hexString = SPUtil.getString(oThis,countryIsCN?"poster_cn_local_url":"poster_other_local_url","","atli");
                        if(!hexString.equals(curPath)){
                            FileUtil.deleteFile(new File(hexString));
                        }

                        posterBean.save(oThis,posterBean,curPath,countryIsCN);

                        // The poster step never navigates itself. It always hands off to the
                        // version check.
                        call();
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed(String downPath) {
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed poster download is not reported. The start flow goes on.
                        FileUtil.deleteFile(new File(downPath));
                        L.v("下载启动页图片 下载失败：" + downPath);
                        call();
                    }
                });
            }
        });
    }

    /**
     * Shows the consent dialog with a tappable link to PrivacyActivity. Agreeing records consent
     * and asks for location, and refusing closes the host.
     */
    private void showPrivacy() {
        L.v("尝试显示隐私协议2");
        AlertDialog.Builder builder = new AlertDialog.Builder(oThis, R.style.dialog);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_privacy, null);

        TextView privacy_msg = inflate.findViewById(R.id.privacy_msg);
        L.v("尝试显示隐私协议3");
        builder.setView(inflate);
        AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);

        L.v("尝试显示隐私协议4");
            // The leading spaces count toward the span offsets below.
            SpannableStringBuilder spanText = new SpannableStringBuilder("        请你务必慎重阅读、充分理解《隐私政策与服务协议》 的各项条款。如你同意，请点击“同意”继续使用本应用。");
            L.v("尝试显示隐私协议5");
        L.v("尝试显示隐私协议6");
        class PrivacyButton  extends ClickableSpan {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int mColor =0xFF5874FF;  // 链接文字颜色
                ds.setColor(mColor);
                ds.setUnderlineText(false);

            }

            @Override
            public void onClick(View widget) {
                Intent intent  = new Intent(oThis, PrivacyActivity.class);
                startActivity(intent);
            }
        }

        // Character range 22 to 31 of spanText becomes the link. Changing the text means
        // recomputing both offsets.
        spanText.setSpan(new PrivacyButton(),22,31,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        privacy_msg.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_msg.setText(spanText);

        TextView agree = inflate.findViewById(R.id.agree);
        TextView cancel = inflate.findViewById(R.id.cancel);
        L.v("尝试显示隐私协议7");
        // Agreeing clears firstStart, so onCreateView does not show this dialog again, and
        // continues with the location permission request.
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消弹窗,消失
                SPUtil.putBoolean(oThis,"firstStart",false,"atli");
                mDialog.dismiss();
                L.v("获取位置权限");
                requestPermission(PERMISSION_LOCATION, CODE_PERMISSION_LOCATION);
            }
        });

        // Declining ends the app, so nothing past consent runs.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();

            }
        });


        mDialog.show();
        L.v("尝试显示隐私协议8");
    }

    /**
     * Consent-style dialog whose cancel button dismisses it and goes on to the location permission
     * request.
     */
    public void showBuglyDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(oThis, R.style.dialog);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_bugly, null);

        builder.setView(inflate);
        AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);

        TextView agree = inflate.findViewById(R.id.agree);
        TextView cancel = inflate.findViewById(R.id.cancel);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消弹窗,消失
                mDialog.dismiss();
                requestPermission(PERMISSION_LOCATION, CODE_PERMISSION_LOCATION);
            }
        });


        mDialog.show();
    }

    /**
     * Common exit of the start flow. It is guarded by isAdded because timers, network callbacks
     * and dialogs can call it after the fragment has been detached, when starting an activity from
     * the fragment would throw.
     */
    private void startActivity() {
        if(isAdded()) {
            Intent intent = new Intent(oThis, MainActivity.class);
            startActivity(intent);
            // Turns off the transition animation, so MainActivity appears directly in place of
            // this screen.
            oThis.overridePendingTransition(0, 0);
            oThis.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels only the most recent request, because the call field is overwritten by each new
        // one.
        if (call != null) {
            call.cancel();
        }

        if (downloadProgressDialog!=null) {
            if (downloadProgressDialog.isShowing()) { // its download ends with the screen, as if cancelled
                isUserCancel = true;
                DownloadUtil.get().cancel();
            }
            downloadProgressDialog.dismiss();
            downloadProgressDialog = null;
        }

        // Ends a forced update dialog when this screen goes away, so it does not carry over to the
        // next launch.
        SPUtil.putBoolean(oThis,"forcedUpdateDialog",false,"atli");
    }
}
