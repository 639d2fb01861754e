/*
 * An ad entry: an image file with its owning app name, a link url, a selection weight defaulting
 * to 1, and an optional extra file.
 */
package com.obrevex.library.adserver;

public class Ad extends AdImage {
    public String appName;
    public String url;
    public int weight;
    public AdImage extra;

    public Ad() {
        super();
        filename = "";
        appName = "";
        url = "";
        weight = 1;
        size = 0;
        extra = new AdImage();
    }

    public Ad(Ad in) {
        filename = in.filename;
        appName = in.appName;
        url = in.url;
        weight = in.weight;
        size = in.size;
        dir = in.dir;
        // The extra object is shared with the source ad, not copied.
        extra = in.extra;
    }
}
