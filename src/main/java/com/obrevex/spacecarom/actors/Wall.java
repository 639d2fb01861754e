/*
 * Immovable rectangular wall actor. Its collideWith adds the colliding actor's velocity, scaled
 * per axis by redirect, into that actor's newVelocity. It also draws a tinted neon overlay whose
 * alpha can blink through a looping two-second animation while blinking is true.
 */
package com.obrevex.spacecarom.actors;

import com.obrevex.library.graphics.animation.Animation;
import com.obrevex.library.graphics.animation.AnimationController;
import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.math.Vec3;
import com.obrevex.library.graphics.primitives.Quad;
import com.obrevex.library.graphics.rendering.Texture;

public class Wall extends Actor implements AnimationController
{
	/**
	 * Per-axis multiplier for the deflection; the default (1, 1) adds the actor's full velocity.
	 */
	public Vec2 redirect;
	public Vec3 neonColor;
	public float neonAlpha;
	
	private Quad neonQuad;
	
	private Animation animation;
	public boolean blinking;
	
	int soundFlags;
	
	private Vec2 physAccum;
	
	public Wall(float minx, float miny, float maxx, float maxy)
	{
		super(minx, miny, maxx, maxy);
		
		redirect = new Vec2(1., 1.);
		neonColor = new Vec3(0.);
		neonAlpha = 1.f;
		neonQuad = new Quad(minx, miny, maxx, maxy);
		
		animation = new Animation(this);
		blinking = false;
		setupAnimation();
		
		soundFlags = 641;
		
		physAccum = new Vec2();
	}
	
	public boolean isImmovable()
	{
		return true;
	}
	
	public void collideWith(Actor actor, Vec2 collisionVelocity)
	{
		// Example: redirect (-2, 0) with velocity (3, 4) adds (-6, 0) to newVelocity.
		physAccum.set(actor.velocity).timesEquals(redirect);
		actor.newVelocity.plusEquals(physAccum);
	}
	
	public void setNeonTexture(Texture tex, boolean rotated)
	{
		neonQuad.setLandscape(rotated);
		neonQuad.setTexture(tex);
	}
	
	public void setNeonColor(Vec3 color)
	{
		neonColor.set(color);
		neonQuad.setColor(color.r(), color.g(), color.b());
	}
	
	public void postRender()
	{
		// The overlay fades with both the wall's alpha and the blinking neonAlpha.
		neonQuad.setAlpha(alpha*neonAlpha);
		neonQuad.render();
		
		super.postRender();
	}
	
	public void update(double timeInterval)
	{
		// Time advances only while blinking; reset rewinds the animation to its start.
		if (blinking) {
			animation.update(timeInterval);
		}
	}
	
	private void setupAnimation()
	{
		animation.clearAllAvars();
		
		Avar avar = new NeonAlphaAvar();
		avar.clearAllKeyframes();
		// Full brightness to 0.1 s, a flicker to 0.75 at 0.16 s, back to 1 at 0.2 s, a slow fade
		// to 0 by 1.8 s, then a snap back to 1 at 2 s before looping.
		avar.newKeyframe(0., 1.);
		avar.newKeyframe(0.1, 1.);
		avar.newKeyframe(0.16, 0.75);
		avar.newKeyframe(0.2, 1.);
		avar.newKeyframe(1.8, 0.);
		avar.newKeyframe(2., 1.);
		
		animation.addAvar(avar);
		
		animation.setLooping(true);
		
		animation.setDuration(2.);
		
		animation.startAnimation();
	}
	
	public void reset()
	{
		animation.setTime(0.);
	}
	
	public void animationFinished(int id)
	{
		
	}
	
	public class NeonAlphaAvar extends Avar
	{
		public double getValue()
		{
			return neonAlpha;
		}
		
		public void setValue(double val)
		{
			neonAlpha = (float) val;
		}
	}
	
	public int getSoundFlags()
	{
		return soundFlags;
	}
}
