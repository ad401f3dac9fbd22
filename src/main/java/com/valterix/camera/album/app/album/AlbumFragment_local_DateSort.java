/*
 * Shows the photos and videos of one media folder as a sticky-header grid, sorted newest first,
 * with a selection mode for sharing or deleting items. A radio group picks the media kind, and
 * initializeArgument turns that choice into mFunction. initMediaRead then starts a MediaReadTask,
 * and its result arrives in onScanCallback, which picks the folder named "aTLi", sorts it and
 * builds a StickyGridAdapter. Item clicks open GalleryActivity_local through static fields, and
 * checked files are kept in mCheckedList. The static flag AlbumFile.isDisabledChecked, flipped by
 * initSelectButton, tracks selection mode, and results leave through the static sResult and
 * sCancel actions that finish clears.
 */
package com.valterix.camera.album.app.album;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valterix.camera.R;
import com.valterix.camera.adapter.GridItem;
import com.valterix.camera.adapter.StickyGridAdapter;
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
import com.valterix.camera.album.impl.OnCheckedClickListener;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.camera.album.impl.OnLongClickListener;
import com.valterix.camera.album.widget.ColorProgressBar;
import com.valterix.camera.album.widget.LoadingDialog;
import com.valterix.camera.fragment.BaseFragment;
import com.valterix.log.L;
import com.valterix.tools.PerformenceAnalyser;
import com.valterix.tools.ShareUtil;
import com.valterix.utils.DeviceTools;
import com.valterix.utils.FileUtils;
import com.bigkoo.alertview.AlertView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.yanzhenjie.mediascanner.MediaScanner;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 内置相册界面
 */
public class AlbumFragment_local_DateSort extends BaseFragment implements Contract.AlbumPresenter, MediaReadTask.Callback, GalleryActivity_local.Callback, PathConvertTask.Callback, ThumbnailBuildTask.Callback , View.OnClickListener {
    /**
     * Left empty, so a call does nothing.
     */
    @Override
    public void download() {

    }
    /**
     * Orders album files newest first by their birth date string parsed as a long; sort applies it
     * before each adapter is built.
     */
    public class MyComparator implements Comparator<AlbumFile> {
        @Override
        public int compare(AlbumFile o1, AlbumFile o2) {
            int retVal;
            // A null first argument compares as equal. A null second argument, or a birth date
            // that is not a decimal long, throws, and sort catches that.
            if (o1 == null)
                return 0;

            // Subtracting o1 from o2 puts later dates first: with o1 at 2000 and o2 at 5000 the
            // result is 3000, which is positive, so o1 sorts after o2.
            long i = Long.parseLong(o2.getBirthDate()) - Long.parseLong(o1.getBirthDate());
            // The long difference is clamped rather than cast directly, because a cast keeps only
            // the low 32 bits. A difference of 4294967296 would become 0 and two different dates
            // would look equal, and 3000000000 would turn negative and reverse the order. Values
            // above Integer.MAX_VALUE become Integer.MAX_VALUE and values below -Integer.MAX_VALUE
            // become -Integer.MAX_VALUE, so the sign is kept.
            if (i > (long) Integer.MAX_VALUE) {
                retVal = Integer.MAX_VALUE;
            } else if (i < (long) -Integer.MAX_VALUE) {
                retVal = -Integer.MAX_VALUE;
            } else {
                retVal = (int) i;
            }
            return retVal;
        }

    }

    /**
     * Request code used when showWifiError opens the Wi-Fi settings screen; onActivityResult
     * reports a cancel for it when the result is not RESULT_OK.
     */
    private static final int CODE_ACTIVITY_NULL = 1;
    /**
     * Bottom toolbar container, shown only while selection mode is on (see initSelectButton).
     */
    private View              toolbar_view;
    /*底部工具栏*/
    private Button mBtnSwitchFolder;
    /**
     * onClick wires this button to delete, not to a preview.
     */
    private Button mBtnPreview;
    private Button mBtnShareView;

    private RecyclerView       mRecyclerView;
    private LoadingDialog      mLoadingDialog;
    private ColorProgressBar   mProgressBar;
    private LinearLayout       mLayoutLoading;

    private OnItemClickListener   mItemClickListener;
    private OnCheckedClickListener mCheckedClickListener;

    /**
     * Folders from the latest scan. mCurrentFolder indexes into this list, and grid positions
     * index that folder's file list.
     */
    private List<AlbumFolder> mAlbumFolders;
    /**
     * Files the user has checked. Every scan replaces it with the task's list, so it is null until
     * the first scan completes.
     */
    private ArrayList<AlbumFile> mCheckedList;
    private ArrayList<AlbumFile> mAlbumFiles;

    private StickyGridHeadersGridView gvImage;


    private View               noImagebg;

    /**
     * initializeArgument sets both limits to Integer.MAX_VALUE.
     */
    private long mLimitDuration;
    private long mLimitBytes;

    private Widget  mWidget;
    /**
     * Media kind chosen by the radio group: 0 for button_img, 1 for button_vid, 2 for button_all,
     * 3 for button_tls. It is passed to MediaReadTask and to GalleryActivity_local.
     */
    private int     mFunction;
    /**
     * With 1, a click on an item opens the gallery; with 2, the click checks the item and delivers
     * the selection at once. initializeArgument always sets 1, and any other value throws in the
     * switches.
     */
    private int     mChoiceMode;
    private int     mQuality;
    private boolean mHasCamera;
    private int     mColumnCount;
    private int     mLimitCount;
    private boolean mFilterVisibility;

    /**
     * Index of the folder shown in the grid; showFolderAlbumFiles and the folder dialog set it.
     */
    private int mCurrentFolder;


    private MediaReadTask mMediaReadTask;

    /**
     * Static filters and result actions supplied from outside; finish sets every one of them back
     * to null.
     */
    public static Filter<Long> sSizeFilter;
    public static Filter<String> sMimeFilter;
    public static Filter<Long> sDurationFilter;
    public static Action<ArrayList<AlbumFile>> sResult;
    public static Action<String> sCancel;
    private TextView selectButton;
    private RadioGroup rb_album_show_type;
    private View view;
    private FolderDialog mFolderDialog;
    private StickyGridAdapter adapter;
    private TextView titleTextView;
    private ArrayList<GridItem> fileInfo;
    private MediaScanner mMediaScanner;
    /**
     * True until the first onResume reads media; onCreateView sets it again so a new view gets a
     * fresh read.
     */
    private boolean initFlag=true;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Logs the file name and line number taken from stack frame 2.
        L.v("[inpage:" + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]");

        key = "AlbumFragment_local";
        initFlag=true;
        view = inflater.inflate(R.layout.album_fragment_album_dark_local_date, container, false);



        noImagebg = view.findViewById(R.id.noImage_view);
        gvImage = (StickyGridHeadersGridView) view.findViewById(R.id.asset_grid);
        rb_album_show_type = view.findViewById(R.id.rb_album_show_type);


        // Only a button the user actually pressed causes a reload. isPressed is false when the
        // check comes from setChecked, as in the default selection below, so that check does not
        // start a second read alongside onResume.
        rb_album_show_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) rb_album_show_type.findViewById(checkedId);
                if (!rb.isPressed()) {
                    return;
                }
                L.v("checkid:" + checkedId);
                // The argument reset must come first because it turns the newly checked button
                // into mFunction, which initMediaRead passes to the task.
                initializeArgument();
                initMediaRead();
            }
        });

        // With nothing checked yet, All is checked before onResume calls initializeArgument, so
        // the first read uses function 2.
        if (rb_album_show_type.getCheckedRadioButtonId() == -1) {
            RadioButton rb = (RadioButton) rb_album_show_type.findViewById(R.id.button_all);
            rb.setChecked(true);
        }


        mProgressBar = (ColorProgressBar) view.findViewById(R.id.progress_bar);
        selectButton = (TextView) view.findViewById(R.id.button_select);
        toolbar_view = view.findViewById(R.id.toolbar_view);

        mBtnShareView = (Button) view.findViewById(R.id.btn_share);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mBtnSwitchFolder = (Button) view.findViewById(R.id.btn_switch_dir);
        mBtnPreview = (Button) view.findViewById(R.id.btn_preview);


        // Toggles selection mode, clearing the checked files first so both entering and leaving
        // start with nothing selected.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                empty();
                initSelectButton();

            }
        });
        mBtnShareView.setOnClickListener(this);
        mBtnSwitchFolder.setOnClickListener(this);
        mBtnPreview.setOnClickListener(this);
        L.v(" 权限问题");
        // Starts with selection mode off: initSelectButton treats true as "off" and flips the flag
        // to false when it switches the mode on.
        AlbumFile.isDisabledChecked = true;
        mItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                tryPreviewItem(position);

            }
        };
        mCheckedClickListener = new OnCheckedClickListener() {
            @Override
            public void onCheckedClick(CompoundButton view, int position) {
                tryCheckItem(view, position);
            }
        };
        // Given to each StickyGridAdapter. It toggles selection mode like the grid long-press
        // below and returns false, so the press is not reported as consumed.
        mLongClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v, int position) {
                empty();
                initSelectButton();
                return false;
            }
        };
        gvImage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                L.v("长按了" + position);
                empty();
                initSelectButton();
                return false;
            }
        });

        return view;
    }

    private OnLongClickListener mLongClickListener;

    /**
     * Empty, so updating the checked count has no visible effect in this class.
     */
    public void setCheckedCount(int checkedCount) {

    }


    /**
     * Flips selection mode. When AlbumFile.isDisabledChecked is true, the mode turns on: the
     * button reads cancel, the toolbar shows, and the flag becomes false. When the flag is false,
     * both hide and the flag becomes true. The flag is static, so every AlbumFile sees the same
     * state.
     */
    public void initSelectButton() {
        if (AlbumFile.isDisabledChecked) {
            selectButton.setText(getString(R.string.cancel));
            selectButton.setVisibility(View.VISIBLE);
            toolbar_view.setVisibility(View.VISIBLE);
        } else {
            // getString needs the fragment attached, so the label is reset only then, while the
            // visibility changes still run.
            if (isAdded())
                selectButton.setText(getString(R.string.select));
            selectButton.setVisibility(View.GONE);
            toolbar_view.setVisibility(View.GONE);
        }
        AlbumFile.isDisabledChecked = !AlbumFile.isDisabledChecked;
        // Redraws the current adapter so cells pick up the new flag value; the adapter must
        // already exist, built by onScanCallback or showFolderAlbumFiles.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("AlbumFragment_local_DateSort__onResume");
        // Reads only on the first resume after the view is created. Returning from the gallery or
        // the share chooser therefore does not rescan, which would replace mCheckedList.
        if (initFlag) {
            initializeArgument();
            initMediaRead();
            initFlag=false;
        }
    }




    @Override
    public void onPermissionGranted(int requestCode) {
        L.v("权限正确");
        // Only logs; a granted permission starts no read here.
        Activity oThis = this.oThis;
    }

    protected void initMediaRead() {
        // A fresh empty list is passed each time, so selections made before the reload are not
        // carried into the new scan.
        ArrayList<AlbumFile> checkedList = new ArrayList<AlbumFile>();
        // The static filters and mFilterVisibility go to the reader, and mFunction selects the
        // media kind.
        MediaReader mediaReader = new MediaReader(this.oThis, sSizeFilter, sMimeFilter, sDurationFilter, mFilterVisibility);
        mMediaReadTask = new MediaReadTask(this.mFunction, checkedList, mediaReader, this);
        mMediaReadTask.execute();
    }



    @Override
    public void onPermissionDenied(int requestCode) {
        // Only logs; a denial changes nothing here.
        L.v("权限失败");
    }










    @Override
    public void setArguments(@Nullable Bundle args) {
        // A fragment restored by the FragmentManager gets its arguments before it has a view.
        if (rb_album_show_type != null) initializeArgument();
        super.setArguments(args);
    }

    /**
     * Resets the fixed settings and maps the checked radio button to mFunction. It reads the radio
     * group, so it needs the view from onCreateView.
     */
    private void initializeArgument() {

//是否显示相机
        mHasCamera = false;
//能选择多少个文件
        mLimitCount=30;
//       图片质量 1：高清 0:普通


        mQuality = 1;

        mFilterVisibility = false;

//        下面两个默认最大值
        mLimitDuration= Integer.MAX_VALUE;
        mLimitBytes=Integer.MAX_VALUE;

//列数写死2
        mColumnCount=2;

        // This dark widget styles the folder dialog and the loading dialog, and it is sent to the
        // gallery in the intent.
        mWidget = Widget.newDarkBuilder(getContext()).title("123").build();

        L.v("initializeArgument:" + rb_album_show_type.getCheckedRadioButtonId());

        // button_all and any unknown id give 2, button_tls gives 3, button_img 0 and button_vid 1.
        switch (rb_album_show_type.getCheckedRadioButtonId()) {
            case R.id.button_all:
                mFunction = 2;
                break;
            case R.id.button_tls:
                mFunction = 3;
                break;
            case R.id.button_img:
                mFunction = 0;
                break;
            case R.id.button_vid:
                mFunction = 1;
                break;
            default:
                mFunction = 2;
                break;
        }


//default mChoiceMode
        mChoiceMode = 1;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A dialog that is not showing is dropped so clickFolderSwitch builds a new one for the
        // new configuration; a visible dialog is kept.
        if (mFolderDialog != null) {
            if (!mFolderDialog.isShowing()) {
                mFolderDialog = null;
            }
        }
    }

    @Override
    public void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedList) {
        // Clearing the task marks that no read is running, which onBackPressed checks before
        // cancelling.
        mMediaReadTask = null;
        switch (mChoiceMode) {
            case 1:
            case 2: {
                mAlbumFolders = albumFolders;
                // A folder dialog built on the old list would hand out positions into this one.
                mFolderDialog = null;
                mCheckedList = checkedList;
                boolean czfile = false;
                int controlfolder = 0;
                // Takes the first folder whose name is exactly "aTLi". After a scan only that
                // folder is shown, and other folders are reachable only through the folder dialog.
                for (int i = 0; i < mAlbumFolders.size(); i++) {
                    Log.v("相册=", "" + mAlbumFolders.get(i).getName());
                    if (TextUtils.equals("aTLi", mAlbumFolders.get(i).getName())) {


                        controlfolder = i;
                        czfile = true;
                        break;
                    }

                }
                if (czfile) {

                    // The list is sorted newest first before the adapter is built over it, so grid
                    // positions follow the sorted order that tryCheckItem and tryPreviewItem index
                    // with.
                    sort(mAlbumFolders.get(controlfolder).getAlbumFiles());
                    adapter = new StickyGridAdapter(oThis, mAlbumFolders.get(controlfolder).getAlbumFiles(), mItemClickListener, mCheckedClickListener,mLongClickListener);
                    gvImage.setAdapter(adapter);

                    // An empty folder shows the no-image background instead of the grid.
                    if (mAlbumFolders.get(controlfolder).getAlbumFiles().size()>0) {
                        noImagebg.setVisibility(View.GONE);
                        gvImage.setVisibility(View.VISIBLE);
                    } else {
                        noImagebg.setVisibility(View.VISIBLE);
                        gvImage.setVisibility(View.GONE);
                    }

                }
                // showFolderAlbumFiles also stores controlfolder in mCurrentFolder, which the
                // click handlers index with.
                if (czfile) {
                    showFolderAlbumFiles(controlfolder);
                    setCheckedCount(mCheckedList.size());
                } else {
                    // With no matching folder, an empty adapter is set. Forcing the flag to false
                    // before initSelectButton makes that call hide the toolbar and leave the flag
                    // true, so selection mode ends up off.
                    noImagebg.setVisibility(View.VISIBLE);
                    AlbumFolder mAlbumFolder = new AlbumFolder();
                    mAlbumFolder.setName("");
                    ArrayList<AlbumFile> list = new ArrayList<>();
                    adapter = new StickyGridAdapter(oThis, list, mItemClickListener, mCheckedClickListener,mLongClickListener);
                    gvImage.setAdapter(adapter);
                    AlbumFile.isDisabledChecked = false;
                    initSelectButton();

                }
                break;
            }

            default:
                // Reached only when mChoiceMode is neither 1 nor 2.
                throw new AssertionError("This should not be the case.");
        }
    }

    /**
     * Synchronized on this fragment, so calls from different threads do not overlap. Any exception
     * from the comparator, such as one from an unparsable birth date, is printed and ignored.
     */
    private synchronized void sort(ArrayList<AlbumFile> albumFiles) {
            try {

                Collections.sort(albumFiles, new MyComparator());


            } catch (Exception e) {
                e.printStackTrace();
            }

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only CODE_ACTIVITY_NULL is handled; other request codes are ignored.
        switch (requestCode) {
            case CODE_ACTIVITY_NULL:
                if (resultCode != Activity.RESULT_OK) {
                    callbackCancel();
                }
                break;
        }
    }

    @Override
    public void clickFolderSwitch() {
        // The dialog is built once per folder list. onScanCallback and onConfigurationChanged null
        // it, so it is rebuilt over the current mAlbumFolders.
        if (mFolderDialog == null) {
            mFolderDialog = new FolderDialog(getContext(), mWidget, mAlbumFolders, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The dialog's position is used directly as an index into mAlbumFolders.
                    mCurrentFolder = position;
                    showFolderAlbumFiles(mCurrentFolder);

                }
            });
        }
        if (!mFolderDialog.isShowing())
            mFolderDialog.show();
    }

    /**
     * Switches the grid to another folder: it records the index, sorts that folder's list and
     * builds a new adapter over it.
     */
    private void showFolderAlbumFiles(int position) {
        mCurrentFolder = position;
        AlbumFolder mAlbumFolder = mAlbumFolders.get(position);
        sort(mAlbumFolder.getAlbumFiles());
        adapter = new StickyGridAdapter(oThis, mAlbumFolder.getAlbumFiles(), mItemClickListener, mCheckedClickListener, mLongClickListener);
        gvImage.setAdapter(adapter);
    }

    @Override
    public void onConvertStart() {
        // Paired with onConvertCallback, which dismisses the dialog shown here.
        showLoadingDialog();
        mLoadingDialog.setMessage(R.string.album_converting);
    }

    @Override
    public void onConvertCallback(AlbumFile albumFile) {
        // A usable file arrives already checked. A disabled one is unchecked and is listed only
        // when mFilterVisibility is true, which initializeArgument sets to false.
        albumFile.setChecked(!albumFile.isDisable());

        if (!albumFile.isDisable()) {
            addFileToList(albumFile);
        } else {
            if (mFilterVisibility) {
                addFileToList(albumFile);

            }
        }

        dismissLoadingDialog();
    }

    /**
     * Puts a converted file at the front of the shown folder and checks it. In mode 2 it then
     * delivers the selection at once.
     */
    private void addFileToList(AlbumFile albumFile) {
        // Folder 0 also gets the file when another folder is shown; when folder 0 is the one
        // shown, it gets the file only once.
        if (mCurrentFolder != 0) {
            List<AlbumFile> allFiles = mAlbumFolders.get(0).getAlbumFiles();
            if (allFiles.size() > 0) {
                allFiles.add(0, albumFile);
            } else {
                allFiles.add(albumFile);
            }
        }

        List<AlbumFile> albumFiles = mAlbumFolders.get(mCurrentFolder).getAlbumFiles();
        if (albumFiles.isEmpty())
            albumFiles.add(albumFile);
        else
            albumFiles.add(0, albumFile);
        mCheckedList.add(albumFile);
        setCheckedCount(mCheckedList.size());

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
    public void tryCheckItem(CompoundButton button, int position) {
        Log.v("相册", "选择了图片" + button.isChecked());
        // position indexes the current folder's list, the same list the current adapter was built
        // over.
        AlbumFile albumFile = mAlbumFolders.get(mCurrentFolder).getAlbumFiles().get(position);

        if (button.isChecked()) {
            // The limit is mLimitCount, which is 30. At the limit the checkbox and the file are
            // unticked again. Function values 0 to 3 are handled, and anything else throws.
            if (mCheckedList.size() < mLimitCount) {
                albumFile.setChecked(true);
                mCheckedList.add(albumFile);
                setCheckedCount();
            } else {

                switch (mFunction) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        button.setChecked(false);
                        albumFile.setChecked(false);
                        break;
                    }
                    default:
                        throw new AssertionError("This should not be the case.");
                }
            }
        } else {
            // Unticking always removes the file; remove by equality takes out only the first equal
            // entry.
            albumFile.setChecked(false);
            mCheckedList.remove(albumFile);
            setCheckedCount();
        }
    }

    /**
     * Passes the current checked size on to setCheckedCount(int).
     */
    private void setCheckedCount() {
        int checkedCount = mCheckedList.size();
        setCheckedCount(checkedCount);
    }

    @Override
    public void tryPreviewItem(int currentPosition) {

        Log.v("#", "我跳了");
        switch (mChoiceMode) {
            case 1: {
                AlbumFile albumFile = mAlbumFolders.get(mCurrentFolder).getAlbumFiles().get(currentPosition);
                Log.v("#", "我跳了");
                GalleryActivity_local.sAlbumFiles = mAlbumFolders.get(mCurrentFolder).getAlbumFiles();
                GalleryActivity_local.sCheckedCount = mCheckedList.size();
                GalleryActivity_local.sCurrentPosition = currentPosition;
                // With sCallback pointing here, the gallery can report back through
                // onPreviewChanged and onPreviewComplete.
                GalleryActivity_local.sCallback = this;
                Intent intent = new Intent(getContext(), GalleryActivity_local.class);
                intent.putExtra("KEY_INPUT_WIDGET", mWidget);
                intent.putExtra("KEY_INPUT_FUNCTION", mFunction);
                intent.putExtra("KEY_INPUT_LIMIT_COUNT", 6);
                startActivity(intent);
                break;
            }
            case 2: {
                // Mode 2 checks the tapped file and passes the selection to callbackResult at
                // once.
                AlbumFile albumFile = mAlbumFolders.get(mCurrentFolder).getAlbumFiles().get(currentPosition);
                albumFile.setChecked(true);
                mCheckedList.add(albumFile);
                setCheckedCount();

                callbackResult();
                break;
            }
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    /**
     * For each checked file, deletes the MediaStore image row whose _data column matches its path,
     * asks the scanner to recheck the path, and then reads media again. The checked list is not
     * cleared here, but the new scan replaces it.
     */
    @Override
    public void tryPreviewChecked() {
        if (mCheckedList.size() > 0) {
            Log.v("#", "我跳了");
            for (int j = 0; j < mCheckedList.size(); j++) {
                String deletePath = mCheckedList.get(j).getPath();
                System.out.println("打印地址=" + mCheckedList.get(j).getPath());
                // Only the images table is used, so video rows are not removed by this call.
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = oThis.getContentResolver();
                contentResolver.delete(uri, "_data=?", new String[]{deletePath});
                updateMediaStore(oThis, deletePath);

            }


            initMediaRead();

        }
    }

    @Override
    public void tryShare() {
        // On Android 9 or lower, when the connected network's SSID starts with "aTLi", sharing
        // stops and a dialog points the user to Wi-Fi settings.
        String currentConnectWIFIAP = DeviceTools.getWIFISSID(oThis);
        L.v("当前连接的WIFI:" + currentConnectWIFIAP);
        if (!TextUtils.isEmpty(currentConnectWIFIAP)) {
            if (currentConnectWIFIAP.startsWith("aTLi") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                showWifiError(true);
                return;
            }
        }
        // With nothing checked a toast appears; one file uses ACTION_SEND and more than one use
        // ACTION_SEND_MULTIPLE.
        if (mCheckedList.size() > 0) {
            Log.v("#", "调用了分享功能");
            Intent shareIntent;
            if (mCheckedList.size() == 1) {
                Log.v("#", "调用了分享一个");
                shareIntent = new Intent(Intent.ACTION_SEND);
                // Media type 1 is treated as an image, and any other value as a video.
                if (mCheckedList.get(0).getMediaType() == 1) {
                    shareIntent.setType("image/*");
                } else {
                    shareIntent.setType("video/*");
                }
            } else {
                Log.v("#", "调用了分享多个");
                shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                int imageNum = 0;
                int videoNum = 0;
                for (int i = 0; i < mCheckedList.size(); i++) {
                    if (mCheckedList.get(i).getMediaType() == 1) {
                        imageNum++;
                    } else {
                        videoNum++;
                    }
                }
                shareIntent.setType("image/*");
                if (imageNum == 0 && videoNum > 0) {//纯视频的情况
                    shareIntent.setType("video/mp4");
                }
                if (imageNum > 0 && videoNum == 0) {//纯图片
                    shareIntent.setType("image/*");
                }
                if (imageNum > 0 && videoNum > 0) {//图片和视频不共存
                    Toasty.info(oThis, getString(R.string.PhotosAndVideosCanNotBeSharedTogether)).show();
                    return;
                }
            }
            ArrayList<Uri> uris = new ArrayList<>();
            for (int j = 0; j < mCheckedList.size(); j++) {
                String file_path = mCheckedList.get(j).getPath();
                File file = new File(file_path);
                // The grant flags let the receiving app open the URIs built by
                // ShareUtil.getFileUri; adding them on every pass has the same effect as adding
                // them once.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                uris.add(ShareUtil.getFileUri(oThis, file));

            }
            // If no app can take the intent, nothing is shown and no message is given.
            if (shareIntent.resolveActivity(oThis.getPackageManager()) != null) {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // One file goes into EXTRA_STREAM as a single Uri and several go in as an
                // ArrayList, matching ACTION_SEND and ACTION_SEND_MULTIPLE.
                if (mCheckedList.size() == 1) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                } else {
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }

                oThis.startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));


            }
        }else {
            Toasty.info(oThis, getString(R.string.please_select_item_to_share)).show();
        }
    }

    /**
     * Requires at least one checked file and the MANAGE_EXTERNAL_STORAGE permission before
     * deleteAlert asks for confirmation. When the permission is not yet granted, it is requested
     * through XXPermissions.
     */
    @Override
    public void delete() {
        if (mCheckedList.size() > 0) {
            if (XXPermissions.isGranted(oThis, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                deleteAlert();
            }else {
            XXPermissions.with(this)
                    .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A partial grant does nothing; every requested permission must be
                            // granted.
                            if (!all) {
                                return;
                            }
                            deleteAlert();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // Only a permanent denial shows the explanation alert, and clicking
                            // its item finishes the whole activity; a plain denial does nothing.
                            if (never) {
                                permissionsAlertView(R.drawable.img_storage, new com.bigkoo.alertview.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        oThis.finish();
                                    }
                                });
                            }
                        }
                    });
        }
        } else {
            Toasty.info(oThis, getString(R.string.no_select)).show();
        }
    }


    /**
     * 同步MediaStore数据库
     *
     * @param context
     * @param filePath
     */
    public void updateMediaStore(Context context, final String filePath) {
        // From KitKat on, the path is scanned, and when the scan completes the resulting Uri is
        // broadcast as ACTION_MEDIA_SCANNER_SCAN_FILE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{filePath},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            context.sendBroadcast(mediaScanIntent);
                        }
                    });
        } else {
            // Older versions broadcast ACTION_MEDIA_MOUNTED for the file's parent folder rather
            // than for the file.
            String relationDir = new File(filePath).getParent();
            File file = new File(relationDir);
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.fromFile(file.getAbsoluteFile())));
        }
    }

    @Override
    public void onPreviewComplete() {
        // Finishing the preview delivers the checked files through the thumbnail task.
        callbackResult();
    }


    @Override
    public void onPreviewChanged(AlbumFile albumFile) {
        int i = mAlbumFolders.get(mCurrentFolder).getAlbumFiles().indexOf(albumFile);
        // Mirrors the file's checked state into mCheckedList; the contains checks keep out
        // duplicates when the same state is reported twice.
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
    public void complete() {
        // With nothing checked, function values 0 to 3 do nothing and any other value throws.
        if (mCheckedList.isEmpty()) {
            switch (mFunction) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    break;
                }
                default:
                    throw new AssertionError("This should not be the case.");
            }
        } else {
            // A non-empty selection goes through thumbnail building to sResult.
            callbackResult();
        }
    }

    @Override
    public void onDeleteItem(String path) {
        L.v("onDeleteItem:" + path);

        // Rescans the removed path and reloads so the grid no longer shows the file.
        updateMediaStore(oThis, path);

        initMediaRead();
    }

    @Override
    public void empty() {
        // mCheckedList is null until the first scan sets it.
        if (mCheckedList != null) {
            mCheckedList.clear();
        }
    }

    public void onBackPressed() {
        // mMediaReadTask is non-null only between initMediaRead and onScanCallback, so only a read
        // still in progress is cancelled before the cancel is reported.
        if (mMediaReadTask != null) {
            mMediaReadTask.cancel(true);
        }
        callbackCancel();
    }

    private void callbackResult() {
        // Builds thumbnails for the checked files in a task; onThumbnailStart and
        // onThumbnailCallback mark its start and end.
        ThumbnailBuildTask task = new ThumbnailBuildTask(getContext(), mCheckedList, this);
        task.execute();
    }

    @Override
    public void onThumbnailStart() {
        showLoadingDialog();
        mLoadingDialog.setMessage(R.string.album_thumbnail);
    }

    @Override
    public void onThumbnailCallback(ArrayList<AlbumFile> thumbnailFiles) {
        // A missing sResult just skips delivery. Afterwards finish clears sResult and sCancel, so
        // each set of actions receives at most one result.
        if (sResult != null)
            sResult.onAction(thumbnailFiles);
        dismissLoadingDialog();
        finish();
    }

    private void callbackCancel() {
        // Nothing is called when no cancel action is set.
        if (sCancel != null)
            sCancel.onAction("User canceled.");
    }

    private void showLoadingDialog() {
        // The dialog is created once, styled with mWidget, and reused; callers set the message
        // after it is shown.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext());
            mLoadingDialog.setupViews(mWidget);
        }
        if (!mLoadingDialog.isShowing())
            mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    /**
     * Clears the static filters and callbacks. Because onDestroy calls this, no result or cancel is
     * delivered once the fragment is destroyed.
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
        // Dismissing and clearing the alert at stop makes deleteAlert build a fresh one next time.
        if (alertView!=null){
            alertView.dismiss();
            alertView=null;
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
     * 警告
     */
    public void deleteAlert() {
            // The alert is built once and reused until onStop clears it. Its listener reads
            // mCheckedList only when tapped, so it deletes whatever is checked at that moment.
            if (alertView == null) {
                alertView=  new AlertView(null, getString(R.string.Confirm_to_delete), getString(R.string.cancel), null, new String[]{
                        getString(R.string.delete_str)
                }, oThis, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                        switch (position) {
                            case 0:
                                // Position 0 deletes. The flag is set to false, the selection-on
                                // value, without touching the toolbar. Media type 2 goes through
                                // FileUtils.deleteVideo and type 1 through deletePicture; other
                                // types are not deleted but are still rescanned. A new read then
                                // rebuilds the grid and the checked list.
                                if (mCheckedList.size() > 0) {
                                    AlbumFile.isDisabledChecked=false;
                                    Log.v("#", "我跳了");
                                    for (int j = 0; j < mCheckedList.size(); j++) {
                                        String deletePath = mCheckedList.get(j).getPath();
                                        AlbumFile curAlbumFile = mCheckedList.get(j);
                                        System.out.println("打印地址=" + mCheckedList.get(j).getPath());
                                        if (curAlbumFile.getMediaType() == 2) {
                                            PerformenceAnalyser.getInstance().addWatcher();
                                            FileUtils.deleteVideo(deletePath, oThis);
                                            PerformenceAnalyser.getInstance().addWatcher();
                                        } else if (curAlbumFile.getMediaType() == 1) {
                                            PerformenceAnalyser.getInstance().addWatcher();
                                            FileUtils.deletePicture(deletePath, oThis);
                                            PerformenceAnalyser.getInstance().addWatcher();
                                        }

                                        PerformenceAnalyser.getInstance().addWatcher();
                                        updateMediaStore(oThis, deletePath);
                                        PerformenceAnalyser.getInstance().addWatcher();

                                    }
                                    PerformenceAnalyser.getInstance().addWatcher();
                                    initMediaRead();
                                    PerformenceAnalyser.getInstance().addWatcher();
                                }
                                break;
                            case 1:
                                // Position 1 only dismisses the alert.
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
     * isBackCancelable only controls whether a touch outside the dialog closes it.
     */
    private void showWifiError(boolean isBackCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(oThis, R.style.dialog);
        View myLayout = getLayoutInflater().inflate(R.layout.dialog_error_wifi, null);
        builder.setView(myLayout);
        final AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(isBackCancelable);
        TextView title = (TextView) myLayout.findViewById(R.id.title);
        title.setText(getString(R.string.Attention));
        TextView content = (TextView) myLayout.findViewById(R.id.content);


        content.setText(getString(R.string.AP_not_share));
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView download = (TextView) myLayout.findViewById(R.id.download);
        TextView cancel = (TextView) myLayout.findViewById(R.id.cancel);
        // The download button closes the dialog and opens the system Wi-Fi settings screen by
        // class name, picking the class by platform version and using CODE_ACTIVITY_NULL as the
        // request code.
        download.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.setClassName("com.android.settings",
                        "com.android.settings.Settings$WifiSettingsActivity");
                } else {
                    intent.setClassName("com.android.settings",
                            "com.android.settings.wifi.WifiSettings");
                }
                oThis.startActivityForResult(intent, CODE_ACTIVITY_NULL);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mDialog.dismiss();

            }
        });
        mDialog.show();
    }










    @Override
    public void onClick(View v) {
        // The buttons are told apart by identity against the stored fields.
        if (v == mBtnSwitchFolder) {
            clickFolderSwitch();
        } else if (v == mBtnPreview) {
            delete();
        } else if (v == mBtnShareView) {
            tryShare();
        }
    }

    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        // While selection mode is on (flag false), a key press clears the checks, leaves the mode
        // and returns true to consume the key; otherwise it returns false.
        if (!AlbumFile.isDisabledChecked) {
            empty();
            initSelectButton();
            return true;
        }
        return false;
    }

    /**
     * Delete confirmation shared by deleteAlert and onStop.
     */
    AlertView alertView;


}
