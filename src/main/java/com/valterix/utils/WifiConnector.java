package com.valterix.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import com.valterix.bean.DeviceBean;
import com.valterix.log.L;

import java.util.List;

/**
 * Joins a camera's Wi-Fi. From API 29 the network is requested with a WifiNetworkSpecifier (the
 * system asks the user) and the process is bound to it; below, a WifiConfiguration is added and
 * enabled and the connection is watched for up to 20 s.
 * Every callback is called on the main thread.
 */
public class WifiConnector {
    private static final int CONNECT_CHECKS = 40;
    private static final long CHECK_INTERVAL = 500;

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnConnectionListener connectionListener;
    private ConnectivityManager.NetworkCallback networkCallback;

    public WifiConnector(Context context, WifiManager wifiManager) {
        this.wifiManager = wifiManager;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setConnectionListener(OnConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void connect(DeviceBean deviceBean, final WifiCipherType type, Activity activity) {
        final String ssid = deviceBean.getWifiSsid();
        final String pwd = deviceBean.getWifiPwd();
        L.v("WifiConnector connect:" + ssid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestNetwork(ssid, pwd, type);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    joinNetwork(ssid, pwd, type);
                }
            }, "WifiConnector").start();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void requestNetwork(final String ssid, String pwd, WifiCipherType type) {
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            specifier.setWpa2Passphrase(pwd);
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        // A new attempt releases the request of the previous one.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                L.v("WifiConnector onAvailable:" + ssid);
                // The camera network has no internet, so it is not the default one: the process
                // is bound to it to reach the camera.
                connectivityManager.bindProcessToNetwork(network);
                succeed();
            }

            @Override
            public void onUnavailable() {
                L.v("WifiConnector onUnavailable:" + ssid);
                // The system has already released a request that ends unavailable.
                networkCallback = null;
                error();
            }

            @Override
            public void onLost(Network network) {
                L.v("WifiConnector onLost:" + ssid);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectionListener != null) {
                            connectionListener.onLost(ssid);
                        }
                    }
                });
            }
        };
        connectivityManager.requestNetwork(request, networkCallback);
    }

    /**
     * Runs on its own thread. A saved network of the same name that this app may not remove was
     * saved by the user, who is asked to forget it.
     */
    private void joinNetwork(final String ssid, String pwd, WifiCipherType type) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        String quotedSsid = "\"" + ssid + "\"";
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration existing : configuredNetworks) {
                if (quotedSsid.equals(existing.SSID) && !wifiManager.removeNetwork(existing.networkId)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) {
                                connectionListener.onForgetWifi(ssid);
                            }
                        }
                    });
                    return;
                }
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quotedSsid;
        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = wifiManager.addNetwork(config);
        if (netId == -1 || !wifiManager.enableNetwork(netId, true)) {
            error();
            return;
        }
        wifiManager.reconnect();
        for (int i = 0; i < CONNECT_CHECKS; i++) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && quotedSsid.equals(info.getSSID())
                    && info.getSupplicantState() == SupplicantState.COMPLETED) {
                succeed();
                return;
            }
            try {
                Thread.sleep(CHECK_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
        error();
    }

    private void succeed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) {
                    connectionListener.onSucceed();
                }
            }
        });
    }

    private void error() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) {
                    connectionListener.onError();
                }
            }
        });
    }

    public interface OnConnectionListener {
        void onSucceed();

        void onError();

        void onForgetWifi(String ssid);

        void onLost(String ssid);
    }

    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WPA
    }
}
