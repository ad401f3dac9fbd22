/*
 * Holds a list of DeviceBean entries and, in a static field shared by all instances, the index of
 * the selected device.
 */
package com.valterix.utils;

import com.valterix.bean.DeviceBean;

import java.util.ArrayList;

public class DeviceOnlinePosition {
   public static int mDeviceOnlinePosition; //选中设备
    private ArrayList<DeviceBean> mDatas;

    public  ArrayList<DeviceBean> getmDatas() {
        return mDatas;
    }

    public void setmDatas( ArrayList<DeviceBean> mDatas) {
        this.mDatas = mDatas;
    }
}
