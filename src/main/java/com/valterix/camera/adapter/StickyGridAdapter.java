/*
 * Binds a list of album files to a grid whose cells are grouped under sticky date headers. getView
 * inflates a cell once, caches its child views in a ViewHolder and rebinds it on each call: it
 * loads the thumbnail through the album loader and sets the checkbox, the duration and size labels
 * and the disabled overlay. A tap toggles the item's checked state while checkboxes are visible
 * and otherwise goes to the item listener. A long press notifies its listener and, 100 ms later,
 * checks the box. getHeaderId groups positions by the first six characters of each file's birth
 * date, and getHeaderView formats those characters as header text.
 */
package com.valterix.camera.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.valterix.camera.R;
import com.valterix.camera.album.Album;
import com.valterix.camera.album.AlbumFile;
import com.valterix.camera.album.api.widget.Widget;
import com.valterix.camera.album.impl.OnCheckedClickListener;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.camera.album.impl.OnLongClickListener;
import com.valterix.camera.album.util.AlbumUtils;
import com.valterix.log.L;
import com.valterix.utils.FormatFileSizeUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private LayoutInflater mInflater;

    /**
     * Every position index refers into this list; getView writes checked state back into its
     * items, so the caller sees selection changes through the list it passed in.
     */
    private List<AlbumFile> albumFiles;
    private OnItemClickListener mItemClickListener;
    private OnCheckedClickListener mCheckedClickListener;
    private Widget mWidget;

    private OnLongClickListener mLongClickListener;

    public StickyGridAdapter(Context context, ArrayList<AlbumFile> albumFiles,
                             OnItemClickListener listener, OnCheckedClickListener checkedListener,
                             OnLongClickListener longListener) {
        mInflater = LayoutInflater.from(context);
        // The widget is built only to supply the checkbox tint selector used in getView.
        mWidget = Widget.newDarkBuilder(context).title("123").build();
        mItemClickListener = listener;
        mCheckedClickListener = checkedListener;
        mLongClickListener = longListener;
        this.albumFiles = albumFiles;
    }

    @Override
    public int getCount() {
        return albumFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return albumFiles.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position itself, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    /**
     * One holder per inflated cell; mPosition is rewritten on every bind, which lets the
     * long-press handler, attached once, report the position currently shown.
     */
    public static class ViewHolder {
        public ImageView mImageView;//展示的图片
        private TextView mTvDuration;//图片标记
        private TextView mTvSize;//文件大小
        private FrameLayout mLayoutLayer;//编辑时出现遮罩层
        private AppCompatCheckBox mCheckBox;//编辑时出现到选择框
        private int mPosition;//当前绑定的位置
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        // The long-press handler and the holder are set up only when a cell is first inflated; the
        // handler reads the position of the latest bind from the holder. Everything after the
        // if/else runs on every bind.
        if (view == null ) {
            mViewHolder = new ViewHolder();
            AlbumFile albumFile = albumFiles.get(position);
            view = mInflater.inflate(R.layout.album_item_content_video, viewGroup, false);
            mViewHolder.mImageView = (ImageView) view.findViewById(R.id.iv_album_content_image);
            mViewHolder.mCheckBox = (AppCompatCheckBox) view.findViewById(R.id.check_box);

            mViewHolder.mTvDuration = (TextView) view.findViewById(R.id.tv_duration);
            mViewHolder.mLayoutLayer = (FrameLayout) view.findViewById(R.id.layout_layer);
            mViewHolder.mTvSize = (TextView) view.findViewById(R.id.tv_size);

            // This sets the folder background only at inflation; the media-type block below sets
            // it again on every bind, including recycled cells.
            if (albumFile.getMediaType() == 3) {
                L.v( "加载：album_item_content_folder" );
                view.findViewById(R.id.iv_album_folder_bg).setVisibility(View.VISIBLE);
            }

            view.setTag(mViewHolder);

            L.v( "加载了图片：2131296613");
            L.v( "文件夹内图片数量：" +albumFile.getTimelapse_end_index() + "F");

            final ViewHolder longClickHolder = mViewHolder;
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mLongClickListener.onLongClick(v, longClickHolder.mPosition);

                    // The timer has a single 100 ms period, so it does its work once, in onFinish.
                    // Setting the box checked before callOnClick matters: callOnClick runs the
                    // checkbox listener from the latest bind without toggling the box, and that
                    // listener reads isChecked, so it records true on the item.
                    new CountDownTimer(100, 100){
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            L.v("mViewHolder.mCheckBox.callOnClick!");
                            longClickHolder.mCheckBox.setChecked(true);
                            longClickHolder.mCheckBox.callOnClick();

                        }
                    }.start();
                    // Returning true consumes the long press, so the cell's click listener does
                    // not also fire.
                    return true;
                }
            });
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        // The item is read again because the one above exists only in the inflation branch; both
        // listeners below capture this one.
        final AlbumFile albumFile = albumFiles.get(position);
        mViewHolder.mPosition = position;


        // The listener is replaced on every bind, so it always captures the current item and
        // position rather than those from when the cell was inflated.
        mViewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Here v is the checkbox itself; findViewById on a view returns that view when the
                // id matches.
                AppCompatCheckBox checkBox = (AppCompatCheckBox) v.findViewById(R.id.check_box);
                // 判断选择框的是否是显示状态
                int mcheckBoxShow = checkBox.getVisibility();
                if (mcheckBoxShow == View.VISIBLE) {
                    boolean isChecked = checkBox.isChecked(); // the box has already toggled itself
                    albumFile.setChecked(isChecked);//将照片参数改变

                    L.v( "选中了:" + position);
                    mCheckedClickListener.onCheckedClick(checkBox, position);
                }
                L.v( "111111111");
            }
        });


        // A tap elsewhere in the cell does not toggle the checkbox, so this listener inverts it by
        // hand and mirrors the new state into the item. When the box is hidden, the tap is
        // forwarded as an item click instead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.v( "222222222");

                AppCompatCheckBox checkBox = (AppCompatCheckBox) v.findViewById(R.id.check_box);
                // 判断选择框的是否是显示状态
                int mcheckBoxShow = checkBox.getVisibility();
                if (mcheckBoxShow == View.VISIBLE) {
                    boolean isChecked = !checkBox.isChecked();
                    checkBox.setChecked(isChecked);//将按钮状态改变
                    albumFile.setChecked(isChecked);//将照片参数改变

                    mCheckedClickListener.onCheckedClick(checkBox, position);
                } else {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });


        //---------展示图片--------
        String path = albumFile.getPath();
        Object existPath = mViewHolder.mImageView.getTag();
        // The load is skipped only when something has set the image view's tag to this exact path;
        // otherwise every bind reloads.
        if (!path.equals(existPath)) {
            Album.getAlbumConfig().getAlbumLoader().load(mViewHolder.mImageView, albumFile);

        }


        // The static flag applies to every cell. While it is set, each bound item also has its
        // checked state cleared, so selections are dropped as cells rebind.
        if (AlbumFile.isDisabledChecked) {//禁用选中
            L.v( "禁用选中下载");
            //隐藏勾选按钮
            mViewHolder.mCheckBox.setVisibility(View.GONE);

            albumFile.setChecked(false);
        } else {       //显示勾选按钮
            mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
            mViewHolder.mCheckBox.setSupportButtonTintList(mWidget.getMediaItemCheckSelector());

        }

        // Media type 1 hides both labels. Media type 3 shows getTimelapse_end_index in the
        // duration label with no size. Every other type shows both duration and size.
        if (albumFile.getMediaType() == 1) {
            mViewHolder.mTvDuration.setVisibility(View.GONE);
            mViewHolder.mTvSize.setVisibility(View.GONE);
            view.findViewById(R.id.iv_album_folder_bg).setVisibility(View.GONE);

        } else if (albumFile.getMediaType() == 3) {

            mViewHolder.mTvDuration.setVisibility(View.VISIBLE);
            mViewHolder.mTvDuration.setText(albumFile.getTimelapse_end_index() + "  ");
            mViewHolder.mTvSize.setVisibility(View.GONE);

            view.findViewById(R.id.iv_album_folder_bg).setVisibility(View.VISIBLE);

        } else {
            mViewHolder.mTvDuration.setVisibility(View.VISIBLE);
            mViewHolder.mTvSize.setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_album_folder_bg).setVisibility(View.GONE);

            // Short durations are raised and written back into the item, so 400 becomes 1000 both
            // here and in later binds.
            if (albumFile.getDuration() < 1000) {
                albumFile.setDuration(1000);
            }

            //文件大小
            String data = FormatFileSizeUtil.formatFileSize(albumFile.getSize());
            mViewHolder.mTvSize.setText(data);

            mViewHolder.mTvDuration.setText(AlbumUtils.convertDuration(albumFile.getDuration()));

        }

        //--------选中到展示--------
        boolean isChecked = albumFile.isChecked();
        // A recycled cell keeps the previous item's box state, so the box is synced to this item
        // on every bind.
        if (!isChecked) {
            mViewHolder.mCheckBox.setChecked(false);
        } else {
            mViewHolder.mCheckBox.setChecked(true);

        }

        //--------禁用到展示--------
        boolean isDisable = albumFile.isDisable();
        mViewHolder.mLayoutLayer.setVisibility(isDisable ? View.VISIBLE : View.GONE);

        return view;
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
    }

    //获取当前年份
    public int getYear() {
        // Returns the current year as reported by a Calendar in the default time zone and locale.
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }

    @Override
    public View getHeaderView(final int position, View view, ViewGroup viewGroup) {
        HeaderViewHolder mViewHolder;
        String date = "";
        L.v( "getCount:" + getCount() + " position:" + position);
        // An empty list or an out-of-range position yields no header view.
        if (getCount() == 0) {
            L.v( "getCount:0");
            return null;
        }
        if (position >= getCount()) {
            return null;
        }

        if (view == null) {
            mViewHolder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.header, viewGroup, false);
            mViewHolder.mTextView = (TextView) view.findViewById(R.id.header_view);
            view.setTag(mViewHolder);

        } else {
            mViewHolder = (HeaderViewHolder) view.getTag();
        }

        AlbumFile albumFile = albumFiles.get(position);
        String oldTime = albumFile.getBirthDate();

        if (!TextUtils.isEmpty(oldTime)) {//取出月份
            // Characters 2–3 are read as the month. If the month is outside 1–12 or the string is
            // not 12 characters long, date stays empty and the header text is cleared.
            int month = Integer.valueOf(oldTime.substring(2, 4));
            if (month < 1 || month > 12 || oldTime.length() != 12) {//判断月份是否在1-12之间及时间长度是否为12
            } else {//将月份装换为对应的字符串
                Configuration config = view.getResources().getConfiguration();
                // Chinese output is "20" + chars 0–1 + 年 + chars 2–3 + 月 + chars 4–5. Other
                // locales use the month name, e.g. month "04" indexes mMonth[3] = "Apr", giving
                // "Apr" + " " + chars 4–5 + ", 20" + chars 0–1.
                if (config.locale.getLanguage().equals("zh")) {
                    date = "20" + oldTime.substring(0, 2) + "年" + oldTime.substring(2, 4) + "月" + oldTime.substring(4, 6);
                } else {
                    String[] mMonth = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
                    date = mMonth[Integer.valueOf(oldTime.substring(2, 4)) - 1] + " " +
                            oldTime.substring(4, 6) + "," + " 20" + oldTime.substring(0, 2);
                }

            }

            // This runs only for a non-empty birth date; an empty one leaves whatever text the
            // recycled header already had.
            mViewHolder.mTextView.setText(date);
        }

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        AlbumFile albumFile = albumFiles.get(position );
        String oldTime = albumFile.getBirthDate();//取前面年份和日期
        if(!TextUtils.isEmpty(oldTime)){
            // Positions whose birth dates share the first six characters get the same id and so
            // share one header; an empty birth date maps to 0.
            return Long.parseLong(oldTime.substring(0, 6));
        }
        return 0;
    }

    //将获取到的字符串装换为时间戳
    public long getTimeId(String time) {
        //将字符串转换为date类型
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // Parses text in the form yyyy年MM月dd日 with the default time zone and returns the result in
        // epoch milliseconds.
        Date date;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date.getTime();
    }

}
