/*
 * Robolectric tests drive the camera album (date grid, gallery, time-lapse folder, delete and
 * download) against the camera from camera(), which serves media and records each request in
 * cam.requests. savedCamera stores the camera the way the app reads it back
 * ("cameraList"/"javaBean") and loads it into the static BaseFragment.mDatas. It marks the camera
 * online and resets the static token map, so each test starts from the same state; cameraAlbum
 * calls it on first use. Tests find cells by walking views for StickyGridAdapter holders and check
 * which media paths were fetched with a token. Deletes and downloads are checked on the camera's
 * media directory and the phone's Pictures/aTLi.
 */
package com.valterix.camera.camalbum;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.AppTest;
import com.valterix.camera.R;
import com.valterix.camera.activity.DownloadActivity;
import com.valterix.camera.activity.PhotoDeviceActivity;
import com.valterix.camera.adapter.StickyGridAdapter;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.app.album.AlbumFragment_DateSort;
import com.valterix.camera.album.app.gallery.Folder;
import com.valterix.camera.album.app.gallery.FolderSetting;
import com.valterix.camera.album.app.gallery.GalleryActivity;
import com.valterix.camera.fragment.BaseFragment;
import com.valterix.camera.fragment.PhotoDeviceFragment;
import com.valterix.camera.main.MainActivity;
import com.valterix.download.DownloadService;
import com.valterix.net.DeviceHTTPUtil;
import com.valterix.utils.DeviceOnlinePosition;
import com.valterix.utils.ListDataSave;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.Camera;

/** The camera album (browse, preview, play, time-lapse folder, delete, download). */
@Config(qualifiers = "w360dp-h1400dp") // tall enough to lay out the whole album
public class CameraAlbumTest extends AppTest {
    /**
     * Set by savedCamera; cameraAlbum takes null to mean the camera is not yet saved.
     */
    private Camera cam;

    /** The camera as the app saves it ("cameraList"/"javaBean") and as discovery marks it, online. */
    private DeviceBean savedCamera() throws Exception {
        cam = camera();
        // Permissions are granted and the phone joins the camera's Wi-Fi before any page looks for
        // it.
        grantAll();
        onWifi(cam.ssid);
        DeviceBean bean = new DeviceBean();
        bean.setWifiSsid(cam.ssid);
        bean.setWifiPwd(cam.wifiPassword);
        bean.setWifiKey(cam.wifiKey);
        bean.setFriendlyName(cam.ssid);
        bean.setPresentationURL(cam.presentationUrl());
        ListDataSave save = new ListDataSave(app, "cameraList");
        // Written through ListDataSave and read back, so mDatas holds the bean as the app's own
        // loading would produce it.
        save.setDataList("javaBean", Collections.singletonList(bean));
        // mDatas is static and outlives each test, so it is cleared before the camera is added.
        BaseFragment.mDatas.clear();
        BaseFragment.mDatas.addAll(save.getObjectList("javaBean", DeviceBean.class));
        BaseFragment.mDatas.get(0).setOnline(true);
        // Index 0 points the online position at the only saved camera.
        DeviceOnlinePosition.mDeviceOnlinePosition = 0;
        // Static as well; clearing it makes each test obtain a fresh token from its own camera.
        DeviceHTTPUtil.tokenBeanHashMap.clear();
        // Static flag, set again before any album opens.
        AlbumFile.isDisabledChecked = true;
        return BaseFragment.mDatas.get(0);
    }

    /** PhotoDeviceActivity as the camera's control page starts it (XwebView startPage("CameraAlbum")). */
    private PhotoDeviceActivity cameraAlbum() throws Exception {
        if (cam == null) savedCamera();
        // The first saved bean goes in the "devicBean" extra, and the activity starts through
        // AppTest's start.
        Intent intent = new Intent(app, PhotoDeviceActivity.class).putExtra("devicBean", BaseFragment.mDatas.get(0));
        return start(PhotoDeviceActivity.class, intent);
    }

    /** ... once it lists all four: 0 the time-lapse folder, 1 the video, 2 and 3 the pictures. */
    private PhotoDeviceActivity listedCameraAlbum() throws Exception {
        PhotoDeviceActivity album = cameraAlbum();
        // The four cells appear only after the camera's listing arrives, so this polls for up to
        // 10 s.
        assertTrue(runUntil(() -> cells(album.findViewById(R.id.asset_grid)).size() == 4, 10000));
        return album;
    }

    /** The album cells shown, in order (the cell views StickyGridAdapter binds). */
    private static List<View> cells(View v) {
        // Depth-first in view order: a view counts as a cell only if it has both a
        // StickyGridAdapter.ViewHolder tag and a click listener, and matching stops the descent
        // into it.
        List<View> out = new ArrayList<>();
        if (v.getTag() instanceof StickyGridAdapter.ViewHolder && v.hasOnClickListeners()) out.add(v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(cells(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static View cell(PhotoDeviceActivity album, int i) {
        return cells(album.findViewById(R.id.asset_grid)).get(i);
    }

    /** The date headers shown; the grid keeps each header view as its filler's tag. */
    private static List<String> headers(ViewGroup grid) {
        List<String> out = new ArrayList<>();
        // Only direct children are checked; children whose tag is not a TextView, cells among
        // them, are skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof TextView) out.add(((TextView) tag).getText().toString());
        }
        return out;
    }

    /** The camera was asked for this file with a token. */
    private boolean fetched(String path) {
        // Both the exact path and a query that begins with access_token= must match the same
        // request.
        return cam.requests.stream().anyMatch(r -> r.path().equals(path) && r.query().startsWith("access_token="));
    }

    /** A finger's tap, down and up (the album filters only answer a pressed button). */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t and land at (1, 1) inside the view, so the view sees a
        // press followed by a click.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Presses the button with this label in the dialog shown last. */
    private static void press(String label) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
    }

    @Test
    public void browseTheCameraPageOfTheAlbumTab() throws Exception {
        savedCamera();
        MainActivity main = start(MainActivity.class);
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // Only the camera tab's discovery marks the saved camera online, so the test waits for
        // that before it switches to the album tab.
        tabs.getChildTabViewAt(2).performClick(); // the camera tab finds the saved camera online
        assertTrue(runUntil(() -> BaseFragment.mDatas.get(0).isOnline(), 20000));
        tabs.getChildTabViewAt(1).performClick();
        run(100);
        main.findViewById(R.id.album_tab_camera).performClick();
        run(100);
        ViewGroup grid = main.findViewById(R.id.asset_grid);
        assertTrue(runUntil(() -> cells(grid).size() == 4, 10000));
        // Four files on four days give four headers, newest first; the folder shows its frame
        // count and the video its length.
        assertEquals(List.of("June 04, 2023", "June 03, 2023", "June 02, 2023", "June 01, 2023"), headers(grid));
        assertTrue(texts(grid).contains("12")); // frames of the folder
        assertTrue(texts(grid).contains("00:02")); // the video's length
        // Each thumbnail has its own path: the picture itself, the video's cover under covers/,
        // and the folder's first frame.
        assertTrue(runUntil(() -> fetched("/media/IMG_230601120000.jpg") && fetched("/media/covers/VID_230603150000.jpg")
                && fetched("/media/TLS_230604100000/TLS_000000001.jpg"), 10000));
        // The image filter leaves the two pictures and their two days.
        tap(main.findViewById(R.id.button_img));
        assertTrue(runUntil(() -> cells(grid).size() == 2, 10000));
        assertEquals(List.of("June 02, 2023", "June 01, 2023"), headers(grid));
    }

    @Test
    public void previewAPhotoAndPlayAVideo() throws Exception {
        PhotoDeviceActivity album = listedCameraAlbum();
        cell(album, 2).performClick();
        GalleryActivity gallery = start(GalleryActivity.class, nextStarted());
        View play = gallery.findViewById(R.id.gallery_play);
        // Cell 2, the first picture, opens as page 3 of 4; the play button is hidden on a picture.
        assertEquals("3 / 4", ((TextView) gallery.findViewById(R.id.gallery_title)).getText().toString());
        assertEquals(View.GONE, play.getVisibility());
        ((ViewPager) gallery.findViewById(R.id.gallery_pager)).setCurrentItem(1);
        play.performClick();
        Intent player = nextStarted();
        // The player URL carries the token the app stored for this camera's SSID.
        String token = DeviceHTTPUtil.tokenBeanHashMap.get(cam.ssid).getAccess_token();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(cam.presentationUrl() + "media/VID_230603150000.mp4?access_token=" + token, player.getDataString());
        assertEquals("video/mp4", player.getType());
    }

    @Test
    public void openATimeLapseFolderAndSampleItsFrames() throws Exception {
        PhotoDeviceActivity album = listedCameraAlbum();
        cell(album, 0).performClick();
        Folder folder = start(Folder.class, nextStarted());
        TextView num = folder.findViewById(R.id.num_text);
        // Spaces are removed before comparing, so only the words and numbers matter.
        assertEquals("Total12photos,showing12photos", num.getText().toString().replace(" ", ""));
        folder.findViewById(R.id.btn_sample).performClick();
        Intent toSetting = nextStarted();
        FolderSetting setting = start(FolderSetting.class, toSetting);
        RecyclerView rows = setting.findViewById(R.id.id_recyclerview_horizontal);
        // Three sampling rows; row 1 is the half rate, and choosing it finishes FolderSetting.
        assertEquals(3, rows.getChildCount()); // all, 1/2, 1/5
        rows.getChildAt(1).performClick();
        assertTrue(setting.isFinishing());
        // The two activities were started separately, so the result is handed back to Folder by
        // hand.
        shadowOf(folder).receiveResult(toSetting, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        // Half of 12 frames leaves 6 shown, and the folder then requests frame 11's file from the
        // camera.
        assertEquals("Total12photos,showing6photos", num.getText().toString().replace(" ", ""));
        assertTrue(runUntil(() -> fetched("/media/TLS_230604100000/TLS_000000011.jpg"), 10000));
    }

    @Test
    public void deleteSelectedFilesAndAFolder() throws Exception {
        PhotoDeviceActivity album = listedCameraAlbum();
        cell(album, 1).performLongClick(); // selection mode, with the video checked
        run(300);
        cell(album, 1).performLongClick(); // and off again
        run(300);
        cell(album, 3).performLongClick(); // on, with this picture checked
        run(300);
        // The folder is added to the checked picture, so one delete covers a file and a folder.
        cell(album, 0).performClick();
        album.findViewById(R.id.btn_delete).performClick();
        press("Delete");
        assertTrue(runUntil(() -> cells(album.findViewById(R.id.asset_grid)).size() == 2, 10000));
        // The picture is deleted with a deleteMedia PUT, and the folder with a deleteFolder PUT
        // plus a request whose query starts with query=deleteFolder.
        assertTrue(cam.requests.stream().anyMatch(r -> r.method().equals("PUT") && r.body().equals("{\"deleteMedia\":\"IMG_230601120000\"}")));
        assertTrue(cam.requests.stream().anyMatch(r -> r.method().equals("PUT") && r.body().equals("{\"deleteFolder\":\"TLS_230604100000\"}")));
        assertTrue(cam.requests.stream().anyMatch(r -> String.valueOf(r.query()).startsWith("query=deleteFolder&access_token=")));
        // The camera's disk reflects it: the picture and the folder are gone, and the unchecked
        // video stays.
        assertFalse(new File(cam.mediaDir(), "IMG_230601120000.jpg").exists());
        assertFalse(new File(cam.mediaDir(), "TLS_230604100000").exists());
        assertTrue(new File(cam.mediaDir(), "VID_230603150000.mp4").exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "Deleting" is gone
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp") // all 31 time-lapse cells laid out
    public void checkingATimeLapseBeyondThirtyIsRefused() throws Exception {
        savedCamera();
        for (int i = 10; i < 40; i++) {
            // i from 10 to 39 makes 30 time-lapse videos, so with the original four the grid holds
            // 34 cells.
            Files.copy(new File(cam.mediaDir(), "VID_230603150000.mp4").toPath(), new File(cam.mediaDir(), "TLS_2306041000" + i + ".mp4").toPath());
        }
        PhotoDeviceActivity album = cameraAlbum();
        assertTrue(runUntil(() -> cells(album.findViewById(R.id.asset_grid)).size() == 34, 10000));
        tap(album.findViewById(R.id.button_tls));
        // The time-lapse filter leaves the 30 videos plus the time-lapse folder: 31 cells.
        assertTrue(runUntil(() -> cells(album.findViewById(R.id.asset_grid)).size() == 31, 10000));
        cell(album, 0).performLongClick(); // selection mode, with the newest checked
        run(300);
        // With cell 0 already checked, cells 1 to 29 bring the count to 30, and cell 30 is
        // refused.
        for (int i = 1; i < 31; i++) cell(album, i).performClick();
        assertTrue(((CompoundButton) cell(album, 29).findViewById(R.id.check_box)).isChecked());
        assertFalse(((CompoundButton) cell(album, 30).findViewById(R.id.check_box)).isChecked());
        for (Fragment f : album.getSupportFragmentManager().findFragmentByTag("fTag").getChildFragmentManager().getFragments())
            ((AlbumFragment_DateSort) f).notifyDataSetChanged(); // drawn again from the files
        run(300);
        assertFalse(((CompoundButton) cell(album, 30).findViewById(R.id.check_box)).isChecked());
    }

    /** The flat camera album's grid, once it lists all four. */
    private RecyclerView flatCameraAlbum() throws Exception {
        PhotoDeviceActivity activity = cameraAlbum();
        // shown in place of the tabs, as PhotoDeviceActivity's sort spinner would show it
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, new PhotoDeviceFragment()).commitNow();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertTrue(runUntil(() -> grid.getChildCount() == 4, 10000));
        return grid;
    }

    @Test
    public void theFlatCameraAlbumListsTheCameraFiles() throws Exception {
        // The flat list also shows the video's length.
        assertTrue(texts(flatCameraAlbum()).contains("00:02"));
    }

    @Test
    public void holdingAPictureInTheFlatAlbumLeavesItChecked() throws Exception {
        RecyclerView grid = flatCameraAlbum();
        View picture = grid.findViewHolderForAdapterPosition(2).itemView;
        long t = SystemClock.uptimeMillis();
        // The down event stays in flight while run(1000) passes the long-press timeout, so the
        // framework fires the long press itself; the up shares the same down time.
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        run(1000); // held past the long press: selection mode, with the picture checked
        picture.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        run(300);
        CheckBox box = picture.findViewById(R.id.check_box);
        // The release after the long press must not toggle the picture back off.
        assertTrue(box.getVisibility() == View.VISIBLE && box.isChecked());
    }

    @Test
    public void aFileNamedWithoutADateIsLeftOut() throws Exception {
        savedCamera();
        // A copy whose name carries no date: the date grid still lists four cells, and the flat
        // list must hold four rows.
        Files.copy(new File(cam.mediaDir(), "IMG_230601120000.jpg").toPath(), new File(cam.mediaDir(), "IMG_edit.jpg").toPath());
        PhotoDeviceActivity activity = listedCameraAlbum();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, new PhotoDeviceFragment()).commitNow();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertTrue(runUntil(() -> grid.getChildCount() == 4, 10000));
    }

    @Test
    public void aDeleteThatFindsTheCameraGoneShowsTheEmptyAlbum() throws Exception {
        PhotoDeviceActivity activity = cameraAlbum();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, new PhotoDeviceFragment()).commitNow();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertTrue(runUntil(() -> grid.getChildCount() == 4, 10000));
        grid.getChildAt(3).performLongClick(); // selection mode, with this picture checked
        run(300);
        // The camera stops only after selection mode is on, so the delete is what finds it
        // unreachable.
        cam.stop(); // the camera went out of reach
        BaseFragment.mDatas.get(0).setOnline(false);
        activity.findViewById(R.id.btn_delete).performClick();
        press("Delete");
        View empty = activity.findViewById(R.id.noImage_view);
        // The empty view shows and the progress dialog closes even though the camera never
        // answered.
        assertTrue(runUntil(() -> empty.getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing(), 10000));
    }

    @Test
    public void camerasWithoutMedia2AreListedFromMediaAndTheDetailsOfEachVideo() throws Exception {
        savedCamera();
        cam.noMedia2 = true;
        // The latch holds back the per-video details, so the video cell first reads 00:01 and
        // switches to 00:02 once the latch is released.
        cam.hold = new CountDownLatch(1); // the details come after the list is shown
        PhotoDeviceActivity album = cameraAlbum();
        assertTrue(runUntil(() -> cells(album.findViewById(R.id.asset_grid)).size() == 4, 10000));
        assertTrue(texts(cell(album, 1)).contains("00:01"));
        cam.hold.countDown();
        assertTrue(runUntil(() -> texts(cell(album, 1)).contains("00:02"), 10000));
        // The list came from /media/, and the details from a request for the video itself.
        assertTrue(fetched("/media/") && fetched("/media/VID_230603150000"));
    }

    /** Android creates DownloadService when the app starts it, and hands its binder to bindService. */
    private void downloadService() {
        // create and startCommand(0, 1) run the service as a start would; its binder is registered
        // for its ComponentName, so a later bindService from DownloadActivity receives it. This
        // has to happen before the activity starts.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
    }

    private static File downloaded(String name) {
        // Where downloads land on the phone: Pictures/aTLi/name.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "aTLi/" + name);
    }

    private boolean sameAsOnCamera(String name) {
        try {
            // A missing or partial file returns false rather than throwing, so runUntil keeps
            // waiting.
            return Arrays.equals(Files.readAllBytes(downloaded(name).toPath()), Files.readAllBytes(new File(cam.mediaDir(), name).toPath()));
        } catch (IOException e) {
            return false;
        }
    }

    /** Android's media store of pictures: what its media scanner was asked to scan. */
    public static class Scanned extends ContentProvider {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // One row per path the media scanner shadow saved; video URIs get no rows.
            for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
                if (uri.getPath().contains("/video/")) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Besides _data, mime_type and bucket_display_name, every other requested
                    // column is filled with the file's length.
                    row[i] = projection[i].equals("_data") ? path : projection[i].equals("mime_type") ? "image/jpeg"
                            : projection[i].equals("bucket_display_name") ? new File(path).getParentFile().getName() : new File(path).length();
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void downloadSelectedFilesToThePhone() throws Exception {
        PhotoDeviceActivity album = listedCameraAlbum();
        cell(album, 3).performLongClick();
        run(300);
        // Only the folder is checked, so the download is refused with a toast and nothing starts.
        cell(album, 0).performClick();
        album.findViewById(R.id.btn_download).performClick();
        assertEquals("Downloading a folder is not supported", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // Swapping the folder for cell 2 leaves the two pictures checked.
        cell(album, 0).performClick();
        cell(album, 2).performClick();
        album.findViewById(R.id.btn_download).performClick();
        Intent intent = nextStarted();
        downloadService();
        DownloadActivity downloads = start(DownloadActivity.class, intent);
        RecyclerView rows = downloads.findViewById(R.id.recycler_view);
        // Both files must match the camera byte for byte, and the completion phrase must split the
        // rows' text into three pieces, one finished row per picture.
        assertTrue(runUntil(() -> sameAsOnCamera("IMG_230601120000.jpg") && sameAsOnCamera("IMG_230602093000.jpg")
                && texts(rows).split("Download completed 100%").length == 3, 10000));
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        // Each finished file also leaves a notification whose title names it.
        assertTrue(titles.toString(), titles.stream().anyMatch(t -> t.contains("230601120000") && t.contains("Download completed")));
        assertTrue(titles.toString(), titles.stream().anyMatch(t -> t.contains("230602093000") && t.contains("Download completed")));
        // The provider is registered only after the downloads, so the phone page lists just the
        // two scanned pictures.
        Robolectric.setupContentProvider(Scanned.class, "media");
        album.findViewById(R.id.album_tab_phone).performClick();
        run(100);
        assertTrue(runUntil(() -> cells(album.findViewById(R.id.asset_grid)).size() == 2, 10000));
    }

    private static View row(RecyclerView rows, int i, int id) {
        return rows.getChildAt(i).findViewById(id);
    }

    @Test
    public void pauseResumeAndCancelDownloads() throws Exception {
        PhotoDeviceActivity album = listedCameraAlbum();
        cell(album, 3).performLongClick();
        run(300);
        cell(album, 2).performClick();
        cell(album, 1).performClick();
        // Checked in the order cells 3, 2 and 1, so the rows show the older picture, the other
        // picture and then the video.
        cam.hold = new CountDownLatch(1); // the camera sends half of each file, then waits
        album.findViewById(R.id.btn_download).performClick();
        Intent intent = nextStarted();
        downloadService();
        DownloadActivity downloads = start(DownloadActivity.class, intent);
        RecyclerView rows = downloads.findViewById(R.id.recycler_view);
        // one file at a time: the first is half there, the others wait
        assertTrue(runUntil(() -> rows.getChildCount() == 3 && texts(rows.getChildAt(0)).contains("Downloading 50%"), 10000));
        // Row 0 is paused and row 1 cancelled while the latch holds both; releasing it lets the
        // video finish.
        row(rows, 0, R.id.download_pause).performClick();
        row(rows, 1, R.id.download_cancel).performClick();
        cam.hold.countDown();
        assertTrue(runUntil(() -> sameAsOnCamera("VID_230603150000.mp4") && texts(rows).contains("Download completed 100%"), 10000));
        // The cancelled row is removed; the paused row stays at 50%, with exactly half of its file
        // on disk and nothing written for the cancelled picture.
        assertEquals(2, rows.getChildCount());
        assertTrue(texts(rows.getChildAt(0)).contains("Paused 50%"));
        assertEquals(new File(cam.mediaDir(), "IMG_230601120000.jpg").length() / 2, downloaded("IMG_230601120000.jpg").length());
        assertFalse(downloaded("IMG_230602093000.jpg").exists());
        // The same button now resumes, and the file completes to match the camera.
        row(rows, 0, R.id.download_pause).performClick(); // Resume
        assertTrue(runUntil(() -> sameAsOnCamera("IMG_230601120000.jpg") && texts(rows.getChildAt(0)).contains("Download completed 100%"), 10000));
    }

    @Test
    public void downloadsScreenClosedBeforeTheServiceAnswers() {
        downloadService();
        // The activity is created and destroyed before the service's binder reaches it; the test
        // passes if no exception is thrown.
        Robolectric.buildActivity(DownloadActivity.class).create().destroy();
    }

    @Test
    public void downloadsAskForTheNotificationPermission() throws Exception {
        grantAll();
        // Notifications alone are denied, so the activity asks for exactly that permission.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        downloadService();
        DownloadActivity downloads = start(DownloadActivity.class); // as a download's notification opens it
        String[] asked = shadowOf(downloads).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked);
        // Reporting a denial shows a dialog with the img_notify picture, and Cancel then finishes
        // the activity.
        downloads.onRequestPermissionsResult(shadowOf(downloads).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED}); // the user says no
        ImageView picture = ShadowDialog.getLatestDialog().findViewById(R.id.image_view);
        assertEquals(R.drawable.img_notify, shadowOf(picture.getDrawable()).getCreatedFromResId());
        press("Cancel");
        assertTrue(downloads.isFinishing());
    }
}
