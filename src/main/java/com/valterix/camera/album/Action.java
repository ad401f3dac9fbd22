/*
 * A single-method callback that receives a result of type T.
 */
package com.valterix.camera.album;

/**
 * <p>Result callback.</p>
 */
public interface Action<T> {

    void onAction(T result);

}
