/*
 * Draws a label offset by position: preRender pushes the GL matrix and translates, and postRender
 * pops it. The two must be called in pairs around drawing, or the matrix stack is left unbalanced.
 * PositionXAvar and PositionYAvar expose position's components to the animation system.
 */
package com.obrevex.library.graphics.labels;

import android.opengl.GLES11;

import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.primitives.Rectangle;

//Change some kind of label to translate before drawing
public class TranslatingBitmapFontLabel extends StationaryBitmapFontLabel {

	//anim var for x position
	public class PositionXAvar extends Avar {
		@Override
		public double getValue() { return position.x; }
		@Override
		public void setValue(double val) { position.x = val; }
	}

	//anim var for y position
	public class PositionYAvar extends Avar {
		@Override
		public double getValue() { return position.y; }
		@Override
		public void setValue(double val) { position.y = val; }
	}
	
	public TranslatingBitmapFontLabel(BitmapFont font, float size) {
		super(font, size);
	}
	
	public Vec2 position;
	
	{
		position = new Vec2(0,0);
	}

	@Override
	public void preRender()
	{
		// Saving the matrix keeps the translation from carrying over to whatever is drawn after
		// this label.
		GLES11.glPushMatrix();
		GLES11.glTranslatef((float)position.x, (float)position.y, 0.0f);
	}
	
	@Override
	public void postRender()
	{
		GLES11.glPopMatrix();
	}
	
	@Override
	public Rectangle getBounds() 
	{
		// Shifts the stationary bounds by position; e.g. bounds.minx 2 with position.x 5 gives 7.
		return new Rectangle(bounds.minx + (float)position.x, bounds.miny + (float)position.y,
				bounds.maxx + (float)position.x, bounds.maxy + (float)position.y);
	}

}
