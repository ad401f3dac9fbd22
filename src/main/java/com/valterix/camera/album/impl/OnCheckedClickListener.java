package com.valterix.camera.album.impl;

import android.widget.CompoundButton;

/**
 * <p>Click on the check box of a list item.</p>
 */
public interface OnCheckedClickListener {

    void onCheckedClick(CompoundButton button, int position);

}
