package com.valterix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;

import com.valterix.camera.activity.IndexActivity;
import com.valterix.camera.main.MainActivity;
import com.valterix.camera.main.TabDb;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherReachesMainActivity() throws Exception {
        grantAll();
        start(IndexActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = nextStarted()) != null, 20000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        start(MainActivity.class, next[0]);
    }

    @Test
    public void eachTabOpensFromTheTabBar() throws Exception {
        grantAll();
        MainActivity main = start(MainActivity.class);
        TabWidget bar = main.findViewById(android.R.id.tabs);
        assertEquals(5, bar.getTabCount());
        for (int i = 0; i < 5; i++) {
            bar.getChildTabViewAt(i).performClick();
            run(500);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
            assertNotNull(shown);
            assertEquals(TabDb.getFragments()[i], shown.getClass());
        }
    }
}
