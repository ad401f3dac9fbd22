/*
 * Drives the time-slice screen against a local camera server. timeslice() joins the camera's Wi-Fi
 * and opens, in turn, the camera album, the time-lapse folder and Timeslice. Tests read the
 * thumbnail strip by taking frame numbers from each cell's Glide request model. They draw the
 * DoubleSlideSeekBar onto a recording Canvas to find its line, thumbs and texts, then touch it
 * with synthetic MotionEvents placed from those positions. The body POSTed to /timeslice is read
 * from the camera's logged requests, and order() carries results from TimesliceSetting back by
 * hand. The default time zone is captured per instance and restored after every test.
 */
package com.valterix.camera.timeslice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.AppTest;
import com.valterix.camera.R;
import com.valterix.camera.activity.DoubleSlideSeekBar;
import com.valterix.camera.activity.PhotoDeviceActivity;
import com.valterix.camera.activity.ScrollingActivity;
import com.valterix.camera.activity.Timeslice;
import com.valterix.camera.activity.TimesliceSetting;
import com.valterix.camera.adapter.StickyGridAdapter;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.app.album.AlbumFragment_local_DateSort;
import com.valterix.camera.album.app.gallery.Folder;
import com.valterix.camera.album.app.gallery.GalleryActivity;
import com.valterix.camera.main.MainActivity;
import com.valterix.net.DeviceHTTPUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

import standin.Camera;

/** A time-slice picture made on the camera from a time-lapse folder (12 frames, 10 s apart). */
@Config(qualifiers = "w1200dp-h1400dp") // wide enough to show the whole strip of frames
public class TimesliceTest extends AppTest {
    /**
     * Set by timeslice(); posted() reads its request log, so timeslice() must run first.
     */
    private Camera cam;
    /**
     * Captured when the test instance is built, so restoreZone puts back whatever zone was in
     * effect before a test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The camera album lists the camera's time-lapse folder, Folder opens it, its time-slice button opens Timeslice. */
    private Timeslice timeslice() throws Exception {
        cam = camera();
        grantAll();
        onWifi(cam.ssid);
        // The static token map is cleared so that no token cached by an earlier test carries over
        // to this camera.
        DeviceHTTPUtil.tokenBeanHashMap.clear();
        AlbumFile.isDisabledChecked = true;
        DeviceBean bean = new DeviceBean();
        bean.setWifiSsid(cam.ssid);
        bean.setWifiKey(cam.wifiKey);
        bean.setPresentationURL(cam.presentationUrl());
        bean.setOnline(true);
        PhotoDeviceActivity album = start(PhotoDeviceActivity.class, new Intent(app, PhotoDeviceActivity.class).putExtra("devicBean", bean));
        // The album must list exactly four clickable cells, and the first one opens the time-lapse
        // folder.
        assertTrue(runUntil(() -> albumCells(album.findViewById(R.id.asset_grid)).size() == 4, 10000));
        albumCells(album.findViewById(R.id.asset_grid)).get(0).performClick();
        Folder folder = start(Folder.class, nextStarted());
        folder.findViewById(R.id.btn_timeslice).performClick();
        // Each screen is started from the intent its predecessor queued, so the chain follows the
        // app's own navigation.
        return start(Timeslice.class, nextStarted());
    }

    private static List<View> albumCells(View v) {
        List<View> out = new ArrayList<>();
        // Depth-first: a view is collected when its tag is a StickyGridAdapter.ViewHolder and it
        // has a click listener, and its children are then not searched.
        if (v.getTag() instanceof StickyGridAdapter.ViewHolder && v.hasOnClickListeners()) out.add(v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(albumCells(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The camera file a picture is loaded from (its url without the token). */
    private static String shown(ImageView image) throws Exception {
        // Reads the private model field of the Glide request stored under the custom view target
        // tag; its string form is the URL the image loads from.
        Object request = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return String.valueOf(model.get(request));
    }

    /** The frames the strip shows, in order, by the numbers in their files' names. */
    private static List<Integer> strip(Timeslice ts) throws Exception {
        RecyclerView rv = ts.findViewById(R.id.recyclerview_thumb);
        List<Integer> out = new ArrayList<>();
        // Only cells laid out as children are read, which is why the wide screen qualifier is
        // needed to see all of them.
        for (int i = 0; i < rv.getChildCount(); i++) {
            String url = shown(rv.getChildAt(i).findViewById(R.id.iv_folder_image));
            // lastIndexOf picks the file's "TLS_" over the folder's; for example,
            // ".../TLS_230604100000/TLS_000000012.jpg" gives "000000012", which parses to 12.
            out.add(Integer.parseInt(url.substring(url.lastIndexOf("TLS_") + 4, url.lastIndexOf(".jpg"))));
        }
        return out;
    }

    private static View cell(Timeslice ts, int i) {
        return ((RecyclerView) ts.findViewById(R.id.recyclerview_thumb)).getChildAt(i);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the metaState is 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger put on a strip frame slides dy up (negative) or down. */
    private static void swipe(View cell, float dy) {
        // The first MOVE repeats the down point, so the cell sees a drag start before the dy
        // displacement; every event is at x = 10.
        float y = cell.getHeight() / 2f;
        touch(cell, MotionEvent.ACTION_DOWN, 10, y);
        touch(cell, MotionEvent.ACTION_MOVE, 10, y);
        touch(cell, MotionEvent.ACTION_MOVE, 10, y + dy);
        touch(cell, MotionEvent.ACTION_UP, 10, y + dy);
    }

    /** What the range bar shows: its line from frame 1 to the last, the two thumbs and the texts (frames, times). */
    private static class Bar {
        /**
         * The line ends and thumb centres in the bar's own coordinates, as drawn.
         */
        float lineStart, lineEnd, lowX, highX, thumbY;
        float textTop = Float.MAX_VALUE, textBottom; // the highest text top and the lowest baseline
        final List<String> texts = new ArrayList<>();

        Bar(DoubleSlideSeekBar bar) {
            List<float[]> lines = new ArrayList<>(), thumbs = new ArrayList<>();
            // The bar draws into a throwaway bitmap through a Canvas that records calls: lines
            // keep only their x ends, bitmaps their centres, and texts update the extents, using
            // the text size as the height above the baseline.
            bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
                    lines.add(new float[]{x0, x1});
                }

                @Override
                public void drawBitmap(Bitmap b, float left, float top, Paint p) {
                    thumbs.add(new float[]{left + b.getWidth() / 2f, top + b.getHeight() / 2f});
                }

                @Override
                public void drawText(String text, float x, float y, Paint p) {
                    texts.add(text);
                    textTop = Math.min(textTop, y - p.getTextSize());
                    textBottom = Math.max(textBottom, y);
                }
            });
            lineStart = lines.get(1)[0]; // the part left of the low thumb, then the part right of the high thumb
            lineEnd = lines.get(2)[1];
            // The last two bitmaps drawn are taken as the low thumb and then the high thumb.
            lowX = thumbs.get(thumbs.size() - 2)[0];
            highX = thumbs.get(thumbs.size() - 1)[0];
            thumbY = thumbs.get(thumbs.size() - 1)[1];
        }
    }

    /** The user drags the low (or high) thumb to frame to of frames 1..last. */
    private static void drag(DoubleSlideSeekBar view, boolean low, int to, int last) {
        Bar bar = new Bar(view);
        // Frame positions are spread evenly along the line; for example, with a start of 100, an
        // end of 1100, to = 3 and last = 12, x = 100 + 2 × 1000 / 11 = 281.8, rounded up to 282 so
        // the finger does not stop short of the frame.
        float x = (float) Math.ceil(bar.lineStart + (to - 1) * (bar.lineEnd - bar.lineStart) / (last - 1));
        // The press starts on the chosen thumb's centre, then moves along thumbY.
        touch(view, MotionEvent.ACTION_DOWN, low ? bar.lowX : bar.highX, bar.thumbY);
        touch(view, MotionEvent.ACTION_MOVE, x, bar.thumbY);
        touch(view, MotionEvent.ACTION_UP, x, bar.thumbY);
    }

    /** The camera's time-lapse folder gets frames 13..last, copies of frame 12. */
    private void moreFrames(int last) throws Exception {
        File dir = new File(camera().mediaDir(), "TLS_230604100000");
        for (int i = 13; i <= last; i++) {
            // Names use 9-digit zero padding, for example 13 → TLS_000000013.jpg; Files.copy
            // throws if a file of that name already exists.
            Files.copy(new File(dir, "TLS_000000012.jpg").toPath(), new File(dir, String.format("TLS_%09d.jpg", i)).toPath());
        }
    }

    private static String text(Timeslice ts, int id) {
        return ((TextView) ts.findViewById(id)).getText().toString();
    }

    /** The order screen, opened from Timeslice, does what the user does there and hands its answer back. */
    private void order(Timeslice ts, Consumer<TimesliceSetting> user) {
        ts.findViewById(R.id.orderText).performClick();
        Intent toOrder = nextStarted();
        TimesliceSetting order = start(TimesliceSetting.class, toOrder);
        user.accept(order);
        run(200);
        assertTrue(order.isFinishing());
        shadowOf(ts).receiveResult(toOrder, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
    }

    private String posted() {
        // The body of the first POST to /timeslice, or null until one arrives.
        return cam.requests.stream().filter(r -> r.method().equals("POST") && r.path().equals("/timeslice"))
                .map(Camera.Request::body).findFirst().orElse(null);
    }

    @Test
    public void pickRangeCountStyleAndOrderThenConfirm() throws Exception {
        // UTC keeps the shown times in step with the folder name's 10:00:00 and the 10 s spacing:
        // frame 3 is +20 s = 10:00:20, and frame 12 is +110 s = 10:01:50.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Timeslice ts = timeslice();
        DoubleSlideSeekBar range = ts.findViewById(R.id.doubleslide_withoutrule);
        // Waits until the folder's slider.jpg has been requested before touching the bar.
        assertTrue(runUntil(() -> cam.requests.stream().anyMatch(r -> r.path().equals("/media/TLS_230604100000/slider.jpg")), 10000));
        drag(range, true, 3, 12);
        Bar bar = new Bar(range);
        assertTrue(bar.texts.toString(), bar.texts.containsAll(List.of("3 ", "12 ", "10:00:20", "10:01:50")));
        assertEquals("10", text(ts, R.id.textPicNums)); // at most the frames in the range
        // Two taps on minus take the count from 10 down to 8.
        ts.findViewById(R.id.seekbarMins).performClick();
        ts.findViewById(R.id.seekbarMins).performClick();
        assertEquals("8", text(ts, R.id.textPicNums));
        ts.findViewById(R.id.timesliceStyle2).performClick();
        order(ts, order -> order.findViewById(R.id.btnOrder1).performClick());
        assertEquals("Reverse", text(ts, R.id.orderText));
        ts.findViewById(R.id.button_refresh).performClick();
        run(100);
        assertEquals(List.of(3, 5, 7, 9, 11), strip(ts)); // every 2nd frame counted from frame 1
        ts.findViewById(R.id.button_confirm).performClick();
        assertTrue(runUntil(() -> posted() != null, 10000));
        // With Reverse order chosen, selected lists the strip's frames from last to first.
        assertEquals("{\"folderID\":\"TLS_230604100000\",\"style\":\"2\",\"selected\":\"11,9,7,5,3\"}", posted());
        assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000)); // made before the camera goes
    }

    @Test
    public void confirmShowsTheProgressThenThePictureAndReselectGoesToThePhoneAlbum() throws Exception {
        // Confirm shows a progress dialog that reaches 50%, closes, and opens GalleryActivity on
        // the SLC_ picture the camera made. Back from the gallery finishes Timeslice and opens
        // MainActivity on tab 1, showing the local album.
        Timeslice ts = timeslice();
        ts.findViewById(R.id.button_confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(runUntil(() -> texts(progress.getWindow().getDecorView()).contains("50%"), 10000));
        assertTrue(texts(progress.getWindow().getDecorView()).contains("Making the time-slice picture"));
        assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        assertFalse(progress.isShowing());
        Intent toResult = nextStarted();
        GalleryActivity result = start(GalleryActivity.class, toResult);
        // The picture the camera made is its first file whose name starts with SLC_.
        String made = cam.mediaDir().list((d, n) -> n.startsWith("SLC_"))[0];
        ImageView picture = (ImageView) ((ViewGroup) result.findViewById(R.id.gallery_pager)).getChildAt(0);
        assertEquals(cam.presentationUrl() + "media/" + made, shown(picture));
        assertTrue(runUntil(() -> picture.getDrawable() != null && cam.requests.stream().anyMatch(r -> r.path().equals("/media/" + made)), 10000));
        assertEquals("1 / 1", ((TextView) result.findViewById(R.id.gallery_title)).getText().toString());
        result.findViewById(R.id.gallery_back).performClick(); // to choose again
        shadowOf(ts).receiveResult(toResult, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertTrue(ts.isFinishing());
        MainActivity main = start(MainActivity.class, nextStarted());
        run(100);
        assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        assertTrue(tab.getChildFragmentManager().findFragmentById(R.id.album_tab_content) instanceof AlbumFragment_local_DateSort);
    }

    @Test
    public void removeAFrameAndReplaceAnother() throws Exception {
        Timeslice ts = timeslice();
        run(100);
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), strip(ts));
        // Swiping the second cell up offers Remove, which drops frame 2 and lowers the count to
        // 11.
        swipe(cell(ts, 1), -40); // up
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        run(100);
        assertEquals(List.of(1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), strip(ts));
        assertEquals("11", text(ts, R.id.textPicNums));
        swipe(cell(ts, 0), 40); // down: the frames before its neighbour, 1 and 2, frame 1 in the middle
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView frames = picker.findViewById(R.id.rv);
        run(100);
        assertEquals("1\n2\n", texts(frames));
        // Scrolling the picker by one cell width moves its choice from frame 1 to frame 2, which
        // then replaces frame 1.
        frames.scrollBy(frames.getChildAt(0).getWidth(), 0);
        picker.findViewById(R.id.replace).performClick();
        run(100);
        assertEquals(List.of(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), strip(ts));
    }

    @Test
    public void theRangeAndCountKeepToEightFramesAndTheLastEightCannotBeRemoved() throws Exception {
        // Plus cannot pass the folder's 12 frames. Dragging the high thumb to frame 2 still leaves
        // the bar at 1..8, so the range never spans fewer than eight frames. With exactly eight
        // frames left, a remove swipe shows only the warning.
        Timeslice ts = timeslice();
        DoubleSlideSeekBar range = ts.findViewById(R.id.doubleslide_withoutrule);
        ts.findViewById(R.id.seekbarPlus).performClick();
        assertEquals("12", text(ts, R.id.textPicNums)); // no more than the folder holds
        drag(range, false, 2, 12);
        assertTrue(new Bar(range).texts.containsAll(List.of("1 ", "8 ")));
        ts.findViewById(R.id.seekbarMins).performClick();
        assertEquals("8", text(ts, R.id.textPicNums));
        ts.findViewById(R.id.button_refresh).performClick();
        run(100);
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8), strip(ts));
        swipe(cell(ts, 0), -40);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("At least 8 photos are needed"));
        run(100);
        assertEquals(8, strip(ts).size());
    }

    @Test
    public void narrowingTheRangeLowersAFrameCountAboveTwelve() throws Exception {
        // On the old request form, eight taps on plus take the count from 12 to 20. Narrowing the
        // range to 1..15 lowers the count to 15, and both values are sent as frame and range.
        camera().oldApi = true;
        moreFrames(20);
        Timeslice ts = timeslice();
        for (int i = 0; i < 8; i++) ts.findViewById(R.id.seekbarPlus).performClick();
        assertEquals("20", text(ts, R.id.textPicNums));
        drag(ts.findViewById(R.id.doubleslide_withoutrule), false, 15, 20);
        assertEquals("15", text(ts, R.id.textPicNums));
        ts.findViewById(R.id.button_confirm).performClick();
        assertTrue(runUntil(() -> posted() != null, 10000));
        assertEquals("{\"folderID\":\"TLS_230604100000\",\"style\":\"0\",\"frame\":\"15\",\"range\":\"1-15\",\"seq\":\"0\"}", posted());
    }

    @Test
    public void theReplacePickerShowsTheThumbOfEveryFrame() throws Exception {
        moreFrames(60); // every 5th frame: 1, 6, 11, ...
        Timeslice ts = timeslice();
        run(100);
        swipe(cell(ts, 1), 40); // frame 6: frames 2 to 10 offered, between two blank ends
        RecyclerView frames = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        run(100);
        int w = frames.getChildAt(0).getWidth();
        // Steps -4 to -1 scroll left four cells back to the start, then steps 0 to 7 move right
        // one cell at a time. After each step, a cell's picture must be visible exactly when its
        // title is non-empty, so the blank ends show no picture.
        for (int step = -4; step < 8; step++) { // to the start, then frame by frame to the end
            frames.scrollBy(step < 0 ? -w : w, 0);
            run(50);
            for (int i = 0; i < frames.getChildCount(); i++) {
                View c = frames.getChildAt(i);
                String frame = ((TextView) c.findViewById(R.id.tv_title)).getText().toString();
                assertEquals(frame, !frame.isEmpty(), c.findViewById(R.id.iv_pic).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void theRangeBarKeepsItsHeightInAShortWindow() throws Exception {
        // The same intent reopens Timeslice after the height changes to 300dp, and every drawn
        // text must lie within the bar's height.
        Intent open = timeslice().getIntent();
        RuntimeEnvironment.setQualifiers("h300dp"); // as in split screen
        Timeslice ts = start(Timeslice.class, open);
        DoubleSlideSeekBar range = ts.findViewById(R.id.doubleslide_withoutrule);
        Bar bar = new Bar(range);
        assertTrue(bar.texts.containsAll(List.of("1 ", "12 ")));
        assertTrue(bar.textTop + " " + bar.textBottom + " " + range.getHeight(), bar.textTop >= 0 && bar.textBottom <= range.getHeight());
    }

    @Test
    public void backFromTheOrderScreenKeepsTheOrder() throws Exception {
        Timeslice ts = timeslice();
        order(ts, order -> order.findViewById(R.id.btnOrder1).performClick());
        // Backing out of the order screen returns a result that keeps the earlier Reverse choice.
        order(ts, TimesliceSetting::onBackPressed); // the Back key
        assertEquals("Reverse", text(ts, R.id.orderText));
    }

    @Test
    public void aFolderWithoutThumbPathSendsTheOldRequest() throws Exception {
        // On the old camera API the folder has no thumb path, so slider.jpg is never fetched and
        // confirm posts the old field set: frame, range and seq.
        camera().oldApi = true;
        Timeslice ts = timeslice();
        ts.findViewById(R.id.button_confirm).performClick();
        assertTrue(runUntil(() -> posted() != null, 10000));
        assertEquals("{\"folderID\":\"TLS_230604100000\",\"style\":\"0\",\"frame\":\"12\",\"range\":\"1-12\",\"seq\":\"0\"}", posted());
        assertTrue(cam.requests.stream().noneMatch(r -> r.path().endsWith("slider.jpg")));
        assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000)); // made before the camera goes
    }

    @Test
    public void aCameraLostWhileMakingThePictureClosesTheProgress() throws Exception {
        Timeslice ts = timeslice();
        ts.findViewById(R.id.button_confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(runUntil(() -> texts(progress.getWindow().getDecorView()).contains("50%"), 10000));
        // Stopping the camera during progress closes the dialog and leaves a failure toast.
        cam.stop();
        assertTrue(runUntil(() -> !progress.isShowing(), 10000));
        assertEquals("Failed！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScrollingScreenOpensOnItsOwn() {
        // Opened with no extras, the list shows entries counting down from "name -1".
        ScrollingActivity screen = start(ScrollingActivity.class);
        run(100);
        assertTrue(texts(screen.findViewById(R.id.rv)).startsWith("name -1\nname -2\n"));
    }
}
