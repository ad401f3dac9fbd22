/*
 * Drives the app's start under Robolectric, from the launcher intent through IndexActivity until
 * an intent for MainActivity is seen. It then checks what that start leaves behind: preferences,
 * moved and downloaded files, and the consent, update and permission dialogs. PhoneGeocoder
 * answers every country lookup from one static field, which is reset before each test. cloudUp
 * binds the local cloud through whenFree, which retries while the ports are taken. Helpers poll
 * with runUntil, read the latest showing dialog's texts, click its buttons by label and answer
 * permission prompts through the shadow activity; tests that watch for background crashes swap the
 * default uncaught exception handler and restore it in finally.
 */
package com.valterix.camera.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.AppTest;
import com.valterix.camera.R;
import com.valterix.camera.activity.IndexActivity;
import com.valterix.camera.activity.PrivacyActivity;
import com.valterix.camera.main.MainActivity;
import com.valterix.utils.ListDataSave;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** The start-up screen (IndexActivity/IndexFragment) from the launcher to MainActivity. */
@Config(shadows = StartupTest.PhoneGeocoder.class)
public class StartupTest extends AppTest {

    /** The phone's geocoder service: the country it names for any place (none when null). */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Static, so it is shared by every Geocoder instance the app creates; null makes every
         * lookup return an empty list.
         */
        static String country;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores latitude, longitude and max: the result holds at most one Address, carrying
            // only a country code, so the app sees no country at all when the field is null.
            List<Address> list = new ArrayList<>();
            if (country != null) {
                Address a = new Address(Locale.getDefault());
                a.setCountryCode(country);
                list.add(a);
            }
            return list;
        }
    }

    @Before
    public void phone() {
        // The static field outlives a test instance, so clearing it keeps a country set by one
        // test (such as "FR") out of the next.
        PhoneGeocoder.country = null;
    }

    SharedPreferences prefs() {
        // The preferences file "atli" that the assertions read, such as countryIsCN, HTMLVersion,
        // the poster expiry keys and the firmware keys.
        return app.getSharedPreferences("atli", Context.MODE_PRIVATE);
    }

    File ext(String name) {
        // A file in the app-specific external files directory, where the tutorial, poster, moved
        // notes and firmware are expected to land.
        return new File(app.getExternalFilesDir(null), name);
    }

    /** Opens what listens on the cloud's ports, waiting while another test run holds them. */
    static <T> T whenFree(Callable<T> open) throws Exception {
        // Only BindException is retried; any other failure propagates at once. When the attempt
        // with i == 600 fails, the bind error is rethrown, so the sleeps add up to at most 600 ×
        // 500 ms = 300 s.
        for (int i = 0; ; i++) {
            try {
                return open.call();
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(500);
            }
        }
    }

    standin.Cloud cloudUp() throws Exception {
        // The cloud method inherited from AppTest is run through whenFree, so a port held by a
        // parallel test run delays this test instead of failing it.
        return whenFree(this::cloud);
    }

    /** The phone knows where it is. */
    void located(double latitude, double longitude) {
        // The GPS provider is enabled on the shadow before the fix is simulated, and the fix's
        // time is set to now so it carries a current timestamp.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    /** The user taps the app's icon. */
    IndexActivity launch() {
        // The package manager's launch intent is the same intent the launcher sends, so
        // IndexActivity is entered exactly as from the icon.
        return start(IndexActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The screens started on the way, until MainActivity (Robolectric hands the newest first). */
    final List<Intent> started = new ArrayList<>();

    /**
     * The list is cleared so that intents from an earlier launch cannot satisfy the check. Each
     * poll drains every queued intent into started, and the wait ends once any of them names
     * MainActivity, within 15 s. The other intents collected on the way, such as an ACTION_VIEW,
     * stay in started for later assertions.
     */
    void reachesMain() {
        started.clear();
        assertTrue(runUntil(() -> {
            for (Intent i; (i = nextStarted()) != null; ) started.add(i);
            return started.stream().anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName()));
        }, 15000));
    }

    static Dialog dialog() {
        // Only the latest dialog is considered, and it counts as absent once dismissed, so
        // dialogTexts then reads "".
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String dialogTexts() {
        Dialog d = dialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** Waits until the shown dialog reads text. */
    void shows(String text) {
        // On timeout the failure message is the dialog text at that moment, which shows what was
        // on screen instead.
        assertTrue(dialogTexts(), runUntil(() -> dialogTexts().contains(text), 15000));
    }

    /** Taps the shown dialog's button that reads label. */
    static void tap(String label) {
        // Matches the view whose text is label; when no dialog is showing, dialog() is null and
        // this line throws.
        View v = find(dialog().getWindow().getDecorView(), label);
        assertNotNull(label, v);
        v.performClick();
    }

    @Test
    public void firstStart() throws Exception {
        // A Paris location named "FR" by the geocoder should clear the China flag. The old folder
        // under external storage, named after the package, holds one photo and one other file to
        // be moved.
        grantAll();
        located(48.85, 2.35);
        PhoneGeocoder.country = "FR";
        File old = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
        new File(old, "photo").mkdirs();
        Files.write(new File(old, "photo/IMG_1.jpg").toPath(), new byte[]{1});
        Files.write(new File(old, "notes.txt").toPath(), new byte[]{2});

        IndexActivity index = launch();
        // The start screen shows the version text before the hand-over.
        assertEquals("Version 2.2", ((TextView) index.findViewById(R.id.version_text)).getText().toString());
        reachesMain();

        // The default of true means this passes only if the app stored false.
        assertFalse(prefs().getBoolean("countryIsCN", true));
        // Photos from the old folder's photo directory end up under Pictures/aTLi, other files go
        // to the app's external files directory, and the old folder is deleted.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "aTLi/IMG_1.jpg").exists());
        assertTrue(ext("notes.txt").exists());
        assertFalse(old.exists());
        assertTrue(ext("html/v17").exists());
        assertTrue(ext("html/list.json").exists());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseFirstStartAsksForConsent() throws Exception {
        // In the zh-rCN locale the first start shows the consent dialog; Cancel finishes the
        // activity, and because nothing was agreed, the second launch shows the dialog again.
        grantAll();
        IndexActivity index = launch();
        dialog().findViewById(R.id.cancel).performClick();
        assertTrue(index.isFinishing());

        index = launch();
        TextView msg = dialog().findViewById(R.id.privacy_msg);
        Spanned text = (Spanned) msg.getText();
        // The first clickable span must cover exactly the quoted phrase, and clicking it starts
        // PrivacyActivity while the dialog stays up for Agree.
        ClickableSpan[] link = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("隐私政策与服务协议", text.subSequence(text.getSpanStart(link[0]), text.getSpanEnd(link[0])).toString());
        link[0].onClick(msg);
        assertEquals(PrivacyActivity.class.getName(), nextStarted().getComponent().getClassName());
        dialog().findViewById(R.id.agree).performClick();
        reachesMain();
        // After Agree, firstStart is stored as false, so this dialog is not shown on later starts.
        assertFalse(prefs().getBoolean("firstStart", true));
    }

    @Test
    public void newerPosterShowsFromTheNextStart() throws Exception {
        // The first start shows no poster and downloads tmp/poster.jpg; only the next start
        // displays it.
        cloudUp();
        grantAll();
        ImageView poster = launch().findViewById(R.id.startImg);
        assertNull(poster.getDrawable());
        reachesMain();
        assertTrue(ext("tmp/poster.jpg").isFile());

        poster = launch().findViewById(R.id.startImg);
        assertNotNull(poster.getDrawable());
        reachesMain();

        // once the poster's date has passed the plain splash shows again
        prefs().edit().putString("poster_cn_expire", "2000-01-01").putString("poster_other_expire", "2000-01-01").commit();
        assertNull(((ImageView) launch().findViewById(R.id.startImg)).getDrawable());
    }

    @Test
    public void versionCheckOffersAppTutorialAndFirmware() throws Exception {
        standin.Cloud cloud = cloudUp();
        // The reply stored under versionCheck2 is installed as the versionCheck reply, which
        // offers app version 2.3 and a newer tutorial.
        cloud.json("versionCheck", cloud.json("versionCheck2"));
        grantAll();
        // a newer app: Download opens its web page and the start goes on
        launch();
        shows("New app update available");
        assertTrue(dialogTexts().contains("2.3"));
        tap("Download");
        reachesMain();
        // The Download tap's ACTION_VIEW intent was collected by reachesMain along with the
        // MainActivity intent.
        assertTrue(started.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())
                && "http://changelog.example/androidAppChangeLog_en".equals(i.getDataString())));
        // offered again; Cancel goes on to the main screen
        launch();
        shows("New app update available");
        tap("Cancel");
        reachesMain();

        // the next start skips the declined app and brings the newer tutorial
        launch();
        reachesMain();
        // The newer tutorial's version is saved as "18", and its usage0 pages are unpacked under
        // html.
        assertEquals("18", prefs().getString("HTMLVersion", null));
        assertTrue(ext("html/usage0/index.html").exists());

        // with a saved camera whose firmware is older, the firmware is offered and downloaded
        DeviceBean camera = new DeviceBean();
        // A saved camera with this SSID makes the start compare that camera's firmware with the
        // cloud's.
        camera.setWifiSsid("aTLi-P123456");
        new ListDataSave(app, "cameraList").setDataList("javaBean", Collections.singletonList(camera));
        launch();
        shows("New camera firmware available");
        tap("Download");
        shows("Download succeeded");
        tap("Confirm");
        reachesMain();
        // The downloaded firmware must be exactly 34 bytes, and both its version and its path are
        // recorded in preferences.
        assertEquals(34, ext("firmwareP_1.0.2.bin").length());
        assertEquals("1.0.2", prefs().getString("firmwareP_firmware", null));
        assertEquals(ext("firmwareP_1.0.2.bin").getAbsolutePath(), prefs().getString("firmwareP_downPath", null));
    }

    @Test
    public void regionFromIpdataWhenTheLocationGivesNone() throws Exception {
        standin.Cloud cloud = cloudUp();
        grantAll();
        // A Beijing location with a null geocoder country gives no region from the location, so
        // the region has to come from the ipdata reply.
        located(39.9, 116.4);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on background threads would otherwise go unseen, so they are collected here and
        // asserted empty.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // ipdata refuses the key: its reply has no country_code, the region stays as it was
            cloud.countryCode = null;
            launch();
            reachesMain();
            assertTrue(crashes.toString(), crashes.isEmpty());
            // Without a country_code, countryIsCN keeps its stored or default value of true.
            assertTrue(prefs().getBoolean("countryIsCN", true));

            cloud.countryCode = "DE";
            launch();
            reachesMain();
            assertFalse(prefs().getBoolean("countryIsCN", true));
            // Exactly two requests reached api.ipdata.co over the two launches, one for each
            // start.
            assertEquals(2, cloud.requests.stream().filter(r -> "api.ipdata.co".equals(r.host())).count());

            // ... nor when it answers with plain text, not JSON
            cloud.json("", "Invalid API key");
            launch();
            reachesMain();
            assertTrue(crashes.toString(), crashes.isEmpty());
            // The plain-text reply leaves the "DE" result from the previous start in place.
            assertFalse(prefs().getBoolean("countryIsCN", true));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    @Test
    public void leavingDuringTheTutorialDownloadEndsItQuietly() throws Exception {
        standin.Cloud cloud = cloudUp();
        grantAll();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // the tutorial archive comes slowly: half of it, then the rest once let go
        try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            CountDownLatch half = new CountDownLatch(1), rest = new CountDownLatch(1);
            Thread server = new Thread(() -> {
                try (Socket s = slow.accept()) {
                    // Reads up to 8192 bytes of the request without parsing them, then replies
                    // whatever was asked.
                    s.getInputStream().read(new byte[8192]);
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2000\r\n\r\n".getBytes());
                    out.write(new byte[1000]);
                    out.flush();
                    half.countDown();
                    rest.await();
                    out.write(new byte[1000]);
                    out.flush();
                } catch (Exception e) {
                    // the app hung up
                }
            });
            server.start();
            // Points the tutorial file URLs in the versionCheck reply at the slow server.
            cloud.json("versionCheck", cloud.json("versionCheck").replace("https://service.example/files/",
                    "http://127.0.0.1:" + slow.getLocalPort() + "/"));
            // Built through a controller instead of start, so the test can pause, stop and destroy
            // the activity itself.
            ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class,
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
            assertTrue(runUntil(() -> half.getCount() == 0, 15000));
            run(100);
            index.pause().stop().destroy(); // the user leaves the start screen
            rest.countDown();
            // The join is bounded at 5 s, so a server thread that is still blocked cannot hang the
            // test.
            server.join(5000);
            run(500);
            assertTrue(crashes.toString(), crashes.isEmpty());
            // No tutorial version is saved from a download cut off halfway.
            assertNull(prefs().getString("HTMLVersion", null));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    @Test
    public void silentCloudStillHandsOverToMain() throws Exception {
        // Ports 80 and 443 on loopback are bound but never accepted, so connections get no answer;
        // the start must still reach MainActivity.
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try (ServerSocket http = whenFree(() -> new ServerSocket(80, 50, local));
             ServerSocket https = whenFree(() -> new ServerSocket(443, 50, local))) {
            grantAll();
            launch();
            reachesMain();
        }
    }

    @Test
    public void deniedPermissionsTakeThePermissionDialog() throws Exception {
        // location refused: the dialog shows where to allow it, Settings opens the phone's settings,
        // then storage is asked for and the start goes on
        grantAll();
        // With location refused, the denied answer shows the settings guide, and Settings starts
        // Settings.ACTION_SETTINGS.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        IndexActivity index = launch();
        answer(index, PackageManager.PERMISSION_DENIED);
        shows("Please allow this in the phone settings as follows");
        tap("Settings");
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
        reachesMain();

        // media refused (not for good): the dialog shows, and the app closes from it
        grantAll();
        // With all three media permissions refused and a rationale still allowed (not refused for
        // good), the dialog's Cancel finishes IndexActivity.
        String[] media = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        shadowOf(app).denyPermissions(media);
        for (String p : media) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        index = launch();
        run(100);
        answer(index, PackageManager.PERMISSION_DENIED);
        tap("Cancel");
        assertTrue(index.isFinishing());
    }

    @Test
    public void interruptedPermissionPromptCountsAsRefused() throws Exception {
        grantAll();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        IndexActivity index = launch();
        // The prompt is interrupted: Android answers with no permissions and no results.
        index.onRequestPermissionsResult(shadowOf(index).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        shows("Please allow this in the phone settings as follows");
    }

    /** The user answers the system's permission prompt. */
    void answer(Activity activity, int result) {
        // Every permission in the last request gets the same result; for example, three requested
        // permissions with DENIED give {DENIED, DENIED, DENIED}. run(100) then lets the activity
        // act on the answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        run(100);
    }
}
