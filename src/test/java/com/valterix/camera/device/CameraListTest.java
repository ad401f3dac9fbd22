/*
 * Tests DeviceListActivity: renaming a camera, deleting one through the row's swipe menu, going
 * back, refreshing the online state, the Wi-Fi QR code screen and the info dialog. Row content is
 * compared through texts, whose output, as the assertions read it, has each shown string followed
 * by a newline. Native graphics mode makes the QR bitmap hold real pixels, so ZXing can decode it
 * back to the Wi-Fi string.
 */
package com.valterix.camera.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valterix.camera.R;
import com.valterix.camera.activity.DeviceListActivity;
import com.valterix.camera.activity.scan.QrCodeActivity;
import com.valterix.camera.app.MyApplication;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Camera;

/** The camera list screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraListTest extends DeviceBase {

    @Test
    public void listRenamesDeletesAndGoesBack() throws Exception {
        grantAll();
        // Two saved cameras; neither is started, so both rows read Offline.
        save(bean(cam), bean(new Camera("aTLi-T654321", "87654321", "k2")));
        cameraTab().findViewById(R.id.list_button).performClick();
        // The list button's intent is taken from nextStarted and used to start the list screen.
        DeviceListActivity list = start(DeviceListActivity.class, nextStarted());
        ListView rows = list.findViewById(R.id.swipe_menu_listview);
        rename(rows, "Garden");
        assertEquals(app.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Garden", saved().get(0).getDesc());
        // A description replaces the SSID as the row's first line and puts the SSID below it.
        assertTrue(texts(rows.getChildAt(0)).startsWith("Garden\n" + cam.ssid + "\nOffline\n"));
        rename(rows, "");
        // An empty name makes the row fall back to showing the SSID first.
        assertTrue(texts(rows.getChildAt(0)).startsWith(cam.ssid + "\nOffline\n"));
        // Row 1, the second camera, is swiped to show its delete item.
        swipeLeft(rows, 1);
        find(rows.getChildAt(1), app.getString(R.string.delete)).performClick();
        assertEquals(1, saved().size());
        assertEquals(cam.ssid, saved().get(0).getWifiSsid());
        // A delete leaves only cam saved and sets the application's isInitList flag.
        assertTrue(((MyApplication) app).isInitList);
        list.findViewById(R.id.button_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void listRefreshesAndShowsTheQrCodeAndInfo() throws Exception {
        grantAll();
        save(bean(cam));
        cam.start();
        DeviceListActivity list = start(DeviceListActivity.class);
        ListView rows = list.findViewById(R.id.swipe_menu_listview);
        list.findViewById(R.id.button_refresh).performClick();
        // Refresh finds the started camera, and row 0 switches to Online.
        assertTrue(runUntil(() -> texts(rows.getChildAt(0)).contains("Online"), 10000));
        rows.getChildAt(0).findViewById(R.id.item_qrcode_icon).performClick();
        Intent toQr = nextStarted();
        // The intent's "wifi" extra uses the WIFI: format with type WPA, the password, the SSID
        // and the camera key K.
        String wifi = "WIFI:T:WPA;P:" + cam.wifiPassword + ";S:" + cam.ssid + ";K:" + cam.wifiKey + ";";
        assertEquals(wifi, toQr.getStringExtra("wifi"));
        ImageView code = start(QrCodeActivity.class, toQr).findViewById(R.id.qr_code);
        Bitmap b = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
        // The shown image is decoded back to text, proving that the drawn code holds the same
        // Wi-Fi string.
        assertEquals(wifi, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        rows.getChildAt(0).findViewById(R.id.item_more_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.info).performClick();
        String info = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (String s : new String[]{cam.ssid, cam.wifiPassword, cam.wifiKey, cam.firmware}) {
            // Each of SSID, password, key and firmware shows as its own text line in the info
            // dialog.
            assertTrue(info, info.contains(s + "\n"));
        }
    }

    /** Row 0's edit button, the name typed, confirmed. */
    private void rename(ListView rows, String name) {
        rows.getChildAt(0).findViewById(R.id.item_edit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etName)).setText(name);
        find(d.getWindow().getDecorView(), app.getString(R.string.confirm)).performClick();
        // Lets the work posted by the confirm click finish before the row is read.
        run(100);
    }

    /**
     * Sends one drag from 10 px inside the right edge to half that x, then up at x 10, at the
     * row's vertical middle, over 100 ms; this should open the row's menu.
     */
    private void swipeLeft(ListView rows, int i) {
        View row = rows.getChildAt(i);
        float y = row.getTop() + row.getHeight() / 2f, x = rows.getWidth() - 10f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f, y, 0));
        run(100);
    }

}
