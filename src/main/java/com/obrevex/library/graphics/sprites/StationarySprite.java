/*
 * Draws one textured, colored quad at local corners, with optional flipbook frames and two
 * blending modes. render runs preRender, quad.render and postRender in that order. Subclasses
 * extend the pre and post steps with matrix transforms and call super so texture and blend
 * handling still run. Constructors and setBounds keep the corner fields and the quad in step.
 */
package com.obrevex.library.graphics.sprites;

import android.opengl.GLES11;

import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.math.Vec3;
import com.obrevex.library.graphics.primitives.AnimatedRenderable;
import com.obrevex.library.graphics.primitives.ColorRenderable;
import com.obrevex.library.graphics.primitives.Quad;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.rendering.Texture;

public class StationarySprite extends AnimatedRenderable implements ColorRenderable {

    protected Quad quad;
    protected float minx;
    protected float miny;
    protected float maxx;
    protected float maxy;
    protected boolean landscape;
    /**
     * Used only when numFlipbookFrames is above 1. The array needs at least that many entries,
     * since preRender indexes it by flipbookFrame.
     */
    protected Texture[] textures;
    protected int numFlipbookFrames;
    protected int flipbookFrame;
    protected boolean addOver;
    private boolean sourceMinusAlpha = false;
    protected Texture texture = new Texture();

    public StationarySprite(double minx, double miny, double maxx, double maxy) {
        this.minx = (float) minx;
        this.miny = (float) miny;
        this.maxx = (float) maxx;
        this.maxy = (float) maxy;
        quad = new Quad(this.minx, this.miny, this.maxx, this.maxy);
        textures = null;
        landscape = false;
        flipbookFrame = 0;
        numFlipbookFrames = 1;
        alpha = 1;
        addOver = false;
    }
    
    public StationarySprite() {
        this(0,0,1,1);
    }
    
    public StationarySprite(Rectangle rect) {
        this(rect.minx, rect.miny, rect.maxx, rect.maxy);
    }

    public void setLandscape(boolean onOff) {
        landscape = onOff;
        quad.setLandscape(onOff);
    }
    
    public void setTexture(Texture tex) {
        texture = tex;
        quad.setTexture(tex);
    }
    
    public Texture getTexture() {
    	return texture;
    }

    public void setTextureTiled(Texture tex) {
    	Texture mytex=new Texture(tex);
    	texture=mytex;
    	mytex.mins = 0;
    	mytex.mint = 0;

    	// Texture coordinates run from 0 to the sprite size divided by the texture size, so each
    	// texture-sized span of the sprite covers one unit of coordinate. A sprite 8 wide over a
    	// texture with sizes 2 gets maxs 4.
    	mytex.maxs = (maxx - minx) / tex.sizes;
    	mytex.maxt = (maxy - miny) / tex.sizet;

    	quad.setTexture(mytex);
    }

    public void setTextureTiled(Texture tex,float sizes,float sizet) {
    	// Unlike the other overload, this one writes the coordinates onto the caller's Texture
    	// object itself, and uses the given sizes in place of the texture's own.
    	Texture mytex=tex;
    	texture=mytex;
    	mytex.mins = 0;
    	mytex.mint = 0;

    	mytex.maxs = (maxx - minx) / sizes;
    	mytex.maxt = (maxy - miny) / sizet;

    	quad.setTexture(mytex);
    }

    public void unsetTexture() {
    	
    	// A fresh object is used so the Texture previously held, which other sprites may share, is
    	// not changed.
    	texture =  new Texture();
    	texture.name = 0;
    	
        quad.setTexture(texture);
    }
    
    public void setFlipbookTextures(Texture[] texs, int numFrames) {
        textures = texs;
        numFlipbookFrames = numFrames;
    }
    
    public void preRender() {
        if (numFlipbookFrames > 1) {
            Texture tex = textures[flipbookFrame];
            quad.setTexture(tex);
        }
        // sourceMinusAlpha takes priority over addOver: it sets the usual source-alpha blend and
        // uses the alpha setter without premultiplying to match. addOver keeps the plain setAlpha
        // path but adds the result onto what is already drawn.
        if (sourceMinusAlpha) {
            GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA,GLES11.GL_ONE_MINUS_SRC_ALPHA);
            quad.setAlphaNoPreMult(alpha); 
        } else {
            quad.setAlpha(alpha);
            if (addOver) {
                GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA,GLES11.GL_ONE);            
            }
        }
    }

    public void postRender() {
        // Restores GL_ONE, GL_ONE_MINUS_SRC_ALPHA only when preRender changed the blend, so that
        // function is the state this code expects between draws.
        if (addOver || sourceMinusAlpha) {
            GLES11.glBlendFunc(GLES11.GL_ONE,GLES11.GL_ONE_MINUS_SRC_ALPHA);
        }
    }
    
    public void setBounds(double inMinx, double inMiny, double inMaxx, double inMaxy) {
        minx = (float) inMinx;
        miny = (float) inMiny;
        maxx = (float) inMaxx;
        maxy = (float) inMaxy;
        quad.setCorners(minx, miny, maxx, maxy);
    }

    public void setBounds(Rectangle rect) {
    	minx = rect.minx;
    	miny = rect.miny;
    	maxx = rect.maxx;
    	maxy = rect.maxy;
    	quad.setCorners(minx, miny, maxx, maxy);    	
    }

    @Override
    public Rectangle getBounds() {
    	return new Rectangle(minx,miny,maxx,maxy);
    }
    
    @Override
    public void setFlipbookFrame(int frame) {
        flipbookFrame = frame;
        // Wraps any frame into 0..numFlipbookFrames-1. With 4 frames, 9 becomes 1, and -6 becomes
        // 2 after two passes of the loop.
        if (flipbookFrame >= numFlipbookFrames) {
            flipbookFrame %= numFlipbookFrames;
        }
        while (flipbookFrame < 0) {
            flipbookFrame += numFlipbookFrames;
        }
    }
    
    public int getFlipbookFrame() {
        return flipbookFrame;
    }

    @Override
    public void render() {
        preRender();
        quad.render();
        postRender();
    }

    @Override
    public void setColor(float r, float g, float b) {
        quad.setColor(r,g,b);
    }
    
    @Override
    public void setColor(Vec3 incolor) {
        quad.setColor(incolor.r(), incolor.g(), incolor.b());        
    }
    
    public void setAddOver(boolean val) {
        addOver = val;
    }
    
    public void setSourceMinusAlpha(boolean val) {
        sourceMinusAlpha = val;
    }
    
    public class FlipbookFrameAvar extends Avar {

        @Override
        public double getValue() {
            return flipbookFrame;
        }

        public int getIntValue() {
            return flipbookFrame;
        }
        
        @Override
        public void setValue(double val) {
            // Writes the frame without the wrapping of setFlipbookFrame and truncates toward zero
            // (2.9 gives 2), so animated values must stay in range when frames are in use.
            flipbookFrame = (int)val;
        }
        
        public void setValue(int val) {
            flipbookFrame = val;
        }
        
    }

}
