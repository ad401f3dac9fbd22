/*
 * Shows download progress for a list of items and controls it through DownloadService. The list
 * comes from the "download_list" intent extra or, when that is absent, from the service itself,
 * and each item passed in is started once the service connects. The adapter is created only in
 * onServiceConnected, where start, pause and cancel buttons are wired to the binder and service
 * progress callbacks are forwarded to the adapter. The service is started as well as bound so it
 * can outlive the screen, and onDestroy unbinds it and stops it only when it has no tasks left.
 */
package com.valterix.camera.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.valterix.camera.R;
import com.valterix.camera.adapter.LimitDownloadAdapter;
import com.valterix.download.DownloadBean;
import com.valterix.download.DownloadService;
import com.valterix.log.L;
import com.bigkoo.alertview.OnItemClickListener;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;

public class DownloadActivity extends BaseActivity {

    /**
     * Request code sent with the notification permission request on newer releases; a refusal
     * comes back to onPermissionDenied.
     */
    private static final int CODE_PERMISSION_FOREGROUND_SERVICE = 1;
    private RecyclerView recycler_view;
    private ArrayList<DownloadBean> mData=new ArrayList<>();
    private LimitDownloadAdapter mAdapter;
    /**
     * Null until onServiceConnected; the item callbacks use it only through the adapter created
     * there.
     */
    private DownloadService.DownloadBinder downloadBinder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.v("[inpage:" + Thread.currentThread().getStackTrace()[2].getFileName()+","+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermission(new String[]{Manifest.permission.POST_NOTIFICATIONS}, CODE_PERMISSION_FOREGROUND_SERVICE);


        Log.v("camera","granted:"+XXPermissions.isGranted(oThis, Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO,Manifest.permission.READ_MEDIA_AUDIO));


        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textview = (TextView) findViewById(R.id.title_text);

        // Null when the extra is absent, which makes the connection show the service's own list
        // instead of starting new downloads.
        mData = getIntent().getParcelableArrayListExtra("download_list");
        recycler_view = (RecyclerView)findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) recycler_view.getItemAnimator()).setSupportsChangeAnimations(false);

        Intent intent = new Intent(oThis, DownloadService.class);
        //开启android 8.0 以上的前台service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            oThis.startForegroundService(intent);
        } else {
            oThis.startService(intent);
        }

        oThis.bindService(intent,connection, Context.BIND_AUTO_CREATE);


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPermissionDenied(int requestCode) {
        L.v("权限="+requestCode);
        // A refused notification permission closes the screen whichever button is chosen.
        permissionsAlertView(R.drawable.img_notify,new OnItemClickListener() {
            @Override
            public void onItemClick(Object o,int position) {
                if (position == 0) {
                    finish();
                } else {

                    finish();
                }
            }
        });

    }

    @Override
    protected void onPermissionGranted(int requestCode) {

    }


    private ServiceConnection connection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            downloadBinder= (DownloadService.DownloadBinder) binder;
            // Progress callbacks from the service go to the adapter one item at a time; null items
            // are ignored.
            downloadBinder.getService().setDataCallback(new DownloadService.DataCallback() {
                @Override
                public void dataChanged(DownloadBean downloadBean) {
                    if(downloadBean!=null){
                        mAdapter.updateProgress(downloadBean);
                    }

                }
            });
            L.v("DownloadActivity我绑定了哦");
            if(mData==null) {
                mData = downloadBinder.getService().getmData();
                L.v("DownloadActivity  绑定数据="+mData.size());
            }else{
                // Items passed in are handed to the service one by one as soon as the binder is
                // available.
                for (int i = 0; i < mData.size(); i++) {
                    Log.v("camera","下载数量:"+mData.get(i).getUrl());
                    downloadBinder.startDownload(mData.get(i));
                }
            }

            mAdapter = new LimitDownloadAdapter(oThis,mData);
            Log.v("camera","mData.size()" + mData.size());
            mAdapter.setOnDownloadItemClickListener(new LimitDownloadAdapter.OnDownloadItemClickListener() {
                @Override
                public void startDownload(DownloadBean bean) {
                    downloadBinder.startDownload(bean);
                }

                @Override
                public void pauseDownload(DownloadBean bean) {
                    // toggle the status between 1 and 2
                    if (bean.getStatus() == 1) {
                        bean.setStatus(2);
                    } else {
                        bean.setStatus(1);
                    }

                    // The status is flipped before the call, so the binder receives the bean
                    // already in its new state.
                    downloadBinder.pauseDownload(bean);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void cancelDownload(DownloadBean bean) {
                    // The item is removed from the shown list first and then cancelled in the
                    // service, and the list is redrawn.
                    mData.remove(bean);
                    downloadBinder.cancelDownload(bean);
                    mAdapter.notifyDataSetChanged();

                }
            });
            recycler_view.setAdapter(mAdapter);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        oThis.unbindService(connection);
        // The service stops only when it has no tasks left. Otherwise, being started, it keeps
        // downloading after unbinding. Closed before the service connected, it is left running.
        if (downloadBinder != null && downloadBinder.getService().getDownloadTasksList().size()==0){
            Intent intent=new Intent(this,DownloadService.class);
            stopService(intent);
        }
    }
}
