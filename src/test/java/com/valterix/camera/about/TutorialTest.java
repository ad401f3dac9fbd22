/*
 * Covers the Tutorials tab and HelpActivity. It checks the list built from the installed
 * tutorials, opening an article, and links that keep the app language as a language parameter. It
 * also covers back navigation, the PDF manual page, a five-tap entry to the debug settings, and
 * the Chinese forms of the same pages. HelpActivity loads pages from the html folder under the
 * external files directory, and a requested path outside that folder closes the screen with
 * nothing loaded. The debug flags written in settings are read by the About tab's update check.
 */
package com.valterix.camera.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.valterix.camera.R;
import com.valterix.camera.activity.HelpActivity;
import com.valterix.camera.activity.UpdateLog;
import com.valterix.camera.activity.UserSetting;
import com.valterix.camera.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The Tutorials tab: the article list and its pages, the PDF manual, the hidden debug settings. */
public class TutorialTest extends Screens {

    @Test
    public void articleOpensFromTheListAndItsLinksKeepTheLanguage() throws Exception {
        ListView list = openTab(TUTORIAL).findViewById(R.id.swipe_menu_listview);
        assertTrue(runUntil(() -> list.getChildCount() > 0, 3000));
        // The bundled tutorials were installed; the entry marked display "no" is left out.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Add a camera\nJoin the camera's Wi-Fi by scanning its QR code.\n", texts(row));
        // The row's image arrives after the row itself, so the test waits for it rather than
        // checking at once.
        assertTrue(runUntil(() -> ((ImageView) row.findViewById(R.id.itme_img)).getDrawable() != null, 5000));

        list.performItemClick(row, 0, 0);
        HelpActivity help = start(HelpActivity.class, nextStarted());
        assertEquals("Add a camera", text(help, R.id.title_text));
        WebView web = help.findViewById(R.id.webView);
        // Articles load from html/<folder>/index.html under the external files directory, with
        // ?language=en taken from the locale.
        String page = "file://" + ext("html/addcamera/index.html") + "?language=en";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The user follows the page's link to another article.
        String link = "file://" + ext("html/CannotfindQR/index.html");
        // shouldOverrideUrlLoading returns true because the screen loads the link itself, with the
        // language appended.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link + "?language=en", shadowOf(web).getLastLoadedUrl());
        // Back returns to the article, then closes the screen.
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertFalse(help.isFinishing());
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(help.isFinishing());
    }

    @Test
    public void aLinkWithAQueryOrAnAnchorKeepsThemBesideTheLanguage() {
        // The url extra is a path relative to the html folder, here the add-camera article.
        HelpActivity help = start(HelpActivity.class, new Intent(app, HelpActivity.class).putExtra("url", "addcamera/index.html"));
        WebView web = help.findViewById(R.id.webView);
        String link = "file://" + ext("html/CannotfindQR/index.html");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link + "?step=2#wifi");
        // The language joins an existing query with & and goes before the #wifi anchor, so the
        // anchor still ends the URL.
        assertEquals(link + "?step=2&language=en#wifi", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPageOutsideTheTutorialFolderClosesTheScreen() {
        // ../ climbs out of the html folder toward the prefs file, so the screen must finish
        // before loading anything.
        HelpActivity help = start(HelpActivity.class, new Intent(app, HelpActivity.class).putExtra("url", "../shared_prefs/atli.xml"));
        assertTrue(help.isFinishing());
        assertNull(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void manualPageShowsTheManualForTheLanguage() throws Exception {
        MainActivity main = openTab(TUTORIAL);
        main.findViewById(R.id.tab2).performClick();
        run(300);
        assertTrue(visible(main, R.id.line2));
        assertFalse(visible(main, R.id.line1));
        // The PDF view's content description names the manual file picked for the locale: en here,
        // cn under zh-rCN.
        assertEquals("app-nstruction-ATL-en.pdf", main.findViewById(R.id.pdfView).getContentDescription());
    }

    @Test
    public void fiveQuickTapsOpenTheDebugSettingsThatTheUpdateCheckReads() throws Exception {
        saveCameras("aTLi-P123456:1.0.1");
        cloud();
        MainActivity main = openTab(TUTORIAL);
        View title = main.findViewById(R.id.userSetting);
        // Four taps, a 600 ms pause, then four more. The pause resets the count, so eight taps
        // open nothing; the single tap inside open below is the fifth in a row.
        for (int i = 0; i < 4; i++) title.performClick();
        Thread.sleep(600);
        for (int i = 0; i < 4; i++) title.performClick();
        assertNull("a pause restarts the count", nextStarted());
        UserSetting settings = open(UserSetting.class, title);
        run(100);
        // The settings list shows each saved camera's SSID and BSSID, and saveCameras gave the
        // first camera 02:00:00:00:00:00.
        assertEquals("aTLi-P123456\n02:00:00:00:00:00\n", texts(settings.findViewById(R.id.rv_bssid)));
        settings.findViewById(R.id.testVersionCheck).performClick();
        // Cn and En exclude each other: after turning on Cn and then En, only En stays on, and the
        // Cn toggle reads unchecked.
        settings.findViewById(R.id.testCnLocation).performClick();
        settings.findViewById(R.id.testEnLocation).performClick();
        assertTrue(prefs().getBoolean("TestVersionCheck", false));
        assertTrue(prefs().getBoolean("TestEnLocation", false));
        assertFalse(prefs().getBoolean("TestCnLocation", true));
        assertFalse(((ToggleButton) settings.findViewById(R.id.testCnLocation)).isChecked());

        // The update check now asks the test version list, which offers a newer app.
        tab(main, ABOUT);
        assertTrue(runUntil(() -> visible(main, R.id.appVersionRedDot), 5000));
        // With TestVersionCheck on, the latest request goes to /versionCheck2 instead of
        // /versionCheck.
        assertEquals("/versionCheck2", cloud().requests.get(cloud().requests.size() - 1).path());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aChinesePhoneGetsTheChinesePages() throws Exception {
        MainActivity main = openTab(TUTORIAL);
        ListView list = main.findViewById(R.id.swipe_menu_listview);
        assertTrue(runUntil(() -> list.getChildCount() > 0, 3000));
        assertTrue(texts(list.getChildAt(0)).startsWith("添加相机\n"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        HelpActivity help = start(HelpActivity.class, nextStarted());
        assertEquals("添加相机", text(help, R.id.title_text));
        assertEquals("file://" + ext("html/addcamera/index.html") + "?language=zh",
                shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        main.findViewById(R.id.tab2).performClick();
        run(300);
        assertEquals("app-nstruction-ATL-cn.pdf", main.findViewById(R.id.pdfView).getContentDescription());
        assertEquals("http://changelog.example/androidAppChangeLog_cn",
                shadowOf((WebView) start(UpdateLog.class).findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
