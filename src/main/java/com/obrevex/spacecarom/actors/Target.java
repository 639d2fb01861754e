/*
 * Light-up target actor whose light holds -1 for off or the index of the player who claimed it. A
 * ship hit arrives as collideWith → the ship's projectChangeTarget → receiveChangeTarget, which
 * updates the light, score, achievements and one-shot sound flag, then picks one of three shared
 * textures. In toggle mode, hitting a lit target turns it off with a penalty. getSoundFlags
 * reports a light change once, then clears it.
 */
package com.obrevex.spacecarom.actors;

import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.util.ScriptLine;
import com.obrevex.spacecarom.elements.Achievements;
import com.obrevex.spacecarom.elements.SpaceCaromScoreKeeper;

public class Target extends Actor
{
	private static final float TARGET_RADIUS = 10.f;
	private static final float TARGET_MASS = 10.f;
	
	/**
	 * Shared by all targets; the off texture must be set before construction, because the
	 * constructor applies it.
	 */
	private static Texture lightOffTexture;
	private static Texture lightPlayer1Texture;
	private static Texture lightPlayer2Texture;
	
	private Achievements achievements;

	public int targetLight;
	public boolean toggleMode;
	
	private SpaceCaromScoreKeeper scoreKeeper;
	
	private int soundFlags;
	private int lightChangedSoundFlag;
	private int oldTargetLight;
	
	private int immediateSoundFlags;
	
	public static void setLightOffTexture(Texture tex)
	{
		lightOffTexture = tex;
	}
	
	public static void setLightPlayer1Texture(Texture tex)
	{
		lightPlayer1Texture = tex;
	}
	
	public static void setLightPlayer2Texture(Texture tex)
	{
		lightPlayer2Texture = tex;
	}
		
	public Target(boolean mode)
	{
		super(-TARGET_RADIUS, -TARGET_RADIUS, TARGET_RADIUS, TARGET_RADIUS);
		
		targetLight = -1;
		
		toggleMode = mode;
		
		scoreKeeper = null;
		
		radius = TARGET_RADIUS;
		
		mass = TARGET_MASS;
		
		setLandscape(true);
		setTexture(lightOffTexture);
		
		soundFlags = 1856;
		lightChangedSoundFlag = 0;
		
		oldTargetLight = -1;
		
	}
	
	public void setAchievements(Achievements inAchieve)
	{
		achievements = inAchieve;
	}
	
	/**
	 * Delegates to the other actor, so only actors that project a player can change the light.
	 */
	public void collideWith(Actor actor, Vec2 collisionVelocity)
	{
		actor.projectChangeTarget(this);
	}
	
	public void receiveChangeTarget(Actor actor, int changeTo)
	{
		if (changeTo >= 0) {
			// Off to lit raises the 8 flag. In normal play achievements must be set, because it is
			// dereferenced without a check.
			if (targetLight == -1) {
				if (scoreKeeper != null && !tutorial) {
					scoreKeeper.lightTarget();
				}
				lightChangedSoundFlag = 8;
				
				if (!tutorial) {
					achievements.incrementTargetsLifetime(1);
				}
			}
			
			// normal mode
			if (!toggleMode) {
				targetLight = changeTo;
			} else { // toggle mode
				// A toggle hit on a lit target raises the 16 flag, costs one multiplier of score
				// and turns the light off.
				if (targetLight > -1) {
					lightChangedSoundFlag = 16;
					
					if (scoreKeeper != null && !tutorial) {
						scoreKeeper.addToScore(scoreKeeper.multiplier*-1);
						scoreKeeper.resetTargetScore();
						achievements.breakRunningTargets();	
						achievements.incrementTargetsLifetime(-1);
					}
				}
				
				targetLight = (targetLight != -1) ? -1 : changeTo;
			}
		} else {
			// A negative changeTo turns the light off and takes back the points.
			if (targetLight > -1) {
				lightChangedSoundFlag = 16;
				
				if (scoreKeeper != null && !tutorial) {
					scoreKeeper.addToScore(scoreKeeper.multiplier*-1);
					achievements.incrementTargetsLifetime(-1);
				}
			}
			targetLight = -1;
		}
		oldTargetLight = targetLight;
		
		refreshTexture();
	}
		
	public void refreshTexture()
	{
		if (targetLight == 0) {
			setTexture(lightPlayer1Texture);
		} else
		if (targetLight == 1) {
			setTexture(lightPlayer2Texture);
		} else {
			setTexture(lightOffTexture);
		}
	}
	
	/**
	 * One-shot: a second call without a new light change returns only the base flags.
	 */
	public int getSoundFlags()
	{
		immediateSoundFlags = soundFlags | lightChangedSoundFlag;
		lightChangedSoundFlag = 0;
		return immediateSoundFlags;
	}
	
	public String toString()
	{
		String result = "Target ";
		
		result += " position";
		result += " " + position.x;
		result += " " + position.y;
				
		result += " velocity";
		result += " " + velocity.x;
		result += " " + velocity.y;
		
		result += " target_light";
		result += " " + targetLight;
		
		result += "\n";
		
		return result;
	}
	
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
			if (token.equals("target_light")) {
				// oldTargetLight is kept in step; the texture is refreshed once, after all tokens.
				targetLight = line.getNextTokenInt();
				oldTargetLight = targetLight;
			} 
		}
		
		refreshTexture();
	}
	
	public void setScoreKeeper(SpaceCaromScoreKeeper sk)
	{
		scoreKeeper = sk;
	}

	public void refreshColors() {
		refreshTexture();
	}
}
