package com.valterix.camera.album.app.album;

import android.app.Activity;
import android.view.View;

import com.valterix.camera.R;
import com.valterix.camera.album.app.Contract;

/**
 * The phone album's view (AlbumFragment_local): AlbumView, with a share button in the toolbar
 * instead of download.
 */
public class AlbumView_local extends AlbumView {

    public AlbumView_local(View contentView, Activity activity, Contract.AlbumPresenter presenter) {
        super(contentView, activity, presenter);
        contentView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().tryShare();
            }
        });
    }
}
