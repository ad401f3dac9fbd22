/*
 * Runs a local media album screen that loads device photos and videos in the background, shows the
 * folder named "photo" in a grid, and lets the user check items, preview them, share them or
 * delete them. A radio group picks the media kind, which initializeArgument turns into mFunction;
 * initMediaRead then starts a MediaReadTask whose onScanCallback fills mAlbumFolders and
 * mCheckedList and binds the grid. The grid's view calls back into the try and click methods here,
 * and the gallery and conversion tasks report through the Callback methods. Finished results go
 * through ThumbnailBuildTask to sResult, and cancels go to sCancel. The static hooks and the
 * gallery's static fields are shared with other screens, so they must be set before each use and
 * are cleared by finish.
 */
package com.valterix.camera.album.app.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.valterix.camera.R;
import com.valterix.camera.album.Action;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.AlbumFolder;
import com.valterix.camera.album.Filter;
import com.valterix.camera.album.api.widget.Widget;
import com.valterix.camera.album.app.Contract;
import com.valterix.camera.album.app.album.data.MediaReadTask;
import com.valterix.camera.album.app.album.data.MediaReader;
import com.valterix.camera.album.app.album.data.PathConvertTask;
import com.valterix.camera.album.app.album.data.ThumbnailBuildTask;
import com.valterix.camera.album.app.gallery.GalleryActivity_local;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.camera.album.util.AlbumUtils;
import com.valterix.camera.album.widget.LoadingDialog;
import com.valterix.camera.fragment.BaseFragment;
import com.valterix.log.L;
import com.valterix.tools.ShareUtil;
import com.valterix.utils.DeviceTools;
import com.valterix.utils.FileUtils;
import com.bigkoo.alertview.AlertView;
import com.yanzhenjie.mediascanner.MediaScanner;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local album screen: reads media through MediaReadTask, shows the folder named "photo", and
 * handles checking, preview, share and delete. The static filters and actions are cleared by
 * finish(), which onDestroy calls, so callers must set them again before each use.
 */
public class AlbumFragment_local
        extends BaseFragment implements Contract.AlbumPresenter, MediaReadTask.Callback, GalleryActivity_local.Callback, PathConvertTask.Callback, ThumbnailBuildTask.Callback {
    /**
     * Static hooks shared with the caller: the three filters are passed to every MediaReader built
     * here, and the two actions receive the final list or a cancel message before finish nulls
     * them all.
     */
    public static Filter<Long> sSizeFilter;
    public static Filter<String> sMimeFilter;
    public static Filter<Long> sDurationFilter;
    public static Action<ArrayList<AlbumFile>> sResult;
    public static Action<String> sCancel;
    /**
     * Root view from onCreateView; onResume builds the album view on it, so it must be inflated
     * before the first resume.
     */
    View view;
    /**
     * Delete confirmation dialog, created lazily by deleteAlert and dropped in onStop so the next
     * delete builds a new one.
     */
    AlertView alertView;
    /**
     * Media kind for reading and for limit messages: 0 images, 1 videos, 2 all, 3 the kind of the
     * fourth radio button, as mapped in initializeArgument.
     */
    private int mFunction;
    private Widget mWidget;
    private boolean mHasCamera;
    private int mColumnCount;
    /**
     * Choice mode: 1 keeps checking open until complete, 2 returns a result as soon as one item is
     * picked; any other value reaches an AssertionError.
     */
    private int mChoiceMode;
    private int mLimitCount;
    private int mQuality;
    private long mLimitDuration;
    private long mLimitBytes;
    private boolean mFilterVisibility;
    private LoadingDialog mLoadingDialog;
    private FolderDialog mFolderDialog;
    private List<AlbumFolder> mAlbumFolders;
    private ArrayList<AlbumFile> mCheckedList;
    /**
     * Index into mAlbumFolders of the folder now bound to the grid; index 0 is treated as the
     * folder that every new file is also added to.
     */
    private int mCurrentFolder;
    private ArrayList<AlbumFile> mAlbumFiles;
    private MediaScanner mMediaScanner;
    private Contract.AlbumView mView;
    private RadioGroup rb_album_show_type;
    private MediaReadTask mMediaReadTask;
    private PopupMenu mCameraPopupMenu;
    private View noImagebg;
    /**
     * True until onResume has set up the album view once for the current view; onCreateView sets
     * it back to true for a new view.
     */
    private boolean initFlag = true;
    /**
     * Request code checked in onActivityResult; a result other than RESULT_OK for it becomes a
     * cancel.
     */
    private static final int CODE_ACTIVITY_NULL = 0x1;

    public AlbumFragment_local() {
    }

    /**
     * Returns the album view in use; onResume replaces it with a new AlbumView_local on the first
     * resume after each onCreateView.
     */
    public Contract.AlbumView getmView() {
        return mView;
    }

    /**
     * A view set here before the first resume after onCreateView is overwritten by onResume.
     */
    public void setmView(Contract.AlbumView mView) {
        this.mView = mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.v("[inpage:" + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]");
        this.key = "AlbumFragment_local";
        initFlag = true;
        view = inflater.inflate(R.layout.album_fragment_album_dark_local, container, false);
        noImagebg = view.findViewById(R.id.noImage_view);
        rb_album_show_type = (RadioGroup) view.findViewById(R.id.rb_album_show_type);
        // Reloads the media only for changes the user made by tapping, so a check set in code does
        // not start a second read.
        rb_album_show_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton rb_check = (RadioButton) rb_album_show_type.findViewById(checkedId);
                // isPressed is false when the check was changed in code, for example on restore,
                // so those changes are ignored.
                if (!rb_check.isPressed()) {

                    return;
                }
                L.v("checkid:" + checkedId);
                // Arguments must be rebuilt first so the new mFunction for the tapped button
                // reaches the read task.
                initializeArgument();
                initMediaRead();

            }
        });
        L.v(" 权限问题");
        // Starts each new view with the shared flag true; onKeyDownChild only consumes keys when
        // deleteAlert has set it false.
        AlbumFile.isDisabledChecked = true;

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        System.out.println("AlbumFragment_onResume");
        // Setup order matters: initializeArgument creates mWidget and the limits before setupViews
        // and setTitle use them, and the read starts only after the view shows its loading state.
        if (initFlag) {
            initializeArgument();
            mView = new AlbumView_local(view, getActivity(), this);
            mView.setupViews(mWidget, mColumnCount, mHasCamera, mChoiceMode);
            mView.setTitle(mWidget.getTitle());
            mView.setCompleteDisplay(false);
            mView.setLoadingDisplay(true);
            initMediaRead();
            initFlag = false;
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        L.v(" AlbumFragment_local 权限正确");

    }

    /**
     * Starts a fresh background read with an empty list, the current static filters and mFunction;
     * the result arrives in onScanCallback. mMediaReadTask keeps only the latest task.
     */
    protected void initMediaRead() {

        ArrayList<AlbumFile> albumFiles = new ArrayList<>();
        MediaReader mediaReader = new MediaReader(oThis, sSizeFilter, sMimeFilter, sDurationFilter, mFilterVisibility);
        mMediaReadTask = new MediaReadTask(mFunction, albumFiles, mediaReader, this);
        mMediaReadTask.execute();

    }

    @Override
    public void onPermissionDenied(int requestCode) {
        L.v("权限失败");


    }

    @Override
    public void setArguments(Bundle args) {
        // A fragment restored by the FragmentManager gets its arguments before it has a view.
        if (rb_album_show_type != null) initializeArgument();
        super.setArguments(args);

    }


    /**
     * Derives the read settings from the checked radio button and resets every limit to its fixed
     * value; rb_album_show_type must already be set, as the caller checks in setArguments.
     */
    private void initializeArgument() {
        mWidget = Widget.newDarkBuilder(getContext())
                .title("123")
                .build();
        L.v("initializeArgument:" + rb_album_show_type.getCheckedRadioButtonId());
        // Example: with the video button checked, mFunction becomes 1; with no button checked the
        // id matches no case and the default gives 2, all media.
        switch (rb_album_show_type.getCheckedRadioButtonId()) {
            case R.id.button_all:
                mFunction = 2;

                break;
            case R.id.button_img:
                mFunction = 0;
                break;
            case R.id.button_tls:
                mFunction = 3;
                break;
            case R.id.button_vid:
                mFunction = 1;
                break;
            default:
                mFunction = 2;
                break;
        }

        mChoiceMode = 1;
        mColumnCount = 3;
        mHasCamera = false;
        mLimitCount = 30;
        mQuality = 1;
        // Both limits are stored as long but set from Integer.MAX_VALUE, about 2.1 billion.
        mLimitDuration = Integer.MAX_VALUE;
        mLimitBytes = Integer.MAX_VALUE;
        mFilterVisibility = false;


    }


    /**
     * Forwards the change to the album view, then drops a folder dialog that is hidden so
     * clickFolderSwitch builds a new one for the new configuration; a showing dialog is kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mView.onConfigurationChanged(newConfig);

        if (mFolderDialog != null && !mFolderDialog.isShowing()) {
            mFolderDialog = null;
        }
    }

    /**
     * Receives the read result: clears the task reference, sets the complete button by choice
     * mode, stores the folders and the checked files, then binds the folder named "photo" if there
     * is one.
     */
    @Override
    public void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles)

    {

        mMediaReadTask = null;
        switch (mChoiceMode) {
            case 1: {
                mView.setCompleteDisplay(true);
                break;
            }
            case 2: {
                mView.setCompleteDisplay(false);
                break;
            }
            default:
                throw new AssertionError("This should not be the case.");
        }
        mView.setLoadingDisplay(false);
        mAlbumFolders = albumFolders;
        mCheckedList = checkedFiles;
        boolean isOK = false;
        int i = 0;
        // The loop stops at the first folder named "photo", so i holds its index afterwards; with
        // no match i ends at the folder count and isOK stays false.
        for (i = 0; i < mAlbumFolders.size(); i++) {
            Log.v("相册=", mAlbumFolders.get(i).getName() + "");
            if (TextUtils.equals("photo", mAlbumFolders.get(i).getName())) {

                // The empty-image background is shown when the "photo" folder exists but holds no
                // files.
                if (mAlbumFolders.get(i).getAlbumFiles().size() > 0) {

                    noImagebg.setVisibility(View.GONE);


                } else {

                    noImagebg.setVisibility(View.VISIBLE);

                }
                isOK = true;
                break;

            }
        }
        if (isOK) {
            showFolderAlbumFiles(i);
            // Example: with 4 checked files and a limit of 30 the subtitle reads "4/30".
            int checkedCount = mCheckedList.size();
            mView.setCheckedCount(checkedCount);
            mView.setSubTitle(checkedCount + "/" + mLimitCount);

        } else {
            L.v("相册为空！");
            noImagebg.setVisibility(View.VISIBLE);
            // With no "photo" folder, an empty folder with a blank name is bound so the grid shows
            // nothing.
            AlbumFolder albumFolder = new AlbumFolder();
            albumFolder.setName("");
            this.mView.bindAlbumFolder(albumFolder);

        }
        mView.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CODE_ACTIVITY_NULL: {
                if (resultCode != Activity.RESULT_OK)
                    callbackCancel();
                break;
            }
        }
    }

    /**
     * Builds the folder dialog from the current folders on first use; picking an entry makes it
     * the current folder and binds it to the grid.
     */
    @Override
    public void clickFolderSwitch() {


        if (mFolderDialog == null) {
            mFolderDialog = new FolderDialog(getContext(), mWidget, mAlbumFolders, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    mCurrentFolder = position;
                    showFolderAlbumFiles(mCurrentFolder);

                }
            });
        }
        if (!mFolderDialog.isShowing()) {
            mFolderDialog.show();
        }

    }

    /**
     * Binds the folder at position and records it as current; position must be a valid index into
     * mAlbumFolders.
     */
    private void showFolderAlbumFiles(int position) {
        mCurrentFolder = position;
        AlbumFolder albumFolder = mAlbumFolders.get(position);
        mView.bindAlbumFolder(albumFolder);
    }

    private void takePicture() {
        // For a folder other than 0, the parent directory is taken from the folder's first file,
        // which requires that folder to hold at least one file.
        if (mCurrentFolder == 0) {
            AlbumUtils.randomJPGPath();
        } else {

            File imageFile = new File(mAlbumFolders.get(mCurrentFolder).getAlbumFiles().get(0).getPath());
            AlbumUtils.randomJPGPath(imageFile.getParentFile());
        }
    }

    private void takeVideo() {
        if (mCurrentFolder == 0) {
            AlbumUtils.randomMP4Path();
        } else {

            File imageFile = new File(mAlbumFolders.get(mCurrentFolder).getAlbumFiles().get(0).getPath());
            AlbumUtils.randomMP4Path(imageFile.getParentFile());
        }
    }


    @Override
    public void onConvertStart() {
        showLoadingDialog();
        mLoadingDialog.setMessage(R.string.album_converting);
    }

    @Override
    public void onConvertCallback(AlbumFile albumFile) {
        albumFile.setChecked(!albumFile.isDisable());
        if (albumFile.isDisable()) {
            if (mFilterVisibility)
                addFileToList(albumFile);
            else
                mView.toast(getString(R.string.album_take_file_unavailable));
        } else
            addFileToList(albumFile);
        dismissLoadingDialog();
    }

    /**
     * Puts a new file at the front of the current folder and, when that folder is not 0, also at
     * the front of folder 0, then adds it to the checked list. In choice mode 2 the result is
     * returned at once.
     */
    private void addFileToList(AlbumFile albumFile) {
        if (mCurrentFolder != 0) {
            AlbumFolder allFolder = mAlbumFolders.get(0);
            List<AlbumFile> allAlbumFileList = allFolder.getAlbumFiles();
            if (allAlbumFileList.size() > 0) {
                allAlbumFileList.add(0, albumFile);
            } else
                allAlbumFileList.add(albumFile);
        }
        AlbumFolder albumFolder = mAlbumFolders.get(mCurrentFolder);
        List<AlbumFile> albumFileList = albumFolder.getAlbumFiles();
        // An empty folder is bound again as a whole, while a non-empty one only reports one
        // inserted item, at 1 when a camera item sits first and at 0 otherwise.
        if (albumFileList.isEmpty()) {
            albumFileList.add(albumFile);
            mView.bindAlbumFolder(albumFolder);
        } else {
            albumFileList.add(0, albumFile);
            mView.notifyInsertItem(mHasCamera ? 1 : 0);
        }
        mCheckedList.add(albumFile);
        int checkedCount = mCheckedList.size();
        mView.setCheckedCount(checkedCount);
        mView.setSubTitle(checkedCount + "/" + mLimitCount);
        switch (mChoiceMode) {
            case 1: {
                break;
            }
            case 2: {
                callbackResult();
                break;
            }
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    @Override
    public void tryCheckItem(CompoundButton check, int position) {
        Log.v("相册", "选择了图片" + check.isChecked() + position);
        AlbumFolder currentFolder = mAlbumFolders.get(mCurrentFolder);
        List<AlbumFile> currentFolderAlbumFiles = mAlbumFolders.get(mCurrentFolder).getAlbumFiles();
        AlbumFile albumFile = mAlbumFolders.get(mCurrentFolder).getAlbumFiles().get(position);
        if (check.isChecked()) {
            // At the limit the checkbox is reverted and a plural toast shown. Only functions 0 to
            // 3 have a message (3, time-lapse videos, the video one); others throw.
            if (mCheckedList.size() >= mLimitCount) {
                int message;
                switch (mFunction) {
                    case 0: {
                        message = R.plurals.album_check_image_limit;
                        break;
                    }
                    case 3:
                    case 1: {
                        message = R.plurals.album_check_video_limit;
                        break;
                    }
                    case 2: {
                        message = R.plurals.album_check_album_limit;
                        break;
                    }
                    default:
                        throw new AssertionError("This should not be the case.");
                }
                mView.toast(getResources().getQuantityString(message, mLimitCount, mLimitCount));
                check.setChecked(false);
            } else {
                albumFile.setChecked(true);
                mCheckedList.add(albumFile);
                setCheckedCount();
            }
        } else {
            albumFile.setChecked(false);
            // remove matches by equals, so the same file object that was added is taken off the
            // list.
            mCheckedList.remove(albumFile);
            setCheckedCount();
        }

    }

    private void setCheckedCount() {
        int checkedCount = mCheckedList.size();
        mView.setCheckedCount(checkedCount);
    }

    /**
     * In choice mode 1 opens the gallery on the tapped item; in mode 2 checks that item and
     * returns the result at once.
     */
    @Override
    public void tryPreviewItem(int position) {
        Log.v("#", "我跳了");
        switch (mChoiceMode) {
            case 1: {

                AlbumFile albumFile = mAlbumFolders.get(mCurrentFolder).getAlbumFiles().get(position);

                Log.v("#", "我跳了");
                // The gallery reads its data from these static fields, so they must be set before
                // startActivity, and sCallback routes its changes back to onPreviewChanged,
                // onPreviewComplete and onDeleteItem.
                GalleryActivity_local.sAlbumFiles = mAlbumFolders.get(mCurrentFolder).getAlbumFiles();
                GalleryActivity_local.sCheckedCount = mCheckedList.size();
                GalleryActivity_local.sCurrentPosition = position;
                GalleryActivity_local.sCallback = AlbumFragment_local.this;
                Intent intent = new Intent(getContext(), GalleryActivity_local.class);
                intent.putExtra("KEY_INPUT_WIDGET", mWidget);
                intent.putExtra("KEY_INPUT_FUNCTION", mFunction);
                intent.putExtra("KEY_INPUT_LIMIT_COUNT", 6);
                startActivity(intent);
                break;
            }
            case 2: {
                AlbumFile albumFile = mAlbumFolders.get(mCurrentFolder).getAlbumFiles().get(position);
                albumFile.setChecked(true);
                mView.notifyItem(position);
                mCheckedList.add(albumFile);
                setCheckedCount();
                callbackResult();
                break;
            }
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    @Override
    public void tryPreviewChecked() {
        if (mCheckedList.size() > 0) {
            Log.v("#", "我跳了");
            for (int i = 0; i < mCheckedList.size(); i++) {
                String mPath = mCheckedList.get(i).getPath();
                System.out.println("打印地址=" + mCheckedList.get(i).getPath());
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                oThis.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{mPath});
                updateMediaStore(oThis, mPath);
            }
            initMediaRead();

        }

    }

    /**
     * Shares the checked files through a chooser, after a check on the connected Wi-Fi name that
     * stops sharing on API 28 and below.
     */
    @Override
    public void tryShare() {
        String ssid = DeviceTools.getWIFISSID(oThis);

        L.v("当前连接的WIFI:" + ssid);
        // When the SSID is non-empty, starts with the prefix shown and the device runs API 28 or
        // lower, an error dialog is shown in place of sharing.
        if (!TextUtils.isEmpty(ssid) && ssid.startsWith("aTLi") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            showWifiError(true);
            return;
        }
        if (mCheckedList.size() > 0) {
            Log.v("#", "调用了分享功能");
            Intent sharingIntent;

            if (mCheckedList.size() == 1) {
                Log.v("#", "调用了分享一个");
                sharingIntent = new Intent(Intent.ACTION_SEND);
                // Media type 1 is treated as an image; any other type is shared as video.
                if (mCheckedList.get(0).getMediaType() == 1) {
                    sharingIntent.setType("image/*");
                } else {
                    sharingIntent.setType("video/*");
                }
            } else {
                Log.v("#", "调用了分享多个");
                sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                int localimgCount = 0;
                int localimgCountvideo = 0;
                for (int k = 0; k < mCheckedList.size(); k++) {
                    if (mCheckedList.get(k).getMediaType() == 1) {
                        localimgCount++;
                    } else {
                        localimgCountvideo++;
                    }
                }
                sharingIntent.setType("image/*");
                // Example: 3 videos and no images give "video/mp4"; 2 images and 1 video give a
                // toast and no share.
                if (localimgCount == 0 && localimgCountvideo > 0) {
                    sharingIntent.setType("video/mp4");
                }
                if (localimgCount > 0 && localimgCountvideo == 0) {
                    sharingIntent.setType("image/*");
                }
                if (localimgCount > 0 && localimgCountvideo > 0) {
                    Toasty.info(oThis, getString(R.string.PhotosAndVideosCanNotBeSharedTogether)).show();
                    return;
                }

            }

            ArrayList<Uri> files = new ArrayList<Uri>();
            for (int k = 0; k < mCheckedList.size(); k++) {

                String photoPath = mCheckedList.get(k).getPath();
                File file = new File(photoPath);
                // Read and write grants are added so the receiving app can open the file URIs
                // built by ShareUtil.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri uri = ShareUtil.getFileUri(oThis, file);

                files.add(uri);

            }

            // If no app can handle the intent, nothing is started and no message is shown.
            if (sharingIntent.resolveActivity(oThis.getPackageManager()) != null) {
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // ACTION_SEND takes one URI in EXTRA_STREAM while ACTION_SEND_MULTIPLE takes a
                // list, so the extra is chosen by the same count that chose the action.
                if (mCheckedList.size() == 1) {
                    sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, files.get(0));
                } else {
                    sharingIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, files);
                }

                oThis.startActivity(Intent.createChooser(sharingIntent, "分享"));
            }
        } else {

            Toasty.info(oThis, getString(R.string.please_select_item_to_share)).show();
        }

    }

    @Override
    public void download() {

    }

    /**
     * Asks for confirmation before deleting; with no checked files only a toast is shown.
     */
    @Override
    public void delete() {
        if (mCheckedList.size() > 0) {
            deleteAlert();
        } else {

            Toasty.info(oThis, getString(R.string.no_select)).show();
        }

    }

    /**
     * Makes the media index see a changed file: from API 19 it scans the path and broadcasts a
     * scan intent with the URI the scan returns; below that it broadcasts a media-mounted intent
     * for the file's parent folder.
     */
    public void updateMediaStore(Context context, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            //通知更新相册
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    context.sendBroadcast(mediaScanIntent);
                }
            });
        } else {
            // 如果api <19
            String path = new File(filePath).getParent();
            File file = new File(path);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file.getAbsoluteFile())));
        }

    }

    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        if (!AlbumFile.isDisabledChecked) {
            empty();
            ((AlbumView_local) mView).initSelectButton();
            return true;
        }

        return false;
    }

    /**
     * Called when the gallery finishes; returns the current checked list through the thumbnail
     * task.
     */
    @Override
    public void onPreviewComplete() {
        callbackResult();
    }

    @Override
    public void onPreviewChanged(AlbumFile albumFile) {
        // indexOf returns -1 when the file is not in the current folder.
        int position = mAlbumFolders.get(mCurrentFolder).getAlbumFiles().indexOf(albumFile);

        // 显示相机项时，position + 1。
        if (mHasCamera)
            position++;
        mView.notifyItem(position);
        if (albumFile.isChecked()) {
            if (!mCheckedList.contains(albumFile))
                mCheckedList.add(albumFile);
        } else {
            if (mCheckedList.contains(albumFile))
                mCheckedList.remove(albumFile);
        }
        setCheckedCount();
    }

    @Override
    public void onDeleteItem(String path) {
        L.v("onDeleteItem:" + path);
        updateMediaStore(oThis, path);
        initMediaRead();
    }


    @Override
    public void complete() {
        // With nothing checked, a function-specific toast is shown instead of a result. Only
        // functions 0 to 3 have one (3, time-lapse videos, the video one).
        if (mCheckedList.isEmpty()) {
            int message;
            switch (mFunction) {
                case 0: {
                    message = R.string.album_check_image_little;
                    break;
                }
                case 3:
                case 1: {
                    message = R.string.album_check_video_little;
                    break;
                }
                case 2: {
                    message = R.string.album_check_album_little;
                    break;
                }
                default:
                    throw new AssertionError("This should not be the case.");
            }
            mView.toast(message);
        } else
            callbackResult();
    }

    /**
     * The checked list is null until the first read finishes, hence the guard.
     */
    @Override
    public void empty() {
        if (mCheckedList != null)
            mCheckedList.clear();
    }

    /**
     * Cancels a running read, allowing interruption, then reports a cancel, which also clears the
     * static hooks.
     */
    public void onBackPressed() {

        if (mMediaReadTask != null)
            mMediaReadTask.cancel(true);
        callbackCancel();
    }

    /**
     * Builds thumbnails for the checked files in the background; the task reports to
     * onThumbnailStart and then onThumbnailCallback.
     */
    private void callbackResult() {
        new ThumbnailBuildTask(getContext(), mCheckedList, this).execute();
    }

    @Override
    public void onThumbnailStart() {
        showLoadingDialog();
        mLoadingDialog.setMessage(R.string.album_thumbnail);
    }

    @Override
    public void onThumbnailCallback(ArrayList<AlbumFile> albumFiles) {
        if (sResult != null)
            sResult.onAction(albumFiles);
        dismissLoadingDialog();
        finish();
    }

    /**
     * The message is sent only when sCancel is set; finish runs either way.
     */
    private void callbackCancel() {
        if (sCancel != null)
            sCancel.onAction("User canceled.");
        finish();
    }

    /**
     * Creates the dialog once, styled by mWidget, and shows it only if hidden, so repeated calls
     * do not stack dialogs.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext());
            mLoadingDialog.setupViews(mWidget);
        }
        if (!mLoadingDialog.isShowing())
            mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }


    /**
     * Nulls only the static filters and actions; the fragment itself stays open.
     */
    public void finish() {
        sSizeFilter = null;
        sMimeFilter = null;
        sDurationFilter = null;
        sResult = null;
        sCancel = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (alertView != null) {
            alertView.dismiss();
            alertView = null;
        }

        System.out.println("AlbumFragment_onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Not at stop: the gallery preview stops this fragment and still delivers its result.
        finish();
        System.out.println("AlbumFragment_onDestroy");

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.out.println("AlbumFragment_onLowMemory");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.out.println("AlbumFragment_onDetach");
    }

    /**
     * Shows the delete confirmation, building it on first use; the click handler reads
     * mCheckedList when the button is pressed, not when the dialog is built.
     */
    public void deleteAlert() {

        if (alertView == null) {
            alertView = new AlertView(null, getString(R.string.Confirm_to_delete), getString(R.string.cancel), null, new String[]{getString(R.string.delete_str)}, oThis, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 0:
                            // Position 0 is the delete button: each checked file is deleted by
                            // media type (2 as video, 1 as picture, other types only rescanned),
                            // then the album is reloaded, and onScanCallback replaces mCheckedList
                            // with the new checked files.
                            if (mCheckedList.size() > 0) {
                                // Clearing the shared flag puts the screen in the state where
                                // onKeyDownChild consumes the next key.
                                AlbumFile.isDisabledChecked = false;
                                ((AlbumView_local) (mView)).initSelectButton();
                                Log.v("#", "我跳了");
                                for (int i = 0; i < mCheckedList.size(); i++) {
                                    String mPath = mCheckedList.get(i).getPath();
                                    AlbumFile mAlbumFile = mCheckedList.get(i);
                                    System.out.println("打印地址=" + mPath);
                                    if (mAlbumFile.getMediaType() == 2) {
                                        FileUtils.deleteVideo(mPath, oThis);

                                    } else if (mAlbumFile.getMediaType() == 1) {
                                        FileUtils.deletePicture(mPath, oThis);

                                    }
                                    updateMediaStore(oThis, mPath);

                                }

                                initMediaRead();
                            }
                            break;

                        case 1:
                            alertView.dismiss();
                            break;
                    }
                }
            });
        }
        alertView.show();
        alertView.setCancelable(true);
    }

    /**
     * Shows a dialog telling the user that sharing is blocked on this network; IsCancelable sets
     * whether a touch outside closes it.
     */
    private void showWifiError(boolean IsCancelable) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(oThis, R.style.dialog);
        final View view = getLayoutInflater().inflate(R.layout.dialog_error_wifi, null);
        builder.setView(view);
        final AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(IsCancelable);
        TextView title = view.findViewById(R.id.title);
        title.setText(getString(R.string.Attention));
        TextView content = view.findViewById(R.id.content);
        content.setText(getString(R.string.AP_not_share));

        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView download = view.findViewById(R.id.download);
        TextView cancel = view.findViewById(R.id.cancel);

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The second button closes the dialog and opens the system Wi-Fi settings, whose
                // activity class name differs before and after API 11.
                mDialog.dismiss();
                Intent intent = new Intent();
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.setClassName("com.android.settings",
                            "com.android.settings.Settings$WifiSettingsActivity");
                } else {
                    intent.setClassName("com.android.settings",
                            "com.android.settings.wifi.WifiSettings");
                }
                oThis.startActivityForResult(intent, 1);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }
}
