/*
 * Shows a connected device's photos and videos in a date-grouped sticky-header grid, and lets the
 * user check items to preview, download or delete them. showDeviceMedia hands one AlbumFolder to a
 * StickyGridAdapter. The adapter's click, check and long-press listeners call back into
 * tryPreviewItem, tryCheckItem and the selection toggle, and all of them index that same folder's
 * file list. Checked files collect in mCheckedList; finishing a selection runs ThumbnailBuildTask,
 * whose callback passes the list to the static sResult and then clears the static result, cancel
 * and filter hooks through finish. Selection mode is kept in the static flag
 * AlbumFile.isDisabledChecked, which initSelectButton flips and onResume resets.
 */
package com.valterix.camera.album.app.album;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.adapter.StickyGridAdapter;
import com.valterix.camera.album.Action;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.AlbumFolder;
import com.valterix.camera.album.Filter;
import com.valterix.camera.album.api.widget.Widget;
import com.valterix.camera.album.app.Contract;
import com.valterix.camera.album.app.album.data.MediaReadTask;
import com.valterix.camera.album.app.album.data.PathConvertTask;
import com.valterix.camera.album.app.album.data.ThumbnailBuildTask;
import com.valterix.camera.album.app.gallery.Folder;
import com.valterix.camera.album.app.gallery.GalleryActivity;
import com.valterix.camera.album.impl.OnCheckedClickListener;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.camera.album.impl.OnLongClickListener;
import com.valterix.camera.album.widget.ColorProgressBar;
import com.valterix.camera.album.widget.LoadingDialog;
import com.valterix.camera.fragment.BaseFragment;
import com.valterix.log.L;
import com.valterix.utils.DeviceOnlinePosition;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the album presenter for its layout and receives callbacks from the media read, path
 * conversion and thumbnail tasks, from GalleryActivity, and from its own delete and download
 * buttons.
 */
public class AlbumFragment_DateSort extends BaseFragment implements Contract.AlbumPresenter, MediaReadTask.Callback, GalleryActivity.Callback, PathConvertTask.Callback, ThumbnailBuildTask.Callback, View.OnClickListener {

    private static final int CODE_PERMISSION_STORAGE = 1;
    /**
     * The only request code that onActivityResult reacts to.
     */
    private static final int CODE_ACTIVITY_NULL = 1;

    private MediaReadTask mMediaReadTask;
    /**
     * mCheckedList holds the files checked in the current selection. It stays null until
     * onScanCallback or showDeviceMedia sets it, so empty() guards against null.
     */
    private ArrayList<AlbumFile> mAlbumFiles;

    protected ArrayList<AlbumFile> mCheckedList;

    private LoadingDialog mLoadingDialog;

    private Widget mWidget;


    /**
     * The folder the grid currently shows. Positions from the adapter's listeners index its file
     * list.
     */
    AlbumFolder albumFolder;

    private FolderDialog mFolderDialog;
    /**
     * Index into mAlbumFolders. addFileToList and onPreviewChanged use it to find the folder being
     * worked on.
     */
    private int mCurrentFolder;
    private LinearLayout mLayoutLoading;
    private ColorProgressBar mProgressBar;
    private TextView selectButton;
    private View toolbar_view;
    public View noImagebg;
    protected RadioGroup rb_album_show_type;
    private Button mBtnDelete;
    private Button mBtnDownload;

    private StickyGridHeadersGridView gvImage;
    /**
     * Set only by onScanCallback. It stays null when the grid is fed through showDeviceMedia.
     */
    private List<AlbumFolder> mAlbumFolders;
    private StickyGridAdapter adapter;

    private TextView deviceAlbumButton;
    private TextView localAlbumButton;


    private TextView titleTextView;


    public DeviceBean deviceBean;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        L.v("[inpage:" + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]");
        System.out.println("AlbumFragment_onCreateView");
        // The size check guards only the empty case; DeviceOnlinePosition.mDeviceOnlinePosition
        // must still be a valid index. A device that is offline leaves deviceBean null, and the
        // SSID label then keeps its layout text.
        if (mDatas.size() > 0 && mDatas.get(DeviceOnlinePosition.mDeviceOnlinePosition).isOnline()) {
            deviceBean = mDatas.get(DeviceOnlinePosition.mDeviceOnlinePosition);
        }
        View view = inflater.inflate(R.layout.album_fragment_album_dark_date, container, false);
        TextView ssid = view.findViewById(R.id.ssid);
        if (deviceBean != null) {
            // Keeps the text after the first dash, e.g. "CAM-1234" gives "1234". With no dash,
            // indexOf returns -1, the start becomes 0, and the whole SSID is shown.
            ssid.setText(deviceBean.getWifiSsid().substring(deviceBean.getWifiSsid().indexOf("-") + 1));
        }
        TextView etName = view.findViewById(R.id.etName);
        // 提示布局。
        noImagebg = view.findViewById(R.id.noImage_view);
        // 展示所有相片和视频。
        gvImage = (StickyGridHeadersGridView) view.findViewById(R.id.asset_grid);
        // 删除按钮。
        mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
        // 下载按钮。
        mBtnDownload = (Button) view.findViewById(R.id.btn_download);
        // 加载中、正在扫描提示布局。
        mLayoutLoading = (LinearLayout) view.findViewById(R.id.layout_loading);
        // 加载中小提示。
        mProgressBar = (ColorProgressBar) view.findViewById(R.id.progress_bar);
        // 选择按钮。
        selectButton = (TextView) view.findViewById(R.id.button_select);
        toolbar_view = view.findViewById(R.id.toolbar_view);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the old checks before toggling, so leaving or entering selection mode
                // never keeps earlier picks.
                empty();
                initSelectButton();
            }
        });


        mBtnDelete.setOnClickListener(this);
        mBtnDownload.setOnClickListener(this);


        mItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                tryPreviewItem(position);
            }
        };
        mCheckedClickListener = new OnCheckedClickListener() {
            @Override
            public void onCheckedClick(CompoundButton checkView, int position) {
                tryCheckItem(checkView, position);
            }
        };
        mLongClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view, int position) {
                // As the select button: checks from before don't carry over, unseen, to the next selection.
                empty();
                initSelectButton();
                boolean checked = AlbumFile.isDisabledChecked;
                return false;
            }
        };

        rb_album_show_type = view.findViewById(R.id.rb_album_show_type);
        rb_album_show_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reacts only to a button the user is pressing, so a programmatic setChecked on
                // the group does not reload the media.
                if (!((RadioButton) rb_album_show_type.findViewById(checkedId)).isPressed()) {
                    return;
                }
                L.v("checkid:" + checkedId);
                initializeArgument();
                initMediaRead();
            }
        });
        L.v("class initializeArgument");
        // Must run after rb_album_show_type is found, because initializeArgument reads its checked
        // id.
        initializeArgument();
        return view;
    }




    /**
     * Each call flips selection mode. While isDisabledChecked is true the call enters the mode: it
     * shows the toolbar and turns the select button into a visible cancel button. Otherwise it
     * hides both again.
     */
    public void initSelectButton() {
        if (AlbumFile.isDisabledChecked) {
            selectButton.setText(getString(R.string.cancel));
            selectButton.setVisibility(View.VISIBLE);
            toolbar_view.setVisibility(View.VISIBLE);
        } else {
            selectButton.setText(getString(R.string.select));
            selectButton.setVisibility(View.GONE);
            toolbar_view.setVisibility(View.GONE);
        }
        // The flag is flipped after the views are set, and the grid is refreshed afterwards so it
        // redraws with the new value.
        AlbumFile.isDisabledChecked = !AlbumFile.isDisabledChecked;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    public void notifyDataSetChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    protected void initMediaRead() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared flag so the next select tap or long-press enters selection mode. The
        // toolbar and button views are not changed here.
        AlbumFile.isDisabledChecked = true;
        System.out.println("AlbumFragment_onResume");

    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Once storage access is granted, reading starts through initMediaRead.
        initMediaRead();
    }

    @Override
    protected void onPermissionDenied(int requestCode) {
        // The dialog cannot be cancelled, so the user must press OK, which reports a cancel
        // through sCancel.
        new AlertDialog.Builder(getContext()).setCancelable(false).setTitle(R.string.album_title_permission_failed)
                .setTitle(R.string.album_title_permission_failed)
                .setMessage(R.string.album_permission_storage_failed_hint)
                .setPositiveButton(R.string.album_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbackCancel();
                    }
                })
                .show();
    }


    @Override
    public void setArguments(Bundle args) {
        // A fragment restored by the FragmentManager gets its arguments before it has a view.
        if (rb_album_show_type != null) initializeArgument();
        super.setArguments(args);
    }

    protected void initializeArgument() {
        // Rebuilds the dark widget on every call; showLoadingDialog and the gallery intent use
        // this widget.
        mWidget = Widget.newDarkBuilder(getContext()).title("123").build();
        L.v("initializeArgument:" + rb_album_show_type.getCheckedRadioButtonId());
        // 0: image, 1: video, 2: all, 3: time-lapse folders.
        switch (rb_album_show_type.getCheckedRadioButtonId()) {
            case R.id.button_vid:
                mFunction = 1;
                break;
            case R.id.button_img:
                mFunction = 0;
                break;
            case R.id.button_all:
                mFunction = 2;
                break;
            case R.id.button_tls:
                mFunction = 3;
                break;
            default:
                mFunction = 2;
                break;
        }
        // Sets multiple choice here. That keeps the choice-mode switches from hitting their
        // AssertionError, since an unset int field is 0 and matches neither mode.
        mChoiceMode = CHOICE_MODE_MULTIPLE;
        mColumnCount = 3;
        mHasCamera = false;
        mLimitCount = 30;
        mQuality = 1;
        mLimitDuration = Integer.MAX_VALUE;
        mLimitBytes = Integer.MAX_VALUE;
        mFilterVisibility = false;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops a dialog that is not showing, so the next clickFolderSwitch builds a fresh one for
        // the new configuration. A dialog that is showing is kept.
        if (mFolderDialog != null && !mFolderDialog.isShowing()) {
            mFolderDialog = null;
        }
    }

    @Override
    public void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles) {
        System.out.println("查询回来了哦");
        // The finished task is dropped, so onBackPressed no longer tries to cancel it.
        mMediaReadTask = null;

        switch (mChoiceMode) {
            case CHOICE_MODE_SINGLE:
            case CHOICE_MODE_MULTIPLE: {
                mAlbumFolders = albumFolders;
                mCheckedList = checkedFiles;
                // Expects at least one folder; get(0) fails on an empty list. Folder 0 is shown
                // only if it has files and some folder is named "html".
                if (!mAlbumFolders.get(0).getAlbumFiles().isEmpty()) {
                    boolean iscmd = false;
                    for (int i = 0; i < mAlbumFolders.size(); i++) {
                        Log.v("相册=", mAlbumFolders.get(i).getName() + "");
                        if (TextUtils.equals("html", mAlbumFolders.get(i).getName())) {
                            iscmd = true;
                            break;
                        }
                    }
                    if (iscmd) {
                        showFolderAlbumFiles(0);
                        mCheckedList.size();
                    }
                }
                break;
            }
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CODE_ACTIVITY_NULL:
                if (resultCode != Activity.RESULT_OK) callbackCancel();
                break;
        }
    }

    @Override
    public void clickFolderSwitch() {
        if (mFolderDialog == null) {
            // Built once with the folder list of that moment and then reused. Picking a row
            // records it as the current folder.
            mFolderDialog = new FolderDialog(getContext(), mWidget, mAlbumFolders, new OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    mCurrentFolder = position;
                    showFolderAlbumFiles(mCurrentFolder);
                }
            });
        }
        if (!mFolderDialog.isShowing()) {
            mFolderDialog.show();
        }
    }

    private void showFolderAlbumFiles(int position) {
        // Only records the index; get(position) throws if the index is outside mAlbumFolders.
        mCurrentFolder = position;
        AlbumFolder albumFolder = this.mAlbumFolders.get(position);
    }

    public void showDeviceMedia(AlbumFolder albumFolder) {
        // A null folder shows the empty hint and returns, leaving the old adapter and checks in
        // place. An empty folder shows the hint but still gets a new, empty adapter.
        if (albumFolder == null) {
            noImagebg.setVisibility(View.VISIBLE);
            return;
        } else {
            if (albumFolder != null && albumFolder.getAlbumFiles().size() <= 0) {
                noImagebg.setVisibility(View.VISIBLE);
            } else {
                noImagebg.setVisibility(View.GONE);
            }
        }
        mMediaReadTask = null;

        switch (mChoiceMode) {
            case CHOICE_MODE_SINGLE:
            case CHOICE_MODE_MULTIPLE: {
                // Every new folder starts with a fresh checked list, so checks never carry over
                // between folders.
                mCheckedList = new ArrayList<AlbumFile>();
                this.albumFolder = albumFolder;
                adapter = new StickyGridAdapter(oThis, albumFolder != null ? this.albumFolder.getAlbumFiles() : null, mItemClickListener, mCheckedClickListener, mLongClickListener);
                gvImage.setAdapter(adapter);
                break;
            }
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    public void setCheckedCount(int count) {
        boolean checked = AlbumFile.isDisabledChecked;
    }

    private void setCheckedCount() {
        // Passes the current size of mCheckedList to setCheckedCount(int).
        setCheckedCount(mCheckedList.size());
    }

    @Override
    public void onConvertStart() {
        // The dialog is shown first because showLoadingDialog creates mLoadingDialog on first use,
        // and setMessage needs it to exist.
        showLoadingDialog();
        mLoadingDialog.setMessage(R.string.album_converting);
    }

    @Override
    public void onConvertCallback(AlbumFile albumFile) {
        // A converted file is checked unless it is disabled. A disabled file is added only when
        // mFilterVisibility is set, which initializeArgument turns off, so with these settings it
        // is dropped.
        albumFile.setChecked(!albumFile.isDisable());
        if (albumFile.isDisable()) {
            if (mFilterVisibility) {
                addFileToList(albumFile);
            }
        } else {
            addFileToList(albumFile);
        }
        dismissLoadingDialog();
    }

    private void addFileToList(AlbumFile albumFile) {
        // Example: with folder 2 current, the file goes to the front of folder 0 and of folder 2.
        // With folder 0 current it goes in once, since the next step covers it. Requires
        // mAlbumFolders from onScanCallback.
        if (mCurrentFolder != 0) { // Other folder.
            List<AlbumFile> currentList = mAlbumFolders.get(0).getAlbumFiles();
            if (currentList.size() > 0) {
                currentList.add(0, albumFile);
            } else {
                currentList.add(albumFile);
            }
        }

        List<AlbumFile> currentList = mAlbumFolders.get(mCurrentFolder).getAlbumFiles();
        // Both branches put the new file first; on an empty list add(0, x) and add(x) give the
        // same result.
        if (currentList.isEmpty()) {
            currentList.add(albumFile);
        } else {
            currentList.add(0, albumFile);
        }

        mCheckedList.add(albumFile);
        mCheckedList.size();

        // Single choice ends the selection at once through callbackResult. Multiple choice waits
        // for complete or onPreviewComplete.
        switch (mChoiceMode) {
            case CHOICE_MODE_SINGLE: {
                callbackResult();
                break;
            }
            case CHOICE_MODE_MULTIPLE: {
                break;
            }
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    /**
     * Try to check the item or not.
     *
     * @param checkView view.
     * @param position  position of item.
     */
    @Override
    public void tryCheckItem(CompoundButton checkView, int position) {
        Log.v("相册", "选择了图片");
        // The position indexes albumFolder, the same list showDeviceMedia gave the adapter.
        AlbumFile albumFile = albumFolder.getAlbumFiles().get(position);
        if (checkView.isChecked()) {
            // At mLimitCount, which is 30, the view and the file are unchecked again and nothing is
            // added. Only functions 0 to 3 pass this switch. Any other value throws.
            if (mCheckedList.size() >= mLimitCount) {
                // 0: image, 1: video, 2: all, 3: time-lapse.
                switch (mFunction) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        break;
                    default:
                        throw new AssertionError("This should not be the case.");
                }
                checkView.setChecked(false);
                albumFile.setChecked(false);
            } else {
                albumFile.setChecked(true);
                mCheckedList.add(albumFile);
                setCheckedCount();
            }
        } else {
            albumFile.setChecked(false);
            // Removal matches by equals, so a file missing from the list leaves it unchanged.
            mCheckedList.remove(albumFile);
            setCheckedCount();
        }
    }

    @Override
    public void tryPreviewItem(int currentPosition) {
        Log.v("#", "我跳了");
        switch (mChoiceMode) {
            case CHOICE_MODE_SINGLE: {
                // In single choice a tap selects the item and goes straight to the thumbnail
                // result.
                AlbumFile albumFile = albumFolder.getAlbumFiles().get(currentPosition);
                albumFile.setChecked(true);
                mCheckedList.add(albumFile);
                setCheckedCount();
                callbackResult();
                break;
            }
            case CHOICE_MODE_MULTIPLE: {
                AlbumFile albumFile = albumFolder.getAlbumFiles().get(currentPosition);
                // Media type 3 marks a folder.
                if (albumFile.getMediaType() == 3) {
                    L.v("这是文件夹！");
                    Intent intent = new Intent(getContext(), Folder.class);
                    // The receiving activity must read the same "devicBean" key, spelled as it is
                    // here.
                    intent.putExtra("devicBean", deviceBean);
                    intent.putExtra("folderFile", albumFile);
                    startActivity(intent);
                    return;
                }


                // The file list goes to GalleryActivity by reference through static fields rather
                // than intent extras. sCallback = this sends the gallery's toggles, deletes and
                // completion back to onPreviewChanged, onDeleteItem and onPreviewComplete.
                GalleryActivity.sAlbumFiles = albumFolder.getAlbumFiles();
                GalleryActivity.sCheckedCount = mCheckedList.size();
                GalleryActivity.sCurrentPosition = currentPosition;
                GalleryActivity.sCallback = this;
                Log.v("#", "我跳了");
                Intent intent = new Intent(getContext(), GalleryActivity.class);
                intent.putExtra(KEY_INPUT_WIDGET, mWidget);
                intent.putExtra(KEY_INPUT_FUNCTION, mFunction);
                // The gallery gets a fixed limit of 6, not mLimitCount.
                intent.putExtra(KEY_INPUT_LIMIT_COUNT, 6);
                intent.putExtra("devicBean", deviceBean);
                // onActivityResult handles only CODE_ACTIVITY_NULL, so this request code 2 is not
                // acted on there; the gallery reports back through sCallback.
                startActivityForResult(intent, 2);
                break;
            }
            default:
                throw new AssertionError("This should not be the case.");
        }
    }


    @Override
    public void tryPreviewChecked() {
        if (mCheckedList.size() > 0) {
            for (int i = 0; i < mCheckedList.size(); i++) {
                String path = mCheckedList.get(i).getPath();
            }
            // With at least one file checked, this hands over to initMediaRead; with none it does
            // nothing.
            initMediaRead();
        }
    }


    public void updateMediaStore(Context context, String filePath) {
        // 把文件插入到系统图库
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            context.sendBroadcast(mediaScanIntent);

                        }
                    });
        } else {

            String relationDir = new File(filePath).getParent();
            File file = new File(relationDir);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file.getAbsoluteFile())));
        }
    }

    ////////////////////// GalleryActivity callback. //////////////////////

    @Override
    public void onPreviewComplete() {
        // Finishing in the gallery delivers the current mCheckedList the same way complete does.
        callbackResult();
    }

    @Override
    public void onPreviewChanged(AlbumFile albumFile) {
        // Device media shown by showDeviceMedia has no scan result; its preview pages albumFolder.
        List<AlbumFile> currentSearched = (mAlbumFolders != null ? mAlbumFolders.get(mCurrentFolder) : albumFolder).getAlbumFiles();
        int indexOf = currentSearched.indexOf(albumFile);
        if (albumFile.isChecked()) {
            // The contains checks keep mCheckedList free of duplicates and ignore a file that is
            // already removed, whatever order the gallery reports toggles in.
            if (!mCheckedList.contains(albumFile)) {
                mCheckedList.add(albumFile);
            }
        } else {
            if (mCheckedList.contains(albumFile)) {
                mCheckedList.remove(albumFile);
            }
        }
        setCheckedCount();
    }

    @Override
    public void onDeleteItem(String localPath) {
        L.v("onDeleteItem:" + localPath);
        // Needs the static mInterface to be set before the gallery reports a delete. The path
        // passed on is an empty string, not localPath.
        mInterface.onDeleteItem("");
    }

    @Override
    public void complete() {
        // With nothing checked this does nothing for functions 0 to 3. Any other function throws.
        if (mCheckedList.isEmpty()) {
            // 0: image, 1: video, 2: all, 3: time-lapse.
            switch (mFunction) {
                case 0:
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    throw new AssertionError("This should not be the case.");
            }
        } else {
            callbackResult();
        }
    }

    @Override
    public void empty() {
        if (mCheckedList != null) {
            mCheckedList.clear();
        }
    }

    public void onBackPressed() {
        // cancel(true) may interrupt a read already running; after this, the cancel is reported
        // through sCancel.
        if (mMediaReadTask != null) mMediaReadTask.cancel(true);
        callbackCancel();
    }


    /**
     * Created in onCreateView and given to each StickyGridAdapter built by showDeviceMedia.
     */
    private OnItemClickListener mItemClickListener;
    private OnLongClickListener mLongClickListener;
    private OnCheckedClickListener mCheckedClickListener;

    /**
     * Neither value is 0, so a choice mode that was never set falls into the AssertionError
     * branches.
     */
    protected static final int CHOICE_MODE_SINGLE = 0x02;
    protected static final int CHOICE_MODE_MULTIPLE = 0x01;

    protected static final String KEY_INPUT_FUNCTION = "KEY_INPUT_FUNCTION";
    protected static final String KEY_INPUT_WIDGET = "KEY_INPUT_WIDGET";
    protected static final String KEY_INPUT_LIMIT_COUNT = "KEY_INPUT_LIMIT_COUNT";
    /**
     * Album function, options.
     */
    public int mFunction;

    /**
     * Album choice mode, single and multiple.
     */
    private int mChoiceMode;
    /**
     * Number of grid columns.
     */
    private int mColumnCount;
    /**
     * Has Camera button ?
     */
    private boolean mHasCamera;

    /**
     * 0：normal quality;
     * 1：High quality;
     * 2：original.
     */
    private int mQuality;
    /**
     * Filter out video larger than maxDuration seconds.
     */
    private long mLimitDuration;
    /**
     * Filter out files larger than maxBytes bytes.
     */
    private long mLimitBytes;
    /**
     * 是否需要显示筛选条件的width。
     */
    private boolean mFilterVisibility;

    /**
     * If you choice mode is multiple,select max cont.
     */
    private int mLimitCount;

    /**
     * Static hooks shared by every instance. finish clears all of them except mInterface, so a
     * caller must set them again for each selection.
     */
    public static Action<ArrayList<AlbumFile>> sResult;
    public static Action<String> sCancel;

    public static Filter<Long> sSizeFilter;
    public static Filter<String> sMimeFilter;
    public static Filter<Long> sDurationFilter;
    public static Interface mInterface;

    @Override
    public void tryShare() {

    }


    @Override
    public void download() {
        // With nothing checked this does nothing; otherwise it logs each checked path.
        if (mCheckedList.size() > 0) {
            for (int i = 0; i < mCheckedList.size(); i++) {
                Log.v("相机相册", mCheckedList.get(i).getPath());
            }


        }
    }

    @Override
    public void delete() {
        // With nothing checked this does nothing; otherwise it logs each checked path.
        if (mCheckedList.size() > 0) {
            for (int i = 0; i < mCheckedList.size(); i++) {
                Log.v("相机相册", mCheckedList.get(i).getPath());
            }


        }
    }


    public void playVideo(AlbumFile albumFile) {
    }

    private void callbackResult() {
        // Thumbnails are built for the checked list: onThumbnailStart shows the dialog, then
        // onThumbnailCallback delivers the result.
        new ThumbnailBuildTask(getContext(), mCheckedList, this).execute();
    }

    @Override
    public void onThumbnailStart() {
        showLoadingDialog();
        mLoadingDialog.setMessage(R.string.album_thumbnail);
    }

    @Override
    public void onThumbnailCallback(ArrayList<AlbumFile> thumbPathList) {
        // sResult may already be null, for example after finish has run once, and then the list is
        // dropped. The dialog is still dismissed and the hooks cleared.
        if (sResult != null) {
            sResult.onAction(thumbPathList);
        }
        dismissLoadingDialog();
        finish();
    }

    private void callbackCancel() {
        if (sCancel != null) {
            // Passes the fixed message "User canceled." to sCancel, if one is set.
            sCancel.onAction("User canceled.");
        }
    }


    private void showLoadingDialog() {
        // Created once and reused. Needs mWidget, so initializeArgument must have run first.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext());
            mLoadingDialog.setupViews(mWidget);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        // Safe to call when no dialog was ever made or it is already closed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }


    /**
     * Does not close the fragment; it only clears the static filter, result and cancel hooks.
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
        System.out.println("AlbumFragment_onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here, not at stop: the gallery preview stops this fragment and still delivers
        // its result through sResult.
        finish();
        System.out.println("AlbumFragment_onDestroy");

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.out.println("AlbumFragment_onLowMemory");
    }


    /**
     * Implemented by whoever sets the static mInterface. onDeleteItem calls it when the gallery
     * deletes an item.
     */
    public interface Interface {
        /**
         * 删除单张
         *
         * @param localpath 当前删除item路径
         */
        void onDeleteItem(String localpath);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.out.println("AlbumFragment_onDetach");
    }


    @Override
    public void onClick(View view) {
        // Matches by view identity against the two toolbar buttons; any other view is ignored.
        if (view == mBtnDelete) {
            delete();
        } else if (view == mBtnDownload) {
            download();
        }
    }

    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        L.v("我收到了返回键2");
        // Returns false, so the key press is left for other handlers.
        return false;
    }
}
