package com.valterix.bean;

/**
 * The "course_cn" object of the version check: the tutorial bundle's version and the URL of its
 * zip archive.
 */
public class HTMLVersionBean {
    String version;
    String archive;

    public String getVersion() {
        return version;
    }

    public String getArchive() {
        return archive;
    }
}
