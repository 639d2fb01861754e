/*
 * Extends the translating label with a per-axis scale and a rotation about the z axis, applied in
 * preRender inside the matrix the parent pushes, which postRender pops. ScaleXAvar, ScaleYAvar and
 * RotationAvar let the animation system read and write these values.
 */
package com.obrevex.library.graphics.labels;

import android.opengl.GLES11;

import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.primitives.Rectangle;

//Translating and scaling and rotating a label
public class TransformingBitmapFontLabel extends TranslatingBitmapFontLabel {
	public class ScaleXAvar extends Avar {
		@Override
		public double getValue() { return scale.x; }
		@Override
		public void setValue(double val) { scale.x = val; }
	}

	public class ScaleYAvar extends Avar {
		@Override
		public double getValue() { return scale.y; }
		@Override
		public void setValue(double val) { scale.y = val; }
	}

	/**
	 * glRotatef takes this value, so rotation is in degrees; setValue narrows the double to float.
	 */
	public class RotationAvar extends Avar {
		@Override
		public double getValue() { return rotation; }
		@Override
		public void setValue(double val) { rotation = (float)val; }
	}

	public TransformingBitmapFontLabel(BitmapFont font, float size) {
		super(font, size);
	}

	public Vec2 scale = new Vec2(1.0, 1.0);
	public float rotation = 0.0f;
	
	@Override
	public void preRender()
	{
		super.preRender();
		// Each call post-multiplies the current matrix, so vertices are rotated first, then
		// scaled, then translated.
		GLES11.glScalef((float)scale.x, (float)scale.y, 1.0f);
		GLES11.glRotatef(rotation,0.0f,0.0f,1.0f);
	}
	
	@Override
	public void postRender()
	{
		super.postRender();
	}
	
	@Override
	public Rectangle getBounds()
	{
		// Each corner is scaled about the label origin, then offset by position; e.g. bounds.minx
		// -2, scale.x 3 and position.x 10 give 4.
		return new Rectangle((float)(bounds.minx * scale.x + position.x), (float)(bounds.miny * scale.y + position.y), 
				(float)(bounds.maxx * scale.x + position.x), (float)(bounds.maxy * scale.y + position.y));
	}
}
