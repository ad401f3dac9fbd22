/*
 * Binds a list of album files to thumbnail tiles and loads each tile's image through the album
 * configuration's loader, using the file's thumbnail path. Every ViewHolder registers itself as
 * the click, long-click and touch handler on its item view. It passes each event, with the current
 * adapter position, to whichever listener the adapter holds when the event arrives. Item count and
 * binding both read the list reference given to the constructor.
 */
package com.valterix.camera.album.app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valterix.camera.R;
import com.valterix.camera.album.Album;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.impl.OnCheckedClickListener;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.camera.album.impl.OnItemTouchListener;
import com.valterix.tools.DensityUtil;

import java.util.List;

/**
 * The frames of a time-lapse folder, each shown by its thumbnail: a grid in Folder, a one-line
 * strip in Timeslice. The list is kept as given, so callers change it and notify.
 */
public class MyFolderAdapter extends RecyclerView.Adapter<MyFolderAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    private final Context context;
    private final List<AlbumFile> mAlbumFiles;
    /**
     * When true, every created item view is forced to 80 dp wide; false keeps the width set by the
     * layout.
     */
    private final boolean oneLine;
    //设置监听事件
    private OnItemClickListener mItemClickListener;
    private OnCheckedClickListener mCheckedClickListener;
    private View.OnLongClickListener mLongClickListener;
    private OnItemTouchListener mTouchListener;

    public MyFolderAdapter(Context context, List<AlbumFile> albumFiles) {
        // The two-argument form builds the grid layout, with oneLine false.
        this(context, albumFiles, false);
    }

    public MyFolderAdapter(Context context, List<AlbumFile> albumFiles, boolean oneLine) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mAlbumFiles = albumFiles;
        this.oneLine = oneLine;
    }

    public void setItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setCheckedClickListener(OnCheckedClickListener mCheckedClickListener) {
        this.mCheckedClickListener = mCheckedClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener mLongClickListener) {
        this.mLongClickListener = mLongClickListener;
    }

    public void setTouchListener(OnItemTouchListener mTouchListener) {
        this.mTouchListener = mTouchListener;
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so a removal made without a notify call leaves the
        // RecyclerView's count out of step with this one.
        return mAlbumFiles.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.album_item_folder, parent, false);
        // In the strip each frame gets a fixed width; in the grid the column decides.
        if (oneLine) {
            // Inflating with the parent but without attaching gives the view LayoutParams from
            // that parent, which are edited in place here; at a density of 2.0, 80 dp becomes 160
            // px.
            view.getLayoutParams().width = DensityUtil.dip2px(context, 80);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the image is bound, and it comes from the thumbnail path rather than the file path.
        Album.getAlbumConfig().getAlbumLoader().load(holder.mImageView, mAlbumFiles.get(position).getThumbPath());
    }

    /**
     * Reads the adapter's listeners at each event, so they may be set at any time.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        private final ImageView mImageView;

        ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.iv_folder_image);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION (-1) while an adapter change is
            // pending; it is passed on unchecked.
            if (mItemClickListener != null) mItemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return mLongClickListener != null && mLongClickListener.onLongClick(v);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A true result consumes the touch, so the view's own click and long-click handling,
            // and with it the two methods above, do not run for that gesture.
            return mTouchListener != null && mTouchListener.OnItemTouch(v, event, getAdapterPosition());
        }
    }
}
