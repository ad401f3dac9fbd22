package com.valterix.camera.device;

import android.view.View;
import android.widget.TabWidget;

import androidx.viewpager.widget.ViewPager;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.AppTest;
import com.valterix.camera.R;
import com.valterix.camera.adapter.DevicePagerAdapter;
import com.valterix.camera.fragment.BaseFragment;
import com.valterix.camera.main.MainActivity;
import com.valterix.net.DeviceHTTPUtil;
import com.valterix.utils.ListDataSave;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Camera;

/**
 * What the device tests share: a stand-in camera that a test starts once the phone can reach it
 * (so a screen's first search does not find it), the saved camera list, the camera tab.
 */
public abstract class DeviceBase extends AppTest {
    protected final Camera cam = new Camera();

    @Before
    public void clearShared() {
        DeviceHTTPUtil.tokenBeanHashMap.clear();
        BaseFragment.mDatas.clear();
    }

    /** Stops the camera and lets the searches this test started end, so none runs into the next test. */
    @After
    public void stopCam() throws InterruptedException {
        cam.stop();
        searchesEnd();
    }

    protected void searchesEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 12000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().values().stream().anyMatch(
                stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("com.valterix.utils.DeviceDiscover")))) {
            Thread.sleep(100);
        }
    }

    /** The camera as its QR code adds it: name, password and key only. */
    protected static DeviceBean bean(Camera c) {
        DeviceBean b = new DeviceBean();
        b.setTitle(c.ssid);
        b.setWifiSsid(c.ssid);
        b.setWifiPwd(c.wifiPassword);
        b.setWifiKey(c.wifiKey);
        return b;
    }

    protected void save(DeviceBean... beans) {
        new ListDataSave(app, "cameraList").setDataList("javaBean", new ArrayList<>(Arrays.asList(beans)));
    }

    protected List<DeviceBean> saved() {
        return new ListDataSave(app, "cameraList").getObjectList("javaBean", DeviceBean.class);
    }

    /** The app started and its camera tab tapped. */
    protected ActivityController<MainActivity> tab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabWidget) main.get().findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        run(500);
        return main;
    }

    protected MainActivity cameraTab() {
        return tab().get();
    }

    protected static View page(MainActivity main, int i) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        return ((DevicePagerAdapter) pager.getAdapter()).getViewList().get(i);
    }

    protected long count(String method, String path) {
        return cam.requests.stream().filter(r -> r.method().equals(method) && r.path().equals(path)).count();
    }
}
