/*
 * Robolectric tests drive the album tab's phone page through MainActivity and
 * GalleryActivity_local, using real files written under a redirected external storage. The @Before
 * method points external storage at the parent of Pictures and clears FileProvider's cache so
 * share URIs are built from that directory. It also registers the Media provider under "media" so
 * the album's queries list those files, and adds an activity that accepts ACTION_SEND and
 * ACTION_SEND_MULTIPLE. Each test writes files with file() or downloads(), opens the album, and
 * acts through helpers that find grid cells, wait for a new adapter after a reload, and press
 * dialog buttons.
 */
package com.valterix.camera.album;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.Request;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.valterix.camera.AppTest;
import com.valterix.camera.R;
import com.valterix.camera.adapter.StickyGridAdapter;
import com.valterix.camera.album.app.album.AlbumFragment_local;
import com.valterix.camera.album.app.album.AlbumFragment_local_DateSort;
import com.valterix.camera.album.app.gallery.GalleryActivity_local;
import com.valterix.camera.fragment.PhotoDeviceFragment_DateSort;
import com.valterix.camera.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Stream;

/** The album tab's phone page: Pictures/aTLi by date, preview, select, share, delete, folders, pages. */
@Config(qualifiers = "h1200dp") // every row of the grid laid out
public class PhoneAlbumTest extends AppTest {

    /** Android's MediaStore as far as the album asks: the .jpg and .mp4 files on external storage. */
    public static class Media extends ContentProvider {
        /**
         * Builds a MatrixCursor with exactly the caller's columns by walking the whole external
         * storage tree; RowBuilder.add(name, value) drops any column not requested. A URI whose
         * path contains "/video/" lists .mp4 files as video/mp4, and any other URI lists .jpg
         * files as image/jpeg. date_added is in seconds, so a lastModified of 1700000000123 ms
         * becomes 1700000000. duration is 5000 on every row, pictures included. Selection,
         * arguments and sort order are ignored, so the album itself must filter and order what it
         * gets.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            String kind = uri.getPath().contains("/video/") ? ".mp4" : ".jpg";
            MatrixCursor cursor = new MatrixCursor(columns);
            // Files.walk holds open directory handles, so the stream is closed by
            // try-with-resources; any I/O failure is rethrown unchecked because query cannot
            // declare checked exceptions.
            try (Stream<Path> paths = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
                paths.map(Path::toFile).filter(f -> f.getName().endsWith(kind)).forEach(f -> {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    row.add("_data", f.getPath()).add("bucket_display_name", f.getParentFile().getName())
                            .add("mime_type", kind.equals(".mp4") ? "video/mp4" : "image/jpeg")
                            .add("date_added", f.lastModified() / 1000).add("_size", f.length()).add("duration", 5000);
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as started; inserts, updates and deletes do
         * nothing, so deleted files vanish only from disk and the next walk no longer finds them.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Set by openAlbum or by the rotation test; grid is reassigned each time runUntil finds it,
     * and every cell helper reads through it.
     */
    private MainActivity main;
    private StickyGridHeadersGridView grid;

    @Before
    public void phone() throws Exception {
        // On a phone Pictures lies in external storage, where FileProvider's roots point.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Storage becomes the parent of the Pictures directory found above, so a relative path
        // "Pictures/aTLi/x.jpg" given to file() lands inside that Pictures directory.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Robolectric.setupContentProvider(Media.class, "media");
        // Another app takes shared pictures and videos.
        ComponentName target = new ComponentName("com.example.share", "com.example.share.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addAction(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        grantAll();
    }

    /** A picture or video at path under external storage. */
    private static File file(String path) throws Exception {
        // Paths are resolved against the redirected storage; mkdirs creates the folder, and 1000
        // zero bytes give each file a size and a modification time.
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[1000]);
        return f;
    }

    /** The camera's downloads as the grid shows them: TLS video and picture of 16 Mar, picture 15, video 14. */
    private File[] downloads() throws Exception {
        // This file sits outside aTLi, so the default folder never shows it;
        // switchFolderShowsItsFiles selects it through the folder list. The returned array follows
        // the grid order, so files[i] is cell(i).
        file("Pictures/Other/IMG_240101000000.jpg");
        return new File[]{file("Pictures/aTLi/TLS_240316120000.mp4"), file("Pictures/aTLi/IMG_240316093000.jpg"),
                file("Pictures/aTLi/IMG_240315101500.jpg"), file("Pictures/aTLi/VID_240314080000.mp4")};
    }

    /** From the app's start, the tab "album". */
    private void openAlbum() {
        // Tab 1 is the album; runUntil polls for up to 10000 ms and sets grid as a side effect
        // once the grid has an adapter, then run(500) lets layout finish.
        main = start(MainActivity.class);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        assertTrue(runUntil(() -> (grid = main.findViewById(R.id.asset_grid)) != null && grid.getAdapter() != null, 10000));
        run(500);
    }

    /** Does what the user does, then waits until the album has read its files again. */
    private void reread(Runnable action) {
        // The album installs a new adapter object when it reloads, so a change of identity marks
        // the reload; an action that reloads nothing fails the assertion after 10 s.
        Object before = grid.getAdapter();
        action.run();
        assertTrue(runUntil(() -> grid.getAdapter() != before, 10000));
        run(500);
    }

    /** The grid's cells, or with headers the texts of its date headers, top to bottom. */
    private List<Object> grid(boolean headers) {
        // Only laid-out children are inspected, which is why the class asks for an h1200dp screen.
        // Headers come from StickyGridHeadersGridView.getHeaderAt(i), trimmed; cells are the first
        // children that carry a StickyGridAdapter.ViewHolder tag.
        List<Object> found = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            if (headers && grid.getHeaderAt(i) != null) found.add(texts(grid.getHeaderAt(i)).trim());
            if (!headers && v.getTag() instanceof StickyGridAdapter.ViewHolder) found.add(v);
        }
        return found;
    }

    private View cell(int i) {
        // The index counts cells only, with headers skipped, so cell(1) is the second picture or
        // video on screen.
        return (View) grid(false).get(i);
    }

    private boolean checked(int i) {
        CheckBox box = cell(i).findViewById(R.id.check_box);
        // A box hidden outside selection mode counts as unchecked even if its checked state is
        // still set.
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }

    private void longPress(int i) {
        // A long press enters selection mode with this cell checked, or leaves it and drops the
        // checks.
        cell(i).performLongClick();
        run(300);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        run(300);
    }

    private void filter(int id) {
        RadioButton button = main.findViewById(id);
        // The album's filter buttons act only while pressed, so the press state is set before the
        // click, and reread then waits for the reload.
        button.setPressed(true);
        reread(button::performClick);
    }

    /** Presses the button labelled text in the dialog shown last. */
    private static void answer(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // The label is the assertion message, so a missing button names itself; performClick
        // returns true only when a listener ran.
        assertTrue(text, button != null && button.performClick());
    }

    /**
     * The content URI prefix FileProvider gives files in Pictures/aTLi under its "external" root;
     * the share tests append file names to it.
     */
    private static final String SHARED = "content://com.valterix.camera/external/Pictures/aTLi/";

    @Test
    public void browseByDateNewestFirstWithFilters() throws Exception {
        downloads();
        openAlbum();
        // Four files give three day headers, newest first; the first day holds the time-lapse
        // video and a picture.
        assertEquals(List.of("Mar 16, 2024", "Mar 15, 2024", "Mar 14, 2024"), grid(true));
        assertEquals(4, grid(false).size());
        // Cell 0 is the time-lapse video, which shows its duration; cell 1 is a picture and hides
        // it.
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.tv_duration).getVisibility());
        assertEquals(View.GONE, cell(1).findViewById(R.id.tv_duration).getVisibility());
        // The picture's own thumbnail, through the album's loader.
        Request thumbnail = (Request) cell(1).findViewById(R.id.iv_album_content_image).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(runUntil(thumbnail::isComplete, 10000));

        // Pictures only: two cells over two days. Videos only: the time-lapse and the plain video.
        // Time-lapse only: one cell. "All" restores four.
        filter(R.id.button_img);
        assertEquals(List.of("Mar 16, 2024", "Mar 15, 2024"), grid(true));
        assertEquals(2, grid(false).size());
        filter(R.id.button_vid);
        assertEquals(List.of("Mar 16, 2024", "Mar 14, 2024"), grid(true));
        filter(R.id.button_tls);
        assertEquals(1, grid(false).size());
        filter(R.id.button_all);
        assertEquals(4, grid(false).size());
    }

    @Test
    public void previewPagesAndGoesBack() throws Exception {
        downloads();
        openAlbum();
        // Cell 1 starts GalleryActivity_local; the title is the 1-based position over the count,
        // so page index 2 reads "3 / 4".
        cell(1).performClick();
        GalleryActivity_local gallery = start(GalleryActivity_local.class, nextStarted());
        TextView title = gallery.findViewById(R.id.gallery_title);
        assertEquals("2 / 4", title.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.gallery_pager)).setCurrentItem(2);
        assertEquals("3 / 4", title.getText().toString());
        gallery.findViewById(R.id.gallery_back).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void selectShareDeleteAndLeave() throws Exception {
        File[] files = downloads();
        onWifi("aTLi-P123456"); // no stop from Android 10 on
        openAlbum();
        // Selection starts on cell 1, the select button turns into "Cancel", and a plain click on
        // cell 2 adds it.
        longPress(1);
        assertEquals("Cancel", ((TextView) main.findViewById(R.id.button_select)).getText().toString());
        cell(2).performClick();
        assertTrue(checked(1) && checked(2) && !checked(0));

        click(R.id.btn_share);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(List.of(Uri.parse(SHARED + "IMG_240316093000.jpg"), Uri.parse(SHARED + "IMG_240315101500.jpg")),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // In this layout btn_preview opens the delete confirmation.
        click(R.id.btn_preview);
        reread(() -> answer("Delete"));
        // Only the two checked pictures are removed; the middle day had only one of them, so its
        // header goes.
        assertFalse(files[1].exists() || files[2].exists());
        assertTrue(files[0].exists() && files[3].exists());
        assertEquals(List.of("Mar 16, 2024", "Mar 14, 2024"), grid(true));

        // The back key is consumed and leaves selection mode: the toolbar hides and so do the
        // check boxes.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        run(300);
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_view).getVisibility());
        assertEquals(View.GONE, cell(0).findViewById(R.id.check_box).getVisibility());
    }

    @Test
    public void switchFolderShowsItsFiles() throws Exception {
        downloads();
        openAlbum();
        // Selection mode plus the video filter: the folder dialog counts only videos, so aTLi
        // lists two.
        longPress(0);
        filter(R.id.button_vid);
        click(R.id.btn_switch_dir);
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.album_folder_list);
        assertEquals("aTLi (2)", folders.getItemAtPosition(folders.getCount() - 1));
        ShadowDialog.getLatestDialog().dismiss();
        filter(R.id.button_all);
        click(R.id.btn_switch_dir);
        folders = ShadowDialog.getLatestDialog().findViewById(R.id.album_folder_list);
        int other = 0;
        while (!"Other (1)".equals(folders.getItemAtPosition(other))) other++;
        // Picking it reloads the grid with that folder's single file under its own day.
        folders.performItemClick(null, other, other);
        run(500);
        assertEquals(List.of("Jan 01, 2024"), grid(true));
        // In selection mode this button reads "Cancel"; leaving the mode makes the next click open
        // the preview instead of checking, and the gallery then spans only this folder.
        click(R.id.button_select);
        cell(0).performClick();
        assertEquals("1 / 1", texts(start(GalleryActivity_local.class, nextStarted()).findViewById(R.id.gallery_title)).trim());
    }

    @Test
    public void switchPagesAndOpenOnCameraWhenAsked() throws Exception {
        // "tab" 1 at the start: the album tab on the phone page, here with nothing saved yet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab", 1)).setup();
        main = controller.get();
        run(1000);
        assertEquals("No photos or videos yet\n", texts(main.findViewById(R.id.noImage_view)));
        // album_tab_camera swaps the child page to PhotoDeviceFragment_DateSort, and
        // album_tab_phone swaps it back.
        click(R.id.album_tab_camera);
        assertTrue(page() instanceof PhotoDeviceFragment_DateSort);
        click(R.id.album_tab_phone);
        assertTrue(page() instanceof AlbumFragment_local_DateSort);

        // The app asking again for "tab" 1 (singleTask) turns to the camera page, once.
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(0).performClick();
        // pause, newIntent and resume deliver the intent through onNewIntent to the running
        // activity.
        controller.pause().newIntent(new Intent(app, MainActivity.class).putExtra("tab", 1)).resume();
        run(500);
        assertTrue(page() instanceof PhotoDeviceFragment_DateSort);
        // The request is consumed after one use, so the flag is false once the page has turned.
        assertFalse(main.getToOnlineAlbum());
    }

    @Test
    public void phonePageComesBackAfterARotation() throws Exception {
        downloads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab", 1)).setup();
        run(500);
        // After recreate, controller.get() returns the new activity, so main and grid are looked
        // up again.
        controller.recreate(); // as a rotation: the pages come back from the saved state
        main = controller.get();
        assertTrue(runUntil(() -> (grid = main.findViewById(R.id.asset_grid)) != null && grid.getAdapter() != null, 10000));
        assertTrue(page() instanceof AlbumFragment_local_DateSort);
        assertEquals(4, grid(false).size());
    }

    private Fragment page() {
        // The tab fragment sits in contentLayout; its child manager holds the phone or camera page
        // in album_tab_content.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        return tab.getChildFragmentManager().findFragmentById(R.id.album_tab_content);
    }

    @Test
    public void oldFlatAlbumListsItsFolder() throws Exception {
        file("com.valterix.camera/photo/IMG_240315101500.jpg");
        file("com.valterix.camera/photo/VID_240314080000.mp4");
        file("Pictures/aTLi/IMG_240316093000.jpg");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // AlbumFragment_local is hosted alone in a bare AppCompatActivity; of the three files,
        // only the two in com.valterix.camera/photo are expected in its list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlbumFragment_local()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        assertTrue(runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000));
    }

    @Test
    @Config(qualifiers = "h3000dp") // all 31 time-lapse cells laid out
    public void oldFlatAlbumStopsAtThirtyTimeLapsesWithItsToast() throws Exception {
        file("com.valterix.camera/photo/IMG_240315101500.jpg");
        // i from 10 to 40 gives 31 time-lapse names, each with a two-digit suffix, so the list
        // holds 32 items with the picture.
        for (int i = 10; i <= 40; i++) file("com.valterix.camera/photo/TLS_2403151015" + i + ".mp4");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlbumFragment_local()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        assertTrue(runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 32, 10000));
        RadioButton tls = host.findViewById(R.id.button_tls);
        tls.setPressed(true);
        tls.performClick();
        // After the time-lapse filter, all 31 items must be present and laid out before each can
        // be clicked.
        assertTrue(runUntil(() -> list.getAdapter().getItemCount() == 31 && list.getChildCount() == 31, 10000));
        host.findViewById(R.id.button_select).performClick();
        run(300);
        for (int i = 0; i < 31; i++) list.findViewHolderForAdapterPosition(i).itemView.performClick();
        // The plural text for 30 appears as a toast, and position 30, the 31st, stays unchecked.
        assertEquals(app.getResources().getQuantityString(R.plurals.album_check_video_limit, 30, 30), ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(30).itemView.findViewById(R.id.check_box)).isChecked());
    }

    @Test
    public void shareOneKindAndNotOverTheCameraWifiOnOldPhones() throws Exception {
        downloads();
        openAlbum();
        // The long press checks cell 0 and the click unchecks it, so sharing with nothing checked
        // only shows a toast.
        longPress(0);
        cell(0).performClick();
        click(R.id.btn_share);
        assertEquals(app.getString(R.string.please_select_item_to_share), ShadowToast.getTextOfLatestToast());
        cell(0).performClick();
        // A video with a picture is refused with a toast, and no activity starts.
        cell(1).performClick();
        click(R.id.btn_share);
        assertEquals(app.getString(R.string.PhotosAndVideosCanNotBeSharedTogether), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        cell(1).performClick();
        click(R.id.btn_share);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.parse(SHARED + "TLS_240316120000.mp4"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Up to Android 9 the camera's Wi-Fi stops the share and offers the Wi-Fi settings.
        onWifi("aTLi-P123456");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 only around the click and restored in finally, so later code
        // sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            click(R.id.btn_share);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        answer(app.getString(R.string.albumui_wifi_settings));
        // The Wi-Fi settings button starts the settings screen, and no share follows it.
        assertEquals("com.android.settings.Settings$WifiSettingsActivity", nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void deleteOnlyTheSelectionAfterConfirmation() throws Exception {
        File[] files = downloads();
        openAlbum();
        longPress(1);
        // The first press checks cell 1, the second leaves selection mode, and the third checks
        // only cell 2.
        longPress(1); // leaving selection mode drops what was checked
        longPress(2);

        click(R.id.btn_preview);
        // Cancel keeps the file; the confirmed delete removes only files[2] and reloads the grid.
        answer(app.getString(R.string.cancel));
        assertTrue(files[2].exists());
        click(R.id.btn_preview);
        reread(() -> answer(app.getString(R.string.delete_str)));
        assertFalse(files[2].exists());
        assertTrue(files[0].exists() && files[1].exists() && files[3].exists());
        // The selection is empty after the delete, so the button only shows the no_select toast.
        click(R.id.btn_preview);
        assertEquals(app.getString(R.string.no_select), ShadowToast.getTextOfLatestToast());
    }
}
