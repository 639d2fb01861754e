/*
 * Draws a solid frame of four quads around a rectangle. setLetterbox places the quads, either
 * setColor copies one color into a field and onto all four, and render draws them in turn.
 */
package com.obrevex.library.graphics.sprites;

import com.obrevex.library.graphics.math.Vec3;
import com.obrevex.library.graphics.primitives.ColorRenderable;
import com.obrevex.library.graphics.primitives.Quad;
import com.obrevex.library.graphics.primitives.Rectangle;

public class Letterbox implements ColorRenderable {

    /**
     * Four strips: index 0 lies below miny, 1 above maxy, 2 left of minx and 3 right of maxx.
     */
    private Quad[] border;
    private String name;
    private Vec3 color;

    public Letterbox() {
        border = new Quad[4];
        color = new Vec3(0);
        for (int i = 0; i < 4; ++i) {
            border[i] = new Quad();
            border[i].setColor(0,0,0);
        }
    }

    /**
     * Strips 0 and 1 span the full width plus both corners, so strips 2 and 3 cover only the
     * rectangle's height and nothing overlaps. For rect (0,0,10,5) and width 2 the strips are
     * (-2,-2,12,0), (-2,5,12,7), (-2,0,0,5) and (10,0,12,5).
     */
    public void setLetterbox(Rectangle rect, double width) {
        border[0].setCorners((float) (rect.minx - width), (float) (rect.miny - width),
                (float) (rect.maxx + width), rect.miny);
        border[1].setCorners((float) (rect.minx - width), rect.maxy,
                (float) (rect.maxx + width), (float) (rect.maxy + width));
        border[2].setCorners((float) (rect.minx - width), rect.miny,
                rect.minx, rect.maxy);
        border[3].setCorners(rect.maxx, rect.miny,
                (float) (rect.maxx + width), rect.maxy);
    }

    @Override
    public void render() {
        for (int i = 0; i < 4; ++i) {
            border[i].render();
        }
    }

    @Override
    public Rectangle getBounds() { return null; }

    @Override
    public void setFlipbookFrame(int frame) {
        //nothing
    }

    @Override
    public void setAlpha(float alpha) {
        //nothing
    }

    @Override
    public float getAlpha() {
        return 1;
    }

    @Override
    public void setName(String inName) { name = inName; }

    @Override
    public String getName() { return name; }

    public Vec3 getColor() {
        return color;
    }

    @Override
    public void setColor(Vec3 inColor) {
        color.set(inColor);
        for (int i = 0; i < 4; ++i) {
            border[i].setColor(color.r(), color.g(), color.b());
        }
    }

    @Override
    public void setColor(float r, float g, float b) {
        color.set(r, g, b);
        for (int i = 0; i < 4; ++i) {
            border[i].setColor(color.r(), color.g(), color.b());
        }
    }
}
