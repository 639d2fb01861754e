/*
 * Draws a solid bar whose length follows the spaceship's getDamage value, with a colour that
 * shifts between red and green. setup stores the origin and builds the quad at full size starting
 * from zero. render translates to the origin, scales the quad along y by the damage value and
 * draws it with texturing switched off. The Renderable methods for alpha, bounds and name mostly
 * store and return fields, and setFlipbookFrame does nothing.
 */
package com.obrevex.spacecarom.actors;

import android.opengl.GLES11;

import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.primitives.Quad;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.primitives.Renderable;

import javax.microedition.khronos.opengles.GL10;

public class DamageMeter implements Renderable
{
	private Quad mainQuad = new Quad(0.0f, 0.0f, 0.0f, 0.0f);
	private float x;
	private float y;
	private float width;
	private Rectangle bounds;
	private String name;
	
	private SpaceShip spaceship;
	public float alpha;
	
	//	-------------------------------------------------------------------------------------------
	public DamageMeter(SpaceShip spaceship)
	{
		this.spaceship = spaceship;
		bounds = new Rectangle();
		this.alpha = 1.0f;
	}
	
	
	//	-------------------------------------------------------------------------------------------
	public void setup(float minx, float miny, float maxx, float maxy)
	{
		x = minx;
		y = miny;
		width = maxy - miny;
		
		// The quad is built from the origin, and the translation in render places it. The scale in
		// render can then shrink it toward its starting edge.
		mainQuad.setCorners(0.0f, 0.0f, maxx - minx, maxy - miny);
		bounds.minx = minx;
		bounds.miny = miny;
		bounds.maxx = maxx;
		bounds.maxy = maxy;
	}
	
	
	//	-------------------------------------------------------------------------------------------
    public void setup(Rectangle rect)
    {
    	// rect.maxy is passed as miny and rect.miny as maxy, so the bar is anchored at rect.maxy
    	// and grows toward rect.miny.
    	setup(rect.minx, rect.maxy, rect.maxx, rect.miny);
    }
    
	
	//	-------------------------------------------------------------------------------------------
	public void render()
	{
		// Set the color of the quad here
		mainQuad.setAlpha(alpha);
		
		// Red is 2 * (1 - damage) and green is 2 * damage, each clamped to 1. A damage of 0 gives
		// pure red, 0.5 gives red and green both at 1, and 1 gives pure green.
		float red = Functions.lerp(0.0f, 2.0f, 1.0f - spaceship.getDamage());
		if (red > 1.0f) {red = 1.0f;}
		
		float green = spaceship.getDamage() * 2.0f;
		if (green > 1.0f) {green = 1.0f;}
		
		mainQuad.setColor(red, green, 0.0f, 1.0f);
		
		// Draw the damage fill
		GLES11.glPushMatrix();
		
		// Texturing is switched off so the quad draws as flat colour, then switched back on so
		// later sprites are textured again.
		GLES11.glDisable(GL10.GL_TEXTURE_2D);
		
		GLES11.glTranslatef(x, y, 0.0f);
		
		// Scaling y by the damage value sets the bar's length: 0 draws nothing and 1 draws the
		// full size given to setup.
		GLES11.glScalef(1.0f, spaceship.getDamage(), 1.0f);
		mainQuad.render();
		
		GLES11.glEnable(GL10.GL_TEXTURE_2D);
		
		GLES11.glPopMatrix();
	}
	
	
	//	-------------------------------------------------------------------------------------------
	public Rectangle getBounds()
	{
		return bounds;
	}
	
	
	//	-------------------------------------------------------------------------------------------
	public void setAlpha(float value)
	{
		alpha = value;
	}
	
	
	//	-------------------------------------------------------------------------------------------
	public float getAlpha()
	{
		return alpha;
	}
	
	
	//	-------------------------------------------------------------------------------------------
	public void setFlipbookFrame(int value)
	{
	}
	
	
	//	-------------------------------------------------------------------------------------------
	public void setName(String value)
	{
		name = value;
	}
	
	
	//	-------------------------------------------------------------------------------------------
	public String getName()
	{
		return name;
	}
	
}
