/*
 * Shows the media stored on a connected camera, sorted by date, and lets the user download, delete
 * or play it. infoCallALl asks the device's media2/ endpoint for the full list; if that fails or
 * is empty, listCall falls back to media/, and infoCall then fetches each video's duration and
 * size one by one. Both list builders fill the shared albumFolder inside the network callback and
 * post it to sort on the UI thread, which displays it. Deletes send one PUT per selected item and
 * count the replies down in number. When a folder is involved, the device is polled until it
 * reports done before the list is reloaded.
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

import com.valterix.bean.PhotoBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.DownloadActivity;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.AlbumFolder;
import com.valterix.camera.album.app.album.AlbumFragment_DateSort;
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
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PhotoDeviceFragment_DateSort extends AlbumFragment_DateSort implements AlbumFragment_DateSort.Interface {
    /**
     * Holds the last list built from a device reply and is rebuilt on every load. infoCall and the
     * UI-thread sort read it, and onDestroy sets it to null so the posted sort and infoCall skip
     * their work.
     */
    private AlbumFolder albumFolder;
    /**
     * Set to true by each onCreateView so that the first onResume loads the list. onResume then
     * clears it, so later resumes of the same view do not reload.
     */
    private boolean initFlag = true;

    AlertView alertView, alertView_delete;
    /**
     * Count of delete requests still waiting for a reply. It is set to the selection size before
     * sending, and each reply decrements it under the fragment's lock; deleteDone reloads once it
     * reaches zero.
     */
    int number = 0;
    AlertView showErrorView;
    /**
     * True while the current delete batch contains a folder, and deleteDone does not reload in
     * that state. It is cleared at the start of each batch and by checkDeleteFolderStatus.
     */
    boolean hasFolderInDelete = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initFlag = true;
        // The check only leads to a log call; its result does not change what the fragment does.
        if (ServiceUtils.isServiceRunning(oThis, "com.valterix.download.DownloadService"))
            L.v("服务还在不在");

        rb_album_show_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = (RadioButton) rb_album_show_type.findViewById(i);
                // isPressed is true only for a user's tap, so a checked change made from code is
                // ignored here and does not start a second load.
                if (!radioButton.isPressed())
                    return;
                L.v("checkid:" + i);
                // The type filter (mFunction) is applied while the reply is turned into
                // albumFolder, so changing the choice requires a fresh request rather than
                // re-filtering the shown list.
                initializeArgument();
                infoCallALl(true);
            }
        });
        L.v("son initializeArgument");
        return view;
    }


    public void deleteAlert() {
        // The dialog is built once and cached. onStop dismisses it and sets it to null, so the
        // next call builds it again.
        if (alertView == null) {
            alertView = new AlertView(null, getString(R.string.Confirm_to_delete), getString(R.string.cancel), null, new String[]{getString(R.string.delete_str)}, oThis, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 0:
                            // With nothing selected there is nothing to send and no counter to
                            // set.
                            if (mCheckedList == null || mCheckedList.size() <= 0)
                                return;
                            // number must be set before any request goes out, because a fast reply
                            // decrements it and deleteDone compares it with zero.
                            number = mCheckedList.size();
                            hasFolderInDelete = false;
                            for (int i = 0; i < mCheckedList.size(); i++) {
                                mCheckedList.get(i).getPath();
                                String id = mCheckedList.get(i).getmID();
                                // Media type 3 marks a folder entry, which infoCallALl sets for
                                // type "folder". Folders go to the device as deleteFolder; every
                                // other entry goes as deleteMedia.
                                if (mCheckedList.get(i).getMediaType() == 3) {
                                    deleteCall(id, "folder");
                                    hasFolderInDelete = true;
                                } else {
                                    deleteCall(id, "");
                                }
                                android.util.Log.v("相机相册", id);
                            }
                            // For folders, the list is reloaded only once polling reports done or
                            // gives up. checkCount restarts the 300-try limit for this batch.
                            if (hasFolderInDelete) {
                                L.v("need check delete folder status");
                                CustomProgressDialog2.showLoading(PhotoDeviceFragment_DateSort.this.oThis, oThis.getString(R.string.deleting),
                                        null,
                                        false);
                                checkCount = 0;
                                checkDeleteFolderStatus();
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
     * Downloads are refused if any selected entry is a folder. Otherwise each selected file
     * becomes a DownloadBean, and the whole list is passed to DownloadActivity.
     */
    public void dowanloadAlert() {
        Log.v("atli", "mCheckedList" + mCheckedList.size());
        boolean hasFolderList = false;
        for (int i = 0; i < mCheckedList.size(); i++) {
            if (mCheckedList.get(i).getMediaType() == 3)
                hasFolderList = true;
        }
        if (hasFolderList) {
            Toasty.error(oThis, getString(R.string.DownloadingFolderIsNotSupported)).show();
            return;
        }
        if (mCheckedList.size() > 0) {
            AlbumFile.isDisabledChecked = false;
            initSelectButton();
            ArrayList<DownloadBean> urlList = new ArrayList<DownloadBean>();
            for (int i = 0; i < mCheckedList.size(); i++) {
                AlbumFile albumFile = mCheckedList.get(i);
                if (albumFile.getMediaType() == 3)
                    continue;
                String url = albumFile.getmUrl();
                DownloadBean bean = new DownloadBean();
                bean.setUrl(url);
                // The file name on the phone is the entry's device id, and the bean id is its
                // position in mCheckedList.
                bean.setFileName(albumFile.getmID());
                bean.setId(i);
                // url is the media URL without a token (set by setmUrl). urlImg gets the path,
                // which for pictures and videos already carries the access token.
                bean.setUrlImg(albumFile.getPath());
                bean.setDeviceBean(deviceBean);
                urlList.add(bean);

                android.util.Log.v("相机相册", url);
            }
            Intent intent = new Intent(oThis, DownloadActivity.class);
            intent.putParcelableArrayListExtra("download_list", urlList);
            Log.v("atli", "download_list" + urlList.size());
            startActivity(intent);
        }

    }


    @Override
    public void download() {
        dowanloadAlert();
    }

    @Override
    public void delete() {
        deleteAlert();
    }


    /**
     * Fallback loader for the media/ endpoint, called by infoCallALl when media2/ fails or returns
     * nothing. noImageFlag decides whether a network failure here shows the empty view; an empty
     * or 404 reply always does.
     */
    private void listCall(final boolean noImageFlag) {
        if (deviceBean == null)
            return;
        DeviceHTTPUtil deviceHTTPUtil = new DeviceHTTPUtil();
        deviceHTTPUtil.Call(oThis, new RequestBean(deviceBean.getPresentationURL() + "media/", deviceBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.v("请求失败");
                e.printStackTrace();
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (noImageFlag) {
                            showDeviceMedia(null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp lets a response body be read only once, so the text is kept in a local
                // variable for both the log call and the parsing.
                String string = response.body().string();
                L.v(response.code() + "相册=" + string);
                if (TextUtils.isEmpty(string) || response.code() == 404) {
                    L.v("相册 为空！");
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDeviceMedia(null);
                        }
                    });
                    return;
                }
                // Each reply entry becomes an AlbumFile in a fresh albumFolder, which replaces
                // whatever list was built before.
                ArrayList<PhotoBean> arrayList = new Gson().fromJson(string, new TypeToken<ArrayList<PhotoBean>>() {
                }.getType());
                albumFolder = new AlbumFolder();
                for (int i = 0; i < arrayList.size(); i++) {
                    PhotoBean photoBean = arrayList.get(i);
                    AlbumFile albumFile = new AlbumFile();
                    String url = "";
                    String baseUrl = deviceBean.getPresentationURL();
                    // Drops the last character of the presentation URL (for a URL ending in "/",
                    // that slash) so that the path from the reply is appended directly after it.
                    baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                    L.v("图片地址=" + url);
                    albumFile.setmID(photoBean.getId());

                    // filterType is compared with mFunction below. It is 0 for pictures, 1 for
                    // videos whose URL has neither "TLS" nor "SLC", and 3 otherwise, including
                    // entries of any other type. mFunction 2 accepts all entries.
                    int filterType = 3;
                    if (TextUtils.equals(photoBean.getType(), "video")) {
                        //video现存类型比较多，判断哪些不能播放
                        if (arrayList.get(i).getUrl().contains("TLS") || arrayList.get(i).getUrl().contains("SLC")) {
                            filterType = 3;
                        } else {
                            filterType = 1;
                        }
                        // Videos show their cover image. The access token is looked up by the
                        // device's Wi-Fi SSID in DeviceHTTPUtil's shared map, and media type 2
                        // makes the entry eligible for the detail request further down.
                        url = baseUrl + arrayList.get(i).getCover() + "?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
                        albumFile.setMediaType(2);
                    } else if (TextUtils.equals(photoBean.getType(), "picture")) {
                        url = baseUrl + arrayList.get(i).getUrl() + "?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
                        albumFile.setMediaType(1);
                        filterType = 0;
                    } else {
                        // Entries of unknown type are shown as media type 1 but keep filterType 3,
                        // so they appear only when mFunction is 2 or 3.
                        albumFile.setMediaType(1);
                    }
                    albumFile.setPath(url);
                    // Same id rule as in infoCallALl: the date is the text after the last "_", and
                    // an entry whose suffix is not a number is skipped.
                    String createAtsuffix = photoBean.getId().substring(photoBean.getId().lastIndexOf("_") + 1, photoBean.getId().length());

                    L.v("__________" + photoBean.getId());
                    L.v("__________" + createAtsuffix);
                    try {
                        albumFile.setAddDate(Long.parseLong(createAtsuffix));
                    } catch (NumberFormatException e) {
                        L.v("bad name:" + photoBean.getId());
                        continue; // left out of the list
                    }
                    albumFile.setBirthDate(createAtsuffix);
                    // mUrl is the file URL without the token; playVideo adds the token when it
                    // opens the file.
                    albumFile.setmUrl(baseUrl + arrayList.get(i).getUrl());
                    if (mFunction == 2 || mFunction == filterType) {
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
                // This loop runs on the callback thread right after the sort is posted, so detail
                // requests go out while the list is being shown. Each video (media type 2) gets
                // one infoCall, which fills in its duration and size.
                for (int i = 0; i < albumFolder.getAlbumFiles().size(); i++) {
                    AlbumFile albumFile = albumFolder.getAlbumFiles().get(i);
                    if (albumFile != null && albumFile.getMediaType() == 2) {
                        infoCall(albumFile.getmID());
                    }
                }

            }
        }));

    }

    /**
     * Sorts the list in place in AlbumFile's natural order and then shows albumFolder. The list
     * passed in is albumFolder's own list, so the display sees the sorted order. An exception from
     * either step is only printed, and the previous view stays on screen.
     */
    private synchronized void sort(ArrayList<AlbumFile> albumFileArrayList) {
        try {
            Collections.sort(albumFileArrayList);
            showDeviceMedia(albumFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the detail, full-list and folder-status requests. It is created when first needed
     * and cleared in onDestroy.
     */
    private DeviceHTTPUtil deviceHTTPUtil;

    /**
     * Fetches one file's details from media/<id> and copies them into the matching entry of
     * albumFolder.
     */
    private void infoCall(String fileName) {
        L.v("在线相册：取详细信息：" + fileName);
        if (deviceHTTPUtil == null)
            deviceHTTPUtil = new DeviceHTTPUtil();
        deviceHTTPUtil.Call(oThis, new RequestBean(deviceBean.getPresentationURL() + "media/" + fileName, deviceBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.v("请求失败");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                L.v(response.code() + "详细 =" + string);

                if (TextUtils.isEmpty(string) || response.code() == 404) {
                    L.v("相册 为空！");
                    return;
                }
                PhotoBean photoBean = new Gson().fromJson(string, PhotoBean.class);
                if (albumFolder == null)
                    return;
                if (albumFolder.getAlbumFiles() == null)
                    return;
                for (int i = 0; i < albumFolder.getAlbumFiles().size(); i++) {
                    AlbumFile albumFile = albumFolder.getAlbumFiles().get(i);
                    if (albumFile == null)
                        continue;
                    if (TextUtils.equals(photoBean.getId(), albumFile.getmID())) {
                        // Here duration is stored as received and size is multiplied by 1000. The
                        // media2/ path in infoCallALl instead multiplies duration by 1000 and
                        // keeps size as received.
                        albumFile.setDuration(Long.valueOf(photoBean.getDuration()));
                        albumFile.setSize(Long.valueOf(photoBean.getSize()) * 1000);
                        oThis.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();

                            }
                        });
                        // Only the first entry with a matching id is updated.
                        break;
                    }
                }

                L.v("详细=" + photoBean.getDuration() + "  " + photoBean.getSize());

                L.v("状态码" + response.code());
            }
        }));
    }

    /**
     * Main loader. It asks media2/, which returns details for every entry at once, including
     * folders. On fallback, flag is passed on to listCall; when there is no device, flag decides
     * whether the current albumFolder is shown again.
     */
    private void infoCallALl(final boolean flag) {
        if (deviceBean == null) {
            L.v("在线相册：设备不在线");
            if (flag) {
                showDeviceMedia(albumFolder);
            }
            return;
        }
        L.v("在线相册：取详所有细信息：");
        if (deviceHTTPUtil == null)
            deviceHTTPUtil = new DeviceHTTPUtil();
        // This check only leads to a log call; the request below is still sent with the same base
        // URL.
        if (deviceBean.getPresentationURL() == null || deviceBean.getPresentationURL().equals("")) {
            L.v("deviceBean.getPresentationURL() is null!!!!");
        }
        L.v("deviceBean.getPresentationURL() is " + deviceBean.getPresentationURL());
        deviceHTTPUtil.Call(oThis, new RequestBean(deviceBean.getPresentationURL() + "media2/", deviceBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.v("all请求失败");
                e.printStackTrace();
                listCall(flag);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                // The loading dialog is closed as soon as any reply arrives, before the body is
                // checked, so a fallback to listCall runs without the dialog.
                dismissLoadingDialog();
                L.v(response.code() + "相册=" + string);
                if (TextUtils.isEmpty(string) || response.code() == 404) {
                    // An empty body or a 404 from media2/ falls back to the media/ list.
                    listCall(flag);
                    L.v("相册 为空！");
                    return;
                }
                ArrayList<PhotoBean> arrayList = new Gson().fromJson(string, new TypeToken<ArrayList<PhotoBean>>() {
                }.getType());
                albumFolder = new AlbumFolder();
                for (int i = 0; i < arrayList.size(); i++) {
                    PhotoBean photoBean = arrayList.get(i);
                    AlbumFile albumFile = new AlbumFile();
                    String url = "";
                    String baseUrl = deviceBean.getPresentationURL();
                    baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                    L.v("图片地址=" + url);
                    albumFile.setmID(photoBean.getId());
                    int filterType = 3;
                    if (TextUtils.equals(photoBean.getType(), "video")) {
                        if (arrayList.get(i).getUrl().contains("TLS") || arrayList.get(i).getUrl().contains("SLC")) {
                            filterType = 3;
                        } else {
                            filterType = 1;
                        }
                        url = baseUrl + arrayList.get(i).getCover() + "?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
                        albumFile.setMediaType(2);
                        // Duration and size come with this list, so no infoCall follows on this
                        // path, unlike in listCall.
                        albumFile.setDuration(Long.valueOf(photoBean.getDuration()) * 1000);
                        albumFile.setSize(Long.valueOf(photoBean.getSize()));
                    } else if (TextUtils.equals(photoBean.getType(), "picture")) {
                        url = baseUrl + arrayList.get(i).getUrl() + "?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
                        albumFile.setMediaType(1);
                        filterType = 0;
                    } else if (TextUtils.equals(photoBean.getType(), "folder")) {
                        L.v("get folder!" + arrayList.get(i).getThumbPath());
                        url = baseUrl + arrayList.get(i).getUrl() + "?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
                        albumFile.setMediaType(3);
                        albumFile.setStartAt(arrayList.get(i).getStartAt());
                        albumFile.setEndAt(arrayList.get(i).getEndAt());
                        albumFile.setTimelapse_end_index(Long.valueOf(photoBean.getTimelapse_end_index()));
                        albumFile.setThumbPath(arrayList.get(i).getThumbPath());
                        if (TextUtils.equals(arrayList.get(i).getImgArchive(), "vertical"))
                            albumFile.setIsVertical(true);
                    } else {
                        albumFile.setMediaType(1);
                        filterType = 0;
                    }
                    albumFile.setPath(url);
                    // The date comes from the text after the last "_" of the id; for "A_123" that
                    // is "123". With no "_", the whole id is used. Either way it must be all
                    // digits, or the entry is left out.
                    String createAtsuffix = photoBean.getId().substring(photoBean.getId().lastIndexOf("_") + 1, photoBean.getId().length());
                    L.v("__________" + photoBean.getId());
                    L.v("__________" + createAtsuffix);
                    try {
                        albumFile.setAddDate(Long.parseLong(createAtsuffix));
                    } catch (NumberFormatException e) {
                        L.v("bad name:" + photoBean.getId());
                        continue; // left out of the list
                    }
                    albumFile.setBirthDate(createAtsuffix);
                    albumFile.setmUrl(baseUrl + arrayList.get(i).getUrl());
                    if (mFunction == 2 || mFunction == filterType) {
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
     * The dialog is built on the first call with that call's title and button text, and it is
     * reused afterwards. Its single button, position 0, dismisses it.
     */
    private void showError(String title, String ok) {
        if (showErrorView == null) {
            showErrorView = new AlertView(null, title, null, new String[]{ok}, null, oThis, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 0:

                            showErrorView.dismiss();
                            break;
                        case 1:

                            break;

                    }
                }
            });
        }
        showErrorView.show();
        showErrorView.setCancelable(true);
    }


    /**
     * Sends the delete for one entry as a PUT to webctl with a JSON body; for a folder id "F_1"
     * the body is {"deleteFolder":"F_1"}. Both a reply and a network failure count number down, so
     * a failed item still lets the reload happen.
     */
    private void deleteCall(String fileName, String type) {
        CustomProgressDialog2.showLoading(oThis, oThis.getString(R.string.deleting),
                null,
                false);
        DeviceHTTPUtil deviceHTTPUtil = new DeviceHTTPUtil();
        RequestBean bean = new RequestBean(deviceBean.getPresentationURL() + "webctl", deviceBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.v("删除失败，网络故障");
                synchronized (PhotoDeviceFragment_DateSort.this) { number--; deleteDone(); } // replies come on several threads
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.info(oThis, getString(R.string.CameraConnectionMightHaveBeenLost)).show();
                    }
                });
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                L.v("删除成功=" + string);
                // The reply text is only logged; any reply counts as a finished delete.
                synchronized (PhotoDeviceFragment_DateSort.this) { number--; deleteDone(); }
            }
        });

        String json;
        if (type.equals("folder")) {
            json ="{\"deleteFolder\":\"" + fileName + "\"}";
        } else {
            json ="{\"deleteMedia\":\"" + fileName + "\"}";
        }
        L.v("删除的json="+json);
        bean.setPutType(RequestBean.TYPE_PUT);
        bean.setBody(RequestBody.create(AuthUtil.JSON, json));
        deviceHTTPUtil.Call(oThis, bean);
    }

    /**
     * Reloads the list with flag false and closes the dialog, but only once every reply is in and
     * no folder delete is pending. Example: with number at 2 and a folder in the batch, both
     * replies bring it to 0, but nothing happens until polling clears hasFolderInDelete and calls
     * this method again.
     */
    private void deleteDone() {
        if (number == 0 && !hasFolderInDelete) {
            infoCallALl(false);
            CustomProgressDialog2.stopLoading();
        }
    }

    /**
     * Number of polls made during the current folder delete. deleteAlert resets it to 0 before the
     * first poll.
     */
    int checkCount = 0;

    /**
     * Gson target for the folder-status reply; only the "status" field is read.
     */
    public class DeleteFolderStatus {
        private String status;

        public String getStatus() {
            return status;
        }
    }

    /**
     * Polls webctl?query=deleteFolder until the device reports "done", sending the next query
     * straight from each reply with no delay. checkCount is raised before each query, so the 300th
     * call sends nothing and gives up after 299 queries, treating the folder delete as finished.
     */
    private void checkDeleteFolderStatus() {
        if (++checkCount >= 300) {
            hasFolderInDelete = false;
            deleteDone();
            return;
        }
        if (deviceHTTPUtil == null)
            deviceHTTPUtil = new DeviceHTTPUtil();

        deviceHTTPUtil.Call(oThis, new RequestBean(deviceBean.getPresentationURL() + "webctl?query=deleteFolder", deviceBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure also ends polling as if the folder delete had finished, so the
                // list is reloaded rather than left waiting.
                L.v("删除成功");
                e.printStackTrace();
                hasFolderInDelete = false;
                deleteDone();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any reply other than 200 triggers another poll, which counts toward the 300
                // limit.
                if (response == null || response.code() != 200) {
                    checkDeleteFolderStatus();
                    return;
                }
                String string = response.body().string();
                DeleteFolderStatus deleteFolderStatus = new Gson().fromJson(string, DeleteFolderStatus.class);
                L.v("status:" + deleteFolderStatus.getStatus());
                if (deleteFolderStatus.getStatus().equals("done")) {
                    hasFolderInDelete = false;
                    L.v("删除成功=" + response.body());
                    deleteDone();
                } else
                    checkDeleteFolderStatus();
            }
        }));

    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("AlbumFragment_onResume");

        // A selection does not survive a pause. The list itself is loaded only on the first resume
        // after onCreateView.
        if (mCheckedList != null && mCheckedList.size() > 0)
            mCheckedList.clear();

        if (initFlag) {
            initializeArgument();

            infoCallALl(true);
            initFlag = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing albumFolder and setting it to null makes the posted sort and infoCall skip
        // their work if replies arrive after the fragment is destroyed.
        if (albumFolder != null) {
            albumFolder.getAlbumFiles().clear();
            albumFolder = null;
        }
        deviceHTTPUtil = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both dialogs are dismissed and dropped, so the next use builds them again.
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

        // mUrl holds no token, so the token is added here. MimeTypeMap reads the extension before
        // the query string, so a ".../clip.mp4?access_token=..." URL gives "mp4" and the type
        // video/mp4, and the system picks a player for it.
        String url = albumFile.getmUrl() + "?access_token=" + DeviceHTTPUtil.tokenBeanHashMap.get(deviceBean.getWifiSsid()).getAccess_token();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), type);
        startActivity(intent);
    }

    /**
     * @param keyCode 按键码
     * @param event   动作信息
     * @return 返回true说明拦截 false后续可录上抛到 activity
     */
    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {

        L.v("我收到返回键了没");
        // When AlbumFile.isDisabledChecked is false, the back key calls empty() and
        // initSelectButton and is consumed. Otherwise it is passed on.
        if (!AlbumFile.isDisabledChecked) {
            empty();
            initSelectButton();
            return true;
        }
        return false;
    }

    @Override
    public void onDeleteItem(String mID) {
        L.v("onDeleteItem:" + mID);
        // Any single deletion reported through this callback reloads the full list with flag true.
        infoCallALl(true);
    }

}
