/*
 * An enemy that accelerates toward the spaceship every update at a fixed rate. update turns the
 * heading into one of 120 flip-book frames 3 degrees apart, runs a looping blink animation and
 * ramps the thruster strength toward random targets. postRender draws the thruster and blinker
 * quads rotated to the heading while the actor's translation is still in effect. Collisions only
 * forward to the other actor's incurChaserCollision. State is written out by toString and read
 * back by fromScriptLine using the same "position" and "velocity" keys.
 */
package com.obrevex.spacecarom.actors;

import android.opengl.GLES11;

import com.obrevex.library.graphics.animation.Animation;
import com.obrevex.library.graphics.animation.AnimationController;
import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.math.Vec3;
import com.obrevex.library.graphics.primitives.Quad;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.util.ScriptLine;
import com.obrevex.spacecarom.Constants;
import com.obrevex.spacecarom.GameController;

import java.util.Random;

public class Chaser extends Actor implements AnimationController
{
	public Vec2 acceleration = new Vec2(0.0, 0.0);
	public float blinkerAlpha = 1.0f;

	/**
	 * Both overlay quads are 24x24 and centred, matching the sprite box set by CHASER_RADIUS.
	 */
	private Quad thrusterQuad = new Quad(-12.0f, -12.0f, 12.0f, 12.0f);
	private Quad blinkerQuad = new Quad(-12.0f, -12.0f, 12.0f, 12.0f);
	
	private Vec2 engineDir = new Vec2();
	private double engineAngle = 0.0;
	/**
	 * Holds the heading as a frame index from 0 to 119. postRender multiplies it by 3 to get
	 * degrees.
	 */
	private double oneThirdAngle = 0.0;
	/**
	 * Starts at full strength, so the thruster is drawn at full intensity until the first ramp
	 * brings it down.
	 */
	private double engineStrength = 1.0;
	
	private SpaceShip spaceship;
	private GameController gameController;
	
	private Random thrusterRand;
	private int thrusterTimeRemaining;
	private double thrusterInterval;
	
	private float thrustersAlpha;
	private double thrusterGoal;
	
	private Animation animation = new Animation(this);
	
	public Avar blinkerAlphaAvar;
	
	public Vec3 blinkerColor = new Vec3();
	
	private int soundFlags;
	
	private static final float CHASER_RADIUS = 12.0f;
	private static final float CHASER_MASS = 11.0f;
	private static final float CHASER_MAX_ACCELERATION = 50.0f;
	
	//	-------------------------------------------------------------------------------------------
	public Chaser(SpaceShip inSpaceship)
	{
		super(-CHASER_RADIUS, -CHASER_RADIUS, CHASER_RADIUS, CHASER_RADIUS);
		spaceship = inSpaceship;
		radius = CHASER_RADIUS;
		mass = CHASER_MASS;

		gameController = GameController.sharedGameController();
		
		setLandscape(true);
		setFlipbookTextures(gameController.getChaserTextures(), Constants.NUM_CHASER_FRAMES);
		
		// The thruster sprite
		TextureManager texManager = TextureManager.sharedTextureManager();
		thrusterQuad.setLandscape(true);
		thrusterQuad.setTexture(texManager.getTexture("ChaserThruster.png"));
		
		blinkerQuad.setLandscape(true);
		blinkerQuad.setTexture(texManager.getTexture("ChaserBlinker.png"));
		
		thrusterRand = new Random();
		thrusterTimeRemaining = 0;
		thrusterInterval = 0;
		// A fixed value, returned unchanged by getSoundFlags.
		soundFlags = 836;
		
		setupAnimation();
	}
	
	
	public void setBlinkerColor(Vec3 incol)
	{
		blinkerColor.set(incol);
		blinkerQuad.setColor(incol.r(), incol.g(), incol.b());
	}
	
	
	//	-------------------------------------------------------------------------------------------
	public void collideWith(Actor actor, Vec2 collisionVelocity)
	{
		// Whatever the chaser hits or damages, the only effect is the other actor's
		// incurChaserCollision hook.
		actor.incurChaserCollision();
	}
	
	
	//	-------------------------------------------------------------------------------------------
	public void inflictDamage(Actor damagee, Vec2 collisionVelocity)
	{
		damagee.incurChaserCollision();
	}
	
	
	//	-------------------------------------------------------------------------------------------
	public void postRender()
	{
		// Render the thrusters and blinker, before undoing the transformation
        GLES11.glPushMatrix();
        // The rotation uses the same snapped angle as the flip-book frame, so the overlays line up
        // with the drawn hull. The parent's translation is still in effect here because
        // super.postRender has not run yet.
        GLES11.glRotatef((float) oneThirdAngle * 3.0f, 0.0f, 0.0f, 1.0f);
        thrusterQuad.setAlpha(alpha * thrustersAlpha);
        thrusterQuad.render();
        blinkerQuad.setAlpha(alpha * blinkerAlpha);
        blinkerQuad.render();
        GLES11.glPopMatrix();
		
		super.postRender();
	}
	
	
	//	-----------------------------------------------------------------------------------------------
	public void update(double timeInterval)
	{
		if (spaceship != null)
		{
			// Set the acceleration to point towards the spaceship
			acceleration.set(spaceship.position);
			// Unit vector from the chaser to the spaceship.
			acceleration.minusEquals(position).normalize();
			
			// Find the angle of the engine direction, in degrees.
			engineDir.set(acceleration);
			// The angle is measured from straight down, along negative y. The direction (0,-1)
			// gives 0 degrees and (1,0) gives 90 degrees.
			engineAngle = Math.toDegrees(Math.atan2(engineDir.x, -engineDir.y));
			
			// This way, we'll impart a force in the direction of the spaceship
			acceleration.timesEquals(CHASER_MAX_ACCELERATION);
			
			// Accelerate the chaser
			engineDir.set(acceleration).timesEquals(timeInterval);
			// The change in velocity is 50 times the time step, so a step of 0.02 adds 1.0 in the
			// ship's direction.
			velocity.plusEquals(engineDir);
			
			// Flip-book animation put in multiples of 3 degrees
			oneThirdAngle = Math.floor(engineAngle / 3.0 + 0.5f);
			if (oneThirdAngle < 0) {oneThirdAngle += 120.0;}
			else if (oneThirdAngle >= 120.0){oneThirdAngle -= 120.0;}
			setFlipbookFrame((int) oneThirdAngle);
		}
		
		animation.update(timeInterval);
		
		// Update thruster values
		thrusterTimeRemaining--;
    	// The counter counts update calls, not seconds. Each new ramp lasts 5 to 19 calls, because
    	// nextInt(15) returns 0 to 14.
    	if (thrusterTimeRemaining <= 0)
    	{
    		thrusterTimeRemaining = thrusterRand.nextInt(15) + 5;
    		thrusterGoal = thrusterRand.nextDouble();
    		thrusterGoal = thrusterGoal * 0.6;
    		// The step size moves engineStrength linearly to a goal in [0, 0.6) over the ramp. For
    		// example, going from 1.0 to a goal of 0.4 over 10 calls gives a step of -0.06 per
    		// call.
    		thrusterInterval = (thrusterGoal - engineStrength) / (double) thrusterTimeRemaining;
    	}
    	
    	engineStrength = engineStrength + thrusterInterval;
    	
    	// The engine (thruster) strength is a pow-law between engineStrength and displayed
    	//   thruster intensity
    	thrustersAlpha = (float) Math.pow(engineStrength * 0.5, 0.75);
    	thrustersAlpha = (float) (thrustersAlpha * 2.0);
		if (thrustersAlpha > 1.0f) {thrustersAlpha = 1.0f;}
		// The green and blue channels shrink with intensity, so a weaker thruster is drawn redder.
		thrusterQuad.setColor(1.0f, thrustersAlpha * 0.8f, thrustersAlpha * 0.9f);
	}
	
	
	//	-----------------------------------------------------------------------------------------------
	public String toString()
	{
		// Produces "Chaser  position x y velocity x y" followed by a newline, using the keys that
		// fromScriptLine looks for.
		String result = "Chaser ";
		
		result += " position " + position.x + " " + position.y;
		result += " velocity " + velocity.x + " " + velocity.y;
		
		result += "\n";
		return(result);
	}
	
	
	//	-----------------------------------------------------------------------------------------------
	public void fromScriptLine(ScriptLine line)
	{
		// Tokens other than "position" and "velocity", including a leading "Chaser", are read and
		// skipped. Each key consumes the two numbers that follow it.
		while (line.areMoreTokens())
		{
			String token = line.getNextToken();
			
			if (token.equals("position"))
			{
				position.x = line.getNextTokenDouble();
				position.y = line.getNextTokenDouble();
			}
			else if (token.equals("velocity"))
			{
				velocity.x = line.getNextTokenDouble();
				velocity.y = line.getNextTokenDouble();
			}
		}
	}
	
	
	//	-----------------------------------------------------------------------------------------------
	public void setupAnimation()
	{
		animation.clearAllAvars();
		
		Avar avar = new BlinkerAlphaAvar();
    	// The blinker fades in over 0.25 s, holds until 0.35 s and fades out by 0.6 s. Because the
    	// loop length is also 0.6, it restarts at zero alpha.
    	avar.newKeyframe(0.0, 0.0);
    	avar.newKeyframe(0.25, 1.0);
    	avar.newKeyframe(0.35, 1.0);
    	avar.newKeyframe(0.6, 0.0);
    	animation.addAvar(avar);
    	
    	animation.setDuration(0.6);
    	animation.setLooping(true);
    	animation.startAnimation();
	}
	
	
	//	-------------------------------------------------------------------------------------------
	public void refreshColors()
	{
		// Takes the blinker colour from the player's current colour scheme, and applies it to the
		// blinker quad as well as storing it.
		setBlinkerColor(gameController.getPlayerColors().getBlinkerColor()); 
	}
	
	//	-------------------------------------------------------------------------------------------
	// This method is called back by a specific animation when it has reached a set duration.
	public void animationFinished(int id)
	{
		// We currently don't do anything here
	}
	
	//	-------------------------------------------------------------------------------------------
	public int getSoundFlags()
	{
		return soundFlags;
	}
	
	
	//	-----------------------------------------------------------------------------------------------
	private class BlinkerAlphaAvar extends Avar
	{
		public double getValue()
		{
			return blinkerAlpha;
		}
		
		public void setValue(double val)
		{
			blinkerAlpha = (float) val;
		}
	}
	
}
