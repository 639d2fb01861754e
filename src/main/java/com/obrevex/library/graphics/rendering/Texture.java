/*
 * Holds one texture region: the OpenGL texture name, the s/t corner coordinates drawn below, the
 * source image size and the stored texture size.
 */
package com.obrevex.library.graphics.rendering;

public class Texture {
	public int name;

    // (mins,mint)     +--+ (maxs,mint)
    //                 |  |
    //                 |  |
    // (mins,maxt)     +--+ (maxs,maxt)
    //

    public float mins, mint, maxs, maxt;
    public int sizes, sizet;
    public int height, width;

    public Texture() {
        // -1 marks a texture with no GL name yet.
        name = -1;
        mins = 0;
        mint = 0;
        maxs = 0;
        maxt = 0;

        sizes = 0;
        sizet = 0;

        height = 0;
        width = 0;
    }

    /**
     * Copies every field, so both objects refer to the same GL texture.
     */
    public Texture(Texture tex) {
        name = tex.name;
        mins = tex.mins;
        mint = tex.mint;
        maxs = tex.maxs;
        maxt = tex.maxt;

        sizes = tex.sizes;
        sizet = tex.sizet;

        height = tex.height;
        width = tex.width;
    }
}
