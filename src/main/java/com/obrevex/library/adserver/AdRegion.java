/*
 * A rectangular clickable area of an ad canvas with its target url. Every field starts at zero or
 * empty.
 */
package com.obrevex.library.adserver;

import com.obrevex.library.graphics.primitives.Rectangle;

public class AdRegion {
    public int x;
    public int y;
    public int width;
    public int height;

    public String url;

    public Rectangle bounds;

    public AdRegion() {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
        url = "";
        bounds = new Rectangle();
    }
}
