/*
 * Runs one play session of a landscape arcade game: it builds four walls around the playfield,
 * places ships, targets, meteors, neutralizers and chasers without overlap, then advances them
 * with a swept collision solver that bounces them off walls and each other and plays sounds that
 * scale with impact strength. setupScene must run first, then setupSound, then setupLevel for each
 * level. setMode and sceneAnimationFinished form a state machine in which each timed animation
 * reports back through its callback id: fade-up leads to the level-label fade, which leads to
 * play, and a ship blow-up leads to game over. Abstract hooks let subclasses supply the ship
 * count, labels, score area, per-frame play logic and their own modes.
 */
package com.obrevex.spacecarom.scenes;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.obrevex.library.graphics.animation.Animation;
import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.animation.RenderableCollection;
import com.obrevex.library.graphics.labels.BitmapFont;
import com.obrevex.library.graphics.labels.BitmapFontLabelAlignment;
import com.obrevex.library.graphics.labels.StationaryBitmapFontLabel;
import com.obrevex.library.graphics.labels.TimerLabel;
import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.primitives.Renderable;
import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.graphics.sprites.StationarySprite;
import com.obrevex.spacecarom.Constants;
import com.obrevex.spacecarom.Level;
import com.obrevex.spacecarom.SoundManager;
import com.obrevex.spacecarom.actors.Actor;
import com.obrevex.spacecarom.actors.Chaser;
import com.obrevex.spacecarom.actors.DamageMeter;
import com.obrevex.spacecarom.actors.Explosion;
import com.obrevex.spacecarom.actors.Meteor;
import com.obrevex.spacecarom.actors.NeonHum;
import com.obrevex.spacecarom.actors.Neutralizer;
import com.obrevex.spacecarom.actors.Shockwave;
import com.obrevex.spacecarom.actors.SpaceShip;
import com.obrevex.spacecarom.actors.Target;
import com.obrevex.spacecarom.actors.Wall;
import com.obrevex.spacecarom.elements.Achievements;
import com.obrevex.spacecarom.elements.CollisionEventQueue;
import com.obrevex.spacecarom.elements.SpeedQueue;
import com.obrevex.spacecarom.elements.StarField;

import java.util.Random;

/**
 * Subclasses fill in the per-game parts. The base class owns the playfield geometry, the shared
 * actors array and the collision physics that every variant reuses.
 */
abstract public class PlayGameScene extends AbstractGameScene {

	public int getMode() {	return mode; }

	/**
	 * These values serve both as the scene's mode and as animation callback ids. startX methods
	 * pass them to setCallbackId, and sceneAnimationFinished switches on the same numbers, so the
	 * two must stay in step.
	 */
	public class PlayGameSceneMode {
		public static final int FadeUp = 4;
		public static final int LevelCleared = 6;
		public static final int NewLevel = 7;
		public static final int GameOver = 8;
		public static final int Paused = 9;
		public static final int LevelLabelFadeDown = 10;
		public static final int SpaceShipBlowUp = 11;
		public static final int Custom = 12;
		public static final int Play = 5;
	}

	/**
	 * With the default playable size of 160 by 240, these thicknesses put the wall faces at left
	 * 230, right -230, top 120 and bottom -150 (see setupScene).
	 */
	protected final static float WALL_THICKNESS = 10.0f;
	protected final static float SCORE_AREA_THICKNESS = 30.0f;
	/**
	 * Speed cap applied to every actor in each physics pass, before positions are predicted.
	 */
	protected final static float MAX_SPEED = 200.0f;
	protected final static float DASHBOARD_BUFFER = 3.0f;
	private final static float FADE_UP_TIME = 3.0f;
	protected final static double NEON_HUM_FADEDOWN = 0.5;

	/**
	 * Layout by index: spaceships first, then targets, meteors, neutralizers and chasers, each
	 * block contiguous. Several loops depend on this order, for example by starting at
	 * numSpaceShips to skip the ships.
	 */
	protected Actor[] actors = null;
	protected Target[] targets = null;
	protected Shockwave[] shockwaves = null;
	protected int numTargets = 0;
	protected int numMeteors = 0;
	protected int numNeutralizers = 0;
	protected int numChasers = 0;
	/**
	 * Always numSpaceShips plus the four per-level counts. It sets the length of actors and bounds
	 * every actor loop.
	 */
	protected int numActors = 0;
	/**
	 * Share of velocity removed per second of simulated time. setupLevel sets it to 0.05.
	 */
	protected double frictionFactor = 0.0;
	/**
	 * Copied from the level into each ship by resetSpaceShip.
	 */
	protected float damageFactor;

	protected StationarySprite background;
	protected StationarySprite playfieldFaderSprite;
	protected RenderableCollection playfield;
	/**
	 * The four wall faces are playfield coordinates, not wall objects. Because the view is
	 * landscape, x runs between bottom and top, and y runs between right (negative) and left
	 * (positive).
	 */
	protected float left;
	protected Wall leftWall;
	protected float bottom;
	protected Wall bottomWall;
	protected float right;
	protected Wall rightWall;
	protected float top;
	protected Wall topWall;
	protected int numSpaceShips;
	protected SpaceShip[] spaceShips;
	protected DamageMeter[] damageMeters;
	protected Achievements achievements;
	protected NeonHum neonHum;
	/**
	 * Updated only on tall screens when no tutorial runs. This class never assigns it, so it must
	 * be set before sceneUpdateScene reaches that branch.
	 */
	TimerLabel timeNoDamageLabel;

	protected BitmapFont font;
	protected StationaryBitmapFontLabel statusLabel;
	protected StationaryBitmapFontLabel miniStatusLabel;
	
	protected int soundIdTargetOn;
	protected int soundIdTargetOff;
	protected int soundIdSpaceshipWall;
	protected int soundIdSpaceshipMeteor;
	protected int soundIdSpaceshipOther;
	protected int soundIdMeteorMeteor;
	protected int soundIdMeteorOther;
	protected int soundIdMeteorWall;
	protected int soundIdOtherOther;
	protected int soundIdOtherWall;
	protected int soundIdShockwave;
	protected int soundIdExplosion;
	protected int soundIdEngineHiss;
	protected int soundIdEngineRoar;
	
	protected int sourceIdExplosion;
	
	protected Explosion explosion;
	protected int gameMode;
    
	/**
	 * maxX and maxY give the scene bounds reported by getBounds. The playable sizes place the
	 * walls.
	 */
	protected float maxX = 160.0f;
	protected float maxY = 240.0f;
	protected float playableMaxX = 160.0f;
	protected float playableMaxY = 240.0f;
	
	/**
	 * Screen-dependent shift copied into every wall, sprite, label and actor, so physics runs in
	 * unshifted coordinates and only drawing is moved.
	 */
	protected float xoffset = 0.0f;
	protected float yoffset = 0.0f;
	
	/**
	 * Draws only the non-ship actors, from index numSpaceShips on, stamping its own alpha onto
	 * each. Ships are added to the animation separately in setupScene, so this collection lets the
	 * animation fade the other actors as one group.
	 */
	protected class ActorsCollection implements Renderable {
		public ActorsCollection() { }
		@Override
		public void render() {
			// Each actor's alpha is overwritten on every render, so alpha set directly on these
			// actors does not survive here.
			for (int i=numSpaceShips; i<numActors; i++) {
				actors[i].setAlpha(alpha);
				actors[i].render();
			}
		}
		@Override
		public Rectangle getBounds() { return new Rectangle(); }
		@Override
		public void setFlipbookFrame(int frame) { }
		@Override
		public float getAlpha() { return alpha; }
		@Override
		public void setAlpha(float inAlpha) { alpha = inAlpha; }
		private String name;
		@Override
		public void setName(String inName) { name = inName; }
		@Override
		public String getName() { return name; }
		public float alpha = 1.0f;
	}
	
	
	public enum CurrentTutorial {
		CurrentTutorialNone,
		CurrentTutorial1,
		CurrentTutorialObject,
		CurrentTutorialAvoidMeteors,
		CurrentTutorialHoldLikeBook,
		CurrentTutorialTrySteering,
		CurrentTutorialReadyToPlay,
		CurrentTutorial3,
		CurrentTutorial4,
		CurrentTutorialToggleMode,
		CurrentTutorial5,
		CurrentTutorialFinalHowToPlay,
	}
	
	public CurrentTutorial currentTutorial = CurrentTutorial.CurrentTutorialNone;
	
	/**
	 * Only fields that need no textures or level data are set up here. Textures, walls and ships
	 * wait for setupScene.
	 */
	public PlayGameScene() {
		// A wide screen gets a horizontal offset and a tall screen a vertical one, never both.
		if (gameController.isWideScreen()) {
			xoffset = 9;
		} else if (gameController.isTallScreen()) {
			yoffset = 44;
		}
		playableMaxX = 160;
		playableMaxY = 240;
		
		actorsCollection = new ActorsCollection();
		
		soundOn = true;
		// Seeded from the clock, so actor placement differs on each run.
		random = new Random(System.currentTimeMillis());
		// Scratch vectors that physicsEngine reuses on every frame, so the solver creates no Vec2
		// objects while running.
		physAccum = new Vec2();
		newPos = new Vec2();
		vn1 = new Vec2();
		vn2 = new Vec2();
		normal = new Vec2();
		vt1 = new Vec2();
		vt2 = new Vec2();
		newv1 = new Vec2();
		newv2 = new Vec2();
		// Collision lists for one physics pass. Ten slots bound how many simultaneous collisions
		// one pass can record.
		wallOrActor1 = new Actor[10];
		actor2 = new Actor[10];
		soundManager = new SoundManager();
		
		tutorialCollection = new RenderableCollection();
		
		collisionEventQueue = new CollisionEventQueue();
		speedQueue = new SpeedQueue();
	}
	
	@Override
	public void setupScene() {

		TextureManager textureManager = TextureManager.sharedTextureManager();

		Texture wallTexture;
		Texture wallNeonTexture;
		wallTexture = textureManager.getTexture("LeftWall.png");
		wallNeonTexture = textureManager.getTexture("LeftWallNeon.png");
		// Worked with the defaults (160 by 240, wall 10, score area 30): left = 230. The left wall
		// spans x from -160 to 130 and y from 230 to 240.
		left = playableMaxY - WALL_THICKNESS;
		leftWall = new Wall(-playableMaxX, left, playableMaxX - SCORE_AREA_THICKNESS, playableMaxY);
		leftWall.redirect = new Vec2(1,-1);
		leftWall.setTexture(wallTexture);
		leftWall.setNeonTexture(wallNeonTexture, false);
		leftWall.xoffset = xoffset;
		leftWall.yoffset = yoffset;
		wallTexture = textureManager.getTexture("RightWall.png");
		wallNeonTexture = textureManager.getTexture("RightWallNeon.png");
		// right = -230. This wall spans y from -240 to -230 over the same x range as the left
		// wall.
		right = -playableMaxY + WALL_THICKNESS;
		rightWall = new Wall(-playableMaxX, -playableMaxY, playableMaxX - SCORE_AREA_THICKNESS, right);
		rightWall.redirect = new Vec2(1,-1);
		rightWall.setTexture(wallTexture);
		rightWall.setNeonTexture(wallNeonTexture, false);
		rightWall.xoffset = xoffset;
		rightWall.yoffset = yoffset;
		wallTexture = textureManager.getTexture("TopWall.png");
		wallNeonTexture = textureManager.getTexture("TopWallNeon.png");
		// top = 160 - 30 - 10 = 120. The top wall is 10 units thick in x (120 to 130) and spans y
		// between right and left.
		top = playableMaxX - SCORE_AREA_THICKNESS - WALL_THICKNESS;
		topWall = new Wall(top, right, top + WALL_THICKNESS, left);
		topWall.redirect = new Vec2(-1,1);
		topWall.setLandscape(true);
		topWall.setTexture(wallTexture);
		topWall.setNeonTexture(wallNeonTexture, true);
		topWall.xoffset = xoffset;
		topWall.yoffset = yoffset;
		wallTexture = textureManager.getTexture("BottomWall.png");
		wallNeonTexture = textureManager.getTexture("BottomWallNeon.png");
		// bottom = -150. The bottom wall covers x from -160 to -150. The score area lies above the
		// top wall, between 130 and 160.
		bottom = -playableMaxX + WALL_THICKNESS;
		bottomWall = new Wall(-playableMaxX, right, bottom, left);
		bottomWall.redirect = new Vec2(-1,1);
		bottomWall.setLandscape(true);
		bottomWall.setTexture(wallTexture);
		bottomWall.setNeonTexture(wallNeonTexture, true);
		bottomWall.xoffset = xoffset;
		bottomWall.yoffset = yoffset;
		 
		// The background and the fader sprite cover exactly the interior between the four wall
		// faces, shifted by the screen offsets.
		background = new StationarySprite(bottom + xoffset, right + yoffset, top + xoffset, left + yoffset);
		background.setLandscape(false);
		background.setColor(Constants.OUTER_SPACE_COLOR);
		
		starfield = new StarField();
		// Wide screens get smaller stars. Each of the 400 stars is placed within the background's
		// bounds.
		if (gameController.isWideScreen()) {
			starfield.setSize(0.5);
		} else {
			starfield.setSize(1.0);
		}
		starfield.createStars(400, background.getBounds());
		
		// Draw order puts the background behind the walls. becomeActive rebuilds this list,
		// inserting the starfield when the classic background is off.
		playfield = new RenderableCollection();
		playfield.addRenderable(background);
		playfield.addRenderable(leftWall);
		playfield.addRenderable(rightWall);
		playfield.addRenderable(topWall);
		playfield.addRenderable(bottomWall);
		
		font = gameController.font;
		// The second argument appears to be a capacity: 32 here and 16 for the mini label. Both
		// labels start fully transparent until an animation fades them in.
		statusLabel = new StationaryBitmapFontLabel(font, 8*4);
		statusLabel.setLandscape(true);
		statusLabel.setColor(Constants.TEXT_COLOR);
		statusLabel.alpha = 0.0f;
		statusLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
		statusLabel.setOrigin(20 + xoffset, 0 + yoffset);

		miniStatusLabel = new StationaryBitmapFontLabel(font, 4*4);
		miniStatusLabel.setLandscape(true);
		miniStatusLabel.setColor(Constants.TEXT_COLOR);
		miniStatusLabel.alpha = 0.0f;
		miniStatusLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
		miniStatusLabel.setOrigin(-12 + xoffset - 4.0f, 0 + yoffset);
		
		// The subclass decides how many ships there are. Each ship gets its player number and its
		// own damage meter.
		numSpaceShips = getNumSpaceShips();
		spaceShips = new SpaceShip[numSpaceShips];
		damageMeters = new DamageMeter[numSpaceShips];
		for (int i=0; i<numSpaceShips; i++) {
			spaceShips[i] = new SpaceShip();
			spaceShips[i].setPlayer(i);
			damageMeters[i] = new DamageMeter(spaceShips[i]);
			spaceShips[i].xoffset = xoffset;
			spaceShips[i].yoffset = yoffset;
		}
		
		playfieldFaderSprite = new StationarySprite(bottom + xoffset, right + yoffset, top + xoffset, left + yoffset);
		playfieldFaderSprite.setLandscape(false);
		playfieldFaderSprite.setColor(Constants.OUTER_SPACE_COLOR);	// texture or plain color is chosen in becomeActive
		
		// Runs after the ships and meters exist, so the subclass's score area can refer to them.
		setupScoreArea();
		
		explosion = new Explosion();
		explosion.xoffset = xoffset;
		explosion.yoffset = yoffset;
		
		// The animation starts with the playfield, the non-ship actors and then the ships, so
		// ships draw over the other actors.
		animation = new Animation(this);
		animation.addRenderable(playfield);
		animation.addRenderable(actorsCollection);
		for (int i=0; i<numSpaceShips; i++) {
			animation.addRenderable(spaceShips[i]);
		}
	}
	
	/**
	 * Must run after setupScene, because it hands the sound manager to the ships. If startup
	 * fails, no ids are loaded and neonHum stays null, while becomeActive and other methods still
	 * use neonHum.
	 */
	public void setupSound() {
		Context context = gameController.context;
		AssetManager assetManager = context.getAssets();

		boolean success = soundManager.startup();
		if (!success) {
			Log.e("SpaceCarom", "SoundManager failed to startup");
		} else {
			soundIdTargetOn = soundManager.loadSound(assetManager, "target_on.wav");
			soundIdTargetOff = soundManager.loadSound(assetManager, "target_off.wav");
			soundIdSpaceshipWall = soundManager.loadSound(assetManager, "spaceship_wall.wav");
			soundIdSpaceshipMeteor = soundManager.loadSound(assetManager, "spaceship_meteor.wav");
			soundIdSpaceshipOther = soundManager.loadSound(assetManager, "spaceship_other.wav");
			soundIdMeteorMeteor = soundManager.loadSound(assetManager, "meteor_meteor.wav");
			soundIdMeteorOther = soundManager.loadSound(assetManager, "meteor_other.wav");
			soundIdMeteorWall = soundManager.loadSound(assetManager, "meteor_wall.wav");
			soundIdOtherOther = soundManager.loadSound(assetManager, "other_other.wav");
			soundIdOtherWall = soundManager.loadSound(assetManager, "other_wall.wav");
			soundIdShockwave = soundManager.loadSound(assetManager, "shockwave.wav");
	        soundIdExplosion = soundManager.loadSound(assetManager, "explosion.wav");
	        soundIdEngineHiss = soundManager.loadSound(assetManager, "engine_hiss.wav");
	        soundIdEngineRoar = soundManager.loadSound(assetManager, "engine_roar.wav");
	        
			for (int i=0; i<numSpaceShips; i++) {
				spaceShips[i].setSoundManager(soundManager);
				spaceShips[i].setSoundIdEngineHiss(soundIdEngineHiss);
				spaceShips[i].setSoundIdEngineRoar(soundIdEngineRoar);
			}
			// A dedicated source keeps the explosion sound on its own channel, which
			// startSpaceShipBlowUpAnimation plays through.
			sourceIdExplosion = soundManager.getDedicatedSource();
			
			neonHum = new NeonHum(soundManager, assetManager);
		}
	}
	
	/**
	 * Reaches targets only if they already exist, so it has full effect only after setupLevel has
	 * allocated them. The speed queue is shared with the achievements as well.
	 */
	public void setAchievements(Achievements inAchieve) {
		achievements = inAchieve;
		achievements.setSpeedQueue(speedQueue);
		for (int i=0; i<numSpaceShips; i++) {
			spaceShips[i].setAchievements(inAchieve);
		}
		for (int i=0; i<numTargets; i++) {
			targets[i].setAchievements(inAchieve);
		}
	}
	
	/**
	 * Rebuilds both arrays from the current counts, then places the ships back in their slots and
	 * resets them. All other slots stay null until allocateActor fills them.
	 */
	public void allocateActors() {
		
		numActors = numSpaceShips + numTargets + numMeteors + numNeutralizers + numChasers;
		actors = new Actor[numActors];
		targets = new Target[numTargets];
		
		for (int i=0; i<numSpaceShips; i++) {
			actors[i] = spaceShips[i];
			resetSpaceShip(i);
		}
	}
	
	/**
	 * Chooses the actor type by which contiguous index block i falls in. Example with 1 ship, 2
	 * targets, 3 meteors, 1 neutralizer and 1 chaser: index 0 is the ship, 1–2 are targets, 3–5
	 * meteors, 6 the neutralizer and 7 the chaser. Any index past the neutralizers becomes a
	 * chaser.
	 */
	public void allocateActor(int i) {
		// Targets are kept in two places: the targets array (offset by numSpaceShips) and actors.
		// Target names count from 0, while other names use the actor index.
		if (i < (numTargets + numSpaceShips)) {
			targets[i-numSpaceShips] = new Target(toggleMode);
			actors[i] = targets[i - numSpaceShips];
			actors[i].setName("Target" + (i - numSpaceShips));
		} else if (i < (numTargets + numMeteors + numSpaceShips)) {
			actors[i] = new Meteor(i);
			// Sizes run from smallest to full over the meteors; a lone meteor keeps its full size.
			if (numMeteors > 1)
				((Meteor)actors[i]).setSize(Functions.inverse_lerp(0.0f, numMeteors - 1, i - numTargets - numSpaceShips));
			actors[i].setName("Meteor" + i);
		} else if (i < (numTargets + numMeteors + numNeutralizers + numSpaceShips)) {
			actors[i] = new Neutralizer();
			actors[i].setName("Neutralizer" + i);
		} else {
			// Every chaser pursues the first ship only.
			actors[i] = new Chaser(spaceShips[0]);
			((Chaser)actors[i]).setBlinkerColor(gameController.getPlayerColors().getBlinkerColor());
			actors[i].setName("Chaser" + i);
		}
		actors[i].xoffset = xoffset;
		actors[i].yoffset = yoffset;
	}
	
	/**
	 * Puts the ship halfway between bottom and top (with the defaults, x = 0.5 × (120 − 150) =
	 * −15) and at y = 0, with no velocity.
	 */
	public void resetSpaceShip(int i) {
		spaceShips[i].position.x = 0.5 * (top + bottom);
		spaceShips[i].position.y = 0.0;
		spaceShips[i].velocity.y = 0.0;
		spaceShips[i].velocity.x = 0.0;
		spaceShips[i].resetEngineAngle();
		spaceShips[i].damageFactor = damageFactor;
	}
	
	/**
	 * Linear scan that stops at the first actor whose name matches exactly. It returns null when
	 * nothing matches or no actors exist.
	 */
	public Actor getActorByName(String inName) {
		Actor result = null;
		for (int i=0; result==null && i<numActors; i++) {
			if (actors[i].getName().equals(inName))  result = actors[i];
		}
		return result;
	}
	
	/**
	 * Per-level entry point: it copies the level's counts and settings, allocates and scatters the
	 * actors, adds an optional shockwave, then calls the subclass hook.
	 */
	public void setupLevel(Level level) {
		numTargets = level.targets;
		numMeteors = level.meteors;
		numNeutralizers = level.neutralizers;
		numChasers = level.chasers;
		numActors = numSpaceShips + numTargets + numMeteors + numNeutralizers + numChasers;
		
		toggleMode = level.toggleMode;
		
		damageFactor = level.damageFactor;
		
		// allocateActors resets the ships before other actors are placed, so isTouching measures
		// clearances against the ships' start position.
		allocateActors();
		
		// Each actor is placed right after it is allocated. isTouching only compares against lower
		// indices, so placement must go in index order.
		for (int i=numSpaceShips; i<numActors; i++) {
			allocateActor(i);
			// Random spots are drawn again until the actor is clear of the ships and of every
			// actor already placed.
			do {
				if (i < (numTargets + numSpaceShips)) {
					// Positions stay 5 units inside the walls plus the actor's radius. With the
					// defaults and radius r, x lies between −145 + r and 115 − r.
					actors[i].position.x = Functions.lerp(bottom + actors[i].radius + 5.0, top - actors[i].radius - 5.0, random.nextDouble());

					// alternate targets between the two ends of the playfield
					if (i % 2 == 0) {
						actors[i].position.y = Functions.lerp(right + actors[i].radius + 5.0, -120.0, random.nextDouble());
					} else {
						actors[i].position.y = Functions.lerp(120.0, left - actors[i].radius - 5.0, random.nextDouble());
					}
				} else {
					actors[i].position.x = Functions.lerp(bottom + actors[i].radius + 5.0, top - actors[i].radius - 5.0, random.nextDouble());
					actors[i].position.y = Functions.lerp(right + actors[i].radius + 5.0, left - actors[i].radius - 5.0, random.nextDouble());
				}
			} while (isTouching(actors[i], i));
			// A zero-length update, presumably so the actor's derived state matches its new
			// position before the first frame.
			actors[i].update(0.0);
		}
		
		frictionFactor = 0.05;
		
		// The single shockwave is centred on the first ship's position. physicsEngine drops the
		// array once it is spent.
		if (level.shockwave) {
			shockwaves = new Shockwave[1];
			shockwaves[0] = new Shockwave(spaceShips[0].position);
			shockwaves[0].setOffsets(xoffset, yoffset);
		}
		
		postSetupLevel();
	}
	
	/**
	 * Called from setupLevel
	 */
	abstract protected void postSetupLevel();
	
	/**
	 * Only actors from index numSpaceShips up to, but not including, count are checked against.
	 * Ships are treated as a fixed 40-unit keep-out radius, whatever their size. Other actors must
	 * keep a 3-unit gap beyond the sum of their radii.
	 */
	protected boolean isTouching(Actor thisActor, int count) {
		boolean touching;
		touching = false;
		for (int i=0; i<numSpaceShips; i++) {
			if (thisActor.position.minus(spaceShips[i].position).length() < 40.0) touching = true;
		}
		for (int i=numSpaceShips; i<count; i++) {
			if (thisActor.position.minus(actors[i].position).length() < thisActor.radius + actors[i].radius + 3.0) {
				touching = true;
			}
		}
		return touching;
	}

	@Override
	public void becomeActive() {
		// Sound counts as on only when the master volume is above zero, and the later start and
		// stop calls depend on this flag. This method needs neonHum to exist, so setupSound must
		// have succeeded.
		soundOn = gameController.masterVolume > 0.0f;
		neonHum.volume = 1.0;
		neonHum.currentVolume = 0.0;
		// The hum starts silent at current volume 0 and can reach at most 5% of the ambient volume
		// setting.
		neonHum.maxVolume = gameController.relativeAmbientVolume * 0.05f;
		if (soundOn) {
			neonHum.startSound();
		}
		leftWall.reset();
		rightWall.reset();
		topWall.reset();
		bottomWall.reset();
		
		starfield.setTexture(TextureManager.sharedTextureManager().getTexture("star.png"));
		// Both branches rebuild the playfield list so that switching the background option between
		// activations takes effect. Only the non-classic branch adds the starfield.
		if (gameController.useClassicBackground) {
			background.setColor(1,1,1);	// don't use background color
			background.setTextureTiled(gameController.backgroundTexture, Constants.BACKGROUND_SIZE, Constants.BACKGROUND_SIZE);
			playfieldFaderSprite.setColor(1,1,1);	// don't use background color
			playfieldFaderSprite.setTextureTiled(gameController.backgroundTexture, Constants.BACKGROUND_SIZE, Constants.BACKGROUND_SIZE);
			playfield.clearAllRenderables();
			playfield.addRenderable(background);
			playfield.addRenderable(leftWall);
			playfield.addRenderable(rightWall);
			playfield.addRenderable(topWall);
			playfield.addRenderable(bottomWall);
		} else {
			background.setColor(Constants.OUTER_SPACE_COLOR);
			background.unsetTexture();
			playfieldFaderSprite.unsetTexture();
			playfieldFaderSprite.setColor(0,0,0);
			playfield.clearAllRenderables();
			playfield.addRenderable(background);
			playfield.addRenderable(starfield);
			playfield.addRenderable(leftWall);
			playfield.addRenderable(rightWall);
			playfield.addRenderable(topWall);
			playfield.addRenderable(bottomWall);
		}
		
		gameSpecificBecomeActive();
	}
	
	abstract public void gameSpecificBecomeActive();
	
	/**
	 * Stops ship and hum sounds only if they were started, which depends on soundOn as set in
	 * becomeActive.
	 */
	@Override
	public void becomeInactive() {
		gameController.unloadCalibrationTextures();
		if (soundOn) {
			for (int i=0; i<numSpaceShips; i++) {
				spaceShips[i].stopSound();
			}
			neonHum.stopSound();
		}
	}
	
	/**
	 * Chooses one update path per frame by mode. The neon hum is updated on every path.
	 */
	@Override
	public void sceneUpdateScene(double timeInterval) {	
		if (gameController.isTallScreen() && (currentTutorial == CurrentTutorial.CurrentTutorialNone)) {
			timeNoDamageLabel.setTime(achievements.getTimeNoDamage(), false);
			timeNoDamageLabel.update(timeInterval);
		}
		
		// In play, subclass logic (where physics is expected to run) moves the actors, then the
		// walls' blinking is advanced.
		if (mode == PlayGameSceneMode.Play) {	
			updatePlayMode(timeInterval);
			updateWalls(timeInterval);
		} else if (mode == PlayGameSceneMode.SpaceShipBlowUp) {
			explosion.update(timeInterval);
			if (soundOn) {
				animation.update(timeInterval);
			}
			if (explosion.isSpent()) {
				animationFinished(mode);
			}
		} else if (currentTutorial != CurrentTutorial.CurrentTutorialNone) {
			updatePlayMode(timeInterval);
		} else {
			animation.update(timeInterval);
		}
		
		neonHum.update(timeInterval);
	}

	abstract protected void updatePlayMode(double timeInterval);

	/**
	 * Play mode draws the playfield, every actor (ships included) and the shockwaves directly. All
	 * other modes draw whatever the animation holds. The banner and the letterbox are drawn last,
	 * on top.
	 */
	@Override
	public void render() {	
		
		if (mode != PlayGameSceneMode.Play) {
			animation.render();
		} else {
			playfield.render();
			for(int i=0; i<numActors; i++) {
				actors[i].render();
			}
			if (shockwaves != null) {
				for (int i=0; i<shockwaves.length; i++) {
					shockwaves[i].render();
				}
			}
		}
		achievementBanner.render();
		outerLetterbox.render();
	}
	
	// scene overrides
	@Override
	public void setFlipbookFrame(int frame) { }
	@Override
	public void setAlpha(float alpha) { }
	@Override
	public float getAlpha() { return 1.0f; }

	/**
	 * Scene bounds are centred on the origin: ±160 by ±240 with the defaults.
	 */
	@Override
	public Rectangle getBounds() {
		return new Rectangle(-maxX, -maxY, maxX, maxY);
	}
	
	/**
	 * Sets both gameMode and mode. Entering Play readies the ships and turns off the animation.
	 * Leaving Play restores steady, fully lit walls and silences the ships before the
	 * mode-specific handling runs.
	 */
	public void setMode(int newMode) {
		gameMode = newMode;
		mode = newMode;
		
		if (mode == PlayGameSceneMode.Play) {
			// Walls blink only on levels with toggle mode. updateWalls advances that blinking.
			if (toggleMode) {
				leftWall.blinking = true;
				rightWall.blinking = true;
				topWall.blinking = true;
				bottomWall.blinking = true;
			}
			startSound();
			for (int i=0; i<numSpaceShips; i++) {
				spaceShips[i].active = true;
				spaceShips[i].tutorial = false;
			}
			animation.setActive(false);
			// currentTime restarts at zero on each entry to Play.
			currentTime = 0.0;
		} else {
			leftWall.blinking = false;
			rightWall.blinking = false;
			topWall.blinking = false;
			bottomWall.blinking = false;
			leftWall.neonAlpha = 1.0f;
			rightWall.neonAlpha = 1.0f;
			topWall.neonAlpha = 1.0f;
			bottomWall.neonAlpha = 1.0f;
			if (soundOn) {
				for (int i=0; i<numSpaceShips; i++) {
					spaceShips[i].stopSound();
				}
			}
			
			// The subclass may take over any mode by returning true. FadeUp gets no default action
			// here, and only LevelLabelFadeDown and GameOver start a built-in animation.
			if (!setGameSpecificMode(newMode) && newMode != PlayGameSceneMode.FadeUp) {
				if (newMode == PlayGameSceneMode.LevelLabelFadeDown) {
					startLevelLabelFadeDownAnimation();
				} else if (newMode == PlayGameSceneMode.GameOver) {
					startGameOverAnimation();
				}
			}
		}
	}
	
	/**
	 * Lets subclasses handle a mode change. Return true to skip default handling.
	 * @param newMode
	 */
	protected abstract boolean setGameSpecificMode(int newMode);
	
	protected abstract int getNumSpaceShips();

	protected boolean toggleMode;

	protected double currentTime;

	/**
	 * Removes touch handling and earlier avars, hides the first ship, then plays the explosion for
	 * a total animation length of 1.0 + 1.25 = 2.25 seconds. It sets mode directly instead of
	 * going through setMode.
	 */
	public void startSpaceShipBlowUpAnimation(SpaceShip spaceShip1, SpaceShip spaceShip2) {
		clearAllTouchables();
		animation.clearAllAvars();

		spaceShip1.alpha = 0.0f;
		double explodeDuration = 1.25;
		// The explosion starts at the ship's position and is oriented by its engine angle.
		explosion.startAnimating(spaceShip1.position, (float)spaceShip1.getEngineAngle());
		animation.addRenderable(explosion);
		
		double duration;
		duration = 1.0 + explodeDuration;
		animation.setDuration(duration);
		
		mode = PlayGameSceneMode.SpaceShipBlowUp;
		animation.setCallbackId(mode);
		
		// With sound on, the explosion plays on its dedicated source, and the neon hum fades from
		// its current volume to 0 by 1.25 − 0.75 = 0.5 seconds.
		if (soundOn) {
			soundManager.playSoundWithSourceId(soundIdExplosion, gameController.expMasterVolume * 1.0f, 1.0f, (float)(-spaceShip1.position.y), sourceIdExplosion);
			NeonHum.VolumeAvar volAvar = neonHum.new VolumeAvar();
			volAvar.clearAllKeyframes();
			volAvar.newKeyframeWithCurrentValue(0.0);
			volAvar.newKeyframe(explodeDuration - 0.75, 0.0);
			animation.addAvar(volAvar);
		}
		
		animation.startAnimation();
	}
	
	protected RenderableCollection tutorialCollection;

	/**
	 * Timeline: the label fades in from 0 to 0.5 s and holds until 3.5 s. The fader then covers
	 * the scene from 3.5 to 4.5 s, when the GameOver callback fires.
	 */
	public void startGameOverAnimation() {
		clearAllTouchables();
		animation.clearAllAvars();
		
		statusLabel.setText(getGameOverLabel());
		animation.addRenderable(statusLabel);
		
		double duration;
		Avar avar;
		
		double gameOverFadeUpStart;
		double gameOverFadeUpDuration;
		double gameOverHoldStart;
		double gameOverHoldDuration;
		double gameOverFadeDownStart;
		double gameOverFadeDownDuration;
		
		gameOverFadeUpStart = 0.0;
		gameOverFadeUpDuration = 0.5;
		gameOverHoldStart = gameOverFadeUpStart + gameOverFadeUpDuration;
		gameOverHoldDuration = 3.0;
		gameOverFadeDownStart = gameOverHoldStart + gameOverHoldDuration;
		gameOverFadeDownDuration = 1.0;
		
		duration = gameOverFadeDownStart + gameOverFadeDownDuration;
		
		avar = statusLabel.new AlphaAvar();
		avar.clearAllKeyframes();
		avar.newKeyframe(gameOverFadeUpStart, 0.0);
		avar.newKeyframe(gameOverFadeUpStart + gameOverFadeUpDuration, 1.0);
		animation.addAvar(avar);
		
		// faderSprite is fully opaque at the end, so the scene ends on a blank screen.
		avar = faderSprite.new AlphaAvar();
		avar.clearAllKeyframes();
		avar.newKeyframe(gameOverFadeDownStart, 0.0);
		avar.newKeyframe(gameOverFadeDownStart + gameOverFadeDownDuration, 1.0);
		animation.addAvar(avar);
		
		animation.addRenderable(faderSprite);
		
		animation.setDuration(duration);
		
		animation.setCallbackId(PlayGameSceneMode.GameOver);
		mode = PlayGameSceneMode.GameOver;
		animation.startAnimation();
	}

	/**
	 * Touchables are only disabled here, not cleared. The label is fully in at 0.15 s, the fader
	 * runs from 0.25 to 1.25 s, and the Paused callback then pauses the game.
	 */
	public void startPausedAnimation() {
		setEnabledAllTouchables(false);
		
		statusLabel.setText("paused");
		// Adjusts spacing in the "paused" text. The mini label is emptied so it shows nothing.
		statusLabel.kern(1, -8.0f);
		miniStatusLabel.setText("");
		
		animation.clearAllAvars();

		animation.addRenderable(statusLabel);
		
		float pausedFadeUp;
		float pausedFadeDown;
		float pausedFadeDownDuration;
		float duration;
		
		pausedFadeUp = 0.15f;
		pausedFadeDown = pausedFadeUp + 0.1f;
		pausedFadeDownDuration = 1.0f;
		duration = pausedFadeDown + pausedFadeDownDuration;
		
		Avar avar;

		avar = statusLabel.new AlphaAvar();
		avar.clearAllKeyframes();
		avar.newKeyframe(0.0f, 0.0f);
		avar.newKeyframe(pausedFadeUp, 1.0f);
		animation.addAvar(avar);
		
		avar = faderSprite.new AlphaAvar();
		avar.newKeyframe(pausedFadeDown, 0.0f);
		avar.newKeyframe(pausedFadeDown + pausedFadeDownDuration, 1.0f);
		animation.addAvar(avar);
		animation.addRenderable(faderSprite);
		
		// With sound on, the hum fades from its current volume to silence over the first 0.5
		// seconds.
		if (soundOn) {
			NeonHum.VolumeAvar volAvar = neonHum.new VolumeAvar();
			volAvar.clearAllKeyframes();
			volAvar.newKeyframeWithCurrentValue(0.0);
			volAvar.newKeyframe(0.5, 0.0);
			animation.addAvar(volAvar);
		}
		
		animation.setDuration(duration);
		
		animation.setCallbackId(PlayGameSceneMode.Paused);
		mode = PlayGameSceneMode.Paused;
		animation.startAnimation();
	}
	
	public void startLevelLabelFadeDownAnimation() {
		startLevelLabelFadeDownAnimation(0.25);
	}
	
	/**
	 * With the default delay of 0.25: both labels stay fully visible until 0.25 s and reach zero
	 * at 0.45 s. Over the same span the hum rises from silence to full volume, and the callback
	 * then switches to Play.
	 */
	public void startLevelLabelFadeDownAnimation(double delay) {
		float labelFadeDownStart = (float) delay;
		float labelFadeDownDuration = 0.2f;
		float duration = labelFadeDownStart + labelFadeDownDuration;
		animation.clearAllAvars();
		
		Avar avar;
		
		avar = statusLabel.new AlphaAvar();
		avar.newKeyframe(0.0f, 1.0f);		// reset
		avar.newKeyframe(delay,  1.0f);
		avar.newKeyframe(duration, 0.0);
		animation.addAvar(avar);
		
		avar = miniStatusLabel.new AlphaAvar();
		avar.newKeyframe(0.0f, 1.0f);		// reset
		avar.newKeyframe(delay,  1.0f);
		avar.newKeyframe(duration, 0.0);
		animation.addAvar(avar);

		// The hum is reset before the fade-in so that it starts again from silence.
		if (soundOn) {
			neonHum.reset();
			NeonHum.VolumeAvar volAvar = neonHum.new VolumeAvar();
			volAvar.clearAllKeyframes();
			volAvar.newKeyframe(0.0, 0.0);
			volAvar.newKeyframe(delay, 0.0);
			volAvar.newKeyframe(duration, 1.0);
			animation.addAvar(volAvar);
		}
		
		animation.setDuration(duration);
		
		animation.setCallbackId(PlayGameSceneMode.LevelLabelFadeDown);
		mode = PlayGameSceneMode.LevelLabelFadeDown;
		animation.startAnimation();
	}
	
	/**
	 * Leaves only the playfield in the animation and throws away any queued collision events. It
	 * suits use before a new overlay sequence starts.
	 */
	public void prepareUnderlyingPlayfield() {
		animation.clearAllRenderables();
		animation.addRenderable(playfield);
		collisionEventQueue.clear();
	}

	abstract protected void setupScoreArea();
	
	protected abstract String getFadeUpLabel();
	protected abstract String getFadeUpMiniLabel();
	protected abstract String getGameOverLabel();

	/**
	 * Lets subclasses finish their own animations. Return true to skip default handling.
	 */
	protected abstract boolean gameSpecificAnimationFinished(int id);
	
	/**
	 * Each mode's animation reports here with its id. The subclass gets the first chance, and
	 * returning true suppresses the default transitions below.
	 */
	@Override
	public void sceneAnimationFinished(int id) {
		
		if (!gameSpecificAnimationFinished(id)) {
			switch (id) {
			// The fader is removed so that the level-label fade shows the playfield beneath.
			case PlayGameSceneMode.FadeUp:
				animation.removeRenderable(faderSprite);
				setMode(PlayGameSceneMode.LevelLabelFadeDown);
				break;
			// After the paused fade finishes, the scene deactivates itself (stopping sounds) and
			// hands control to the controller's pause handling.
			case PlayGameSceneMode.Paused:
				animation.removeRenderable(statusLabel);
				animation.removeRenderable(faderSprite);
				becomeInactive();
				gameController.pauseGame();
				break;
			// Ship sounds are reset while the labels are removed, before setMode(Play) starts them
			// again.
			case PlayGameSceneMode.LevelLabelFadeDown:
				animation.removeRenderable(statusLabel);
				animation.removeRenderable(miniStatusLabel);
				if (soundOn) {
					for (int i=0; i<numSpaceShips; i++) {
						spaceShips[i].resetSound();
					}
				}
				setMode(PlayGameSceneMode.Play);
				break;
			// The explosion is removed and the hum silenced before the game-over sequence starts.
			// GameOver's own completion has no default handling.
			case PlayGameSceneMode.SpaceShipBlowUp:
				animation.removeRenderable(explosion);
				if (soundOn) {
					neonHum.stopSound();
				}
				setMode(PlayGameSceneMode.GameOver);
				break;
			default:
				break;
			}
		}
	}
	
	protected Random random;
	
	/**
	 * Scratch vectors and counters shared by the physics and sound methods. They carry nothing
	 * between frames, and concurrent calls would overwrite each other.
	 */
	private Vec2 physAccum;
	private Vec2 newPos;
	private Vec2 vn1;
	private Vec2 vn2;
	private Vec2 normal;
	private Vec2 vt1;
	private Vec2 vt2;
	private Vec2 newv1;
	private Vec2 newv2;

	private int index;
	private int otherIndex;
	
	double thisFraction;
	
	double radii;
	double radiiSquared;
	double length;
	
	/**
	 * Negative tolerance for collision fractions, so that a contact found slightly before the
	 * start of the step still counts. Advancing by such a fraction moves actors back a little.
	 */
	private final static double PLAY_GAME_EPSILON = -0.008;
	private Actor[] wallOrActor1;
	private Actor[] actor2;
	
	int collisionsOccurred;
	float mass1;
	float mass2;
	double normalSpeed1;
	double normalSpeed2;
	double speed;
	double radius;
	double timeIntervalFraction;

	private int totalCollisions;
	
	/**
	 * Moves every actor by timeInterval. Shockwaves push the non-ship actors first, then each
	 * actor updates and loses speed to friction, and then repeated passes resolve collisions. Each
	 * pass finds the earliest collision in the remaining time, moves everyone to that moment,
	 * resolves it and repeats on what is left. The loop ends when a pass finds no collision.
	 */
	public void physicsEngine(double timeInterval) {
		totalCollisions = 0;
		if (shockwaves != null) {
			// The shockwave sound fires only on the frame the first shockwave reports that it is
			// starting.
			if (soundOn && shockwaves[0].isStarting()) {
				soundManager.playSound(soundIdShockwave, gameController.expMasterVolume * 0.4f, 1.0f, 0.0f);
			}
			for (index=0; index<shockwaves.length; index++) {
				shockwaves[index].update(timeInterval);
			}
			// Ships, at indices below numSpaceShips, are not pushed by shockwaves. Each other
			// actor gets the sum of the pushes from all shockwaves.
			for (index=numSpaceShips; index<numActors; index++) {
				physAccum.set(0.0);
				for (otherIndex=0; otherIndex<shockwaves.length; otherIndex++) {
					physAccum.plusEquals(shockwaves[otherIndex].affectActor(actors[index]));
				}
				actors[index].velocity.plusEquals(physAccum);
			}
			
			// The whole array is dropped once the first shockwave is spent, which is safe here
			// because setupLevel creates only one.
			if (shockwaves[0].isSpent()) {
				shockwaves = null;
			}
		}
		
		for (index=0; index<numActors; index++) {
			actors[index].update(timeInterval);
			
			// Friction removes frictionFactor × dt of the velocity. At 0.05 with dt = 0.1 s, a
			// speed of 100 drops to 99.5.
			if (frictionFactor > 0.0) {
				physAccum.set(actors[index].velocity);
				physAccum.timesEquals(frictionFactor * timeInterval);
				actors[index].velocity.minusEquals(physAccum);
			}
		}

		do {

			// Each pass starts by assuming that no collision occurs before the end of the
			// remaining interval, which is a fraction of 1.
			timeIntervalFraction = 1.0;
			collisionsOccurred = 0;
			
			for (index=0; index<numActors; index++) {
				// limit maximum speed so that fast actors can't skip past a collision
				speed = actors[index].velocity.length();
				// Example: a velocity of (300, 400) has length 500, so it is rescaled to (120,
				// 160), length 200.
				if (speed > MAX_SPEED) {
					actors[index].velocity.normalize();
					actors[index].velocity.timesEquals(MAX_SPEED);
				}

				// The predicted position at the end of the remaining interval, used only to detect
				// crossings. The newVelocity sums and counts are cleared for this pass.
				actors[index].newPosition.set(actors[index].position);
				
				physAccum.set(actors[index].velocity);
				physAccum.timesEquals(timeInterval);
				actors[index].newPosition.plusEquals(physAccum);
				
				actors[index].newVelocity.set(0.0, 0.0);
				actors[index].numNewVelocities = 0;
			}
			
			// The checks below use newPosition to see whether a wall face or another actor is
			// reached within the step, then convert the crossing into a fraction of the step. A
			// smaller fraction replaces the recorded list, and an equal one is appended to it.
			for (index=0; index<numActors; index++) {
				newPos.set(actors[index].newPosition);
				radius = actors[index].radius;
	
				// find the earliest collision within the remaining interval (as a fraction of it);
				// collisions at exactly the same fraction are collected together.
				if (newPos.x + radius >= top) {
					thisFraction = Functions.inverse_lerp(actors[index].position.x, newPos.x, top - radius);	
					if ((thisFraction <= timeIntervalFraction) && (thisFraction >= PLAY_GAME_EPSILON)) {			
						if ((thisFraction == timeIntervalFraction)) {
							wallOrActor1[collisionsOccurred] = topWall;
							actor2[collisionsOccurred] = actors[index];
							collisionsOccurred ++;
						} else {
							timeIntervalFraction = thisFraction;
							
							wallOrActor1[0] = topWall;
							actor2[0] = actors[index];
							collisionsOccurred = 1;
						}
					}
				}
				if (newPos.x - radius <= bottom) {
					thisFraction = Functions.inverse_lerp(actors[index].position.x, newPos.x, bottom + radius);	
					if ((thisFraction <= timeIntervalFraction) && (thisFraction >= PLAY_GAME_EPSILON)) {			
						if ((thisFraction == timeIntervalFraction)) {
							wallOrActor1[collisionsOccurred] = bottomWall;
							actor2[collisionsOccurred] = actors[index];
							collisionsOccurred ++;
						} else {
							timeIntervalFraction = thisFraction;
							
							wallOrActor1[0] = bottomWall;
							actor2[0] = actors[index];
							collisionsOccurred = 1;
						}
					}
				}
				if (newPos.y + radius >= left) {
					thisFraction = Functions.inverse_lerp(actors[index].position.y, newPos.y, left - radius);	
					if ((thisFraction <= timeIntervalFraction) && (thisFraction >= PLAY_GAME_EPSILON)) {			
						if ((thisFraction == timeIntervalFraction)) {
							wallOrActor1[collisionsOccurred] = leftWall;
							actor2[collisionsOccurred] = actors[index];
							collisionsOccurred ++;
						} else {
							timeIntervalFraction = thisFraction;
							
							wallOrActor1[0] = leftWall;
							actor2[0] = actors[index];
							collisionsOccurred = 1;
						}
					}
				}
				if (newPos.y - radius <= right) {
					thisFraction = Functions.inverse_lerp(actors[index].position.y, newPos.y, right + radius);	
					if ((thisFraction <= timeIntervalFraction) && (thisFraction >= PLAY_GAME_EPSILON)) {			
						if ((thisFraction == timeIntervalFraction)) {
							wallOrActor1[collisionsOccurred] = rightWall;
							actor2[collisionsOccurred] = actors[index];
							collisionsOccurred ++;
						} else {

							timeIntervalFraction = thisFraction;
							wallOrActor1[0] = rightWall;
							actor2[0] = actors[index];
							collisionsOccurred = 1;
						}
					}
				}
	
				// actor-actor collisions; each pair is checked once
				for (otherIndex=index+1; otherIndex<numActors; otherIndex++) {
					// Overlap is tested on squared distance, so the square root is taken only for
					// pairs that actually touch at the end of the step.
					radii = radius + actors[otherIndex].radius;
					radiiSquared = radii * radii;
					
					physAccum.set(actors[otherIndex].newPosition).minusEquals(newPos);
					
					length = physAccum.lengthSquared();					
					if (length <= radiiSquared) {
						
						length = Math.sqrt(length);
						physAccum.set(actors[otherIndex].position).minusEquals(actors[index].position);
						
						// The contact fraction comes from the current and predicted centre
						// distances against the sum of the radii. This treats the distance as
						// changing linearly over the step.
						thisFraction = Functions.inverse_lerp(physAccum.length(), length, radii);
						
						if ((thisFraction <= timeIntervalFraction) && (thisFraction >= PLAY_GAME_EPSILON)) {			
							if (thisFraction == timeIntervalFraction) {
								wallOrActor1[collisionsOccurred] = actors[index];
								actor2[collisionsOccurred] = actors[otherIndex];
								collisionsOccurred ++;
							} else {
								
								timeIntervalFraction = thisFraction;
								wallOrActor1[0] = actors[index];
								actor2[0] = actors[otherIndex];
								collisionsOccurred = 1;
							}
						}
					}
				}
			}
			
			// Only counted here. It is reset at the start of each physicsEngine call.
			totalCollisions += collisionsOccurred;
			
			// advance all actors up to the time of the earliest collision
			for (index=0; index<numActors; index++) {
				// All actors move by the same fraction of the remaining time, so none passes
				// through a contact. Example: a fraction of 0.4 with dt = 0.02 moves everyone
				// 0.008 seconds ahead.
				physAccum.set(actors[index].velocity);
				physAccum.timesEquals(timeIntervalFraction * timeInterval);
				actors[index].position.plusEquals(physAccum);
			}
			
			// resolve the collisions found at that time
			for (index=0; index<collisionsOccurred; index++) {
				
				// Walls are the only immovable colliders, because they enter the list only as
				// wallOrActor1. Here only the counts are raised. The velocity averaged afterwards
				// is whatever collideWith left in the actor's newVelocity.
				if (wallOrActor1[index].isImmovable()) {
					physAccum.set(0.0);
					wallOrActor1[index].collideWith(actor2[index], physAccum);
					wallOrActor1[index].numNewVelocities++;
					actor2[index].numNewVelocities++;
					
					if (soundOn) {

						// Wall impact loudness uses the actor's whole speed, not just its normal
						// component.
						collideStrength = (float) actor2[index].velocity.length();
						handleWallSounds(actor2[index], collideStrength);

					}
				} else {
					// split both velocities into components along the collision normal and tangent
					physAccum.set(wallOrActor1[index].position);
					physAccum.minusEquals(actor2[index].position);
					// The normal points from actor2 toward wallOrActor1. The two actors are
					// assumed not to share the same centre.
					normal.set(physAccum).normalize();

					normalSpeed1 = wallOrActor1[index].velocity.dot(normal);
					normalSpeed2 = actor2[index].velocity.dot(normal);
					vn1.set(normal).timesEquals(normalSpeed1);
					vn2.set(normal).timesEquals(normalSpeed2);

					// relative normal velocity
					physAccum.set(vn1).minusEquals(vn2);

					// The relative normal velocity is passed to collideWith before any velocities
					// change, so the actors react to the impact as it was just before the bounce.
					collideStrength = (float) physAccum.length();
					wallOrActor1[index].collideWith(actor2[index], physAccum);
					
					if (soundOn) {
						handleCaromSounds(wallOrActor1[index], actor2[index], collideStrength);
					}
					
					// The tangential parts stay unchanged. Only the normal parts are exchanged
					// below.
					vt1.set(wallOrActor1[index].velocity).minusEquals(vn1);
					vt2.set(actor2[index].velocity).minusEquals(vn2);
					
					mass1 = wallOrActor1[index].mass;
					mass2 = actor2[index].mass;
					
					// exchange the normal components, scaled by the mass ratio
					physAccum.set(vn2).timesEquals(mass2/mass1);
					// Each actor takes the other's normal velocity scaled by a mass ratio. With
					// equal masses the normal parts simply swap. With m1 = 1 and m2 = 2, a normal
					// speed of 3 on actor2 becomes 6 on actor1.
					newv1.set(vt1).plusEquals(physAccum);
					physAccum.set(vn1).timesEquals(mass1/mass2);
					newv2.set(vt2).plusEquals(physAccum);

					// A positive dot product means both move the same way along the normal, where
					// the mass-scaled exchange can leave them still closing on each other.
					if (vn1.dot(vn2) > 0.0) {
						// moving the same way along the normal: if the new velocities would
						// still leave them overlapping, swap the normal components unscaled
						physAccum.set(newv1).timesEquals(timeIntervalFraction * timeInterval + timeInterval);
						// The check looks ahead over the rest of this step plus one more full
						// step, using the candidate velocities.
						wallOrActor1[index].newPosition.set(wallOrActor1[index].position).plusEquals(physAccum);

						physAccum.set(newv2).timesEquals(timeIntervalFraction * timeInterval + timeInterval);
						actor2[index].newPosition.set(actor2[index].position).plusEquals(physAccum);
	
						physAccum.set(wallOrActor1[index].newPosition).minusEquals(actor2[index].newPosition);
						if (physAccum.length() < wallOrActor1[index].radius + actor2[index].radius) {
							newv1.set(vt1).plusEquals(vn2);
							newv2.set(vt2).plusEquals(vn1);
						}
					}
					
					// Results are summed into newVelocity and their mean is copied to velocity only
					// after every collision of the pass is resolved. An actor in two simultaneous
					// collisions is therefore resolved against its pre-collision velocity both times.
					wallOrActor1[index].newVelocity.plusEquals(newv1);
					actor2[index].newVelocity.plusEquals(newv2);
					wallOrActor1[index].numNewVelocities++;
					actor2[index].numNewVelocities++;
				}
			}
			
			// Each colliding actor's velocity becomes the mean of its results for the pass. An
			// actor listed twice is set twice to the same value, which has no further effect.
			for (index=0; index<collisionsOccurred; index++) {
				wallOrActor1[index].velocity.set(wallOrActor1[index].newVelocity).timesEquals(1.0 / wallOrActor1[index].numNewVelocities);
				actor2[index].velocity.set(actor2[index].newVelocity).timesEquals(1.0 / actor2[index].numNewVelocities);
			}
	
			// continue with the part of the interval not yet simulated
			if (collisionsOccurred > 0) {
				// The next pass simulates only the remaining time. In the example above, 0.02 × (1
				// − 0.4) = 0.012 seconds remain.
				timeInterval *= (1.0 - timeIntervalFraction);
			}
		} while (collisionsOccurred > 0);
	}
	
	protected SoundManager soundManager;
	/**
	 * Gates every sound call in the scene. becomeActive sets it from the master volume.
	 */
	public boolean soundOn;
	
	/**
	 * Scratch values that handleWallSounds and handleCaromSounds overwrite on every call.
	 */
	int soundFlags;
	private float collideStrength;
	private float collideVolume;

	int soundOrFlags;
	private float collideVolumeLinear;

	/**
	 * Starts sound only for the ships; the hum is started in becomeActive.
	 */
	public void startSound() {
		if (soundOn) {
			for (int i=0; i<numSpaceShips; i++) {
				spaceShips[i].startSound();
			}
		}
	}
	
	/**
	 * Skips the shutdown when no sound manager exists. After shutdown, soundManager must not be
	 * used again.
	 */
	public void shutdownSound() {
		if (soundManager != null) {
			soundManager.shutdown();
		}
	}
	
	protected ActorsCollection actorsCollection;

	/**
	 * Walls change only on toggle-mode levels. The hum follows the top wall's glow as 3 ×
	 * neonAlpha², so an alpha of 0.5 gives 0.75 and a full glow gives 3.0.
	 */
	public void updateWalls(double timeInterval) {
		if (toggleMode) {
			rightWall.update(timeInterval);
			leftWall.update(timeInterval);
			topWall.update(timeInterval);
			bottomWall.update(timeInterval);
			if (soundOn) {
				neonHum.volume = topWall.neonAlpha * topWall.neonAlpha * 3.00;
			}
		}
	}
	
	private float collidePitch;
	
	/**
	 * Impact speed is divided by 200 and limited to 0..1 as the volume, and pitch moves opposite
	 * to it between 0.90 and 1.50, so harder hits sound louder and lower. The flags are masked
	 * with the top wall's, whichever wall was hit. Only exact results of 1, 512 or 128 play a
	 * sound, and the last float argument is the actor's negated y.
	 */
	public void handleWallSounds(Actor actor2, float collideStrength) {
		
		collideVolume = (float) Functions.clamp(0.0, 1.0, collideStrength / 200.0);
		collidePitch = 1.0f - collideVolume;
		collidePitch = (float) Functions.lerp(0.90, 1.50, collidePitch);
		
		soundFlags = topWall.getSoundFlags() & actor2.getSoundFlags();
		if (soundFlags == 1) {
			collideVolume *= gameController.expMasterVolume * 0.5f;
			soundManager.playSound(soundIdSpaceshipWall, collideVolume, collidePitch, (float)(-actor2.position.y));
		} else if (soundFlags == 512) {
			soundManager.playSound(soundIdOtherWall, collideVolume * gameController.relativeAmbientVolume * 0.25f, collidePitch, (float)(-actor2.position.y));
		} else if (soundFlags == 128) {
			soundManager.playSound(soundIdMeteorWall, collideVolume * gameController.relativeAmbientVolume * 0.50f, collidePitch, (float)(-actor2.position.y));
		}
	}
	
	/**
	 * Shared bits (AND) pick the sound, and combined bits (OR) add a condition. Branches are tried
	 * in order and only the first match plays, so reordering them changes which sound wins.
	 * Strength is divided by 150 and limited to 0..1. Pitch varies inversely between 0.95 and
	 * 1.33, and some branches square the volume: a strength of 75 gives a linear 0.5 and a squared
	 * 0.25.
	 */
	public void handleCaromSounds(Actor wallOrActor1, Actor actor2, float collideStrength) {

		soundFlags = wallOrActor1.getSoundFlags() & actor2.getSoundFlags();
		soundOrFlags = wallOrActor1.getSoundFlags() | actor2.getSoundFlags();

		collideVolumeLinear = Functions.clamp(0.0f, 1.0f, collideStrength / 150.0f);
		collidePitch = 1.0f - collideVolumeLinear;
		collidePitch = Functions.lerp(0.95f, 1.33f, collidePitch);
		collideVolume = collideVolumeLinear * collideVolumeLinear;

		// The check on the combined flags means this branch also needs the 0x800 bit on either
		// actor, not on both.
		if (((soundFlags & 0x4) > 0) && ((soundOrFlags & 0x800) > 0)) {
			soundManager.playSound(soundIdSpaceshipOther, gameController.expMasterVolume * collideVolume * 0.6f, collidePitch, (float) -actor2.position.y);
		} else if ((soundFlags & 0x8) > 0) {
			collideVolume = gameController.expMasterVolume * 0.6f;
			soundManager.playSound(soundIdTargetOn, collideVolume, 1.0f, (float) -actor2.position.y);
		} else if ((soundFlags & 0x10) > 0) {
			collideVolume = gameController.expMasterVolume * 0.6f;
			soundManager.playSound(soundIdTargetOff, collideVolume, 1.0f, (float) -actor2.position.y);
		} else if (((soundFlags & 0x400) > 0) && ((soundOrFlags & 0x800) > 0)) {
			soundManager.playSound(soundIdSpaceshipOther, gameController.expMasterVolume * collideVolume * 0.6f, collidePitch, (float) -actor2.position.y);
		} else if ((soundFlags & 0x20) > 0) {
			soundManager.playSound(soundIdMeteorMeteor, gameController.relativeAmbientVolume * collideVolumeLinear * 0.4f, collidePitch, (float) -actor2.position.y);
		} else if ((soundFlags & 0x100) > 0) {
			soundManager.playSound(soundIdOtherOther, gameController.relativeAmbientVolume * collideVolumeLinear * 0.3f, collidePitch, (float) -actor2.position.y);
		} else if (((soundFlags & 0x2) > 0) && (spaceShips[0].getDamage() > 0.0f)) {
			collideVolume = 0.75f * collideVolumeLinear + 0.25f;
			soundManager.playSound(soundIdSpaceshipMeteor, gameController.expMasterVolume * collideVolume * 0.8f, collidePitch, (float) -actor2.position.y);
		} else if ((soundFlags & 0x40) > 0) {
			collideVolume = Functions.clamp(0.0f, 1.0f, collideStrength / 150.0f);
			soundManager.playSound(soundIdMeteorOther, gameController.relativeAmbientVolume * collideVolumeLinear * 0.25f, collidePitch, (float) -actor2.position.y);
		}
	}

	/**
	 * Created once in the constructor. prepareUnderlyingPlayfield clears the event queue, and
	 * setAchievements shares the speed queue.
	 */
	protected CollisionEventQueue collisionEventQueue;
	protected SpeedQueue speedQueue;
}
