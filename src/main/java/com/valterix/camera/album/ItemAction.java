package com.valterix.camera.album;

import android.content.Context;

/**
 * <p>Result callback with a context.</p>
 */
public interface ItemAction<T> {

    /**
     * Same as Action, but it also receives a Context.
     */
    void onAction(Context context, T result);

}
