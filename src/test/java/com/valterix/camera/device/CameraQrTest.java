/*
 * Tests adding a camera from a photo of its QR code. scan drives the whole round trip: it taps add
 * on MainActivity, starts ScanActivity from its intent, writes the given picture to the Uri in the
 * capture intent, returns RESULT_OK to ScanActivity, and hands ScanActivity's result back to
 * MainActivity. Then the saved list and the latest toast are checked. The @Before step clears
 * FileProvider's static cache, and native graphics mode makes the written PNG hold real pixels.
 */
package com.valterix.camera.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.scan.ScanActivity;
import com.valterix.camera.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Adding a camera by the photo of its QR code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraQrTest extends DeviceBase {

    /** FileProvider keeps the folders of the first test's app; each test has its own. */
    @Before
    public void forgetOldFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is opened by reflection and read with a null
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void addsACameraByItsQrCodeAndConnects() throws Exception {
        grantAll();
        onWifi(cam.ssid);
        cam.start();
        ActivityController<MainActivity> main = tab();
        scan(main, qr(cam.qrText()));
        DeviceBean added = saved().get(0);
        // The SSID, password and key parsed from the code are saved as they were written.
        assertEquals(List.of(cam.ssid, cam.wifiPassword, cam.wifiKey), List.of(added.getWifiSsid(), added.getWifiPwd(), added.getWifiKey()));
        assertTrue(runUntil(() -> saved().get(0).isOnline(), 15000));
        // After saving, the app joins the camera and row 0 shows it Online.
        assertTrue(runUntil(() -> texts(page(main.get(), 0)).startsWith(cam.ssid + "\nOnline\n"), 2000));
    }

    @Test
    public void scanAddsNoDuplicateAndSaysWhatItCannotRead() throws Exception {
        grantAll();
        // The phone is on another network, so none of the scans here connects to a camera.
        onWifi("HomeWifi");
        save(bean(cam));
        ActivityController<MainActivity> main = tab();
        scan(main, qr(cam.qrText()));
        assertEquals(app.getString(R.string.CameraAlreadyOnList), ShadowToast.getTextOfLatestToast());
        // An all-transparent 300 by 300 image has no code to decode.
        scan(main, Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        assertEquals(app.getString(R.string.Failed_to_parse_QR_code), ShadowToast.getTextOfLatestToast());
        // A router's code has no camera key.
        scan(main, qr("WIFI:T:WPA;S:HomeWifi;P:secret;;"));
        assertEquals(app.getString(R.string.Invalid_QR_Code), ShadowToast.getTextOfLatestToast());
        // A password with an escaped ";" leaves a part without ":"; the rest is still read.
        scan(main, qr("WIFI:T:WPA;S:" + cam.ssid + ";P:ab\\;cd;K:" + cam.wifiKey + ";;"));
        assertEquals(app.getString(R.string.CameraAlreadyOnList), ShadowToast.getTextOfLatestToast());
        // None of the four scans added a camera.
        assertEquals(1, saved().size());
    }

    /** The user taps add, the phone's camera app photographs picture, and the app gets the scan back. */
    private void scan(ActivityController<MainActivity> main, Bitmap picture) throws Exception {
        main.get().findViewById(R.id.add_device).performClick();
        Intent toScan = nextStarted();
        assertEquals(ScanActivity.class.getName(), toScan.getComponent().getClassName());
        // MainActivity is paused and stopped, as it would be under the scanner.
        main.pause().stop();
        ScanActivity scan = start(ScanActivity.class, toScan);
        Intent capture = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            // The PNG goes to the Uri the app named in EXTRA_OUTPUT, which is where the capture
            // result is looked for; a null data intent is passed below.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, null);
        // ScanActivity finishes itself once the photo is handled.
        assertTrue(scan.isFinishing());
        // ScanActivity's result code and intent are forwarded to MainActivity against the scan
        // intent.
        shadowOf(main.get()).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // MainActivity comes back to the front, and 500 ms lets the posted saving and toast work
        // run.
        main.restart().resume();
        run(500);
    }

    private static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // A set matrix bit becomes a black pixel, and every other pixel is white.
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }
}
