/*
 * Keeps a saved list of camera devices keyed by Wi‑Fi SSID and drives connecting the phone to
 * them. Selecting a device either opens it directly when it is marked online, or hands it to
 * DeviceTools to join its Wi‑Fi. A successful join marks it online, persists the list and starts
 * an authenticated HTTP request that reads the device's MAC into the bean. A registered Wi‑Fi
 * state receiver clears all online flags when Wi‑Fi drops, rebinds the process network, and
 * otherwise runs a discovery pass whose replies are matched to saved SSIDs. The inherited list
 * mDatas, listDataSave and currentDeviceBean are shared by all these paths, and the
 * pending-connection and in-progress flags order them.
 */
package com.valterix.camera.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valterix.bean.DeviceBean;
import com.valterix.bean.TokenBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.DeviceActivity;
import com.valterix.camera.activity.HelpActivity;
import com.valterix.camera.activity.WifiHintSetActivity;
import com.valterix.camera.app.MyApplication;
import com.valterix.log.L;
import com.valterix.net.OkhttpUtil;
import com.valterix.utils.AuthUtil;
import com.valterix.utils.DeviceDiscover;
import com.valterix.utils.DeviceOnlinePosition;
import com.valterix.utils.DeviceTools;
import com.valterix.utils.ListDataSave;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFragment_Base extends BaseFragment {
    public static final int REQUEST_CODE = 111;
    /**
     * Request code matched in onActivityResult for a QR scan result carrying the extras
     * result_string and result_type.
     */
    public static final int REQUEST_SCAN_CODE = 112;
    public static final int REQUEST_CONFIRM = 333;
    final int REQUEST_CODE_WIFI_SET = 15;
    public static final int REQUEST_CODE_GPS = 222;
    public static final int REQUEST_CODE_UPDATE = 444;
    public MyApplication app;

    /**
     * Reset to 0 by each connectionDevice call and raised inside the posted success runnable, only
     * when the SSID is found in mDatas; onSucceed acts only while it is below 1. Because the
     * increment runs later on the UI thread, success reports that arrive before that runnable runs
     * also pass the check.
     */
    public int mSendMessageCount = 0;
    /**
     * Set by startDevicePage from its caller tag; the success path checks it for
     * "DeviceListFragment" before auto-opening the camera.
     */
    private String mType = "";
    /**
     * The receiver clears this after its first broadcast, so the first broadcast after
     * registration never starts discovery.
     */
    boolean isFirst = true;
    DeviceTools deviceTools;
    private IntentFilter intentFilter;
    /**
     * True while a connectionDevice attempt is pending; the Wi‑Fi receiver skips discovery while
     * it is set. It is cleared by the first handled success or by onError.
     */
    boolean isConnectionWifi = false;

    AlertDialog mDialog;
    DeviceDiscover deviceDiscover;

    int succeedCount = 0;
    /**
     * Set by DeviceTools' onLost; the delayed navigation in connectionSucceed consumes it once,
     * skipping that start and clearing it.
     */
    public boolean isShowForgetWifi = false;
    /**
     * 系统当前状态
     */
    protected int state = 0;
    /**
     * Set when addDeviceBean stores a new device. onResume consumes it to connect to
     * currentDeviceBean instead of calling deviceTools.onResume, and onStart also skips
     * deviceTools.onResume while it is set.
     */
    private boolean needConnectionDevice = false;
    int uiRunCount = 0;

    /**
     * 当前关注的设备
     */
    protected DeviceBean currentDeviceBean;
    /**
     * Both are created by bindToNetwork. The callback is requested once while the field is null
     * and is unregistered in onDestroy.
     */
    ConnectivityManager connectivityManager;
    ConnectivityManager.NetworkCallback networkCallback;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // oThis is the host activity held by BaseFragment; its application is cast to
        // MyApplication for shared flags such as isInitList and isBroadcast.
        app  = (MyApplication)oThis.getApplication();

        intentFilter = new IntentFilter();

        // Only Wi‑Fi network state changes are delivered to WifiReceiver. Connectivity changes
        // from other transports are not.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // 注册网络变化的监听器

        deviceTools = new DeviceTools(oThis);
        // The receiver is registered only while the field is null. onDestroy unregisters it and
        // nulls the field, so each create/destroy cycle registers it once.
        if(wifiReceiver == null){
            wifiReceiver = new WifiReceiver();
            getActivity().registerReceiver(wifiReceiver, intentFilter);

            L.v("registerReceiver wifiReceiver");
        }

    }

    /**
     * 连接指定设备，连接结果通过 OnConnectionListener 回调
     *
     * @param deviceBean
     */
    private void connectionDevice(DeviceBean deviceBean) {
        // Each new attempt re-arms the single-success guard in the listener below.
        mSendMessageCount = 0;
        String model = android.os.Build.MODEL; // 获取手机型号
        String release = Build.MANUFACTURER;     // 获取生产厂家
        L.v("当前Android系统版本：" + android.os.Build.VERSION.SDK_INT);

        for (int i = 0; i < mDatas.size(); i++) {
            DeviceBean ssidBean = mDatas.get(i);
            Log.d("xmf","xmf="+deviceBean.getWifiSsid()+" ____  "+ssidBean.getWifiSsid());
            if (TextUtils.equals(deviceBean.getWifiSsid(), ssidBean.getWifiSsid())) {
                Log.v("wifi测试","@最终连接成功"+ssidBean.isOnline());
                ssidBean.isOnline();
                break;
            }
        }
        // Set before connecting so that Wi‑Fi broadcasts caused by the switch do not start a
        // discovery pass while the attempt is in flight.
        isConnectionWifi = true;
        // Replaces any earlier listener, so only the newest attempt's callbacks run here.
        deviceTools.setConnectionListener(new DeviceTools.OnConnectionListener() {
            @Override
            public void onSucceed(DeviceBean deviceBean, int type) {
                //控制第一次广播带来的第一个返回数据
                if (mSendMessageCount < 1) {
                    Log.v("wifi测试", "最终连接成功++++" + "最终连接成功" + deviceBean.getWifiSsid()
                    );
                    // List, persistence and navigation work is posted to the UI thread. This flag
                    // is cleared right after posting, before the runnable has run.
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("wifi测试","test成功a"+uiRunCount++);

                            L.v("url="+deviceBean.getPresentationURL());
                            L.v("ssid="+deviceBean.getWifiSsid());
                            L.v("pwd="+(TextUtils.isEmpty(deviceBean.getWifiPwd()) ? "" : "******"));
                            L.v("key="+(TextUtils.isEmpty(deviceBean.getWifiKey()) ? "" : "******"));
                            L.v("固件版本="+deviceBean.getFirmware());
                            // A success only counts if the reported SSID is already in mDatas;
                            // otherwise nothing is updated and the guard counter stays at 0.
                            boolean isEqual = false;
                            for (int i = 0; i < mDatas.size(); i++) {
                                DeviceBean ssidBean = mDatas.get(i);
                                Log.d("xmf","xmf="+deviceBean.getWifiSsid()+" ____  "+ssidBean.getWifiSsid());
                                if (TextUtils.equals(deviceBean.getWifiSsid(), ssidBean.getWifiSsid())) {
                                    //这一步就说明了，已经在内存存入了数据。
                                    isEqual = true;
                                    Log.v("wifi测试", "最终连接成功equals "+ssidBean.isOnline()+"     "+deviceBean.getWifiSsid() );
                                    break;
                                }
                            }
                            if (isEqual) {
                                // initList first marks every device offline and saves the list.
                                // The connected bean is then marked online and replaces its
                                // same-SSID entry, so after this only that device shows online.
                                initList();
                                deviceBean.setOnline(true);
                                updateDeviceBean(deviceBean);
                                notifyDataSetChanged();
                                //底层连接成功
                                if (type == 2) {
                                    Log.v("autoOpenCamera","autoOpenCamera");
                                    // Auto-open happens only when the attempt was started from the
                                    // list screen; a "DevicePagerFragment" start does not
                                    // auto-open here.
                                    if(mType.equals("DeviceListFragment")){
                                        autoOpenCamera();
                                    }
                                }
                                // Resets the retry budget before the MAC lookup, so each
                                // successful connection gets up to six lookup attempts in
                                // getWifiBssId.
                                getWifiBssidCount = 0;
                                getWifiBssId(deviceBean);
                                mSendMessageCount ++;
                            }
                        }


                    });

                    isConnectionWifi = false;
                }
            }

            @Override
            public void onError(String msg) {
                Log.v("wifi测试","连接失败");
                isConnectionWifi = false;
                //底层连接失败

                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Errors for a fragment that is not visible are dropped without any
                        // dialog.
                        if(!getUserVisibleHint()){
                            L.v("不可现实的fragment中");
                            return;
                        }
                        try {
                            Activity activity = getActivity();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // When the phone is already on the target SSID, setErrorEnableWifi runs in
                        // addition to the message-specific handler below.
                        if (DeviceTools.getWIFISSID(oThis).equals(currentDeviceBean.getWifiSsid())){
                            deviceTools.setErrorEnableWifi();
                        }

                        // The exact message "手动设置" selects setLowVersion; every other message goes
                        // to setErrorConnectWifi.
                        if(msg.equals("手动设置")){
                            deviceTools.setLowVersion();
                        }else{
                            deviceTools.setErrorConnectWifi();
                        }
                    }
                });
            }


            @Override
            public void reconnection(DeviceBean deviceBean) {
                // The old listener is detached first. connectionDevice then installs a fresh one
                // and resets mSendMessageCount for the retry.
                deviceTools.setConnectionListener(null);
                connectionDevice(deviceBean);
            }

            @Override
            public void onLost(String ConnectingSSID) {
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only records the loss. The flag is consumed by the delayed runnable in
                        // connectionSucceed, which then skips opening the device page.
                        isShowForgetWifi = true;

                    }
                });

            }
        });
        deviceTools.connectDevice(deviceBean);
    }

    private AlertDialog showForgetWifiMDoalog;
    /**
     * Dismisses any earlier instance so only one such dialog is shown. The message is the SSID
     * placed between two string resources.
     */
    private void showForgetWifi(String filterSsid){

        if(showForgetWifiMDoalog!=null)showForgetWifiMDoalog.dismiss();
        AlertDialog.Builder builder=new AlertDialog.Builder(oThis,R.style.dialog);
        final View view=oThis.getLayoutInflater().inflate(R.layout.dialog_forget_wifi,null);
        builder.setView(view);
        showForgetWifiMDoalog = builder.create();
        showForgetWifiMDoalog.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) view.findViewById(R.id.content);
        String text = oThis.getString(R.string.forget_wifi_retry_01)+filterSsid+oThis.getString(R.string.forget_wifi_retry_02);
        textView.setText(text);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        view.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetWifiMDoalog.dismiss();
            }
        });
        showForgetWifiMDoalog.show();



    }

    /**
     * 连接成功后延时进入设备页面
     */
    public void connectionSucceed(DeviceBean deviceBean) {
        // Stored in the field rather than a local. A second call within 500 ms replaces it, and
        // both pending runnables then start the newer intent.
        intent = new Intent(oThis, DeviceActivity.class);
        intent.putExtra("devicBean", deviceBean);

        // A no-argument Handler uses the calling thread's Looper, so this must be called on a
        // thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try{
                    if(!isShowForgetWifi) {
                        startActivity(intent);
                    }else{
                        isShowForgetWifi = false;
                    }
                }catch (Exception e){
                    isShowForgetWifi = false;
                    e.printStackTrace();
                }

            }
        }, 500);

        Log.v("wifi测试","test成功b"+succeedCount++);
    }
    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public DeviceFragment_Base() {
    }

    @Override
    public void onResume() {
        super.onResume();
        L.v("DeviceFragment_Base_onResume");

        // The list is reloaded before a pending connection starts, so connectionDevice sees the
        // newly added device in mDatas.
        loadData();
        if (needConnectionDevice) {
            needConnectionDevice = false;

            connectionDevice(currentDeviceBean);
        }  else {
            deviceTools.onResume();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //广播去除
        if(deviceDiscover!=null)mHandler.removeCallbacks(deviceDiscover);

        if(wifiReceiver!=null){
            getActivity().unregisterReceiver(wifiReceiver);
            L.v("unregisterReceiver wifiReceiver");
            wifiReceiver = null;
        }
        if(connectivityManager!=null){
            try {
                // The network callback API is only used from API 21, matching the guard in
                // bindToNetwork.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    connectivityManager.unregisterNetworkCallback(networkCallback);
                    networkCallback = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        L.v("DeviceFragment_Base_onStart");
        // Skipped while a newly added device is pending, so onResume can start that connection
        // instead.
        if (!needConnectionDevice) {
            deviceTools.onResume();
        }
    }

    Intent intent;


    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("回调", "回调回来哦！" + resultCode + "   " + resultCode);
        L.v("!!!=onActivityResult");
        // Example: "WIFI:T:WPA;S:Cam1;P:abc;K:xyz;" splits into five segments. Index 0
        // ("WIFI:T:WPA") is skipped, and the map becomes S=Cam1, P=abc, K=xyz. If S is the first
        // field, as in "WIFI:S:Cam1;...", it lands in index 0 and ssid stays null.
        if (requestCode == REQUEST_SCAN_CODE) {
            if (data != null) {
                String result = data.getStringExtra("result_string");
                int type = data.getIntExtra("result_type", -1);
                // 1：扫码成功，2：解析失败
                if (type == 1) {
                    String ssid = "";
                    String pwd = "";
                    String key = "";
                    if (!TextUtils.isEmpty(result)) {
                        // Any non-empty text that does not start with "WIFI" is rejected before
                        // parsing.
                        if (!result.startsWith("WIFI")) {
                            Toasty.error(oThis,getString(R.string.Invalid_QR_Code)).show();
                            return;
                        }
                        String[] strings = TextUtils.split(result, ";");
                        // Fewer than three segments means at most one field after the prefix,
                        // which is treated as invalid.
                        if (strings.length > 2) {
                            Map<String, String> map = new HashMap<String, String>();
                            // Index 0 holds the "WIFI:" prefix and is skipped. Each later segment
                            // is split on ":" and only the text before a second colon is kept, so
                            // values containing ":" are cut short. A segment without ":" is skipped.
                            for (int i = 1; i < strings.length; i++) {
                                if (!TextUtils.isEmpty(strings[i])) {
                                    String[] strings1 = TextUtils.split(strings[i], ":");
                                    if (strings1.length > 1) {
                                        map.put(strings1[0], strings1[1]);
                                    }
                                }
                            }
                            // A missing P or S field yields null here. Only a missing or empty K
                            // rejects the code.
                            pwd = map.get("P");
                            ssid = map.get("S");
                            if (TextUtils.isEmpty(map.get("K"))) {
                                Toasty.error(oThis,getString(R.string.Invalid_QR_Code)).show();
                                return;
                            } else
                                key = map.get("K");


                        } else {
                            Toasty.error(oThis,getString(R.string.Invalid_QR_Code)).show();
                            return;
                        }

                    }
                    // An empty result still reaches this point with ssid, pwd and key all "".
                    DeviceBean deviceBean = new DeviceBean();
                    deviceBean.setWifiUserName("");
                    deviceBean.setTitle(ssid);
                    deviceBean.setWifiSsid(ssid);
                    deviceBean.setWifiPwd(pwd);
                    deviceBean.setWifiKey(key);
                    // currentDeviceBean is set before addDeviceBean so that the pending connection
                    // started in onResume targets this device.
                    currentDeviceBean = deviceBean;
                    addDeviceBean(deviceBean);
                    app.isInitList = true;
                    loadData();
                } else if (type == 2) {
                    Toasty.error(oThis,getString(R.string.Failed_to_parse_QR_code)).show();
                }
            }

        } else if (requestCode == REQUEST_CODE_GPS) {
            Log.v("回调", "GPS设置回调了");
        }
    }

    /**
     * Devices are unique by SSID. A duplicate only shows a toast and does not connect. A new
     * device is appended, saved under "cameraList"/"javaBean", and marked for connection on the
     * next onResume.
     */
    public void addDeviceBean(DeviceBean deviceBean) {
        boolean isEqual = false;
        for (int i = 0; i < mDatas.size(); i++) {
            DeviceBean ssidBean = mDatas.get(i);
            if (TextUtils.equals(deviceBean.getWifiSsid(), ssidBean.getWifiSsid()) ) {
                Log.v("wifi测试","列表已经有此设备了！");
                Toasty.info(oThis,getString(R.string.CameraAlreadyOnList)).show();
                isEqual = true;
                break;
            }
        }
        if (!isEqual) {
            mDatas.add(deviceBean);
            // The new ListDataSave is stored in the inherited field, which updateDeviceBean later
            // writes through.
            listDataSave = new ListDataSave(oThis, "cameraList");
            listDataSave.setDataList("javaBean", mDatas);
            L.v("initData 加入了新的设备" + ((ArrayList<DeviceBean>)listDataSave.getObjectList("javaBean", DeviceBean.class)).size());
            needConnectionDevice = true;
            initAdapter();
        }
    }

    /**
     * Replaces the same-SSID entry in place, keeping its position, or appends when none matches,
     * then saves the whole list through the current listDataSave.
     */
    public void updateDeviceBean(DeviceBean deviceBean) {
        boolean isEqual = false;
        for (int i = 0; i < mDatas.size(); i++) {
            DeviceBean ssidBean = mDatas.get(i);
            Log.d("xmf","xmf="+deviceBean.getWifiSsid()+" ____  "+ssidBean.getWifiSsid());
            if (TextUtils.equals(deviceBean.getWifiSsid(), ssidBean.getWifiSsid()) ) {
                Log.d("xmf","xmf=2"+deviceBean.getWifiSsid()+" ____  "+ssidBean.getWifiSsid());
                Log.v("wifi测试","列表已经有此设备了！");
                isEqual = true;

                mDatas.remove(i);
                mDatas.add(i,deviceBean);
                Log.v("wifi测试","列表已经有此设备了！1");
                break;
            }
        }

        Log.v("wifi测试","列表已经有此设备了！2");
        if (!isEqual) {
            mDatas.add(deviceBean);
            Log.v("wifi测试","列表已经有此设备了！3");
            int index = mDatas.size()-1;

        }

        listDataSave.setDataList("javaBean", mDatas);
    }


    /**
     * 连接错误
     *
     * @param cancel
     */
    private void showError(boolean cancel) {

        // cancel only controls whether a touch outside dismisses the dialog. The manual-connection
        // link needs currentDeviceBean, otherwise it shows a toast and leaves the dialog open.
        AlertDialog.Builder builder=new AlertDialog.Builder(oThis,R.style.dialog);
        final View view= LayoutInflater.from(getActivity()).inflate(R.layout.dialog_error_device,null);
        builder.setView(view);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(cancel);
        TextView tvTitle = (TextView) view.findViewById(R.id.content);
        final TextView manualConnectionButton = view.findViewById(R.id.manual_connection_button);
        tvTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView download = view.findViewById(R.id.download);
        TextView cancelT = view.findViewById(R.id.cancel);
        manualConnectionButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);    //下划线
        manualConnectionButton.getPaint().setAntiAlias(true);//抗锯齿
        manualConnectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDeviceBean != null) {
                    mDialog.dismiss();
                    Intent intent = (new Intent(oThis,WifiHintSetActivity.class));
                    intent.putExtra("devicBean", currentDeviceBean);
                    startActivity(intent);
                } else{
                    Toasty.info(oThis,oThis.getString(R.string.SSIDIsNull)).show();
                }

            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(oThis, HelpActivity.class);
                // A relative page path is passed; HelpActivity resolves it.
                intent.putExtra("url", "learnmoreforconnfailed/index.html");
                oThis.startActivity(intent);

            }
        });
        cancelT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

            }
        });
        mDialog.show();
    }
    /**
     * 网络异常提示
     * @param cancel
     */
    private void showErrorEnableWifi (boolean cancel) {

        AlertDialog.Builder builder=new AlertDialog.Builder(oThis,R.style.dialog);
        final View view= LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert,null);
        builder.setView(view);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(cancel);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(R.string.NetworkException);

        // Forced to true after the outside-touch setting is applied, so the confirm button always
        // dismisses. The parameter only affects outside touches.
        cancel = true;

        view.findViewById(R.id.cancel).setVisibility(View.GONE);
        textView = (TextView) view.findViewById(R.id.content);
        textView.setText(getString(R.string.tryFollowingReconnect));
        textView = (TextView) view.findViewById(R.id.button_confirm);
        final boolean finalCancel = cancel;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (finalCancel) {
                    mDialog.dismiss();
                }

            }
        });
        mDialog.show();

    }

    private WifiReceiver wifiReceiver;
    class WifiReceiver extends BroadcastReceiver {
        /**
         * When Wi‑Fi is not connected, all devices are marked offline, the network binding is
         * refreshed and no discovery runs. Once connected, it rebinds and runs discovery unless
         * this is the first broadcast or a connection attempt is in flight.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            /* 网络变化*/
            L.v("收到了网络变化的广播");
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                Log.e("CONNECTIVITY_ACTION", "info.getTypeName()" + info.getTypeName());
                Log.e("CONNECTIVITY_ACTION", "getSubtypeName()" + info.getSubtypeName());
                Log.e("CONNECTIVITY_ACTION", "getState()" + info.getState());
                Log.e("CONNECTIVITY_ACTION", "getDetailedState()" + info.getDetailedState().name());
                Log.e("CONNECTIVITY_ACTION", "getDetailedState()" + info.getExtraInfo());
                Log.e("CONNECTIVITY_ACTION", "getType()" + info.getType());
            }

            NetworkInfo networkInfo;
            boolean isConnected;
            networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                // Any state other than CONNECTED counts as a drop, including CONNECTING.
                isConnected = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                Log.e("H3c", "isConnected:" + isConnected);
                if (!isConnected) {
                    //wifi切换初始化状态
                    L.v("initList");
                    initList();
                    bindToNetwork();
                    return;
                }

            }
            ConnectivityManager connManager = (ConnectivityManager) oThis.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                boolean isAvailable = activeNetwork.isAvailable();
            }

            // Runs on every connected broadcast so the process binding follows the SSID just
            // joined.
            bindToNetwork();

            if (!isFirst) {
                L.v("isConnectionWifi:" + isConnectionWifi);
                if (!isConnectionWifi) {
                    L.v("wifi 网络监听 发送广播");
                    isDeviceOnline();
                }
            }
            isFirst = false;

        }

    }

    /**
     * Both are replaced by each isDeviceOnline call, which starts a new background thread for the
     * discovery runnable.
     */
    private Handler mHandler;

    private HandlerThread thread;
    /**
     * Empty here; addDeviceBean calls it after a new device is appended.
     */
    public void initAdapter(){}

    /**
     * Empty here apart from logging; called after online flags or list entries change so the
     * displayed list can be refreshed.
     */
    public void notifyDataSetChanged() {

       L.v("test 父类");

    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        L.v("权限成功---------------"+requestCode);
        // 2：定位权限请求码
        if (requestCode == 2) {
            L.v("CODE_PERMISSION_LOCATION---------------"+requestCode);
            Permission_LOCATION_flag = true;
            if(startDevicePagePosition>=0){
                L.v("重新访问设备网页"+startDevicePagePosition);
                startDevicePage(startDevicePagePosition,"DeviceFragment_Base");
                Permission_LOCATION_flag = false;
                startDevicePagePosition = -1;
            }

        }
    }

    /**
     * 权限不足提示
     *
     * @param requestCode
     */
    @Override
    protected void onPermissionDenied(int requestCode){
        if (requestCode == 2) {
            // The denial alert's button only logs; no retry is made.
            permissionsAlertView(R.drawable.img_location,new OnItemClickListener(){

                @Override
                public void onItemClick(Object o, int position) {
                    L.v("定位权限获取失败，忽略！");
                }
            });
        }
    }
    private int startDevicePagePosition = -1;
    private boolean Permission_LOCATION_flag = false;
    /**
     * Always returns false. Positions at or beyond the list size return early. An online device
     * opens directly by caller tag; an offline one sets state to 1 and starts a Wi‑Fi connection.
     */
    public boolean startDevicePage(int mDeviceOnlinePosition,String mType) {

        this.mType = mType;
        if(mDatas.size()<=mDeviceOnlinePosition)return false;

        currentDeviceBean = mDatas.get(mDeviceOnlinePosition);

        // Shared static position, recorded before any connection starts.
        DeviceOnlinePosition.mDeviceOnlinePosition = mDeviceOnlinePosition;

        if(currentDeviceBean != null) {
            if (currentDeviceBean.isOnline()) {
                if(mType.equals("DeviceListFragment")){
                    autoOpenCamera();
                }else if(mType.equals("DevicePagerFragment")){
                    autoOpenDevicePagerCamera();
                }

            } else {
                state = 1;
                connectionDevice(currentDeviceBean);
            }
        }else{
            Toasty.error(oThis,getString(R.string.UnitException)).show();
        }



        return false;
    }
    public void  autoOpenCamera(){
    }
    public void autoOpenDevicePagerCamera(){}



    /**
     * Marks every device offline, saves the list and notifies. A null list is left untouched.
     */
    public void initList(){
        if(mDatas!=null){
            for (int i = 0; i < mDatas.size(); i++) {
                DeviceBean deviceBean = mDatas.get(i);
                deviceBean.setOnline(false);
            }
            listDataSave = new ListDataSave(oThis, "cameraList");
            listDataSave.setDataList("javaBean", mDatas);
            notifyDataSetChanged();
        }
    }
    /**
     * Clears all online flags first, so only devices that answer this pass become online again.
     * Replies are handed to refreshList on the UI thread.
     */
    public void isDeviceOnline(){
        app.isBroadcast = false;
        L.v("wifi测试   isDeviceOnline 发送广播");

        initList();
        thread = new HandlerThread("MyHandlerThread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        if(deviceDiscover!=null)mHandler.removeCallbacks(deviceDiscover);
        deviceDiscover = new DeviceDiscover(new DeviceDiscover.MyMessage() {
            @Override
            public void onMessage(final Map<String, String> deviceProperties) {
                Log.v("广播","收到广播");
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("deviceProperties","deviceProperties:"+deviceProperties.get("friendlyName"));
                        refreshList(deviceProperties);
                    }
                });
            }
        });
        mHandler.post(deviceDiscover);

    }
    /**
     * A reply matches a device when its friendlyName equals the saved SSID. A match sets the
     * device online with its firmware and presentationURL, closes any open error dialog and saves
     * the list; the list is notified once after the loop.
     */
    public void refreshList(Map<String, String> deviceProperties){

        Log.v("!!!=friendlyName",String.valueOf(deviceProperties.get("friendlyName")));
        Log.v("!!!=modelName",String.valueOf(deviceProperties.get("modelName")));
        Log.v("!!!=modelNumber",String.valueOf(deviceProperties.get("modelNumber")));
        Log.v("!!!=serialNumber",String.valueOf(deviceProperties.get("serialNumber")));
        Log.v("!!!=UDN",String.valueOf(deviceProperties.get("UDN")));
        Log.v("!!!=URLBase",String.valueOf(deviceProperties.get("URLBase")));
        Log.v("!!!=controlURL",String.valueOf(deviceProperties.get("controlURL")));
        Log.v("!!!=presentationURL",String.valueOf(deviceProperties.get("presentationURL")));
        boolean isEqual = false;
        if (mDatas != null) {
            for (int i = 0; i < mDatas.size(); i++) {
                DeviceBean deviceBean = mDatas.get(i);
                Log.v("!!!=wifiSSID",String.valueOf(deviceBean.getWifiSsid()));
                if (TextUtils.equals(deviceProperties.get("friendlyName"), deviceBean.getWifiSsid())) {

                    deviceBean.setOnline(true);
                    deviceBean.setFirmware(deviceProperties.get("firmware"));
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    String url = deviceProperties.get("presentationURL");
                    Log.v("test","修改了连接状态" + deviceBean.getWifiSsid() + deviceBean.isOnline());
                    isEqual = true;
                    deviceBean.setPresentationURL(url);
                    updateDeviceBean(deviceBean);
                    listDataSave = new ListDataSave(app.getApplicationContext(), "cameraList");
                    listDataSave.setDataList("javaBean", mDatas);

                }
            }
            if (isEqual) {
                Log.v("test","修改了连接状态");
                notifyDataSetChanged();
            }
        }

    }
    /**
     * On API 21 and later, the process binding is cleared whenever the current SSID lacks "aTLi".
     * A Wi‑Fi network request then rebinds the process to that Wi‑Fi network when it becomes
     * available and the SSID contains "aTLi", so app traffic uses it instead of the system
     * default.
     */
    public void bindToNetwork(){
        connectivityManager = (ConnectivityManager) oThis.getSystemService(Context.CONNECTIVITY_SERVICE);
        String WIFISSID = DeviceTools.getWIFISSID(oThis);

        // 为指定的网络类型生成相关Request，这里我们传如NetworkCapabilities.TRANSPORT_WIFI表示仅在请求WIFI网络时候回调。
        // TRANSPORT_* 还有好多如：蜂窝网络，蓝牙，VPN，以太网等等。


        //VERSION.SDK_INT是该程序正在运行的API级别。 LOLLIPOP是API 21也就是Android 5.0 版本
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            NetworkRequest.Builder networkrequestbBuilder = new NetworkRequest.Builder();
            networkrequestbBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI); // NetworkRequest对象中还有addTransportType() addCapability(）等方法用来配置网络要求
            L.v("now SSID:" + WIFISSID);

            if (!WIFISSID.contains("aTLi")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connectivityManager.bindProcessToNetwork(null);
                    L.v("bindProcessToNetwork set null");
                } else {
                    //5.0
                    ConnectivityManager.setProcessDefaultNetwork(null);
                    L.v("bindProcessToNetwork set null");
                }
            }
            // The null check keeps a single callback registered across repeated receiver
            // broadcasts; onDestroy unregisters it and nulls the field.
            if (networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    //onAvailable回调的时候需要一个network对象
                    //需要将获取到的network对象设置到该进程绑定对象中
                    @Override
                    public void onAvailable(Network network) {

                        // The binding is cleared before the SSID check, so joining any other Wi‑Fi
                        // network leaves the process on the default network.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            connectivityManager.bindProcessToNetwork(null);
                            if (DeviceTools.getWIFISSID(oThis).contains("aTLi")) {

                                //连接的是设备热点时才绑定到该网络
                                connectivityManager.bindProcessToNetwork(network);
                                L.v("bindProcessToNetwork:" + DeviceTools.getWIFISSID(oThis));
                            }
                        } else {
                            //5.0
                            ConnectivityManager.setProcessDefaultNetwork(null);
                            if (DeviceTools.getWIFISSID(oThis).contains("aTLi")) {

                                ConnectivityManager.setProcessDefaultNetwork(network);
                                L.v("setProcessDefaultNetwork：" + DeviceTools.getWIFISSID(oThis));
                            }

                        }

                    }

                };
                connectivityManager.requestNetwork(networkrequestbBuilder.build(), networkCallback);//请求网络
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Shared across the recursive lookup and token-refresh calls; reset only in the connection
     * success path.
     */
    private int getWifiBssidCount = 0;
    private void getWifiBssId(DeviceBean deviceBean){
        // Stops once the counter passes 5. The counter rises on every 200 reply, every 401 and
        // every failure, so at most six such attempts follow the reset in the success path. A 401
        // goes through a token refresh that calls back here.
        if(getWifiBssidCount>5)return;
        // With no token yet, getToken fetches one and its callback calls back into this method.
        if(mTokenBean == null){
                getToken(deviceBean);
        }else {
            String presentationURL = deviceBean.getPresentationURL()+"setting"+(deviceBean.getPresentationURL().contains("?")?"&":"?")+"access_token="+mTokenBean.getAccess_token();
            Log.v("atli","url:"+deviceBean.getPresentationURL()+"setting");
            OkhttpUtil.getInstance().getDataAsyn(presentationURL, new OkhttpUtil.NetCall() {
                @Override
                public void success(Response response) throws IOException {
                    // A 401 does not return, but the 200 branch below then does not match, so only
                    // the token refresh follows.
                    if(response.code() == 401){
                        //token失效，重新获取token
                        getWifiBssidCount++;
                        getToken(deviceBean);
                    }
                    if(response.code() == 200){
                        getWifiBssidCount++;
                        try {
                            // Reads sysinfo.mac2 from the JSON reply. A valid MAC is stored as the
                            // bean's BSSID, the bean is marked connected and saved; an invalid one
                            // retries. A JSON error ends the chain without retrying.
                            String json = response.body().string();
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject sysinfo = jsonObject.getJSONObject("sysinfo");
                            String mac2 = sysinfo.getString("mac2");
                            Log.v("atli","mac2:"+mac2);
                            boolean validMacAddress = isValidMacAddress(mac2);
                            if(validMacAddress){
                                deviceBean.setWifiBssid(mac2);
                                deviceBean.setConnect(true);
                                updateDeviceBean(deviceBean);
                            }else{
                                getWifiBssId(deviceBean);
                            }

                        } catch (JSONException e) {
                        }
                    }
                }
                // Network failures count against the same budget and retry immediately.
                @Override
                public void failed(IOException e) {
                    getWifiBssidCount++;
                    getWifiBssId(deviceBean);
                }
            });
        }

    }
    private TokenBean mTokenBean;
    /**
     * Whatever body the auth call returns is parsed into mTokenBean, and then the lookup is
     * retried. A null response leaves an empty TokenBean. onFailure does nothing, so an auth
     * failure ends the chain.
     */
    private void getToken(final DeviceBean deviceBean){
        String wifiKey = deviceBean.getWifiKey();
        String presentationURL = deviceBean.getPresentationURL();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response!=null){
                    String string = response.body().string();
                    Log.v("atli","重新token获取成功");
                    Gson gson = new Gson();

                    mTokenBean = gson.fromJson(string, TokenBean.class);
                }else{
                    mTokenBean = new TokenBean();
                }
                getWifiBssId(deviceBean);

            }
        };
        // AuthUtil.doAuth receives the device key and base URL; its result arrives in the callback
        // above.
        AuthUtil.doAuth(oThis,wifiKey,presentationURL,callback);
    }
    //验证MAC地址的有效函数
    public static boolean isValidMacAddress(String macAddress) {
        // MAC地址的正则表达式
        String macRegex = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";
        // Accepts six two-digit hex groups, each separated by ":" or "-", chosen independently.
        // "AA:bb:01:23:45:67" matches; "AABB01234567" does not.
        Pattern pattern = Pattern.compile(macRegex);

        Matcher matcher = pattern.matcher(macAddress);
        return matcher.matches();
    }
}
