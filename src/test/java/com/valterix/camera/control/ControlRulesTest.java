/*
 * Tests how the camera's control UI and its page bridge behave when things go wrong: a bad or
 * missing page bundle, a bundle download that breaks off, a cancelled video download and a
 * firmware upload that fails. Each test first grants permissions or saves the camera bean, then
 * starts the test camera, then opens the UI from the camera tab or the device list and polls with
 * runUntil for the started screen. Bundles are looked for under the app's external files folder in
 * AtliCameraHtml/<firmware>, and the firmware file is found through SPUtil keys in the "atli"
 * store.
 */
package com.valterix.camera.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.DeviceActivity;
import com.valterix.camera.activity.DeviceListActivity;
import com.valterix.camera.fragment.BaseFragment;
import com.valterix.tools.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules and error paths the control page jobs rest on. */
public class ControlRulesTest extends ControlBase {

    @Test
    public void badOrMissingBundleOpensTheCameraOwnPage() throws Exception {
        grantAll();
        save(bean(cam, false));
        cam.start();
        // The folder is named after the camera's firmware, so the app sees a bundle already stored
        // for this exact firmware.
        File dir = new File(app.getExternalFilesDir(null), "AtliCameraHtml/" + cam.firmware);
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "html.zip")))) {
            zip.putNextEntry(new ZipEntry("../../escaped.html"));
            zip.write("x".getBytes());
        }
        View page = cameraTabPage();
        page.findViewById(R.id.button_start).performClick();
        Intent[] open = new Intent[1];
        assertTrue(runUntil(() -> (open[0] = nextStarted()) != null, 5000));
        assertEquals(1, open[0].getIntExtra("fail", 0));
        assertFalse(new File(dir.getParentFile().getParentFile(), "escaped.html").exists());
        // The rejected bundle's folder is deleted, so the next open does not find it again.
        assertFalse(dir.exists());
        start(DeviceActivity.class, open[0]);
        run(100);
        assertEquals(pageUrl(), lastJs());
        // The camera stops answering before its bundle comes.
        cam.stop();
        // With the camera gone the bundle cannot be fetched, and the test expects the same
        // fallback intent with no folder left behind.
        page.findViewById(R.id.button_start).performClick();
        assertTrue(runUntil(() -> (open[0] = nextStarted()) != null, 5000));
        assertEquals(1, open[0].getIntExtra("fail", 0));
        assertFalse(dir.exists());
    }

    @Test
    public void listOpensOwnPageWithoutFirmwareAndTheBundleWithIt() throws Exception {
        grantAll();
        save(bean(cam, false));
        // With no firmware reported, no bundle folder can be named, so the first tap must open the
        // camera's own page.
        cam.firmware = "";
        cam.start();
        DeviceListActivity list = start(DeviceListActivity.class);
        ListView rows = list.findViewById(R.id.swipe_menu_listview);
        list.findViewById(R.id.button_refresh).performClick();
        assertTrue(runUntil(() -> texts(rows.getChildAt(0)).contains(app.getString(R.string.online)), 10000));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ShadowActivity shadow = shadowOf(list);
        ShadowActivity.IntentForResult[] open = new ShadowActivity.IntentForResult[1];
        assertTrue(runUntil(() -> (open[0] = shadow.getNextStartedActivityForResult()) != null, 5000));
        // Only the low 16 bits of the recorded request code are compared, so any bits set above
        // them do not matter; the request code itself must be 1.
        assertEquals(1, open[0].requestCode & 0xffff);
        assertEquals(1, open[0].intent.getIntExtra("fail", 0));
        cam.firmware = "2.0.0";
        list.findViewById(R.id.button_refresh).performClick();
        // A second refresh stores the new firmware in the saved list; run(200) then lets the list
        // redraw before the row is tapped again.
        assertTrue(runUntil(() -> "2.0.0".equals(saved().get(0).getFirmware()), 10000));
        run(200);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(runUntil(() -> (open[0] = shadow.getNextStartedActivityForResult()) != null, 10000));
        assertEquals(1, open[0].requestCode & 0xffff);
        File index = new File(app.getExternalFilesDir(null), "AtliCameraHtml/2.0.0/index.html");
        // This time the intent carries the absolute path of the unpacked index.html instead of
        // asking for the fallback, and that file exists on disk.
        assertEquals(index.getAbsolutePath(), open[0].intent.getStringExtra("url"));
        assertTrue(index.exists());
    }

    @Test
    public void incompleteOrBrokenBundleTakesTheWheelAway() throws Exception {
        grantAll();
        save(bean(cam, false));
        cam.start();
        View page = cameraTabPage();
        // The opener taps the tab's start button, and a started intent counts as opened.
        wheelGoes(() -> page.findViewById(R.id.button_start).performClick(), () -> nextStarted() != null);
    }

    @Test
    public void listTakesTheWheelAwayOnAnIncompleteOrBrokenBundle() throws Exception {
        grantAll();
        save(bean(cam, false));
        cam.start();
        DeviceListActivity list = start(DeviceListActivity.class);
        ListView rows = list.findViewById(R.id.swipe_menu_listview);
        list.findViewById(R.id.button_refresh).performClick();
        assertTrue(runUntil(() -> texts(rows.getChildAt(0)).contains(app.getString(R.string.online)), 10000));
        // The same checks as above, but the opener taps the first list row and opened looks for an
        // activity started for a result.
        wheelGoes(() -> rows.performItemClick(rows.getChildAt(0), 0, 0), () -> shadowOf(list).getNextStartedActivityForResult() != null);
    }

    /**
     * The camera UI opened with only part of its unpacked bundle left, then with a bundle whose download breaks
     * off: each time the camera's own page opens and the loading wheel goes.
     */
    private void wheelGoes(Runnable openUi, BooleanSupplier opened) throws IOException {
        // Only the static subfolder exists, so the unpacked bundle is incomplete, with no
        // index.html beside it.
        new File(app.getExternalFilesDir(null), "AtliCameraHtml/" + cam.firmware + "/static").mkdirs();
        openUi.run();
        // The loading dialog is taken right after the tap, while it is still the latest one, so
        // later checks can follow the same dialog object.
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertTrue(runUntil(opened, 5000));
        assertFalse(wheel.isShowing());
        // BaseFragment.mDatas holds the camera the UI opens, so changing its address sends the
        // next bundle download to the server that breaks off.
        BaseFragment.mDatas.get(0).setPresentationURL(breaksOff());
        openUi.run();
        // The same dialog object shows again on the second open, so the wheel is reused rather
        // than created anew.
        assertTrue(wheel.isShowing());
        assertTrue(runUntil(opened, 5000));
        // The extra run lets the posted dismiss reach the main looper before the wheel is checked.
        run(100);
        assertFalse(wheel.isShowing());
    }

    /** A camera address whose connection drops after the first bytes of what it sends. */
    private static String breaksOff() throws IOException {
        // Port 0 lets the system pick a free port; the server is bound to loopback with a backlog
        // of one, for the single connection the app makes.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // Try-with-resources closes both sockets after one write, so the client gets 2 body
            // bytes of a declared 100000 and then end of stream.
            try (ServerSocket s = server; Socket c = s.accept()) {
                // The request is read, up to 8192 bytes, but not parsed; this only makes the reply
                // come after the app has sent its request.
                c.getInputStream().read(new byte[8192]);
                c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nPK".getBytes());
            } catch (IOException e) {
                // the app sees the connection drop
            }
        }).start();
        // Port 0 was resolved when the socket was bound, so the returned address names the real
        // port, with the trailing slash other addresses use.
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    @Test
    public void cancelStopsTheDownloadAndRemovesThePart() throws Exception {
        cam.start();
        DeviceBean b = bean(cam, true);
        save(b);
        control(b);
        // The hold latch keeps the camera's reply open, so the download stays part-done until it
        // is cancelled; the finally block releases it whether or not the asserts pass.
        cam.hold = new CountDownLatch(1);
        try {
            bridge().downloadVideo(cam.presentationUrl() + "media/VID_230603150000.mp4?access_token=" + token());
            Dialog progress = ShadowDialog.getLatestDialog();
            File part = new File(videos(), "temporary.mp4");
            // Waiting for bytes in temporary.mp4 proves the download started before Cancel is
            // tapped.
            assertTrue(runUntil(() -> part.length() > 0, 5000));
            tap(progress, app.getString(R.string.cancel));
            assertTrue(runUntil(() -> !part.exists(), 5000));
            run(200);
            assertFalse(progress.isShowing());
            // After cancelling, the videos folder holds no files at all, and no toast was shown
            // for success or failure.
            assertEquals(0, videos().list().length);
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            cam.hold.countDown();
        }
    }

    /** The control page of a camera whose firmware the update check has saved. */
    private void controlWithFirmware() throws Exception {
        // Called before each upload test, it writes the firmware file, maps model P to the prefix
        // firmwareP and stores the file's path under firmwareP_downPath, then opens the control
        // screen.
        File fw = new File(app.getExternalFilesDir(null), "firmwareP_1.0.2.bin");
        Files.write(fw.toPath(), "firmware".getBytes());
        SPUtil.putString(app, "firmwareSelection", "[\"P,firmwareP\"]", "atli");
        SPUtil.putString(app, "firmwareP_downPath", fw.getAbsolutePath(), "atli");
        cam.start();
        DeviceBean b = bean(cam, true);
        save(b);
        control(b);
    }

    @Test
    public void failedUploadReachesThePage() throws Exception {
        controlWithFirmware();
        int closed;
        // Binding a socket and then closing it yields a port nothing listens on, so the upload's
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        bridge().upFirmware("http://127.0.0.1:" + closed + "/upload", "firmware");
        assertTrue(runUntil(() -> lastJs().startsWith("javascript:uploadDone("), 10000));
        String msg = lastJs().substring("javascript:uploadDone(".length(), lastJs().length() - 1);
        // msg is wrapped as a JSON value and quoted again; the two match only if msg is already a
        // properly escaped JSON string literal, so the error text cannot break the javascript:
        // call.
        assertEquals(JSONObject.quote(new JSONObject("{\"m\":" + msg + "}").getString("m")), msg);
        assertTrue(msg, msg.contains(String.valueOf(closed)));
        // The same error, naming the port, also appears in the latest dialog.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(String.valueOf(closed)));
    }

    @Test
    public void uploadTheCameraRefusesReachesThePageAsFailed() throws Exception {
        controlWithFirmware();
        String token = token();
        // Expiring tokens makes the token fetched just before invalid, so the camera answers 401,
        // and the page gets "HTTP 401" with no upload recorded.
        cam.expireTokens();
        bridge().upFirmware(cam.presentationUrl() + "upload?access_token=" + token, "firmware");
        assertTrue(runUntil(() -> lastJs().startsWith("javascript:uploadDone("), 10000));
        assertEquals("javascript:uploadDone(\"HTTP 401\")", lastJs());
        assertTrue(cam.uploads.isEmpty());
    }
}
