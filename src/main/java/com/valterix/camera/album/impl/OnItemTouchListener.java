package com.valterix.camera.album.impl;

import android.view.MotionEvent;
import android.view.View;

/**
 * <p>Touch events on an item of a list, with the item's position.</p>
 */
public interface OnItemTouchListener {

    boolean OnItemTouch(View view, MotionEvent event, int position);

}
