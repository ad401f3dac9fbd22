/*
 * Lets the user pick frames from a time-lapse folder on a networked camera, preview them as
 * thumbnails, ask the device to build a time-slice image from them, and open the finished image in
 * a gallery. onCreate reads the device and folder from the intent and, for folders with a
 * thumbnail path, downloads a slider strip; initView then wires the range slider, the frame-count
 * seek bar and a horizontal thumbnail list that initDatas fills. Range, count and swipe edits
 * change the shared minIndex, maxIndex, picNums, seq and album list, and refresh rebuilds the
 * thumbnails from them. Confirm sends a JSON request, then polls the same endpoint once a second
 * until the status is done or 100 tries pass.
 */
package com.valterix.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valterix.bean.DeviceBean;
import com.valterix.bean.TimesliceStatusBean;
import com.valterix.camera.R;
import com.valterix.camera.album.Album;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.AlbumFolder;
import com.valterix.camera.album.api.widget.Widget;
import com.valterix.camera.album.app.gallery.Folder;
import com.valterix.camera.album.app.gallery.GalleryActivity;
import com.valterix.camera.album.app.gallery.MyFolderAdapter;
import com.valterix.camera.album.impl.OnCheckedClickListener;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.camera.album.impl.OnItemTouchListener;
import com.valterix.camera.fragment.DownloadProgressDialog;
import com.valterix.camera.main.MainActivity;
import com.valterix.log.L;
import com.valterix.net.DeviceHTTPUtil;
import com.valterix.net.RequestBean;
import com.valterix.tools.DensityUtil;
import com.valterix.utils.AuthUtil;
import com.bigkoo.alertview.AlertView;
import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Timeslice extends AppCompatActivity {
    private View backButton;
    /**
     * Activity reference used as the context for dialogs and by the handler to find the external
     * files directory.
     */
    public Activity oThis;
    private View button_refresh;
    AlertView alertView;
    private View btnOrder;
    private View orderText;
    private TextView mTvMinWithoutRule, mTvMaxWithoutRule, mTvMinRule, mTvMaxRule;
    private SeekBar seekbarPicNums;
    private ImageView seekbarMins;
    private ImageView seekbarPlus;
    private TextView textPicNums;
    private ImageView timesliceStyleSelect0, timesliceStyleSelect1, timesliceStyleSelect2, timesliceStyleSelect3;
    /**
     * Two-thumb range slider; its range callback sets minIndex and maxIndex, which bound every
     * frame shown and sent.
     */
    private DoubleSlideSeekBar mDoubleslideWithoutrule;
    private int timesliceStyle = 0; // 时间切片样式
    private int maxPicNums; // 可选择最大帧数
    /**
     * Number of frames the user wants; initDatas spreads this many thumbnails over the chosen
     * range, and the old-API request sends it as "frame".
     */
    private int picNums = 12;
    /**
     * Step direction for the long-press repeat timer: -1 while the minus button is held, +1 for
     * plus.
     */
    private int minsing;
    private int maxIndex; // 最大索引值
    private int minIndex = 1; // 最小索引值,初始值=1
    /**
     * Frame indexes kept by initDatas, in the same order as the thumbnail list, so a thumbnail
     * position also indexes this list.
     */
    private List<Integer> picsSelect = new ArrayList<>();
    private int minPicNums = 8;//最小帧数
    /**
     * Highest frame index in the folder; frames are numbered from 1 up to this value.
     */
    private int timelapseEndIndex;
    public DownloadProgressDialog downloadProgressDialog;
    private int seq = 0;// 0：顺序，1：倒序
    private DeviceBean deviceBean;
    /**
     * Comma-joined frame indexes built by initDatas, reversed when seq is 1; only logged when
     * sending.
     */
    private String picList = "";
    /**
     * Polling request built once per time-slice job and reused by every getTimeslice retry.
     */
    private RequestBean requestBeanGet;
    private DeviceHTTPUtil deviceHTTPUtilGet;
    /**
     * Last status parsed from a poll response; gives the progress, the done status and the result
     * URL.
     */
    public TimesliceStatusBean mTimesliceStatusBean;
    /**
     * The time-lapse folder passed in by the caller; its ID, thumbnail path, frame count and start
     * and end times drive everything here.
     */
    AlbumFile folderFile;
    /**
     * Address of the slider strip image, built only when the folder has a thumbnail path.
     */
    private String bitmapLineUrl;

    private RecyclerView mRecyclerView;
    private MyFolderAdapter mAdapter;
    private AlbumFolder albumFolder;
    /**
     * Presentation URL minus its last character, set by initDatas; albumFileInit and onTimesliceOK
     * prepend it to media paths, so initDatas must run first.
     */
    String ip;
    /**
     * Folder start and end times in epoch milliseconds, parsed as UTC; they stay 0 if parsing
     * fails.
     */
    private long startAT, endAT;
    /**
     * True when the folder has no thumbnail path; that case skips the slider strip and sends
     * count, range and order instead of an explicit frame list.
     */
    private boolean oldApi = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read without null checks, so the caller must supply "devicBean" and
        // "folderFile".
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeslice);
        oThis = this;

        Intent intent = getIntent();
        deviceBean = intent.getParcelableExtra("devicBean");
        folderFile = intent.getParcelableExtra("folderFile");

        // A missing or empty thumbnail path selects the old request format.
        if (folderFile.getThumbPath() == null || folderFile.getThumbPath().isEmpty()) {
            oldApi = true;
        } else {
            String presentationURL = deviceBean.getPresentationURL();
            // Drops the last character of the presentation URL, so "/media/" can be appended with
            // its own slash.
            presentationURL = presentationURL.substring(0, presentationURL.length() - 1);

            // The access token is looked up by the device's Wi-Fi SSID; any failure, such as no
            // token entry, is only printed and the slider strip is not downloaded.
            try {
                bitmapLineUrl = presentationURL + "/media/" + folderFile.getThumbPath() + "slider.jpg?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
                L.v("slider:" + presentationURL + "/media/" + folderFile.getThumbPath() + "slider.jpg");
                downloadBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The initial range covers every frame, 1 to the end index, and the selectable count
        // starts equal to that frame total.
        timelapseEndIndex = (int) folderFile.getTimelapse_end_index();
        maxPicNums = timelapseEndIndex;
        maxIndex = timelapseEndIndex;

        // Folder times are read as UTC timestamps with milliseconds and passed to the range slider
        // in initView.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        try {
            startAT = sdf.parse(folderFile.getStartAt()).getTime();
            endAT = sdf.parse(folderFile.getEndAt()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        L.v("开始时间：" + startAT + " 结束时间" + endAT);

        backButton = findViewById(R.id.button_back);
        seekbarPicNums = (SeekBar) findViewById(R.id.seekbarPicNums);
        seekbarMins = (ImageView) findViewById(R.id.seekbarMins);
        seekbarPlus = (ImageView) findViewById(R.id.seekbarPlus);
        textPicNums = (TextView) findViewById(R.id.textPicNums);
        timesliceStyleSelect0 = (ImageView) findViewById(R.id.timesliceStyleSelect0);
        timesliceStyleSelect1 = (ImageView) findViewById(R.id.timesliceStyleSelect1);
        timesliceStyleSelect2 = (ImageView) findViewById(R.id.timesliceStyleSelect2);
        timesliceStyleSelect3 = (ImageView) findViewById(R.id.timesliceStyleSelect3);
        button_refresh = findViewById(R.id.button_refresh);
        btnOrder = findViewById(R.id.btnOrder);
        orderText = findViewById(R.id.orderText);
        L.v(" , oldApi:" + oldApi + " " + folderFile.getThumbPath() + " " + deviceBean.getPresentationURL() + " " + folderFile.getStartAt() + " " + folderFile.getEndAt() + " " + folderFile.getTimelapse_end_index());

        // initView builds the thumbnail list before setListener attaches the handlers that rebuild
        // or edit it.
        initView();
        setListener();

    }

    /**
     * 获得焦点时显示帧数
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // View widths are only known after layout, so the label is positioned once the window
            // is focused.
            showTextPicNum();
        }
    }

    /**
     * 移动textPicNums
     */
    private void showTextPicNum() {
        // Places the count label over the seek bar thumb by mapping minPicNums to the bar's left
        // inset and the bar max to its right inset. With a 600 px bar, a 45 px inset, max 150 and
        // min 8, each step is (600 - 90) / 142 ≈ 3.59 px, so 12 frames sits at left - half the
        // label width + 45 + 4 × 3.59.
        int nums = picNums;
        textPicNums.setText("" + nums);

        float textWidth = textPicNums.getWidth();
        float left = seekbarPicNums.getLeft();
        float max = Math.abs(seekbarPicNums.getMax());
        float textPx = DensityUtil.dip2px(getBaseContext(), 15.0F);
        // Divides by max - minPicNums, so the bar max is expected to stay above minPicNums.
        float transX = (seekbarPicNums.getWidth() - textPx * 2) / (max - minPicNums);
        float pox = left - textWidth / 2 + textPx + (nums - minPicNums) * transX;

        textPicNums.setX(pox);

        L.v("pox:" + pox + " " + left + " " + transX + " " + textWidth + " " + textPx + " " + (float) nums);

    }

    /**
     * 添加监听器
     */
    private void setListener() {
        // Moving the range thumbs truncates both values to frame indexes and caps the count at the
        // frames now in range; a range of 10 to 40 allows at most 31 frames.
        mDoubleslideWithoutrule.setOnRangeListener(new DoubleSlideSeekBar.onRangeListener() {
            @Override
            public void onRange(float min, float max) {
                mTvMinWithoutRule.setText("最小值" + String.format("%.0f", min));
                mTvMaxWithoutRule.setText("最大值" + String.format("%.0f", max));

                minIndex = (int) min;
                maxIndex = (int) max;
                maxPicNums = maxIndex - minIndex + 1; // 按新的时间条重新计算maxPicNums
                setMaxPicNums();

                // The thumbnails are not rebuilt here; the refresh button lets the user apply the
                // new range.
                button_refresh.setVisibility(View.VISIBLE);
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();   //finish the activity
            }
        });

        seekbarPicNums.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Out-of-range progress is reset to the nearest bound, which calls this listener again
            // with the clamped value, so only values from minPicNums to maxPicNums reach picNums.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > maxPicNums) {
                    seekBar.setProgress(maxPicNums);
                    return;
                } else if (progress < minPicNums) {
                    seekBar.setProgress(minPicNums);
                    return;
                } else {
                    picNums = progress;
                    showTextPicNum();
                    // A thumbnail removal lowers the progress with this flag set, so that one
                    // change skips showing the refresh button and clears the flag.
                    if (removePicFlag == false)
                        button_refresh.setVisibility(View.VISIBLE);
                    else
                        removePicFlag = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarMins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No lower check here; a step below minPicNums is pushed back by the seek bar
                // listener.
                int progress = seekbarPicNums.getProgress();
                seekbarPicNums.setProgress(progress - 1);
            }
        });

        seekbarMins.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Holding the button starts the repeat timer stepping downward every 10 ms until
                // the finger lifts.
                minsing = -1;
                countDownTimerup.start();
                return false;
            }
        });

        seekbarMins.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting the finger stops the repeat; returning false leaves click and long-click
                // handling to the view.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    countDownTimerup.cancel();
                }
                return false;
            }
        });

        seekbarPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekbarPicNums.getProgress();
                // Stepping above maxPicNums is blocked here before the seek bar listener sees it.
                if (progress < maxPicNums)
                    seekbarPicNums.setProgress(progress + 1);
            }
        });

        seekbarPlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same repeat as the minus button, stepping upward.
                minsing = 1;
                countDownTimerup.start();
                return false;
            }
        });

        seekbarPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    countDownTimerup.cancel();
                }
                return false;
            }
        });

        // Each style tile shows its own marker and stores its number, 0 to 3, which is sent as
        // "style".
        findViewById(R.id.timesliceStyle0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimesliceStyle(timesliceStyleSelect0);
                timesliceStyle = 0;
            }
        });

        findViewById(R.id.timesliceStyle1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimesliceStyle(timesliceStyleSelect1);
                timesliceStyle = 1;
            }
        });
        findViewById(R.id.timesliceStyle2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimesliceStyle(timesliceStyleSelect2);
                timesliceStyle = 2;
            }
        });

        findViewById(R.id.timesliceStyle3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimesliceStyle(timesliceStyleSelect3);
                timesliceStyle = 3;
            }
        });

        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTimeslice();
            }
        });

        // Clears the thumbnail list in place and refills it from the current range, count and
        // order; the adapter was given this same list in initView.
        button_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.v("button_refresh");
                button_refresh.setVisibility(View.GONE);
                albumFolder.getAlbumFiles().clear();
                initDatas();
                mAdapter.notifyDataSetChanged();
            }
        });

        // Opens the order screen with the current order; its result code becomes seq in
        // onActivityResult.
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), TimesliceSetting.class);
                intent.putExtra("seq", seq);
                startActivityForResult(intent, 1);
            }
        });

        orderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), TimesliceSetting.class);
                intent.putExtra("seq", seq);
                startActivityForResult(intent, 1);
            }
        });

    }

    /**
     * 返回到之前的activity
     */
    public void backToFolder() {
        // Reopens the folder screen with the same device and folder extras; this activity is not
        // finished.
        Intent backFolder = new Intent(this, Folder.class);
        backFolder.putExtra("devicBean", deviceBean);
        backFolder.putExtra("folderFile", folderFile);
        startActivity(backFolder);
    }

    /**
     * 设置拍摄帧数的最大值
     */
    private void setMaxPicNums() {
        // Progress is lowered to the frames the range holds.
        if (seekbarPicNums.getProgress() >= maxPicNums)
            seekbarPicNums.setProgress(maxPicNums);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Configures the range slider before the seek bar so setMaxPicNums can clamp against the
        // initial frame total.
        mDoubleslideWithoutrule = (DoubleSlideSeekBar) findViewById(R.id.doubleslide_withoutrule);
        mTvMinWithoutRule = (TextView) findViewById(R.id.tv_min_without_rule);
        mTvMaxWithoutRule = (TextView) findViewById(R.id.tv_max_without_rule);

        // Only the new format has a slider strip URL; the bitmap itself arrives later through the
        // handler.
        if (!oldApi) mDoubleslideWithoutrule.bitmapLineUrl = bitmapLineUrl;

        ViewGroup.LayoutParams doubleSliderParams = mDoubleslideWithoutrule.getLayoutParams();
        doubleSliderParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mDoubleslideWithoutrule.setLayoutParams(doubleSliderParams);

        mDoubleslideWithoutrule.bigValue = (int) folderFile.getTimelapse_end_index();
        mDoubleslideWithoutrule.startAT = startAT;
        mDoubleslideWithoutrule.endAT = endAT;
        mDoubleslideWithoutrule.updateRange();
        // The count bar never exceeds 150: a 400-frame folder gets max 150, a 60-frame folder gets
        // max 60.
        seekbarPicNums.setMax(timelapseEndIndex > 150 ? 150 : timelapseEndIndex);


        setMaxPicNums();

        // The list must exist and be filled before the adapter is created on it below.
        albumFolder = new AlbumFolder();
        initDatas();

        mRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerview_thumb);
        // One-row horizontal grid, so thumbnails scroll sideways.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Portrait folders let the list take the thumbnail height and swap the four style icons
        // for portrait ones.
        if (folderFile.getIsVertical() == true) {
            L.v("这是竖着的图片！");
            ViewGroup.LayoutParams doubleSliderParams2 = mRecyclerView.getLayoutParams();
            doubleSliderParams2.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
            mRecyclerView.setLayoutParams(doubleSliderParams2);
            ((ImageView)findViewById(R.id.timesliceStyle0)).setImageResource(R.drawable.vertical_0);
            ((ImageView)findViewById(R.id.timesliceStyle1)).setImageResource(R.drawable.vertical_1);
            ((ImageView)findViewById(R.id.timesliceStyle2)).setImageResource(R.drawable.vertical_2);
            ((ImageView)findViewById(R.id.timesliceStyle3)).setImageResource(R.drawable.vertical_3);
        }

        mAdapter = new MyFolderAdapter(this, albumFolder.getAlbumFiles(), true);
        mAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                L.v("点击了文件夹内的：" + position);
            }
        });
        mAdapter.setCheckedClickListener(new OnCheckedClickListener() {
            @Override
            public void onCheckedClick(CompoundButton button, int position) {
                L.v("check点击了文件夹内的：" + position);
            }
        });

        mAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                L.v("长按了文件夹内的：");
                return true;
            }
        });

        // Detects vertical swipes on a thumbnail: the first move after a press records the start
        // point, and later moves update the current point.
        mAdapter.setTouchListener(new OnItemTouchListener() {
            @Override
            public boolean OnItemTouch(View v, MotionEvent event, int position) {
                L.v("onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        firstDown = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (firstDown) {
                            mPosX = event.getX();
                            mPosY = event.getY();
                            firstDown = false;
                        }
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        L.v("mCurPosX:" + mCurPosX + " " + mCurPosY);
                    // With no break after the move case, every move event also runs this swipe
                    // check, so a dialog opens as soon as the finger passes 20 px vertically.
                    case MotionEvent.ACTION_UP:
                        L.v("mCurPosX:" + mCurPosX + " " + mCurPosY +
                                " init:" + mPosX + " " + mPosY + " " + position);
                        // Clearing mPosY after a swipe disables this check until the next press
                        // records a new start, so one gesture opens at most one dialog.
                        if (mCurPosY != 0 && mPosY != 0) {
                            if (mCurPosY - mPosY > 0
                                    && (Math.abs(mCurPosY - mPosY) > 20)) {
                                //向下滑动
                                mPosY = 0;
                                L.v("向下滑动");
                                showChangeAlbum(position);
                            } else if (mCurPosY - mPosY < 0
                                    && (Math.abs(mCurPosY - mPosY) > 20)) {
                                //向上滑动
                                mPosY = 0;
                                L.v("向上滑动");
                                // Removal is refused at or below the minimum count, because it
                                // lowers the count bar by one.
                                if (seekbarPicNums.getProgress() <= minPicNums) {
                                    showError();
                                    return false;
                                }
                                else
                                    showRemoveAlbum(position);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the item's other handlers.
                return false;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 采集文件夹内的文件数据
     */
    private void initDatas() {
        // Drops the last character so media paths can start with "/media/".
        ip = deviceBean.getPresentationURL();
        String thumbPath = folderFile.getThumbPath();
        ip = ip.substring(0, ip.length() - 1);

        // Step between kept frames is the ceiling of frames in range over the wanted count: range
        // 1 to 100 with 12 wanted gives 100 / 12 = 8, remainder 4, so step 9.
        int picNums1 = (maxIndex - minIndex + 1) / picNums + (((maxIndex - minIndex + 1) % picNums) == 0 ? 0 : 1);
        // An empty or inverted range gives a step of 0 or less, which would break the modulo
        // below, so the step is forced to at least 1.
        if (picNums1 <= 0) picNums1 = 1;

        picList = "";
        picsSelect.clear();
        for (int i = minIndex; i <= maxIndex; i++) {
            // Keeps frames where (i - 1) is a multiple of the step, counted from frame 1 rather
            // than from minIndex: step 9 keeps 1, 10, …, 100, twelve frames; with minIndex 5 the
            // first kept frame is 10.
            if ((i - 1) % picNums1 != 0) {
                continue;
            }
            picsSelect.add(i);

            if (picList == "") {
                picList = picList + i;
            } else {
                // Reverse order puts each new index in front, so 1, 10, 19 becomes "19,10,1".
                if (seq == 1) {
                    picList = i + "," + picList;
                } else {
                    picList = picList + "," + i;
                }
            }

            // This local AlbumFile shadows the field; this.folderFile below still means the source
            // folder.
            AlbumFile folderFile = new AlbumFile();
            // Frame files are TLS_ plus the index padded to nine digits, so frame 10 becomes
            // TLS_000000010.jpg, with the access token appended as a query parameter.
            String url = ip + "/media/" + this.folderFile.getmID() + "/TLS_" + String.format("%09d", i) + ".jpg?" + "access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
            // Without a folder thumbnail path the full image doubles as the thumbnail; otherwise
            // the thumbnail comes from under that path.
            if (thumbPath == null || thumbPath.isEmpty()) {
                folderFile.setThumbPath(url);
            } else {
                folderFile.setThumbPath(ip + "/media/" + thumbPath + "TLS_" + String.format("%09d", i) + ".jpg?" + "access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token());
            }
            folderFile.setPath(url);
            folderFile.setmUrl(ip + "/media/" + this.folderFile.getmID() + "/TLS_" + String.format("%09d", i) + ".jpg");
            folderFile.setmID("TLS_" + String.format("%09d", i));
            folderFile.setMediaType(4);
            // The frame index stored here is what sendTimeslice sends and what showChangeAlbum
            // uses to find neighbouring frames.
            folderFile.setIndexInFolder(i);

            albumFolder.addAlbumFile(folderFile);
        }
    }

    /**
     * 设置时间切片样式
     */
    private void setTimesliceStyle(ImageView imageView) {
        // Hides every marker, then shows the chosen one, so exactly one style looks selected.
        timesliceStyleSelect0.setVisibility(View.GONE);
        timesliceStyleSelect1.setVisibility(View.GONE);
        timesliceStyleSelect2.setVisibility(View.GONE);
        timesliceStyleSelect3.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * 下载bitmap
     */
    private void downloadBitmap() {
        // Runs on a worker thread because network I/O is not allowed on the main thread; the
        // decoded bitmap is posted to the handler for the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    URL url = new URL(bitmapLineUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // Gives up connecting after 5 seconds; any non-200 status sends nothing and
                    // the slider keeps no strip image.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        is = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        Message message = new Message();
                        message.obj = bitmap;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Stream and connection are closed whether the download succeeded or failed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Repeat timer for held plus and minus buttons: 10 ms ticks for up to 100 s, each moving the
     * bar by minsing; only the upper bound is checked here, the seek bar listener handles the
     * lower one.
     */
    final CountDownTimer countDownTimerup = new CountDownTimer(100000, 10) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (seekbarPicNums.getProgress() + minsing <= maxPicNums) {
                seekbarPicNums.setProgress(seekbarPicNums.getProgress() + minsing);
            }
        }

        @Override
        public void onFinish() {

        }

    };


    /**
     * Created while the activity is constructed, so it runs on the main thread and may update the
     * slider view.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Saves the downloaded strip as a JPEG at quality 80 in a subfolder of the app's
            // external files directory, then hands the same bitmap to the slider.
            File appDir = new File(oThis.getExternalFilesDir(null).getAbsolutePath(), "Test");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            String fileName = "woca.jpg";
            Bitmap bitmap = (Bitmap) msg.obj;
            File file = new File(appDir, fileName);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                //通过io流的方式来压缩保存图片
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDoubleslideWithoutrule.bitmapLine = (Bitmap) msg.obj;
            mDoubleslideWithoutrule.setNetBitmapLine();
            return false;

        }
    });

    /**
     * 发送时间切片请求
     */
    private void sendTimeslice() {
        // Builds the request from the current thumbnail list, so removals and replacements are
        // included even without a refresh.
        String floderID = folderFile.getmID();
        String range = minIndex + "-" + maxIndex;
        String selected = "";
        ArrayList<AlbumFile> albumFiles = albumFolder.getAlbumFiles();
        // Joins the frame indexes in list order, reversed when seq is 1: frames 1, 10, 19 become
        // "1,10,19", or "19,10,1" in reverse.
        for (int i = 0; i < albumFiles.size(); i++) {
            int index = albumFiles.get(i).getIndexInFolder();
            if (selected == "")
                selected = selected + index;
            else if (seq == 1)
                selected = index + "," + selected;
            else
                selected = selected + "," + index;
        }
        L.v("sendTimeslice, floderID:" + floderID + " style:" + timesliceStyle + " selected:" + picList + " test:" + selected);

        String json = "";
        L.v("sendTimeslice, old api, floderrID:" + floderID + " style:" + timesliceStyle + " frame:" + picNums + " range:" + range + " seq:" + seq);
        // The old format sends the count, the range as "min-max" such as "1-100", and the order;
        // the new one sends the explicit frame list; every value is quoted as a string.
        if (oldApi == true) {
            json = "{\"folderID\":\"" + floderID + "\",\"style\":\"" + timesliceStyle + "\",\"frame\":\"" + picNums + "\",\"range\":\"" + range + "\",\"seq\":\"" + seq + "\"}";
        } else {
            json = "{\"folderID\":\"" + floderID + "\",\"style\":\"" + timesliceStyle + "\",\"selected\":\"" + selected + "\"}";
        }
        L.v("url:" + deviceBean.getPresentationURL() + "json=" + json);

        // The dialog's button callback dismisses it only if it is still showing.
        downloadProgressDialog = new DownloadProgressDialog(this, getString(R.string.TimeSliceProcessing), new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadProgressDialog == null || !downloadProgressDialog.isShowing()) {
                            return;
                        }
                        downloadProgressDialog.dismiss();
                        L.v("下载失败");
                    }
                });
            }
        }, null);

        DeviceHTTPUtil deviceHTTPUtil = new DeviceHTTPUtil();
        // Request goes to the presentation URL plus "timeslice"; success starts polling on the UI
        // thread, and a failure or non-200 reply closes the progress dialog.
        RequestBean requestBean = new RequestBean(deviceBean.getPresentationURL() + "timeslice", deviceBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.info(getBaseContext(), "Failed！").show();
                        downloadProgressDialog.dismiss();
                    }
                });


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                L.v("code:" + response.code() + " 发起时间切片成功=" + response.body());
                if (response.code() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getTimesliceInit();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgressDialog.dismiss();
                        }
                    });
                }
            }
        });
        requestBean.setPutType(3);
        requestBean.setBody(RequestBody.create(AuthUtil.JSON, json));
        deviceHTTPUtil.Call(this, requestBean);
    }

    /**
     * 再次发送请求获取时间切片,初始化条件
     */
    private void getTimesliceInit() {
        // Resets the retry budget for this job and builds one polling request that every retry
        // reuses.
        tryCount = 0;
        deviceHTTPUtilGet = new DeviceHTTPUtil();
        requestBeanGet = new RequestBean(deviceBean.getPresentationURL() + "timeslice", deviceBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.info(getBaseContext(), "Failed！").show();
                        downloadProgressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Each poll either finishes with the result URL, schedules another poll one second
                // later, or on a network failure stops with a toast.
                L.v("code:" + response.code() + " 发起时间切片成功=" + response.body());
                if (response != null && response.code() == 200) {
                    // The body can be read only once, so it is read here off the UI thread and
                    // parsed before switching threads.
                    String json = response.body().string();
                    L.v("时间切片GET onResponse: " + json);
                    Gson gson = new Gson();
                    mTimesliceStatusBean = gson.fromJson(json, TimesliceStatusBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgressDialog.setProgress(mTimesliceStatusBean.getProgress());
                            if (mTimesliceStatusBean.getStatus().equals("done")) {
                                onTimesliceOK(mTimesliceStatusBean.getUrl());
                            } else {
                                getTimesliceTimer.start();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getTimesliceTimer.start();
                        }
                    });
                }
            }
        });
        // The poll body names only the folder whose job is tracked.
        String json = "{\"folderID\":\"" + folderFile.getmID() + "\"}";
        requestBeanGet.setPutType(1);
        RequestBody body = RequestBody.create(AuthUtil.JSON, json);
        requestBeanGet.setBody(body);

        getTimeslice();
    }

    int tryCount = 0;
    /**
     * One-shot one-second delay; onFinish fires after a second and starts the next poll, and each
     * start restarts the countdown.
     */
    final CountDownTimer getTimesliceTimer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            getTimeslice();
        }
    };

    /**
     * 再次发起时间切片请求,更新百分比
     */
    private void getTimeslice() {
        // Counts every poll: the 101st call closes the dialog instead of polling, so a job that
        // never reports done is dropped after about 100 seconds plus request time.
        tryCount++;
        if (tryCount > 100) {
            L.v("超时！");
            downloadProgressDialog.dismiss();
            return;
        }
        if (deviceHTTPUtilGet != null) {
            deviceHTTPUtilGet.Call(this, requestBeanGet);
        }
    }

    /**
     * 时间切片web链接跳转
     */
    public void onTimesliceOK(String url) {
        // Wraps the single result image in a one-file album and opens the gallery on it.
        downloadProgressDialog.dismiss();

        AlbumFolder albumFolder = new AlbumFolder();
        Widget widget = Widget.newDarkBuilder(getBaseContext())
                .title("123")
                .build();
        AlbumFile albumFile = new AlbumFile();
        // The device returns a path, so the host prefix from initDatas is prepended and the access
        // token added.
        String testUrl = ip + url + "?" + "access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
        albumFile.setThumbPath(testUrl);
        albumFile.setPath(testUrl);
        albumFile.setmUrl(ip + url);
        // The ID is the text between the last slash and the first dot, so "/media/x/out.jpg" gives
        // "out".
        albumFile.setmID(url.substring(url.lastIndexOf("/") + 1, url.indexOf(".")));
        albumFile.setMediaType(1);
        albumFile.setIndexInFolder(0);

        albumFolder.addAlbumFile(albumFile);
        // The file list is handed over through GalleryActivity's static fields, set before the
        // intent starts.
        GalleryActivity.sAlbumFiles = albumFolder.getAlbumFiles();
        GalleryActivity.sCheckedCount = albumFolder.getAlbumFiles().size();
        GalleryActivity.sCurrentPosition = 0;

        Log.v("#", "我跳了");
        Intent intent = new Intent(getBaseContext(), GalleryActivity.class);
        intent.putExtra("KEY_INPUT_WIDGET", widget);
        intent.putExtra("KEY_INPUT_FUNCTION", 0);
        intent.putExtra("KEY_INPUT_LIMIT_COUNT", 6);
        intent.putExtra("devicBean", deviceBean);
        // Request code 88 routes the gallery's return through onActivityResult.
        startActivityForResult(intent, 88);
    }

    /**
     * 由于时间切片的“重新选择”点击返回跳转
     * 以及 修改排序的跳转
     * 跳转回到这儿来
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.v("回调", "回调回来哦！" + resultCode);
        // Any return from the gallery, whatever its result code, goes to the main screen on tab 1
        // and closes this activity.
        if (requestCode == 88) { // 点击重新选择
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("tab", 1);
            startActivity(intent);
            finish();

        } else if (requestCode == 1) { // 修改倒序 or 顺序
            // The order screen's result code is used as the order itself, 1 meaning reverse; a
            // back press gives RESULT_CANCELED, which is 0, and so selects forward.
            this.seq = resultCode;
            if (resultCode == 1)
                ((TextView) findViewById(R.id.orderText)).setText(getString(R.string.Reverse));
            else
                ((TextView) findViewById(R.id.orderText)).setText(getString(R.string.Forward));
        }
    }

    /**
     * 当屏幕旋转时候重新set textpicnum的位置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        L.v("onConfigurationChanged");
        showTextPicNum();
    }
    /**
     * 提示小于8,不能删除
     */
    private void showError() {
        // The alert is built once and reused on later attempts.
        if (alertView == null) {
            alertView = new AlertView(null, getString(R.string.Less8UnableRemove),
                    null, new String[]{getString(R.string.album_confirm)}, null, oThis, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0) {
                        alertView.dismiss();
                    }
                }
            });
        }
        alertView.show();
        alertView.setCancelable(true);
    }



    /**
     * Builds the same frame entry as initDatas for one index; it relies on ip, which initDatas
     * sets.
     */
    public AlbumFile albumFileInit(int index) {
        String thumbPath = folderFile.getThumbPath();

        AlbumFile folderFile = new AlbumFile();
        String url = ip + "/media/" + this.folderFile.getmID() + "/TLS_" + String.format("%09d", index) + ".jpg?" + "access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
        if (thumbPath == null || thumbPath.isEmpty()) {
            folderFile.setThumbPath(url);
        } else {
            folderFile.setThumbPath(ip + "/media/" + thumbPath + "TLS_" + String.format("%09d", index) + ".jpg?" + "access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token());
        }
        folderFile.setPath(url);
        folderFile.setmUrl(ip + "/media/" + this.folderFile.getmID() + "/TLS_" + String.format("%09d", index) + ".jpg");
        folderFile.setmID("TLS_" + String.format("%09d", index));
        folderFile.setMediaType(4);
        folderFile.setIndexInFolder(index);

        return folderFile;
    }

    /**
     * removePicFlag tells the seek bar listener that the next progress change came from a removal;
     * deletePicId is the thumbnail position the open remove or replace dialog acts on.
     */
    boolean removePicFlag = false;
    int deletePicId = 0;

    /**
     * 移除相册内的图片
     */
    private void showRemoveAlbum(int position) {
        // The position is stored in a field so the dialog's remove button can read it later.
        deletePicId = position;
        AlertDialog.Builder builder = new AlertDialog.Builder(oThis, R.style.dialog);
        View builderView = getLayoutInflater().inflate(R.layout.dialog_remove_pic, null);
        builder.setView(builderView);
        final AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);

        ImageView thumb2 = (ImageView) builderView.findViewById(R.id.id_index_gallery_item_image);
        Album.getAlbumConfig().getAlbumLoader().load(thumb2, albumFolder.getAlbumFiles().get(position).getThumbPath());
        TextView remove = (TextView) builderView.findViewById(R.id.remove);
        TextView cancel = (TextView) builderView.findViewById(R.id.cancel);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.v("delete position:" + deletePicId);
                // Passing an int calls List.remove by position, keeping picsSelect aligned with
                // the thumbnail list.
                picsSelect.remove(deletePicId);
                albumFolder.getAlbumFiles().remove(deletePicId);
                mAdapter.notifyDataSetChanged();
                // The flag must be set before the progress drops so the refresh button stays
                // hidden; the count then matches the list, 12 thumbnails becoming 11.
                removePicFlag = true;
                seekbarPicNums.setProgress(seekbarPicNums.getProgress() - 1);
                showTextPicNum();
                mDialog.dismiss();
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

    /**
     * State for the replace dialog's scrolling strip.
     */
    private RecyclerView mRecycleView;
    private boolean firstDown;
    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mCurPosY;

    private LinearLayoutManager mLinearLayoutManager;

    private int mMinWidth;
    private int mMaxWidth;
    private int mScreenWidth;
    private RecyclerView.Adapter mReAdapter;
    /**
     * Strip items scale from 0.85 at the screen edges to 1.2 in the centre.
     */
    private static final float MIN_SCALE = 0.85f;
    private static final float MAX_SCALE = 1.2f;
    private int selectedindex; // scroll到的索引,点击替换时使用

    /**
     * 替换相册内的图片的弹窗
     */
    private void showChangeAlbum(int position) {
        // Shows a strip of the frames between this thumbnail's neighbours so one of them can
        // replace it.
        deletePicId = position;
        AlertDialog.Builder builder = new AlertDialog.Builder(oThis, R.style.dialog);
        View builderView = getLayoutInflater().inflate(R.layout.activity_scrolling, null);
        builder.setView(builderView);
        final AlertDialog mDialog = builder.create();

        // Removes the window padding and stretches the dialog to the full screen width.
        Window window = mDialog.getWindow();
        View view = window.getDecorView();
        view.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        mDialog.setCanceledOnTouchOutside(true);
        TextView replace = (TextView) builderView.findViewById(R.id.replace);
        ImageView cancel = (ImageView) builderView.findViewById(R.id.cancel);
        replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.v("changed to :" + selectedindex);
                // Replaces the entry in place with the frame last centred in the strip.
                albumFolder.getAlbumFiles().remove(deletePicId);
                albumFolder.getAlbumFiles().add(deletePicId, albumFileInit(selectedindex));
                mAdapter.notifyDataSetChanged();
                mDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mRecycleView = (RecyclerView) builderView.findViewById(R.id.rv);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycleView.setLayoutManager(mLinearLayoutManager);


        // A 1080 px screen gives a minimum width of 302 px and a maximum of 476 px.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mMinWidth = (int) (mScreenWidth * 0.28f);
        mMaxWidth = mScreenWidth - 2 * mMinWidth;

        AlbumFile init;
        // These locals shadow the range fields: candidates run strictly between the neighbouring
        // thumbnails, so neighbours 10 and 28 give 11 to 27; the first thumbnail starts at frame 1
        // and the last ends at the folder's last frame.
        int minIndex = 1;
        int maxIndex = timelapseEndIndex;
        int t_scrollTo = 0;

        init = albumFolder.getAlbumFiles().get(position);
        AlbumFolder t_albumFolder = new AlbumFolder();
        if (position == 0) {
            maxIndex = albumFolder.getAlbumFiles().get(position + 1).getIndexInFolder() - 1;
        } else if (position == albumFolder.getAlbumFiles().size() - 1) {
            minIndex = albumFolder.getAlbumFiles().get(position - 1).getIndexInFolder() + 1;
        } else {
            minIndex = albumFolder.getAlbumFiles().get(position - 1).getIndexInFolder() + 1;
            maxIndex = albumFolder.getAlbumFiles().get(position + 1).getIndexInFolder() - 1;
        }
        // An extra copy of the first and the last candidate pads each end; MyAdapter draws them
        // blank so the real first and last candidates can reach the centre.
        t_albumFolder.addAlbumFile(albumFileInit(minIndex));

        for (int i = minIndex; i <= maxIndex; i++) {
            t_albumFolder.addAlbumFile(albumFileInit(i));
            int scrollTo = i - minIndex;
            L.v("index:" + i + " scrollTo:" + scrollTo);
            // Records the offset of the thumbnail's current frame from the first candidate: frame
            // 19 with candidates starting at 11 gives 8.
            if (i == albumFolder.getAlbumFiles().get(position).getIndexInFolder()) {
                t_scrollTo = scrollTo;
            }
        }
        t_albumFolder.addAlbumFile(albumFileInit(maxIndex));

        L.v("position:" + position + " scrollTo:" + t_scrollTo + " minIndex:" + minIndex + " maxIndex：" + maxIndex);
        mReAdapter = new MyAdapter(t_albumFolder.getAlbumFiles());
        mRecycleView.setAdapter(mReAdapter);
        // The scroll listener resizes items and records the centred frame; the snap helper stops
        // each fling with one item centred.
        mRecycleView.addOnScrollListener(mOnScrollListener);
        new LinearSnapHelper().attachToRecyclerView(mRecycleView);
        mRecycleView.scrollToPosition(t_scrollTo);
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();

        mDialog.show();
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        int viewHeight = 0;
        int offsetY = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            L.v("onScrollStateChanged");

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            L.v("onScrolled");
            int childCount = recyclerView.getChildCount();
            Log.e("tag", "" + childCount);

            for (int i = 0; i < childCount; i++) {
                LinearLayout child = (LinearLayout) recyclerView.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                // Each item is a third of the screen wide and 8/15 of the screen width tall: 360 ×
                // 576 on a 1080 px screen.
                layoutParams.height = mScreenWidth * 8 / 3 / 5;
                layoutParams.width = mScreenWidth / 3;
                int left = child.getLeft();
                int right = mScreenWidth - child.getRight();
                float percent = 0f;
                if (left < 0 || right < 0) {
                    percent = 0;
                } else {
                    // Closeness to the centre: the smaller side gap over the larger, 1 when
                    // centred and 0 at or past an edge. On a 1080 px screen, an item at left 120
                    // has gaps 120 and 600, so 0.2 and scale 0.85 + 0.2 × 0.35 = 0.92.
                    percent = Math.min(left, right) * 1.0f / (Math.max(left, right));
                }
                Log.e("tag", "percent = " + percent);
                float scale = Math.abs(percent) * (MAX_SCALE - MIN_SCALE) + MIN_SCALE;

                int width = (int) (mMinWidth + (mMaxWidth * Math.abs(percent)));

                child.setLayoutParams(layoutParams);
                child.setScaleY(scale);
                child.setScaleX(scale);

                // Items more than a third of the way to centred count as selected; the frame index
                // is read back from the label text that onBindViewHolder wrote, so the item root
                // must be a LinearLayout with the label first.
                if (percent > (float)1/3 ) { // 选中的索引
                    selectedindex = Integer.parseInt(((TextView) (child.getChildAt(0))).getText().toString());
                    L.v("selected:" + selectedindex);
                }
            }
        }
    };

    /**
     * Feeds the replace strip; the padding entries at both ends come from showChangeAlbum.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AlbumFile> mDatas;

        public MyAdapter(List<AlbumFile> datas) {
            mDatas = datas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 直接创建一个布局,宽为屏幕的三分之一
            View itemView = LayoutInflater.from(Timeslice.this).inflate(R.layout.item_list, null);
            int height = mScreenWidth * 8 / 3 / 5;
            int width = mScreenWidth / 3;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
            return new RecyclerView.ViewHolder(itemView) {
            };

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Log.e("tuanhui", "bind view, position:" + position + ", " + mDatas.get(position).getIndexInFolder());
            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.iv_pic);
            TextView textView = (TextView) holder.itemView.findViewById(R.id.tv_title);
            // The padding entries show no image and an empty label; real entries show their
            // thumbnail and their frame index as text.
            if (position == 0 || position == getItemCount() - 1) {
                imageView.setVisibility(View.GONE);
                textView.setText("");
            } else {
                imageView.setVisibility(View.VISIBLE);
                Album.getAlbumConfig().getAlbumLoader().load(imageView, mDatas.get(position).getThumbPath());
                textView.setText("" + mDatas.get(position).getIndexInFolder());
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
    } // end of private class MyAdapter

} // end of class
