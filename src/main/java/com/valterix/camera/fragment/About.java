/*
 * Shows the about screen (app version, support chat, links to the update log, privacy and feedback
 * screens) and checks a remote version service for app and camera firmware updates. call() runs
 * when the view is created and when the user taps check; it fetches JSON with OkHttp and compares
 * the installed version code and each stored camera's firmware against it. It fills
 * hardwareVersionBeanHashMap and hardwareVersionNames with firmware still to fetch, and sets red
 * dots and shared-preference flags. Dialogs then open the app's web page or chain firmware
 * downloads: downFile_Hardware walks hardwareVersionNamesIt and starts the next download from each
 * success or failure callback. downloadProgressDialog and isUserCancel are shared between the
 * cancel buttons and the DownloadUtil callbacks.
 */
package com.valterix.camera.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.valterix.bean.APPVersionBean;
import com.valterix.bean.DeviceBean;
import com.valterix.bean.HardwareVersionBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.Feedback;
import com.valterix.camera.activity.PrivacyActivity;
import com.valterix.camera.activity.UpdateLog;
import com.valterix.camera.adapter.FirmwareInfoaAapter;
import com.valterix.camera.main.MainActivity;
import com.valterix.log.L;
import com.valterix.tools.APKVersionCodeUtils;
import com.valterix.tools.DensityUtil;
import com.valterix.tools.DownloadUtil;
import com.valterix.tools.FileUtil;
import com.valterix.tools.SPUtil;
import com.valterix.utils.FileUtils;
import com.valterix.utils.ListDataSave;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.livechatinc.inappchat.ChatWindowActivity;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class About extends DeviceFragment_Base implements ViewPager.OnPageChangeListener {

    /**
     * Built from the "appVersion" object of the last parsed response; the app-version tap and the
     * post-check dialog both read it.
     */
    private APPVersionBean appVersionBean;
    /**
     * First parsed from "deviceFirmware", then overwritten once per stored camera in call(), so
     * after a check it holds the bean of the last camera in the list, or the "deviceFirmware" bean
     * when the list is empty.
     */
    private HardwareVersionBean hardwareVersionBean;
    private View view;
    private ProgressDialog progressDialog;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set once in onCreateView from the locale; true picks chat group "2", otherwise "1".
     */
    boolean lanZH = false;
    /**
     * The most recent version-check request, kept so the 3 second watchdog in call() can cancel
     * it.
     */
    private Call call;
    /**
     * Created lazily. A name is added only when it first enters hardwareVersionBeanHashMap, so the
     * list has no duplicates and keeps the order in which firmware needing a download was found.
     */
    private ArrayList<String> hardwareVersionNames;
    /**
     * True from the start of call() until either OkHttp callback runs; the watchdog acts only
     * while it is still true.
     */
    private boolean isTimeout = true;
    /**
     * Its text also serves as state: non-empty means a manual check is running, which blocks
     * further taps and makes results appear as toasts or dialogs.
     */
    private TextView checkUpdateView;
    /**
     * Set by call() when any stored camera's downloaded firmware differs from the server version;
     * gates the firmware title tap and the firmware dialog.
     */
    private boolean isUpdateDevice = false;
    /**
     * Set by call() when the server's app version code is higher than the installed one.
     */
    private boolean isUpdateAPP = false;
    /**
     * Firmware name to server bean, for firmware whose last downloaded version differs from the
     * server's. It backs the pager adapter, the page dots and the download chain, and is only
     * added to, never cleared here.
     */
    private  HashMap<String ,HardwareVersionBean> hardwareVersionBeanHashMap=new HashMap<>();
    /**
     * Firmware name to server bean, for every stored camera, first bean per name; used only to
     * build ignoreVersion_device.
     */
    private  HashMap<String ,HardwareVersionBean> ignoreVersionHardwareVersionBeanHashMap=new HashMap<>();

    /**
     * Created by the firmware dialog's download button over hardwareVersionNames; each download
     * callback advances it, so only one firmware download runs at a time.
     */
    private Iterator<String> hardwareVersionNamesIt;
    /**
     * Dot row of the most recently shown firmware dialog; onPageSelected toggles its children.
     */
    private LinearLayout mLinearLayout;
    private TextView vesion_text;
    /**
     * Rebuilt on each parsed response by joining the firmware versions in
     * ignoreVersionHardwareVersionBeanHashMap with commas, e.g. "1.2" and "2.0" give "1.2,2.0" in
     * HashMap order. It is shown in the firmware version field and saved as "ignoreVersion_device"
     * when the firmware dialog is cancelled.
     */
    private String ignoreVersion_device ="";
    /**
     * Captured in onResponse from checkUpdateView before its text is cleared; only a manual check
     * shows the "no update" and parse-error toasts and opens dialogs automatically.
     */
    boolean manualCheck = false;
    /**
     * 1 grants one automatic retry after a network failure; the retry sets it back to 0 before
     * calling again, so a second failure ends the attempt.
     */
    int retry = 0;

    /**
     * Byte multiplier; MB (1024 * 1024) converts the app size from bytes for the download dialog.
     */
    public static final long KB = 1024;

    /**
     * MB
     */
    public static final long MB = KB * KB;


    /**
     * Replaced at the start of every download. The cancel handlers, the download callbacks and the
     * call() watchdog all dismiss it, so each checks for null first.
     */
    public DownloadProgressDialog downloadProgressDialog ;
    /**
     * Inflates the layout, shows the installed version name and wires every button; the first
     * update check is started later from onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceSendRequestByDataType(MOBILEDATA);

        view = inflater.inflate(R.layout.fragment_about, container, false);

        loadData();

        TextView appVersionTextView = view.findViewById(R.id.appVersion);
        appVersionTextView.setText(APKVersionCodeUtils.getVerName(oThis));

        // Only the language code is compared, so any Chinese locale variant selects the Chinese
        // chat group.
        if(getResources().getConfiguration().locale.getLanguage().equals("zh")){
            lanZH=true;
        }
        view.findViewById(R.id.chatBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(oThis, ChatWindowActivity.class);
                intent.putExtra("KEY_GROUP_ID", lanZH?"2":"1");
                intent.putExtra("KEY_LICENCE_NUMBER", "YOUR_LIVECHAT_LICENCE_NUMBER");
                intent.putExtra("AppVersion", APKVersionCodeUtils.getVerName(oThis));
                intent.putExtra("Device", Build.BRAND+","+Build.MODEL+";Android"+Build.VERSION.RELEASE);

                // Joins each camera in mDatas as "(ssid:version)" with a comma before every entry
                // but the first, e.g. two cameras give "(CamA:1.0),(CamB:2.1)"; an empty list
                // sends an empty string.
                String cameraInfo = "";
                for (int i = 0; i < mDatas.size(); i++) {
                    if(cameraInfo!=""){
                        cameraInfo += ",";
                    }
                    cameraInfo +="("+ mDatas.get(i).getWifiSsid() + ":" + mDatas.get(i).getVersion()+")";
                }
                Log.v("cameraInfo",cameraInfo);
                intent.putExtra("Camera", cameraInfo);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.updateLog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.v("click updatelog");
                Intent intent = new Intent(oThis, UpdateLog.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(oThis, PrivacyActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(oThis, Feedback.class);
                startActivity(intent);
            }
        });
        // Without a known app update the tap re-runs the check; as checkUpdateView stays empty,
        // that check is not manual and shows no dialog or "no update" toast.
        view.findViewById(R.id.appVersionTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isUpdateAPP){
                    call();
                }else{
                    showAppDownloadDialog(appVersionBean);
                }
            }
        });
        // Does nothing until a check has found firmware to download, which also guarantees
        // hardwareVersionNames exists for the dialog's download button.
        view.findViewById(R.id.firmwareVersionTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isUpdateDevice)return;
                showDeviceDownloadDialog(hardwareVersionBean);
            }
        });

        checkUpdateView = view.findViewById(R.id.checkUpdating);
        view.findViewById(R.id.checkUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty label means a check is still in flight, so repeated taps are ignored
                // until onResponse or the final failure clears it.
                if(checkUpdateView.getText().length()>0){
                    return;
                }
                // Setting the label is what marks this check as manual for onResponse; retry = 1
                // allows one silent retry before the offline toast.
                checkUpdateView.setText(getString(R.string.Checking));
                retry = 1;
                //刷新升级信息
                call();
            }
        });

        return view;
    }

    /**
     * Posts the first check with a 1 ms delay on the current thread's looper, so it runs after
     * view creation finishes and getView() is available to the response handler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //刷新升级信息
                retry = 1;
                call();
            }
        },1);
    }



    /**
     * Request code 1 chains straight into a location permission request with code 2; any other
     * code is ignored.
     */
    @Override
    protected void onPermissionGranted(int requestCode) {
        L.v("权限成功---------------"+requestCode);
        switch (requestCode) {
            case 1:
                requestPermission(PERMISSION_LOCATION, 2);
                break;

        }
    }
    /**
     * Starts one version check. The response handler updates fields, red dots and preferences,
     * then decides which toast or dialog to show. Failures retry once when retry is non-zero.
     */
    private void call(){
        this.isTimeout = true;
        ///通过handler检测是否超时
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimeout) {
                    if (call != null) {
                        call.cancel();
                    }
                    if(downloadProgressDialog!=null){
                        downloadProgressDialog.dismiss();
                        downloadProgressDialog=null;
                    }

                }

            }
        },3000);


        String url;
        // A stored test flag switches between the two endpoints; it defaults to false.
        if(SPUtil.getBoolean(oThis, "TestVersionCheck", false, "atli")){
            url = "https://service.example/versionCheck2";
        }else{
            url = "https://service.example/versionCheck";
        }


        L.v("versionCheck:"+url);
        // A fresh client per check with 2 second connect, read and write timeouts and no automatic
        // retry, so the retry counter alone decides whether a failure is retried.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .get()//默认就是GET请求，可以不写
                .build();
        call= client.newCall(request);
        // enqueue runs both callbacks on an OkHttp background thread, which is why every UI change
        // below goes through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(L.TAG, "onFailure: 当前是离线状态 ");
                isTimeout = false;
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return; // the screen was left meanwhile
                        // The first failure of a check with retry set starts one more request on
                        // the UI thread; the second failure falls to the else branch.
                        if(retry !=0){
                            retry=0;
                            L.v("获取失败，再次尝试！");
                            call();
                        }else{
                            // Only a manual check shows the offline toast; clearing the label
                            // re-enables the check button.
                            if(checkUpdateView.getText().length()>0){
                                Toasty.info(oThis, getString(R.string.CantAccessToInternet)).show();
                                checkUpdateView.setText("");
                            }
                        }
                    }
                });




            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Clearing isTimeout first keeps the watchdog from cancelling a call whose
                // response is already being handled.
                isTimeout = false;
                if(checkUpdateView.getText().length()>0){
                    manualCheck = true;
                }else{
                    manualCheck = false;
                }
                L.v("是否手动检查更新："+manualCheck +" "+checkUpdateView.getText().length());
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkUpdateView.setText("");
                    }
                });

                // A call cancelled by the watchdog stops here without reading the body.
                if(call.isCanceled())return;
                // The body is read as text regardless of the HTTP status code, so an error page is
                // parsed like any other response and typically ends in the catch block.
                final String infoJson = response.body().string();
                Log.d(L.TAG, "ResponseCode："+response.code() +" onResponse: " + infoJson);
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return; // the screen was left meanwhile

                        if (!TextUtils.isEmpty(infoJson)) {
                            try {
                                ListDataSave dataSave = new ListDataSave(oThis.getApplicationContext(), "cameraList");
                                //解析赋值
                                JsonParser parser = new JsonParser();
                                // The response must be a JSON object with "appVersion",
                                // "deviceFirmware" and "firmwareSelection", plus one object per
                                // firmware name. A missing "firmwareSelection" throws on this path
                                // and lands in the catch block.
                                JsonObject object = parser.parse(infoJson).getAsJsonObject();
                                JsonObject newAppVerionJsonObject = object.getAsJsonObject("appVersion");
                                JsonObject hardwareInfoJsonObject = object.getAsJsonObject("deviceFirmware");
                                JsonObject changeLogsJsonObject = object.getAsJsonObject("course_cn");
                                L.v("firmwareSelection:"+ object.getAsJsonArray("firmwareSelection").toString());
                                String firmwareSelection = object.getAsJsonArray("firmwareSelection").toString();

                                // Stores the raw firmwareSelection array text so
                                // getDeviceFirmwareName can map camera serial numbers to firmware
                                // names here and elsewhere.
                                SPUtil.putString(oThis, "firmwareSelection", firmwareSelection, "atli");//相机型号比对

                                appVersionBean = new Gson().fromJson(newAppVerionJsonObject, APPVersionBean.class);


                                //App版本比对
                                int verID = APKVersionCodeUtils.getVersionCode(oThis);
                                String checkAppVersion = SPUtil.getString(oThis, "ignoreVersion", "", "atli");
                                // Numeric comparison of version codes: installed 12 against server
                                // 13 marks an update and shows the red dot, while 13 against 13
                                // does not.
                                if (verID < appVersionBean.getAppVerID()) {
                                    //有更新提示红色小图标
                                    isUpdateAPP = true;
                                    SPUtil.putBoolean(oThis,"showAppUpdateIcon",true, "atli");
                                    getView().findViewById(R.id.appVersionRedDot).setVisibility(View.VISIBLE);
                                }else{
                                    isUpdateAPP = false;
                                }
                                //固件版本比对
                                hardwareVersionBean = new Gson().fromJson(hardwareInfoJsonObject, HardwareVersionBean.class);
                                List<String> firmwareSelectionList = new Gson().fromJson(object.getAsJsonArray("firmwareSelection"), new TypeToken<List<String>>(){}.getType());
                                // Each firmwareSelection entry must contain a comma; an entry
                                // without one makes the index throw, and the whole result falls to
                                // the catch block.
                                for (int i = 0; i < firmwareSelectionList.size(); i++) {
                                    String firmware = firmwareSelectionList.get(i).split(",")[1];
                                    L.v(firmware);
                                }
                                L.v("test"+hardwareVersionBean.getChangeLog_CN());

                                // Reset before the loop, so the flag reflects only the cameras
                                // stored now.
                                isUpdateDevice = false;
                                ArrayList<DeviceBean> cameraList = (ArrayList<DeviceBean>) dataSave.getObjectList("javaBean", DeviceBean.class);
                                boolean managedCameraOfflineAutoCheck=false;
                                for (int i = 0; i < cameraList.size(); i++) {
                                    DeviceBean localDevice = cameraList.get(i);
                                    // The firmware name comes from the camera's serial number
                                    // matched against firmwareSelection and is also the key of
                                    // that firmware's object in the response.
                                    String firmwareName =dataSave.getDeviceFirmwareName(localDevice.getSerialNumber() ,firmwareSelection);
                                    // "<name>_firmware" holds the version this app last downloaded
                                    // successfully for that firmware name; downFile_Hardware
                                    // writes it.
                                    String currentIgnoreHardwareVersion =SPUtil.getString(oThis, firmwareName+"_firmware", "", "atli");
                                    // If the response has no object under that name, Gson returns
                                    // null and the next line throws into the catch block.
                                    hardwareVersionBean = new Gson().fromJson(object.getAsJsonObject(firmwareName), HardwareVersionBean.class);
                                    hardwareVersionBean.setFirmwareName(firmwareName);
                                    L.v("check ssid:"+localDevice.getWifiSsid()+" SN:"+localDevice.getSerialNumber()+ " localFirmware:"+currentIgnoreHardwareVersion);
                                    // A stored "1.0" against a server "1.1" queues a download. A
                                    // stored "1.1" against a server "1.1" while the camera still
                                    // reports "1.0" means the package is already here and only
                                    // needs flashing.
                                    if(!currentIgnoreHardwareVersion.equals(hardwareVersionBean.getFirmware())){
                                        SPUtil.putBoolean(oThis,"showDevUpdateIcon",true, "atli");
                                        isUpdateDevice = true;
                                        getView().findViewById(R.id.firmwareVersionRedDot).setVisibility(View.VISIBLE);
                                        // The first camera seen with a firmware name wins, so two
                                        // cameras sharing firmware produce one download entry.
                                        if(!hardwareVersionBeanHashMap.containsKey(firmwareName)){
                                            hardwareVersionBeanHashMap.put(firmwareName,hardwareVersionBean);

                                            if(hardwareVersionNames==null)hardwareVersionNames  = new ArrayList<>();
                                            hardwareVersionNames.add(firmwareName);
                                        }
                                    }else {
                                        if(!TextUtils.equals(localDevice.getVersion(),hardwareVersionBean.getFirmware())){
                                            managedCameraOfflineAutoCheck=true;
                                        }
                                    }
                                    if(!ignoreVersionHardwareVersionBeanHashMap.containsKey(firmwareName)){
                                        ignoreVersionHardwareVersionBeanHashMap.put(firmwareName,hardwareVersionBean);
                                    }
                                }
                                for (String key : hardwareVersionBeanHashMap.keySet()) {
                                    L.v("key: " + key + " value: " + hardwareVersionBeanHashMap.get(key));
                                }

                                // Cleared before rebuilding, so the displayed version list covers
                                // only this response.
                                ignoreVersion_device="";
                                for (String key : ignoreVersionHardwareVersionBeanHashMap.keySet()) {
                                    //key & value
                                    L.v("key: " + key + " version: " + ignoreVersionHardwareVersionBeanHashMap.get(key).getFirmware()); //对应value
                                    if(!ignoreVersion_device.isEmpty()){
                                        ignoreVersion_device +=",";
                                    }
                                    ignoreVersion_device +=ignoreVersionHardwareVersionBeanHashMap.get(key).getFirmware();
                                }
                                TextView vesion_text= getView().findViewById(R.id.firmwareVersion);
                                vesion_text.setText(ignoreVersion_device);


                                // A downloaded but not yet flashed firmware takes priority: a
                                // manual check only asks the user to connect to the camera.
                                // Otherwise the app update dialog comes first, and its cancel
                                // button opens the firmware dialog when firmware is pending.
                                if(managedCameraOfflineAutoCheck){
                                    if(manualCheck){
                                        Toasty.info(getContext(),getString(R.string.connecttothecameratoupgrade)).show();
                                    }
                                }else{
                                    if(!isUpdateAPP&&!isUpdateDevice){
                                        L.v("已是最新版本，没有更新包");
                                        if(!managedCameraOfflineAutoCheck &&manualCheck) {
                                            Toasty.info(getContext(), getString(R.string.NoUpdate)).show();
                                        }
                                    }else if(isUpdateAPP&& manualCheck){
                                        showAppDownloadDialog(appVersionBean);
                                    }else if(isUpdateDevice&& manualCheck){
                                        showDeviceDownloadDialog(hardwareVersionBean);
                                    }
                                }




                                // Overwrites the flags set inside the loop with this check's
                                // outcome, then asks MainActivity to refresh its own update
                                // indicators.
                                SPUtil.putBoolean(oThis,"showAppUpdateIcon",isUpdateAPP, "atli");
                                SPUtil.putBoolean(oThis,"showDevUpdateIcon",isUpdateDevice, "atli");
                                ((MainActivity)getActivity()).checkUpdateRed();
                                L.v("硬件版本号："+hardwareVersionBean.getFirmware());
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(manualCheck) {
                                    Toasty.info(getContext(), getString(R.string.FailedToParseData)).show();
                                }
                            }
                        } else {
                            // An empty body on a manual check shows the load-failure toast.
                            if(manualCheck) {
                                Toasty.info(getContext(), getString(R.string.FailedToLoad)).show();
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Builds a non-dismissable dialog whose pager shows every entry of hardwareVersionBeanHashMap,
     * one page per firmware, with a dot row marking the current page.
     */
    private  void showDeviceDownloadDialog(HardwareVersionBean hardwareVersionBean){
        AlertDialog.Builder builder  = new AlertDialog.Builder(oThis,R.style.dialog );
        View view = getLayoutInflater().inflate(R.layout.dialog_info_device,null);
        builder.setView(view);
        AlertDialog mDialog= builder.create();
        mDialog.setCanceledOnTouchOutside(false);

        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        titleTextView.setText(oThis.getString(R.string.new_EON_firmware_available));

        TextView downloadView = (TextView) view.findViewById(R.id.download);
        TextView cancelView = (TextView) view.findViewById(R.id.cancel);


        ViewPager mViewPager = (ViewPager)view.findViewById( R.id.viewPager);
        mLinearLayout = (LinearLayout) view.findViewById( R.id.main_linear) ;


        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any ignored firmware list and starts the chain with the first queued
                // name; later names start from the download callbacks.
                SPUtil.putString(oThis, "ignoreVersion_device", "", "atli");
                mDialog.dismiss();
                hardwareVersionNamesIt = hardwareVersionNames.iterator();
                // 检查Iterator是否还有更多的元素
                if (hardwareVersionNamesIt.hasNext()) {
                    // 获取下一个元素
                    downFile_Hardware(hardwareVersionBeanHashMap.get(hardwareVersionNamesIt.next()));
                }
            }
        });

        // Saves the currently shown version list as ignored while keeping the firmware update flag
        // on.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.v("不提醒："+ignoreVersion_device);
                SPUtil.putString(oThis, "ignoreVersion_device", ignoreVersion_device, "atli");
                SPUtil.putBoolean(oThis,"showDevUpdateIcon",true, "atli");
                mDialog.dismiss();
            }
        });


        // Dots are created before the adapter is attached; the first dot is then enabled by hand
        // because no page-selected event fires for page 0.
        initPoint();

        FirmwareInfoaAapter firmwareInfoaAapter = new FirmwareInfoaAapter(oThis,hardwareVersionBeanHashMap);

        mViewPager.addOnPageChangeListener(this); //页面变化时的监听器
        mViewPager.setAdapter(firmwareInfoaAapter);

        if (mLinearLayout != null && mLinearLayout.getChildCount() > 0){
            mLinearLayout.getChildAt(0).setEnabled(true);
        }

        mDialog.show();
    }
    /**
     * Adds one 10 dp square dot per queued firmware, with a 10 pixel left margin set in raw
     * pixels. Each starts disabled, the unselected look from the background drawable.
     */
    private  void initPoint() {
        mLinearLayout.removeAllViews();
        if(hardwareVersionBeanHashMap.size()>0){
            for (String key : hardwareVersionBeanHashMap.keySet()) {
                View point = new View(oThis);
                point.setBackgroundResource(R.drawable.background2);
                point.setEnabled(false);
                //指定圆点的大小
                int dimension = DensityUtil.dip2px(oThis,10);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimension, dimension);
                //设置圆点之间的左边距
                layoutParams.leftMargin = 10;
                //把圆点添加到线性布局中
                mLinearLayout.addView(point, layoutParams);
                L.v("添加圆点");

            }
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {}

    @Override
    public void onPageSelected(int i) {
        //循环点
        for (int j = 0; j < mLinearLayout.getChildCount(); j++) {
            if (j == i) {
                //如果到了当前选中的点，设置原点可用
                mLinearLayout.getChildAt(j).setEnabled(true);
            } else {
                mLinearLayout.getChildAt(j).setEnabled(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {}




    /**
     * Downloads the APK to "apk.temp", renames it to the URL's file name and installs it only if
     * its length matches the server size; a user cancel suppresses the error alert.
     */
    public void downAppFile(final APPVersionBean appVersionBean) {
        isUserCancel = false; // a cancel of an earlier download
        getView().setKeepScreenOn(true);
        downloadProgressDialog = new DownloadProgressDialog(oThis,getString(R.string.Downloading_app_installation_package),new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {   //取消
                    isUserCancel =true;
                    // The cancel is posted so the dialog is dismissed and DownloadUtil is
                    // cancelled after the click handling returns; the flag is set first so the
                    // failure callback that follows sees it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                                downloadProgressDialog.dismiss();
                                L.v("下载失败");
                            }
                            DownloadUtil.get().cancel();
                        }
                    });
                }
            });
        DownloadUtil.get().download(oThis, appVersionBean.getURL(), null, "apk.temp", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String downPath) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                            L.v("下载成功");
                        }
                        // After the rename, the size check reads the file at getFileURl's path:
                        // the external files directory plus the name taken from the URL.
                        String fileName =DownloadUtil.getNameFromUrl(appVersionBean.getURL());
                        FileUtil.renameTo(new File(downPath), fileName);

                        String fileUrl =getFileURl(appVersionBean.getURL());
                        File file = new File(fileUrl);
                        L.v("下载app包 URL："+ appVersionBean.getURL());
                        L.v("下载app包 临时"+downPath);
                        L.v("下载app包："+fileUrl);
                        L.v("下载app包：文件大小比对"+ appVersionBean.getSize() +"|"+file.length());
                        // The server size string is parsed to a long and must equal the file
                        // length in bytes exactly, e.g. "52428800" needs a 52428800-byte file. A
                        // mismatch deletes the temporary path and shows the error alert.
                        if (Long.valueOf(appVersionBean.getSize())==file.length()){
                            SPUtil.putString(oThis, "appVerCode",  appVersionBean.getAppVerCode(), "atli");

                            L.v("安装包路径："+downPath);
                            // Deletes the "html" folder in external files before installing, then
                            // finishes the activity once the installer has been started.
                            String destDir =oThis.getExternalFilesDir(null).getAbsolutePath() + "/html";
                            FileUtils.deleteFile(new File(destDir));
                            installAPK(new File(fileUrl));
                            oThis.finish();
                        }else{
                            FileUtil.deleteFile(new File(downPath));
                            showDeviceError();
                        }
                    }
                });
            }

            @Override
            public void onDownloading(final int progress) {
                downloadProgressDialog.setProgress(progress);
            }

            @Override
            public void onDownloadFailed(final String downPath) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                            L.v("下载失败");
                        }
                        FileUtil.deleteFile(new File(downPath));
                        if(!isUserCancel) {
                            showDeviceError();
                        }
                    }
                });
            }
        });

    }

    boolean isUserCancel =false;
    /**
     * Downloads one firmware package, then continues the chain through hardwareVersionNamesIt from
     * every outcome. A null bean returns without advancing, which ends the chain.
     */
    public void downFile_Hardware(final HardwareVersionBean hardwareVersionBean ) {

        if (hardwareVersionBean == null) return;

        L.v("硬件包下载地址："+ hardwareVersionBean.getURL());
        isUserCancel = false; // a cancel of an earlier download
        getView().setKeepScreenOn(true);//保持屏幕亮着
        downloadProgressDialog =new DownloadProgressDialog(oThis,getString(R.string.Downloading_EON_firmware),new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        isUserCancel =true;
                        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                            L.v("下载失败");
                        }
                        DownloadUtil.get().cancel();
                    }
                });
            }
        });
        DownloadUtil.get().download(oThis, hardwareVersionBean.getURL(), null, "pkg.temp", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final String downPath) {
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                        }
                        //重命名，临时文件改名去掉.temp
                        String fileName =DownloadUtil.getNameFromUrl(hardwareVersionBean.getURL());
                        FileUtil.renameTo(new File(downPath), fileName);
                        String fileUrl =getFileURl(hardwareVersionBean.getURL());
                        File file = new File(fileUrl);

                        L.v("下载硬件包 URL："+ hardwareVersionBean.getURL());
                        L.v("下载硬件包 临时"+downPath);
                        L.v("下载硬件包："+fileUrl);
                        L.v("下载硬件包：文件大小比对"+ hardwareVersionBean.getSize() +"|"+file.length());


                        // On a size match, a different file saved earlier for the same firmware
                        // name is deleted. Then the new path and version are stored; call()
                        // compares that version, so the next check no longer queues this firmware.
                        if (Long.valueOf(hardwareVersionBean.getSize())==file.length()){

                            String lastDownPath = SPUtil.getString(oThis, hardwareVersionBean.getFirmwareName()+"_downPath", "", "atli");
                            if(!lastDownPath.equals(fileUrl)){
                                FileUtil.deleteFile(new File(lastDownPath));
                            }
                            SPUtil.putString(oThis, hardwareVersionBean.getFirmwareName()+"_downPath", fileUrl, "atli");
                            SPUtil.putString(oThis, hardwareVersionBean.getFirmwareName()+"_firmware", hardwareVersionBean.getFirmware(), "atli");
                            // Success for the last item shows the success alert even if earlier
                            // items failed, e.g. A failing then B succeeding ends with the success
                            // alert.
                            if (hardwareVersionNamesIt.hasNext()) {
                                // 获取下一个元素
                                downFile_Hardware(hardwareVersionBeanHashMap.get(hardwareVersionNamesIt.next()));
                            }else {
                                showDeviceSuccess();
                            }
                        }else{
                            // Deletes the renamed file at its final path, then moves on to the
                            // next queued name or shows the error alert.
                            FileUtil.deleteFile(file);
                            L.v("下载硬件包 下载失败："+downPath);
                            if (hardwareVersionNamesIt.hasNext()) {
                                // 获取下一个元素
                                downFile_Hardware(hardwareVersionBeanHashMap.get(hardwareVersionNamesIt.next()));
                            }else{
                                showDeviceError();
                            }
                        }
                    }
                });
            }

            @Override
            public void onDownloading(final int progress) {
                downloadProgressDialog.setProgress(progress);
            }

            @Override
            public void onDownloadFailed(final String downPath) {
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                        }
                        FileUtil.deleteFile(new File(downPath));
                        L.v("下载硬件包 下载失败："+downPath);
                        // A failure, user cancel included, moves on to the next queued name, whose
                        // start resets isUserCancel; the error alert is suppressed only when a
                        // cancelled item was the last.
                        if (hardwareVersionNamesIt.hasNext()) {
                            // 获取下一个元素
                            downFile_Hardware(hardwareVersionBeanHashMap.get(hardwareVersionNamesIt.next()));
                        }else{
                            if(!isUserCancel){
                                showDeviceError();
                            }
                        }
                    }
                });
            }
        });

    }



    // 弹出app下载dialog
    private void showAppDownloadDialog(APPVersionBean appVersionBean2) {
        // Builds a non-dismissable dialog with the version code, a size in MB and the change log
        // in the locale's language.
        AlertDialog.Builder builder  = new AlertDialog.Builder(getContext(),R.style.dialog );
        View view = getLayoutInflater().inflate(R.layout.dialog_info_app,null);
        builder.setView(view);
        AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);

        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        titleTextView.setText(getString(R.string.new_app_update_available));

        TextView infoTextView_v = (TextView) view.findViewById(R.id.title_v);
        TextView infoTextView_content = (TextView) view.findViewById(R.id.content);
        TextView infoTextView_size = (TextView) view.findViewById(R.id.title_size);

        // Sizes over 100 MB drop the decimal: 157286400 bytes / 1048576 = 150.0 gives "150 MB",
        // while 52428800 bytes gives "50.0 MB".
        Double fileSize = Double.valueOf(appVersionBean2.getSize()) / MB;
        String formattedSize;
        if (fileSize > 100) {
            formattedSize = String.format("%.0f MB", fileSize);
        } else {
            formattedSize = String.format("%.1f MB", fileSize);
        }

        infoTextView_size.setText(getResources().getString(R.string.size_)+formattedSize);

        infoTextView_v.setText(getResources().getString(R.string.version_number_)+appVersionBean2.getAppVerCode());
        if(getResources().getConfiguration().locale.getLanguage().equals("zh")){
            infoTextView_content.setText(appVersionBean2.getChangeLog_CN());
        }else{
            infoTextView_content.setText(appVersionBean2.getChangeLog_EN());
        }


        // Lets a long change log scroll inside its fixed-height text view.
        infoTextView_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView downloadView = (TextView) view.findViewById(R.id.download);
        TextView cancelView = (TextView) view.findViewById(R.id.cancel);


        // Clears the ignored app version and opens the server's web page through a VIEW intent
        // instead of downloading the APK here.
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 去更新app
                SPUtil.putString(oThis, "ignoreVersion", "", "atli");

                mDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(appVersionBean2.getWeb());
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        // Records this version code as ignored and, if firmware is also pending, opens the
        // firmware dialog next, so both dialogs are never shown at once.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtil.putString(oThis, "ignoreVersion", appVersionBean2.getAppVerCode(), "atli");
                mDialog.dismiss();
                if(isUpdateDevice){
                    showDeviceDownloadDialog(hardwareVersionBean);
                }
            }
        });

        mDialog.show();


    }

    /**
     * Gives the final path of a downloaded file: the external files directory plus the name
     * DownloadUtil.getNameFromUrl extracts from the URL. Both download flows compare file sizes at
     * this path.
     */
    private String getFileURl(String url){
        String fileName =DownloadUtil.getNameFromUrl(url);
        return  oThis.getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;
    }

    AlertView alertView;
    /**
     * Built once and reused. The confirm button clears the stored firmware update flag; the alert
     * also lets the screen sleep again, hides the firmware red dot and clears isUpdateDevice. The
     * queued maps are left as they are.
     */
    public void showDeviceSuccess(){
        getView().setKeepScreenOn(false);
        if(alertView==null){
            alertView = new AlertView(null, getString(R.string.Download_succeeded_msg), null, new String[]{getString(R.string.confirm)}, null, getContext(), AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if(position==0){
                        SPUtil.putBoolean(oThis,"showDevUpdateIcon",false,"atli");
                        alertView.dismiss();}

                }
            });}
        alertView.show();
        alertView.setCancelable(false);
        getView().findViewById(R.id.firmwareVersionRedDot).setVisibility(View.INVISIBLE);
        this.isUpdateDevice=false;
    }


    AlertView alertViewError;
    /**
     * Built once and reused; confirming clears the stored firmware update flag. Unlike the success
     * alert it can be dismissed with back.
     */
    public void showDeviceError(){

        getView().setKeepScreenOn(false);
        if(alertViewError==null){
            alertViewError = new AlertView(null, getString(R.string.Download_failed), null, new String[]{getString(R.string.confirm)}, null, getContext(), AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position==0){
                        alertViewError.dismiss();
                        SPUtil.putBoolean(oThis,"showDevUpdateIcon",false,"atli");
                    }
                    else if(position==1){
                        alertViewError.dismiss();
                    }
                }
            });
        }


        alertViewError.show();
        alertViewError.setCancelable(true);

    }








    /**
     * On Android 8+ a missing install permission only triggers a warning toast, and the intent is
     * still sent. On 7+ the file goes out as a FileProvider content URI under authority
     * "com.valterix.camera" with read permission granted; older versions get a plain file URI.
     */
    private void installAPK(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = oThis.getPackageManager().canRequestPackageInstalls();
            if (!b) {
                Toasty.info(oThis, getString(R.string.No_permission_to_install)).show();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本在7.0以上是不能直接通过uri访问的
            Uri apkUri = FileProvider.getUriForFile(getContext(), "com.valterix.camera", file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // Cleared before launching the installer, so the app update indicator is off even if the
        // installation is then abandoned.
        SPUtil.putBoolean(oThis,"showAppUpdateIcon",false,"atli");

        startActivity(intent);
    }


}
