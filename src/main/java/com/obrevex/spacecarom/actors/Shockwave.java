package com.obrevex.spacecarom.actors;

import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.graphics.sprites.ScalingSprite;
import com.obrevex.library.util.ScriptLine;

//
//Class
//
public class Shockwave extends ScalingSprite {

	private static final float SHOCKWAVE_STRENGTH_FACTOR = 100.0f;
	private static final float SHOCKWAVE_SPENT_RADIUS = 350.0f;
	private static final float SHOCKWAVE_SCALE_SPEED = 10.0f;

	// data members
	private Vec2 origin;
	private float initialRadius, radius, previousRadius;
	private double time;
	public double xoffset, yoffset;
	
	//
	// Constructors and necessary initialization
	//
	
	public Shockwave(Vec2 inOrigin) {
		// The half-size of 15 matches initialRadius, so scale 1 draws the collision radius.
		super(-15, -15, 15, 15);
		origin = new Vec2(inOrigin);
		initialRadius = 15.0f;
		previousRadius = initialRadius;
		radius = initialRadius;
		time = 0.0;
		xoffset = yoffset = 0.0;
		setLandscape(true);
		setTexture(TextureManager.sharedTextureManager().getTexture("Shockwave.png"));
		position.set(origin);
	}

	
	//
	// A shockwave only has a few method calls it responds to
	//
	
	// Update the scaling effect, save the (previous) radius for collision
	// detection.
	public void update(double timeInterval) {
		
		// Saved before the radius grows, so affectActor tests only the band swept this frame.
		previousRadius = radius;
		time += timeInterval;
		updateAppearance();
		
	}
		
	private void updateAppearance() {
		
		// Scale = 10t and radius = 15 * 10t. For example, t = 0.5 gives scale 5, radius 75 and
		// alpha 0.2. The radius passes 350 after about 2.33 s.
		double scaleFactor = time * SHOCKWAVE_SCALE_SPEED;
		scale.x = scaleFactor;
		scale.y = scaleFactor;
		radius = (float) (initialRadius * scaleFactor);
		// At time 0, scaleFactor is 0 and this is a float division by zero.
		alpha = (float) (1.0 / scaleFactor);
		
	}

	public void setOffsets(double inX, double inY) {
		xoffset = inX;
		yoffset = inY;
		// Only the drawn position is offset. affectActor still measures from origin.
		position.x = origin.x + xoffset;
		position.y = origin.y + yoffset;
		
	}
	
	// returns the push the shockwave gives the actor
	public Vec2 affectActor(Actor object) {

		Vec2 v = null;
		
		// Any nonzero speed means no push.
		if (object.velocity.length() > 0.0) {
			
			// Moving actors are not affected by shockwaves
			v = new Vec2(0.0);
		}
		else {
			
			// Resting actors are pushed by the shock front
			v = object.position.minus(origin);
			double distance = v.length();
			// Both band edges are inclusive.
			if ((distance >= previousRadius) && (distance <= radius)) {
				// objects under the shock front get bumped away from the origin,
				// weaker the further the front has travelled
				double factor = Functions.inverse_lerp(SHOCKWAVE_SPENT_RADIUS, initialRadius, distance);
				// The push is 100 * f^2, where f is 1 at radius 15 and 0 at 350. For example,
				// distance 182.5 gives f = 0.5 and a push of 25.
				factor *= SHOCKWAVE_STRENGTH_FACTOR * factor;
				v = v.normalize().times(factor);
			}
			else { 
				// not currently on the shockwave
				v = new Vec2(0.0);
			}
		}
		
		return v;
		
	}
	
	public boolean isSpent() {
		// Spent once the radius exceeds 350.
		return radius > SHOCKWAVE_SPENT_RADIUS;
	}
	
	public boolean isStarting() {
		// Exact comparison is valid because time starts at 0.0 and only changes by addition.
		return (time == 0.0);
	}
		
	
	//
	// Debugging
	//
	
	// Get relevant data to plot on the screen
	public String toString() {
		
		String out = "Shockwave ";
		out += " origin " + origin.x + " " + origin.y;
		out += " initial_radius " + initialRadius;
		out += " previous_radius " + previousRadius;
		out += " radius " + radius;
		out += " time " + time;
		out += "\n";
		return out;
		
	}
	
	public void fromScriptLine(ScriptLine line) {

		// Assume the keyword has already been removed
		while (line.areMoreTokens()) {
			
			String action = line.getNextToken();
			
			if (action.equals("origin")) {
				origin.x = line.getNextTokenDouble();
				origin.y = line.getNextTokenDouble();
			}
			else if (action.equals("initial_radius")) {
				initialRadius = line.getNextTokenFloat();
			}
			else if (action.equals("previous_radius")) {
				previousRadius = line.getNextTokenFloat();
			}
			else if (action.equals("radius")) {
				radius = line.getNextTokenFloat();
			}
			else if (action.equals("time")) {
				time = line.getNextTokenDouble();
			}
			
		} // End while
		
		// Recomputes radius from time, so a radius token read above is overwritten.
		updateAppearance();
		
	} // End fromScriptLine
	

} // End Class
