package com.valterix.camera.adapter;

/**
 * An item of the album grid, the element type of AlbumFragment_local_DateSort.fileInfo.
 */
public class GridItem {
}
