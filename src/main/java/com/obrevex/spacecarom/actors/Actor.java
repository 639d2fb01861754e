/*
 * Base class for game objects drawn as sprites. It holds position, velocity, radius, mass and
 * scratch fields used by the collision system, and gives empty or neutral defaults for the
 * collision, damage, script and colour hooks that subclasses override. preRender pushes a matrix
 * translated to the draw position and postRender pops it, so anything a subclass draws between
 * them is placed at the actor. Two Avars registered under "positionX" and "positionY" let
 * animations drive the position by name.
 */
package com.obrevex.spacecarom.actors;

import android.opengl.GLES11;

import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.sprites.StationarySprite;
import com.obrevex.library.util.ScriptLine;

public class Actor extends StationarySprite
{
		public Vec2 position = new Vec2();
		public Vec2 velocity = new Vec2();
		public double radius = 1.0;
		public float mass = 1.0f;
		
		// Data for the collision detection system
		public Vec2 newPosition = new Vec2();
		public Vec2 newVelocity = new Vec2();
		public int numNewVelocities = 0;
		public double earliestCollision = 1.0; // As a fraction of time
		
		/**
		 * These offsets are added only when translating for drawing, so they shift the image
		 * without changing position.
		 */
		public double xoffset = 0.0;
		public double yoffset = 0.0;
		
		public boolean tutorial;
		
		//	-------------------------------------------------------------------------------------------
		public String debugString()
		{
			return( " " + position.x + ", " + position.y);
		}
		
	
		//	-------------------------------------------------------------------------------------------
		public Actor(float minx, float miny, float maxx, float maxy)
		{
			super(minx, miny, maxx, maxy);
			tutorial = false;
			
			// Registered under these names so that animation code can find each avar and write
			// position.x or position.y directly.
			addAvar("positionX", new PositionXAvar());
			addAvar("positionY", new PositionYAvar());
		}
		
		
		//	-------------------------------------------------------------------------------------------
		public void update(double timeInterval)
		{
		}
		
		
		//	-------------------------------------------------------------------------------------------
		public void collideWith(Actor actor, Vec2 collisionVelocity)
		{
		}
		
		
		//	-------------------------------------------------------------------------------------------
		public void inflictDamage(Actor damagee, Vec2 collisionVelocity)
		{
		}
		
		
		//	-------------------------------------------------------------------------------------------
		public void incurDamage(Actor damager, Vec2 collisionVelocity)
		{
		}
		
		
		//	-------------------------------------------------------------------------------------------
		public void projectChangeTarget(Actor target)
		{
		}
		
		
		//	-------------------------------------------------------------------------------------------
		public void receiveChangeTarget(Actor projector, int changeTo)
		{
		}
		
		
		//	-------------------------------------------------------------------------------------------
		public void incurChaserCollision()
		{
		}
		
		
		//	-------------------------------------------------------------------------------------------
		public boolean isImmovable()
		{
			// By default every actor can be moved. A subclass returns true to opt out.
			return false;
		}
		
		
		//	-------------------------------------------------------------------------------------------
		public void fromScriptLine(ScriptLine line)
		{
		}
		
		
		//	-------------------------------------------------------------------------------------------
		public void refreshColors()
		{
			
		}
		
		//	-------------------------------------------------------------------------------------------
		public int getSoundFlags()
		{
			return 0;
		}
		
		
		//	-------------------------------------------------------------------------------------------
		@Override
		public void preRender()
		{
			super.preRender();
			
			// Move
	        GLES11.glPushMatrix();
	        // The push comes after the parent's preRender, so the translation wraps everything
	        // drawn until postRender pops it.
	        GLES11.glTranslatef((float) (position.x + xoffset), (float) (position.y + yoffset), 0.0f);
		}
		
		
		//	-------------------------------------------------------------------------------------------
		@Override
		public void postRender()
		{
			// The parent finishes first, and only then is the translation from preRender removed.
			// A subclass that draws extra parts at the actor must do so before calling this
			// method.
			super.postRender();
			GLES11.glPopMatrix();
		}
		
		
		//	-----------------------------------------------------------------------------------------------
		public class PositionXAvar extends Avar
		{
			/**
			 * This is an inner class, so it reads and writes the enclosing actor's current
			 * position field on every call.
			 */
			public double getValue()
			{
				return position.x;
			}
			
			public void setValue(double val)
			{
				position.x = val;
			}
		}
		
		
		
		//	-----------------------------------------------------------------------------------------------
		public class PositionYAvar extends Avar
		{
			public double getValue()
			{
				return position.y;
			}
			
			public void setValue(double val)
			{
				position.y = val;
			}
		}
		
		
}
