package com.valterix.camera.activity;

import android.os.Bundle;

import com.valterix.camera.R;
import com.valterix.camera.fragment.DeviceListFragment;

/**
 * Hosts the list of saved cameras; the fragment finishes this screen on back or when the last
 * camera is deleted.
 */
public class DeviceListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.device_list_content, new DeviceListFragment())
                    .commit();
        }
    }
}
