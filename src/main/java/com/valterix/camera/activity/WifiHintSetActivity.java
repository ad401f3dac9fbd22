package com.valterix.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;

/**
 * Guide to join a camera's Wi-Fi by hand: shows the network name and password of the "devicBean"
 * extra and opens the phone's Wi-Fi settings. Coming back from the settings closes the guide, so
 * the screen below checks the connection again.
 */
public class WifiHintSetActivity extends BaseActivity {
    private boolean openedSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_hint_set);
        DeviceBean deviceBean = getIntent().getParcelableExtra("devicBean");
        if (deviceBean != null) {
            ((TextView) findViewById(R.id.ssid)).setText(deviceBean.getWifiSsid());
            ((TextView) findViewById(R.id.password)).setText(deviceBean.getWifiPwd());
        }
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.button_wifi_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openedSettings = true;
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (openedSettings) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
