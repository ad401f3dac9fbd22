/*
 * Backs a RecyclerView of video category entries, each with a cover image and a title chosen in
 * Chinese or English by the device locale. Every position gets its own view type and a holder that
 * is never recycled, so onCreateViewHolder runs once per position and can read that entry and
 * record selectedPosition. onBindViewHolder then loads the cover, sets the title and styles it by
 * the entry's selected flag. A tap on a row passes the holder's adapter position to the shared
 * OnItemClickListener.
 */
package com.valterix.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valterix.bean.VideosBean;
import com.valterix.camera.R;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.camera.album.impl.OnItemTouchListener;
import com.valterix.log.L;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class GalleryVideoNavigationAdapter extends RecyclerView.Adapter<GalleryVideoNavigationAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * oneLine picks the compact item layout, and the second constructor sets showId to its
     * inverse; lanZH is true when the locale language is "zh".
     */
    private boolean showId = true,oneLine = false,lanZH = false;
    /**
     * Index of an entry whose selected flag is 1, written when its holder is created; if several
     * such holders are created, the last one wins, and it stays -1 if none is.
     */
    public int selectedPosition = -1;
    List<VideosBean.VideoNavigation> datats;
    private OnItemClickListener mItemClickListener;
    private OnItemTouchListener mOnTouchListener;
    private Context context;



    public GalleryVideoNavigationAdapter(Context context, List<VideosBean.VideoNavigation> datats) {
        this.mInflater = LayoutInflater.from(context);
        // The language is checked only here, so a later locale change does not switch this adapter
        // between Chinese and English covers and titles.
        if (context.getResources().getConfiguration().locale.getLanguage().equals("zh"))
            lanZH = true;
        this.context = context;
        this.datats = datats;
    }
    public GalleryVideoNavigationAdapter(Context context, List<VideosBean.VideoNavigation> datats,boolean oneLine) {
        this.mInflater = LayoutInflater.from(context);
        if (context.getResources().getConfiguration().locale.getLanguage().equals("zh"))
            lanZH = true;
        this.datats = datats;
        this.context = context;
        this.oneLine = oneLine;
        this.showId = !oneLine;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return datats.size();
    }

    /**
     * The second argument is really the view type, which getItemViewType sets to the position, so
     * it can index datats directly; for example, the row at index 3 is created with view type 3.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {

        L.v("onCreateViewHolder:"+position);
        VideosBean.VideoNavigation bean = datats.get(position);
        View view = null;
        if(oneLine)
            view = mInflater.inflate(R.layout.item_gallery_navigation, viewGroup, false);
        else
            view = mInflater.inflate(R.layout.item_folder, viewGroup, false);
        ViewHolder holder = new ViewHolder(view, mItemClickListener, mOnTouchListener);
        holder.mImg = (ImageView) view.findViewById(R.id.navigation_img);
        holder.mTxt = (TextView) view.findViewById(R.id.navigation_title);
        // The holder is not recycled, so the selection state set here at creation stays tied to
        // this one position.
        holder.setIsRecyclable(false);
        holder.itemView.setSelected(bean.selected==1?true:false);
        if(bean.selected==1)
            selectedPosition = position;

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        int position = viewHolder.getAdapterPosition();
        VideosBean.VideoNavigation bean = datats.get(position);

        L.v("设置："+position+" selected"+bean.selected);

        // Rounds the cover corners with a radius of 10 pixels; Glide shows the loading drawable
        // while fetching and the placeholder drawable on error.
        RequestOptions sharedOptions =
                RequestOptions.bitmapTransform(new RoundedCorners(10))
                        .override(0, 0);
        Glide.with(viewHolder.mImg.getContext())
                .load(lanZH?bean.class_cover_cn:bean.class_cover_en)
                .error(R.drawable.placeholder)//设置错误图片
                .placeholder(R.drawable.loading)//设置占位图片
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(sharedOptions)
                .into(viewHolder.mImg);

        viewHolder.mTxt.setText(lanZH?bean.class_title_cn:bean.class_title_en);

        // Both branches set color and weight: a flag of 1 gives the selected color in fake bold,
        // and any other value gives the default color in normal weight.
        if(bean.selected == 1){

            viewHolder.mTxt.setTextColor(context.getResources().getColor(R.color.navigation_selected));
        viewHolder.mTxt.getPaint().setFakeBoldText(true);

            }
        else{
            viewHolder.mTxt.setTextColor(context.getResources().getColor(R.color.navigation_default));
            viewHolder.mTxt.getPaint().setFakeBoldText(false);

        }

    }

    private void changeNavigation(int i){
        VideosBean.VideoNavigation bean = datats.get(i);
    }
    /**
     * The id equals the position, so an entry's id changes if the list is reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * One view type per position is what lets onCreateViewHolder recover the position from its
     * view type argument.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        private final OnItemClickListener mItemClickListener;
        private final OnItemTouchListener mOnTouchListener;
        ImageView mImg;
        TextView mTxt;
        private float mPosX, mPosY, mCurPosX, mCurPosY;
        public int selected = 0;

        public ViewHolder(View view, OnItemClickListener onItemClickListener, OnItemTouchListener onTouchListener) {
            super(view);
            view.setOnClickListener(this);
            view.setOnTouchListener(this);
            this.mItemClickListener = onItemClickListener;
            this.mOnTouchListener = onTouchListener;
        }

        public void setMTxt() {
        }

        @Override
        public void onClick(View v) {
            L.v("点击了图片："+getAdapterPosition());
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            L.v("onTouch");
            return false;
        }
    }
}
