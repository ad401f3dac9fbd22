/*
 * Checks the About tab against the version list that cloud() serves. It covers the red dots and
 * tab icon when the app or a saved camera's firmware is behind, and the update dialog with its
 * download and cancel buttons. It also checks the toast a manual check shows for each outcome, and
 * that destroying the screen while a check hangs raises no crash. Cameras are saved before the tab
 * opens so the firmware check has versions to compare. manualCheck clears old toasts, taps Check
 * update and waits up to 8 s for the next toast.
 */
package com.valterix.camera.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.valterix.camera.R;
import com.valterix.camera.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The About tab's version and update check. */
public class AboutTest extends Screens {

    @Test
    public void checkShowsTheRedDotsAndOffersTheNewerApp() throws Exception {
        saveCameras("aTLi-P123456:1.0.1");
        // The versionCheck response is replaced with the versionCheck2 body, the list that, per
        // the assertions below, offers app 2.3 over the installed 2.2.
        cloud().json("versionCheck", cloud().json("versionCheck2"));
        MainActivity main = openTab(ABOUT);
        assertEquals("2.2", text(main, R.id.appVersion));
        assertTrue(runUntil(() -> visible(main, R.id.appVersionRedDot), 5000));
        assertTrue(visible(main, R.id.firmwareVersionRedDot));
        assertEquals("1.0.2", text(main, R.id.firmwareVersion));
        assertEquals(R.drawable.about_se1l, tabIcon(main));

        main.findViewById(R.id.checkUpdate).performClick();
        // The Checking… label is expected only while the request runs; it must be blank again once
        // the dialog appears.
        assertEquals("Checking…", text(main, R.id.checkUpdating));
        assertTrue(runUntil(() -> dialog() != null, 5000));
        assertEquals("", text(main, R.id.checkUpdating));
        // The ? after each colon accepts a space or none, and (?s).* accepts whatever lines follow
        // the changelog entry, such as the buttons.
        assertTrue(dialogTexts(), dialogTexts().matches("New app update available\nVersion: ?2.3\nSize: ?15.0 MB\n2.3: test build\n(?s).*"));
        dialog().findViewById(R.id.download).performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Download opens the changelog URL as a VIEW intent rather than fetching the app inside
        // the app.
        assertEquals("http://changelog.example/androidAppChangeLog_en", web.getDataString());
    }

    @Test
    public void cancelRemembersTheIgnoredAppThenOffersTheFirmware() throws Exception {
        saveCameras("aTLi-P123456:1.0.1");
        cloud().json("versionCheck", cloud().json("versionCheck2"));
        MainActivity main = openTab(ABOUT);
        assertTrue(runUntil(() -> visible(main, R.id.appVersionRedDot), 5000));
        main.findViewById(R.id.appVersionTitle).performClick();
        dialog().findViewById(R.id.cancel).performClick();
        // Cancel stores the offered 2.3 under ignoreVersion, and the dialog shown next is the
        // firmware offer for the saved camera.
        assertEquals("2.3", prefs().getString("ignoreVersion", null));
        assertTrue(dialogTexts().startsWith("New camera firmware available\n"));
    }

    @Test
    public void nothingNewSaysSoAndTheTabBarDotFollows() throws Exception {
        // A stale showAppUpdateIcon flag is set first, so this shows that the icon follows the
        // fresh check: with nothing newer, the About tab ends on the plain about_sel icon.
        prefs().edit().putBoolean("showAppUpdateIcon", true).commit();
        cloud();
        MainActivity main = openTab(0);
        assertEquals(R.drawable.about_nor1, tabIcon(main));
        tab(main, ABOUT);
        assertTrue(runUntil(() -> tabIcon(main) == R.drawable.about_sel, 5000));
        assertFalse(visible(main, R.id.appVersionRedDot));
        assertEquals("No update available", manualCheck(main));
        // A camera whose new firmware was fetched already but that still runs the old one.
        saveCameras("aTLi-P123456:1.0.1");
        // firmwareP_firmware already equals the newest offered firmware, so the check asks for a
        // camera connection instead of offering a download, and the firmware dot stays hidden.
        prefs().edit().putString("firmwareP_firmware", "1.0.2").commit();
        assertEquals("Connect to the camera to upgrade its firmware", manualCheck(main));
        assertFalse(visible(main, R.id.firmwareVersionRedDot));
    }

    @Test
    public void aFailedCheckSaysWhy() throws Exception {
        // An HTML body cannot be parsed as the expected data, giving the parse failure. An empty
        // body below gives the load failure, and a stopped server gives the no-Internet message.
        cloud().json("versionCheck", "<html>busy</html>");
        MainActivity main = openTab(ABOUT);
        run(500);
        // The check that runs on opening the tab fails without any toast; only a manual check
        // reports the reason.
        assertNull("the automatic check stays quiet", ShadowToast.getTextOfLatestToast());
        assertEquals("Failed to parse data", manualCheck(main));
        cloud().json("versionCheck", "");
        assertEquals("Failed to load", manualCheck(main));
        cloud().stop();
        assertEquals("Can't access the Internet", manualCheck(main));
    }

    @Test
    public void leavingBeforeTheCheckAnswersIsQuiet() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run, so a late
        // callback that touches the destroyed screen shows up in crashes.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // the version server takes the connection and never answers
        try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))) {
            grantAll();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            tab(main.get(), ABOUT);
            main.pause().stop().destroy(); // the user leaves the app
            // 3.5 s lets the pending check give up or return after destroy, which is when a crash
            // would surface.
            run(3500);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            // Restoring the previous handler keeps exceptions in later tests from vanishing into
            // this local list.
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    private String manualCheck(MainActivity main) {
        ShadowToast.reset();
        main.findViewById(R.id.checkUpdate).performClick();
        // Resetting first means an earlier toast cannot satisfy this wait; up to 8 s is allowed
        // for the check's own toast.
        assertTrue(runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 8000));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The About tab's icon in the tab bar. */
    private static int tabIcon(MainActivity main) {
        ImageView icon = ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(ABOUT).findViewById(R.id.ivImg);
        // The drawable is compared by the resource id it was created from, as recorded by its
        // Robolectric shadow.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
