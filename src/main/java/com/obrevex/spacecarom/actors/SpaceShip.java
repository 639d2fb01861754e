/*
 * Player ship actor that turns a 2D acceleration input (userAccel) into motion, a heading
 * animation and engine sound. Each active update scales the input by 300 and adds it into velocity
 * over the time step. updateEngineAngle blends the heading toward the input direction, picks one
 * of 120 flipbook frames of 3 degrees each and sets the thruster tint. postRender draws the
 * thrusters at that heading and, after startSound, retunes two looping engine sources. On
 * collisions, incurDamage draws down a normal or a tutorial damage pool; in normal play it uses
 * achievements and the score keeper, which must be set beforehand.
 */
package com.obrevex.spacecarom.actors;

import android.opengl.GLES11;

import com.obrevex.library.graphics.accelopot.AcceloPot;
import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.primitives.Quad;
import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.util.ScriptLine;
import com.obrevex.spacecarom.GameController;
import com.obrevex.spacecarom.SoundManager;
import com.obrevex.spacecarom.elements.Achievements;
import com.obrevex.spacecarom.elements.SpaceCaromScoreKeeper;
import com.obrevex.spacecarom.scenes.OnePlayerGameScene;

public class SpaceShip extends Actor
{
	public static final float SPACE_SHIP_RADIUS = 15.f;
	private static final float SPACE_SHIP_MASS = 12.f;
	private static final float SPACE_SHIP_THRUSTER_RADIUS = 19.7f;
	
	public Vec2 acceleration = new Vec2(0., 0.);
	
	public Vec2 userAccel = new Vec2(0.150, 0.100);
	
	/**
	 * Separate pools, so tutorial hits never touch the real value; both start at 1 and incurDamage
	 * only lowers them, clamped at 0.
	 */
	private float damage = 1.f;
	private float tutorialDamage = 1.f;
	
	private Achievements achievements;
	
	/**
	 * Zero by default, so collisions cost nothing until this is set directly or by fromScriptLine.
	 */
	public float damageFactor = 0.f;
	
	public Vec2 scale = new Vec2(1., 1.);
	
	private Quad thrustersQuad;
	/**
	 * Degrees; the ±360 unwrap in updateEngineAngle can push it outside 0..360.
	 */
	private double engineAngle = 0.;
	/**
	 * Flipbook frame index, kept in 0..119; each frame covers 3 degrees.
	 */
	private double oneThirdAngle = 0.;
	private double engineStrength = 0.;
	private float thrustersAlpha = 0.f;
	private int player = 0;
	public int colorIndex;
	
	private AcceloPot acceloPot;
	
	private int soundFlags;
	
	private OnePlayerGameScene onePlayerGameScene;
	
	private SoundManager soundManager;
	private int soundIdEngineHiss;
	private int soundIdEngineRoar;
	
	private int sourceIdEngineHiss;
	private int sourceIdEngineRoar;
	
	private float soundVolume;
	private float soundStrength;
	private float soundY;
	
	private boolean soundOn;
	
	/**
	 * Scratch vector reused by each update instead of allocating a new Vec2.
	 */
	private Vec2 physAccum;
	
	// variables for update function	
	double angle;
	double angleDiff;
		
	public boolean active;
	
	private SpaceCaromScoreKeeper scoreKeeper;
	
	public SpaceShip()
	{
		super(-SPACE_SHIP_RADIUS, -SPACE_SHIP_RADIUS, SPACE_SHIP_RADIUS, SPACE_SHIP_RADIUS);
		
		thrustersQuad = new Quad(-SPACE_SHIP_THRUSTER_RADIUS, -SPACE_SHIP_THRUSTER_RADIUS, 
				SPACE_SHIP_THRUSTER_RADIUS, SPACE_SHIP_THRUSTER_RADIUS);
		
		radius = SPACE_SHIP_RADIUS;
		
		mass = SPACE_SHIP_MASS;
		
		colorIndex = 0;
		
		acceloPot = AcceloPot.sharedAcceloPot();
		
		soundFlags = 3103;
		
		soundOn = false;
		
		physAccum = new Vec2();
		
		active = true;
		
		name = "Spaceship";
		
		// Only the two userAccel avars are registered here, so animations can drive the input by
		// name.
		addAvar("userAccelX", new UserAccelXAvar());
		addAvar("userAccelY", new UserAccelYAvar());
		
		scoreKeeper = null;
	}
	
	public void setAchievements(Achievements inAchieve)
	{
		achievements = inAchieve;
	}
	
	public void setDamage(float value)
	{
		if (tutorial) {
			tutorialDamage = value;
		} else {
			damage = value;
		}
	}
	
	public float getDamage()
	{
		if (tutorial) {
			return tutorialDamage;
		} else {
			return damage;
		}
	}

	public Vec2 getUserAccel() {
		return userAccel;
	}
	
	public void updateUserAccel()
	{
		userAccel.set(acceloPot.getCurrentPot());
	}
	
	public void setUserAccel(double x, double y)
	{
		userAccel.x = x;
		userAccel.y = y;
	}
	
	/**
	 * Points the engine at 90 degrees with zero strength, so the thruster alpha drops to 0 and the
	 * frame is recomputed.
	 */
	public void resetEngineAngle()
	{
		engineAngle = 90.;
		engineStrength = 0.;
		
		userAccel.x = 0.;
		userAccel.y = 0.;
		
		updateEngineAngle();
	}
	
	public void updateEngineAngle()
	{
		// Angle measured from the negative y axis: input (0.15, 0.10) gives atan2(0.15, -0.10) ≈
		// 123.7 degrees.
		angle = Math.atan2(userAccel.x, -userAccel.y); // sign changes are intentional
		angle = Math.toDegrees(angle);
		
		angleDiff = angle - engineAngle;
		
		// Unwrap so the blend takes the short way round: engineAngle 170 with a target of -170
		// gives a diff of -340, so engineAngle becomes -190 and the gap is only 20.
		if (angleDiff < -180.) {
			engineAngle -= 360.;
		}
		
		if (angleDiff > 180.) {
			engineAngle += 360.;
		}
		
		// Alpha is min(1, 2·strength^0.75); strength 0.25 gives 2·0.354 ≈ 0.71.
		thrustersAlpha = (float) Math.pow(engineStrength, 0.75);
		thrustersAlpha *= 2.f;
		if (thrustersAlpha > 1.f) {
			thrustersAlpha = 1.f;
		}
		thrustersQuad.setColor(1.f, thrustersAlpha*0.8f, thrustersAlpha*0.9f);
		
		// Input magnitude is the blend weight, so stronger input swings the heading faster.
		engineAngle = Functions.lerp(engineAngle, angle, engineStrength);
		
		// Rounds to the nearest 3 degrees: 123.7 gives floor(41.23 + 0.5) = 41.
		oneThirdAngle = Math.floor((engineAngle / 3.) + 0.5);
		
		if (oneThirdAngle < 0.) {
			oneThirdAngle += 120.;
		} else
		if (oneThirdAngle >= 120.) {
			oneThirdAngle -= 120.;
		}
		
		
		setFlipbookFrame((int) oneThirdAngle);
	}
	
	/**
	 * Heading changes only when the input is non-zero, so an idle ship keeps its last frame.
	 * Example: input (0.1, 0) with dt 0.016 gives acceleration 30 and adds 0.48 to velocity.x.
	 */
	public void update(double timeInterval)
	{
		if (active)
		{
			engineStrength = userAccel.length();
			
			if (userAccel.x != 0. || userAccel.y != 0.)
			{
				updateEngineAngle();
			}
			
			acceleration.set(userAccel.times(300.));
			
			physAccum.set(acceleration).timesEquals(timeInterval);
			velocity.plusEquals(physAccum);
		} else
		{
			// An inactive ship gets no thrust; it only reapplies its last frame.
			setFlipbookFrame((int) oneThirdAngle);
		}
	}
	
	public void preRender()
	{
		super.preRender();
		
		// Applied after the base transforms; ScaleXAvar and ScaleYAvar can drive it.
		GLES11.glScalef((float) scale.x, (float) scale.y, 1.f);
	}
	
	public void postRender()
	{
		// Push and pop keep the thruster rotation off the hull; oneThirdAngle·3 matches the
		// thrusters to the snapped hull frame.
		GLES11.glPushMatrix();
		GLES11.glRotatef((float) oneThirdAngle*3.f, 0.f, 0.f, 1.f);
		thrustersQuad.setAlpha(alpha*thrustersAlpha);
		thrustersQuad.render();
		GLES11.glPopMatrix();
		
		super.postRender();
		
		if (soundOn)
		{
			// smooth transitioning of the engine sound
			soundStrength = Functions.lerp(soundStrength, (float) engineStrength, 0.1f);
			// Third argument derived from the ship's vertical position.
			soundY = -((float) position.y)*0.25f;
			// Hiss volume is soundVolume·s^1.5·0.75. The second argument runs from 2 at s = 0 to
			// 0.75 at s = 1 for both sources.
			soundManager.adjustSource(sourceIdEngineHiss, soundVolume*((float) Math.pow(soundStrength, 1.5))*0.75f, 
					Functions.lerp(2.f, 0.75f, (float) Math.pow(soundStrength, 0.25)), 
					soundY);
			
			// Roar stays silent up to s = 0.2, since 1.25s - 0.25 clamps to 0 there, and reaches
			// full volume at s = 1.
			soundManager.adjustSource(sourceIdEngineRoar, soundVolume*((float) Math.pow(Functions.clamp(0.f, 1.f, (soundStrength*1.25f)-0.25f), 1.5)), 
					Functions.lerp(2.f, 0.75f, (float) Math.pow(soundStrength, 0.25)), 
					soundY);
		}
	}
	
	public void setThrustersTexture(Texture tex)
	{
		thrustersQuad.setLandscape(true);
		thrustersQuad.setTexture(tex);
	}
	
	/**
	 * First tells the other actor which player touched it, so a Target lights up, then lets it
	 * inflict damage back on this ship.
	 */
	public void collideWith(Actor actor, Vec2 collisionVelocity)
	{
		projectChangeTarget(actor);

		actor.inflictDamage(this, collisionVelocity);
	}
	
	public void projectChangeTarget(Actor target)
	{
		target.receiveChangeTarget(this, player);
	}
	
	/**
	 * Damage is other mass · |collisionVelocity| · damageFactor, e.g. 10 · 2 · 0.01 = 0.2.
	 */
	public void incurDamage(Actor actor, Vec2 collisionVelocity)
	{
		float thisDamage = (float) (actor.mass*collisionVelocity.length()*damageFactor);
		// Tutorial hits only lower tutorialDamage and skip achievements and score.
		if (tutorial) {
			tutorialDamage -= thisDamage;
			if (tutorialDamage < 0.f) {
				tutorialDamage = 0.f;
			}
		} else {
			damage -= thisDamage;
			if (damage < 0.f) {
				damage = 0.f;
			}

			// Normal play dereferences achievements and scoreKeeper without null checks;
			// onePlayerGameScene is optional. A hit that does no damage breaks running targets,
			// and every hit resets the target score.
			if (thisDamage > 0.f) {	
				if (onePlayerGameScene != null)
				{
					onePlayerGameScene.flashTimeNoDamage();
				}
				
				achievements.incurDamage();
			} else {
				achievements.breakRunningTargets();	
			}

			scoreKeeper.resetTargetScore();
		}
	}
	
	public void incurChaserCollision()
	{
		achievements.hitByChaser();
	}
	
	/**
	 * Token order matches fromScriptLine; it writes the normal damage pool, never the tutorial
	 * one.
	 */
	public String toString()
	{
		String result = "SpaceShip ";

		result += " position";
		result += " " + position.x;
		result += " " + position.y;
				
		result += " velocity";
		result += " " + velocity.x;
		result += " " + velocity.y;
		
		result += " damage";
		result += " " + damage;

		result += " damage_factor";
		result += " " + damageFactor;
		
		result += " engine_angle";
		result += " " + engineAngle;
		
		result += "\n";
		
		return result;
	}
	
	/**
	 * Unrecognised tokens, including the leading "SpaceShip", are skipped one at a time. damage is
	 * set directly, so it always fills the normal pool. A loaded engineAngle takes effect on the
	 * frame only at the next updateEngineAngle.
	 */
	public void fromScriptLine(ScriptLine line)
	{
		String token;
		
		while (line.areMoreTokens()) {
			token = line.getNextToken();
			
			if (token.equals("position")) {
				position.x = line.getNextTokenDouble();
				position.y = line.getNextTokenDouble();
			} else
			if (token.equals("velocity")) {
				velocity.x = line.getNextTokenDouble();
				velocity.y = line.getNextTokenDouble();
			} else
			if (token.equals("damage")) {
				damage = line.getNextTokenFloat();
			} else
			if (token.equals("damage_factor")) {
				damageFactor = line.getNextTokenFloat();
			} else 
			if (token.equals("engine_angle")) {
				engineAngle = line.getNextTokenDouble();
			}
		}
	}

	/**
	 * Lets an animation fade engine volume; postRender applies it only while sound is on.
	 */
	public class SoundVolumeAvar extends Avar
	{
		public double getValue()
		{
			return soundVolume;
		}
		
		public void setValue(double val)
		{
			soundVolume = (float) val;
		}
	};
	
	public class ScaleYAvar extends Avar
	{
		public double getValue()
		{
			return scale.y;
		}
		
		public void setValue(double val)
		{
			scale.y = val;
		}
	};
	
	public class ScaleXAvar extends Avar
	{
		public double getValue()
		{
			return scale.x;
		}
		
		public void setValue(double val)
		{
			scale.x = val;
		}
	};
	
	public class UserAccelXAvar extends Avar
	{
		public double getValue()
		{
			return userAccel.x;
		}
		
		public void setValue(double val)
		{
			userAccel.x = val;
		}
	};
	
	public class UserAccelYAvar extends Avar
	{
		public double getValue()
		{
			return userAccel.y;
		}
		
		public void setValue(double val)
		{
			userAccel.y = val;
		}
	};
	
	/**
	 * Passed to targets on contact; Target shows distinct textures for 0 and 1.
	 */
	public void setPlayer(int playerNum)
	{
		player = playerNum;
	}
	
	public double getEngineAngle()
	{
		return engineAngle;
	}
	
	/**
	 * Reserves two dedicated sources on each call; it must precede startSound, which does nothing
	 * without a manager.
	 */
	public void setSoundManager(SoundManager soundManager)
	{
		this.soundManager = soundManager;
		sourceIdEngineHiss = soundManager.getDedicatedSource();
		sourceIdEngineRoar = soundManager.getDedicatedSource();
	}
	
	public void setSoundIdEngineHiss(int soundIdEngineHiss)
	{
		this.soundIdEngineHiss = soundIdEngineHiss;
	}
	
	public void setSoundIdEngineRoar(int soundIdEngineRoar)
	{
		this.soundIdEngineRoar = soundIdEngineRoar;
	}
	
	/**
	 * Resets levels from the master volume without starting or stopping playback.
	 */
	public void resetSound()
	{
		soundVolume = GameController.sharedGameController().expMasterVolume*1.f;
		soundStrength = 0.f;
	}
	
	/**
	 * The hiss and roar sound ids must be set before this call, since both are looped here.
	 */
	public void startSound()
	{
		if (soundManager != null)
		{
			soundManager.loopSoundAsSource(soundIdEngineHiss, sourceIdEngineHiss);
			soundManager.loopSoundAsSource(soundIdEngineRoar, sourceIdEngineRoar);
	
			soundVolume = GameController.sharedGameController().expMasterVolume*1.f;
			soundStrength = 0.f;
			
			soundOn = true;
		}
	}
	
	public void stopSound()
	{
		if (soundManager != null)
		{
			soundManager.stopSource(sourceIdEngineHiss);
			soundManager.stopSource(sourceIdEngineRoar);
			
			soundVolume = 0.f;
			soundStrength = 0.f;
			
			soundOn = false;
		}
	}
	
	public int getSoundFlags()
	{
		return soundFlags;
	}
	
	public void setScoreKeeper(SpaceCaromScoreKeeper sc)
	{
		scoreKeeper = sc;
	}
	
	public void setOnePlayerGameScene(OnePlayerGameScene opgc)
	{
		onePlayerGameScene = opgc;
	}
}
