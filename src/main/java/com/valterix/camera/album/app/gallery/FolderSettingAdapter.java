/*
 * Adapter for the step picker, one row per step that makes sense for the given frame count. The
 * constructor builds a NumsInfo list pairing each step with how many frames it would show,
 * ceil(max/step). Binding shows "select all" for step 1 or a "1/step" label for the others, the
 * resulting count, and a tick on the row whose step equals the current one. Clicks and long
 * presses go to the listeners that are set when each holder is created.
 */
package com.valterix.camera.album.app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valterix.camera.R;
import com.valterix.camera.album.impl.OnCheckedClickListener;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.log.L;

import java.util.ArrayList;
import java.util.List;

public class FolderSettingAdapter extends RecyclerView.Adapter<FolderSettingAdapter.ViewHolder>{
    private LayoutInflater mInflater;
    private Context context;
    private boolean oneLine=false;
    //设置监听事件
    private OnItemClickListener mItemClickListener;
    private OnCheckedClickListener mCheckedClickListener;
    private View.OnLongClickListener mLongClickListener;
    int folderShowItems;
    /**
     * One option row: the step and the number of frames it leaves visible.
     */
    class NumsInfo{
        int folderShowItems;
        int showNums;
        NumsInfo(int folderShowItems,int showNums){
            this.folderShowItems=folderShowItems;
            this.showNums=showNums;
        }
    }
    private List<NumsInfo> NumsInfos;
    public void setItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener=mItemClickListener;
    }

    public View.OnLongClickListener getLongClickListener() {
        return mLongClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener mLongClickListener) {
        this.mLongClickListener = mLongClickListener;
    }

    public void setCheckedClickListener(OnCheckedClickListener mCheckedClickListener){
        this.mCheckedClickListener=mCheckedClickListener;
    }
    @Override
    public int getItemCount(){
        return NumsInfos.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        private final OnItemClickListener mItemClickListener;
        private final OnCheckedClickListener mCheckedClickListener;
        private final View.OnLongClickListener mLongClickListener;

        TextView showNums;
        TextView folderShowItems;
        ImageView tick;
        int initPosition;
        /**
         * The listeners are copied here, so they must be set on the adapter before the
         * RecyclerView creates holders. A listener set later reaches only holders created
         * afterwards.
         */
        public ViewHolder(View view, OnItemClickListener mItemClickListener, OnCheckedClickListener mCheckedClickListener, View.OnLongClickListener mLongClickListener){
            super(view);
            //长按事件
            view.setOnLongClickListener(this);
            //点击事件
            view.setOnClickListener(this);
            this.mItemClickListener = mItemClickListener;
            this.mCheckedClickListener = mCheckedClickListener;
            this.mLongClickListener = mLongClickListener;
        }
        @Override
        public boolean onLongClick(View v) {
            // Returns what the listener returns, so a consumed long press is not followed by a click.
            return mLongClickListener.onLongClick(v);
        }

        @Override
        public void onClick(View v) {
            L.v("点击了图片");
            // Passes the holder's current adapter position, not the position it was bound at.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
        public void setMTxt(){

        }
    }
    private boolean showId =true;
    int max;
    public FolderSettingAdapter(Context context, int folderShowItems, int max){
        L.v("folderShowItems:"+folderShowItems+" "+max);
        this.folderShowItems=folderShowItems;
        this.max=max;
        mInflater=LayoutInflater.from(context);
        this.context=context;
        NumsInfos=new ArrayList<>();
        // The thresholds 1, 4, 10, 20, 50, 100, 200 and 400 rise with each step, so the list is
        // always a prefix of the full option order and a row index always names the same step. If
        // max is below 1 the list is empty and no rows show.
        if(max>=1){
            NumsInfos.add(new NumsInfo(1,max));
        }
        if(max>=4){
            // Counts are ceil(max/step): with max 7, 7/2 is 3 plus 1 for the remainder, giving 4
            // frames.
            NumsInfos.add(new NumsInfo(2,(max/2+((max%2==0)?0:1))));
        }
        if(max>=10){
            NumsInfos.add(new NumsInfo(5,(max/5+((max%5==0)?0:1))));
        }
        if(max>=20){
            NumsInfos.add(new NumsInfo(10,(max/10+((max%10==0)?0:1))));
        }
        if(max>=50){
            NumsInfos.add(new NumsInfo(25,(max/25+((max%25==0)?0:1))));
        }
        if(max>=100){
            NumsInfos.add(new NumsInfo(50,(max/50+((max%50==0)?0:1))));
        }
        if(max>=200){
            NumsInfos.add(new NumsInfo(100,(max/100+((max%100==0)?0:1))));
        }
        if(max>=400){
            NumsInfos.add(new NumsInfo(200,(max/200+((max%200==0)?0:1))));
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View view=mInflater.inflate(R.layout.item_folder_setting,parent,false);
        ViewHolder viewHolder=new ViewHolder(view,mItemClickListener,mCheckedClickListener,mLongClickListener);
        viewHolder.showNums=(TextView)view.findViewById(R.id.showNums);
        viewHolder.folderShowItems=(TextView)view.findViewById(R.id.folderShowItems);
        viewHolder.tick=(ImageView)view.findViewById(R.id.tick);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        L.v("设置："+position);
        final int mPosoition;
        // The row is looked up by the holder's adapter position rather than the position
        // parameter.
        mPosoition=holder.getAdapterPosition();
        NumsInfo numsInfo=NumsInfos.get(mPosoition);
        if(numsInfo.folderShowItems==1){
            holder.folderShowItems.setText(context.getString(R.string.SelectAll));
        }else{
            holder.folderShowItems.setText(context.getString(R.string.FolderShowSelect)+"1/"+numsInfo.folderShowItems+context.getString(R.string.FolderShowSelectRight));
        }
        holder.showNums.setText(context.getString(R.string.CanShow)+numsInfo.showNums+context.getString(R.string.Photos));
        L.v("folderShowItems:"+numsInfo.folderShowItems+"="+folderShowItems);
        // The tick appears only on the row whose step equals the step passed in, so a step not in
        // the list, such as 0, ticks no row.
        if(numsInfo.folderShowItems==folderShowItems){
            holder.tick.setVisibility(View.VISIBLE);
        }else{
            holder.tick.setVisibility(View.GONE);
        }
    }
}
