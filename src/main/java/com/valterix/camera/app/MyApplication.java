package com.valterix.camera.app;

import android.app.Application;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.view.XwebView;

import java.util.ArrayList;

/**
 * Holds what the screens share: the one camera web view, the flags that tell the camera pager to
 * rebuild its list, and the camera list handed to the debug screen.
 */
public class MyApplication extends Application {

    public boolean isInitList;
    public boolean isBroadcast;

    private XwebView xwebView;
    private ArrayList<DeviceBean> mDatas = new ArrayList<>();

    public XwebView getXwebView() {
        return xwebView;
    }

    public void setXwebView(XwebView xwebView) {
        this.xwebView = xwebView;
    }

    public ArrayList<DeviceBean> getmDatas() {
        return mDatas;
    }

    public void setmDatas(ArrayList<DeviceBean> mDatas) {
        this.mDatas = mDatas;
    }
}
