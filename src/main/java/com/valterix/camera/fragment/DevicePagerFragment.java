/*
 * Shows the saved camera devices as swipeable pages with indicator dots, an empty-state layout
 * when there are none, and buttons for scanning, the device list, refresh and live chat. One web
 * view kept on the application object is shared by every page: page selection, resume and pause
 * detach it from all page containers and reattach it only to the current page. Refresh and device
 * launch destroy it, so the next selection builds a new one. Opening a camera uses the device's
 * web UI cached on external storage in a folder named after its firmware, downloading html.zip
 * from the device and extracting it when the folder is empty. If the cached files are complete it
 * starts DeviceActivity with the local index.html; a download, extraction or missing-file failure
 * clears that folder and starts DeviceActivity in fallback mode instead.
 */
package com.valterix.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.DeviceActivity;
import com.valterix.camera.activity.DeviceListActivity;
import com.valterix.camera.activity.scan.ScanActivity;
import com.valterix.camera.activity.xxx.TestWifiActivity;
import com.valterix.camera.adapter.DevicePagerAdapter;
import com.valterix.camera.adapter.OnItemClickListener_atli;
import com.valterix.camera.view.XwebView;
import com.valterix.log.L;
import com.valterix.net.OkhttpUtil;
import com.valterix.tools.APKVersionCodeUtils;
import com.valterix.tools.DensityUtil;
import com.valterix.tools.NetCheckUtil;
import com.valterix.tools.SPUtil;
import com.valterix.utils.DeviceOnlinePosition;
import com.valterix.utils.DeviceTools;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Response;

public class DevicePagerFragment extends DeviceFragment_Base implements ViewPager.OnPageChangeListener {
    private Button albumButton;

    private DevicePagerAdapter devicePagerAdapter;

    private ViewPager viewPager;
    private LinearLayout mLinearLayout;

    private String firmwareVersion = "";

    /**
     * Device on the currently selected page, set by onPageSelected and replaced by the base
     * class's currentDeviceBean in notifyDataSetChanged when that is non-null.
     */
    public DeviceBean mDevicBean;

    /**
     * Local handle to the web view stored on the application object; methods here re-read it from
     * app before use because another screen may have destroyed or replaced it.
     */
    private XwebView currXwebView;

    /**
     * Cleared before starting the scan or device-list screen and set back to true in onResume once
     * the web view has been reattached.
     */
    private boolean isDestroyWebView = true;

    private View listButton;

    private View refreshButton;

    private View rootView;

    private View layout1;
    private View layout2;

    /**
     * Created lazily on the first camera open and reused afterwards; every success or failure path
     * of the download and extraction chain dismisses it.
     */
    private LoadingPopupView loadingPopup;

    /**
     * Firmware cache folder of the camera being opened, kept so the download and extraction
     * failure handlers can delete the whole folder.
     */
    private File mRootFile;

    @Override
    public void onAttach(Activity cActivity) {
        super.onAttach(cActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        L.v("DevicePagerFragment_onCreateView---------");

        // Runs on every call, including when the cached root view is reused, so the Wi-Fi data
        // request goes out each time the view is recreated.
        forceSendRequestByDataType(WIFIDATA);

        // The inflated view is cached in rootView, so listeners, the adapter and the first online
        // check are set up only once per fragment instance.
        if (null == rootView) {

            rootView = inflater.inflate(R.layout.fragment_device_pager, container, false);

            refreshButton = rootView.findViewById(R.id.button_refresh);

            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toasty.info(oThis, getString(R.string.Searching_for_camera)).show();

                    // The web view is removed from every page container before it is destroyed, so
                    // no page keeps a reference to it.
                    if (null != currXwebView) {
                        for (int i = 0; i < devicePagerAdapter.getViewList().size(); i++) {
                            FrameLayout web_view_layout = devicePagerAdapter.getViewList().get(i).findViewById(R.id.web_view_layout);
                            web_view_layout.removeAllViews();
                        }

                        currXwebView.onDestroy();
                        currXwebView = null;
                        // Clearing the application's copy makes the following onPageSelected call
                        // build a new web view instead of reusing the destroyed one.
                        app.setXwebView(null);
                        L.v("当前位置=" + viewPager.getCurrentItem());
                    }
                    // Re-runs page selection on the current page so the new web view is attached
                    // and loaded, then checks again which devices are online.
                    onPageSelected(viewPager.getCurrentItem());
                    isDeviceOnline();
                }
            });

            albumButton = rootView.findViewById(R.id.button1);
            albumButton.setVisibility(View.GONE);
            albumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(oThis, TestWifiActivity.class);
                    startActivity(intent);
                }
            });

            View deviceButton = rootView.findViewById(R.id.add_device);
            deviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On Android 9 and later the scan screen opens only when Wi-Fi is on;
                    // otherwise the user is asked to enable it and the click ends here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (!deviceTools.getWifiManager().isWifiEnabled()) {
                            deviceTools.showEnableWifi();
                            return;
                        }
                    }
                    Log.v("wifi测试", "WIFI已打开");
                    isDestroyWebView = false;
                    Intent intent = new Intent(oThis, ScanActivity.class);
                    startActivityForResult(intent, REQUEST_SCAN_CODE);
                }
            });

            listButton = rootView.findViewById(R.id.list_button);
            listButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isDestroyWebView = false;
                    Intent intent = new Intent(getContext(), DeviceListActivity.class);
                    // Request code 777 is handled in the base class, since onActivityResult here
                    // only reacts to REQUEST_CODE.
                    startActivityForResult(intent, 777);
                }
            });

            rootView.findViewById(R.id.chatBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoChat();
                }
            });

            rootView.findViewById(R.id.chatBtn2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoChat();
                }
            });

            viewPager = rootView.findViewById(R.id.viewPager);
            mLinearLayout = rootView.findViewById(R.id.main_linear);
            layout1 = rootView.findViewById(R.id.contentLayout1);
            layout2 = rootView.findViewById(R.id.contentLayout2);

            initAdapter();
            isDeviceOnline();

        } else {
            L.v("DevicePagerFragment_onCreateView缓存的view");
        }

        // A view can have only one parent, so the cached root is detached from the container it
        // was last added to before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void gotoChat() {
        // Chat opens only when the network is usable and the current Wi-Fi SSID does not start
        // with the prefix checked here; otherwise the user gets a "can't access the Internet"
        // toast.
        if (NetCheckUtil.isNetSystemUsable(oThis) && !DeviceTools.getWIFISSID(oThis).startsWith("aTLi-")) {

            // Only the language code of the locale is compared, so any Chinese locale selects
            // group 2 and every other language keeps the default group 1.
            String currLanguage = getResources().getConfiguration().locale.getLanguage();
            //选择语言
            boolean isDefault = true;
            if (currLanguage.equals("zh")) {
                isDefault = false;
            }

            Intent intent = new Intent(oThis, ChatWindowActivity.class);
//群组1英文
//群组2中文
            intent.putExtra("KEY_GROUP_ID", isDefault ? "1" : "2");
            intent.putExtra("KEY_LICENCE_NUMBER", "YOUR_LICENCE_NUMBER");
            intent.putExtra("AppVersion", APKVersionCodeUtils.getVerName(getContext()));
            intent.putExtra("Device", Build.BRAND + "," + Build.MODEL + ";Android" + Build.VERSION.RELEASE);
            String cameraInfo = "";
            // Builds a comma-separated list of (SSID:version) pairs; two cameras A at 1.2 and B at
            // 1.3 give "(A:1.2),(B:1.3)", and no cameras give an empty string.
            for (int i = 0; i < mDatas.size(); i++) {
                if (cameraInfo != "") {
                    cameraInfo += ",";
                }
                cameraInfo += "(" + mDatas.get(i).getWifiSsid() + ":" + mDatas.get(i).getVersion() + ")";
            }

            Log.v("cameraInfo", cameraInfo);

            intent.putExtra("Camera", cameraInfo);
            startActivity(intent);
        } else {
            Toasty.info(oThis, getString(R.string.CantAccessToInternet)).show();
        }
    }

    @Override
    public void initAdapter() {
        // The base loadData fills mDatas and, through the override below, switches between the
        // device layout and the empty layout before the dots and adapter are built from that list.
        loadData();
        initPoint();
        // A new adapter is created on every call, so the device list screen and the isInitList
        // path can rebuild the pager from freshly loaded data.
        devicePagerAdapter = new DevicePagerAdapter(getActivity(), mDatas, currXwebView);
        devicePagerAdapter.setOnItemClickListenerAtli(new OnItemClickListener_atli() {
            @Override
            public void onItemClick(View view, int position) {
                // The start button and the add icon both open the device page for the tapped
                // position.
                switch (view.getId()) {
                    case R.id.button_start:
                        startDevicePage(position, "DevicePagerFragment");
                        break;
                    case R.id.item_icon_add:
                        startDevicePage(position, "DevicePagerFragment");
                        break;
                }
            }

            @Override
            public void notify(String s) {
            }

            // Called when the adapter's data changes, so the dots are rebuilt, the current one is
            // marked again, and the empty or device layout is chosen again.
            @Override
            public void notifyDataSetChanged(int num) {
                initPoint();
                setPoint(viewPager.getCurrentItem());
                dataIsNull();
            }
        });
        // A listener is added on each initAdapter call, so repeated calls register this fragment
        // on the same pager more than once.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(devicePagerAdapter);
        if (mLinearLayout != null && mLinearLayout.getChildCount() > 0) {
            mLinearLayout.getChildAt(0).setEnabled(true);
        }
        // Page selection is posted to the pager's message queue so it runs after the current setup
        // finishes and the web view is attached to the page shown first.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(viewPager.getCurrentItem());
            }
        });

    }

    /**
     * Rebuilds one 10dp dot per device, all disabled, and only when there are two or more devices;
     * with one or zero devices the indicator stays empty.
     */
    private void initPoint() {
        mLinearLayout.removeAllViews();
        if (mDatas.size() > 1) {
            for (DeviceBean devBean : mDatas
            ) {
                View point = new View(getContext());
                point.setBackgroundResource(R.drawable.background);
                point.setEnabled(false);
                int ivWidth = DensityUtil.dip2px(getContext(), 10);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ivWidth, ivWidth);
                // Every dot except the first gets a 10px left gap; the check compares by reference
                // against the first list element.
                if (devBean != mDatas.get(0)) {
                    params.leftMargin = 10;
                }
                mLinearLayout.addView(point, params);
            }
        }
    }

    /**
     * The device content and refresh button show only when devices exist; otherwise the alternate
     * empty-state layout replaces them.
     */
    private void setPageState(boolean hasDevices) {
        if (hasDevices) {
            refreshButton.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
        } else {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        // After the base class reloads mDatas, the page layout is switched to match whether the
        // list is empty.
        super.loadData();
        dataIsNull();
    }

    private void dataIsNull() {
        if (mDatas.size() == 0) {
            setPageState(false);
        } else {
            setPageState(true);
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void connectionSucceed(DeviceBean devBean) {

    }

    @Override
    public void onPageSelected(int position) {
        L.v("onPageSelected" + position);
        // With no pages there is nothing to attach the web view to, so the else branch destroys
        // it, drops its listeners and clears the application's copy.
        if (devicePagerAdapter.getViewList().size() > 0) {
            // The shared web view can sit in only one container, so it is removed from all pages
            // before it is added to the selected one.
            for (int i = 0; i < devicePagerAdapter.getViewList().size(); i++) {
                FrameLayout web_view_layout = devicePagerAdapter.getViewList().get(i).findViewById(R.id.web_view_layout);
                web_view_layout.removeAllViews();
            }
            FrameLayout web_view_layout = devicePagerAdapter.getViewList().get(position).findViewById(R.id.web_view_layout);
            currXwebView = app.getXwebView();
            // Reuses the application's web view if one exists; otherwise creates one with the
            // web_view id, which onResume later looks for inside the page container.
            if (currXwebView == null) {
                currXwebView = new XwebView(oThis);
                L.v("webView _重新生成了");
                currXwebView.setId(R.id.web_view);
                app.setXwebView(currXwebView);
            }
            // The listener captures this page's position, so a firmware version reported by the
            // web view is stored on the device selected here, which camInfo in gotoChat later
            // includes.
            currXwebView.setOnFirmwareVersionListener(new XwebView.OnFirmwareVersionListener() {
                @Override
                public void onGetVersion(String msg) {
                    Log.v("jdoe", "devicePager_onGetVersion" + msg);
                    mDatas.get(position).setVersion(msg);
                }

            });
            web_view_layout.addView(currXwebView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mDevicBean = mDatas.get(position);
            // Offline devices still get the web view attached, but it receives no device data and
            // is not minimized.
            if (mDevicBean.isOnline()) {
                currXwebView.setDate(mDatas.get(position));
                currXwebView.minView();
                L.v("webView web重新加载" + position + "   " + mDevicBean.getPresentationURL());
            }
            setPoint(position);
            notifyDataSetChanged();
        } else {
            if (currXwebView != null) {
                currXwebView.onDestroy();
                currXwebView.setOnWebVieMinListener(null);
                currXwebView.setOnWebViewListener(null);
                currXwebView = null;
                app.setXwebView(null);
            }
        }
    }

    private void setPoint(int position) {
        // Only the dot at the selected index is enabled; for example, position 1 of 3 enables the
        // second dot and disables the other two.
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            if (i == position) {
                mLinearLayout.getChildAt(i).setEnabled(true);
            } else {
                mLinearLayout.getChildAt(i).setEnabled(false);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void notifyDataSetChanged() {
        // The adapter refresh is posted to the UI thread so this can be called from background
        // callbacks; the mDevicBean update below runs at once on the calling thread.
        oThis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataIsNull();
                if (null != viewPager) {
                    L.v("test= notifyDataSetChanged");
                    viewPager.getAdapter().notifyDataSetChanged();
                }
            }
        });
        if (currentDeviceBean != null)
            mDevicBean = currentDeviceBean;
        if (mDevicBean != null)
            L.v("setCurrentDeviceBean:" + mDevicBean.getPresentationURL());

    }

    @Override
    public void setCurrentTabTag(String flag) {
        super.setCurrentTabTag(flag);
        L.v("释放掉webView，加载" + flag);
    }

    @Override
    public void onStart() {
        super.onStart();
        L.v("DevicePagerFragment_onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        L.v("DevicePagerFragment_onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.v("DevicePagerFragment_onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        L.v("DevicePagerFragment_onLowMemory");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        L.v("DevicePagerFragment_onDetach");
    }

    @Override
    public void onResume() {
        super.onResume();
        L.v("!!!=onResume");
        L.v("---------------------DevicePagerFragment_onResume" + viewPager.getCurrentItem());
        //更新图标
        View updateButton = rootView.findViewById(R.id.update_button);
        // The app-update flag read here is overwritten by the device-update flag on the next line,
        // and the button is hidden whatever either value is.
        boolean showUpdateIcon = SPUtil.getBoolean(oThis, "showAppUpdateIcon", false, "atli");
        showUpdateIcon = SPUtil.getBoolean(oThis, "showDevUpdateIcon", false, "atli");
        L.v("showUpdateIcon" + showUpdateIcon + " " + showUpdateIcon);
        updateButton.setVisibility(View.GONE);
        //是否有设备列表更新
        if (app.isInitList) {
            L.v("app.isInitList!");
            app.isInitList = false;
            loadData();
            initAdapter();
        }
        currXwebView = app.getXwebView();
        if (currXwebView == null) {
            currXwebView = new XwebView(oThis);
            L.v("webView _重新生成了");
            currXwebView.setId(R.id.web_view);
            app.setXwebView(currXwebView);
        }
        // Any notify or discovery event from the web view triggers a new online check for the
        // devices.
        currXwebView.setOnWebVieMinListener(new XwebView.OnWebViewMinListener() {
            @Override
            public void onNotify(String msg) {
                L.v("!!!=onNotify");
                isDeviceOnline();
            }

            @Override
            public void onDiscovery() {
                L.v("!!!=onDiscovery");
                isDeviceOnline();
            }
        });
        if (devicePagerAdapter.getViewList().size() > 0) {
            // The container of the current page is used; the web view is re-added only if that
            // container already holds a child with the web_view id.
            FrameLayout web_view_layout = devicePagerAdapter.getViewList().get(viewPager.getCurrentItem()).findViewById(R.id.web_view_layout);
            if (web_view_layout != null) {
                View view = web_view_layout.findViewById(R.id.web_view);
                if (view != null) {
                    web_view_layout.removeAllViews();
                    web_view_layout.addView(currXwebView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                }
                // Resumes the web view paused in onPause and marks the current dot, then refreshes
                // the adapter.
                currXwebView.getWebView().onResume();
                isDestroyWebView = true;
                if (viewPager != null) {
                    setPoint(viewPager.getCurrentItem());
                }
                notifyDataSetChanged();
            }
        }
        // Like isInitList, this application flag is cleared before it triggers a single online
        // check.
        if (app.isBroadcast) {
            L.v("app.isBroadcast!");
            app.isBroadcast = false;
            isDeviceOnline();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        L.v("!!!=onPause");
        // Before the screen leaves, the shared web view is minimized, given this activity again,
        // paused and removed from every page container.
        currXwebView = app.getXwebView();
        if (currXwebView != null) {
            currXwebView.minView();
            currXwebView.setoThis(oThis);
            currXwebView.getWebView().onPause();
            for (int i = 0; i < devicePagerAdapter.getViewList().size(); i++) {
                FrameLayout web_view_layout = devicePagerAdapter.getViewList().get(i).findViewById(R.id.web_view_layout);
                web_view_layout.removeAllViews();

            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            L.v("!!!=列表回来了哦");
            initAdapter();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void autoOpenDevicePagerCamera() {
        super.autoOpenDevicePagerCamera();
        Log.v("camapp", "autoOpenCamera+++");
        // The device index comes from the static DeviceOnlinePosition field, and the camera UI
        // opens only if that device is online.
        if (mDatas.get(DeviceOnlinePosition.mDeviceOnlinePosition).isOnline()) {
            int position = DeviceOnlinePosition.mDeviceOnlinePosition;
            openCameraUi(position);

        }

    }

    public void openCameraUi(int position) {

        // Devices with no firmware string skip the local web UI and go straight to DeviceActivity
        // in fallback mode.
        if (!TextUtils.isEmpty(mDatas.get(position).getFirmware())) {
            String getFirmware = mDatas.get(position).getFirmware();
            Log.v("camapp", "getFirmware" + getFirmware);
            // The first call shows a spinner; later calls switch the same popup to the
            // progress-bar style and show it again.
            if (loadingPopup == null) {
                loadingPopup = (LoadingPopupView) new XPopup.Builder(oThis)
                        .dismissOnBackPressed(false)
                        .isLightNavigationBar(true)
                        .dismissOnTouchOutside(false)
                        .asLoading("", LoadingPopupView.Style.Spinner)
                        .show();
            } else {
                loadingPopup.setStyle(LoadingPopupView.Style.ProgressBar);
                loadingPopup.show();
            }

            String filePath = "";
            // On Android 10 and later the cache lives in the app-specific external files folder;
            // before that it lives at the root of shared external storage.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                filePath = oThis.getExternalFilesDir(null).getAbsolutePath() + "/AtliCameraHtml";
            } else {
                filePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/AtliCameraHtml";
            }

            File filesDir = new File(filePath);
            if (!filesDir.exists()) {
                filesDir.mkdir();
            }
            filePath = filesDir.getAbsolutePath();

            Log.v("camapp", "filePath:" + filePath);
            // Each firmware version gets its own subfolder, so a device with new firmware
            // downloads its UI again instead of using files cached for another version.
            filePath += "/" + getFirmware;
            mRootFile = new File(filePath);
            // A new folder triggers a download only if mkdir succeeds; if it fails, nothing is
            // downloaded and the loading popup stays open.
            if (mRootFile.exists() == false) {
                boolean mkdir = mRootFile.mkdir();
                if (mkdir) {
                    String file1Path = mRootFile.getAbsolutePath();
                    Log.v("camapp", "file1Path:" + file1Path);
                    downLoadFile(mDatas.get(position).getPresentationURL() + "static/html.zip", file1Path);
                }
            } else {
                String[] list = mRootFile.list();
                if (list.length > 0) {
                    String fileName = "html.zip";
                    File htmlZipFile = new File(mRootFile.getAbsolutePath() + "/" + fileName);
                    // A leftover html.zip means a download finished without a completed
                    // extraction, so it is extracted now instead of downloading again.
                    if (htmlZipFile.exists()) {
                        unzipFile(htmlZipFile.getAbsolutePath(), mRootFile.getAbsolutePath());

                    } else {
                        File staticFile = new File(mRootFile.getAbsolutePath() + "/static");
                        File modulesFile = new File(mRootFile.getAbsolutePath() + "/uni_modules");
                        File upnpFile = new File(mRootFile.getAbsolutePath() + "/upnp");
                        File htmlFile = new File(mRootFile.getAbsolutePath() + "/index.html");
                        // The cache counts as complete only when static, uni_modules, upnp and
                        // index.html all exist; if any is missing the folder is deleted and the
                        // device starts in fallback mode.
                        if (staticFile.exists() && modulesFile.exists()
                                && upnpFile.exists() && htmlFile.exists()) {
                            openDevice(htmlFile, position);
                        } else {
                            loadingPopup.dismiss();
                            if (mRootFile != null) {
                                deleteDirWihtFile(mRootFile);
                            }
                            // This fallback and the ones in the download and extraction handlers
                            // start the device at DeviceOnlinePosition.mDeviceOnlinePosition, not
                            // at the position passed in.
                            startDevice(DeviceOnlinePosition.mDeviceOnlinePosition);
                        }
                    }
                } else {
                    // The folder exists but is empty, so the UI is downloaded into it as if it
                    // were new.
                    String file1Path = mRootFile.getAbsolutePath();
                    Log.v("camapp", "file1Path:" + file1Path);
                    downLoadFile(mDatas.get(position).getPresentationURL() + "static/html.zip", file1Path);
                }

            }

        } else {

            startDevice(position);

        }


    }

    public void startDevice(int position) {
        // The shared web view is destroyed before DeviceActivity starts, so the next page
        // selection here creates a new one.
        currXwebView = app.getXwebView();
        if (currXwebView != null) {
            currXwebView.onDestroy();
            currXwebView = null;
            app.setXwebView(null);
        }

        Intent intent = new Intent(oThis, DeviceActivity.class);
        intent.putExtra("deviceBean", mDatas.get(position));
        // A fail value of 1 marks the launch without a local UI path; openDevice sends 0 along
        // with the ip and url extras.
        intent.putExtra("fail", 1);

        // The launch waits 500 ms on the handler of the calling thread, and any exception from
        // startActivity is printed and swallowed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 500);


    }

    /**
     * Extracts every entry under outputDirectory, deletes the zip, and opens the camera if
     * index.html now exists; any exception dismisses the popup, deletes the firmware folder and
     * falls back to startDevice.
     */
    public void unzipFile(String zipFileName, String outputDirectory) {

        try {
            ZipFile zipFile = new ZipFile(zipFileName);
            Enumeration emu = zipFile.entries();
            byte[] buffer = new byte[1024 * 1024];
            int readLen = 0;
            while (emu.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) emu.nextElement();
                // Backslashes in entry names are turned into slashes before the path check, so
                // Windows-style names resolve the same way as they do in getRealFileName.
                File entryTarget = new File(outputDirectory, zipEntry.getName().replace("\\", "/"));
                // An entry whose canonical path leaves the output directory aborts the whole
                // extraction through the catch block, which also deletes the firmware folder.
                if (!isInsideDirectory(new File(outputDirectory), entryTarget)) {
                    throw new IOException("Zip entry is outside of the target dir: " + zipEntry.getName());
                }
                //会把目录作为一个file读出一次，所以只建立目录就可以，之下的文件还会被迭代到
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    String dirName = outputDirectory + "/" + zipEntry.getName();
                    dirName.trim();
                    File dir = new File(dirName);   //生成文件夹
                    dir.mkdir();

                    continue;
                }
                File file = getRealFileName(outputDirectory, zipEntry.getName());
                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                InputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                // Each file is copied in reads of at most 1024 bytes, even though the buffer is
                // larger.
                while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                    bos.write(buffer, 0, readLen);
                }
                is.close();
                bos.close();

            }
            zipFile.close();
            // The zip is deleted only after all entries are written, so a partly extracted folder
            // keeps html.zip, and openCameraUi's html.zip branch retries the extraction.
            new File(zipFileName).delete();
            File htmlFile = new File(outputDirectory + "/index.html");
            if (htmlFile.exists()) {
                String htmlPath = htmlFile.getAbsolutePath();
                oThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openDevice(htmlFile, DeviceOnlinePosition.mDeviceOnlinePosition);
                    }
                });
            }

        } catch (Exception e) {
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

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first; for base
     * /out, /out/a/b passes while /out/../x and /outside both fail.
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator stops a sibling such as /out2 from matching base /out through a
        // plain prefix test.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Splits the entry name on slashes, creates the parent folders and returns the file; base /out
     * and "a/b/c.js" create /out/a/b and return /out/a/b/c.js, while "c.js" returns /out/c.js.
     */
    public static File getRealFileName(String baseDir, String absFileName) {
        absFileName = absFileName.replace("\\", "/");
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr = null;
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                ret = new File(ret, substr);
            }
            if (!ret.exists())
                ret.mkdirs();
            substr = dirs[dirs.length - 1];
            ret = new File(ret, substr);
            return ret;
        } else
            ret = new File(ret, absFileName);

        return ret;
    }

    public void downLoadFile(String url, String location) {

        // Runs asynchronously; on success the body is streamed to location/html.zip and extraction
        // is posted to the UI thread, and on an I/O error or a network failure the popup is
        // dismissed, the firmware folder deleted and the fallback launch started.
        OkhttpUtil.getInstance().getDataAsyn(url, new OkhttpUtil.NetCall() {

            @Override
            public void success(Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[8192];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    long total = response.body().contentLength();
                    is = response.body().byteStream();
                    // 生成本地文件
                    String fineName = "html.zip";
                    File file = new File(location, fineName);
                    fos = new FileOutputStream(file);

                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // The percentage is only logged; 512000 bytes read of a 1024000-byte body
                        // gives 50.
                        int progress = (int) (sum * 100 / total);
                        Log.v("camapp", "progress" + progress);
                    }
                    // Extraction is queued only after the file is flushed; the stream is closed in
                    // the finally block.
                    fos.flush();
                    Log.v("camapp", "下载完成");
                    oThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unzipFile(file.getAbsolutePath(), location);
                        }
                    });
                } catch (Exception e) {
                    Log.v("camapp", "Exceptionnnn" + e.getMessage());
                    oThis.runOnUiThread(() -> loadingPopup.dismiss());
                    if (mRootFile != null) {
                        deleteDirWihtFile(mRootFile);
                    }
                    oThis.runOnUiThread(() -> startDevice(DeviceOnlinePosition.mDeviceOnlinePosition));
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v("camapp", "Exceptionnnnn" + e.getMessage());
                    }
                    try {
                        if (is != null) is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v("camapp", "Exceptionnnnnn" + e.getMessage());
                    }
                }

            }

            @Override
            public void failed(IOException e) {
                Log.v("camapp", "Exceptionnnnnn" + e.getMessage());
                oThis.runOnUiThread(() -> loadingPopup.dismiss());
                if (mRootFile != null) {
                    deleteDirWihtFile(mRootFile);
                }
                oThis.runOnUiThread(() -> startDevice(DeviceOnlinePosition.mDeviceOnlinePosition));

            }
        });

    }


    /**
     * Launches DeviceActivity for a cached UI with the camera host, the local index.html path,
     * fail 0 and the device's Wi-Fi key as accessKey.
     */
    public void openDevice(File htmlFile, int position) {
        currXwebView = app.getXwebView();
        if (currXwebView != null) {
            currXwebView.onDestroy();
            currXwebView = null;
            app.setXwebView(null);
        }

        String absolutePath = htmlFile.getAbsolutePath();
        Log.v("camapp", "absolutePath:" + absolutePath);

        Intent intent = new Intent(oThis, DeviceActivity.class);
        intent.putExtra("deviceBean", mDatas.get(position));
        String ipStr = mDatas.get(position).getPresentationURL();
        String camera_ip = ipStr.substring(ipStr.indexOf("//") + 2, ipStr.length() - 1);
        Log.v("camapp", "camera_ip:" + camera_ip);
        intent.putExtra("ip", camera_ip);
        intent.putExtra("url", absolutePath);
        intent.putExtra("fail", 0);
        intent.putExtra("accessKey", mDatas.get(position).getWifiKey());

        // The popup is dismissed at once, and the activity starts 500 ms later on the calling
        // thread's handler, the same as in startDevice.
        loadingPopup.dismiss();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 500);
    }

    /**
     * Deletes the files and subfolders depth-first and then the folder itself; a null, missing or
     * non-directory argument does nothing.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWihtFile(file);
        }
        dir.delete();
    }


}
