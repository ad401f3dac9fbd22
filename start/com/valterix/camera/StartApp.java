package com.valterix.camera;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
 * the launcher starts the manifest's launcher activity (after the manifest's Application), and
 * each activity the app starts is started. When MainActivity shows, the screen's texts and a
 * picture of it are written to target/start/.
 * Not one of the tests: surefire runs it only when asked by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        cloud();
        camera();
        mail();
        grantAll();
        onWifi("HomeWiFi");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start: " + cls.getName());
            shown = Robolectric.buildActivity(cls, intent).setup().get();
            Intent[] next = new Intent[1];
            runUntil(() -> (next[0] = nextStarted()) != null, 20000);
            intent = next[0];
        }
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
