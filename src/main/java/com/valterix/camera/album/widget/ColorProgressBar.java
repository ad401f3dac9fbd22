/*
 * An indeterminate ProgressBar whose spinner drawable can be tinted at runtime.
 */
package com.valterix.camera.album.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * <p>A spinning progress indicator whose colour can be set.</p>
 */
public class ColorProgressBar extends ProgressBar {

    public ColorProgressBar(Context context, AttributeSet attrs) {
        // Passing the theme's progressBarStyle attribute keeps the platform spinner look when the
        // view is inflated from XML.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public ColorProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    public void setColorFilter(int color) {
        Drawable drawable = getIndeterminateDrawable();
        if (drawable != null) {
            // mutate gives this view its own drawable state, so the filter does not spread to
            // other bars that share the drawable; SRC_IN keeps the shape and replaces the colours.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
