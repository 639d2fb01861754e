package com.obrevex.spacecarom.actors;

import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.util.ScriptLine;
import com.obrevex.spacecarom.Constants;

//
//Class
//
public class Meteor extends Actor {
		
	//
	// Constants and data members
	//
	
	private static final float METEOR_RADIUS = 20.0f;
	/**
	 * Used with SMALL_METEOR_* as the end points of setSize's lerp.
	 */
	private static final float METEOR_MASS = 15.0f;
	private static final float SMALL_METEOR_RADIUS = 17.0f;
	private static final float SMALL_METEOR_MASS = 13.0f;
	private float size; // 1.0f is full size
	
	// Sound for meteor
	private int soundFlags;
	
	
	//
	// Required Constructors and Initialization
	//
	
	// The texture is picked from the meteor textures by the given cycle index.
	public Meteor(int textureCycle) {
		// Starts with full-size geometry. setSize resizes the quad later.
		super(-METEOR_RADIUS, -METEOR_RADIUS, METEOR_RADIUS, METEOR_RADIUS);
		size = 1.0f;
		// This is not strictly correct, the actual circle and meteor's
		// shape don't quite match up. But the visual difference between
		// this and the correct solution is negligible.
		radius = METEOR_RADIUS;
		mass = METEOR_MASS;
		
		// Needs textureCycle >= 0, because Java's % keeps the sign of the dividend.
		int index = textureCycle % Constants.NUM_METEOR_TEXTURES;
		
		setLandscape(true);
		setTexture(TextureManager.sharedTextureManager().getTexture(Constants.meteorTextures[index]));
		
		// Sound flag bits for the meteor
		soundFlags = 0xE2;
		
	}
	
	//
	// These are the methods inherited from Actor
	//

	// Physics and collision detection!
	
	public void collideWith(Actor object, Vec2 velocity) {
		
		// Meteors inflict damage on anything they collide with.
		inflictDamage(object, velocity);
	}
	
	// Pass the collision velocity on to the other actor
	public void inflictDamage(Actor object, Vec2 v) {
		
		object.incurDamage(this, v);
		
	}
	
	// Don't need to override projectChangeTarget

	
	//
	// Debugging
	//
	
	// Get relevant data to plot on the screen
	public String toString() {
		
		String out = "Meteor ";
		out += " position " + position.x + " " + position.y;
		out += " velocity " + velocity.x + " " + velocity.y;
		out += " size " + size;
		out += "\n";
		return out;
		
	}

	// Reads the meteor's state from a script line
	public void fromScriptLine(ScriptLine sl) {
		
		// assume the "actor" token has been eaten
		while (sl.areMoreTokens()) {
			
			// An unknown keyword is skipped alone, so any values after it are then read as
			// keywords.
			String token = sl.getNextToken();			
			
			if (token.equals("position")) {				
				position.x = sl.getNextTokenDouble();
				position.y = sl.getNextTokenDouble();
			}
			else if (token.equals("velocity")) {				
				velocity.x = sl.getNextTokenDouble();
				velocity.y = sl.getNextTokenDouble();
			}
			else if (token.equals("size")) {
				// This sets the radius, mass, and updates the quad geometry
				setSize(sl.getNextTokenFloat());
			}
			
		} // End while
			
	} // End fromScriptLine
	
	// This sets the radius, mass, and updates the quad geometry
	public void setSize(float inSize) {
		
		size = inSize;
		// Size 0 gives radius 17 and mass 13, and size 1 gives 20 and 15. For example, 0.5 gives
		// 18.5 and 14.
		radius = Functions.lerp(
				SMALL_METEOR_RADIUS,
				METEOR_RADIUS,
				size);
		mass = Functions.lerp(
				SMALL_METEOR_MASS,
				METEOR_MASS,
				size);
		
		float r = (float) radius;
		// The quad follows the collision radius, so the drawn size matches what collides.
		quad.setCorners(-r, -r, r, r);
		
	}
	
	
	// Used to indicate which sounds to play
	public int getSoundFlags() {
		return soundFlags;
	}

	
} // End Class
