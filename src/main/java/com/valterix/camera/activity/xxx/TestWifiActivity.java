/*
 * A debug screen that shows whether the phone's Wi-Fi is on and the name of the current network.
 * It reads both again on every onResume, so the text is current after coming back from another
 * screen such as the system settings.
 */
package com.valterix.camera.activity.xxx;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.TextView;

import com.valterix.camera.R;
import com.valterix.camera.activity.BaseActivity;
import com.valterix.utils.DeviceTools;

/**
 * Debug screen: whether the phone's Wi-Fi is on and the name of the network it is on.
 */
public class TestWifiActivity extends BaseActivity {
    private TextView wifiInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_wifi);
        wifiInfo = findViewById(R.id.wifi_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showWifi();
    }

    private void showWifi() {
        // The application context is used for the Wi-Fi service so the WifiManager does not hold
        // on to this activity.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo.setText(getString(R.string.device_wifi_state) + ": "
                + getString(wifiManager.isWifiEnabled() ? R.string.device_wifi_on : R.string.device_wifi_off)
                + "\n" + getString(R.string.device_wifi_name) + ": " + DeviceTools.getWIFISSID(this));
    }
}
