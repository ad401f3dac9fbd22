/*
 * Hosts the app's bottom tab bar and a repeating heartbeat to saved devices. onCreate builds the
 * tabs from TabDb's parallel arrays and selects the tab given by the intent's "tab" extra.
 * onTabChanged and checkUpdateRed both repaint the tab icons through updateTab, which picks an
 * icon set from the updateShowWhitRed flag. keepalive schedules a self-reposting Runnable on
 * mHandler that reloads the stored camera list and sends a "ka" request to each online device;
 * onResume starts it, and onStop or onDestroy removes it. The back key goes first to the visible
 * BaseFragment and only then to the double-press exit check.
 */
package com.valterix.camera.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.app.MyApplication;
import com.valterix.camera.fragment.AlbumTabFragment;
import com.valterix.camera.fragment.BaseFragment;
import com.valterix.log.L;
import com.valterix.net.DeviceHTTPUtil;
import com.valterix.net.RequestBean;
import com.valterix.tools.SPUtil;
import com.valterix.utils.ListDataSave;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MainActivity extends FragmentActivity implements OnTabChangeListener, AlbumTabFragment.ActivityCallback {

    private FragmentTabHost tabHost;
    BaseFragment lastFragment;
    int tabIndex;
    int color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Forces the resources' locale to the device default, so tab labels read later through
        // getString in initTab use that language.
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = Locale.getDefault();
        super.getBaseContext().getResources().updateConfiguration(configuration, null);
        L.v("[inpage:" + Thread.currentThread().getStackTrace()[2].getFileName() +
                "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]" +
                "locale:" + configuration.locale+" "+configuration.locale.getLanguage()+" "+configuration.locale.getCountry());

        // Highlight colour for the selected tab's label; it must be read before initTab, because
        // getTabView uses it.
        color = ContextCompat.getColor(this, R.color.t_mian_color);
        tabHost = (FragmentTabHost) super.findViewById(android.R.id.tabhost);
        // Each tab's fragment is placed into R.id.contentLayout; setup must run before any addTab
        // call in initTab.
        tabHost.setup(this, super.getSupportFragmentManager(), R.id.contentLayout);
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setOnTabChangedListener(this);

        initTab();

        // The tab index comes from the launching intent's "tab" extra and defaults to 0, the first
        // entry in TabDb.
        tabIndex = getIntent().getIntExtra("tab", 0);
        tabHost.setCurrentTab(tabIndex);
        L.v("Main_onCreate, set tab:" + tabIndex);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.v("Main_onDestroy");
        // Removes the pending heartbeat so no further run happens after the activity is gone.
        stopKeepAlive();

        // The application holds a shared web view; it is destroyed and its reference cleared along
        // with this activity.
        MyApplication app = ((MyApplication) this.getApplication());
        if (app.getXwebView() != null)
            app.getXwebView().onDestroy();
        app.setXwebView(null);

    }

    @Override
    protected void onResume() {
        super.onResume();

        L.v("Main_Resume");

        // keepalive does nothing while a task already exists, so repeated resumes do not stack
        // timers; checkUpdateRed reloads the red-dot flags each time the screen returns.
        keepalive();
        checkUpdateRed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this latest launch, not the original one.
        setIntent(intent);
        if (intent != null) {
            tabIndex = intent.getIntExtra("tab", 0);
            L.v("onNewIntent startCountTime:" + tabIndex);

            // Tab 1 is the album tab in TabDb. The flag stays true until the fragment calls
            // resetToOnlineAlbum through the ActivityCallback interface.
            if (tabIndex == 1) {
                toOnlineAlbum = true;
            }
            L.v("toOnlineAlbum:" + toOnlineAlbum);

            tabHost.setCurrentTab(tabIndex);
        }
    }

    private Handler mHandler = new Handler();

    public void stopKeepAlive() {
        L.v("停止keep alive");
        // Setting keepAliveTask to null lets a later keepalive call create and schedule a fresh
        // task.
        mHandler.removeCallbacks(keepAliveTask);
        keepAliveTask = null;
    }


    @Override
    protected void onStop() {
        super.onStop();

        L.v("Main_onStop");

        // If another screen of this process is in front, the heartbeat keeps running; it stops
        // only when the whole app leaves the foreground, and onResume starts it again.
        if (!isAppOnForeground()) {
            stopKeepAlive();
            L.v("Main_onStop3");
        }
    }


    public void checkUpdateRed() {

        // If either stored flag in the "atli" preferences is set, the red-dot icon sets are used;
        // if both are false, they are turned off.
        boolean showUpdateIcon = SPUtil.getBoolean(this, "showAppUpdateIcon", false, "atli");
        boolean showDeviceUpdateIcon = SPUtil.getBoolean(this, "showDevUpdateIcon", false, "atli");
        L.v("showUpdateIcon" + showDeviceUpdateIcon + " " + showDeviceUpdateIcon);

        if (showUpdateIcon || showDeviceUpdateIcon)
            updateShowWhitRed = true;
        else
            updateShowWhitRed = false;

        updateTab();
    }

    private DeviceBean currentDeviceBean;
    public void setCurrentDeviceBean(DeviceBean deviceBean) {
        currentDeviceBean = deviceBean;
    }
    public DeviceBean getCurrentDeviceBean() {
        return currentDeviceBean;
    }
    @Override
    public DeviceBean getCurrentDeviceBean(String name) {
        return currentDeviceBean;
    }
    boolean toOnlineAlbum = false;

    @Override
    public boolean getToOnlineAlbum() {
        return toOnlineAlbum;
    }
    @Override
    public void resetToOnlineAlbum() {
        toOnlineAlbum = false;
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches this app's process by name and requires IMPORTANCE_FOREGROUND; returns false
        // when no entry matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(getApplicationInfo().processName)) {
                L.d("EntryActivity isRunningForeGround");
                return true;
            }
        }
        L.d("EntryActivity isRunningBackGround");
        return false;
    }

    private Runnable keepAliveTask;

    // Sends a heartbeat to every online device, first after 2 s, then every 15 s
    public void keepalive() {

        // Only a null task is replaced, so calling keepalive twice schedules one timer, not two.
        if (keepAliveTask == null) {

            keepAliveTask = new Runnable() {
                @Override
                public void run() {

                    L.v("Main_计时器");
                    loadData();
                    // Heartbeats go out only while the app is in the foreground and only to
                    // devices that report isOnline; offline devices are skipped.
                    if (mDatas != null) {
                        if (isAppOnForeground()) {
                            ArrayList<DeviceBean> list = mDatas;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).isOnline()) {
                                    keepaliveCall(list.get(i));
                                }
                            }
                        }
                    }
                    // Reposts itself whether or not anything was sent, so it runs about 2 s, 17 s,
                    // 32 s… after keepalive until stopKeepAlive removes it.
                    mHandler.postDelayed(this, 15000);

                }
            };
            mHandler.postDelayed(keepAliveTask, 2000);
        }
    }

    ArrayList<DeviceBean> mDatas = null;

    //读取数据
    public void loadData() {

        // Reads the "javaBean" list from the "cameraList" store and copies it into mDatas. After
        // the first call the same list object is cleared and refilled, so contents are replaced,
        // not appended.
        ListDataSave dataSave = new ListDataSave(this, "cameraList");
        ArrayList<DeviceBean> cameraList = (ArrayList<DeviceBean>) dataSave.getObjectList("javaBean", DeviceBean.class);
        Log.v("initData", "广播" + cameraList.size());

        if (mDatas == null)
            mDatas = new ArrayList<DeviceBean>();
        else
            mDatas.clear();

        mDatas.addAll(cameraList);
    }

    DeviceHTTPUtil deviceHTTPUtil;

    private void keepaliveCall(DeviceBean deviceBean) {
        L.v("心跳=" + deviceBean.getPresentationURL() + "ka");
        // Created on the first heartbeat and reused by every later one.
        if (deviceHTTPUtil == null)
            deviceHTTPUtil = new DeviceHTTPUtil();
        // The heartbeat URL is the device's presentation URL with "ka" appended. Both outcomes are
        // only logged, so a failed heartbeat is not retried and does not change the device's
        // state.
        deviceHTTPUtil.Call(this, new RequestBean(
                deviceBean.getPresentationURL() + "ka",
                deviceBean,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        L.v("心跳 失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String xmlString = response.body().string();
                        L.v(response.code() + "Main_心跳 =" + xmlString);
                        if (!TextUtils.isEmpty(xmlString) && response.code() != 404)
                            L.v("状态码" + response.code());

                    }
                }
        ));
    }

    boolean updateShowWhitRed = false;


    // 双击退出
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tab tags are the label strings set in initTab, so this finds the fragment of the visible
        // tab.
        String currentTabTag = tabHost.getCurrentTabTag();

		/*把返回键发给各个Fragment处理*/
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentTabTag);

        // When the fragment returns true it has consumed the key, and the exit check is skipped.
        if (baseFragment.onKeyDownChild(keyCode, event)) {
            L.v("我开始收到了返回键");
            return true;
        } else {
            //完全由自己处理
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // A second back press within 3000 ms finishes the activity. For example, presses
                // at 0 ms and 2500 ms exit. Presses at 0 ms and 3500 ms show the toast twice,
                // because the second press restarts the window.
                if ((System.currentTimeMillis() - exitTime) < 3000) {
                    finish();
                } else {
                    Toasty.info(this.getApplicationContext(), getString(R.string.press_again_to_exit_the_app), 3000).show();
                    exitTime = System.currentTimeMillis();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    private void initTab() {
        // Each tab's tag is its label and its fragment class comes from the same index of
        // TabDb.getFragments, so these arrays must stay aligned.
        int[] tabsTxt = TabDb.getTabsTxt();
        for (int i = 0; i < tabsTxt.length; i++) {
            TabHost.TabSpec spec = tabHost.newTabSpec(getString(tabsTxt[i])).setIndicator(getTabView(i));
            tabHost.addTab(spec, TabDb.getFragments()[i], null);
            tabHost.setTag(i);
        }
    }

    private View getTabView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.footer_tabs, null);
        ((TextView) view.findViewById(R.id.tvTab)).setText(getString(TabDb.getTabsTxt()[index]));

        // Tab 0 is drawn highlighted because it is the default; updateTab later repaints every tab
        // for the real selection.
        if (index == 0) {

            ((TextView) view.findViewById(R.id.tvTab)).setTextColor(color);
            if (updateShowWhitRed) {
                ((ImageView) view.findViewById(R.id.ivImg)).setImageResource(TabDb.getTabsImgLightWithRed()[index]);
            } else {
                ((ImageView) view.findViewById(R.id.ivImg)).setImageResource(TabDb.getTabsImgLight()[index]);
            }
        } else {

            if (updateShowWhitRed) {
                ((ImageView) view.findViewById(R.id.ivImg)).setImageResource(TabDb.getTabsImgWithRed()[index]);
            } else {
                ((ImageView) view.findViewById(R.id.ivImg)).setImageResource(TabDb.getTabsImg()[index]);
            }
        }

        // The third tab (camera) shows only its icon; its label is hidden.
        if (index == 2) {
            view.findViewById(R.id.tvTab).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onTabChanged(String tabId) {
        // lastFragment still points to the previously shown fragment here. It receives the new
        // tab's tag before it is replaced by the newly selected fragment.
        String currentTabTag = tabHost.getCurrentTabTag();

		/*判断最后一个Fragment是不是为空，若不为空则传导值*/
        if (lastFragment != null)
            lastFragment.setCurrentTabTag(currentTabTag);

		/*获取当前id的fragment，传导值*/
        lastFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentTabTag);

        // Repaints the icons so the highlight follows the new selection.
        updateTab();
    }

    private void updateTab() {
        TabWidget tabWidget = tabHost.getTabWidget();
        // The selected tab gets the highlight colour and the light icon; all other tabs get black
        // text and the normal icon. Each uses its red-dot variant when updateShowWhitRed is set.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {

            View view = tabWidget.getChildAt(i);
            ImageView iv = (ImageView) view.findViewById(R.id.ivImg);
            if (i == tabHost.getCurrentTab()) {
                ((TextView) view.findViewById(R.id.tvTab)).setTextColor(color);

                if (updateShowWhitRed) {
                    iv.setImageResource(TabDb.getTabsImgLightWithRed()[i]);
                } else {
                    iv.setImageResource(TabDb.getTabsImgLight()[i]);
                }
            } else {
                ((TextView) view.findViewById(R.id.tvTab)).setTextColor(getResources().getColor(R.color.black));
                if (updateShowWhitRed) {
                    iv.setImageResource(TabDb.getTabsImgWithRed()[i]);
                } else {
                    iv.setImageResource(TabDb.getTabsImg()[i]);
                }

            }
        }
    }

}
