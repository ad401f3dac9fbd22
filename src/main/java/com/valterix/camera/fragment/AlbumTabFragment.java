package com.valterix.camera.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.album.app.album.AlbumFragment_local_DateSort;
import com.valterix.log.L;

/**
 * The album tab: the camera album (PhotoDeviceFragment_DateSort) and the phone album
 * (AlbumFragment_local_DateSort), one at a time, with a switch above them. It opens on the camera
 * album when the host asks for it, and hands the keys to the page shown.
 */
public class AlbumTabFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Implemented by the activities that host this tab.
     */
    public interface ActivityCallback {
        DeviceBean getCurrentDeviceBean(String tag);

        boolean getToOnlineAlbum();

        void resetToOnlineAlbum();
    }

    private TextView cameraTab;
    private TextView phoneTab;
    /**
     * The page shown, null before the first resume.
     */
    private BaseFragment currentPage;
    private boolean cameraShown;

    public AlbumTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.v("[inpage:" + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]");
        View view = inflater.inflate(R.layout.album_fragment_tab, container, false);
        cameraTab = view.findViewById(R.id.album_tab_camera);
        phoneTab = view.findViewById(R.id.album_tab_phone);
        cameraTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        markTab();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityCallback callback = (ActivityCallback) getActivity();
        if (callback.getToOnlineAlbum()) {
            showPage(true);
            callback.resetToOnlineAlbum();
        } else if (currentPage == null) {
            showPage(false);
        }
    }

    @Override
    public void onClick(View v) {
        boolean camera = v == cameraTab;
        if (camera != cameraShown) {
            showPage(camera);
        }
    }

    /**
     * Puts a new page in place of the shown one. The camera page gets the host's device; without
     * one it takes the online camera of the saved list itself.
     */
    private void showPage(boolean camera) {
        BaseFragment page;
        if (camera) {
            PhotoDeviceFragment_DateSort cameraPage = new PhotoDeviceFragment_DateSort();
            cameraPage.deviceBean = ((ActivityCallback) getActivity()).getCurrentDeviceBean(getTag());
            page = cameraPage;
        } else {
            page = new AlbumFragment_local_DateSort();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.album_tab_content, page).commit();
        currentPage = page;
        cameraShown = camera;
        markTab();
    }

    private void markTab() {
        cameraTab.setBackgroundResource(cameraShown ? R.color.t_mian_color : R.color.albumui_bar);
        phoneTab.setBackgroundResource(cameraShown ? R.color.albumui_bar : R.color.t_mian_color);
    }

    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        return currentPage != null && currentPage.onKeyDownChild(keyCode, event);
    }
}
