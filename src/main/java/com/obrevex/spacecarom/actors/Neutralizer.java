package com.obrevex.spacecarom.actors;

import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.util.ScriptLine;

//
//Class
//
public class Neutralizer extends Actor {
	
	
	//
	// Constants and data members
	//
	
	private static final float NEUTRALIZER_RADIUS = 10.0f;
	private static final float NEUTRALIZER_MASS = 10.0f;
	/**
	 * This vector is shared by every neutralizer and passed to every actor it hits, so it must not
	 * be changed.
	 */
	private static final Vec2 ZERO_VEC = new Vec2(0.0);
	
	// Sound for neutralizer
	private int soundFlags;
	
	
	//
	// Required Constructors and Initialization
	//
	
	public Neutralizer() {
		super(-NEUTRALIZER_RADIUS, -NEUTRALIZER_RADIUS, NEUTRALIZER_RADIUS, NEUTRALIZER_RADIUS);
		radius = NEUTRALIZER_RADIUS;
		mass = NEUTRALIZER_MASS;
		
		setLandscape(true);
		setTexture(TextureManager.sharedTextureManager().getTexture("Neutralizer.png"));
		
		// Sound flag bits for the neutralizer
		soundFlags = 0x35C;
		
	}
	
	//
	// These are the methods inherited from Actor
	//

	// Physics and collision detection!
	public void collideWith(Actor object, Vec2 velocity) {

		// The target change is sent before the damage call.
		projectChangeTarget(object);
		
		inflictDamage(object, velocity);
				
	}
	
	// Tell the other actor to change its target
	public void projectChangeTarget(Actor object) {

		object.receiveChangeTarget(this, -1);
	}
	
	
	// The neutralizer passes no velocity on to what it hits
	public void inflictDamage(Actor object, Vec2 v) {
		
		// The actor is still damaged, but with zero velocity.
		object.incurDamage(this, ZERO_VEC);
		
	}
	
	
	//
	// Debugging
	//
	
	
	// Get relevant data to plot on the screen
	public String toString() {
		
		String out = "Neutralizer ";
		out += " position " + position.x + " " + position.y;
		out += " velocity " + velocity.x + " " + velocity.y;
		out += "\n";
		return out;
		
	}
	
	/**
	 * Reads only position and velocity and skips any other keyword.
	 */
	public void fromScriptLine(ScriptLine sl) {
		
		// assume the "actor" token has been eaten
		while (sl.areMoreTokens()) {
			
			String token = sl.getNextToken();			
			
			if (token.equals("position")) {				
				position.x = sl.getNextTokenDouble();
				position.y = sl.getNextTokenDouble();
			}
			else if (token.equals("velocity")) {				
				velocity.x = sl.getNextTokenDouble();
				velocity.y = sl.getNextTokenDouble();
			}
			
		} // End while	
	} // End fromScriptLine
	
	// Used to indicate which sounds to play
	public int getSoundFlags() {
		return soundFlags;
	}
	
} // End Class
