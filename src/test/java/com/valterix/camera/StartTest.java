/*
 * Drives start-up and the main screen under Robolectric. The launcher intent must lead from
 * IndexActivity to MainActivity, and each of the five tabs must put the fragment TabDb lists for
 * its position into contentLayout. On a camera Wi-Fi, repeated tab switches must leave one
 * BaseFragment network callback. In the older prompt pair, the inner confirm must come back as the
 * outer screen's result. Every test but the prompt one calls grantAll before starting a screen.
 */
package com.valterix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;

import com.valterix.camera.activity.HelpActivity;
import com.valterix.camera.activity.IndexActivity;
import com.valterix.camera.activity.PromptActivity1;
import com.valterix.camera.activity.PromptActivity1_2;
import com.valterix.camera.fragment.BaseFragment;
import com.valterix.camera.main.MainActivity;
import com.valterix.camera.main.TabDb;

import org.junit.Test;

import java.net.InetAddress;

public class StartTest extends AppTest {

    @Test
    public void launcherReachesMainActivity() throws Exception {
        grantAll();
        start(IndexActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the intent it polled. The wait ends when
        // nextStarted returns non-null; if 20000 ms pass first, the assertion fails.
        assertTrue(runUntil(() -> (next[0] = nextStarted()) != null, 20000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // MainActivity is started from the very intent IndexActivity produced, not from a fresh
        // one, so an extra or flag it cannot handle would show here.
        start(MainActivity.class, next[0]);
    }

    @Test
    public void eachTabOpensFromTheTabBar() throws Exception {
        grantAll();
        MainActivity main = start(MainActivity.class);
        TabWidget bar = main.findViewById(android.R.id.tabs);
        // The loop below relies on exactly five tabs lining up by index with TabDb.getFragments().
        assertEquals(5, bar.getTabCount());
        for (int i = 0; i < 5; i++) {
            bar.getChildTabViewAt(i).performClick();
            run(500);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
            assertNotNull(shown);
            // Tab i must show the class at index i of TabDb.getFragments(), so reordering either
            // the tabs or that array breaks this check.
            assertEquals(TabDb.getFragments()[i], shown.getClass());
        }
    }

    /** On a camera's Wi-Fi with mobile data on, each tab opened asks for its network; only the latest request stays. */
    @Test
    public void tabsOnTheCameraWifiKeepOneNetworkRequest() throws Exception {
        grantAll();
        // The SSID and a 192.168.1.x address together give the Wi-Fi state of the camera case;
        // mobile data is switched on only after MainActivity has started.
        onWifi("aTLi-P123456");
        shadowOf(app.getSystemService(WifiManager.class).getConnectionInfo()).setInetAddress(InetAddress.getByName("192.168.1.2"));
        MainActivity main = start(MainActivity.class);
        shadowOf(main.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        TabWidget bar = main.findViewById(android.R.id.tabs);
        // Six clicks over five tabs: i % 5 wraps the last click back to tab 0, so one tab is
        // opened twice and the count below must still be one.
        for (int i = 0; i <= 5; i++) {
            bar.getChildTabViewAt(i % 5).performClick();
            run(500);
        }
        // Only callbacks whose class name begins with BaseFragment$ are counted, that is, classes
        // nested in BaseFragment; callbacks registered from anywhere else do not change the count.
        assertEquals(1, shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().stream()
                .filter(cb -> cb.getClass().getName().startsWith(BaseFragment.class.getName() + "$")).count());
    }

    /** The older prompt screen nothing starts: confirm runs the prompt, whose 555 is passed up. */
    @Test
    public void promptPairPassesTheConfirmUp() {
        PromptActivity1_2 outer = start(PromptActivity1_2.class);
        outer.findViewById(R.id.notfind_manual_text).performClick();
        Intent help = nextStarted();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("CannotfindQR/index.html", help.getStringExtra("url"));
        outer.findViewById(R.id.button_confirm).performClick();
        Intent toPrompt = nextStarted();
        // The intent captured from the outer screen's confirm starts the inner prompt, as the
        // system would.
        PromptActivity1 prompt = start(PromptActivity1.class, toPrompt);
        prompt.findViewById(R.id.button_confirm).performClick();
        assertTrue(prompt.isFinishing());
        // The prompt's result code, with no data, is handed to the outer screen explicitly through
        // receiveResult; the outer screen must then set 555 as its own result and finish.
        shadowOf(outer).receiveResult(toPrompt, shadowOf(prompt).getResultCode(), null);
        assertEquals(555, shadowOf(outer).getResultCode());
        assertTrue(outer.isFinishing());
    }
}
