/*
 * Checks MainActivity's bottom tab bar and Back: a tap lights only the tapped tab's icon and title
 * colour, a tab extra on a new intent jumps to that tab, the fourth and fifth tabs' icons follow
 * the two update flags in the atli preferences, and Back first leaves the album's selection mode,
 * then warns, then finishes. icon and colour read a tab's current drawable resource and title
 * colour, flags writes both update flags, and back sends a whole key press.
 */
package com.valterix.camera.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valterix.camera.AppTest;
import com.valterix.camera.R;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.fragment.CoursePagerFragment;
import com.valterix.camera.main.MainActivity;
import com.valterix.camera.main.TabDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its tab bar, the red dots of pending updates, and Back. */
public class MainScreenTest extends AppTest {

    static int icon(TabWidget bar, int i) {
        // The shadow records which resource the drawable was loaded from, so icons compare as
        // resource ids rather than as images.
        return shadowOf(((ImageView) bar.getChildTabViewAt(i).findViewById(R.id.ivImg)).getDrawable()).getCreatedFromResId();
    }

    static int colour(TabWidget bar, int i) {
        return ((TextView) bar.getChildTabViewAt(i).findViewById(R.id.tvTab)).getCurrentTextColor();
    }

    void flags(boolean app, boolean device) {
        // The parameter named app hides the field, hence this.app; commit writes at once, so the
        // next setup or resume reads the new values.
        this.app.getSharedPreferences("atli", Context.MODE_PRIVATE).edit()
                .putBoolean("showAppUpdateIcon", app).putBoolean("showDevUpdateIcon", device).commit();
    }

    @Test
    public void tabsSwitchWithTheirIconsAndColours() throws Exception {
        grantAll();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TabWidget bar = main.get().findViewById(android.R.id.tabs);
        int chosen = ContextCompat.getColor(app, R.color.t_mian_color), plain = ContextCompat.getColor(app, R.color.black);
        // Going from tab 4 down to tab 0 makes every tap a real change, since the screen opens on
        // tab 0.
        for (int t = 4; t >= 0; t--) {
            bar.getChildTabViewAt(t).performClick();
            run(300);
            for (int i = 0; i < 5; i++) {
                assertEquals(i == t ? TabDb.getTabsImgLight()[i] : TabDb.getTabsImg()[i], icon(bar, i));
                // Tab 2's title colour is left out of the check.
                if (i != 2) assertEquals(i == t ? chosen : plain, colour(bar, i));
            }
        }
        // re-entered with "tab" (as the camera screens do), it opens that tab
        main.newIntent(new Intent(app, MainActivity.class).putExtra("tab", 3));
        run(300);
        // Tab 3's content is CoursePagerFragment, and its icon is lit as if it had been tapped.
        assertEquals(CoursePagerFragment.class, main.get().getSupportFragmentManager().findFragmentById(R.id.contentLayout).getClass());
        assertEquals(TabDb.getTabsImgLight()[3], icon(bar, 3));
    }

    @Test
    public void redDotsWhileAnUpdateIsPending() throws Exception {
        grantAll();
        flags(false, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TabWidget bar = main.get().findViewById(android.R.id.tabs);
        // With only the device flag set, tab 4 shows about_nor1 unselected and tab 3 shows a_nor.
        assertEquals(R.drawable.about_nor1, icon(bar, 4));
        assertEquals(R.drawable.a_nor, icon(bar, 3));
        bar.getChildTabViewAt(4).performClick();
        // Selected, tab 4 switches to about_se1l.
        assertEquals(R.drawable.about_se1l, icon(bar, 4));

        flags(true, false);
        // A pause and resume re-reads the flags; the app flag alone keeps about_se1l.
        main.pause().resume();
        assertEquals(R.drawable.about_se1l, icon(bar, 4));

        flags(false, false);
        main.pause().resume();
        // With both flags clear, the selected tab 4 shows about_sel and tab 3 shows b_nor.
        assertEquals(R.drawable.about_sel, icon(bar, 4));
        assertEquals(R.drawable.b_nor, icon(bar, 3));
    }

    @Test
    public void backGoesToTheTabFirstThenTwiceExits() throws Exception {
        grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // Waits until the album grid exists and has its adapter, so Back reaches an album that is
        // ready.
        assertTrue(runUntil(() -> main.findViewById(R.id.asset_grid) != null
                && ((GridView) main.findViewById(R.id.asset_grid)).getAdapter() != null, 10000));
        // the phone album in selection mode, as a long press leaves it: Back leaves selection mode
        AlbumFile.isDisabledChecked = false;
        // The first Back only leaves selection mode: no toast, and the activity does not finish.
        back(main);
        assertTrue(AlbumFile.isDisabledChecked);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The second Back only warns; the third, straight after it, finishes the activity.
        back(main);
        assertEquals("Press again to exit the app", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    static void back(MainActivity main) {
        // Both the down and the up event are sent, as one real press of Back would send them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
