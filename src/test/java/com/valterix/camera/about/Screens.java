package com.valterix.camera.about;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.AppTest;
import com.valterix.camera.main.MainActivity;
import com.valterix.utils.ListDataSave;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** What the Tutorials and About tests share: saved cameras, tabs, entries, the shown dialog. */
abstract class Screens extends AppTest {
    static final int TUTORIAL = 3, ABOUT = 4;

    /** Saves cameras as the camera list does, each "ssid:version". */
    void saveCameras(String... cameras) {
        ArrayList<DeviceBean> list = new ArrayList<>();
        for (String c : cameras) {
            DeviceBean bean = new DeviceBean();
            bean.setWifiSsid(c.split(":")[0]);
            bean.setVersion(c.split(":")[1]);
            bean.setWifiBssid("02:00:00:00:00:0" + list.size());
            list.add(bean);
        }
        new ListDataSave(app, "cameraList").setDataList("javaBean", list);
    }

    /** Starts the app's main screen and taps the tab. */
    MainActivity openTab(int index) throws Exception {
        grantAll();
        MainActivity main = start(MainActivity.class);
        tab(main, index);
        return main;
    }

    void tab(MainActivity main, int index) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        run(300);
    }

    /** Taps the entry and starts the screen it asks for. */
    <T extends Activity> T open(Class<T> cls, View entry) {
        entry.performClick();
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("atli", Context.MODE_PRIVATE);
    }

    File ext(String name) {
        return new File(app.getExternalFilesDir(null), name);
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dialog on screen, or null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String dialogTexts() {
        return dialog() == null ? "" : texts(dialog().getWindow().getDecorView());
    }

    /** Taps the button of the shown dialog that reads label. */
    static void tap(String label) {
        find(dialog().getWindow().getDecorView(), label).performClick();
    }
}
