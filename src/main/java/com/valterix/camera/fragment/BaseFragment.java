/*
 * Base fragment that wraps runtime permission requests and adds helpers for a settings dialog,
 * network routing and checks, and a shared device list. requestPermission asks only for
 * permissions not yet held, either from this fragment or from its parent.
 * onRequestPermissionsResult turns the system answer into one call of onPermissionGranted or
 * onPermissionDenied. oThis is captured in onCreate and most helpers use it, so they must run
 * after that. mDatas and the network callback are static, so every instance shares them.
 */
package com.valterix.camera.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.album.mvp.Bye;
import com.valterix.log.L;
import com.valterix.utils.DeviceTools;
import com.valterix.utils.ListDataSave;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;


public class BaseFragment extends Fragment implements Bye {

    /**
     * Permission groups meant for the permissions argument of requestPermission; only the entries
     * not yet granted are actually asked for.
     */
    public static final String[] PERMISSION_ANDROID13_STORAGE = new String[] {
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
    };

    public static final String[] PERMISSION_TAKE_PICTURE = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] PERMISSION_TAKE_VIDEO = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] PERMISSION_STORAGE = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] PERMISSION_LOCATION = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private InputMethodManager imm;
    /**
     * Static, so one list is shared by every fragment instance; loadData refills it in place, so
     * code holding this reference sees the new contents.
     */
    public static ArrayList<DeviceBean> mDatas = new ArrayList();
    /**
     * Host activity captured in onCreate; the dialog, network routing and loadData helpers read
     * it, so they need onCreate to have run first.
     */
    public Activity oThis;
    /**
     * Created by loadData and null until then.
     */
    protected ListDataSave listDataSave;

    protected String key = "空";

    public void setCurrentTabTag(String tag) {
        this.currentTabTag = tag;
    }
    private String currentTabTag;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // getActivity is read only here, so oThis keeps referring to the activity the fragment was
        // created in.
        oThis = getActivity();

        Log.v("vexo","oThis"+oThis.toString());
    }

    /**
     * 申请权限
     *
     * @param permissions 需要申请的权限组
     * @param requestCode 申请时的意图
     */
    protected void requestPermission(String[] permissions, int requestCode) {
        // Always requests through this fragment (parent false), so the result arrives in this
        // fragment's onRequestPermissionsResult.
        requestPermission(permissions, requestCode, false);
        L.v("权限 申请");
    }

    /**
     * 申请权限
     *
     * @param permissions 需要申请的权限组
     * @param requestCode 申请时的意图
     */
    protected void requestPermission(String[] permissions, int requestCode, boolean parent) {
        // Below Android 6.0 permissions are granted at install time, so the else branch reports
        // success at once without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 获取没有授予的权限
            List<String> deniedPermission = getDeniedPermissions(getContext(), permissions);
            // 判断有没有授予权限
            if (deniedPermission.isEmpty()) {
                // 执行手机原生权限申请成功的方法
                onPermissionGranted(requestCode);
            } else {
                    // 重新申请没有授予的权限
                    String[] permissionArray = new String[deniedPermission.size()];
                    // Only the missing permissions are requested; e.g. for PERMISSION_TAKE_PICTURE
                    // with CAMERA already held, the array holds just READ_EXTERNAL_STORAGE and
                    // WRITE_EXTERNAL_STORAGE.
                    deniedPermission.toArray(permissionArray);

                    // With parent true the request is issued by the parent fragment, so the system
                    // answer goes to the parent's onRequestPermissionsResult rather than to this
                    // one's.
                    if (parent) {
                        L.v("权限 父亲"  + key);
                        getParentFragment().requestPermissions(permissionArray, requestCode);
                    } else {
                        L.v("权限 正常" + key);
                        requestPermissions(permissionArray, requestCode);
                    }
            }
        } else {
            onPermissionGranted(requestCode);
        }
    }

    /**
     * Final, so subclasses react only through the two hooks; one denied entry sends the whole
     * request to onPermissionDenied, e.g. results {GRANTED, DENIED} for requestCode 1 call
     * onPermissionDenied(1).
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        L.v("权限回调" + key);
        if (isGrantedResult(grantResults)) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }

    /**
     * Default hooks do nothing; subclasses override them and tell their requests apart by
     * requestCode.
     */
    protected void onPermissionGranted(int requestCode) {
        // 空方法，等待去重写
    }
    protected void onPermissionDenied(int requestCode) {
        // 空方法，等待去重写
    }

    /**
     * 判断有无回调结果都授予了
     */
    private static boolean isGrantedResult(int... grantResults) {
        // An empty result array means the request was interrupted, so it counts as denied.
        if (grantResults.length == 0) {
            return false;
        }
        // Any single PERMISSION_DENIED fails the whole set, so only a non-empty, all-granted array
        // returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取没有授予的权限
     */
    private static List<String> getDeniedPermissions(Context context, String... permissions) {
        // Capacity 2 is only a size hint; the list grows for longer groups and keeps the order of
        // the input.
        List<String> permissionList = new ArrayList<>(2);
        for (String permission : permissions) {
            // Anything other than PERMISSION_GRANTED counts as missing, including
            // PermissionChecker's app-op denial result.
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        return permissionList;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void bye() {
        // getActivity is null once the fragment is detached, so finish is only called while a host
        // activity exists.
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
    private AlertView mAlertViewExt = null;

    /**
     * Shows a dialog with the picture res_id and a fixed message; position 0 opens the system
     * settings screen, and every click dismisses the dialog before passing the click on to
     * onItemClickListener.
     */
    public void permissionsAlertView(int res_id , OnItemClickListener onItemClickListener) {
        imm = (InputMethodManager) oThis.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        ViewGroup extView;
        TextView txt_msg;
        ImageView imageView;
        // 设置权限
        extView = (ViewGroup) LayoutInflater.from(oThis).inflate(R.layout.alertext_form_permissions, null);
        txt_msg = (TextView) extView.findViewById(R.id.text_info);
        imageView = (ImageView)extView.findViewById(R.id.image_view);
        imageView.setImageResource(res_id);
        txt_msg.setText(getString(R.string.Nevigate_the_phone_as_follows));
        mAlertViewExt = new AlertView(null, null, getString(R.string.cancel), null,
                new String[]{getString(R.string.Configure)},
                oThis, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    // 打开系统设置界面
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
                mAlertViewExt.dismiss();
                onItemClickListener.onItemClick(o,position);
            }
        });

        mAlertViewExt.show();
        mAlertViewExt.addExtView(extView);
    }

    /**
     * Default handler only logs and returns false; subclasses can override it.
     */
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        L.v("我收到了返回键@");
        return false;
    }



    /**
     * Route selectors for forceSendRequestByDataType; any value other than MOBILEDATA is treated
     * as Wi-Fi.
     */
    public int MOBILEDATA = 1;
    public int WIFIDATA = 2;
    /**
     * Static, so at most one such network request is held across all instances;
     * forceSendRequestByDataType releases it before registering a new one.
     */
    private static ConnectivityManager.NetworkCallback dataTypeCallback;

    /**
     * Asks the system for a network of the chosen transport and binds the whole process to it once
     * available. It acts only when mobile data is on, Wi-Fi is enabled with an IP address, and the
     * SSID starts with the fixed prefix; if any check fails it returns without changing routing.
     */
    public void forceSendRequestByDataType(int type) {

        if (!getDataEnabled(oThis)) {
            L.v("判断移动网络不可用");
            return;
        }

        if (!isWifiAvailable(oThis)) {
            L.v("判断WiFi没有连接");
            return;
        }

        String ssid = DeviceTools.getWIFISSID(oThis);

        if (!ssid.startsWith("aTLi-")) {
            L.v("判断WiFi不是aTLi-开头");
            return;
        }

        // NetworkRequest needs API 21; on older versions the method ends here without doing
        // anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) oThis.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Mobile route: cellular transport with the internet capability required.
            if (type == MOBILEDATA) {
                L.v("设置通过移动网络上网");
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.removeTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            } else {
                L.v("设置通过WIFI网络上网");
                // The Wi-Fi route drops the internet capability requirement, so a Wi-Fi network
                // without internet access still matches the request.
                builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            }

            // Only the latest request is kept: the one made before is released first.
            if (dataTypeCallback != null) {
                connectivityManager.unregisterNetworkCallback(dataTypeCallback);
            }
            dataTypeCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    L.v("设置网络成功");
                    L.v("Got available network: " + network.toString());
                    // Binding null first clears any earlier binding before the new network is set;
                    // afterwards sockets the process opens go over this network by default. API 23
                    // has bindProcessToNetwork, older versions use the static
                    // setProcessDefaultNetwork.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //android 6
                        connectivityManager.bindProcessToNetwork(null);
                        connectivityManager.bindProcessToNetwork(network);
                    } else
                    {
                        ConnectivityManager.setProcessDefaultNetwork(null);
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                }
            };
            // The request stays registered until it is unregistered, so onAvailable can run again
            // when a matching network appears.
            connectivityManager.requestNetwork(builder.build(), dataTypeCallback);
        }
    }

    /**
     * Sends five pings to a fixed address with a four-second deadline and reports whether any
     * answered; the calling thread blocks until ping exits.
     */
    public boolean isNetworkOnline() {
        Runtime runtime = Runtime.getRuntime();
        Process ipProcess = null;
        try {
            ipProcess = runtime.exec("ping -c 5 -w 4 223.5.5.5");
            InputStream input = ipProcess.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer output = new StringBuffer();
            String ptemp = null;
            // All output is read before waitFor, so the process cannot stall on a full output
            // pipe, and the text is kept for the packet-loss check below.
            while ((ptemp = in.readLine()) != null) {
                output.append(ptemp);
            }
            int exitValue = ipProcess.waitFor();

            if (exitValue == 0) {
                return true;
            }

            // A non-zero exit counts as online only when the output reports some packets
            // answered: 100% packet loss, or no packet statistics at all (an error such as no
            // route to the host), is offline. Failing to start ping, or being interrupted,
            // returns false.
            int idx = output.indexOf("100% packet loss");
            // Example: 3 of 5 replies with a non-zero exit gives '40% packet loss', which passes
            // both checks and returns true.
            if (idx != -1 || output.indexOf("packet loss") == -1) {
                return false;
            }
            return true;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            // destroy runs on every path, including exceptions, so no ping process is left behind.
            if (ipProcess != null) {
                ipProcess.destroy();
            }
            runtime.gc();
        }

        return false;
    }


    /**
     * Reads TelephonyManager.getDataEnabled through reflection; any failure, such as a missing
     * method, a refused call or a null result, leaves the answer false.
     */
    public static boolean getDataEnabled(Context context) {
        boolean isOpen = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getDataEnabled = telephonyManager.getClass().getDeclaredMethod("getDataEnabled");
            if (null != getDataEnabled) {
                isOpen = (Boolean) getDataEnabled.invoke(telephonyManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    /**
     * True only when Wi-Fi is switched on and the current connection has a non-zero IP address.
     */
    public static boolean isWifiAvailable(Context ctx) {
        return getWifiEnabled(ctx) && isWiFiActive(ctx);
    }
    //检查当前WIFI状态
    public static boolean getWifiEnabled(Context ctx) {
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    public static boolean isWiFiActive(Context inContext) {
        WifiManager wm = (WifiManager) inContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wm.getConnectionInfo();
        // Missing connection info counts as address 0, which means not connected.
        int ipAddress = wifiinfo == null ? 0 : wifiinfo.getIpAddress();

        return wm.isWifiEnabled() && ipAddress != 0;
    }

    public void loadData() {
        // Reads the persisted list from ListDataSave with name cameraList and key javaBean, then
        // copies it into the shared mDatas.
        listDataSave = new ListDataSave(oThis, "cameraList");
        Log.v("initData", "key=————————" + listDataSave.getDataList("javaBean").size());

        List<DeviceBean> cameraBeanList = listDataSave.getObjectList("javaBean", DeviceBean.class);

        // An existing mDatas is cleared and refilled rather than replaced, so references to it
        // held elsewhere see the reload.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        } else {
            mDatas.clear();
        }

        mDatas.addAll(cameraBeanList);

        for (int i = 0; i< mDatas.size(); i++ ) {
        }
    }

    /**
     * The base has no layout of its own and returns no view; subclasses that show a screen
     * override this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }

}
