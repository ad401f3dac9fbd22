package com.valterix.camera.album.impl;

import android.view.View;

/**
 * <p>Long press on an item of a list.</p>
 */
public interface OnLongClickListener {

    boolean onLongClick(View view, int position);

}
