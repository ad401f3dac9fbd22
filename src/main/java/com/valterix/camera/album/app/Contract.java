/*
 * Ties the album fragment and its grid together. AlbumPresenter is what the grid calls back on
 * user taps, and AlbumView is the base the concrete grid extends. AlbumView keeps the Activity and
 * presenter given at construction and sends resource, string, colour, menu, title and toast calls
 * through that Activity, so subclasses need no Context of their own. The fragment drives the grid
 * through the abstract methods: set it up, show loading, bind a folder, then report item or
 * whole-list changes.
 */
package com.valterix.camera.album.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valterix.camera.album.AlbumFolder;
import com.valterix.camera.album.api.widget.Widget;

/**
 * <p>The album screen: what the fragment (presenter) offers and what its view shows.</p>
 */
public final class Contract {

    /**
     * <p>Actions the album view hands to its fragment.</p>
     */
    public interface AlbumPresenter {

        void clickFolderSwitch();

        void tryCheckItem(CompoundButton button, int position);

        void tryPreviewItem(int position);

        void tryPreviewChecked();

        void tryShare();

        void download();

        void delete();

        void complete();

        void empty();
    }

    /**
     * <p>The album grid inside a fragment's content view.</p>
     */
    public abstract static class AlbumView {

        /**
         * Every helper below resolves through this Activity, so the view is tied to that
         * Activity's lifetime.
         */
        private final Activity mActivity;
        private final AlbumPresenter mPresenter;

        public AlbumView(Activity activity, AlbumPresenter presenter) {
            this.mActivity = activity;
            this.mPresenter = presenter;
        }

        public AlbumPresenter getPresenter() {
            return mPresenter;
        }

        public Context getContext() {
            return mActivity;
        }

        public Resources getResources() {
            return mActivity.getResources();
        }

        public String getString(@StringRes int id) {
            return mActivity.getString(id);
        }

        /**
         * ContextCompat.getColor resolves the colour against the Activity's theme on every API
         * level.
         */
        public int getColor(@ColorRes int id) {
            return ContextCompat.getColor(mActivity, id);
        }

        public MenuInflater getMenuInflater() {
            return mActivity.getMenuInflater();
        }

        /**
         * Empty hooks: the base adds no menu items and handles no selections, and a subclass
         * overrides them only if it needs them.
         */
        protected void onCreateOptionsMenu(Menu menu) {
        }

        protected void onOptionsItemSelected(MenuItem item) {
        }

        public void setTitle(String title) {
            mActivity.setTitle(title);
        }

        /**
         * The subtitle is set only when the Activity is an AppCompatActivity with a support action
         * bar; in any other case the call does nothing.
         */
        public void setSubTitle(String subTitle) {
            if (mActivity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
                if (actionBar != null) actionBar.setSubtitle(subTitle);
            }
        }

        /**
         * Both toast forms show for LENGTH_LONG; the int form takes a string resource id instead
         * of text.
         */
        public void toast(String message) {
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        }

        public void toast(@StringRes int message) {
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        }

        /**
         * columnCount is the number of grid columns, hasCamera says whether a camera cell is
         * shown, and choiceMode selects single or multiple choice.
         */
        public abstract void setupViews(Widget widget, int columnCount, boolean hasCamera, int choiceMode);

        public abstract void setLoadingDisplay(boolean display);

        public abstract void onConfigurationChanged(Configuration newConfig);

        public abstract void setCompleteDisplay(boolean display);

        public abstract void bindAlbumFolder(AlbumFolder albumFolder);

        public abstract void notifyInsertItem(int position);

        /**
         * notifyInsertItem reports a new item at an adapter position, notifyItem redraws one
         * existing item, and notifyDataSetChanged redraws everything.
         */
        public abstract void notifyItem(int position);

        public abstract void setCheckedCount(int checkedCount);

        public abstract void notifyDataSetChanged();
    }
}
