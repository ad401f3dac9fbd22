/*
 * Lets the user pick how many time-lapse frames the folder screen shows, as one frame in every N.
 * It receives the current step and the frame count from the intent and lists the options through
 * FolderSettingAdapter. Tapping a row maps its position to a step, and myFinish sends that step
 * back as the result code. The back button also ends through myFinish and returns the step
 * unchanged.
 */
package com.valterix.camera.album.app.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valterix.camera.R;
import com.valterix.camera.activity.BaseActivity;
import com.valterix.camera.album.impl.OnCheckedClickListener;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.log.L;

/**
 * 文件夹设置
 * 用来设置文件夹的Item显示
 */
public class FolderSetting extends BaseActivity {
    private RecyclerView mRecyclerView;
    private FolderSettingAdapter mAdapter;
    private int folderShowItems;
    private int max;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // Read as a long to match how Folder puts the step, then narrowed to the int the adapter
        // compares against. Both reads default to 1.
        folderShowItems=(int)intent.getLongExtra("folderShowItems",1);
        max= intent.getIntExtra("max",1);
        setContentView(R.layout.activity_folder_setting);
        mRecyclerView= (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
        //设置布局管理器
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        //设置适配器
        L.v("folderShowItems:"+folderShowItems+" "+max);
        // All listeners are set before setAdapter, because each ViewHolder copies them when it is
        // created.
        mAdapter=new FolderSettingAdapter(this,folderShowItems,max);
        //Adapter注册一个监听
        mAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions map to steps 1, 2, 5, 10, 25, 50, 100, 200. These match the adapter's
                // rows because it only ever builds a leading part of that same ordered list.
                switch (position){
                    case 0:folderShowItems=1;break;
                    case 1:folderShowItems=2;break;
                    case 2:folderShowItems=5;break;
                    case 3:folderShowItems=10;break;
                    case 4:folderShowItems=25;break;
                    case 5:folderShowItems=50;break;
                    case 6:folderShowItems=100;break;
                    case 7:folderShowItems=200;break;
                    // Any other position, such as NO_POSITION (-1) from a holder whose row was
                    // removed, falls back to a step of 1.
                    default:folderShowItems=1;break;
                }
                myFinish();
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
                return true;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFinish();
            }
        });
    }
    private void myFinish(){
        Intent intent=new Intent();
        // The step itself is the result code and the intent carries no data, so the caller must
        // read resultCode.
        setResult(folderShowItems,intent);
        finish();
    }
    CountDownTimer countDownTimerup = new CountDownTimer(100, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            myFinish();
        }

        @Override
        public void onFinish() {

        }
    };
}
