package com.valterix.camera.album.app.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valterix.camera.R;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.AlbumFolder;
import com.valterix.camera.album.api.widget.Widget;
import com.valterix.camera.album.app.Contract;
import com.valterix.log.L;
import com.valterix.utils.DeviceOnlinePosition;

import java.util.ArrayList;

/**
 * Camera album in plain order (base of PhotoDeviceFragment): AlbumFragment_DateSort shown through
 * AlbumView's grid instead of the date-grouped one. Selection, preview and the folder screen are
 * AlbumFragment_DateSort's; AlbumView hands its taps to them as presenter.
 */
public class AlbumFragment extends AlbumFragment_DateSort {

    protected Contract.AlbumView mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.v("[inpage:" + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]");
        // As AlbumFragment_DateSort: the device comes from the saved list when that entry is online.
        if (mDatas.size() > 0 && mDatas.get(DeviceOnlinePosition.mDeviceOnlinePosition).isOnline()) {
            deviceBean = mDatas.get(DeviceOnlinePosition.mDeviceOnlinePosition);
        }
        View view = inflater.inflate(R.layout.album_fragment_album_dark, container, false);
        noImagebg = view.findViewById(R.id.noImage_view);
        rb_album_show_type = view.findViewById(R.id.rb_album_show_type);
        initializeArgument();
        mView = new AlbumView(view, getActivity(), this);
        // 3 columns, no camera cell, multiple choice, as initializeArgument sets them.
        mView.setupViews(Widget.newDarkBuilder(getContext()).title("123").build(), 3, false, CHOICE_MODE_MULTIPLE);
        return view;
    }

    @Override
    public void showDeviceMedia(AlbumFolder albumFolder) {
        // A null folder shows the placeholder and keeps what is bound.
        if (albumFolder == null) {
            noImagebg.setVisibility(View.VISIBLE);
            return;
        }
        noImagebg.setVisibility(albumFolder.getAlbumFiles().size() <= 0 ? View.VISIBLE : View.GONE);
        mCheckedList = new ArrayList<AlbumFile>();
        this.albumFolder = albumFolder;
        mView.bindAlbumFolder(albumFolder);
    }

    @Override
    public void notifyDataSetChanged() {
        mView.notifyDataSetChanged();
    }
}
