package com.valterix.camera.album.app.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valterix.camera.R;
import com.valterix.camera.album.AlbumFile;
import com.valterix.log.L;
import com.valterix.tools.ShareUtil;
import com.valterix.utils.FileUtils;

import java.io.File;

/**
 * Full-screen viewer of phone files: GalleryActivity with a local video player and a delete
 * button. A delete is reported to sCallback.onDeleteItem(path), which reads the album again.
 */
public class GalleryActivity_local extends GalleryActivity {

    /**
     * The phone album's callback; it shares sCallback with GalleryActivity.
     */
    public interface Callback extends GalleryActivity.Callback {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnDelete.setVisibility(View.VISIBLE);
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAlert();
            }
        });
    }

    @Override
    protected void playVideo(AlbumFile albumFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ShareUtil.getFileUri(this, new File(albumFile.getPath())), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void deleteAlert() {
        new AlertDialog.Builder(this, R.style.dialog)
                .setMessage(R.string.albumui_delete_this)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrent();
                    }
                })
                .show();
    }

    /**
     * Deletes the file shown, as the album deletes: type 2 as a video, type 1 as a picture.
     */
    private void deleteCurrent() {
        AlbumFile albumFile = mAlbumFiles.remove(mViewPager.getCurrentItem());
        String path = albumFile.getPath();
        L.v("delete:" + path);
        if (albumFile.getMediaType() == 2) {
            FileUtils.deleteVideo(path, this);
        } else if (albumFile.getMediaType() == 1) {
            FileUtils.deletePicture(path, this);
        }
        if (sCallback != null) {
            sCallback.onDeleteItem(path);
        }
        if (mAlbumFiles.isEmpty()) {
            finish();
            return;
        }
        mViewPager.getAdapter().notifyDataSetChanged();
        showPosition(mViewPager.getCurrentItem());
    }
}
