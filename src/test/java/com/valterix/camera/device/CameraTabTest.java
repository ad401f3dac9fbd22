/*
 * Tests MainActivity's camera tab: each saved camera's page and status, the web preview of the
 * online camera, refresh sending SSDP M-SEARCH requests, and joining a camera's Wi-Fi. The join
 * tests take the callbacks the app registered with ConnectivityManager through the shadow and call
 * them by hand. They cover the status sheet, the location and Wi-Fi checks, the timeout, a network
 * lost or another camera answering after the timeout, and the guide screen after onUnavailable.
 * joinTimesOut holds the setup for both after-timeout cases. The last tests check that support
 * chat opens only away from the camera's Wi-Fi, and that the debug Wi-Fi screen opens.
 */
package com.valterix.camera.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.WifiHintSetActivity;
import com.valterix.camera.activity.xxx.TestWifiActivity;
import com.valterix.camera.app.MyApplication;
import com.valterix.camera.main.MainActivity;
import com.valterix.dialog.BottomDialogDemo;
import com.livechatinc.inappchat.ChatWindowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.Camera;

/** The camera tab, joining a camera's Wi-Fi and its errors, support chat, the debug screen. */
public class CameraTabTest extends DeviceBase {

    @Test
    public void tabShowsCamerasAndPreviewsTheOnlineOne() throws Exception {
        grantAll();
        save(bean(cam), bean(new Camera("aTLi-T654321", "87654321", "k2")));
        cam.start();
        MainActivity main = cameraTab();
        assertTrue(runUntil(() -> texts(page(main, 0)).startsWith(cam.ssid + "\nOnline\n"), 10000));
        // The second saved camera is never started, so its page stays Offline.
        assertTrue(texts(page(main, 1)).startsWith("aTLi-T654321\nOffline\n"));
        String shown = shadowOf(((MyApplication) app).getXwebView().getWebView()).getLastLoadedUrl();
        // The preview loads the online camera's presentation URL with a language query added.
        assertTrue(shown, shown.startsWith(cam.presentationUrl() + "?language="));
        long searches = count("M-SEARCH", "*");
        main.findViewById(R.id.button_refresh).performClick();
        // Refresh sends at least one more M-SEARCH than were counted before the click.
        assertTrue(runUntil(() -> count("M-SEARCH", "*") > searches, 5000));
    }

    @Test
    public void joinsTheCameraWifiAndConfirmsIt() throws Exception {
        grantAll();
        onWifi("HomeWifi");
        DeviceBean known = bean(cam);
        // The camera is marked as connected before, and the join shows a bottom sheet that reads
        // "connecting".
        known.setConnect(true);
        save(known);
        MainActivity main = cameraTab();
        page(main, 0).findViewById(R.id.item_icon_add).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomDialogDemo && sheet.isShowing());
        assertEquals(app.getString(R.string.connecting) + "\n", texts(sheet.getWindow().getDecorView()));
        // The phone joins the camera's network.
        onWifi(cam.ssid);
        cam.start();
        // The callbacks are copied first, since one may unregister while the loop runs.
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks())) {
            cb.onAvailable(ShadowNetwork.newInstance(7));
        }
        run(100);
        // Once the network is available, the sheet moves on to the getting step.
        assertEquals(app.getString(R.string.connect_getting) + "\n", texts(sheet.getWindow().getDecorView()));
        assertTrue(runUntil(() -> saved().get(0).isOnline(), 10000));
        assertEquals(cam.presentationUrl(), saved().get(0).getPresentationURL());
        // Finding the camera saves it online with its presentation URL and closes the sheet.
        assertFalse(sheet.isShowing());
        assertTrue(runUntil(() -> texts(page(main, 0)).contains("Online"), 2000));
    }

    @Test
    public void joiningNeedsLocationAndWifiOn() throws Exception {
        grantAll();
        onWifi("HomeWifi");
        save(bean(cam));
        MainActivity main = cameraTab();
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        page(main, 0).findViewById(R.id.item_icon_add).performClick();
        // With both location providers off, the add icon shows the NeedGPS dialog instead of
        // joining.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.NeedGPS)));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        page(main, 0).findViewById(R.id.item_icon_add).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.WLANIsOff)));
        // With Wi-Fi off, the WLANIsOff dialog shows and no callback from a WifiConnector class,
        // nested ones included, is registered.
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().stream()
                .noneMatch(cb -> cb.getClass().getName().startsWith("com.valterix.utils.WifiConnector")));
    }

    @Test
    public void sheetShowsTimeoutWhenTheCameraDoesNotAnswer() throws Exception {
        grantAll();
        onWifi(cam.ssid);
        DeviceBean known = bean(cam);
        known.setConnect(true);
        save(known);
        MainActivity main = cameraTab();
        page(main, 0).findViewById(R.id.item_icon_add).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The phone is on the camera's SSID but cam is never started; after 21 s the sheet stays
        // open and shows the timeout.
        run(21000);
        assertTrue(sheet.isShowing());
        assertTrue(texts(sheet.getWindow().getDecorView()).startsWith(app.getString(R.string.connect_time_out)));
        // The close button is the way to dismiss the timed-out sheet.
        sheet.findViewById(R.id.ib_close).performClick();
        assertFalse(sheet.isShowing());
    }

    /** The phone joins the camera's network, but the camera does not answer the search in time. */
    private ActivityController<MainActivity> joinTimesOut(List<ConnectivityManager.NetworkCallback> joins) throws Exception {
        grantAll();
        onWifi("HomeWifi");
        DeviceBean known = bean(cam);
        known.setConnect(true);
        save(known);
        ActivityController<MainActivity> main = tab();
        page(main.get(), 0).findViewById(R.id.item_icon_add).performClick();
        // The connector callbacks are taken before the network switch, so they can be called again
        // later, as the next tests do.
        joins.addAll(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().stream()
                .filter(cb -> cb.getClass().getName().startsWith("com.valterix.utils.WifiConnector")).collect(Collectors.toList()));
        onWifi(cam.ssid);
        joins.forEach(cb -> cb.onAvailable(ShadowNetwork.newInstance(7)));
        // cam is not started, so the search gets no answer; 24 s passes the timeout that the
        // previous test saw within 21 s.
        run(24000);
        return main;
    }

    @Test
    public void losingTheCameraNetworkAfterAJoinTimedOutDoesNotCrash() throws Exception {
        List<ConnectivityManager.NetworkCallback> joins = new ArrayList<>();
        joinTimesOut(joins);
        Dialog sheet = ShadowDialog.getLatestDialog();
        joins.forEach(cb -> cb.onLost(ShadowNetwork.newInstance(7)));
        run(100);
        // A network lost after the timeout leaves the timeout text in place.
        assertTrue(texts(sheet.getWindow().getDecorView()).startsWith(app.getString(R.string.connect_time_out)));
    }

    @Test
    public void anotherCameraAnsweringAfterAJoinTimedOutIsAskedOnce() throws Exception {
        Camera other = new Camera("aTLi-T654321", "87654321", "k2");
        try {
            ActivityController<MainActivity> main = joinTimesOut(new ArrayList<>());
            searchesEnd();
            // A different camera starts only after the timeout and after the searches have ended.
            other.start();
            // the system's join dialog closes and the app, back in front, searches again
            main.pause().resume();
            assertTrue(runUntil(() -> other.requests.stream().anyMatch(r -> r.path().equals("/description.xml")), 10000));
            searchesEnd();
            // The search restarted on resume asks the new camera for its description exactly once.
            assertEquals(1, other.requests.stream().filter(r -> r.path().equals("/description.xml")).count());
        } finally {
            // Stopping it in finally keeps the second camera from outliving a failed test.
            other.stop();
        }
    }

    @Test
    public void failedJoinOpensTheGuideAndTheReturnChecksAgain() throws Exception {
        grantAll();
        onWifi("HomeWifi");
        save(bean(cam));
        ActivityController<MainActivity> main = tab();
        page(main.get(), 0).findViewById(R.id.item_icon_add).performClick();
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks())) {
            // Reporting the join as unavailable makes the app open the Wi-Fi guide.
            cb.onUnavailable();
        }
        run(100);
        Intent toGuide = nextStarted();
        assertEquals(WifiHintSetActivity.class.getName(), toGuide.getComponent().getClassName());
        main.pause().stop();
        ActivityController<WifiHintSetActivity> guide = Robolectric.buildActivity(WifiHintSetActivity.class, toGuide).setup();
        // The guide lists the camera's SSID and password as lines, for joining by hand.
        assertTrue(texts(guide.get().getWindow().getDecorView()).contains(cam.ssid + "\n"));
        assertTrue(texts(guide.get().getWindow().getDecorView()).contains(cam.wifiPassword + "\n"));
        guide.get().findViewById(R.id.button_wifi_settings).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        // The user joins the camera's Wi-Fi in the settings and comes back.
        guide.pause().stop();
        onWifi(cam.ssid);
        cam.start();
        guide.restart().resume();
        // Coming back on the camera's network closes the guide, and MainActivity then finds the
        // camera online.
        assertTrue(guide.get().isFinishing());
        main.restart().resume();
        assertTrue(runUntil(() -> saved().get(0).isOnline(), 10000));
    }

    @Test
    public void chatOpensWithTheCameraListOnlyFromTheInternet() throws Exception {
        grantAll();
        onWifi("HomeWifi");
        save(bean(cam));
        MainActivity main = cameraTab();
        main.findViewById(R.id.chatBtn).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        String shown = texts(start(ChatWindowActivity.class, chat).getWindow().getDecorView());
        // The chat screen gets the camera list as "Camera: (ssid:)" and group id 1.
        assertTrue(shown, shown.contains("Camera: (" + cam.ssid + ":)\n") && shown.contains("KEY_GROUP_ID: 1"));
        onWifi(cam.ssid);
        main.findViewById(R.id.chatBtn).performClick();
        // On the camera's Wi-Fi no chat screen opens; a toast says the internet can't be reached.
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.CantAccessToInternet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugWifiScreenOpens() {
        onWifi(cam.ssid);
        // The debug screen shows the SSID of the network the phone is on.
        assertTrue(texts(start(TestWifiActivity.class).getWindow().getDecorView()).contains(cam.ssid));
    }
}
