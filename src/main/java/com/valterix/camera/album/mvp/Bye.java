/*
 * Declares a single no-argument method, bye(), for implementers to define.
 */
package com.valterix.camera.album.mvp;

public interface Bye {

    void bye();
}
