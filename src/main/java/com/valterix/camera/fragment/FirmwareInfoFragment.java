package com.valterix.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valterix.bean.HardwareVersionBean;
import com.valterix.camera.R;

/**
 * Keeps the version bean from the constructor (none when the system recreates it through the
 * no-argument one); onCreateView only inflates item_firmware_info and does not read the bean.
 */
public class FirmwareInfoFragment extends BaseFragment {
    private HardwareVersionBean hardwareVersionBean;
    public FirmwareInfoFragment(){
        super();
    }
    public FirmwareInfoFragment(HardwareVersionBean hardwareVersionBean ){
        super();
        this.hardwareVersionBean = hardwareVersionBean;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_firmware_info, container,false);
    }
}
