/*
 * Exercises the firmware offer opened from the About tab's firmware title. It checks the dialog
 * text, the download into the app's external files folder, and that a file whose size differs from
 * the listed one is dropped. It also pages through several offers that then download together.
 * offer opens the tab and waits for the firmware red dot before tapping, so each test first saves
 * cameras running an older version. After a download, prefs hold the version and the file path
 * under keys that begin with the firmware's name.
 */
package com.valterix.camera.about;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.valterix.camera.R;
import com.valterix.camera.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Firmware downloads from the About tab, kept for the camera page's firmware upgrade. */
public class FirmwareTest extends Screens {

    @Test
    public void firmwareDownloadsIntoTheAppFolderForTheCameraPage() throws Exception {
        saveCameras("aTLi-P123456:1.0.1");
        cloud();
        MainActivity main = offer();
        // The size reads 0.0 MB because the file is 34 bytes, which rounds to 0.0 in megabytes.
        assertTrue(dialogTexts(), dialogTexts().matches("New camera firmware available\nVersion: ?1.0.2\nSize: ?0.0 MB\n1.0.2: steadier connection\n(?s).*"));
        dialog().findViewById(R.id.download).performClick();
        assertTrue(runUntil(() -> dialogTexts().startsWith("Download succeeded"), 10000));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ProgressBar progress = d.findViewById(R.id.main_progress);
            // Every shown dialog that has a progress bar must end at 100, whichever of them is the
            // latest.
            if (progress != null) assertEquals(100, progress.getProgress());
        }
        File file = ext("firmwareP_1.0.2.bin");
        // 34 bytes is the size the version list gives. The file name joins the firmware key and
        // version, and the same absolute path is saved as firmwareP_downPath.
        assertEquals(34, file.length());
        assertEquals(file.getAbsolutePath(), prefs().getString("firmwareP_downPath", null));
        assertEquals("1.0.2", prefs().getString("firmwareP_firmware", null));
        assertFalse(visible(main, R.id.firmwareVersionRedDot));
    }

    @Test
    public void aFileOfTheWrongSizeIsDropped() throws Exception {
        saveCameras("aTLi-P123456:1.0.1");
        // Raising the listed size from 34 to 35 makes the downloaded file disagree with it, so the
        // download must fail and leave neither a file nor a saved path.
        cloud().json("versionCheck", cloud().json("versionCheck").replace("\"34\"", "\"35\""));
        offer();
        dialog().findViewById(R.id.download).performClick();
        assertTrue(runUntil(() -> dialogTexts().startsWith("Download failed"), 10000));
        assertFalse(ext("firmwareP_1.0.2.bin").exists());
        assertNull(prefs().getString("firmwareP_downPath", null));
    }

    @Test
    public void eachOfSeveralFirmwaresHasAPageAndDownloadsInTurn() throws Exception {
        saveCameras("aTLi-P123456:1.0.1", "aTLi-Q123456:1.0.1", "aTLi-R123456:1.0.1");
        // A Q entry is added whose URL ends in cover.jpg, with size 837. With cameras P, Q and R
        // saved, the dialog gets three pages, and the checks below expect firmwareP, firmwareQ and
        // deviceFirmware all fetched.
        cloud().json("versionCheck", cloud().json("versionCheck").replace("[\"P,firmwareP\"]", "[\"P,firmwareP\",\"Q,firmwareQ\"]")
                .replace("\"firmwareP\": {", "\"firmwareQ\": {\"firmware\": \"2.0\", \"size\": \"837\", "
                        + "\"URL\": \"https://service.example/files/cover.jpg\"},\n  \"firmwareP\": {"));
        offer();
        ViewPager pages = dialog().findViewById(R.id.viewPager);
        LinearLayout dots = dialog().findViewById(R.id.main_linear);
        assertEquals(3, pages.getAdapter().getCount());
        // Each page turn must enable its own indicator dot and disable the one before it.
        for (int i = 1; i < 3; i++) {
            pages.setCurrentItem(i, false);
            run(100);
            assertTrue(dots.getChildAt(i).isEnabled());
            assertFalse(dots.getChildAt(i - 1).isEnabled());
        }
        dialog().findViewById(R.id.download).performClick();
        // One tap on download fetches every offered firmware; the longer 15 s wait covers all
        // three.
        assertTrue(runUntil(() -> dialogTexts().startsWith("Download succeeded"), 15000));
        assertEquals("1.0.2", prefs().getString("firmwareP_firmware", null));
        assertEquals("2.0", prefs().getString("firmwareQ_firmware", null));
        assertEquals("1.0.2", prefs().getString("deviceFirmware_firmware", null));
        // Q's file takes the last segment of its URL, cover.jpg, as its name, unlike the
        // key_version.bin names of the other two.
        assertEquals(837, ext("cover.jpg").length());
        assertEquals(37, ext("deviceFirmware_1.0.2.bin").length());
    }

    /** Opens the About tab and, once the check found new firmware, the firmware offer. */
    private MainActivity offer() throws Exception {
        MainActivity main = openTab(ABOUT);
        // The firmware red dot appears only once the automatic check has found newer firmware, so
        // tapping earlier could find no offer.
        assertTrue(runUntil(() -> visible(main, R.id.firmwareVersionRedDot), 5000));
        main.findViewById(R.id.firmwareVersionTitle).performClick();
        run(100);
        return main;
    }
}
