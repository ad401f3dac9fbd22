/*
 * Hosts one AlbumTabFragment in contentLayout under the tag "fTag" and serves it, through the
 * AlbumTabFragment.ActivityCallback methods, the DeviceBean read from the launching intent and a
 * one-way toOnlineAlbum flag. The Back key is first offered to the fragment found under "fTag",
 * and the activity finishes only when that fragment does not consume it. SpinnerSelectedListener
 * can swap one of two sort fragments into the same container, creating each one only on its first
 * selection and reusing it after that.
 */
package com.valterix.camera.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.fragment.AlbumTabFragment;
import com.valterix.camera.fragment.BaseFragment;
import com.valterix.camera.fragment.PhotoDeviceFragment;
import com.valterix.camera.fragment.PhotoDeviceFragment_DateSort;
import com.valterix.log.L;

public class PhotoDeviceActivity extends BaseActivity implements AlbumTabFragment.ActivityCallback {

    //最外层的再外层
    AlbumTabFragment albumTabFragment;

    PhotoDeviceFragment photoDeviceFragment;
    PhotoDeviceFragment_DateSort photoDeviceFragment_dateSort;
    DeviceBean mDevicBean;


    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    private ArrayAdapter<String> adapter;
    /**
     * Starts true, and only resetToOnlineAlbum changes it. Once a fragment resets it,
     * getToOnlineAlbum returns false for the rest of this activity instance's life.
     */
    boolean toOnlineAlbum = true;

    private static final String[] name = {"顺序排序", "拍摄时间排序"};
    private Spinner spinner_sort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.v("[inpage:" + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_photo);
        // This is null when the intent has no "devicBean" extra, and getCurrentDeviceBean passes
        // that null on unchanged.
        mDevicBean = getIntent().getParcelableExtra("devicBean");

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fragmentManager = getSupportFragmentManager();
        if (albumTabFragment == null) {
            albumTabFragment = new AlbumTabFragment();
        }


        transaction = fragmentManager.beginTransaction();

        // The "fTag" tag is what onKeyDown uses to find the fragment that gets the Back key.
        // replace removes whatever fragment already sits in contentLayout before adding this one.
        transaction.replace(R.id.contentLayout, albumTabFragment, "fTag");
        transaction.commit();

    }

    /**
     * Spinner position 0 shows PhotoDeviceFragment_DateSort and position 1 shows
     * PhotoDeviceFragment. Any other position does nothing.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {


            // replace()函数接收两个参数,第一个参数就是我们要在哪个布局中添加fragment;第二个参数就是我们想要动态添加的fragment的实例
            switch (arg2) {
                case 0:
                    if (photoDeviceFragment_dateSort == null){
                        photoDeviceFragment_dateSort = new PhotoDeviceFragment_DateSort();
                    }

                    // A new transaction is started on each selection because a transaction that
                    // has been committed cannot be committed again.
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.contentLayout, photoDeviceFragment_dateSort);
                    transaction.commit();
                    break;
                case 1:
                    if (photoDeviceFragment == null){
                        photoDeviceFragment = new PhotoDeviceFragment();
                    }

                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.contentLayout, photoDeviceFragment);
                    transaction.commit();
                    break;
                default:
                    break;
            }

        }

        public void onNothingSelected(AdapterView<?> arg0) {


        }
    }

    public DeviceBean getCurrentDeviceBean() {
        return mDevicBean;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        L.v("" + keyCode);
        // The lookup runs for every key, but its result is used only for a Back key press.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fTag");
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A true result means the fragment handled Back itself, for example by stepping back
            // inside its own view. Both branches return true, so the default Back handling never
            // also runs.
            if (fragment.onKeyDownChild(keyCode, event)) {
                L.v("我开始收到了返回键");
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public DeviceBean getCurrentDeviceBean(String tag) {
        return getCurrentDeviceBean();
    }

    @Override
    public boolean getToOnlineAlbum() {
        return toOnlineAlbum;
    }

    @Override
    public void resetToOnlineAlbum() {
        toOnlineAlbum = false;
    }
}
