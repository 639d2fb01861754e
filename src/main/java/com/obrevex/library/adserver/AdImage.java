/*
 * Names a downloadable file: its name, its expected byte size, and the local directory holding it,
 * which is null until assigned.
 */
package com.obrevex.library.adserver;

import java.io.File;

public class AdImage {
    public String filename;
    public int size;
    public File dir;

    public AdImage(String filename, int size, File dir) {
        this.filename = filename;
        this.size = size;
        this.dir = dir;
    }

    public AdImage(AdImage in) {
        this(in.filename, in.size, in.dir);
    }

    public AdImage() {
        this("", 0, null);
    }

    /**
     * Copies the name and size only; dir is left as it was.
     */
    public void setImage(AdImage image) {
        filename = image.filename;
        size = image.size;
    }
}
