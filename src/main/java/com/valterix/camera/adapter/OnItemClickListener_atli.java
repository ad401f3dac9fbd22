package com.valterix.camera.adapter;

import android.view.View;

/**
 * Callback for item clicks, text messages and data-set changes.
 */
public interface OnItemClickListener_atli {
    void onItemClick(View v, int pos);
    void notify(String text);
    void notifyDataSetChanged(int change);
}
