/*
 * Shows album files in a RecyclerView grid as image or video cells, and turns taps and long
 * presses on them into calls to item, check and long-click listeners. getItemViewType sends media
 * type 2 to the video layout and every other type to the image layout. onCreateViewHolder fixes
 * each holder's check-box state from the choice mode at that moment, and onBindViewHolder passes
 * the file at the bound position to the holder's setData. Holders copy the listener references
 * when they are created, so the listeners must be set before the first holder is built. Holders
 * also write checked and duration values back into the shared file objects.
 */
package com.valterix.camera.album.app.album;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.valterix.camera.R;
import com.valterix.camera.album.Album;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.impl.OnCheckedClickListener;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.camera.album.impl.OnLongClickListener;
import com.valterix.camera.album.util.AlbumUtils;
import com.valterix.log.L;
import com.valterix.utils.FormatFileSizeUtil;

import java.util.List;

public class AlbumAdapter_local extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; only these two are ever produced.
     */
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_VIDEO = 3;

    private final LayoutInflater mInflater;
    private final boolean hasCamera;
    /**
     * Value 1 gives every holder created from then on a visible, tinted check box. It is read only
     * in onCreateViewHolder, so a change through setChoiceMode leaves existing holders as they
     * were.
     */
    public int mChoiceMode;
    private final ColorStateList mSelector;

    /**
     * The caller's list is held as given, and setData writes the checked and duration fields back
     * into its AlbumFile objects.
     */
    private List<AlbumFile> mAlbumFiles;
    private OnItemClickListener mItemClickListener;
    private OnLongClickListener mLongClickListener;

    public OnLongClickListener getLongClickListener() {
        return mLongClickListener;
    }

    public void setLongClickListener(OnLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    /**
     * For AlbumView, whose long-press listener takes only the view.
     */
    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        // The adapter position is dropped, and the wrapped listener receives only the long-pressed
        // item view.
        mLongClickListener = (view, position) -> longClickListener.onLongClick(view);
    }

    private OnCheckedClickListener mCheckedClickListener;

    public AlbumAdapter_local(Context context, boolean hasCamera, int choiceMode, ColorStateList selector) {
        this.mInflater = LayoutInflater.from(context);
        this.hasCamera = hasCamera;
        this.mChoiceMode = choiceMode;
        this.mSelector = selector;
    }

    public int getChoiceMode() {
        return mChoiceMode;
    }

    public void setChoiceMode(int mChoiceMode) {
        this.mChoiceMode = mChoiceMode;
    }

    /**
     * Only the reference is stored and no change is signalled, so the list shows the new items
     * after one of RecyclerView's notify methods runs.
     */
    public void setAlbumFiles(List<AlbumFile> albumFiles) {
        this.mAlbumFiles = albumFiles;
    }

    /**
     * Holders capture this listener in their constructor, so setting it after holders exist leaves
     * them calling the old one.
     */
    public void setItemClickListener(OnItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    public void setCheckedClickListener(OnCheckedClickListener checkedClickListener) {
        this.mCheckedClickListener = checkedClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound and getItemViewType is not reached.
        return mAlbumFiles != null ? mAlbumFiles.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        AlbumFile albumFile = mAlbumFiles.get(position);
        // For example, media type 2 gives TYPE_VIDEO (3), and type 1 or any other value gives
        // TYPE_IMAGE (2).
        return albumFile.getMediaType() == 2 ? TYPE_VIDEO : TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        L.v("onCreateViewHolder");

        switch (viewType) {
            case TYPE_IMAGE: {
                ImageHolder holder = new ImageHolder(mInflater.inflate(R.layout.album_item_content_image, parent, false), hasCamera, mItemClickListener, mCheckedClickListener, mLongClickListener);
                // Choice mode 1 marks the holder checkable, which lets setData show the box again
                // after a disabled-check file has hidden it.
                if (mChoiceMode == 1) {
                    holder.mCheckable = true;
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    holder.mCheckBox.setSupportButtonTintList(mSelector);
                    holder.mCheckBox.setTextColor(mSelector);
                } else {
                    holder.mCheckBox.setVisibility(View.GONE);
                    // In any other mode the box stays gone for the holder's whole life, because
                    // setData never makes it visible when mCheckable is false.
                    holder.mCheckBox.setChecked(false);
                }
                return holder;
            }
            case TYPE_VIDEO: {
                VideoHolder holder = new VideoHolder(mInflater.inflate(R.layout.album_item_content_video, parent, false), hasCamera, mItemClickListener, mCheckedClickListener, mLongClickListener);
                if (mChoiceMode == 1) {
                    holder.mCheckable = true;
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    holder.mCheckBox.setSupportButtonTintList(mSelector);
                    holder.mCheckBox.setTextColor(mSelector);
                } else {
                    holder.mCheckBox.setVisibility(View.GONE);
                    holder.mCheckBox.setChecked(false);
                }
                return holder;
            }
            default: {
                // Unreachable as long as getItemViewType returns only the two constants.
                throw new AssertionError("This should not be the case.");
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read again from the position so that both media types share the same cast to
        // MediaViewHolder.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_IMAGE:
            case TYPE_VIDEO: {
                MediaViewHolder mediaHolder = (MediaViewHolder) holder;
                // Binds by the position argument; the holder's adapter position can be -1 while
                // an update is still pending.
                mediaHolder.setData(mAlbumFiles.get(position));
                break;
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }
    }

    /**
     * Common base for both cell types, so onBindViewHolder can bind either one through setData.
     */
    private static abstract class MediaViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set at creation when the choice mode is 1; only then does setData show the check box.
         */
        boolean mCheckable;

        public MediaViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void setData(AlbumFile albumFile);
    }

    private static class VideoHolder extends MediaViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Fixed at construction from the adapter's fields, and each click handler calls one of
         * these three.
         */
        private final OnItemClickListener mItemClickListener;
        private final OnCheckedClickListener mCheckedClickListener;
        private final OnLongClickListener mLongClickListener;
        private ImageView mIvImage;
        private AppCompatCheckBox mCheckBox;
        private TextView mTvDuration;
        private TextView mTvSize;
        private FrameLayout mLayoutLayer;

        VideoHolder(View itemView, boolean hasCamera, OnItemClickListener itemClickListener, OnCheckedClickListener checkedClickListener, OnLongClickListener mLongClickListener) {
            super(itemView);
            this.mItemClickListener = itemClickListener;
            this.mCheckedClickListener = checkedClickListener;
            this.mLongClickListener = mLongClickListener;
            this.mIvImage = (ImageView) itemView.findViewById(R.id.iv_album_content_image);
            this.mCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.check_box);
            this.mTvDuration = (TextView) itemView.findViewById(R.id.tv_duration);
            this.mTvSize = (TextView) itemView.findViewById(R.id.tv_size);
            this.mLayoutLayer = (FrameLayout) itemView.findViewById(R.id.layout_layer);

            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            mCheckBox.setOnClickListener(this);
            mLayoutLayer.setOnClickListener(this);
        }

        @Override
        public void setData(AlbumFile albumFile) {
            // The image loads through the album configuration's loader before the check and size
            // views are set.
            Album.getAlbumConfig().getAlbumLoader().load(mIvImage, albumFile);
            mCheckBox.setChecked(albumFile.isChecked());
            // A disabled-check file always hides its box and clears the file's own checked flag,
            // so the model matches the hidden box. Otherwise the box shows only in the choice mode
            // that showed it in onCreateViewHolder.
            if (albumFile.isDisabledChecked()) {
                mCheckBox.setVisibility(View.GONE);
                mCheckBox.setChecked(false);
                albumFile.setChecked(false);
            } else if (mCheckable) {
                mCheckBox.setVisibility(View.VISIBLE);
            }
            L.v("local图片装置", " " + albumFile.getDuration());
            L.v("图片装置", " " + albumFile.getSize());
            L.v("图片装置", " " + AlbumUtils.convertDuration(albumFile.getDuration()));
            // Durations under one second are raised in the file object itself, so 400 ms becomes
            // 1000 ms and is shown as that rounded value from then on.
            if (albumFile.getDuration() < 1000) {
                albumFile.setDuration(1000);
            }
            // When the timelapse end index equals 3, that number followed by two spaces takes the
            // place of the duration text.
            if (albumFile.getTimelapse_end_index() == 3) {

                L.v("设置文件夹的图片数量：" + albumFile.getTimelapse_end_index() + "F" + "  ");
                mTvDuration.setText("" + albumFile.getTimelapse_end_index() + "  ");

            } else {
                mTvDuration.setText(AlbumUtils.convertDuration(albumFile.getDuration()));
            }

            mTvSize.setText(FormatFileSizeUtil.formatFileSize(albumFile.getSize()));
            // The layer is shown only for files marked disabled, and a tap on it is handled as an
            // item click.
            mLayoutLayer.setVisibility(albumFile.isDisable() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                // The box is looked up again inside the row, and its visibility at tap time
                // decides between toggling the check and opening the item.
                AppCompatCheckBox mCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.check_box);
                if (mCheckBox.getVisibility() == View.VISIBLE) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    mCheckedClickListener.onCheckedClick(mCheckBox, getAdapterPosition());
                } else {
                    // With the box hidden, a tap on the row is reported as an item click and the
                    // check state is not touched.
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                }
            } else if (v == mCheckBox) {
                // The check box toggles itself before this click reaches the holder, so only the
                // listener is told.
                mCheckedClickListener.onCheckedClick(mCheckBox, getAdapterPosition());
            } else if (v == mLayoutLayer) {
                // A tap on the layer tolerates a null item listener, while the other branches call
                // their listeners directly.
                if (mItemClickListener != null) mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // The position is read once, so both listener calls below receive the same value.
            int adapterPosition = getAdapterPosition();
            L.v("长按得手了");
            AppCompatCheckBox mCheckBox = (AppCompatCheckBox) v.findViewById(R.id.check_box);
            // When the box is hidden, the item is marked checked and reported to the check
            // listener before the long-click listener runs.
            if (mCheckBox.getVisibility() != View.VISIBLE) {
                mCheckBox.setChecked(true);
                mCheckedClickListener.onCheckedClick(this.mCheckBox, adapterPosition);
            }
            mLongClickListener.onLongClick(v, adapterPosition);
            // Returning true consumes the press, so the click handler does not also run when the
            // finger lifts.
            return true;
        }
    }

    private static class ImageHolder extends MediaViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final OnItemClickListener mItemClickListener;
        private final OnCheckedClickListener mCheckedClickListener;
        private final OnLongClickListener mLongClickListener;
        private ImageView mIvImage;
        private AppCompatCheckBox mCheckBox;
        private FrameLayout mLayoutLayer;

        ImageHolder(View itemView, boolean hasCamera, OnItemClickListener itemClickListener, OnCheckedClickListener checkedClickListener, OnLongClickListener mLongClickListener) {
            super(itemView);
            this.mItemClickListener = itemClickListener;
            this.mCheckedClickListener = checkedClickListener;
            this.mLongClickListener = mLongClickListener;
            this.mIvImage = (ImageView) itemView.findViewById(R.id.iv_album_content_image);
            this.mCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.check_box);
            this.mLayoutLayer = (FrameLayout) itemView.findViewById(R.id.layout_layer);


            itemView.setOnLongClickListener(this);

            itemView.setOnClickListener(this);
            mCheckBox.setOnClickListener(this);
            mLayoutLayer.setOnClickListener(this);


        }

        @Override
        public void setData(AlbumFile albumFile) {
            // The check state is applied before the image loads, and the disabled-check branch
            // below may clear it again.
            mCheckBox.setChecked(albumFile.isChecked());
            Log.v("相册", "加载图片");
            Album.getAlbumConfig().getAlbumLoader().load(mIvImage, albumFile);
            if (albumFile.isDisabledChecked()) {
                mCheckBox.setVisibility(View.GONE);
                mCheckBox.setChecked(false);
                albumFile.setChecked(false);
            } else if (mCheckable) {
                mCheckBox.setVisibility(View.VISIBLE);
            }
            mLayoutLayer.setVisibility(albumFile.isDisable() ? View.VISIBLE : View.GONE);

        }


        @Override
        public boolean onLongClick(View thisView) {
            L.v("长按得手了");
            // The long-click listener runs first, and the delayed check below then sees whatever
            // box visibility that listener left.
            mLongClickListener.onLongClick(thisView, getAdapterPosition());
            // Check the item shortly after the long-click listener has had a chance to show the check boxes
            new CountDownTimer(200, 200) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    L.v("mViewHolder.mCheckBox.callOnClick!" + getLayoutPosition());
                    // The box is looked up again when the timer fires, and the position is the
                    // layout position at that moment rather than at the press.
                    AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) thisView.findViewById(R.id.check_box);
                    if (appCompatCheckBox.getVisibility() == View.VISIBLE) {
                        appCompatCheckBox.setChecked(true);
                        mCheckedClickListener.onCheckedClick(appCompatCheckBox, getLayoutPosition());
                    }
                }
            }.start();

            // Returning true consumes the press, so releasing the finger does not also deliver
            // onClick and toggle the box the timer checks.
            return true;
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                // As in the video cell, a visible box is toggled and reported, and a hidden one
                // turns the tap into an item click.
                AppCompatCheckBox mCheckBox = (AppCompatCheckBox) v.findViewById(R.id.check_box);
                if (mCheckBox.getVisibility() == View.VISIBLE) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    mCheckedClickListener.onCheckedClick(mCheckBox, getAdapterPosition());
                } else {
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                }
            } else if (v == mCheckBox) {
                mCheckedClickListener.onCheckedClick(mCheckBox, getAdapterPosition());
            } else if (v == mLayoutLayer) {
                // A tap on the disabled layer is reported as an item click, with no check against
                // a null listener.
                mItemClickListener.onItemClick(v, getAdapterPosition());

            }
        }
    }
}
