/*
 * Connects the phone to a camera's own Wi-Fi network and then confirms the camera by a discovery
 * broadcast. connectDevice returns early when the phone is already on the device SSID; otherwise,
 * on Android 9 and later, it first checks that location and Wi-Fi are on. On API levels above 28
 * it also arms a 25-second timer, then hands the join to WifiConnector. The WifiConnector
 * callbacks registered in the constructor lead, after a 3-second delay, to deviceDiscover.
 * deviceDiscover runs DeviceDiscover on a background thread and copies the reported properties
 * into the shared deviceBean, and results reach the caller through OnConnectionListener.
 * connectDevice must run before any callback, because it creates the dialogDemo that they all use.
 */
package com.valterix.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.WifiHintSetActivity;
import com.valterix.dialog.BottomDialogDemo;
import com.valterix.log.L;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceTools {
    public final static int REQUEST_CODE = 111;
    /**
     * Request code for the location-settings screen opened from showError, so the caller's
     * onActivityResult can tell that return apart.
     */
    public final static int REQUEST_CODE_GPS = 222;
    AlertView alertView;
    /**
     * Set by deviceDiscover to fire the discovery timeout; the first broadcast reply removes the
     * runnable and nulls the handler.
     */
    Handler deviceDiscoverTimeoutHandler;
    Runnable deviceDiscoverTimeoutRunnable;
    /**
     * Substitute bean, used by a discovery reply when deviceBean is null or when discovery runs
     * with type 1.
     */
    private DeviceBean currentDeviceBean;
    private OnConnectionListener connectionListener;
    /**
     * Collects property values from the latest reply, up to the first value that equals the SSID;
     * a missing SSID here is reported as an error.
     */
    private List<String> mDeviceProperties = new ArrayList();
    /**
     * Discovery timeout in milliseconds: 20000, so 20 seconds.
     */
    private int discoverTimeout = 20000;
    private Activity mActivity;
    private WifiManager wifiManager;
    private WifiConnector wac;
    /**
     * isOnline marks that a reply matched the SSID; isError marks an SSID mismatch. Both are reset
     * at the start of each discovery and read by the timeout runnable.
     */
    private boolean isOnline = false;
    private boolean isError = false;
    /**
     * Last device passed to connectDevice; a null argument there reuses it.
     */
    private DeviceBean deviceBean;
    private int reconnectionTimes = 0;
    private int type = 0;
    /**
     * Set just before WifiConnector.connect and consumed once by onResume.
     */
    private boolean connecting = false;
    private ProgressDialog waitingDialog;
    private AlertDialog showForgetWifiMDoalog;
    /**
     * Created only on API levels above 28 in connectDevice; the WifiConnector success and error
     * callbacks cancel it under the same version test.
     */
    private Timer timer;
    /**
     * Recreated by each connectDevice call; every dialog helper and callback assumes it already
     * exists.
     */
    private BottomDialogDemo dialogDemo;


    public DeviceTools() {

    }

    public DeviceTools(Activity mActivity) {
        this.mActivity = mActivity;
        wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wac = new WifiConnector(mActivity.getApplicationContext(), wifiManager);
        // These callbacks carry the join result from WifiConnector back into this class and on to
        // connectionListener.
        wac.setConnectionListener(new WifiConnector.OnConnectionListener() {
            @Override
            public void onSucceed() {
                L.v("666=连接WiFi回来了");
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    timer.cancel();
                }
                dialogDemo.setConnectSuccess(true);
                // The Handler binds to the looper of the thread running this callback. After 3000
                // ms it starts discovery with type 2, which is passed on to onSucceed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deviceDiscover(2);
                    }
                }, 3000);
            }

            @Override
            public void onError() {
                L.v("wifi连接失败了！！！！！");
                // 关闭定时器
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    timer.cancel();
                }
                if (connectionListener != null) {
                    connectionListener.onError("手动设置");
                }
            }

            @Override
            public void onForgetWifi(String strSSid) {
                L.v("try to showForgetWifi!");
                showForgetWifi(strSSid);
            }

            @Override
            public void onLost(String strSSid) {
                if (connectionListener != null) {
                    connectionListener.onLost(strSSid);
                }
            }
        });
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DeviceBean getCurrentDeviceBean() {
        return currentDeviceBean;
    }

    public void setCurrentDeviceBean(DeviceBean currentDeviceBean) {
        this.currentDeviceBean = currentDeviceBean;
    }

    public OnConnectionListener getConnectionListener() {
        return connectionListener;
    }

    /**
     * If a join was started before the activity paused, the flag is cleared here. On API levels
     * above 28, discovery with type 0 runs when the phone is already on the device SSID, which
     * covers a join that finished while the activity was away.
     */
    public void onResume() {
        if (connecting) {
            L.v("已连接的wifi对比:" + getWIFISSID(mActivity) + " " + deviceBean.getWifiSsid());
            connecting = false;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                L.v("onResume");
                if (getWIFISSID(mActivity).equals(deviceBean.getWifiSsid())) {
                    deviceDiscover(0);
                }
            }
        }
    }

    public void setConnectionListener(OnConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    // 定位GPS处于打开状态
    public static final boolean isGPSOPen(final Context mContext) {
        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * 强制帮用户打开GPS
     */
    public static final void openGPS(Context mContext) {
        // Targets the system settings widget provider with an ALTERNATIVE category and a custom
        // data URI. The platform decides whether this toggles anything, which is why connectDevice
        // checks again right after calling it.
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            // From API 31 a PendingIntent must declare mutability, so FLAG_IMMUTABLE is used
            // there; older versions use FLAG_ONE_SHOT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getBroadcast(mContext, 0, GPSIntent,
                        PendingIntent.FLAG_IMMUTABLE).send();
            } else {
                PendingIntent.getBroadcast(mContext, 0, GPSIntent,
                        PendingIntent.FLAG_ONE_SHOT).send();
            }

        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
        // Sent again as a plain broadcast, whether or not the PendingIntent send threw
        // CanceledException.
        mContext.sendBroadcast(GPSIntent);
    }

    /**
     * Reads the current SSID in one of two ways. On every version except 8.1 it uses WifiInfo;
     * from KitKat on, the surrounding quotes are stripped, so "Cam_01" becomes Cam_01.
     */
    public static String getWIFISSID(Activity mActivity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            L.v("info.getSSID():" + info.getSSID() + " build.version:" + Build.VERSION.SDK_INT);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return info.getSSID();
            } else {
                return info.getSSID().replace("\"", "");
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            // On 8.1 the SSID is taken from the active network's extra info with quotes stripped.
            // With no connected network or no extra info, "unknown id" is returned, which never
            // equals a real device SSID.
            final ConnectivityManager cManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager != null) {
                final NetworkInfo cInfo = cManager.getActiveNetworkInfo();
                if (cInfo != null && cInfo.isConnected()) {
                    if (null != cInfo.getExtraInfo()) {
                        return cInfo.getExtraInfo().replace("\"", "");
                    }
                }
            }
        }
        return "unknown id";
    }

    public void showError() {
        // The AlertView is built once and reused on later calls. Button 0 (cancel) dismisses it;
        // button 1 opens the location settings with REQUEST_CODE_GPS.
        if (alertView == null) {
            alertView = new AlertView(null, mActivity.getString(R.string.NeedGPS), null, new String[]{mActivity.getString(R.string.cancel), mActivity.getString(R.string.open)}, null, mActivity, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {

                        case 0:
                            alertView.dismiss();
                            break;
                        case 1:
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            mActivity.startActivityForResult(intent, REQUEST_CODE_GPS);
                            break;
                    }
                }
            });

        }
        alertView.show();
        alertView.setCancelable(true);

    }

    /**
     * Builds a new dialog on each call that only says WLAN is off. It hides the cancel button
     * (INVISIBLE keeps its space) and the title, and outside touches do not close it. It does not
     * open the Wi-Fi settings.
     */
    public void showEnableWifi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.dialog);
        View viewDia = mActivity.getLayoutInflater().inflate(R.layout.dialog_alert, null);
        builder.setView(viewDia);
        final AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        TextView content = viewDia.findViewById(R.id.content);
        content.setText(mActivity.getString(R.string.WLANIsOff));
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        viewDia.findViewById(R.id.cancel).setVisibility(View.INVISIBLE);
        viewDia.findViewById(R.id.title).setVisibility(View.GONE);
        viewDia.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Entry point for a connection attempt; the outcome arrives later through connectionListener,
     * either from the WifiConnector callbacks or from the discovery steps.
     */
    public void connectDevice(DeviceBean deviceBeanX) {
        dialogDemo = new BottomDialogDemo(mActivity);
        Log.v("wifi测试", "看看有没有走到这里");
        // Null means retry the previous device; a non-null bean replaces the stored one for every
        // later step.
        if (deviceBeanX == null) {
            deviceBeanX = this.deviceBean;
        } else {
            this.deviceBean = deviceBeanX;
        }
        // The waiting dialog is shown only on API levels above 28 and only when the bean reports
        // isConnect.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (deviceBeanX.isConnect()) {
                showWaitingDialog();
            }
        }
        Log.v("wifi测试", "当前手机连接的wifiSSid：" + getWIFISSID(mActivity) + "当前设备的wifiSsid：" + deviceBeanX.getWifiSsid());
        //先确认手机是否已经连接目标设备wifi
        if (getWIFISSID(mActivity).equals(deviceBeanX.getWifiSsid())) {//已经连接到对应的wifi设备去直接连接
            dialogDemo.setConnectSuccess(true);
            deviceDiscover(2);
            return;
        }

        // On Android 9 and later, the SSID checks depend on location being enabled. One attempt is
        // made to turn it on; if it is still off, the user is sent to the settings prompt and the
        // attempt ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.v("wifi测试", "我是>=9.0的版本");
            String systemManufacturer = Build.MANUFACTURER;
            String systemModel = Build.MODEL;
            Log.v("wifi测试", "手机型号=" + systemModel);
            Log.v("wifi测试", "手机厂商=" + systemManufacturer);
            if (!isGPSOPen(mActivity)) {
                openGPS(mActivity);
                if (!isGPSOPen(mActivity)) {
                    showError();
                    closeWaitingDialog();
                    return;
                } else {
                    Log.v("wifi测试", "打开GPS功能！");
                }

            } else {
                Log.v("wifi测试", "GPS已打开！");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // With Wi-Fi off the join cannot work, so the attempt stops after showing the
                // notice and closing the waiting dialog.
                if (!wifiManager.isWifiEnabled()) {    //判断WIFI是否打开
                    showEnableWifi();
                    closeWaitingDialog();
                    return;
                } else {
                    Log.v("wifi测试", "WIFI已打开");
                }
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // 开启定时器
            timer = new Timer();
            // Runs on the timer thread and hops to the UI thread. After 25000 ms it reports
            // failure through wifiFailed, unless a WifiConnector success or error callback has
            // cancelled the timer first.
            TimerTask task = new TimerTask() {
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.v("wifi测试", "30秒超时，未找到wifi");
                            wifiFailed();
                        }
                    });

                }
            };
            timer.schedule(task, 25 * 1000);
        }
        //这里开始连接wifi
        WifiConnector.WifiCipherType type;
        // TextUtils.isEmpty treats null as empty, so a device with no password joins as an open
        // network; any password selects WPA.
        if (TextUtils.isEmpty(deviceBeanX.getWifiPwd())) {
            type = WifiConnector.WifiCipherType.WIFICIPHER_NOPASS;//不需要密码
        } else {
            type = WifiConnector.WifiCipherType.WIFICIPHER_WPA;
        }
        try {
            Log.v("wifi测试", "连接开始！" + deviceBeanX.getWifiSsid() + "    " + reconnectionTimes);
            // Set before connect so that onResume can finish discovery if the activity is paused
            // during the join.
            connecting = true;
            wac.connect(deviceBeanX, type, mActivity);
        } catch (Exception e) {
            e.printStackTrace();
            // A thrown exception is shown as a toast and reported as an error on the UI thread.
            // The listener stays registered, so it can still get later callbacks.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toasty.error(mActivity, mActivity.getString(R.string.Connection_failed)).show();
                    if (connectionListener != null)
                        connectionListener.onError("连接失败");
                }
            });

            e.printStackTrace();
        }
    }

    /**
     * type2 comes from the caller: 2 after a join or when already joined, 0 from onResume. A value
     * of 1 makes every reply use currentDeviceBean. The value is passed unchanged to onSucceed.
     */
    private void deviceDiscover(int type2) {

        Log.v("wifi测试", "__________________wifi连接成功！_________________");
        if (deviceBean != null) {
            final String wifiSsid = deviceBean.getWifiSsid();
            final String wifissid = getWIFISSID(mActivity);
            // WifiInfo returns this placeholder when it cannot read the SSID, so no comparison is
            // possible and the attempt fails.
            if (TextUtils.equals("<unknown ssid>", wifissid)) {
                Log.v("wifi测试", "遇到 unknown ssid");
                wifiFailed();
                return;
            }
            Log.v("wifi测试 比对是否连接正确, 期望：", wifiSsid + "  结果：" + wifissid);

            // Reset so that flags from an earlier run cannot stop the timeout or block success.
            isOnline = false;
            isError = false;
            if (TextUtils.equals(wifiSsid, wifissid)) {
                Log.v("wifi测试 连接正确", wifiSsid + "  _____" + wifissid);
                Log.v("wifi测试 开始发送广播", wifiSsid + "  _____" + wifissid);
                mDeviceProperties.clear();
                DeviceDiscover deviceDiscover = new DeviceDiscover(new DeviceDiscover.MyMessage() {
                    @Override
                    public void onMessage(final Map<String, String> deviceProperties) {
                        Log.v("wifi测试", "工具类收到广播");
                        Log.v("wifi测试=friendlyName", deviceProperties.get("friendlyName"));
                        Log.v("wifi测试=modelName", deviceProperties.get("modelName"));
                        Log.v("wifi测试=modelNumber", deviceProperties.get("modelNumber"));
                        Log.v("wifi测试=serialNumber", deviceProperties.get("serialNumber"));
                        Log.v("wifi测试=UDN", deviceProperties.get("UDN"));
                        Log.v("!wifi测试=URLBase", deviceProperties.get("URLBase"));
                        Log.v("wifi测试=controlURL", deviceProperties.get("controlURL"));
                        Log.v("wifi测试=presentationURL", deviceProperties.get("presentationURL"));


                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A reply of any kind cancels the pending timeout, even if its
                                // values do not match.
                                if (deviceDiscoverTimeoutHandler != null) {
                                    deviceDiscoverTimeoutHandler.removeCallbacks(deviceDiscoverTimeoutRunnable);
                                    deviceDiscoverTimeoutHandler = null;
                                }
                            }
                        });
                        // The device is recognised when any property value equals the stored SSID.
                        // For example, with friendlyName=Cam_01 and SSID Cam_01, the loop collects
                        // values until that entry, marks the device online and stops.
                        Iterator entries = deviceProperties.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry entry = (Map.Entry) entries.next();
                            String address = (String) entry.getValue();
                            mDeviceProperties.add(address);
                            Log.v("wifi测试", (String) entry.getKey() + "________" + (String) entry.getValue());
                            Log.v("wifi测试", deviceBean.getWifiSsid());
                            if (deviceBean == null) {
                                deviceBean = currentDeviceBean;
                            }
                            // With type 1 the bean is replaced by currentDeviceBean before the
                            // comparison, so the match is tested against that bean's SSID.
                            if (type2 == 1) {
                                deviceBean = currentDeviceBean;
                            }
                            Log.v("wifi测试", "比对广播回来的数据" + (String) entry.getValue() + "-----" + deviceBean.getWifiSsid());

                            if (!TextUtils.equals((CharSequence) entry.getValue(), deviceBean.getWifiSsid())) {
                                continue;
                            }
                            Log.v("wifi测试", (String) entry.getValue() + "找到了设备" + deviceBean.getWifiSsid());
                            isOnline = true;
                            // A reply that arrives after an SSID mismatch has set isError is
                            // recognised but not reported as success.
                            if (!isError) {
                                mActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Every discovered property is copied into the bean on the
                                        // UI thread. The waiting dialog is closed before
                                        // onSucceed, and only when a listener is present.
                                        deviceBean.setFriendlyName(deviceProperties.get("friendlyName"));
                                        deviceBean.setModelName(deviceProperties.get("modelName"));
                                        deviceBean.setModelNumber(deviceProperties.get("modelNumber"));
                                        deviceBean.setSerialNumber(deviceProperties.get("serialNumber"));
                                        deviceBean.setUDN(deviceProperties.get("UDN"));
                                        deviceBean.setURLBase(deviceProperties.get("URLBase"));
                                        deviceBean.setControlURL(deviceProperties.get("controlURL"));
                                        deviceBean.setPresentationURL(deviceProperties.get("presentationURL"));
                                        deviceBean.setFirmware(deviceProperties.get("firmware"));
                                        if (connectionListener != null) {
                                            Log.v("wifi测试", "回调到主页");
                                            closeWaitingDialog();
                                            connectionListener.onSucceed(deviceBean, type2);
                                        }
                                    }
                                });
                            }
                            Log.v("wifi测试", "广播结束");
                            break;
                        }
                        // The matched value is added before the loop breaks, so this error is
                        // raised only when no value in the reply equals the SSID.
                        if (!mDeviceProperties.contains(deviceBean.getWifiSsid()) && connectionListener != null) {
                            connectionListener.onError("wifi没打开");
                        }
                    }
                });
                // Discovery runs on its own thread; the Handler below binds to the thread that
                // called deviceDiscover.
                new Thread(deviceDiscover).start();
                deviceDiscoverTimeoutHandler = new Handler();
                deviceDiscoverTimeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // After 20000 ms with no match and no mismatch, a timeout error is
                        // reported once, and the listener is dropped so later results are not
                        // delivered.
                        if (!isOnline && !isError) {
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    deviceDiscoverTimeoutHandler = null;
                                    if (connectionListener != null) {
                                        Log.v("wifi测试", "广播超时 时间是" + discoverTimeout + "毫秒");
                                        connectionListener.onError("设备连接超时");
                                        connectionListener = null;
                                    }
                                }
                            });
                        }
                    }
                };
                deviceDiscoverTimeoutHandler.postDelayed(deviceDiscoverTimeoutRunnable, discoverTimeout);
            } else {
                // The phone is on some other network: the dialog switches to its error state, and
                // failure is reported unless a match has already been recorded.
                Log.v("wifi测试 连接SSID错误", wifiSsid + "  _____" + wifissid);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("wifi测试", "关闭提示");
                        dialogDemo.setErrorEnable(true);
                    }
                });
                if (!isOnline) {
                    isError = true;
                    wifiFailed();
                }
            }
        } else {
            Log.v("wifi测试", "对象为空");
            wifiFailed();
        }

    }

    /**
     * Despite the waitingDialog field, the shown dialog is dialogDemo. Posting to the UI thread
     * lets these helpers be called from background callbacks.
     */
    private void showWaitingDialog() {
        L.v("wifi测试=waitingDialog打开了");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogDemo.setCancelable(false);
                dialogDemo.show();
            }
        });
    }

    private void closeWaitingDialog() {
        L.v("wifi测试=aitingDialog关闭了");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogDemo.dismiss();
            }
        });
    }

    /**
     * wifi取消配对提示
     */
    private void showForgetWifi(String wifiSSID) {
        // Any earlier forget-Wi-Fi dialog is dismissed first, so only one is on screen. The
        // message wraps the SSID between two string resources.
        closeWaitingDialog();
        if (showForgetWifiMDoalog != null) showForgetWifiMDoalog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.dialog);
        View viewDia = mActivity.getLayoutInflater().inflate(R.layout.dialog_forget_wifi, null);
        builder.setView(viewDia);
        showForgetWifiMDoalog = builder.create();
        showForgetWifiMDoalog.setCanceledOnTouchOutside(false);
        TextView content = viewDia.findViewById(R.id.content);
        content.setText(mActivity.getString(R.string.forget_wifi_retry_01) + wifiSSID + mActivity.getString(R.string.forget_wifi_retry_02));
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        viewDia.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetWifiMDoalog.dismiss();
            }
        });
        showForgetWifiMDoalog.show();
    }

    /**
     * Reports failure, then clears the listener, so repeated failures reach the caller only once
     * until setConnectionListener is called again.
     */
    private void wifiFailed() {
        if (connectionListener != null) {
            connectionListener.onError("设备连接失败");
            connectionListener = null;
        }
    }

    /**
     * These public hooks switch dialogDemo into its Wi-Fi-error or timeout state; they need an
     * earlier connectDevice call to have created it.
     */
    public void setErrorEnableWifi() {
        dialogDemo.setErrorEnable(true);
    }

    public void setErrorConnectWifi() {
        dialogDemo.setTimeOut(true);

    }

    /**
     * Hands the current device to WifiHintSetActivity. The extra key must match what that activity
     * reads, and putExtra requires the bean to be Serializable or Parcelable.
     */
    public void setLowVersion() {
        closeWaitingDialog();
        Intent intent = new Intent(mActivity, WifiHintSetActivity.class);
        intent.putExtra("devicBean", deviceBean);
        mActivity.startActivity(intent);
    }

    public void onDestroy() {

    }

    /**
     * Callbacks to the screen that owns this helper. onSucceed receives the filled bean and the
     * discovery type; onError receives a short message from the failure site; onLost forwards the
     * SSID reported by WifiConnector.
     */
    public interface OnConnectionListener {
        void onSucceed(DeviceBean deviceBean, int type);


        void onError(String message);

        void onLost(String ssid);

        void reconnection(DeviceBean deviceBean);
    }
}
