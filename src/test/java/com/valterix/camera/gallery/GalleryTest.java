/*
 * Runs each Gallery job as a user would on a Robolectric MainActivity backed by the local cloud:
 * loading the feed and sizing its videos, the 404 screen and its retry, banner paging and links,
 * picking a category, playing inline, full screen and back across pause, resume and a tab change,
 * the chat hand-off with the saved cameras, and how the two overlay views draw. Feed tests start
 * from GalleryBase.openFeed and play; drawn and how turn a view's draw calls into text lines that
 * compare as plain strings.
 */
package com.valterix.camera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabWidget;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.livechatinc.inappchat.ChatWindowActivity;
import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.PrivacyActivity;
import com.valterix.camera.main.MainActivity;
import com.valterix.camera.video.JzvdStdRound;
import com.valterix.camera.view.CircleView;
import com.valterix.camera.view.CircleView_old;
import com.valterix.utils.ListDataSave;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs on the Gallery tab (tab 0), each as a user runs it. */
public class GalleryTest extends GalleryBase {

    @Test
    @Config(qualifiers = "h1200dp")
    public void feedShowsBannerCategoriesAndTheSelectedCategorysVideos() throws Exception {
        // The tall screen keeps rows 2 and 3 laid out so their players can be measured.
        RecyclerView feed = openFeed();
        // The feed request comes first and the banner pictures load after it, so the pictures are
        // waited for on their own.
        assertTrue(fetched("/displayInfo3"));
        assertTrue("banner pictures loaded", runUntil(() -> fetched("/files/banner1.jpg") && fetched("/files/banner2.jpg"), 10000));
        // the selected category "All" lists v1, v2 (the cloud's content order is v2, v1)
        String shown = texts(feed);
        assertTrue(shown, shown.contains("All\nTime-slice\nCity time-lapse\nSunset time-slice\n"));
        View landscape = row(feed, 2).findViewById(R.id.video), portrait = row(feed, 3).findViewById(R.id.video);
        // Row 2 holds a landscape video kept at 16:9 and row 3 a portrait one at 9:16; for a 320
        // px wide cell that is 180 px and, by integer division, 568 px high.
        assertEquals(landscape.getWidth() * 9 / 16, landscape.getHeight());
        assertEquals(portrait.getWidth() * 16 / 9, portrait.getHeight());
    }

    @Test
    public void cloudNotAnsweringShows404AndRetryLoadsTheFeed() throws Exception {
        // Nothing answers for the cloud yet, because cloud() is first called only after the
        // failure.
        grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View atli404 = main.findViewById(R.id.atli404), content = main.findViewById(R.id.content);
        // The feed request fails, so the 404 view replaces the content.
        assertTrue("404 shown", runUntil(() -> atli404.getVisibility() == View.VISIBLE, 15000));
        assertEquals(View.GONE, content.getVisibility());

        // Bringing the cloud up only now shows that reload_view asks again rather than reusing the
        // failed result.
        cloud();
        main.findViewById(R.id.reload_view).performClick();
        assertTrue("feed shown", runUntil(() -> content.getVisibility() == View.VISIBLE, 15000));
        assertEquals(View.GONE, atli404.getVisibility());
        assertTrue(texts(content).contains("City time-lapse"));
    }

    @Test
    public void bannerPagesAndATapOpensItsLink() throws Exception {
        RecyclerView feed = openFeed();
        ViewPager pager = (ViewPager) ((Banner) row(feed, 0).findViewById(R.id.banner)).getChildAt(0);
        assertEquals(0, pager.getCurrentItem());
        // The test expects exactly one automatic page turn within 3.1 s.
        run(3100);
        assertEquals(1, pager.getCurrentItem());

        // tapBanner taps the page now showing, page 1; with no region flags written this test
        // expects the cn change log in PrivacyActivity.
        Intent started = tapBanner(feed);
        assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://changelog.example/androidAppChangeLog_cn", started.getStringExtra("url"));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void categoryTapMarksItAndShowsItsVideos() throws Exception {
        RecyclerView feed = openFeed();
        RecyclerView categories = row(feed, 1).findViewById(R.id.navigation);
        // Child 1 of the category strip is Time-slice; the wait lets the feed rebuild its rows.
        categories.getChildAt(1).performClick();
        run(500);

        String shown = texts(feed);
        // Sunset time-slice belongs to Time-slice and City time-lapse does not, so the rows were
        // filtered and not just redrawn.
        assertTrue(shown, shown.contains("Sunset time-slice") && !shown.contains("City time-lapse"));
        View all = categories.getChildAt(0), timeSlice = categories.getChildAt(1);
        // Only the tapped category is selected, and its title takes the selected colour while
        // All's goes back to the default.
        assertTrue(timeSlice.isSelected() && !all.isSelected());
        assertEquals(ContextCompat.getColor(app, R.color.navigation_selected), titleColor(timeSlice));
        assertEquals(ContextCompat.getColor(app, R.color.navigation_default), titleColor(all));
    }

    private static int titleColor(View category) {
        return ((android.widget.TextView) category.findViewById(R.id.navigation_title)).getCurrentTextColor();
    }

    @Test
    public void feedVideoPlaysInlineFullScreenAndBackAndPausesWithTheScreenAndTab() throws Exception {
        RecyclerView feed = openFeed();
        View cell = row(feed, 2);
        JzvdStdRound player = cell.findViewById(R.id.video);
        // The cover is loaded before drawing so the clip is checked on a fully drawn player.
        assertTrue("cover loaded", runUntil(() -> player.posterImageView.getDrawable() != null, 10000));
        // the corners are cut round by the layout's radius (8dp)
        Path[] clip = new Path[1];
        // The canvas override records the path the player clips to; an array holds it because the
        // anonymous class can only capture an effectively final local.
        player.draw(new Canvas(Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipPath(Path path) {
                clip[0] = path;
                return super.clipPath(path);
            }
        });
        Region inside = new Region();
        // Turning the path into a region bounded by the player lets single points be tested: at
        // the default density 8dp is 8 px, so (1,1) falls in the cut corner while (8,1), where the
        // curve ends, and the centre are inside.
        inside.setPath(clip[0], new Region(0, 0, player.getWidth(), player.getHeight()));
        assertTrue(!inside.contains(1, 1) && inside.contains(8, 1) && inside.contains(player.getWidth() / 2, player.getHeight() / 2));

        play(feed, 2);
        assertSame(player, Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_PLAYING, player.state);
        ShadowMediaPlayer decoder = shadowOf(mediaPlayer(player));
        // In the default locale the row plays the lang=en address.
        assertEquals(DataSource.toDataSource("https://service.example/files/feed.mp4?lang=en"), decoder.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, decoder.getState());

        // Full screen moves the same player object into the window's decor view; back returns it
        // to the very same cell, still playing.
        player.fullscreenButton.performClick();
        run(100);
        assertSame(main.get().getWindow().getDecorView(), player.getParent());
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
        player.findViewById(cn.jzvd.R.id.back).performClick();
        run(100);
        assertSame(cell, player.getParent());
        assertEquals(Jzvd.SCREEN_NORMAL, player.screen);
        assertEquals(Jzvd.STATE_PLAYING, player.state);

        // Pausing the activity pauses both the player and its decoder, and resuming starts both
        // again.
        main.pause();
        run(100);
        assertEquals(Jzvd.STATE_PAUSE, player.state);
        assertEquals(ShadowMediaPlayer.State.PAUSED, decoder.getState());
        main.resume();
        run(100);
        assertEquals(Jzvd.STATE_PLAYING, player.state);
        assertEquals(ShadowMediaPlayer.State.STARTED, decoder.getState());
        ((TabWidget) main.get().findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        run(300);
        // Leaving the Gallery for tab 1 pauses playback even though the activity stays resumed.
        assertEquals(Jzvd.STATE_PAUSE, player.state);
    }

    @Test
    public void chatButtonOpensLiveChatWithAppAndCameras() throws Exception {
        DeviceBean a = new DeviceBean(), b = new DeviceBean();
        a.setWifiSsid("aTLi-P123456");
        a.setVersion("1.0.1");
        b.setWifiSsid("aTLi-T654321");
        b.setVersion("1.0.2");
        // Two saved cameras, each with a name and a firmware version, for the chat extras to list.
        new ListDataSave(app, "cameraList").setDataList("javaBean", Arrays.asList(a, b));
        openFeed();
        main.get().findViewById(R.id.chatBtn).performClick();

        Intent chat = nextStarted();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        // Group 1 in the default locale; the Chinese test expects group 2.
        assertEquals("1", chat.getStringExtra("KEY_GROUP_ID"));
        assertNotNull(chat.getStringExtra("KEY_LICENCE_NUMBER"));
        assertEquals("2.2", chat.getStringExtra("AppVersion"));
        assertEquals(Build.BRAND + "," + Build.MODEL + ";Android" + Build.VERSION.RELEASE, chat.getStringExtra("Device"));
        // Each saved camera appears as (name:version), in saved order and separated by commas.
        assertEquals("(aTLi-P123456:1.0.1),(aTLi-T654321:1.0.2)", chat.getStringExtra("Camera"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void overlaysCutTheirWindowOutOfTheColour() {
        FrameLayout layout = new FrameLayout(app);
        View frame = new CircleView(app), rings = new CircleView_old(app);
        layout.addView(frame, 400, 300);
        layout.addView(rings, 400, 300);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 300);
        // Both views first fill their whole 400 by 300 area with the t_mian_color colour at full
        // alpha.
        String fill = "rect 0,0-400,300 " + Integer.toHexString(ContextCompat.getColor(app, R.color.t_mian_color)) + " FILL";
        // at xhdpi: a window inset 12dp with 10dp corners and its 3dp border; a 96dp circle and four rings
        assertEquals(Arrays.asList(fill, "roundRect 24,24-376,276 r20 ff888888 cut", "roundRect 22,22-378,278 r20 ff888888 STROKE"), drawn(frame));
        // 96dp gives the cut circle's 192 px radius, and the four rings' radii of 216, 256, 312
        // and 376 px grow while their white alpha drops.
        assertEquals(Arrays.asList(fill, "circle 200,150 r192 ff1e88e5 cut", "circle 200,150 r216 3cffffff STROKE",
                "circle 200,150 r256 28ffffff STROKE", "circle 200,150 r312 1effffff STROKE", "circle 200,150 r376 14ffffff STROKE"), drawn(rings));
    }

    /** The shapes view draws, one a line: shape, place, colour, and whether it cuts the layer or fills/strokes. */
    private static List<String> drawn(View view) {
        List<String> shapes = new ArrayList<>();
        // Only drawRect, drawRoundRect and drawCircle are recorded, and the overrides skip super,
        // so nothing is painted on the bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(Rect r, Paint p) {
                shapes.add("rect " + r.left + "," + r.top + "-" + r.right + "," + r.bottom + how(p));
            }

            @Override
            public void drawRoundRect(float l, float t, float r, float b, float rx, float ry, Paint p) {
                // Only the x radius is recorded; the expected round rects all name one radius.
                shapes.add(String.format("roundRect %.0f,%.0f-%.0f,%.0f r%.0f", l, t, r, b, rx) + how(p));
            }

            @Override
            public void drawCircle(float x, float y, float r, Paint p) {
                shapes.add(String.format("circle %.0f,%.0f r%.0f", x, y, r) + how(p));
            }
        });
        return shapes;
    }

    private static String how(Paint p) {
        int alpha = p.getAlpha() != 0 ? p.getAlpha() : p.getColor() >>> 24; // Robolectric's paint keeps setAlpha apart
        // Prints the colour as ARGB hex with the effective alpha (0x3c over white gives 3cffffff),
        // then cut for a paint with a transfer mode, else its FILL or STROKE style.
        return " " + Integer.toHexString(alpha << 24 | p.getColor() & 0xffffff) + " " + (p.getXfermode() != null ? "cut" : p.getStyle());
    }
}
