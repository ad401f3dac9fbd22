/*
 * Shows a sampled grid of the numbered JPEG frames of one time-lapse folder stored on a camera,
 * and links to frame settings, a Timeslice screen and a full-screen gallery. onCreate reads the
 * device and folder from the intent, wires the buttons, then calls initDatas to build the frame
 * list before attaching the adapter. initDatas keeps every folderShowItems-th frame from 1 to max
 * and turns each into an AlbumFile whose URLs point at the device's HTTP server. FolderSetting is
 * started with request code 1 and returns a new step as its result code; onActivityResult then
 * rebuilds the list with that step. Tapping a frame hands the whole list to GalleryActivity
 * through its static fields.
 */
package com.valterix.camera.album.app.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.BaseActivity;
import com.valterix.camera.activity.Timeslice;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.AlbumFolder;
import com.valterix.camera.album.api.widget.Widget;
import com.valterix.camera.album.app.Contract;
import com.valterix.camera.album.impl.OnCheckedClickListener;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.camera.album.impl.OnItemTouchListener;
import com.valterix.log.L;
import com.valterix.net.DeviceHTTPUtil;
import com.valterix.utils.SNCheck;
import com.bigkoo.alertview.AlertView;

import java.util.List;

public class Folder extends BaseActivity {

    /**
     * Holds the sampled frames; it is created once and emptied and refilled on every initDatas
     * call.
     */
    private AlbumFolder albumFolder;
    AlbumFile folderFile;
    private List<Integer> mDatas;
    private RecyclerView mRecyclerView;
    private MyFolderAdapter mAdapter;
    private View backButton;
    private View btn_sample;
    private View btn_timeslice;
    /**
     * Step between displayed frames. Zero means no step has been chosen yet, so initDatas fills in
     * a default based on max; FolderSetting's result code later replaces it.
     */
    private long folderShowItems = 0;
    /**
     * Highest frame index in the folder; frames are numbered 1 to max.
     */
    private int max;
    private TextView num_text;
    public Contract.AlbumView mView;
    private Widget mWidget;
    private DeviceBean deviceBean;
    private ImageView sampleIcon;
    private ImageView timesliceIcon;
    AlertView alertView;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        // The "devicBean" key is reused unchanged when the device is forwarded to Timeslice and
        // GalleryActivity.
        deviceBean=getIntent().getParcelableExtra("devicBean");
        folderFile=getIntent().getParcelableExtra("folderFile");
        mWidget = Widget.newDarkBuilder(this)
                .title("123")
                .build();
        // In a Chinese locale the sample and timeslice buttons get alternative images; other
        // locales keep the layout's defaults.
        if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            sampleIcon=findViewById(R.id.sampleIcon);
            sampleIcon.setImageResource(R.drawable.sample_cn);
            timesliceIcon=findViewById(R.id.timesliceIcon);
            timesliceIcon.setImageResource(R.drawable.timeslice_zh);
        }
        backButton=findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_sample=findViewById(R.id.btn_sample);
        btn_sample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), FolderSetting.class);
                // The step is a long and max an int, so FolderSetting must read them with
                // getLongExtra and getIntExtra; a mismatched getter returns the default instead.
                intent.putExtra("folderShowItems", folderShowItems);
                intent.putExtra("max", max);
                // Request code 1 is the only one onActivityResult acts on.
                startActivityForResult(intent, 1);
            }
        });
        btn_timeslice=findViewById(R.id.btn_timeslice);
        // The Timeslice button gets a handler only when the check on the device's Wi-Fi SSID
        // passes; otherwise it is hidden and takes no space.
        if(SNCheck.isShowTimeslice(deviceBean.getWifiSsid())) {
            btn_timeslice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A folder with fewer than 8 frames opens the error dialog instead of
                    // Timeslice.
                    if(max<8){
                        showError();
                        return;
                    }
                    Intent intent = new Intent(getBaseContext(), Timeslice.class);
                    intent.putExtra("devicBean", deviceBean);
                    intent.putExtra("folderFile", folderFile);
                    startActivity(intent);
                }
            });
        }else{
            btn_timeslice.setVisibility(View.GONE);
        }
        // num_text must be looked up and albumFolder created before initDatas, because initDatas
        // adds to the folder and writes the count into this view.
        num_text=(TextView) findViewById(R.id.num_text);
        albumFolder=new AlbumFolder();
        initDatas();
        mRecyclerView= (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
        //设置布局管理器
        GridLayoutManager layoutManager=new GridLayoutManager(this,3);
        mRecyclerView.setLayoutManager(layoutManager);
        //设置适配器
        mAdapter=new MyFolderAdapter(this, albumFolder.getAlbumFiles());
        //Adapter注册一个监听
        mAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                L.v("点击了文件夹内的：" + position );
                // The list, its size and the tapped index go into GalleryActivity's static fields
                // rather than the intent, so they must be set before startActivity.
                AlbumFile albumFile=albumFolder.getAlbumFiles().get(position);
                GalleryActivity.sAlbumFiles=albumFolder.getAlbumFiles();
                GalleryActivity.sCheckedCount=albumFolder.getAlbumFiles().size();
                GalleryActivity.sCurrentPosition=position;
                Log.v("#","我跳了");
                Intent intent=new Intent(getBaseContext(), GalleryActivity.class);
                intent.putExtra("KEY_INPUT_WIDGET", mWidget);
                intent.putExtra("KEY_INPUT_FUNCTION", 0);
                intent.putExtra("KEY_INPUT_LIMIT_COUNT", 6);
                intent.putExtra("devicBean", deviceBean);
                startActivity(intent);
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
                L.v("长按了文件夹内的：" );
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        mAdapter.setTouchListener(new OnItemTouchListener() {
            @Override
            public boolean OnItemTouch(View v, MotionEvent event, int position) {
                // Returning false leaves the touch unhandled, so normal click and scroll handling
                // still runs.
                return false;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    private void initDatas(){
        // The folder's timelapse end index is narrowed to an int and used as the frame count.
        max=(int)folderFile.getTimelapse_end_index();
        String downloadURL=deviceBean.getPresentationURL();
        String thumbPath = folderFile.getThumbPath();
        // Drops the last character of the presentation URL, because each path built below starts
        // with "/media/".
        downloadURL=downloadURL.substring(0,downloadURL.length()-1);

        //对folderShowItems的默认值进行赋值
        if(folderShowItems==0){
            if (max<=20){
                folderShowItems=1;
            }else if(max<=50){
                folderShowItems=2;
            }else if(max<=150){
                folderShowItems=5;
            }else if(max<=350){
                folderShowItems=10;
            }else if(max<=1000){
                folderShowItems=25;
            }else if(max<=10000){
                folderShowItems=100;
            }else{
                folderShowItems=200;
            }
        }
        // Keeps frame i when (i-1) is a multiple of the step, which always includes frame 1. With
        // max 120 and step 5 it keeps frames 1, 6, ..., 116, which is 24 files, or ceil(max/step).
        for(int i=1; i<=max; i++){
            if((i-1)%folderShowItems==0) {
                AlbumFile albumFile = new AlbumFile();
                // Frame names are zero-padded to nine digits, so i = 7 gives TLS_000000007.jpg.
                // The token lookup needs an entry for this device's SSID in the token map.
                String tls1 = downloadURL + "/media/" + folderFile.getmID() + "/TLS_" + String.format("%09d", i) + ".jpg?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
                // A non-empty folder thumbPath is joined straight to the frame name to form the
                // thumbnail URL; otherwise the thumbnail uses the full-image URL.
                if(thumbPath!=null&&!thumbPath.isEmpty()) {
                    albumFile.setThumbPath(downloadURL + "/media/" + folderFile.getThumbPath() + "TLS_" + String.format("%09d", i) + ".jpg?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token());
                }else{
                    albumFile.setThumbPath(tls1);
                }

                albumFile.setPath(tls1);
                // mUrl is the same frame URL without the access_token query, while path and
                // thumbnail carry it.
                albumFile.setmUrl(downloadURL + "/media/" + folderFile.getmID() + "/TLS_" + String.format("%09d", i) + ".jpg");
                albumFile.setmID("TLS_" + String.format("%09d", i));
                albumFile.setMediaType(4);
                albumFolder.addAlbumFile(albumFile);
            }
        }
        // Shows the total frame count next to the number of frames the current step selects.
        num_text.setText(getString(R.string.Total)+max+getString(R.string.TotalEnd)+", "+getString(R.string.SelectedForDisplaying)+albumFolder.getAlbumFiles().size()+getString(R.string.SelectedForDisplayingEnd));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.v("回调","回调回来哦！"+resultCode);
        if(requestCode==1){
            L.v("");
            // The result code is taken as the new step. If FolderSetting ends without setting a
            // result, the code is RESULT_CANCELED (0), so the step resets to 0 and initDatas picks
            // the default again.
            folderShowItems=resultCode;
            // Clearing first is required because initDatas only appends; without it the old frames
            // would stay in the list.
            albumFolder.getAlbumFiles().clear();
            initDatas();
            mAdapter.notifyDataSetChanged();
        }
    }
    private void showError() {
        //创建对象
        if(alertView==null){
            alertView = new AlertView(null, getString(R.string.less8), null, new String[]{getString(R.string.confirm)}, null, oThis, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                @Override
                public void onItemClick(Object o,int position) {
                    if(position==0){
                        alertView.dismiss();
                    }
                }
            });
        }
        alertView.show();
        alertView.setCancelable(true);
    }
}
