/*
 * Follows each support entry on the About tab into its screen: the changelog WebView and its
 * firmware page, the feedback form sent through mail(), the bundled privacy page, and the chat
 * screen with app, camera and device details. Feedback is checked both ways. A complete form sends
 * one message and finishes on Confirm, while a bad address or a refused login sends nothing and
 * leaves the form open. Saved cameras appear in the mail body and the chat text as (ssid:version)
 * pairs joined by commas.
 */
package com.valterix.camera.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.livechatinc.inappchat.ChatWindowActivity;
import com.valterix.camera.R;
import com.valterix.camera.activity.Feedback;
import com.valterix.camera.activity.PrivacyActivity;
import com.valterix.camera.activity.UpdateLog;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;

import javax.mail.internet.MimeMessage;

/** The About tab's ways out: changelog, feedback mail, privacy policy, support chat. */
public class SupportTest extends Screens {

    @Test
    public void changelogShowsTheAppAndFirmwarePages() throws Exception {
        cloud();
        UpdateLog log = open(UpdateLog.class, openTab(ABOUT).findViewById(R.id.updateLog));
        WebView web = log.findViewById(R.id.webView);
        // The first page is the English app changelog; tab2 switches the same WebView to the
        // firmware changelog.
        assertEquals("http://changelog.example/androidAppChangeLog_en", shadowOf(web).getLastLoadedUrl());
        log.findViewById(R.id.tab2).performClick();
        assertTrue(visible(log, R.id.line2));
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://changelog.example/eonFirmwareChangeLog_en", url);
        // The firmware URL is actually fetched, to confirm that the served page is the firmware
        // changelog.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Firmware changelog"));
        }
    }

    @Test
    public void feedbackIsMailedWithTheDeviceAndCameras() throws Exception {
        saveCameras("aTLi-P123456:1.0.1", "aTLi-Q654321:1.0.2");
        // mail() is set up before the form is used; its messages list is read after the send.
        mail();
        Feedback form = open(Feedback.class, openTab(ABOUT).findViewById(R.id.feedback));
        View confirm = form.findViewById(R.id.button_confirm);
        type(form, R.id.name, "Ann");
        type(form, R.id.address, "ann@example.com");
        // With the description still empty, the confirm button keeps the feedback background;
        // filling all three fields switches it to the blue one.
        assertEquals(R.drawable.button_feedback_bg, shadowOf(confirm.getBackground()).getCreatedFromResId());
        type(form, R.id.content, "The album is empty.");
        assertEquals(R.drawable.button_bg_blue, shadowOf(confirm.getBackground()).getCreatedFromResId());
        confirm.performClick();

        assertTrue(runUntil(() -> dialog() != null, 10000));
        assertEquals("Submission successful\nWe will reply within 24 business hours\nConfirm\n", dialogTexts());
        assertEquals("support@mailer.example", mail().messages.get(0).to());
        MimeMessage sent = mail().messages.get(0).mime();
        assertTrue(sent.getSubject(), sent.getSubject().matches("From \"Ann< ann@example.com >\" .+,.+"));
        String body = sent.getContent().toString().replace("\r\n", "\n").trim();
        // CRLF line ends are normalized and the body trimmed before matching. The Device line
        // depends on the host, so only its comma and its Android part are pinned.
        assertTrue(body, body.matches("Name: Ann\nEmail: ann@example.com\n\nDescription:\nThe album is empty.\n\n\n"
                + "Device:\n.+,.+;Android.+\n\nAppVersion:\n2.2\n\nCamera:\n\\(aTLi-P123456:1.0.1\\),\\(aTLi-Q654321:1.0.2\\)"));
        tap("Confirm");
        assertTrue(form.isFinishing());
    }

    @Test
    public void aBadAddressOrARefusedMailKeepsTheForm() throws Exception {
        // A password other than the one the form sends makes the login fail, which surfaces as
        // AuthenticationFailedException in the failure dialog.
        mail().password = "another";
        Feedback form = start(Feedback.class);
        View confirm = form.findViewById(R.id.button_confirm);
        type(form, R.id.name, "Ann");
        type(form, R.id.content, "Hello");
        type(form, R.id.address, "ann@");
        // Moving focus into and then out of the address field triggers its validation, which shows
        // address_error for ann@.
        form.findViewById(R.id.address).requestFocus();
        form.findViewById(R.id.content).requestFocus();
        assertTrue(visible(form, R.id.address_error));
        confirm.performClick();
        run(300);
        // No dialog means no send was attempted while the address was invalid.
        assertNull("nothing is sent", dialog());

        type(form, R.id.address, "ann@example.com");
        assertFalse(visible(form, R.id.address_error));
        confirm.performClick();
        assertTrue(runUntil(() -> dialog() != null, 10000));
        assertTrue(dialogTexts(), dialogTexts().startsWith("Submission failed\njavax.mail.AuthenticationFailedException"));
        assertTrue(mail().messages.isEmpty());
        tap("Confirm");
        // Confirm on the failure dialog leaves the form open, and the button stays blue so the
        // user can try again.
        assertFalse(form.isFinishing());
        assertEquals(R.drawable.button_bg_blue, shadowOf(confirm.getBackground()).getCreatedFromResId());
    }

    @Test
    public void privacyPolicyShowsTheAppsOwnPage() throws Exception {
        PrivacyActivity privacy = open(PrivacyActivity.class, openTab(ABOUT).findViewById(R.id.privacy));
        // Without a url extra the screen falls back to the bundled privacy.html; opening the asset
        // below proves that the file ships.
        assertNull(privacy.getIntent().getStringExtra("url"));
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        app.getAssets().open("privacy.html").close();
    }

    @Test
    public void supportChatOpensWithTheAppAndCameras() throws Exception {
        saveCameras("aTLi-P123456:1.0.1");
        ChatWindowActivity chat = open(ChatWindowActivity.class, openTab(ABOUT).findViewById(R.id.chatBtn));
        String shown = texts(chat.getWindow().getDecorView());
        // The chat screen lists its parameters one per line; the Device value depends on the host,
        // so only its shape is matched.
        assertTrue(shown, shown.matches("AppVersion: 2.2\nCamera: \\(aTLi-P123456:1.0.1\\)\nDevice: .+,.+;Android.+\n"
                + "KEY_GROUP_ID: 1\nKEY_LICENCE_NUMBER: YOUR_LIVECHAT_LICENCE_NUMBER\n\n"));
    }

    private static void type(Feedback form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }
}
