/*
 * A generic holder for list cells: the constructor inflates a layout once and tags the root view
 * with the holder. get() either creates a holder or takes it back from a recycled view's tag and
 * updates its position. getView caches child views by id in a SparseArray, so repeat lookups skip
 * findViewById.
 */
package com.valterix.camera.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

    private SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;

    public ViewHolder(Context context, ViewGroup parent, int layoutId,
                      int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,false);
        mConvertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent,
                                 int layoutId, int position)
    {

        if (convertView == null)
        {
            return new ViewHolder(context, parent, layoutId, position);
        }
            // A non-null convert view must carry a holder of this class in its tag, as the
            // constructor sets.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mPosition = position;
            return holder;

    }



    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId)
    {
        View view = mViews.get(viewId);
        if (view == null)
        {
            // Only the first lookup for an id searches the tree; a null result is stored too, but
            // get returns null for it, so the search repeats.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: a wrong T fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) view;
    }

    public View getConvertView()
    {
        return mConvertView;
    }

}
