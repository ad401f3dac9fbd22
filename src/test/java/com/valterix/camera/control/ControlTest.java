/*
 * Tests the camera control screen through the page bridge the app registers on its shared web
 * view: opening the UI from an unpacked bundle, reading and storing values, opening other screens,
 * downloading videos, uploading firmware, changing or deleting cameras, searching again, and how
 * orientation and the back key behave. Each test starts the test camera, saves its bean, opens the
 * control screen through control() or controlled(), then calls the bridge the way the page would.
 * Results are read back from the web view's last loaded URL, the saved camera list, started
 * intents, toasts and dialogs. The last tests do the same against the old control screen, which
 * has its own web view and bridge.
 */
package com.valterix.camera.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.DeviceActivity;
import com.valterix.camera.activity.DeviceActivity_old;
import com.valterix.camera.activity.DeviceListActivity;
import com.valterix.camera.activity.HelpActivity;
import com.valterix.camera.activity.PhotoDeviceActivity;
import com.valterix.camera.activity.WifiHintSetActivity;
import com.valterix.camera.fragment.CoursePagerFragment;
import com.valterix.camera.main.MainActivity;
import com.valterix.camera.main.TabDb;
import com.valterix.tools.SPUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The camera's control page and every job it runs through the valterixControl bridge. */
public class ControlTest extends ControlBase {

    @Test
    public void opensTheCameraUiWithItsBundle() throws Exception {
        grantAll();
        save(bean(cam, false));
        cam.start();
        View page = cameraTabPage();
        page.findViewById(R.id.button_start).performClick();
        Intent[] open = new Intent[1];
        assertTrue(runUntil(() -> (open[0] = nextStarted()) != null, 10000));
        File index = new File(app.getExternalFilesDir(null), "AtliCameraHtml/" + cam.firmware + "/index.html");
        assertEquals(index.getAbsolutePath(), open[0].getStringExtra("url"));
        // Once unpacked, the downloaded html.zip is deleted from the bundle folder.
        assertFalse(new File(index.getParentFile(), "html.zip").exists());
        String ip = cam.presentationUrl().substring(7, cam.presentationUrl().length() - 1);
        DeviceActivity d = start(DeviceActivity.class, open[0]);
        run(100);
        String first = lastJs();
        // The first load is the bundle's index file, with a hash route that passes the camera's
        // address, its key and the language.
        assertEquals("file://" + index + "#/?ip=" + ip + "&key=" + cam.wifiKey + "&language=en", first);
        // Back from a page the bundle went to returns to the bundle.
        visit(first);
        visit(cam.presentationUrl() + "media.html");
        // Back from a camera page reached from the bundle reloads the bundle's first URL and keeps
        // the screen open.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(first, lastJs());
        assertFalse(d.isFinishing());
        // Opened again, the unpacked bundle is used as it is.
        page.findViewById(R.id.button_start).performClick();
        assertTrue(runUntil(() -> (open[0] = nextStarted()) != null, 5000));
        assertEquals(index.getAbsolutePath(), open[0].getStringExtra("url"));
        // Across both opens the camera served html.zip exactly once, so the second open reused the
        // unpacked files.
        assertEquals(1, cam.requests.stream().filter(r -> r.path().equals("/static/html.zip")).count());
    }

    @Test
    public void pageReadsAndWritesTheCameraValues() throws Exception {
        cam.start();
        // The update check has fetched firmware 1.0.2 for P cameras.
        SPUtil.putString(app, "firmwareSelection", "[\"P,firmwareP\"]", "atli");
        // firmwareP_firmware holds the latest version fetched for P cameras, and the bridge
        // reports it as LatestFirmware.
        SPUtil.putString(app, "firmwareP_firmware", "1.0.2", "atli");
        DeviceBean b = bean(cam, true);
        save(b);
        DeviceActivity d = control(b);
        // All four values are joined into one string, so a failure shows every value at once.
        assertEquals(cam.ssid + "|" + cam.wifiPassword + "|" + cam.wifiKey + "|1.0.2",
                value("SSID") + "|" + value("PASSWORD") + "|" + value("KEY") + "|" + value("LatestFirmware"));
        bridge().putValue("CurrentFirmware", "1.0.1");
        bridge().putValue("brightness", "7");
        // Putting CurrentFirmware also stores it as the version of the saved camera.
        assertEquals("1.0.1", saved().get(0).getVersion());
        // Any other key put by the page reads back unchanged through call.
        assertEquals("7", bridge().call("brightness", ""));
        assertEquals("1.0.1", value("CurrentFirmware"));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isFinishing());
        // Back finishes the screen with a result intent carrying the stored version.
        assertEquals("1.0.1", shadowOf(d).getResultIntent().getStringExtra("version"));
    }

    private String value(String key) {
        // Every read passes an empty default.
        return bridge().getValue(key, "");
    }

    @Test
    public void startPageOpensEachPlace() throws Exception {
        cam.start();
        DeviceBean b = bean(cam, true);
        save(b);
        ActivityController<DeviceActivity> c = controlled(b);
        DeviceActivity d = c.get();
        // Each row holds the page name, the screen it must open, the extra key to check and its
        // expected value; a null value means the extra is absent or null, and a DeviceBean extra
        // is compared by its SSID.
        Object[][] places = {
                {"CameraList", MainActivity.class, "tab", 0},
                {"LocalAlbum", MainActivity.class, "tab", 1},
                {"CameraAlbum", PhotoDeviceActivity.class, "devicBean", cam.ssid},
                {"ShootCases", MainActivity.class, "tab2", 0},
                {"Usages", MainActivity.class, "tab2", 1},
                {"usage_timelapse", HelpActivity.class, "url", "timelapse/index.html"},
                {"shootcases_sunset", HelpActivity.class, "url", "sunset/index.html"},
                {"nodisplay_screen", HelpActivity.class, "url", "screen/index.html"},
                {"ResetPage", DeviceListActivity.class, "url", null},
                {"ConnectHelpPage", HelpActivity.class, "url", null},
                {"whatispowersaving", HelpActivity.class, "url", "whatispowersaving/index.html"},
        };
        for (Object[] p : places) {
            bridge().startPage((String) p[0]);
            Intent i = nextStarted();
            assertEquals(p[0].toString(), ((Class<?>) p[1]).getName(), i.getComponent().getClassName());
            // getExtras returns null when the intent has no extras, which the ResetPage and
            // ConnectHelpPage rows rely on.
            Object extra = i.getExtras() == null ? null : i.getExtras().get((String) p[2]);
            assertEquals(p[0].toString(), p[3], extra instanceof DeviceBean ? ((DeviceBean) extra).getWifiSsid() : extra);
            if (p[2].equals("tab2")) {
                // For tab2 the intent's tab extra must index a CoursePagerFragment in TabDb's
                // fragment list.
                assertEquals(CoursePagerFragment.class, TabDb.getFragments()[i.getIntExtra("tab", -1)]);
            }
        }
        // Every startPage call started exactly one screen, since nothing is left over after the
        // loop.
        assertNull(nextStarted());
        // Back to the camera list from the settings pages reloads the page first.
        visit(cam.presentationUrl() + "update.html");
        // From a settings page, CameraManager first reloads the camera's start page and then
        // finishes the screen.
        bridge().startPage("CameraManager");
        run(100);
        assertTrue(d.isFinishing());
        assertEquals(pageUrl(), lastJs());
        // The first screen is torn down in full before a second one is built for the
        // DeviceListPage check.
        c.pause().stop().destroy();
        DeviceActivity d2 = control(b);
        bridge().startPage("DeviceListPage");
        // DeviceListPage finishes at once, with no reload and no run needed.
        assertTrue(d2.isFinishing());
    }

    @Test
    public void downloadsAVideoOnce() throws Exception {
        cam.start();
        DeviceBean b = bean(cam, true);
        save(b);
        control(b);
        String url = cam.presentationUrl() + "media/VID_230603150000.mp4?access_token=" + token();
        bridge().downloadVideo(url);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog text begins with the downloading message.
        assertTrue(texts(progress.getWindow().getDecorView()).startsWith(app.getString(R.string.DownloadingVideo)));
        assertTrue(runUntil(() -> app.getString(R.string.DownloadCompleted).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(progress.isShowing());
        File[] saved = videos().listFiles();
        assertEquals(1, saved.length);
        // The saved name is the video's name, an underscore, twelve digits and ".mp4" again.
        assertTrue(saved[0].getName(), saved[0].getName().matches("VID_230603150000\\.mp4_\\d{12}\\.mp4"));
        assertArrayEquals(Files.readAllBytes(new File(cam.mediaDir(), "VID_230603150000.mp4").toPath()), Files.readAllBytes(saved[0].toPath()));
        // The saved file is passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        bridge().downloadVideo(url);
        // A second download of the same URL is refused with a toast, and the folder still holds
        // one file.
        assertEquals(app.getString(R.string.TheVideoAlreadyExists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, videos().listFiles().length);
    }

    @Test
    public void uploadsTheDownloadedFirmware() throws Exception {
        cam.start();
        // As the About update check leaves it: the firmware for P cameras and where it was saved.
        File fw = new File(app.getExternalFilesDir(null), "firmwareP_1.0.2.bin");
        Files.write(fw.toPath(), "firmware 1.0.2 for P cameras".getBytes());
        SPUtil.putString(app, "firmwareSelection", "[\"P,firmwareP\"]", "atli");
        SPUtil.putString(app, "firmwareP_firmware", "1.0.2", "atli");
        SPUtil.putString(app, "firmwareP_downPath", fw.getAbsolutePath(), "atli");
        DeviceBean b = bean(cam, true);
        save(b);
        control(b);
        bridge().upFirmware(cam.presentationUrl() + "upload?access_token=" + token(), "firmware");
        // Collecting calls task by task keeps each javascript: URL before the next load replaces
        // it.
        List<String> js = pageCalls("javascript:uploadDone");
        // The small file gives one progress call at 100, then done with 0.
        assertEquals(List.of("javascript:uploadProgress(100)", "javascript:uploadDone(0)"), js);
        // The camera received exactly the bytes of the file at firmwareP_downPath.
        assertArrayEquals(Files.readAllBytes(fw.toPath()), cam.uploads.get(0));
    }

    /** The javascript: calls the app makes, in order, until one starting with last. */
    private List<String> pageCalls(String last) throws InterruptedException {
        // Main looper tasks run one at a time so each javascript: URL is seen before the next load
        // replaces it; when the looper is idle it sleeps so background threads can post.
        List<String> js = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // Collection stops once the last call starts with last, or after 10 seconds; on timeout
        // the partial list is returned, so the failing assert shows what did arrive.
        while (System.currentTimeMillis() < end && (js.isEmpty() || !js.get(js.size() - 1).startsWith(last))) {
            if (main.isIdle()) {
                Thread.sleep(20);
                continue;
            }
            main.runOneTask();
            String u = lastJs();
            // A URL equal to the one just recorded is skipped, since lastJs stays the same across
            // tasks that load nothing.
            if (u.startsWith("javascript:") && (js.isEmpty() || !js.get(js.size() - 1).equals(u))) js.add(u);
        }
        return js;
    }

    @Test
    public void changesThePasswordAndKey() throws Exception {
        cam.start();
        DeviceBean b = bean(cam, true);
        save(b);
        control(b);
        bridge().updatePwd(cam.ssid, "newpass99", "newkey77");
        // The new password and key are stored in the saved camera list.
        assertEquals("newpass99|newkey77", saved().get(0).getWifiPwd() + "|" + saved().get(0).getWifiKey());
        // The bridge reports them at once.
        assertEquals("newpass99|newkey77", bridge().getValue("PASSWORD", "") + "|" + bridge().getValue("KEY", ""));
    }

    @Test
    public void deletesTheCamera() throws Exception {
        cam.start();
        // Saving two cameras shows that deleting by SSID removes only the matching one.
        DeviceBean b = bean(cam, true), other = bean(new standin.Camera("aTLi-T654321", "87654321", "k2"), false);
        save(other, b);
        control(b);
        bridge().deleteFacility(cam.ssid);
        assertEquals(1, saved().size());
        assertEquals(other.getWifiSsid(), saved().get(0).getWifiSsid());
    }

    @Test
    public void connectsAnotherCameraThenSearches() throws Exception {
        grantAll();
        cam.start();
        DeviceBean b = bean(cam, true);
        save(b);
        DeviceActivity d = control(b);
        bridge().connectFacility("aTLi-T654321", "87654321");
        // connectFacility starts the Wi-Fi guide for a result, with a bean carrying the SSID and
        // password the page asked for.
        Intent guide = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(WifiHintSetActivity.class.getName(), guide.getComponent().getClassName());
        DeviceBean asked = guide.getParcelableExtra("devicBean");
        assertEquals("aTLi-T654321|87654321", asked.getWifiSsid() + "|" + asked.getWifiPwd());
        // Back from the guide, the camera is searched for again.
        shadowOf(d).receiveResult(guide, Activity.RESULT_CANCELED, null);
        // Even a cancelled result from the guide starts a new search; searches counts the SSDP
        // M-SEARCH requests the camera received.
        assertTrue(runUntil(() -> searches() > 0, 5000));
    }

    @Test
    public void pageRediscoversTheCamera() throws Exception {
        grantAll();
        cam.start();
        DeviceBean b = bean(cam, true);
        b.setOnline(false);
        // The stored address points at port 9 on loopback with the camera offline, so only a fresh
        // search can give the right address.
        b.setPresentationURL("http://127.0.0.1:9/");
        save(b);
        control(b);
        bridge().reDiscover("LostConn");
        assertTrue(runUntil(() -> cam.presentationUrl().equals(saved().get(0).getPresentationURL()), 10000));
        // The refound camera is also marked online in the saved list.
        assertTrue(saved().get(0).isOnline());
        run(100);
        assertEquals(cam.presentationUrl(), lastJs()); // the page reloaded from the camera's new address
    }

    @Test
    public void previewSearchesWhenItsPageLosesTheCamera() throws Exception {
        grantAll();
        save(bean(cam, false));
        cam.start();
        cameraTabPage();
        // before is taken once the tab's own searches are over, so a later rise comes from the
        // LostConn notice.
        searchesEnd();
        long before = searches();
        bridge().notify("LostConn");
        assertTrue(runUntil(() -> searches() > before, 5000));
    }

    private long searches() {
        return cam.requests.stream().filter(r -> r.method().equals("M-SEARCH")).count();
    }

    @Test
    public void keepsTheScreenOnWhileThePageAsks() throws Exception {
        cam.start();
        DeviceBean b = bean(cam, true);
        save(b);
        control(b);
        // The screen is not kept on until the page reports a start time.
        assertFalse(xweb().getKeepScreenOn());
        bridge().updateStartTime(String.valueOf(System.currentTimeMillis()));
        assertTrue(xweb().getKeepScreenOn());
    }

    @Test
    public void orientationFollowsModelAndVersion() throws Exception {
        cam.start();
        DeviceBean b = bean(cam, true);
        save(b);
        ActivityController<DeviceActivity> c = controlled(b);
        DeviceActivity d = c.get();
        // The screen opens locked to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.getRequestedOrientation());
        bridge().putValue("CurrentFirmware", "3.2.0");
        // Version 3.2.0 frees the orientation, and 4.0.1 locks portrait again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, d.getRequestedOrientation());
        bridge().putValue("CurrentFirmware", "4.0.1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.getRequestedOrientation());
        DeviceBean other = bean(cam, true);
        other.setWifiSsid("aTLi-Q111111");
        other.setVersion("3.2.0");
        c.pause().stop().destroy();
        // A camera with an aTLi-Q SSID and version 3.2.0 still opens in portrait, so the version
        // alone does not free rotation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, control(other).getRequestedOrientation());
    }

    @Test
    public void backGoesThroughThePageHistory() throws Exception {
        cam.start();
        DeviceBean b = bean(cam, true);
        save(b);
        DeviceActivity d = control(b);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        visit(pageUrl());
        visit(cam.presentationUrl() + "setting.html");
        d.dispatchKeyEvent(back);
        // Back from setting.html goes back in the web view's history once.
        assertEquals(1, shadowOf(xweb().getWebView()).getGoBackInvocations());
        visit(pageUrl());
        visit(cam.presentationUrl() + "media.html");
        d.dispatchKeyEvent(back);
        // Back from media.html reloads the start page instead of going back and keeps the screen
        // open.
        assertEquals(pageUrl(), lastJs());
        assertFalse(d.isFinishing());
        visit(pageUrl());
        d.dispatchKeyEvent(back);
        // Back on the start page itself finishes the screen.
        assertTrue(d.isFinishing());
    }

    @Test
    public void oldControlScreenOpens() throws Exception {
        android.webkit.WebView web = oldScreen().findViewById(R.id.webView);
        // The old screen loads the camera's address straight away and registers its bridge under
        // the same name.
        assertEquals(cam.presentationUrl(), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("valterixControl") != null);
    }

    private DeviceActivity_old oldScreen() throws Exception {
        cam.start();
        // The old screen takes the address, SSID, password and key as separate extras instead of a
        // bean.
        Intent i = new Intent(app, DeviceActivity_old.class).putExtra("url", cam.presentationUrl())
                .putExtra("ssid", cam.ssid).putExtra("pwd", cam.wifiPassword).putExtra("key", cam.wifiKey);
        return start(DeviceActivity_old.class, i);
    }

    private static DeviceActivity_old.JsInteration oldBridge(DeviceActivity_old old) {
        return (DeviceActivity_old.JsInteration) shadowOf((android.webkit.WebView) old.findViewById(R.id.webView)).getJavascriptInterface("valterixControl");
    }

    @Test
    public void oldControlScreenDownloadsTheVideoThePageNames() throws Exception {
        DeviceActivity_old.JsInteration page = oldBridge(oldScreen());
        // Only the path is passed; the old screen adds the camera address itself.
        String path = "/media/VID_230603150000.mp4?access_token=" + token();
        // The page's calls come on the web view's own thread, not the main one.
        Throwable[] thrown = new Throwable[1];
        Thread bridgeThread = new Thread(() -> page.downloadVideo(path));
        // An exception on the thread is stored in thrown, since join alone would not fail the
        // test.
        bridgeThread.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        bridgeThread.start();
        bridgeThread.join();
        assertNull(thrown[0]);
        // The test waits for the toast text the old screen shows when the download ends.
        assertTrue(runUntil(() -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The old screen saves under the external storage folder named after the package, keeping
        // the video's own name.
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), app.getPackageName() + "/VID_230603150000.mp4");
        assertArrayEquals(Files.readAllBytes(new File(cam.mediaDir(), "VID_230603150000.mp4").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void oldControlScreenTellsThePageAFailedUpload() throws Exception {
        File fw = new File(app.getExternalFilesDir(null), "firmwareP_1.0.2.bin");
        Files.write(fw.toPath(), "firmware 1.0.2 for P cameras".getBytes());
        // The old screen reads the firmware path from the single downPath key, with no model
        // prefix.
        SPUtil.putString(app, "downPath", fw.getAbsolutePath(), "atli");
        DeviceActivity_old old = oldScreen();
        String url = cam.presentationUrl() + "upload?access_token=" + token();
        cam.expireTokens(); // the camera restarted meanwhile
        oldBridge(old).upFirmware(url, "firmware");
        android.webkit.WebView web = old.findViewById(R.id.webView);
        assertTrue(runUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:uploadDone"), 10000));
        // As on the new screen, the camera's refusal reaches the page as "HTTP 401".
        assertEquals("javascript:uploadDone(\"HTTP 401\")", shadowOf(web).getLastLoadedUrl());
    }
}
