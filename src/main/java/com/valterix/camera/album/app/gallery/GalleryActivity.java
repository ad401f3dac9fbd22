package com.valterix.camera.album.app.gallery;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valterix.camera.R;
import com.valterix.camera.activity.BaseActivity;
import com.valterix.camera.album.Album;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.app.album.AlbumFragment_DateSort;

import java.util.ArrayList;

/**
 * Full-screen viewer of camera files: pages through sAlbumFiles from sCurrentPosition. A video
 * plays through the camera album (sCallback), in an external player.
 * The caller sets the static fields before starting it.
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {

    public static ArrayList<AlbumFile> sAlbumFiles;
    public static int sCheckedCount;
    public static int sCurrentPosition;
    public static Callback sCallback;

    public interface Callback {
        /**
         * The preview is done with the checked files.
         */
        void onPreviewComplete();

        /**
         * A file's checked state changed in the preview.
         */
        void onPreviewChanged(AlbumFile albumFile);

        /**
         * A file was deleted in the preview.
         *
         * @param path the deleted file's path.
         */
        void onDeleteItem(String path);
    }

    protected ArrayList<AlbumFile> mAlbumFiles;
    protected ViewPager mViewPager;
    protected TextView mTitle;
    protected TextView mBtnPlay;
    protected TextView mBtnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity_gallery);
        // A copy, so a delete here leaves the caller's list to the caller.
        mAlbumFiles = new ArrayList<>(sAlbumFiles);
        mTitle = findViewById(R.id.gallery_title);
        mBtnPlay = findViewById(R.id.gallery_play);
        mBtnDelete = findViewById(R.id.gallery_delete);
        findViewById(R.id.gallery_back).setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        mViewPager = findViewById(R.id.gallery_pager);
        mViewPager.setAdapter(new GalleryAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        mViewPager.setCurrentItem(sCurrentPosition, false);
        showPosition(mViewPager.getCurrentItem());
    }

    /**
     * "3 / 10" in the title; the play button only on a video.
     */
    protected void showPosition(int position) {
        mTitle.setText((position + 1) + " / " + mAlbumFiles.size());
        mBtnPlay.setVisibility(mAlbumFiles.get(position).getMediaType() == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnPlay) {
            playVideo(mAlbumFiles.get(mViewPager.getCurrentItem()));
        } else if (v.getId() == R.id.gallery_back) {
            finish();
        }
    }

    /**
     * The camera album that opened this plays its video.
     */
    protected void playVideo(AlbumFile albumFile) {
        ((AlbumFragment_DateSort) sCallback).playVideo(albumFile);
    }

    /**
     * One picture per page: the file itself, or a video's cover or frame.
     */
    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mAlbumFiles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Album.getAlbumConfig().getAlbumLoader().load(imageView, mAlbumFiles.get(position).getPath());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Every page is built again after a delete.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
