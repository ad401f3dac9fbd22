package com.valterix.camera.album;

import java.util.ArrayList;

/**
 * <p>A named group of album files: a local directory (bucket) or a camera listing.</p>
 */
public class AlbumFolder {

    private String name;
    private ArrayList<AlbumFile> mAlbumFiles = new ArrayList<>();

    public AlbumFolder() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return mAlbumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        mAlbumFiles.add(albumFile);
    }
}
