package com.valterix.camera.album.impl;

import android.view.View;

/**
 * <p>Click on an item of a list.</p>
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);

}
