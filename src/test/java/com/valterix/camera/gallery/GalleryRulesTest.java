/*
 * Checks the Gallery rules that hang on settings or lifecycle: which region's banner link the
 * three saved region flags select, the titles, video address and chat group a Chinese locale
 * selects, that a playing video scrolled off the feed is reset and its decoder ended, and that
 * full screen asks for the orientation that fits the video's reported size. Every test opens the
 * feed through GalleryBase.openFeed, and the player tests start playback through play, which also
 * raises the surface and drives the decoder.
 */
package com.valterix.camera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import com.valterix.camera.R;
import com.valterix.camera.video.JzvdStdRound;
import com.valterix.tools.SPUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules the Gallery's jobs rest on: region, language, releasing and turning the player. */
public class GalleryRulesTest extends GalleryBase {

    /**
     * Each case writes the flags before openFeed builds a new MainActivity, so that activity sees
     * them; the last field is the expected region, and the third case shows that with all three
     * flags true the link still ends in en.
     */
    @Test
    public void regionPicksTheBannerListAndTheTestSettingsOverrideIt() throws Exception {
        // countryIsCN, TestCnLocation, TestEnLocation -> the region whose banner shows
        String[][] cases = {{"false", "false", "false", "en"}, {"false", "true", "false", "cn"}, {"true", "true", "true", "en"}};
        for (String[] c : cases) {
            SPUtil.putBoolean(app, "countryIsCN", Boolean.parseBoolean(c[0]), "atli");
            SPUtil.putBoolean(app, "TestCnLocation", Boolean.parseBoolean(c[1]), "atli");
            SPUtil.putBoolean(app, "TestEnLocation", Boolean.parseBoolean(c[2]), "atli");
            RecyclerView feed = openFeed();
            // Page 1 carries the region's change log link; the message is the whole case joined by
            // commas, so a failure names the flags that caused it.
            assertEquals(String.join(",", c), "http://changelog.example/androidAppChangeLog_" + c[3], tapBanner(feed, 1).getStringExtra("url"));
            // Page 0's banner has no link, so tapping it starts nothing and nextStarted gives
            // null.
            assertNull("a banner whose url is none links nowhere", tapBanner(feed, 0));
            // Ends this pass's activity so the next case's openFeed builds a fresh one that reads
            // the new flags.
            main.pause().stop().destroy();
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLanguagePicksChineseTitlesVideoUrlAndChatGroup() throws Exception {
        // Under the zh-rCN qualifier the categories, the row's video address and the chat group
        // all switch; GalleryTest expects group 1 and lang=en for the same steps in the default
        // locale.
        RecyclerView feed = openFeed();
        String shown = texts(feed);
        assertTrue(shown, shown.contains("全部\n时间切片\n城市延时"));
        JzvdStdRound player = row(feed, 2).findViewById(R.id.video);
        assertEquals("https://service.example/files/feed.mp4?lang=cn", player.jzDataSource.getCurrentUrl());
        main.get().findViewById(R.id.chatBtn).performClick();
        assertEquals("2", nextStarted().getStringExtra("KEY_GROUP_ID"));
    }

    @Test
    public void videoScrolledOutOfTheFeedIsReleased() throws Exception {
        RecyclerView feed = openFeed();
        // Row 2 is playing and is the current player before the scroll starts.
        JzvdStdRound player = play(feed, 2);
        ShadowMediaPlayer decoder = shadowOf(mediaPlayer(player));
        // Scrolls 300 px per try until the player leaves the window, giving up after 5 s.
        assertTrue("scrolled out", runUntil(() -> {
            feed.scrollBy(0, 300); // the user swipes on down the feed
            return !player.isAttachedToWindow();
        }, 5000));
        // Leaving the window clears the shared current player and puts the row's player back to
        // its normal state.
        assertNull(Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_NORMAL, player.state);
        // the player releases its decoder on its own thread, a moment after it leaves
        runUntil(() -> decoder.getState() == ShadowMediaPlayer.State.END, 5000);
        assertEquals(ShadowMediaPlayer.State.END, decoder.getState());
    }

    /**
     * The tall h1200dp screen is there so the feed lays out row 3, which
     * findViewHolderForAdapterPosition needs.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void fullScreenTurnsToTheVideosShape() throws Exception {
        RecyclerView feed = openFeed();
        JzvdStdRound player = play(feed, 3);
        // Each entry is width, height and expected orientation: 1080 by 1920 is taller than wide
        // and gives portrait, 1920 by 1080 gives landscape.
        int[][] sizes = {{1080, 1920, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}, {1920, 1080, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}};
        for (int[] s : sizes) {
            ((JZMediaSystem) player.mediaInterface).onVideoSizeChanged(mediaPlayer(player), s[0], s[1]); // the decoder's report
            run(100);
            player.fullscreenButton.performClick();
            run(100);
            assertEquals(s[2], main.get().getRequestedOrientation());
            // Leaving full screen returns to portrait each time, so the second size starts from
            // the same state as the first.
            player.findViewById(cn.jzvd.R.id.back).performClick();
            run(100);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.get().getRequestedOrientation());
        }
    }
}
