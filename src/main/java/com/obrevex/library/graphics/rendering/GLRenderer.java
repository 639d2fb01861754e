/*
 * Drives a GLSurfaceView with OpenGL ES 1.1 fixed-function calls and forwards its lifecycle to one
 * AbstractRendererClient. The view calls three methods in turn. onSurfaceCreated sets base GL
 * state and then lets the client set itself up. onSurfaceChanged builds an orthographic projection
 * centred on the origin and sized to the virtual dimensions, and enables texturing and blending.
 * onDrawFrame passes the elapsed milliseconds to update, then clears the screen and calls render.
 * getMaxX and getMaxY expose the half-extents from the last surface change.
 */
package com.obrevex.library.graphics.rendering;

import android.content.Context;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

	private final Context context;
	private AbstractRendererClient rendererClient;
	private float virtualWidth;
	private float virtualHeight;
	private boolean landscapeMode;
	
	private float maxX;
	private float maxY;
	private int framebuffer;
	
	private long timeInterval;
	private long lastTime;
	private int width;
	private int height;

	public GLRenderer(Context ctx, AbstractRendererClient client, float width, float height, boolean landscape) {
		super();
		this.context = ctx;
		this.rendererClient = client;
		this.virtualWidth = width;
		this.virtualHeight = height;
		this.landscapeMode = landscape;
	}
	
	/**
	 * Half the visible width in virtual units, set by onSurfaceChanged; 0 before the first surface
	 * change.
	 */
	public float getMaxX() {
		return maxX;
	}

	public float getMaxY() {
		return maxY;
	}

	
    @Override
    public void onDrawFrame(GL10 unused) {
    	long currentTime = System.currentTimeMillis();
    	// Milliseconds since the previous frame; for the first frame it is measured from the time
    	// stamp taken at the end of onSurfaceChanged.
    	timeInterval = currentTime - lastTime;
    	lastTime = currentTime;

    	rendererClient.update(timeInterval);
    	
    	GLES11.glClearColor(0f, 0f, 0f, 1f);
        GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);
        
		GLES11.glPushMatrix();
    	
        // Vertex, texture-coordinate and color arrays are enabled only for the span of render, so
        // every array draw the client issues there reads all three.
        GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
	    GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
	    GLES11.glEnableClientState(GLES11.GL_COLOR_ARRAY);
	    
        if (landscapeMode)
        {
        	// The rotation sits between push and pop, so it affects only this frame's modelview
        	// matrix.
        	GLES11.glRotatef(90f, 0f, 0f, 1f);
        } 
        
        rendererClient.render();
        
        GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
	    GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
	    GLES11.glDisableClientState(GLES11.GL_COLOR_ARRAY);

		GLES11.glPopMatrix();
    }

    
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	// w and h are kept so rebindFrameBuffer can restore the same viewport.
    	width = w;
    	height = h;
    	if (landscapeMode) {
    		GLES11.glViewport(0, 0, w, h);
	    	GLES11.glMatrixMode(GLES11.GL_PROJECTION);
	    	GLES11.glLoadIdentity();
	    	// Axes swap in landscape: with a 480 by 320 virtual size, maxX is 160 and maxY is 240,
	    	// and the 90 degree rotation in onDrawFrame carries the client's x range of ±240 onto
	    	// the screen's vertical axis.
	    	maxY = virtualWidth * 0.5f;
	    	maxX = virtualHeight * 0.5f;
	    	GLES11.glOrthof(-maxX, maxX, -maxY, maxY, -1.0f, 1.0f);
			
    	} else {
	    	GLES11.glViewport(0, 0, w, h);
	    	GLES11.glMatrixMode(GLES11.GL_PROJECTION);
	    	GLES11.glLoadIdentity();
	    	maxX = virtualWidth * 0.5f;
	    	maxY = virtualHeight * 0.5f;
	    	GLES11.glOrthof(-maxX, maxX, -maxY, maxY, -1.0f, 1.0f);
    	}
	    
	    // Later matrix calls, such as the landscape rotation, act on the modelview matrix, reset
	    // here to identity.
	    GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
	    GLES11.glLoadIdentity();
	    
	    GLES11.glEnable(GLES11.GL_TEXTURE_2D);
	    
	    GLES11.glEnable(GLES11.GL_BLEND);
	    // GL_ONE as the source factor assumes colors whose alpha is already multiplied in.
	    GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);

        lastTime = System.currentTimeMillis();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
        // With depth testing off, draws overlap in the order render issues them.
        GLES11.glDisable(GLES11.GL_DEPTH_TEST);
	    GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
	    GLES11.glDisable(GLES11.GL_DITHER);
	    
	    rendererClient.setupRendererClient(context);
    }

    public void rebindFrameBuffer() {
    	GLES11Ext.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, framebuffer);
    	GLES11.glViewport(0,0,width,height);
    }
}
