package com.valterix.camera.gallery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import com.valterix.camera.AppTest;
import com.valterix.camera.R;
import com.valterix.camera.main.MainActivity;
import com.valterix.camera.video.JzvdStdRound;
import com.youth.banner.Banner;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the Gallery tests share: the app opened on its first tab with the feed loaded, banner taps, playing a row. */
abstract class GalleryBase extends AppTest {

    protected ActivityController<MainActivity> main;

    @After
    public void releasePlayers() {
        Jzvd.releaseAllVideos(); // the player's state is static and outlives the test
        com.bumptech.glide.Glide.tearDown(); // and so is Glide's cache
    }

    /** Opens the app's main screen on tab 0 (Gallery) and waits for its feed. */
    protected RecyclerView openFeed() throws Exception {
        grantAll();
        cloud();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView feed = main.get().findViewById(R.id.videos);
        assertTrue("feed shown", runUntil(() -> feed.getChildCount() > 2, 15000));
        run(300);
        return feed;
    }

    /** Whether the cloud was asked for path. */
    protected boolean fetched(String path) {
        try {
            return cloud().requests.stream().anyMatch(r -> r.path().equals(path));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static View row(RecyclerView feed, int position) {
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the page the banner in the feed's first row shows; returns what the app started, or null. */
    protected Intent tapBanner(RecyclerView feed) {
        Banner banner = row(feed, 0).findViewById(R.id.banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) pager.getChildAt(i).performClick();
        }
        run(100);
        return nextStarted();
    }

    /** Shows the banner's page as a swipe would, then taps it. */
    protected Intent tapBanner(RecyclerView feed, int page) {
        ((ViewPager) ((Banner) row(feed, 0).findViewById(R.id.banner)).getChildAt(0)).setCurrentItem(page, false);
        run(100);
        return tapBanner(feed);
    }

    /**
     * Taps the start button of the feed row's player on Wi-Fi. Android's part is played here: the
     * screen's surface comes up, and the decoder knows the media and reports it rendering.
     */
    protected JzvdStdRound play(RecyclerView feed, int position) {
        onWifi("home");
        JzvdStdRound player = row(feed, position).findViewById(R.id.video);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.jzDataSource.getCurrentUrl().toString()),
                new ShadowMediaPlayer.MediaInfo(2000, 50));
        player.startButton.performClick();
        run(100);
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        assertTrue("prepared", runUntil(() -> mediaPlayer(player) != null && player.state == Jzvd.STATE_PREPARED, 10000));
        shadowOf(mediaPlayer(player)).invokeInfoListener(android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        run(100);
        return player;
    }

    protected static android.media.MediaPlayer mediaPlayer(Jzvd player) {
        return player.mediaInterface == null ? null : ((JZMediaSystem) player.mediaInterface).mediaPlayer;
    }
}
