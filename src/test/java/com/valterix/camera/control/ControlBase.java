package com.valterix.camera.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.valterix.bean.DeviceBean;
import com.valterix.camera.device.DeviceBase;
import com.valterix.camera.R;
import com.valterix.camera.activity.DeviceActivity;
import com.valterix.camera.adapter.DevicePagerAdapter;
import com.valterix.camera.app.MyApplication;
import com.valterix.camera.main.MainActivity;
import com.valterix.camera.view.XwebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Camera;

/** What the control page tests share: the camera, the saved list, the control screen and its page bridge. */
public abstract class ControlBase extends DeviceBase {

    /** The camera as its QR code adds it; online with its address once found. */
    protected DeviceBean bean(Camera c, boolean found) {
        DeviceBean b = bean(c);
        if (found) {
            b.setOnline(true);
            b.setPresentationURL(c.presentationUrl());
            b.setFirmware(c.firmware);
        }
        return b;
    }

    /** The app started, its camera tab tapped and the saved camera found online. */
    protected View cameraTabPage() {
        MainActivity main = start(MainActivity.class);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        run(500);
        ViewPager pager = main.findViewById(R.id.viewPager);
        View page = ((DevicePagerAdapter) pager.getAdapter()).getViewList().get(0);
        if (!runUntil(() -> texts(page).contains(app.getString(R.string.online)), 10000)) throw new AssertionError("offline");
        return page;
    }

    /** The control screen as the camera tab opens it for a camera without a page bundle. */
    protected DeviceActivity control(DeviceBean b) {
        return controlled(b).get();
    }

    protected ActivityController<DeviceActivity> controlled(DeviceBean b) {
        Intent i = new Intent(app, DeviceActivity.class).putExtra("deviceBean", b).putExtra("fail", 1);
        ActivityController<DeviceActivity> c = Robolectric.buildActivity(DeviceActivity.class, i).setup();
        run(100);
        return c;
    }

    protected String pageUrl() {
        return cam.presentationUrl() + "?language=en";
    }

    protected XwebView xweb() {
        return ((MyApplication) app).getXwebView();
    }

    /** The valterixControl object the page calls. */
    protected XwebView.JsInteration bridge() {
        return (XwebView.JsInteration) shadowOf(xweb().getWebView()).getJavascriptInterface("valterixControl");
    }

    /** The last URL or javascript: the app gave the web view. */
    protected String lastJs() {
        return shadowOf(xweb().getWebView()).getLastLoadedUrl();
    }

    /** The web view goes to url as a browser does: loads it and tells its client. */
    protected void visit(String url) {
        WebView w = xweb().getWebView();
        WebViewClient c = shadowOf(w).getWebViewClient();
        w.loadUrl(url);
        c.onPageStarted(w, url, null);
        c.onPageFinished(w, url);
        shadowOf(w).pushEntryToHistory(url);
    }

    /** What the camera page gets when it logs in with the key. */
    protected String token() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(cam.presentationUrl() + "token").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"key\":\"" + cam.wifiKey + "\"}").getBytes(StandardCharsets.UTF_8));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(body).getAsJsonObject().get("access_token").getAsString();
    }

    protected static File videos() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "aTLi");
    }

    /** Clicks the shown view under the dialog whose text is label. */
    protected static void tap(Dialog d, String label) {
        View v = find(d.getWindow().getDecorView(), label);
        if (v == null) throw new AssertionError("no " + label);
        v.performClick();
    }
}
