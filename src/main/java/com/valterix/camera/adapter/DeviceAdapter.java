/*
 * Generic BaseAdapter base for list rows of type T. It keeps the caller's list, reports its size
 * and items, and routes each getView through a holder that ViewHolder.get builds from the layout
 * id, leaving the row's content to the subclass's convert. The constructor also precomputes a
 * pixel value and a theme color for subclasses.
 */
package com.valterix.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.valterix.camera.R;
import com.valterix.tools.DensityUtil;

import java.util.List;

public abstract class DeviceAdapter<T> extends BaseAdapter {
    protected Context mContext;

    protected List<T> mDatas;

    private int layoutId;

    protected LayoutInflater mInflater;

    protected int textColor;
    protected int r = 5;

    public DeviceAdapter(Context context, List<T> mDatas, int layoutId) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.layoutId = layoutId;
        // Overwrites the field's initial 5 with the value DensityUtil.dip2px returns for 5.0 on
        // this context.
        r = DensityUtil.dip2px(context, 5.0F);
        textColor = ContextCompat.getColor(context, R.color.mainColor);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift whenever mDatas changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,layoutId,position);
        convert(viewHolder,getItem(position),position);
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper,T item,int position);
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
