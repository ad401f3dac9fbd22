/*
 * Lists the media stored on a connected camera over HTTP and lets the user delete, download and
 * play it, on top of the inherited album screen. On first resume, and again on each user tap of
 * the show-type radio group, infoCallALl asks the device's media2/ endpoint for the full listing.
 * If that fails or comes back empty, listCall falls back to media/ and then fetches each video's
 * details one by one through infoCall. Every listing replaces the shared albumFolder, which is
 * sorted and shown on the UI thread. Deletes are PUT requests to webctl, counted down in number,
 * with folder deletes polled until the device reports them done before the list is reloaded.
 */
package com.valterix.camera.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.NotificationManagerCompat;

import com.valterix.bean.PhotoBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.DownloadActivity;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.AlbumFolder;
import com.valterix.camera.album.app.album.AlbumFragment;
import com.valterix.camera.album.app.album.AlbumView;
import com.valterix.download.DownloadBean;
import com.valterix.log.L;
import com.valterix.net.DeviceHTTPUtil;
import com.valterix.net.RequestBean;
import com.valterix.utils.AuthUtil;
import com.valterix.utils.ServiceUtils;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.progressview.CustomProgressDialog2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uses fields and methods it does not declare, such as oThis, deviceBean, mCheckedList, mFunction,
 * mView, rb_album_show_type and showDeviceMedia, so it depends on what AlbumFragment provides.
 */
public class PhotoDeviceFragment extends AlbumFragment {
    /**
     * Starts true so the first onResume loads the list; onCreateView sets it again, so a recreated
     * view also loads once.
     */
    private boolean initFlag = true;

    /**
     * Replaced by every successful listing and read by infoCall and the UI-thread sort runnables;
     * onDestroy nulls it so runnables that arrive late return early.
     */
    private AlbumFolder albumFolder;
    /**
     * Delete replies still outstanding; deleteDone reloads the list only when this reaches zero.
     */
    int number = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the view, including rb_album_show_type, which must exist before
        // the listener below is set.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initFlag = true;

        // Only logs; the result does not change what the fragment does.
        if (ServiceUtils.isServiceRunning(oThis, "com.valterix.download.DownloadService")) {
            L.v("服务还在不在");
        }

        rb_album_show_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checks made by code rather than by a user's touch leave the button unpressed, so
                // they do not trigger a reload.
                if (!((RadioButton)rb_album_show_type.findViewById(checkedId)).isPressed()) return;
                L.v("checkid:" + checkedId);

                // 更新文件列表
                initializeArgument();
                // Clears the inherited arguments and then fetches the full listing again, so the
                // new show type is applied to fresh data.
                infoCallALl();

            }
        });
        return view;
    }

    AlertView alertView;
    AlertView alertView_delete;
    /**
     * The dialog is built once and reused; onStop sets alertView to null, so the next call
     * rebuilds it.
     */
    public void deleteAlert() {
        if (alertView == null) {
            alertView = new AlertView(null, getString(R.string.Confirm_to_delete), getString(R.string.cancel), null,
                    new String[]{getString(R.string.delete_str)}, oThis, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 0:
                            // Set to the full count before any request is sent, so early replies
                            // cannot bring it to zero too soon: with three items selected it goes
                            // 3, 2, 1, 0, and only the last reply reloads.
                            number = mCheckedList.size();
                            if (mCheckedList.size() > 0) {
                                for (int i = 0; i < mCheckedList.size(); i++) {
                                    String path = mCheckedList.get(i).getPath();
                                    String fileName = mCheckedList.get(i).getmID();
                                    Log.v("相机相册", fileName);
                                    // Media type 3 is what infoCallALl gives to entries of type
                                    // "folder".
                                    if (mCheckedList.get(i).getMediaType() == 3) {
                                        deleteCall(fileName, "folder");
                                        // While this is true, deleteDone will not reload; only the
                                        // folder status poll clears it.
                                        hasFolderInDelete = true;
                                    }
                                    else {
                                        deleteCall(fileName, "");
                                    }
                                }
                                if (hasFolderInDelete) {
                                    L.v("need check delete folder status");
                                    CustomProgressDialog2.showLoading(oThis, oThis.getString(R.string.deleting), null, false);
                                    // Resets the attempt counter so the poll gets its full budget
                                    // of 300 checks.
                                    checkCount = 0;
                                    checkDeleteFolderStatus();
                                }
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
     * Turns the selection into DownloadBeans and hands them to DownloadActivity, refusing any
     * selection that includes a folder.
     */
    public void dowanloadAlert() {
        // Starts true, so an empty selection also returns at the isAllFolder check without a
        // message.
        boolean isAllFolder = true;
        boolean folderInDownLoadList = false;
        for (int i = 0; i < mCheckedList.size(); i++)
        {
            if (mCheckedList.get(i).getMediaType() == 3)
                folderInDownLoadList = true;
            else
                isAllFolder = false;
        }
        // A selection made only of folders is dropped silently; a mix of files and folders gets
        // the error toast below.
        if (isAllFolder) {
            return;
        }
        if (folderInDownLoadList) {
            Toasty.error(oThis, getString(R.string.DownloadingFolderIsNotSupported)).show();
            return;
        }
        if (mCheckedList.size() > 0 ) {
            // Resets the static flag that onKeyDownChild also reads, and restores the select
            // button, before the download screen opens.
            AlbumFile.isDisabledChecked = false;
            ((AlbumView) mView).initSelectButton();
            ArrayList<DownloadBean> downloadBeanList = new ArrayList<>();
            for (int i = 0; i < mCheckedList.size(); i++) {
                DownloadBean downloadBean = null;
                AlbumFile albumFile = mCheckedList.get(i);
                if (albumFile.getMediaType() != 3) {
                    String url = albumFile.getmUrl();
                    downloadBean = new DownloadBean();
                    downloadBean.setUrl(url);
                    downloadBean.setFileName(albumFile.getmID());
                    // The id is the item's index in the current selection.
                    downloadBean.setId(i);
                    downloadBean.setUrlImg(albumFile.getPath());
                    downloadBean.setDeviceBean(deviceBean);
                    // The URL stored here has no access token; it is mUrl as built by the listing
                    // code.
                    downloadBeanList.add(downloadBean);
                    Log.v("相机相册", url);
                }
            }
            Intent intent = new Intent(oThis, DownloadActivity.class);
            // putParcelableArrayListExtra needs DownloadBean to be Parcelable.
            intent.putParcelableArrayListExtra("download_list", downloadBeanList);
            startActivity(intent);
        }
    }

    @Override
    public void download() {
        // Downloading only starts when notifications are allowed; otherwise the permission prompt
        // is shown, and its click handler does nothing.
        if (NotificationManagerCompat.from(oThis).areNotificationsEnabled()) {
            dowanloadAlert();
        } else {
            permissionsAlertView(R.drawable.img_notify, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {

                }
            });
        }
    }

    @Override
    public void delete() {
        deleteAlert();
    }

    private DeviceHTTPUtil deviceHTTPUtil;
    /**
     * Fallback listing from media/. Entries get a path, a type and a date but no duration or size;
     * those are filled in later, one video at a time, by infoCall.
     */
    private void listCall(){
        if (deviceBean == null) {
            return;
        }
        // A new DeviceHTTPUtil is made for each call instead of reusing the shared field.
        DeviceHTTPUtil deviceHTTPUtil = new DeviceHTTPUtil();
        deviceHTTPUtil.Call(oThis, new RequestBean(deviceBean.getPresentationURL() + "media/", deviceBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.v("请求失败");
                e.printStackTrace();
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing null to showDeviceMedia on the UI thread shows the empty state
                        // when the request fails.
                        showDeviceMedia(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so it is kept in a string for both logging
                // and parsing.
                String body = response.body().string();
                L.v(response.code() + "相册=" + body);
                if (TextUtils.isEmpty(body) || response.code() == 404) {
                    L.v("相册 为空！");
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDeviceMedia(null);
                        }
                    });
                    return;
                }
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<PhotoBean>>() {
                }.getType();
                ArrayList<PhotoBean> beanList = gson.fromJson(body, listType );
                albumFolder = new AlbumFolder();
                for ( int i = 0; i < beanList.size(); i++) {
                    PhotoBean photoBean = beanList.get(i);
                    AlbumFile albumFile = new AlbumFile();
                    String picPath = "";
                    String picPathHead = deviceBean.getPresentationURL();
                    picPathHead = picPathHead.substring(0, picPathHead.length() - 1);
                    L.v("图片地址=" + picPath);
                    albumFile.setmID(photoBean.getId());
                    if (TextUtils.equals(photoBean.getType(), "video")) {
                        // The access token comes from a static map keyed by the device's Wi-Fi
                        // SSID and is added as a query parameter, so the image loader can fetch
                        // the cover.
                        picPath = picPathHead + beanList.get(i).getCover() + "?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
                        albumFile.setMediaType(2);
                    }
                    else if(TextUtils.equals(photoBean.getType(), "picture")) {
                        picPath = picPathHead + beanList.get(i).getUrl() + "?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
                        albumFile.setMediaType(1);
                    }
                    else {
                        // Types that are neither video nor picture are shown as pictures with an
                        // empty path.
                        albumFile.setMediaType(1);
                    }
                    albumFile.setPath(picPath);
                    albumFile.setThumbPath(picPath);

                    long addDate = 1;
                    // The date comes from the text after the last underscore of the id, so
                    // "IMG_123" gives 123; an id with no underscore is parsed whole, and if
                    // parsing fails the entry is skipped.
                    String time = photoBean.getId().substring(photoBean.getId().lastIndexOf("_") + 1, photoBean.getId().length());
                    L.v("__________" + time);
                    try {
                        addDate = Long.parseLong(time);
                    } catch (Exception e) //异常处理
                    {
                        L.v("bad name:"+photoBean.getId());
                        continue;
                    }
                    albumFile.setAddDate(addDate);
                    // mUrl has no token; download and playVideo add it when they need it.
                    albumFile.setmUrl(picPathHead + beanList.get(i).getUrl());
                    albumFolder.addAlbumFile(albumFile);
                }
                // Sorting and display run on the UI thread because showDeviceMedia updates views.
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (albumFolder == null) return; // the page was closed while the list came
                        sort(albumFolder.getAlbumFiles());
                    }
                });
                L.v("状态码"+response.code());


                // Runs on the HTTP thread: for every video, a separate details request fills in
                // its duration and size.
                for (int i = 0; i < albumFolder.getAlbumFiles().size(); i++) {
                    AlbumFile albumFile = albumFolder.getAlbumFiles().get(i);
                    if (albumFile != null) {
                        if (albumFile.getMediaType() == 2)
                            infoCall(albumFile.getmID());
                    }
                }
            }
        }));
    }
    /**
     * Synchronized on the fragment. Collections.sort uses AlbumFile's own ordering; if sorting or
     * showing throws, the exception is only printed and the list is not shown.
     */
    private synchronized void sort(ArrayList<AlbumFile> albumFileList) {
        try {
            Collections.sort(albumFileList);
            showDeviceMedia(albumFolder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Fetches one item's details from media/<id> and copies its duration and size onto the
     * matching entry in albumFolder, then asks the adapter to refresh.
     */
    private void infoCall(String fileName){
        if (deviceBean == null || !deviceBean.isOnline()) {
            L.v("在线相册：设备不在线");
            showDeviceMedia(null);
            return;
        }
        L.v("在线相册：取详细信息：" + fileName);

        // Created lazily and shared with infoCallALl and the folder status poll; onDestroy sets it
        // to null.
        if (deviceHTTPUtil == null) {
            deviceHTTPUtil = new DeviceHTTPUtil();
        }
        deviceHTTPUtil.Call(oThis, new RequestBean(deviceBean.getPresentationURL() + "media/" + fileName, deviceBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.v("请求失败");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                L.v(response.code() + "详细 =" + body);
                if (TextUtils.isEmpty(body) || response.code() == 404) {
                    L.v("相册 为空！");
                    return;
                }
                Gson gson = new Gson();
                PhotoBean photoBean = gson.fromJson(body, PhotoBean.class);

                // albumFolder can be null once onDestroy has run before this reply arrives.
                if (albumFolder == null) return;
                if (albumFolder.getAlbumFiles() == null) return;
                for (int i = 0; i < albumFolder.getAlbumFiles().size(); i++) {
                    AlbumFile albumFile = albumFolder.getAlbumFiles().get(i);
                    // Matches on id and updates only the first match, then stops.
                    if (albumFile != null && TextUtils.equals(photoBean.getId(), albumFile.getmID())) {
                        albumFile.setDuration(Long.valueOf(photoBean.getDuration()));
                        albumFile.setSize(Long.valueOf(photoBean.getSize()));
                        oThis.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The refresh runs on the UI thread because this callback runs on
                                // an HTTP thread.
                                notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                }
                L.v("详细=" + photoBean.getDuration() + "  " + photoBean.getSize());

                L.v("状态码"+response.code());
            }
        }));
    }

    /**
     * 取详细信息
     */
    private void infoCallALl(){
        // Main listing from media2/, which returns durations, sizes and folders in one response.
        // Any failure, empty body or 404 falls back to listCall.
        L.v("在线相册：取详细所有信息：");


        if (deviceBean == null || !deviceBean.isOnline()) {
            L.v("在线相册：设备不在线");
            showDeviceMedia(null);
            return;
        }
        if (deviceHTTPUtil == null) {
            deviceHTTPUtil = new DeviceHTTPUtil();
        }
        // get_all_media
        deviceHTTPUtil.Call(oThis, new RequestBean(deviceBean.getPresentationURL() + "media2/", deviceBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.v("all请求失败");
                e.printStackTrace();
                // A network failure hands over to the media/ listing instead of showing an empty
                // album.
                listCall();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                L.v(response.code() + "相册=" + body);
                if (TextUtils.isEmpty(body) || response.code() == 404) {
                    listCall();
                    L.v("相册 为空！");
                    return;
                }
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<PhotoBean>>() {
                }.getType();
                ArrayList<PhotoBean> beanList = gson.fromJson(body, listType );
                // A new folder each time, so entries from an earlier listing never mix with this
                // one.
                albumFolder = new AlbumFolder();
                for ( int i = 0; i < beanList.size(); i++) {
                    PhotoBean photoBean = beanList.get(i);
                    AlbumFile albumFile = new AlbumFile();
                    String picPath = "";
                    String picPathHead = deviceBean.getPresentationURL();
                    picPathHead = picPathHead.substring(0, picPathHead.length() - 1);
                    L.v("图片地址=" + picPath);
                    albumFile.setmID(photoBean.getId());
                    // Category compared with mFunction below: 0 for pictures and unknown types, 1
                    // for plain videos, 3 for folders and for videos whose url contains "TLS" or
                    // "SLC".
                    int cntrlType = 0;
                    if (TextUtils.equals(photoBean.getType(), "video")) {

                        if(((beanList.get(i).getUrl()).contains("TLS")) || ((beanList.get(i).getUrl()).contains("SLC"))) {
                            cntrlType = 3;
                        } else {
                            cntrlType = 1;
                        }
                        picPath = picPathHead + beanList.get(i).getCover() + "?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
                        albumFile.setMediaType(2);
                        // The device's duration is multiplied by 1000, so 12 is stored as 12000.
                        albumFile.setDuration(Long.valueOf(photoBean.getDuration()) * 1000);
                        albumFile.setSize(Long.valueOf(photoBean.getSize()));
                        albumFile.setThumbPath(picPath);
                        L.v("albumFile.setSize:"+Long.valueOf(photoBean.getSize()));
                    }
                    else if(TextUtils.equals(photoBean.getType(), "picture")) {
                        cntrlType = 0;
                        picPath = picPathHead + beanList.get(i).getUrl() + "?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
                        albumFile.setMediaType(1);
                        albumFile.setThumbPath(picPath);
                    }
                    else if (TextUtils.equals(photoBean.getType(), "folder")) {
                        cntrlType = 3;
                        L.v("get folder!");
                        picPath = picPathHead + beanList.get(i).getUrl() + "?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
                        albumFile.setMediaType(3);
                        albumFile.setTimelapse_end_index(Long.valueOf(photoBean.getTimelapse_end_index()));
                        albumFile.setStartAt(beanList.get(i).getStartAt());
                        albumFile.setEndAt(beanList.get(i).getEndAt());
                        // A folder takes its thumbnail path straight from the device entry, with
                        // no token added, while its path is the url with a token.
                        albumFile.setThumbPath(beanList.get(i).getThumbPath());
                        if (TextUtils.equals(beanList.get(i).getImgArchive(), "vertical")) {
                            albumFile.setIsVertical(true);
                        }
                    }
                    else {
                        cntrlType = 0;
                        albumFile.setMediaType(1);
                        // Unknown types get an empty thumbnail and, below, an empty path.
                        albumFile.setThumbPath("");
                    }
                    albumFile.setPath(picPath);

                    String time = photoBean.getId().substring(photoBean.getId().lastIndexOf("_")+1,photoBean.getId().length());
                    L.v("__________" + photoBean.getId());
                    L.v("__________" + time);
                    try {
                        albumFile.setAddDate(Long.parseLong(time));
                    } catch (Exception e) {
                        L.v("bad name:"+photoBean.getId());
                        // Entries whose id does not end in a number are left out, as in listCall.
                        continue;
                    }
                    albumFile.setmUrl(picPathHead + beanList.get(i).getUrl());

                    // mFunction 2 keeps every entry; any other value keeps only entries of the
                    // same category, so 1 shows only plain videos.
                    if(mFunction == 2 || mFunction == cntrlType) {
                        albumFolder.addAlbumFile(albumFile);
                    }
                }
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (albumFolder == null) return; // the page was closed while the list came
                        sort(albumFolder.getAlbumFiles());
                    }
                });
                L.v("状态码" + response.code());
            }
        }));
    }
    /**
     * Set by deleteAlert when any selected item is a folder and cleared by the status poll;
     * checkCount counts poll attempts.
     */
    boolean hasFolderInDelete = false;
    int checkCount = 0;
    /**
     * Gson target for the device's folder-deletion status reply; status is filled by reflection
     * from the "status" field.
     */
    public class DeleteFolderStatus {
        public String getStatus() {
            return status;
        }

        private String status;
    }
    /**
     * Sends one delete as a PUT of a small JSON object to webctl, naming the item under
     * "deleteFolder" or "deleteMedia". Both success and failure count the item as finished.
     */
    private void deleteCall(String fileName, String type){

        CustomProgressDialog2.showLoading(oThis, oThis.getString(R.string.deleting), null, false);

        DeviceHTTPUtil deviceHTTPUtil = new DeviceHTTPUtil();
        RequestBean requestBean = new RequestBean(deviceBean.getPresentationURL() + "webctl", deviceBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.v("删除成功");
                e.printStackTrace();
                // A failed request also lowers the count, so one failure cannot leave the list
                // waiting forever.
                synchronized (PhotoDeviceFragment.this) { number--; deleteDone(); } // replies come on several threads
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                L.v("删除成功=" + response.body());
                synchronized (PhotoDeviceFragment.this) { number--; deleteDone(); }
            }
        });
        String json;
        if(type.equals("folder")) {
            json = "{\"deleteFolder\":\"" + fileName + "\"}";
        }
        else{
            json = "{\"deleteMedia\":\"" + fileName + "\"}";
        }
        L.v("删除的json=" + json);
        // Marks the request as a PUT so the JSON body is sent.
        requestBean.setPutType(RequestBean.TYPE_PUT);
        requestBean.setBody(RequestBody.create(AuthUtil.JSON, json));
        deviceHTTPUtil.Call(oThis, requestBean);
    }

    //结束状态
    private void deleteDone() {
        // Reloads only when every delete reply is in and no folder deletion is still being polled;
        // with one folder and two files, number reaches 0 but the reload waits for the poll.
        if (number == 0 && !hasFolderInDelete) {
            // Called on HTTP threads, while infoCallALl may show the empty view at once.
            oThis.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infoCallALl();
                }
            });
            CustomProgressDialog2.stopLoading();

        }
    }
    /**
     * Polls webctl?query=deleteFolder. Each reply that is not done sends the next query at once,
     * with no delay. After 300 attempts it stops waiting, clears the folder flag and lets
     * deleteDone reload.
     */
    private void checkDeleteFolderStatus() {
        checkCount++;
        if (checkCount >= 300) {
            hasFolderInDelete = false;
            deleteDone();
            return;
        }
        if (deviceHTTPUtil == null) {
            deviceHTTPUtil = new DeviceHTTPUtil();
        }
        deviceHTTPUtil.Call(oThis, new RequestBean(deviceBean.getPresentationURL() + "webctl?query=deleteFolder", deviceBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.v("删除成功");
                e.printStackTrace();
                // A network failure ends the poll the same way as a finished deletion.
                hasFolderInDelete = false;
                deleteDone();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any reply that is not 200 counts as still in progress.
                if ((response == null) || (response.code() != 200)) { // not done
                    checkDeleteFolderStatus();
                    return;
                }

                String body = response.body().string();

                Gson gson = new Gson();
                DeleteFolderStatus deleteStatus = gson.fromJson(body, DeleteFolderStatus.class);

                L.v("status:"+deleteStatus.getStatus());
                // Only the status "done" ends the poll; any other value queries again.
                if (deleteStatus.getStatus().equals("done")) {
                    hasFolderInDelete = false;
                    L.v("删除成功=" + response.body());
                    deleteDone();
                }
                else { // not done
                    checkDeleteFolderStatus();
                }

            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("AlbumFragment_onResume");
        // Loads only on the first resume after the view is created, so returning from another
        // screen does not refetch.
        if (initFlag) {
            initializeArgument();
            infoCallALl();
            initFlag = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties and drops the list so callbacks that arrive late see null and return.
        if (albumFolder != null) {
            albumFolder.getAlbumFiles().clear();
            albumFolder = null;
        }
        deviceHTTPUtil = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed and set to null, so the next deleteAlert builds a fresh dialog.
        if (alertView != null) {
            alertView.dismiss();
            alertView = null;
        }
        if (alertView_delete != null) {
            alertView_delete.dismiss();
            alertView_delete = null;
        }
    }

    @Override
    public void playVideo(AlbumFile albumFile) {
        // Adds the token to mUrl. getFileExtensionFromUrl ignores the query, so
        // ".../a.mp4?access_token=..." still gives "mp4", and the MIME type is looked up from that
        // extension.
        String url = albumFile.getmUrl() + "?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
        L.v("playVideo:"+url);

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimeType);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        L.v("我收到返回键了没");
        // When the flag is false, the back key clears the selection, resets the select button and
        // is consumed; otherwise it is passed on.
        if (!AlbumFile.isDisabledChecked) {
            empty();
            ((AlbumView) mView).initSelectButton();
            return true;
        }
        return false;
    }
}
