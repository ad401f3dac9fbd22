/*
 * Connects the album grid screen to its presenter. The constructor finds the views and sends
 * select, delete and download clicks to presenter calls. setupViews styles the bars, builds the
 * grid and creates the adapter. In light style it reads the complete menu item, so
 * onCreateOptionsMenu must run first. The static AlbumFile.isDisabledChecked flag, flipped by
 * initSelectButton, switches between browsing and selection mode. The presenter then pushes folder
 * data and item changes back through the notify and bind methods, which need the adapter from
 * setupViews.
 */
package com.valterix.camera.album.app.album;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valterix.camera.R;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.AlbumFolder;
import com.valterix.camera.album.api.widget.Widget;
import com.valterix.camera.album.app.Contract;
import com.valterix.camera.album.impl.OnCheckedClickListener;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.camera.album.util.AlbumUtils;
import com.valterix.camera.album.util.SystemBar;
import com.valterix.camera.album.widget.ColorProgressBar;
import com.valterix.camera.album.widget.divider.Api21ItemDivider;

public class AlbumView extends Contract.AlbumView implements View.OnClickListener {

    private Activity mActivity;

    private RecyclerView mRecyclerView;
    private AlbumAdapter_local mAdapter;

    private LinearLayout mLayoutLoading;
    private ColorProgressBar mProgressBar;

    private GridLayoutManager mLayoutManager;

    private MenuItem mCompleteMenu;

    private Button mBtnDelete;
    private Button mBtnDownload;
    private TextView titleTextView;
    private TextView selectButton;
    private View toolbar_view;

    public AlbumView(View contentView, Activity activity, Contract.AlbumPresenter presenter) {
        super(activity, presenter);
        this.mActivity = activity;
        this.mRecyclerView = ((RecyclerView) contentView.findViewById(R.id.recycler_view));
        this.mBtnDelete = ((Button) contentView.findViewById(R.id.btn_delete));
        this.mBtnDownload = ((Button) contentView.findViewById(R.id.btn_download));
        this.mLayoutLoading = ((LinearLayout) contentView.findViewById(R.id.layout_loading));
        this.mProgressBar = ((ColorProgressBar) contentView.findViewById(R.id.progress_bar));
        this.selectButton = ((TextView) contentView.findViewById(R.id.button_select));
        this.titleTextView = ((TextView) contentView.findViewById(R.id.title_text));
        this.toolbar_view = contentView.findViewById(R.id.toolbar_view);
        // Calls the presenter's empty() before flipping the mode, so leaving or entering selection
        // starts from whatever state empty() leaves.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().empty();
                initSelectButton();
            }
        });
        this.mBtnDelete.setOnClickListener(this);
        this.mBtnDownload.setOnClickListener(this);
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.album_menu_album, menu);
        this.mCompleteMenu = menu.findItem(R.id.album_menu_finish);
    }

    @Override
    protected void onOptionsItemSelected(MenuItem item) {
        // Only the finish item is handled, and it asks the presenter to complete; any other item
        // id falls through and is ignored.
        switch (item.getItemId()) {
           case R.id.album_menu_finish:{
                getPresenter().complete();
            }
            break;
        }
    }

    /**
     * Reads the flag before flipping it. When it is true, the button turns into cancel and the
     * delete/download toolbar appears, then the flag becomes false. The next call reverses both.
     */
    public void initSelectButton(){
        if (AlbumFile.isDisabledChecked){
            selectButton.setText(getString(R.string.cancel));
            toolbar_view.setVisibility(View.VISIBLE);
        }else {
            selectButton.setText(getString(R.string.select));
            toolbar_view.setVisibility(View.GONE);
        }
        // The flag is static on AlbumFile, so the mode is shared by everything reading that field,
        // not just this view.
        AlbumFile.isDisabledChecked = !AlbumFile.isDisabledChecked;
        // The select button can be tapped before setupViews creates the adapter, hence the null
        // check. Otherwise every cell is rebound to show or hide its check control.
        if (mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setupViews(Widget widget, int galleryColumnCount, boolean hasCamera, int choiceMode) {
        int statusBarColor = widget.getStatusBarColor();
        // Light style wants a dark status bar font. If that cannot be set, the widget's status bar
        // colour is replaced by albumColorPrimaryBlack.
        if (widget.getUiStyle() == Widget.STYLE_LIGHT) {
            if (SystemBar.setStatusBarDarkFont(mActivity, true))
                SystemBar.setStatusBarColor(mActivity, statusBarColor);
            else
                SystemBar.setStatusBarColor(mActivity, getColor(R.color.albumColorPrimaryBlack));

            mProgressBar.setColorFilter(getColor(R.color.albumLoadingDark));

            Drawable drawable = mCompleteMenu.getIcon();
            AlbumUtils.setDrawableTint(drawable, getColor(R.color.albumIconDark));
            mCompleteMenu.setIcon(drawable);
        } else {
            int toolBarColor = widget.getToolBarColor();
            mProgressBar.setColorFilter(toolBarColor);

            SystemBar.setStatusBarColor(mActivity, statusBarColor);
        }

        Configuration configuration = mActivity.getResources().getConfiguration();
        // Portrait maps to vertical scrolling and landscape to horizontal. galleryColumnCount
        // becomes the span count across that direction.
        int orientation = getOrientation(configuration);

        this.mLayoutManager = new GridLayoutManager(getContext(), galleryColumnCount, orientation, false);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.album_dp_4);
        // A transparent divider of album_dp_4 pixels on both axes acts only as spacing between
        // cells.
        mRecyclerView.addItemDecoration(new Api21ItemDivider(Color.TRANSPARENT, spacing, spacing));

        this.mAdapter = new AlbumAdapter_local(getContext(), hasCamera, choiceMode, widget.getMediaItemCheckSelector());
        this.mAdapter.setCheckedClickListener(new OnCheckedClickListener() {
            @Override
            public void onCheckedClick(CompoundButton button, int position) {
                getPresenter().tryCheckItem(button, position);
            }
        });
        this.mAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                getPresenter().tryPreviewItem(position);
            }
        });
        // A long press on any item toggles selection mode. Returning true consumes the press so no
        // click follows it.
        mAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                initSelectButton();
                return true;
            }
        });
        this.mRecyclerView.setAdapter(this.mAdapter);
    }

    @Override
    public void setLoadingDisplay(boolean display) {
        this.mLayoutLoading.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Remembers the first visible position, e.g. 12, then changes scroll direction. Re-setting
        // the same adapter makes the grid rebind, and scrolling back keeps item 12 at the start
        // instead of jumping to 0. Requires setupViews to have run.
        int lastVisibility = mLayoutManager.findFirstVisibleItemPosition();

        int orientation = getOrientation(newConfig);
        this.mLayoutManager.setOrientation(orientation);

        this.mRecyclerView.setAdapter(this.mAdapter);
        mLayoutManager.scrollToPosition(lastVisibility);
    }

    private int getOrientation(Configuration newConfig) {
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return RecyclerView.VERTICAL;
            case Configuration.ORIENTATION_LANDSCAPE:
                return RecyclerView.HORIZONTAL;
        }
        // Any orientation other than portrait or landscape, such as undefined, throws instead of
        // returning a direction.
        throw new AssertionError("This should not be the case.");
    }

    @Override
    public void setCompleteDisplay(boolean display) {
        // The presenter may call this before the options menu is inflated, when mCompleteMenu is
        // still null.
        if (mCompleteMenu != null)
            mCompleteMenu.setVisible(display);
    }

    @Override
    public void bindAlbumFolder(AlbumFolder albumFolder) {
        // Replacing the folder's files redraws the whole grid and returns it to the top.
        this.mAdapter.setAlbumFiles(albumFolder.getAlbumFiles());
        this.mAdapter.notifyDataSetChanged();

        this.mRecyclerView.scrollToPosition(0);
    }

    @Override
    public void notifyInsertItem(int position) {
        // Position is an adapter index, passed through unchanged so only that cell is inserted or
        // rebound.
        this.mAdapter.notifyItemInserted(position);
    }

    @Override
    public void notifyItem(int position) {
        this.mAdapter.notifyItemChanged(position);
    }

    @Override
    public void setCheckedCount(int checkedCount) {
    }

    @Override
    public void notifyDataSetChanged() {
        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnDelete){
            getPresenter().delete();
        }else if (v == mBtnDownload){
            getPresenter().download();
        }
    }
}
