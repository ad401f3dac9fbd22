package com.valterix.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (README): runs the app under Robolectric, its host here, with the stand-in
 * camera, cloud and mail server up. Android's part only: the user grants what the app asks for,
 * the phone knows its location, the launcher starts the manifest's launcher activity (after the
 * manifest's Application), and each activity the app starts is started. Each screen's texts and
 * the cloud's requests are printed; when MainActivity shows, the screen's texts and a picture of
 * it are written to target/start/.
 * Not one of the tests: surefire runs it only when asked by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        standin.Cloud cloud = cloud();
        camera();
        mail();
        grantAll();
        onWifi("HomeWiFi");
        // The phone knows where it is; Robolectric's geocoder names no country, so the app asks ipdata.
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start: " + cls.getName());
            shown = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("shows:\n" + texts(shown.getWindow().getDecorView()));
            Intent[] next = new Intent[1];
            runUntil(() -> (next[0] = nextStarted()) != null, 20000);
            intent = next[0];
        }
        for (standin.Cloud.Request r : cloud.requests) System.out.println("cloud: " + r.method() + " " + r.host() + r.path());
        assertTrue(shown instanceof com.valterix.camera.main.MainActivity);
        run(3000);
        File dir = new File("target/start");
        dir.mkdirs();
        View root = shown.getWindow().getDecorView();
        Files.write(new File(dir, "screen.txt").toPath(), texts(root).getBytes(StandardCharsets.UTF_8));
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:\n" + texts(root) + "written to " + dir.getAbsolutePath());
    }
}
