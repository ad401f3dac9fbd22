/*
 * Tests the camera core against a running Camera named cam: discovery through DeviceTools and
 * DeviceDiscover, DeviceHTTPUtil's token login and its re-login after a 401, failed logins, a
 * plain POST, the MAC read after connecting, and the MainActivity heartbeat. Each test starts cam
 * and builds a DeviceBean for it with bean or online. It then checks two things: what the app's
 * callbacks reported, and the requests cam recorded, counted by method and path. HTTP tests gather
 * response codes through record, where -1 marks onFailure, and wait on the size of that list.
 * answeredThenExpired runs before the call under test, so that call meets a 401.
 */
package com.valterix.camera.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.xxx.TestWifiActivity;
import com.valterix.camera.main.MainActivity;
import com.valterix.net.DeviceHTTPUtil;
import com.valterix.net.RequestBean;
import com.valterix.utils.DeviceDiscover;
import com.valterix.utils.DeviceTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.Camera;

/** The camera is found, logged in to, its MAC read, and kept alive. */
public class CameraCoreTest extends DeviceBase {

    @Test
    public void findsTheCameraOnItsWifi() throws Exception {
        cam.start();
        onWifi(cam.ssid);
        DeviceTools tools = new DeviceTools(start(TestWifiActivity.class));
        // The listener adds to this list while the runUntil condition reads it, so a concurrent
        // list is used.
        List<DeviceBean> found = new CopyOnWriteArrayList<>();
        tools.setConnectionListener(new DeviceTools.OnConnectionListener() {
            public void onSucceed(DeviceBean b, int type) { found.add(b); }
            public void onError(String message) { }
            public void onLost(String ssid) { }
            public void reconnection(DeviceBean b) { }
        });
        tools.connectDevice(bean(cam));
        assertTrue(runUntil(() -> !found.isEmpty(), 15000));
        assertEquals(cam.presentationUrl(), found.get(0).getPresentationURL());
        assertEquals(cam.firmware, found.get(0).getFirmware());
        // Discovery fetches the description document exactly once, even though the camera was both
        // searched for and connected to.
        assertEquals(1, count("GET", "/description.xml"));
    }

    @Test
    public void searchEndsAfterItsRounds() throws Exception {
        cam.start();
        // The search runs on its own thread; the join has a 15 s limit, so isAlive being false
        // proves the search stops by itself.
        DeviceDiscover discover = new DeviceDiscover(null);
        Thread search = new Thread(discover);
        search.start();
        search.join(15000);
        assertFalse(search.isAlive());
        // The first property map from the search carries cam's SSID as its friendlyName.
        assertEquals(cam.ssid, discover.getDevicePropertiesList().get(0).get("friendlyName"));
    }

    @Test
    public void callLogsInOnceAndAgainAfterA401() throws Exception {
        cam.start();
        DeviceBean b = online(cam);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        DeviceHTTPUtil http = answeredThenExpired(b, codes);
        http.Call(app, new RequestBean(cam.presentationUrl() + "ka", b, record(codes)));
        assertTrue(runUntil(() -> codes.size() == 2, 10000));
        // The 401 never reaches the caller: the helper's call gave 200, and the retried call gives
        // 200 after the re-login.
        assertEquals(List.of(200, 200), codes);
        List<String> seen = cam.requests.stream().map(r -> r.method() + " " + r.path()).toList();
        // Trace: the helper logs in and gets /ka; the next /ka meets a 401 from the expired token;
        // the app logs in again and resends /ka once.
        assertEquals(List.of("POST /token", "GET /ka", "GET /ka", "POST /token", "GET /ka"), seen);
        // The resent request carries a new token, so its query differs from the first call's.
        assertNotEquals(cam.requests.get(1).query(), cam.requests.get(4).query());
        assertTrue(cam.requests.get(4).query().startsWith("access_token="));
    }

    @Test
    public void twoRequestsMeetingAnExpiredTokenLogInOnceAndAreSentOnceEach() throws Exception {
        cam.start();
        DeviceBean b = online(cam);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        DeviceHTTPUtil http = answeredThenExpired(b, codes);
        cam.holdLogin = new CountDownLatch(1); // the re-login is answered once both requests met the expired token
        http.Call(app, new RequestBean(cam.presentationUrl() + "ka", b, record(codes)));
        http.Call(app, new RequestBean(cam.presentationUrl() + "setting", b, record(codes)));
        // At this point the second login is held: /ka counts the helper's call plus the one that
        // met the 401, /setting has met its 401, and only one re-login was sent.
        assertTrue(runUntil(() -> count("GET", "/ka") == 2 && count("GET", "/setting") == 1 && count("POST", "/token") == 2, 10000));
        Thread.sleep(500); // both 401s reach the app while its re-login waits
        cam.holdLogin.countDown();
        assertTrue(runUntil(() -> codes.size() == 3, 10000));
        // After the third code arrives, this pause lets any extra resend or login show up before
        // the totals are checked.
        Thread.sleep(1500);
        assertEquals(List.of(200, 200, 200), codes);
        // Both requests share the single re-login, and each is resent once: /ka comes to 3
        // (helper, 401, resend) and /setting to 2.
        assertEquals(2, count("POST", "/token"));
        assertEquals(3, count("GET", "/ka"));
        assertEquals(2, count("GET", "/setting"));
    }

    @Test
    public void aFailedLoginAfterA401EndsThePendingRequest() throws Exception {
        cam.start();
        DeviceBean b = online(cam);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        DeviceHTTPUtil http = answeredThenExpired(b, codes);
        cam.wifiKey = "changed"; // the key was changed on the camera's own page
        http.Call(app, new RequestBean(cam.presentationUrl() + "ka", b, record(codes)));
        assertTrue(runUntil(() -> codes.size() == 2, 10000));
        // The re-login with the old key fails, so the pending request ends in onFailure rather
        // than waiting forever.
        assertEquals(List.of(200, -1), codes);
    }

    @Test
    public void aPlainPostIsSent() throws Exception {
        cam.start();
        List<Integer> codes = new CopyOnWriteArrayList<>();
        RequestBean post = new RequestBean(cam.presentationUrl() + "upload", online(cam), record(codes));
        post.setPutType(RequestBean.TYPE_POST);
        post.setBody(RequestBody.create(MediaType.parse("application/octet-stream"), "firmware"));
        new DeviceHTTPUtil().Call(app, post);
        assertTrue(runUntil(() -> codes.size() == 1, 10000));
        assertEquals(List.of(200), codes);
        // The body bytes reach the camera unchanged.
        assertEquals("firmware", new String(cam.uploads.get(0)));
    }

    @Test
    public void wrongKeyGetsNoTokenAndEnds() throws Exception {
        cam.start();
        DeviceBean b = online(cam);
        b.setWifiKey("wrong");
        List<Integer> codes = new CopyOnWriteArrayList<>();
        new DeviceHTTPUtil().Call(app, new RequestBean(cam.presentationUrl() + "ka", b, record(codes)));
        // No code count to wait on here, so a fixed pause gives any retry time to appear.
        Thread.sleep(1500);
        assertEquals(List.of(-1), codes); // the caller hears of the failure
        // One login attempt, no request sent after it, and no token stored under the camera's
        // SSID.
        assertEquals(1, count("POST", "/token"));
        assertEquals(0, count("GET", "/ka"));
        assertNull(DeviceHTTPUtil.tokenBeanHashMap.get(cam.ssid));
    }

    @Test
    public void readsTheMacAfterConnecting() throws Exception {
        grantAll();
        save(bean(cam));
        onWifi(cam.ssid);
        MainActivity main = cameraTab();
        // The camera starts only after the tab is shown, so the connection begins from the add
        // icon below.
        cam.start();
        page(main, 0).findViewById(R.id.item_icon_add).performClick();
        assertTrue(runUntil(() -> saved().get(0).isConnect(), 20000));
        // The BSSID saved for the camera is read from cam.mac2.
        assertEquals(cam.mac2, saved().get(0).getWifiBssid());
        assertTrue(saved().get(0).isOnline());
    }

    @Test
    public void heartbeatEvery15sWhileInFront() throws Exception {
        cam.start();
        save(online(cam));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // One keep-alive is sent shortly after the screen is set up; run(15000) then moves the
        // clock one period on, and a second one follows.
        assertTrue(runUntil(() -> cam.keepAlives() == 1, 5000));
        run(15000);
        assertTrue(runUntil(() -> cam.keepAlives() == 2, 5000));
        // The process is reported as cached, which means in the background, so that stopping the
        // activity counts as leaving the app.
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(
                app.getApplicationInfo().processName, 1, null);
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(away));
        main.pause().stop();
        run(31000);
        // 31 s covers two more 15 s periods, and neither sent a keep-alive.
        assertEquals(2, cam.keepAlives());
    }

    @Test
    public void aClosedMainScreenSendsNoMoreHeartbeats() throws Exception {
        cam.start();
        save(online(cam));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runUntil(() -> cam.keepAlives() == 1, 5000));
        main.pause().stop().destroy(); // e.g. turned, while the app stays in front
        run(31000);
        // Destroying MainActivity alone ends the heartbeat, without any change to the process
        // importance.
        assertEquals(1, cam.keepAlives());
    }

    /** A first call logs in and is answered; then the camera forgets the token it gave. */
    private DeviceHTTPUtil answeredThenExpired(DeviceBean b, List<Integer> codes) throws Exception {
        DeviceHTTPUtil http = new DeviceHTTPUtil();
        http.Call(app, new RequestBean(cam.presentationUrl() + "ka", b, record(codes)));
        assertTrue(runUntil(() -> codes.size() == 1, 10000));
        // Only the first call is answered before the tokens expire; the caller's next call meets a
        // 401.
        cam.expireTokens();
        return http;
    }

    private static DeviceBean online(Camera c) {
        // The bean is marked online and gets cam's presentation URL, which discovery reports as
        // the camera's address.
        DeviceBean b = bean(c);
        b.setOnline(true);
        b.setPresentationURL(c.presentationUrl());
        return b;
    }

    private static Callback record(List<Integer> codes) {
        return new Callback() {
            public void onFailure(Call call, IOException e) { codes.add(-1); }
            public void onResponse(Call call, Response response) { codes.add(response.code()); }
        };
    }
}
