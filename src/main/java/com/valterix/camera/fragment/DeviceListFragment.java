/*
 * Shows the saved camera list in a swipeable list and opens a chosen camera, preferring a web page
 * cached on local storage. Swiping a row deletes it, and the row icons show a Wi-Fi QR code, a
 * more-actions dialog or a rename dialog; every change is saved through ListDataSave under
 * "cameraList"/"javaBean". openCameraUi checks the device's firmware folder and either opens its
 * cached index.html, unzips a waiting html.zip, or downloads html.zip first (downLoadFile, then
 * unzipFile, then openDevice). Any failure wipes that folder and falls back to startDevice. The
 * fragment shares mDatas, mRootFile, loadingPopup and DeviceOnlinePosition.mDeviceOnlinePosition
 * across these steps, and onActivityResult stores the version that DeviceActivity returns.
 */
package com.valterix.camera.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.DeviceActivity;
import com.valterix.camera.activity.PrivacyActivity;
import com.valterix.camera.activity.scan.QrCodeActivity;
import com.valterix.camera.activity.scan.ScanActivity;
import com.valterix.camera.adapter.ListViewAdapterWithViewHolder;
import com.valterix.camera.view.XwebView;
import com.valterix.log.L;
import com.valterix.net.OkhttpUtil;
import com.valterix.tools.DensityUtil;
import com.valterix.utils.DeviceOnlinePosition;
import com.valterix.utils.ListDataSave;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Response;

public class DeviceListFragment extends DeviceFragment_Base {

    /**
     * Created once by openCameraUi and reused after that. Every failure path dismisses it, and so
     * does openDevice just before launching.
     */
    private LoadingPopupView loadingPopup;
    /**
     * Local handle to the web view that app holds. Each launch path destroys it and clears app's
     * reference first.
     */
    private XwebView currXwebView;
    private InputMethodManager imm;
    private com.valterix.camera.adapter.ListViewAdapterWithViewHolder listViewAdapterWithViewHolder;
    /**
     * Firmware cache folder picked by the latest openCameraUi call. The unzip and download failure
     * handlers delete this whole folder, so the next open downloads it again.
     */
    private File mRootFile;
    /**
     * Row index of the open "more" dialog. That dialog's handlers and moreView read it, not their
     * own arguments.
     */
    int positionTmp;

    public static final int REQUEST_CODE_LIST = 777;

    private SwipeMenuListView swipeMenuListView;
    private AlertView mMoreView = null; //自定义扩展内容
    private AlertView mAlertViewExt;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.v("atli", "mDeviceOnlinePosition" + DeviceOnlinePosition.mDeviceOnlinePosition);
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        swipeMenuListView = (SwipeMenuListView) view.findViewById(R.id.swipe_menu_listview);
        // The footer is added here, before the adapter is set further down.
        final View loadMoreView = LayoutInflater.from(oThis).inflate(R.layout.footer_view, null);
        swipeMenuListView.addFooterView(loadMoreView);
        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceListFragment.this.oThis.finish();
            }
        });
        view.findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh drops the web view held by app, then reruns the device search through
                // isDeviceOnline.
                Toasty.info(oThis, getString(R.string.Searching_for_camera)).show();
                currXwebView = app.getXwebView();
                if (currXwebView != null) {
                    currXwebView.onDestroy();
                    currXwebView = null;
                    app.setXwebView(null);
                }
                isDeviceOnline();
            }
        });
        Locale mLocale = getResources().getConfiguration().locale;
        final String defaultLanguage = mLocale.getLanguage();
        String defaultCountry = mLocale.getCountry();
        boolean isChinese = defaultLanguage.equals("zh") && defaultCountry.equals("CN");
        if (isChinese) {
            //版权逻辑
            view.findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.v("点击了跳转版权页面！");
                    startActivity(new Intent(oThis, PrivacyActivity.class));
                }
            });
        } else {
            view.findViewById(R.id.privacy).setVisibility(View.GONE);
            view.findViewById(R.id.copyRight).setVisibility(View.GONE);
        }

        View addDeviceView = view.findViewById(R.id.add_device);
        if (addDeviceView != null) {
            addDeviceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On Android 9 and later, adding a device needs Wi-Fi switched on. If it is
                    // off, the user is prompted and the scan is not started.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !deviceTools.getWifiManager().isWifiEnabled()) {
                        deviceTools.showEnableWifi();
                        return;
                    } else {
                        Log.v("wifi测试", "WIFI已打开");
                    }

                    // state is reset to 0 before scanning. The scan result returns with
                    // REQUEST_SCAN_CODE, which onActivityResult here passes on to the superclass.
                    state = 0;
                    Intent openCameraIntent = new Intent(oThis, ScanActivity.class);
                    startActivityForResult(openCameraIntent, REQUEST_SCAN_CODE);
                }
            });

        }


        // loadData must fill mDatas before the adapter below is built from it.
        loadData();
        listViewAdapterWithViewHolder = new com.valterix.camera.adapter.ListViewAdapterWithViewHolder(getContext(), mDatas);
        swipeMenuListView.setAdapter(listViewAdapterWithViewHolder);

        //设置item滑动菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
            // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(oThis);
                // The delete button is 60 dp wide, converted to pixels for the screen density.
                deleteItem.setBackground(new ColorDrawable(  ContextCompat.getColor( oThis   , R.color.t_list_delete_bg_color)));
                deleteItem.setWidth(DensityUtil.dip2px(oThis, 60));
                deleteItem.setTitle(getString( R.string.delete));
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        swipeMenuListView.setMenuCreator(creator);
        //设置监听事件
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // The creator adds only one menu item, so index 0 is delete.
                switch (index) {
                    case 0:
                        // Removes the row, sets app.isInitList, and saves the remaining list. When
                        // the last device is gone, the host activity is finished.
                        mDatas.remove(position);
                        app.isInitList = true;
                        notifyDataSetChanged();
                        listDataSave = new ListDataSave(oThis, "cameraList");
                        listDataSave.setDataList("javaBean", mDatas);
                        listViewAdapterWithViewHolder.notifyDataSetInvalidated();
                        if (mDatas.size()==0)
                        {
                            oThis.finish();
                        }
                        break;
                }
                return true;
            }
        });
        swipeMenuListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap passes the row index and this class's name to startDevicePage.
                startDevicePage(position,"DeviceListFragment");
            }
        });

        listViewAdapterWithViewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter tags each clickable view with its row index. Views without a tag are
                // ignored.
                if (v.getTag() != null) {
                    int position = (int) v.getTag();
                    int viewId = v.getId();
                    switch (viewId) {
                        case R.id.item_qrcode_icon:
                            DeviceBean deviceBean = mDatas.get(position);
                            if (deviceBean != null) {
                                Intent startIntent = new Intent(oThis, QrCodeActivity.class);
                                // Example: password "p1", SSID "Cam" and key "k9" give
                                // "WIFI:T:WPA;P:p1;S:Cam;K:k9;", which QrCodeActivity receives
                                // under "wifi".
                                String wifiConfig = "WIFI:T:WPA;P:" + deviceBean.getWifiPwd() + ";S:" + deviceBean.getWifiSsid() + ";K:" + deviceBean.getWifiKey() + ";";
                                startIntent.putExtra("wifi",wifiConfig);
                                startIntent.putExtra("wifi",wifiConfig);
                                oThis.startActivity(startIntent);
                            }
                            break;

                        case R.id.item_more_icon:
                            showMoreControl(position);
                            break;
                        case R.id.item_edit:
                            editAlertView(position);
                            // editAlertView only shows the dialog, so this save runs before the
                            // user types anything. The new name is stored by the dialog's confirm
                            // handler, which uses the listDataSave assigned here.
                            listDataSave = new ListDataSave(oThis, "cameraList");
                            listDataSave .setDataList("javaBean" ,    mDatas );
                            app.isInitList = true;
                            break;
                    }

                }
            }
        });

        return view;
    }
    @Override
    public void initAdapter() {
        // Re-initialising the adapter here only means refreshing the list.
        notifyDataSetChanged();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
    private void showMoreControl(final int position){
        // Builds a three-action dialog (QR code, rename, device info) that can be closed by
        // tapping outside. Each action dismisses the dialog after running.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(oThis,R.style.dialog);
        View  mDialogView = getLayoutInflater().inflate(R.layout.dialog_more_control,null);
        mBuilder.setView(mDialogView);
        final AlertDialog mDialog = mBuilder.create();
        mDialog.setCanceledOnTouchOutside(true);
        // Kept in a field so the click handlers below and moreView use this row.
        positionTmp = position;
        mDialogView.findViewById(R.id.item_qrcode_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceBean deviceBean = mDatas.get(positionTmp);
                if (deviceBean != null) {
                    Intent startIntent = new Intent(oThis, QrCodeActivity.class);
                    String wifiConfig = "WIFI:T:WPA;P:" + deviceBean.getWifiPwd() + ";S:" + deviceBean.getWifiSsid() + ";K:" + deviceBean.getWifiKey() + ";";
                    startIntent.putExtra("wifi",wifiConfig);
                    oThis.startActivity(startIntent);
                }
                mDialog.dismiss();
            }
        });
        mDialogView.findViewById(R.id.item_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rename-then-save order as the row's edit icon: the confirm handler saves
                // the new name later.
                editAlertView(positionTmp);
                listDataSave = new ListDataSave(oThis, "cameraList");
                listDataSave .setDataList("javaBean" ,    mDatas );
                app.isInitList = true;
                mDialog.dismiss();
            }
        });
        mDialogView.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreView(positionTmp);
                mDialog.dismiss();
            }
        });
        mDialog.show();

    }


    //显示设备信息
    private void moreView(int position) {
        // Reads the row from positionTmp, set by showMoreControl, rather than from the parameter.
        final ViewGroup extView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_more_info, null);
        // The alert has no title and no buttons, and its click handler does nothing. With
        // setCancelable(true) it is closed by tapping outside.
        mMoreView = new AlertView(null, null,
                null, null,
                null, getContext(), AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
            }
        });
        Log.v("atli", "positionTmp:" + positionTmp);
        DeviceBean deviceBean = mDatas.get(positionTmp);
        if (deviceBean != null) {
            String wifiPwd = deviceBean.getWifiPwd();
            String wifiSSid = deviceBean.getWifiSsid();
            String wifiKey = deviceBean.getWifiKey();

            final TextView ssid = (TextView) extView.findViewById(R.id.ssid);
            ssid.setText(deviceBean.getWifiSsid());
            final TextView password = (TextView) extView.findViewById(R.id.password);
            password.setText(deviceBean.getWifiPwd());
            final TextView key = (TextView) extView.findViewById(R.id.key);
            key.setText(deviceBean.getWifiKey());
            String fw = deviceBean.getFirmware();
            final TextView version = (TextView) extView.findViewById(R.id.version);
            // Shows the firmware string, or getVersion when the firmware string is null or empty.
            version.setText(TextUtils.isEmpty(fw) ? deviceBean.getVersion() : fw);
        }

        mMoreView.setCancelable(true);
        mMoreView.show();
        //直接添加整个布局
        mMoreView.addExtView(extView);
    }

    private void editAlertView(int position) {
        // Kept in a field because the focus listener below asks it whether the keyboard is active.
        imm = (InputMethodManager)  getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        ViewGroup extView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.alertext_form, null);
         final EditText etName = (EditText) extView.findViewById(R.id.etName);
        String desc = mDatas.get(position).getDesc();
        etName.setText(desc);
        // Focus is requested before the listener is attached, so this first focus does not trigger
        // the listener.
        etName.requestFocus();

        // The listener uses mAlertViewExt, which is assigned just below. It only runs on later
        // focus changes, after that assignment.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isOpen = imm.isActive();
                // Lifts the dialog 120 while the field is focused and the keyboard is active, and
                // drops it to 0 otherwise.
                mAlertViewExt.setMarginBottom(isOpen&&hasFocus?120:0);
            }
        });

        mAlertViewExt = new AlertView(getString(R.string.camera_name), null, getString(R.string.cancel), null,
                new String[]{getString(R.string.confirm)},
                getContext(), AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int itemPosition) {
                String name = etName.getText().toString();
                // Confirm is the only entry in the button array, so it arrives as 0. It writes the
                // name, saves through listDataSave and refreshes the list. Any other position just
                // dismisses.
                if (itemPosition==0)
                {
                    mDatas.get(position).setDesc(name);
                    listDataSave .setDataList("javaBean" ,    mDatas );
                    Toasty.success(oThis, getString(R.string.modify_success)).show();
                    listViewAdapterWithViewHolder.notifyDataSetInvalidated();
                }
                else
                {
                    mAlertViewExt.dismiss();
                }
            }
        });
        mAlertViewExt .show();
        mAlertViewExt.addExtView(extView);
    }

    @Override
    public void notifyDataSetChanged() {
        // Reached from initAdapter, the swipe delete and onActivityResult.
        L.v("列表更新了");
        if (listViewAdapterWithViewHolder!=null)
        {
            L.v("列表更新了");
        }
        listViewAdapterWithViewHolder.notifyDataSetChanged();
    }

    @Override
    public void autoOpenCamera() {
        super.autoOpenCamera();
        Log.v("atli", "autoOpenCamera+++mDeviceOnlinePosition" + DeviceOnlinePosition.mDeviceOnlinePosition);
        // Opens automatically only when the device at the shared online index is marked online.
        if (mDatas.get(DeviceOnlinePosition.mDeviceOnlinePosition).isOnline()) {
            openCameraUi(DeviceOnlinePosition.mDeviceOnlinePosition);
        }
    }

    public void openCameraUi(int position) {
        // A device with no firmware string skips the local page and goes straight to startDevice.
        if (!TextUtils.isEmpty(mDatas.get(position).getFirmware())) {
            Log.v("atli", "getFirmware" + mDatas.get(position).getFirmware());
            // The first call creates a spinner popup; later calls reuse it in progress-bar style.
            if (loadingPopup == null) {
                loadingPopup = (LoadingPopupView) new XPopup.Builder(oThis)
                        .dismissOnBackPressed(false)
                        .isLightNavigationBar(true)
                        .dismissOnTouchOutside(false)
                        .asLoading("", LoadingPopupView.Style.Spinner).show();
            } else {
                loadingPopup.setStyle(LoadingPopupView.Style.ProgressBar);
                loadingPopup.show();
            }
            String tempPath = "";
            // Android 10 and later use the app's own external files directory. Earlier versions
            // use the shared external storage root. Both append "/AtliCameraHtml".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                tempPath = oThis.getExternalFilesDir(null).getAbsolutePath() + "/AtliCameraHtml";
            } else {

                tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AtliCameraHtml";
            }
            File mFile = new File(tempPath);
            if (!mFile.exists()) {
                mFile.mkdir();
            }

            String filePath = mFile.getAbsolutePath();
            Log.v("atli", "filePath:" + filePath);
            // Example: firmware "v2" gives ".../AtliCameraHtml/v2" as mRootFile.
            String firmwareLocation = filePath + "/" + mDatas.get(position).getFirmware();
            Log.v("atli", "firmwareLocation:" + firmwareLocation);
            mRootFile = new File(firmwareLocation);
            if (mRootFile.exists()) {
                // A non-empty folder is either an unextracted zip or an extracted page. An empty
                // folder is downloaded into.
                if (mRootFile.list().length > 0) {
                    File zipFile = new File(mRootFile.getAbsolutePath() + "/html.zip");
                    // unzipFile deletes html.zip after extracting, so a zip still present means
                    // extraction never finished; it is extracted again here.
                    if (zipFile.exists()) {
                        unzipFile(zipFile.getAbsolutePath(), mRootFile.getAbsolutePath());
                    } else {
                        File staticFile = new File(mRootFile.getAbsolutePath() + "/static");
                        File moduleFile = new File(mRootFile.getAbsolutePath() + "/uni_modules");
                        File upFile = new File(mRootFile.getAbsolutePath() + "/upnp");
                        File indexFile = new File(mRootFile.getAbsolutePath() + "/index.html");
                        // The page counts as complete only if static, uni_modules, upnp and
                        // index.html all exist. If any is missing, the folder is wiped and the
                        // device opens without a local page.
                        if (staticFile.exists() && moduleFile.exists() && upFile.exists() && indexFile.exists()) {
                            openDevice(indexFile, position);
                        } else {
                            loadingPopup.dismiss();
                            if (mRootFile != null) {
                                deleteDirWihtFile(mRootFile);
                            }

                            // The fallback uses the shared online index, not the position
                            // argument.
                            startDevice(DeviceOnlinePosition.mDeviceOnlinePosition);
                        }
                    }
                } else {
                    String file1Path = mRootFile.getAbsolutePath();
                    Log.v("atli", "file1Path:" + file1Path);
                    String presentationURL = mDatas.get(position).getPresentationURL() ;
                    String download_url = presentationURL+"static/html.zip";
                    Log.v("atli", "download_url:" + download_url);
                    downLoadFile(download_url, file1Path);
                }
            } else {
                // The download starts only when the folder is actually created.
                if (mRootFile.mkdirs()) {
                    String file1Path = mRootFile.getAbsolutePath();
                    Log.v("atli", "file1Path:" + file1Path);
                    String presentationURL = mDatas.get(position).getPresentationURL() ;
                    String download_url = presentationURL+"static/html.zip";
                    Log.v("atli", "download_url:" + download_url);
                    downLoadFile(download_url, file1Path);
                }
            }
        } else {
            startDevice(position);
        }

    }

    public void startDevice(int position) {
        // Opens DeviceActivity without a local page and marks it with fail=1, where openDevice
        // sends 0.
        Log.v("atli", "startDeviceType+startDevice");
        currXwebView = app.getXwebView();
        if (currXwebView != null) {
            currXwebView.onDestroy();
            currXwebView = null;
            app.setXwebView(null);
        }
        final Intent intent = new Intent(oThis, DeviceActivity.class);
        intent.putExtra("deviceBean", mDatas.get(position));
        intent.putExtra("fail", 1);

        //启动界面开启部分延时
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after posting and launches with request code 1, so onActivityResult
                // can read back the version. Any exception from the launch is only printed.
                try {
                    //注意这里要用startActivityForResult方式启动
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    public void unzipFile(String zipFile, String location) {
        // Runs on the calling thread; both callers reach it on the UI thread. It extracts every
        // entry under location, deletes the zip, then opens index.html for the shared online
        // index. Any exception cleans up and falls back.
        Log.v("atli","zipFile:"+zipFile+"+++++"+location);
        try {
            ZipFile zipF
                    = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries
                    = zipF.entries();
            ZipEntry entry;
            int size;
            // The buffer holds 1 MiB, but each read below asks for at most 1024 bytes.
            int BUFFER = 1024 * 1024;
            byte[] buffer = new byte[BUFFER];
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                // A directory entry gets one mkdir. For file entries, getRealFileName creates the
                // parent directories.
                if (entry.isDirectory()) {
                    String file = location + "/" + entry.getName();
                    file.trim();
                    File file1 = new File(file);
                    ensureInsideDir(location, file1);
                    file1.mkdir();
                } else {
                    // The raw entry path is checked before getRealFileName creates any folders, so
                    // an escaping entry throws before directories appear outside location. The
                    // resolved file is then checked again.
                    ensureInsideDir(location, new File(location, entry.getName().replace("\\", "/")));
                    File unFile = getRealFileName(location , entry.getName() );
                    ensureInsideDir(location, unFile);
                    FileOutputStream fileOutputStream = new FileOutputStream(unFile);
                    OutputStream bos = new BufferedOutputStream(fileOutputStream);
                    InputStream bi = new BufferedInputStream(zipF.getInputStream(entry));
                    while ((size = bi.read(buffer, 0, 1024)) != -1) {
                        bos.write(buffer, 0, size);
                    }
                    bi.close();
                    bos.close();
                }
            }
            zipF.close();

            File file = new File(zipFile);
            // Deleting the zip marks the folder as extracted for the next openCameraUi check.
            file.delete();
            File indexFile = new File(location + "/index.html");
            // openDevice is posted only when index.html came out of the archive.
            if (indexFile.exists()) {
                String absolutePath = indexFile.getAbsolutePath();
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("atli", "zipException:" + "成功");
                        openDevice(indexFile, DeviceOnlinePosition.mDeviceOnlinePosition);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception lands here, including ensureInsideDir's IOException. The popup is
            // dismissed, the firmware folder deleted, and startDevice used instead.
            Log.v("atli", "zipException:" + e.getMessage().toString());
            e.printStackTrace();
            oThis.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingPopup.dismiss();
                }
            });
            if (mRootFile != null) {
                deleteDirWihtFile(mRootFile);
            }
            startDevice(DeviceOnlinePosition.mDeviceOnlinePosition);
        }
    }
    private static void ensureInsideDir(String location, File target) throws IOException {
        // Compares canonical paths, so ".." and symbolic links are resolved first. Example:
        // location "/x" with entry "../y" resolves to "/y" and throws. "/xy/z" also fails, because
        // the separator is appended to the base.
        String basePath = new File(location).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + target.getPath());
        }
    }

    /**
    * 创建输出文件*
    * @param entryPath 文件路径
    */
    public static File getRealFileName(String destPath, String entryPath) {
        // Example: destPath "/x" and entry "a\\b/c.js" become "a/b/c.js"; "/x/a/b" is created and
        // "/x/a/b/c.js" returned. A plain "index.html" gives "/x/index.html" without creating
        // anything.
        String dirPath = entryPath.replace("\\", "/");
        String[] parts = dirPath.split("/");
        File file = new File(destPath);
        if (parts.length > 1) {
            //存在子目录，需要先创建子目录
            for (int i = 0; i < parts.length - 1; i++) {
                File part = new File(file, parts[i]);
               file = part;
                }
        //创建子目录
            if (!file.exists()) {
                file.mkdirs();
            }
        //创建文件
            file = new File(file, parts[parts.length - 1]);    
        } else {
            //不存在子目录，直接创建文件
            file = new File(file, dirPath);
            }
        return file;
    }

    public void downLoadFile(String download_url, String file1Path) {
        // Streams the response body to file1Path/html.zip. After the body ends, unzipFile is
        // posted to the UI thread for the same folder.
        OkhttpUtil.getInstance().getDataAsyn(download_url, new OkhttpUtil.NetCall() {
            @Override
            public void success(Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[8192];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // total and current only feed the logged progress value.
                    long total = response.body().contentLength();
                    long current = 0;
                    is = response.body().byteStream();
                    File file = new File(file1Path, "html.zip");
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        //下载内容保存至SDcard
                        fos.write(buf, 0, len);
                        current += len;

                        // Example: 512 of 2048 bytes read gives 25.
                        final int progress = (int) (current * 100 / total);
                        Log.v("atli", "progress" + progress);
                    }
                    fos.flush();
                    Log.v("atli", "下载完成");
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unzipFile(file.getAbsolutePath(), file1Path);
                        }
                    });

                } catch (Exception e) {
                    Log.v("atli", "Exceptionnnn" + e.getMessage());
                    // On a read or write error the loading popup is dismissed, the folder is wiped
                    // and the device opens without a local page.
                    oThis.runOnUiThread(() -> loadingPopup.dismiss());
                    if (mRootFile != null) {
                        deleteDirWihtFile(mRootFile);
                    }
                    oThis.runOnUiThread(() -> startDevice(DeviceOnlinePosition.mDeviceOnlinePosition));
                } finally {
                    try {
                        // Each stream is closed in its own try, so a failing close on one does not
                        // skip the other.
                        if (fos != null) fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v("atli", "Exceptionnnnn" + e.getMessage());
                    }
                    try {
                        if (is != null) is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v("atli", "Exceptionnnnnn" + e.getMessage());
                    }
                }
            }

            @Override
            public void failed(IOException e) {
                // A failed request gets the same cleanup as a read error: dismiss the popup, wipe
                // the folder, open without a local page.
                oThis.runOnUiThread(() -> loadingPopup.dismiss());
                Log.v("atli", "Exceptionnnnnn" + e.getMessage());
                if (mRootFile != null) {
                    deleteDirWihtFile(mRootFile);
                }
                oThis.runOnUiThread(() -> startDevice(DeviceOnlinePosition.mDeviceOnlinePosition));
            }
        });

    }

    public void openDevice(File file, int position) {
        Log.v("atli", "startDeviceType+openDevice");
        // Launches DeviceActivity with the local index.html path and fail=0, after dropping any
        // web view held by app.
        currXwebView = app.getXwebView();
        if (currXwebView != null) {
            currXwebView.onDestroy();
            currXwebView = null;
            app.setXwebView(null);
        }
        String url = file.getAbsolutePath();
        Log.v("atli", "absolutePath:" + url);
        final Intent intent = new Intent(oThis, DeviceActivity.class);
        intent.putExtra("deviceBean", mDatas.get(position));
        String presentationURL = mDatas.get(position).getPresentationURL();
        String camera_ip = presentationURL.substring(presentationURL.indexOf("//")+2,presentationURL.length() -1);
        Log.v("atli","camera_ip:"+camera_ip);
        intent.putExtra("ip",camera_ip);
        intent.putExtra("fail", 0);
        intent.putExtra("url", url);
        // accessKey carries the device's Wi-Fi key.
        intent.putExtra("accessKey", mDatas.get(position).getWifiKey());
        // Dismisses the popup that openCameraUi created before any path that reaches here.
        loadingPopup.dismiss();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    //注意这里要用startActivityForResult方式启动
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    public static void deleteDirWihtFile(File dir) {
        // Deletes files and then recurses into subfolders before removing dir itself. Null,
        // missing and non-directory arguments return at once.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes from both startDevice and openDevice. The returned "version" is stored on
        // the device at the shared online index, saved through updateDeviceBean, and the list is
        // refreshed.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //从此处获取到版本号更新之前的界面
            String version = data.getStringExtra("version");
            Log.v("atli", "deviceActivity+version:" + version);
            DeviceBean camera_bean = mDatas.get(DeviceOnlinePosition.mDeviceOnlinePosition);
            camera_bean.setVersion(version);
            updateDeviceBean(camera_bean);
            notifyDataSetChanged();
        }
        // Every other request code, including the scan result, goes to the superclass.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
