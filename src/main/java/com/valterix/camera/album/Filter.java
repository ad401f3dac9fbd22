/*
 * A predicate over items of type T, returning a boolean per item.
 */
package com.valterix.camera.album;

/**
 * <p>Filter.</p>
 */
public interface Filter<T> {

    boolean filter(T item);

}
