/*
 * Runs a single-player game scene. It lays out the dashboard readouts in one of three screen
 * layouts, moves the player from level to level, saves and restores a game as text, and steps
 * through a chain of scripted tutorial screens. A tutorial screen is set up by a prepare method
 * and timed by a startAnimation method whose callback id is a OnePlayerGameSceneMode value.
 * gameSpecificAnimationFinished sends that id to a finish method, and the finish method's after
 * method prepares the next screen or starts a level. The mode, currentTutorial, levelNumber,
 * animation and gameController.tutorialSeen fields carry the state between these steps.
 */
package com.obrevex.spacecarom.scenes;

import com.obrevex.library.graphics.accelopot.AcceloPot;
import com.obrevex.library.graphics.animation.Animation;
import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.animation.Keyframe;
import com.obrevex.library.graphics.labels.BitmapFontLabelAlignment;
import com.obrevex.library.graphics.labels.MultiLineBitmapFontLabel;
import com.obrevex.library.graphics.labels.MultiLineVerticalAlignment;
import com.obrevex.library.graphics.labels.StationaryBitmapFontLabel;
import com.obrevex.library.graphics.labels.TimerLabel;
import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.math.Vec3;
import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.graphics.sprites.StationarySprite;
import com.obrevex.library.graphics.sprites.TranslatingSprite;
import com.obrevex.library.graphics.touchables.Button;
import com.obrevex.library.graphics.touchables.ButtonListener;
import com.obrevex.library.scorekeeper.ScoreKeeperDelegate;
import com.obrevex.library.util.ScriptLine;
import com.obrevex.library.util.ScriptReader;
import com.obrevex.spacecarom.Constants;
import com.obrevex.spacecarom.Level;
import com.obrevex.spacecarom.R;
import com.obrevex.spacecarom.actors.Actor;
import com.obrevex.spacecarom.actors.Chaser;
import com.obrevex.spacecarom.actors.DamageMeter;
import com.obrevex.spacecarom.actors.Meteor;
import com.obrevex.spacecarom.actors.Neutralizer;
import com.obrevex.spacecarom.actors.Shockwave;
import com.obrevex.spacecarom.actors.SpaceShip;
import com.obrevex.spacecarom.actors.Target;
import com.obrevex.spacecarom.elements.CollisionEventQueue;
import com.obrevex.spacecarom.elements.SpaceCaromScoreKeeper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Implements ScoreKeeperDelegate so the score keeper, given this scene in setupScoreArea, calls
 * scoreChanged whenever points change, which keeps the dashboard labels current.
 */
public class OnePlayerGameScene extends PlayGameScene implements ScoreKeeperDelegate {
		
	/**
	 * Forwards a release of the pause button to handle_pauseSpriteButtonPressed, which calls the
	 * overridable pausePressed.
	 */
	protected class _pauseSpriteButtonListener extends ButtonListener {
		public void buttonReleased() {
			handle_pauseSpriteButtonPressed();
		}
	}
	
	protected void handle_pauseSpriteButtonPressed()
	{
		pausePressed();
	}
	
	/**
	 * During a tutorial, pause skips the rest of it. tutorialSeen is raised, never lowered, to 1,
	 * 3 or 4 for the group the current screen belongs to, and screens in none of the groups leave
	 * it unchanged. The scene then fades out: in how-to-play mode through startAnimationFadeDown,
	 * otherwise through the tutorial fade-down, whose finish runs afterTutorialFadeDown and starts
	 * the level. Outside a tutorial the normal pause animation runs.
	 */
	protected void pausePressed() {
		if (currentTutorial != CurrentTutorial.CurrentTutorialNone) {
			if (currentTutorial == CurrentTutorial.CurrentTutorial1
					|| currentTutorial == CurrentTutorial.CurrentTutorialObject
					|| currentTutorial == CurrentTutorial.CurrentTutorialAvoidMeteors
					|| currentTutorial == CurrentTutorial.CurrentTutorialHoldLikeBook
					|| currentTutorial == CurrentTutorial.CurrentTutorialTrySteering) {
				if (gameController.tutorialSeen < 1)
					gameController.tutorialSeen = 1;
			} else if (currentTutorial == CurrentTutorial.CurrentTutorial3) {
				if (gameController.tutorialSeen < 3)
					gameController.tutorialSeen = 3;
			} else if (currentTutorial == CurrentTutorial.CurrentTutorial4
					|| currentTutorial == CurrentTutorial.CurrentTutorialToggleMode) {
				if (gameController.tutorialSeen < 4)
					gameController.tutorialSeen = 4;
			}
			if (howToPlayMode)
				startAnimationFadeDown();
			else {
				// Swaps in a copy of the animation without the playfield fader, because
				// startAnimationTutorialFadeDown adds the fader back as it begins. The previous
				// Animation object keeps its own list.
				Animation anim = new Animation(animation);
				anim.removeRenderable(playfieldFaderSprite);
				animation = anim;
				startAnimationTutorialFadeDown();
			}
		} else
			startPausedAnimation();
	}
	
	/**
	 * The next four listeners each forward one tutorial button's release to its handle_ method,
	 * the same way the pause listener does.
	 */
	class _forward_buttonSpriteButtonListener extends ButtonListener {
		public void buttonReleased() {
			handle_forward_buttonSpriteButtonPressed();
		}
	}

	class _back_buttonSpriteButtonListener extends ButtonListener {
		public void buttonReleased() {
			handle_back_buttonSpriteButtonPressed();
		}
	}
	
	class _reset_buttonLabelButtonListener extends ButtonListener {
		public void buttonReleased() {
			handle_reset_buttonLabelButtonPressed();
		}
	}
	
	class _website_buttonLabelButtonListener extends ButtonListener {
		public void buttonReleased() {
			handle_website_buttonLabelButtonPressed();
		}
	}

	/**
	 * Mode and callback ids for the tutorial animations, numbered 12 to 23.
	 * gameSpecificAnimationFinished tests these before its PlayGameSceneMode switch, so a base
	 * mode with one of these values would be routed to a tutorial finish method instead of its
	 * switch case.
	 */
	public class OnePlayerGameSceneMode {
		static public final int TutorialFadeUp = 12;
		static public final int TutorialFadeDown = 13;
		static public final int Tutorial1 = 14;
		static public final int TutorialObject = 15;
		static public final int TutorialAvoidMeteors = 16;
		static public final int TutorialHoldLikeBookFadeDown = 17;
		static public final int TutorialTrySteering = 18;
		static public final int TutorialReadyToPlay = 19;
		static public final int Tutorial3 = 20;
		static public final int Tutorial4 = 21;
		static public final int Tutorial5 = 22;
		static public final int TutorialFinalHowToPlay = 23;
	}
	
	/**
	 * Largest offset in either direction for a level bubble; updatePlayMode clamps the scaled tilt
	 * to -45..45.
	 */
	static private final float BUBBLE_MAX = 45.0f;
	static private final float LEVEL_CLEARED_TIME = 2.0f;
	/**
	 * Seconds over which the ship fades back in after reset. alpha = (1.5 - remaining) / 1.5, so
	 * with 0.75 s remaining the ship is at half opacity.
	 */
	static private final double SPACESHIP_RESET_TIME = 1.5;
	
	/**
	 * Length in seconds of both the level-cleared fade-down and the level fade-up that follows it.
	 */
	static private final double playfieldFadeDownTime = 2.0;
	/**
	 * Seconds for the neon hum to ramp from its starting volume to full at the start of tutorials
	 * 1, 3 and 4.
	 */
	static private final double neonHumFadeUpTime = 0.25;
	/**
	 * Fade lengths for the tutorial screens; each fade drives the playfield fader's alpha between
	 * 0 and 1 over this many seconds.
	 */
	static private final double tutorialScreenFadeUpTime = 0.75;
	static private final double tutorialScreenFadeDownTime = 0.75;
	static private final double tutorialScreenSlowFadeDownTime = 0.75;
	
	/**
	 * Tint of the pause sprite when untouched and while held; the Button swaps between the two.
	 */
	static private final Vec3 PAUSE_UNPRESSED_COLOR = new Vec3(1.0, 1.0, 1.0);
	static private final Vec3 PAUSE_PRESSED_COLOR = new Vec3(0.5, 0.5, 0.5);
	
	/**
	 * Cached references to spaceShips[0] and damageMeters[0]; setupScoreArea fills them, so it
	 * must run before any method here that uses the ship.
	 */
	private SpaceShip spaceShip;
	private DamageMeter damageMeter;
	protected StationarySprite dashboardDamageSprite;
	protected StationarySprite damageWindowSprite;
	protected StationarySprite dashboardScoreSprite;
	protected StationarySprite scoreWindowSprite;
	protected StationarySprite pauseSprite;
	Button pauseSpriteButton;
	_pauseSpriteButtonListener pauseSpriteButtonListener;
	protected StationarySprite dashboardRunningTargetsSprite;
	protected StationarySprite runningTargetsWindowSprite;
	protected StationarySprite dashboardMultiplierSprite;
	protected StationarySprite multiplierWindowSprite;
	protected StationarySprite dashboardTimeNoDamageSprite;
	protected StationarySprite timeNoDamageWindowSprite;

	// Control how many SpaceShips can be used, override to use more than 1
	protected int getNumSpaceShips()
	{
		return 1;
	}
	
	// Label for the Score Keeper
	private StationaryBitmapFontLabel scoreLabel;
	private StationaryBitmapFontLabel inRowLabel;
	private StationaryBitmapFontLabel multiplierLabel;
	/**
	 * One shared color instance: setLabelColor copies into it and then hands the same object to
	 * every dashboard label.
	 */
	private Vec3 scoreLabelColor = new Vec3(1.0);
	/**
	 * The level being played, counting from 1. startNewGame and backUpOneLevel store one less than
	 * the wanted level, because the LevelCleared path in gameSpecificBecomeActive and NewLevel in
	 * setGameSpecificMode increment it before use.
	 */
	private int levelNumber;
	private SpaceCaromScoreKeeper scoreKeeper = new SpaceCaromScoreKeeper();

	/**
	 * Shows one panel of tutorialScript at a time; the flipbook frame number picks the panel.
	 */
	MultiLineBitmapFontLabel scriptLabel;
	/**
	 * Two on-screen bubble levels for the hold-like-book screen: a fixed background and glass,
	 * plus a translating bubble that updatePlayMode moves with the tilt.
	 */
	StationarySprite horizLevelBackgroundSprite;
	TranslatingSprite horizLevelBubbleSprite;
	StationarySprite horizLevelGlassSprite;
	StationarySprite vertLevelBackgroundSprite;
	TranslatingSprite vertLevelBubbleSprite;
	StationarySprite vertLevelGlassSprite;
	StationaryBitmapFontLabel bubble1Label;
	StationaryBitmapFontLabel bubble2Label;
	/**
	 * Forward and back arrows and the reset and website text buttons, used only on the interactive
	 * tutorial screens. startCurrentTutorial adds them as touchables, and the after methods remove
	 * them.
	 */
	StationarySprite forward_buttonSprite;
	Button forward_buttonSpriteButton;
	_forward_buttonSpriteButtonListener forward_buttonSpriteButtonListener;
	Texture [] forward_buttonSpriteFlipbook;
	StationarySprite back_buttonSprite;
	Button back_buttonSpriteButton;
	_back_buttonSpriteButtonListener back_buttonSpriteButtonListener;
	Texture [] back_buttonSpriteFlipbook;
	StationaryBitmapFontLabel reset_buttonLabel;
	Button reset_buttonLabelButton;
	_reset_buttonLabelButtonListener reset_buttonLabelButtonListener;
	StationaryBitmapFontLabel website_buttonLabel;
	Button website_buttonLabelButton;
	_website_buttonLabelButtonListener website_buttonLabelButtonListener;

	/**
	 * Tutorial text. Each inner Vector is one panel of lines, and its index matches the
	 * scriptFrame constants below, so panels must be added in that order.
	 */
	Vector<Vector<String>> tutorialScript = new Vector<Vector<String>>();
	static private final int scriptFrameWelcome = 0;
	static private final int scriptFrameObject = 1;
	static private final int scriptFrameAvoidMeteors = 2;
	static private final int scriptFrameHoldLikeBook = 3;
	static private final int scriptFrameTrySteering = 4;
	static private final int scriptFrameReadyToPlay = 5;
	static private final int scriptFrameNeutralizerStart = 6;
	static private final int scriptFrameToggleModeStart = 7;
	static private final int scriptFrameChaserStart = 7;   // Same start as toggle mode!
	static private final int scriptFrameFinalHowToPlay = 8;
	
	/**
	 * Neon hum volume that several tutorial animations fade to at their end.
	 * gameSpecificBecomeActive sets it to 1 in how-to-play mode so the hum keeps playing between
	 * screens, and to 0 for a normal run.
	 */
	public float humFadeOff;
	/**
	 * True while the tutorials run as a standalone guide. It changes which screen follows which in
	 * the after methods and what pause does. startNewGame, resumeGame and restoreAfterHowToPlay
	 * clear it.
	 */
	public boolean howToPlayMode;
	
	// Only used as a temporary place holder
	Vec2 currentVec;
	
	/**
	 * Builds the nine text panels for frames 0 to 8. gameSpecificBecomeActive later rewrites the
	 * welcome panel to suit the mode. The collision event queue is bound to this scene so recorded
	 * tutorial events can be replayed against it.
	 */
	public OnePlayerGameScene() {
		Vector<String> newPanel = new Vector<String>();		
		newPanel.add("welcome to space carom!");
		newPanel.add("");
		newPanel.add("press pause to skip this tutorial");
		newPanel.add("and continue to level 1");
		tutorialScript.add(newPanel);

		newPanel = new Vector<String>();
		newPanel.add("your goal is to light all the");
		newPanel.add("targets by caroming into them");
		newPanel.add("with your spaceship");
		tutorialScript.add(newPanel);
		
		newPanel = new Vector<String>();
		newPanel.add("try to avoid meteors that will");
		newPanel.add("damage or destroy your ship");
		tutorialScript.add(newPanel);
		
		newPanel = new Vector<String>();
		newPanel.add("to control your spaceship");
		newPanel.add("first hold your device like you'd");
		newPanel.add("hold a book, tilted at 45 degrees");
		tutorialScript.add(newPanel);
		
		newPanel = new Vector<String>();
		newPanel.add("now tilt your device to steer your");
		newPanel.add("ship. small movements work best!");
		newPanel.add("[press reset to try again]");
		tutorialScript.add(newPanel);
		
		newPanel = new Vector<String>();
		newPanel.add("ready to play?");
		newPanel.add("");
		newPanel.add("press back for more practice,");
		newPanel.add("or forward to go on to level 1");
		tutorialScript.add(newPanel);
		
		newPanel = new Vector<String>();
		newPanel.add("a neutralizer turns lit targets");
		newPanel.add("off on contact");
		tutorialScript.add(newPanel);
		
		newPanel = new Vector<String>();
		newPanel.add("pulsating walls indicate toggle");
		newPanel.add("mode. here, caroming into a lit");
		newPanel.add("target will turn it back off");
		tutorialScript.add(newPanel);
		
		newPanel = new Vector<String>();
		newPanel.add("for more detailed instructions, visit");
		tutorialScript.add(newPanel);
		
		collisionEventQueue = new CollisionEventQueue();
		collisionEventQueue.setPlayGameScene(this);
		currentVec = new Vec2();
		
		// Stays false until fromScriptReader reaches the end marker of a saved game.
		fromScriptReaderValid = false;
	}
	
	/**
	 * Creates and places the dashboard. It expects spaceShips, damageMeters, gameController,
	 * animation and the fonts to be ready. Each sprite gets a texture, bounds and landscape flag
	 * and is added to animation. A button's calculateBounds is called only after its sprite's
	 * setBounds, so it sees the final placement.
	 */
	protected void setupScoreArea() {
		spaceShip = spaceShips[0];
		damageMeter = damageMeters[0];
		
		scoreKeeper.setDelegate(this);
		
		dashboardDamageSprite = new StationarySprite();
		damageWindowSprite = new StationarySprite();
		dashboardScoreSprite = new StationarySprite();
		scoreWindowSprite = new StationarySprite();
		pauseSprite = new StationarySprite();
		pauseSpriteButton = new Button(pauseSprite, PAUSE_UNPRESSED_COLOR, PAUSE_PRESSED_COLOR);
		pauseSpriteButtonListener = new _pauseSpriteButtonListener();
		pauseSpriteButton.setListener(pauseSpriteButtonListener);
		
		dashboardRunningTargetsSprite = new StationarySprite();
		runningTargetsWindowSprite = new StationarySprite();
		dashboardMultiplierSprite = new StationarySprite();
		multiplierWindowSprite = new StationarySprite();
		dashboardTimeNoDamageSprite = new StationarySprite();
		timeNoDamageWindowSprite = new StationarySprite();

		TextureManager textureManager = TextureManager.sharedTextureManager();
		
		// Picks one of three layouts: wide, tall, or the default. In the default layout the
		// running-targets, multiplier and time-without-damage sprites reuse the damage dashboard's
		// rectangle, and gameSpecificBecomeActive never puts them on the playfield.
		if (gameController.isWideScreen()) {
			dashboardDamageSprite.setTexture(textureManager.getTexture("dashboardDamage_wide.png"));
			dashboardDamageSprite.setBounds(140.625, 0, 180.0f, 240.0f);
			dashboardDamageSprite.setLandscape(true);
			animation.addRenderable(dashboardDamageSprite);
			damageWindowSprite.setTexture(textureManager.getTexture("damageWindow_wide.png"));
			damageWindowSprite.setBounds(152.34375, 20.625, 166.40625, 126.5625);
			damageWindowSprite.setLandscape(true);
			animation.addRenderable(damageWindowSprite);
			dashboardScoreSprite.setTexture(textureManager.getTexture("dashboardScore_wide.png"));
			dashboardScoreSprite.setBounds(140.625, -211.875, 180.0f, 0.0f);
			dashboardScoreSprite.setLandscape(true);
			animation.addRenderable(dashboardScoreSprite);
			scoreWindowSprite.setTexture(textureManager.getTexture("scoreWindow_wide.png"));
			scoreWindowSprite.setBounds(151.40625, -191.71875, 168.75, -85.78125);
			scoreWindowSprite.setLandscape(true);
			animation.addRenderable(scoreWindowSprite);
			pauseSprite.setTexture(textureManager.getTexture("pause_wide.png"));
			pauseSprite.setBounds(140.625, -240.0, 180.0f, -211.875);
			pauseSprite.setLandscape(true);
			animation.addRenderable(pauseSprite);
			pauseSpriteButton.calculateBounds();

			// The wide layout places the in-row and multiplier panels along the opposite edge from
			// the damage and score panels.
			dashboardRunningTargetsSprite.setTexture(textureManager.getTexture("dashboardRunningTargets_wide.png"));
			dashboardRunningTargetsSprite.setBounds(-180.0f, -32.34375, -153.75, 240.0f);
			dashboardRunningTargetsSprite.setLandscape(true);
			animation.addRenderable(dashboardRunningTargetsSprite);
			runningTargetsWindowSprite.setTexture(textureManager.getTexture("runningTargetsWindow_wide.png"));
			runningTargetsWindowSprite.setBounds(-175.3125, 1.875, -159.375, 61.875);
			runningTargetsWindowSprite.setLandscape(true);
			animation.addRenderable(runningTargetsWindowSprite);
			dashboardMultiplierSprite.setTexture(textureManager.getTexture("dashboardMultiplier_wide.png"));
			dashboardMultiplierSprite.setBounds(-180.0f, -240.0f, -153.75, -32.34375);
			dashboardMultiplierSprite.setLandscape(true);
			animation.addRenderable(dashboardMultiplierSprite);
			multiplierWindowSprite.setTexture(textureManager.getTexture("multiplierWindow_wide.png"));
			multiplierWindowSprite.setBounds(-175.3125, -215.15625, -159.375, -155.15625);
			multiplierWindowSprite.setLandscape(true);
			animation.addRenderable(multiplierWindowSprite);

			// In the wide layout gameSpecificBecomeActive does not add these time-without-damage
			// sprites to the playfield; they are only added to animation here.
			dashboardTimeNoDamageSprite.setTexture(textureManager.getTexture("dashboardTimeNoDamage.png"));
			dashboardTimeNoDamageSprite.setBounds(133.0, 0.0, 160.0f, 240.0f);
			dashboardTimeNoDamageSprite.setLandscape(true);
			animation.addRenderable(dashboardTimeNoDamageSprite);
			timeNoDamageWindowSprite.setTexture(textureManager.getTexture("timeNoDamageWindow.png"));
			timeNoDamageWindowSprite.setBounds(139.0, 12.0, 153.0, 118.0);
			timeNoDamageWindowSprite.setLandscape(true);
			animation.addRenderable(timeNoDamageWindowSprite);
		} else if (gameController.isTallScreen()) {
			dashboardDamageSprite.setTexture(textureManager.getTexture("dashboardDamage_tall.png"));
			dashboardDamageSprite.setBounds(133.0f, 44.0, 160.0f, 284.0);
			dashboardDamageSprite.setLandscape(true);
			animation.addRenderable(dashboardDamageSprite);
			damageWindowSprite.setTexture(textureManager.getTexture("damageWindow_tall.png"));
			damageWindowSprite.setBounds(139.0, 63.5, 153.0, 169.5);
			damageWindowSprite.setLandscape(true);
			animation.addRenderable(damageWindowSprite);
			dashboardScoreSprite.setTexture(textureManager.getTexture("dashboardScore_tall.png"));
			dashboardScoreSprite.setBounds(133.0, -168.0, 160.0f, 44.0);
			dashboardScoreSprite.setLandscape(true);
			animation.addRenderable(dashboardScoreSprite);
			scoreWindowSprite.setTexture(textureManager.getTexture("scoreWindow_tall.png"));
			scoreWindowSprite.setBounds(138.0, -149.0, 155.0, -43.0);
			scoreWindowSprite.setLandscape(true);
			animation.addRenderable(scoreWindowSprite);
			pauseSprite.setTexture(textureManager.getTexture("pause_tall.png"));
			pauseSprite.setBounds(133.0, -198.0, 160.0f, -168.0);
			pauseSprite.setLandscape(true);
			animation.addRenderable(pauseSprite);
			pauseSpriteButton.calculateBounds();

			// The tall layout lays its three extra panels side by side across the bottom band,
			// from y -284 to -198.
			dashboardRunningTargetsSprite.setTexture(textureManager.getTexture("dashboardRunningTargets_tall.png"));
			dashboardRunningTargetsSprite.setBounds(-50.0f, -284.0, 60.0, -198.0);
			dashboardRunningTargetsSprite.setLandscape(true);
			animation.addRenderable(dashboardRunningTargetsSprite);
			runningTargetsWindowSprite.setTexture(textureManager.getTexture("runningTargetsWindow_tall.png"));
			runningTargetsWindowSprite.setBounds(-16.5, -272, 1.5, -208);
			runningTargetsWindowSprite.setLandscape(true);
			animation.addRenderable(runningTargetsWindowSprite);
			dashboardMultiplierSprite.setTexture(textureManager.getTexture("dashboardMultiplier_tall.png"));
			dashboardMultiplierSprite.setBounds(60.0f, -284, 160.0f, -198);
			dashboardMultiplierSprite.setLandscape(true);
			animation.addRenderable(dashboardMultiplierSprite);
			multiplierWindowSprite.setTexture(textureManager.getTexture("multiplierWindow_tall.png"));
			multiplierWindowSprite.setBounds(91.0, -272, 109, -208);
			multiplierWindowSprite.setLandscape(true);
			animation.addRenderable(multiplierWindowSprite);

			dashboardTimeNoDamageSprite.setTexture(textureManager.getTexture("dashboardTimeNoDamage_tall.png"));
			dashboardTimeNoDamageSprite.setBounds(-160.0f, -284, -50.0f, -198);
			dashboardTimeNoDamageSprite.setLandscape(true);
			animation.addRenderable(dashboardTimeNoDamageSprite);
			timeNoDamageWindowSprite.setTexture(textureManager.getTexture("timeNoDamageWindow_tall.png"));
			timeNoDamageWindowSprite.setBounds(-136.0, -272, -118.0, -208);
			timeNoDamageWindowSprite.setLandscape(true);
			animation.addRenderable(timeNoDamageWindowSprite);
		} else {
			dashboardDamageSprite.setTexture(textureManager.getTexture("dashboardDamage.png"));
			dashboardDamageSprite.setBounds(133.0, 0.0, 160.0f, 240.0f);
			dashboardDamageSprite.setLandscape(true);
			animation.addRenderable(dashboardDamageSprite);
			damageWindowSprite.setTexture(textureManager.getTexture("damageWindow.png"));
			damageWindowSprite.setBounds(139.0, 19.5, 153.0, 125.5);
			damageWindowSprite.setLandscape(true);
			animation.addRenderable(damageWindowSprite);
			dashboardScoreSprite.setTexture(textureManager.getTexture("dashboardScore.png"));
			dashboardScoreSprite.setBounds(133.0, -212.0, 160.0f, 0.0f);
			dashboardScoreSprite.setLandscape(true);
			animation.addRenderable(dashboardScoreSprite);
			scoreWindowSprite.setTexture(textureManager.getTexture("scoreWindow.png"));
			scoreWindowSprite.setBounds(138.0, -193.0, 155, -87.0);
			scoreWindowSprite.setLandscape(true);
			animation.addRenderable(scoreWindowSprite);
			pauseSprite.setTexture(textureManager.getTexture("pause.png"));
			pauseSprite.setBounds(133.0, -240.0, 160.0f, -212.0);
			pauseSprite.setLandscape(true);
			animation.addRenderable(pauseSprite);
			pauseSpriteButton.calculateBounds();

			dashboardRunningTargetsSprite.setTexture(textureManager.getTexture("dashboardRunningTargets.png"));
			dashboardRunningTargetsSprite.setBounds(133.0, 0.0f, 160.0f, 240.0f);
			dashboardRunningTargetsSprite.setLandscape(true);
			animation.addRenderable(dashboardRunningTargetsSprite);
			runningTargetsWindowSprite.setTexture(textureManager.getTexture("runningTargetsWindow.png"));
			runningTargetsWindowSprite.setBounds(139, 12, 153, 118);
			runningTargetsWindowSprite.setLandscape(true);
			animation.addRenderable(runningTargetsWindowSprite);
			dashboardMultiplierSprite.setTexture(textureManager.getTexture("dashboardMultiplier.png"));
			dashboardMultiplierSprite.setBounds(133.0, 0.0f, 160.0f, 240.0f);
			dashboardMultiplierSprite.setLandscape(true);
			animation.addRenderable(dashboardMultiplierSprite);
			multiplierWindowSprite.setTexture(textureManager.getTexture("multiplierWindow.png"));
			multiplierWindowSprite.setBounds(139, 12, 153, 118);
			multiplierWindowSprite.setLandscape(true);
			animation.addRenderable(multiplierWindowSprite);

			dashboardTimeNoDamageSprite.setTexture(textureManager.getTexture("dashboardTimeNoDamage.png"));
			dashboardTimeNoDamageSprite.setBounds(133.0, 0.0, 160.0f, 240.0f);
			dashboardTimeNoDamageSprite.setLandscape(true);
			animation.addRenderable(dashboardTimeNoDamageSprite);
			timeNoDamageWindowSprite.setTexture(textureManager.getTexture("timeNoDamageWindow.png"));
			timeNoDamageWindowSprite.setBounds(139.0, 12.0, 153.0, 118.0);
			timeNoDamageWindowSprite.setLandscape(true);
			animation.addRenderable(timeNoDamageWindowSprite);
		}
		
		// Labels are created in every layout, even where they are not shown, because refreshScore
		// and setLabelColor write to all of them regardless of screen shape. The default layout
		// creates the in-row, multiplier and timer labels without placing them.
		if (gameController.isWideScreen()) {
			scoreLabel = new StationaryBitmapFontLabel(font, 20);
			scoreLabel.setLandscape(true);
			scoreLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			// The score label is right-aligned inside the score window, 52 units up from -maxY.
			scoreLabel.setOrigin(174, -maxY + 30 + 16 + 6);
			inRowLabel = new StationaryBitmapFontLabel(font, 17);
			inRowLabel.setLandscape(true);
			inRowLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			inRowLabel.setOrigin(-155, 5.6250005f);
			multiplierLabel = new StationaryBitmapFontLabel(font, 17);
			multiplierLabel.setLandscape(true);
			multiplierLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			multiplierLabel.setOrigin(-155, -210.93752f);
			timeNoDamageLabel = new TimerLabel(font, 17);
		} else if (gameController.isTallScreen()) {
			scoreLabel = new StationaryBitmapFontLabel(font, 20);
			scoreLabel.setLandscape(true);
			scoreLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			scoreLabel.setOrigin(161 + xoffset, -maxY + 30 + 16 + yoffset + 6);
			inRowLabel = new StationaryBitmapFontLabel(font, 17);
			inRowLabel.setLandscape(true);
			inRowLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			inRowLabel.setOrigin(5, -270);
			multiplierLabel = new StationaryBitmapFontLabel(font, 17);
			multiplierLabel.setLandscape(true);
			multiplierLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			multiplierLabel.setOrigin(113, -270);
			// Only the tall layout shows the timer, so only there is it placed, given a starting
			// text of "0:00" and a flash time of 1 second.
			timeNoDamageLabel = new TimerLabel(font, 17);
			timeNoDamageLabel.setLandscape(true);
			timeNoDamageLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			timeNoDamageLabel.setOrigin(-115, -270);
			timeNoDamageLabel.setText("0:00");
			timeNoDamageLabel.setFlashTime(1.0);
		} else {
			scoreLabel = new StationaryBitmapFontLabel(font, 20);
			scoreLabel.setLandscape(true);
			scoreLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			scoreLabel.setOrigin(161 + xoffset, -maxY + 30 + 16 + yoffset + 6);
			inRowLabel = new StationaryBitmapFontLabel(font, 20);
			multiplierLabel = new StationaryBitmapFontLabel(font, 17);
			timeNoDamageLabel = new TimerLabel(font, 17);
		}
		
		// The meter is sized from the damage window's bounds, so this must come after that
		// window's setBounds in each layout branch.
		damageMeter.setup(damageWindowSprite.getBounds());
		
		// Top-aligned multi-line text near the top edge, driven by tutorialScript. Starting at
		// frame 0 shows the welcome panel.
		scriptLabel = new MultiLineBitmapFontLabel(gameController.font, 18);
		scriptLabel.setLandscapeMode(true);
		scriptLabel.setVerticalAlignment(MultiLineVerticalAlignment.Top);
		scriptLabel.setColor(Constants.TEXT_COLOR);
		scriptLabel.setLineHeightPercent(0.825f);
		scriptLabel.setBlankLineHeightPercent(0.66f);
		scriptLabel.setScript(tutorialScript);
		scriptLabel.setFlipbookFrame(0);
		scriptLabel.setOrigin(top - 8 + xoffset, yoffset);
		scriptLabel.setName("scriptLabel");
		
		// Each level is a rectangle around a center point. Horizontal: x from -65 to -35 and y
		// from -20.25 to 106.25, each shifted by xoffset on x. Vertical: x from -113.25 to 13.25
		// (plus xoffset) and y from 117 to 147. The background, bubble and glass of one level
		// share the same rectangle.
		final float HORIZ_LEVEL_X = -50 + xoffset;
		final float HORIZ_LEVEL_Y = 43.0f;
		final float HORIZ_LEVEL_SIZE_Y = 63.25f;
		final float HORIZ_LEVEL_SIZE_X = 15;
		final float VERT_LEVEL_X = -50 + xoffset;
		final float VERT_LEVEL_Y = 132.0f;
		final float VERT_LEVEL_SIZE_X = 63.25f;
		final float VERT_LEVEL_SIZE_Y = 15;
		horizLevelBackgroundSprite = new StationarySprite(HORIZ_LEVEL_X - HORIZ_LEVEL_SIZE_X, HORIZ_LEVEL_Y - HORIZ_LEVEL_SIZE_Y, HORIZ_LEVEL_X + HORIZ_LEVEL_SIZE_X, HORIZ_LEVEL_Y + HORIZ_LEVEL_SIZE_Y);
		horizLevelBackgroundSprite.setLandscape(true);
		horizLevelBubbleSprite = new TranslatingSprite(HORIZ_LEVEL_X - HORIZ_LEVEL_SIZE_X, HORIZ_LEVEL_Y - HORIZ_LEVEL_SIZE_Y, HORIZ_LEVEL_X + HORIZ_LEVEL_SIZE_X, HORIZ_LEVEL_Y + HORIZ_LEVEL_SIZE_Y);
		horizLevelBubbleSprite.setLandscape(true);
		horizLevelGlassSprite = new StationarySprite(HORIZ_LEVEL_X - HORIZ_LEVEL_SIZE_X, HORIZ_LEVEL_Y - HORIZ_LEVEL_SIZE_Y, HORIZ_LEVEL_X + HORIZ_LEVEL_SIZE_X, HORIZ_LEVEL_Y + HORIZ_LEVEL_SIZE_Y);
		horizLevelGlassSprite.setLandscape(true);
		vertLevelBackgroundSprite = new StationarySprite(VERT_LEVEL_X - VERT_LEVEL_SIZE_X, VERT_LEVEL_Y - VERT_LEVEL_SIZE_Y, VERT_LEVEL_X + VERT_LEVEL_SIZE_X, VERT_LEVEL_Y + VERT_LEVEL_SIZE_Y);
		vertLevelBackgroundSprite.setLandscape(true);
		vertLevelBubbleSprite = new TranslatingSprite(VERT_LEVEL_X - VERT_LEVEL_SIZE_X, VERT_LEVEL_Y - VERT_LEVEL_SIZE_Y, VERT_LEVEL_X + VERT_LEVEL_SIZE_X, VERT_LEVEL_Y + VERT_LEVEL_SIZE_Y);
		vertLevelBubbleSprite.setLandscape(true);
		vertLevelGlassSprite = new StationarySprite(VERT_LEVEL_X - VERT_LEVEL_SIZE_X, VERT_LEVEL_Y - VERT_LEVEL_SIZE_Y, VERT_LEVEL_X + VERT_LEVEL_SIZE_X, VERT_LEVEL_Y + VERT_LEVEL_SIZE_Y);
		vertLevelGlassSprite.setLandscape(true);
		
		bubble1Label = new StationaryBitmapFontLabel(font, 16);
		bubble1Label.setAlignment(BitmapFontLabelAlignment.LEFT);
		bubble1Label.setColor(Constants.TEXT_COLOR);
		bubble1Label.setLandscape(true);
		// The two caption lines sit just outside the horizontal level. The first is at x = -71 +
		// xoffset, the second 20 units lower at x = -91 + xoffset, both at y = 104.25.
		bubble1Label.setOrigin(HORIZ_LEVEL_X - HORIZ_LEVEL_SIZE_X - 6.0f, HORIZ_LEVEL_Y + HORIZ_LEVEL_SIZE_Y - 2.0f);
		bubble1Label.setText("center both bubbles for");
		bubble2Label = new StationaryBitmapFontLabel(font, 16);
		bubble2Label.setAlignment(BitmapFontLabelAlignment.LEFT);
		bubble2Label.setColor(Constants.TEXT_COLOR);
		bubble2Label.setLandscape(true);
		bubble2Label.setOrigin(HORIZ_LEVEL_X - HORIZ_LEVEL_SIZE_X - 6.0f - 20.0f, HORIZ_LEVEL_Y + HORIZ_LEVEL_SIZE_Y - 2.0f);
		bubble2Label.setText("a neutral position");
		
		// Each arrow button has a two-frame flipbook loaded by the %02d name pattern. Forward sits
		// just past the right edge and back just before the left, both between bottom + 10 and
		// bottom + 40. Reset is centered between them at bottom + 40, and the website label is
		// centered at top - 40.
		forward_buttonSprite = new StationarySprite();
		forward_buttonSpriteButton = new Button(forward_buttonSprite, 0, 1);
		forward_buttonSpriteButtonListener = new _forward_buttonSpriteButtonListener();
		forward_buttonSpriteButton.setListener(forward_buttonSpriteButtonListener);
		forward_buttonSpriteFlipbook = new Texture [2];
		textureManager.populateFlipbookTextures(forward_buttonSpriteFlipbook, 2, "forward_button.%02d.png");
		forward_buttonSprite.setFlipbookTextures(forward_buttonSpriteFlipbook, 2);
		forward_buttonSprite.setBounds(bottom + 10 + xoffset, right + 10 + yoffset, bottom + 40 + xoffset, right + 40 + yoffset);
		forward_buttonSprite.setLandscape(true);
		forward_buttonSprite.setName("forward_buttonSprite");
		forward_buttonSpriteButton.calculateBounds();
		back_buttonSprite = new StationarySprite();
		back_buttonSpriteButton = new Button(back_buttonSprite, 0, 1);
		back_buttonSpriteButtonListener = new _back_buttonSpriteButtonListener();
		back_buttonSpriteButton.setListener(back_buttonSpriteButtonListener);
		back_buttonSpriteFlipbook = new Texture [2];
		textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
		back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
		back_buttonSprite.setBounds(bottom + 10 + xoffset, left - 40 + yoffset, bottom + 40 + xoffset, left - 10 + yoffset);
		back_buttonSprite.setLandscape(true);
		back_buttonSprite.setName("back_buttonSprite");
		back_buttonSpriteButton.calculateBounds();
		
		reset_buttonLabel = new StationaryBitmapFontLabel(font, 24);
		reset_buttonLabelButton = new Button(reset_buttonLabel, Constants.SECONDARY_COLOR, Constants.HIGHLIGHTED_SECONDARY_COLOR);
		reset_buttonLabelButtonListener = new _reset_buttonLabelButtonListener();
		reset_buttonLabelButton.setListener(reset_buttonLabelButtonListener);
		reset_buttonLabel.setOrigin(bottom + 40 + xoffset, (left + right) * 0.5f + yoffset);
		reset_buttonLabel.setLandscape(true);
		reset_buttonLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
		reset_buttonLabel.setText("reset");
		reset_buttonLabel.setName("reset_buttonLabel");
		reset_buttonLabelButton.calculateBounds();
		
		website_buttonLabel = new StationaryBitmapFontLabel(font, 24);
		website_buttonLabelButton = new Button(website_buttonLabel, Constants.SECONDARY_COLOR, Constants.HIGHLIGHTED_SECONDARY_COLOR);
		website_buttonLabelButtonListener = new _website_buttonLabelButtonListener();
		website_buttonLabelButton.setListener(website_buttonLabelButtonListener);
		website_buttonLabel.setOrigin(top - 40 + xoffset, (left + right) * 0.5f + yoffset);
		website_buttonLabel.setLandscape(true);
		website_buttonLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
		website_buttonLabel.setText("spacecarom.com");
		website_buttonLabel.kern(2, -8);
		website_buttonLabel.setName("website_buttonLabel");
		website_buttonLabelButton.calculateBounds();

	}
	
	/**
	 * Prepares a fresh run at level levnum. levelNumber becomes levnum - 1 and mode becomes
	 * LevelCleared, so the next gameSpecificBecomeActive increments it back and runs the
	 * tutorial-or-level choice. For example, startNewGame(1) stores 0, which becomes 1 and leads
	 * to tutorial 1 if tutorialSeen is below 1. Damage 1.0 is a full ship, since updatePlayMode
	 * blows the ship up at 0.
	 */
	public void startNewGame(int levnum) {

		levelNumber = levnum - 1;
		mode = PlayGameSceneMode.LevelCleared;
		gameMode = PlayGameSceneMode.LevelCleared;

		spaceShip.scale.set(1.0, 1.0);
		spaceShip.tutorial = false;
		spaceShip.setDamage(1.0f);
		resetScore();
		if (achievements != null) {
			achievements.reset();
			achievements.setStartingLevel(levnum);
			if (gameController.isTallScreen())
				timeNoDamageLabel.setTime(achievements.getTimeNoDamage(), true);
		}
		
		howToPlayMode = false;
		humFadeOff = 0;
	}
	
	/**
	 * Continues a saved run. Unlike startNewGame it leaves levelNumber, mode and the score as they
	 * are, so the game resumes where it stopped.
	 */
	public void resumeGame() {

		spaceShip.tutorial = false;
		if (gameController.isTallScreen())
			timeNoDamageLabel.setTime(achievements.getTimeNoDamage(), true);
		howToPlayMode = false;
		humFadeOff = 0;
	}
	
	/**
	 * Puts the always-visible dashboard on the playfield, with the extra panels only on wide and
	 * tall screens. It then resets touchables so only the pause button responds. It fixes the
	 * welcome text for the current mode and chooses what runs next before fading up.
	 */
	public void gameSpecificBecomeActive() {
		// The everpresent Score stuff
		playfield.addRenderable(dashboardDamageSprite);
		playfield.addRenderable(damageWindowSprite);
		playfield.addRenderable(damageMeter);
		playfield.addRenderable(dashboardScoreSprite);
		playfield.addRenderable(scoreWindowSprite);
		playfield.addRenderable(pauseSprite);
		playfield.addRenderable(scoreLabel);
		if (gameController.isWideScreen()) {
			playfield.addRenderable(dashboardRunningTargetsSprite);
			playfield.addRenderable(runningTargetsWindowSprite);
			playfield.addRenderable(inRowLabel);
			
			playfield.addRenderable(dashboardMultiplierSprite);
			playfield.addRenderable(multiplierWindowSprite);
			playfield.addRenderable(multiplierLabel);
		} else if (gameController.isTallScreen()) {
			playfield.addRenderable(dashboardRunningTargetsSprite);
			playfield.addRenderable(runningTargetsWindowSprite);
			playfield.addRenderable(inRowLabel);
			
			playfield.addRenderable(dashboardMultiplierSprite);
			playfield.addRenderable(multiplierWindowSprite);
			playfield.addRenderable(multiplierLabel);
			
			playfield.addRenderable(dashboardTimeNoDamageSprite);
			playfield.addRenderable(timeNoDamageWindowSprite);
			playfield.addRenderable(timeNoDamageLabel);
		}
		
		// Clears every touchable, so tutorial buttons left from an earlier visit cannot fire
		// before startCurrentTutorial adds them again.
		clearAllTouchables();
		pauseSpriteButton.setEnabled(true);
		addTouchable(pauseSpriteButton);
		
		// Only the last two lines of the welcome panel differ between modes. markScriptStale makes
		// the label pick up the replaced panel.
		if (howToPlayMode) {
			Vector<String> newPanel = new Vector<String>();
			newPanel.add("welcome to space carom!");
			newPanel.add("");
			newPanel.add("press pause to skip this tutorial");
			newPanel.add("and return to the main menu");
			tutorialScript.set(scriptFrameWelcome, newPanel);
			scriptLabel.markScriptStale();
		} else {
			Vector<String> newPanel = new Vector<String>();
			newPanel.add("welcome to space carom!");
			newPanel.add("");
			newPanel.add("press pause to skip this tutorial");
			newPanel.add("and continue to level 1");
			tutorialScript.set(scriptFrameWelcome, newPanel);
			scriptLabel.markScriptStale();
		}
		
		// How-to-play always starts at tutorial 1 with blank score readouts. After a cleared
		// level, the next level number is compared with tutorialSeen: levels 1, 3 and 4 get their
		// tutorial if it is not yet seen, and any other level starts directly. For example, with
		// tutorialSeen 1, level 3 shows tutorial 3 but level 1 plays at once. Otherwise a resumed
		// level is rebuilt from the state already loaded, without setupLevelNumber.
		if (howToPlayMode) {
			prepareTutorial1();
			scoreLabel.setText("");
			inRowLabel.setText("");
			humFadeOff = 1;
		} else if (mode == PlayGameSceneMode.LevelCleared) {
			humFadeOff = 0;
			++levelNumber;
			if (levelNumber > gameController.tutorialSeen) {
				if (levelNumber == 1)
					prepareTutorial1();
				else if (levelNumber == 3)
					prepareTutorial3();
				else if (levelNumber == 4)
					prepareTutorial4();
				else {
					setupLevelNumber();
					prepareOnePlayerPlayGame();
				}
			} else {
				setupLevelNumber();
				prepareOnePlayerPlayGame();					
			}
		} else {
			prepareOnePlayerPlayGame();
		}
		refreshScore();
		startAnimationFadeUp();
	}
	
	/**
	 * Loads the Level entry for levelNumber. Levels past 40 fold back by 5 at a time, each fold
	 * adding 2 to the multiplier. Level 47 goes to 42 and then 37, using entry 37 with 4 extra
	 * multiplier, so levels 41 to 45 replay 36 to 40 at +2. levelNumber must be at least 1, and
	 * the list must hold the folded index.
	 */
	protected void setupLevelNumber() {
		// Assumes that levelNumber is set
		Vector<Level> levels = Level.getLevels();
		int ln = levelNumber;
		int extraMultiplier = 0;
		
		while (ln > 40) {
			ln -= 5;
			extraMultiplier += 2;
		}
		
		Level l = levels.get(ln - 1);
		
		setupLevel(l);
		
		// The extra goes to the score keeper only; the shared Level entry keeps its own multiplier.
		scoreKeeper.multiplier = l.multiplier + extraMultiplier;
		refreshScore();
		
		// Full damage is restored between levels only when recharge is both switched on and
		// purchased; otherwise damage carries over.
		if (gameController.getDamageRecharge() && gameController.getDamageRechargePurchased()) {
			spaceShip.tutorial = false;
			spaceShip.setDamage(1.0f);
		}
	}
	
	/**
	 * Connects the score keeper and achievements to the ship and to each target, so their hits add
	 * points and count toward achievements. On tall screens the ship also gets this scene.
	 */
	protected void postSetupLevel() {
		spaceShip.setScoreKeeper(scoreKeeper);
		spaceShip.setAchievements(achievements);
		if (gameController.isTallScreen())
			spaceShip.setOnePlayerGameScene(this);
		
		for (int i = 0; i < numTargets; ++i) {
			targets[i].setScoreKeeper(scoreKeeper);
			targets[i].setAchievements(achievements);
		}
	}
	
	public void setSpaceShipTextures(Texture [] texs) {
		spaceShip.setLandscape(true);
		spaceShip.setFlipbookTextures(texs, Constants.NUM_SPACESHIP_TEXTURES);
	}
	
	public void setSpaceShipThrustersTexture(Texture tex) {
		spaceShip.setThrustersTexture(tex);
	}
	
	/**
	 * Copies col into the shared color and applies it to the score, in-row and multiplier labels
	 * and to the timer's base color. flash is used only for the timer's flashing.
	 */
	public void setLabelColor(Vec3 col, Vec3 flash) {
		scoreLabelColor.set(col);
		scoreLabel.setColor(scoreLabelColor);
		inRowLabel.setColor(scoreLabelColor);
		multiplierLabel.setColor(scoreLabelColor);
		timeNoDamageLabel.setBaseColor(scoreLabelColor);
		timeNoDamageLabel.setFlashColor(flash);
	}

	/**
	 * Applies one neon color to all four walls.
	 */
	public void setNeonColor(Vec3 col) {
		rightWall.setNeonColor(col);
		leftWall.setNeonColor(col);
		topWall.setNeonColor(col);
		bottomWall.setNeonColor(col);
	}
	
	public void setDebrisTextures(Texture [] tex) {
		explosion.setDebrisTextures(tex);
	}
	
	/**
	 * Asks each of the numTargets targets to refresh its texture.
	 */
	public void refreshTargetTextures() {
		for (int i = 0; i < numTargets; ++i) {
			targets[i].refreshTexture();
		}
	}
	
	/**
	 * Clears the per-target scoring state and sets the score to zero; refreshScore must run
	 * afterwards for the labels to show it.
	 */
	public void resetScore() {
		scoreKeeper.resetTargetScore();
		scoreKeeper.setScore(0);
	}
	
	/**
	 * Rewrites all three dashboard numbers from the score keeper; the multiplier is shown with a
	 * trailing x, as in "3x".
	 */
	public void refreshScore() {
		scoreLabel.setText(String.valueOf(scoreKeeper.getScore()));
		inRowLabel.setText(String.valueOf(scoreKeeper.getInRow()));
		multiplierLabel.setText(String.valueOf(scoreKeeper.multiplier) + "x");
	}
	
	// ScoreKeeperDelegate implementation
	public void scoreChanged(int newScore) {
		// Reports the running-targets achievement only when the in-row count is exactly 20 at the
		// moment the score changes.
		refreshScore();
		if (scoreKeeper.getInRow() == 20) {
			achievements.reportRunningTargets();
		}
	}
	
	public int getScore() {
		return scoreKeeper.getScore();
	}
	
	/**
	 * Flashes the timer label with the current no-damage time taken from achievements.
	 */
	public void flashTimeNoDamage() {
		timeNoDamageLabel.startFlash(achievements.getTimeNoDamage());
	}

	/**
	 * Writes the game as text for fromScriptReader. The output is a header line with "level N",
	 * then either "level_cleared" and the ship, or the actor counts, friction, an optional
	 * toggle_mode and one entry per actor plus the first shockwave. It ends with the score keeper,
	 * the speed queue and an end marker. A game that is over yields an empty string.
	 */
	public String toString() {
		String result = "";
		if (gameMode == PlayGameSceneMode.GameOver)
			return result;
		
		result += "SinglePlayerGameBegin ";
		result += " level " + levelNumber;

		if (gameMode == PlayGameSceneMode.LevelCleared) {
			result += " level_cleared\n";
			result += spaceShip.toString();

		} else {
			result += " num_targets " + numTargets;
			result += " num_meteors " + numMeteors;
			result += " num_neutralizers " + numNeutralizers;
			result += " num_chasers " + numChasers;
			result += " friction_factor " + frictionFactor;
			if (toggleMode)
				result += " toggle_mode ";
			
			result += "\n";
			for (int i = 0; i < numActors; ++i) {
				result += actors[i].toString();
			}
			
			if (shockwaves != null)
				result += shockwaves[0].toString();
		}
		
		result += scoreKeeper.toString();
		result += speedQueue.toString();

		result += "SinglePlayerGameEnd\n";
		
		return result;
	}
	
	/**
	 * Set by fromScriptReader: true only when the saved block ended with its end marker.
	 */
	public boolean fromScriptReaderValid;
		
	/**
	 * Rebuilds a game from the block toString writes. The first token of the header line (the
	 * begin marker) is skipped. Each known keyword is read with the value after it, and an unknown
	 * token is consumed on its own. level_cleared zeroes every actor count, which leaves only the
	 * ship.
	 */
	public void fromScriptReader(ScriptReader sr) {
		ScriptLine line = sr.getThisLine();
		line.getFirstToken();
		boolean doneWithInfo;
		String action;

		toggleMode = false;
		gameMode = PlayGameSceneMode.Play;
		doneWithInfo = false;
		while (!doneWithInfo && line.areMoreTokens()) {
			action = line.getNextToken();
			if (action.equals("level")) {
				levelNumber = line.getNextTokenInt();
			} else if (action.equals("num_targets")) {
				numTargets = line.getNextTokenInt();
			} else if (action.equals("num_meteors")) {
				numMeteors = line.getNextTokenInt();
			} else if (action.equals("num_neutralizers")) {
				numNeutralizers = line.getNextTokenInt();
			} else if (action.equals("num_chasers")) {
				numChasers = line.getNextTokenInt();
			} else if (action.equals("friction_factor")) {
				frictionFactor = line.getNextTokenFloat();
			} else if (action.equals("toggle_mode")) {
				toggleMode = true;
			} else if (action.equals("level_cleared")) {
				mode = PlayGameSceneMode.LevelCleared;
				gameMode = PlayGameSceneMode.LevelCleared;
				numTargets = 0;
				numMeteors = 0;
				numNeutralizers = 0;
				numChasers = 0;
			}
		}
		// One slot per target, meteor, neutralizer and chaser plus the ship at slot 0. The header
		// counts must match the actor lines that follow, because both arrays are sized from them.
		numActors = numTargets + 1 + numMeteors + numNeutralizers + numChasers;
		actors = new Actor [numActors];
		targets = new Target [numTargets];
		actors[0] = spaceShip;
		doneWithInfo = false;
		int count = 0;
		
		fromScriptReaderValid = false;
		while (!doneWithInfo && sr.areMoreLines()) {
			line = sr.getNextLine();
			action = line.getFirstToken();
			if (action.equals("SinglePlayerGameEnd")) {
				fromScriptReaderValid = true;
				doneWithInfo = true;
			} else if (action.equals("SpaceShip")) {
				spaceShip.fromScriptLine(line);
				spaceShip.setScoreKeeper(scoreKeeper);
				spaceShip.setAchievements(achievements);
				spaceShip.xoffset = xoffset;
				spaceShip.yoffset = yoffset;
				++count;
			} else if (action.equals("Target")) {
				targets[count - 1] = new Target(toggleMode);
				targets[count - 1].setScoreKeeper(scoreKeeper);
				targets[count - 1].setAchievements(achievements);
				actors[count] = targets[count - 1];
				((Target)actors[count]).fromScriptLine(line);
				actors[count].xoffset = xoffset;
				actors[count].yoffset = yoffset;
				++count;
			} else if (action.equals("Meteor")) {
				actors[count] = new Meteor(count);
				actors[count].fromScriptLine(line);
				actors[count].xoffset = xoffset;
				actors[count].yoffset = yoffset;
				++count;
			} else if (action.equals("Neutralizer")) {
				actors[count] = new Neutralizer();
				actors[count].fromScriptLine(line);
				actors[count].xoffset = xoffset;
				actors[count].yoffset = yoffset;
				++count;
			} else if (action.equals("Chaser")) {
				Chaser ch = new Chaser(spaceShip);
				ch.setBlinkerColor(gameController.getPlayerColors().getBlinkerColor());
				actors[count] = ch;
				actors[count].fromScriptLine(line);
				actors[count].update(0.0);
				actors[count].xoffset = xoffset;
				actors[count].yoffset = yoffset;
				++count;
			} else if (action.equals("Shockwave")) {
				shockwaves = new Shockwave [1];
				shockwaves[0] = new Shockwave(new Vec2(0));
				shockwaves[0].fromScriptLine(line);
				shockwaves[0].setOffsets(xoffset, yoffset);
			} else if (action.equals("SpaceCaromScoreKeeperBegin")) {
				scoreKeeper.fromScriptReader(sr);
				refreshScore();
			} else if (action.equals("SpeedQueueBegin")) {
				speedQueue.fromScriptReader(sr);
			}
		}
		
		// A block cut off before its end marker turns the game into GameOver, so toString then
		// writes nothing for it.
		if (!fromScriptReaderValid) {
			gameMode = PlayGameSceneMode.GameOver;
		}

	}

	/**
	 * Handles the modes this scene adds and returns false for any other, telling the caller
	 * nothing was done. NewLevel steps to the next level and shows tutorial 3 or 4 in place of a
	 * level not yet reached by tutorialSeen. Tutorial 1 is not checked here, because only
	 * gameSpecificBecomeActive starts level 1.
	 */
	protected boolean setGameSpecificMode(int newMode) {
		boolean foundGameSpecificGameMode = true;
		
		if (newMode == PlayGameSceneMode.NewLevel) {
			++levelNumber;
			if (levelNumber > gameController.tutorialSeen) {
				if (levelNumber == 3) {
					prepareTutorial3();
					startAnimationTutorialFadeUp();
				} else if (levelNumber == 4) {
					prepareTutorial4();
					startAnimationTutorialFadeUp();
				} else {
					setupLevelNumber();
					startLevelFadeUpAnimation();
				}
			} else {
				setupLevelNumber();
				startLevelFadeUpAnimation();
			}
		} else if (newMode == PlayGameSceneMode.LevelCleared) {
			startLevelFadeDownAnimation();
		} else if (newMode == PlayGameSceneMode.SpaceShipBlowUp) {
			startSpaceShipBlowUpAnimation(spaceShip, null);
		} else
			foundGameSpecificGameMode = false;

		return foundGameSpecificGameMode;
	}
	
	/**
	 * Disables all three tutorial buttons first, so repeated taps during the fade do nothing;
	 * startCurrentTutorial turns them on again for the next screen. Which fade runs depends on the
	 * current screen. Clearing the back flag tells the after method to move forward.
	 */
	public void handle_forward_buttonSpriteButtonPressed() {
		forward_buttonSpriteButton.setEnabled(false);
		back_buttonSpriteButton.setEnabled(false);
		reset_buttonLabelButton.setEnabled(false);

		if (currentTutorial == CurrentTutorial.CurrentTutorialHoldLikeBook) {
			startAnimationTutorialHoldLikeBookFadeDown();
		} else if (currentTutorial == CurrentTutorial.CurrentTutorialTrySteering) {
			spaceShip.active = false;
			backFromTrySteering = false;
			startAnimationTutorialTrySteering();
		} else if (currentTutorial == CurrentTutorial.CurrentTutorialReadyToPlay) {
			spaceShip.active = false;
			backFromReadyToPlay = false;
			startAnimationTutorialReadyToPlay();
		} else if (currentTutorial == CurrentTutorial.CurrentTutorialFinalHowToPlay) {
			startAnimationFadeDown();
		}
	}
	
	/**
	 * Set by the forward and back handlers before the fade; afterTutorialTrySteering and
	 * afterTutorialReadyToPlay read them to choose the next screen.
	 */
	boolean backFromTrySteering;
	boolean backFromReadyToPlay;
	
	/**
	 * Same disabling as forward, but it sets the back flag, so the matching after method returns
	 * to the previous screen.
	 */
	void handle_back_buttonSpriteButtonPressed() {
		forward_buttonSpriteButton.setEnabled(false);
		back_buttonSpriteButton.setEnabled(false);
		reset_buttonLabelButton.setEnabled(false);

		if (currentTutorial == CurrentTutorial.CurrentTutorialTrySteering) {
			spaceShip.active = false;
			backFromTrySteering = true;
			startAnimationTutorialTrySteering();
		} else if (currentTutorial == CurrentTutorial.CurrentTutorialReadyToPlay) {
			spaceShip.active = false;
			backFromReadyToPlay = true;
			startAnimationTutorialReadyToPlay();
		}
	}
	
	/**
	 * Seconds left in the ship's fade-in after reset; while it is above zero, updatePlayMode skips
	 * steering and physics.
	 */
	double spaceShipResetTime;
	
	/**
	 * Hides the ship, puts it back at its start and starts the 1.5 second fade-in. The countdown
	 * only runs on the try-steering screen while in EventLoop mode.
	 */
	void handle_reset_buttonLabelButtonPressed() {
		spaceShip.alpha = 0;
		resetSpaceShip(0);
		spaceShipResetTime = SPACESHIP_RESET_TIME;
	}
	
	void handle_website_buttonLabelButtonPressed() {
		gameController.displayUserGuide();
	}
	
	/**
	 * Routes a finished animation by its callback id. Tutorial ids go to their finish methods and
	 * return true. LevelCleared moves to NewLevel. NewLevel starts a pending tutorial, or goes to
	 * LevelLabelFadeDown when there is none. GameOver records the high score and lifetime stats
	 * before ending the game. Paused hands control to the controller. Only GameOver, Paused and
	 * unknown ids return false, letting the mode-change event go ahead.
	 */
	protected boolean gameSpecificAnimationFinished(int animMode) {
		boolean preventModeChangeEvent = true;
		
		if (animMode == OnePlayerGameSceneMode.TutorialFadeUp)
			finishAnimationTutorialFadeUp();
		else if (animMode == OnePlayerGameSceneMode.TutorialFadeDown)
			finishAnimationTutorialFadeDown();
		else if (animMode == OnePlayerGameSceneMode.Tutorial1)
			finishAnimationTutorial1();
		else if (animMode == OnePlayerGameSceneMode.TutorialObject)
			finishAnimationTutorialObject();
		else if (animMode == OnePlayerGameSceneMode.TutorialAvoidMeteors)
			finishAnimationTutorialAvoidMeteors();
		else if (animMode == OnePlayerGameSceneMode.TutorialHoldLikeBookFadeDown)
			finishAnimationTutorialHoldLikeBookFadeDown();
		else if (animMode == OnePlayerGameSceneMode.TutorialTrySteering)
			finishAnimationTutorialTrySteering();
		else if (animMode == OnePlayerGameSceneMode.TutorialReadyToPlay)
			finishAnimationTutorialReadyToPlay();
		else if (animMode == OnePlayerGameSceneMode.Tutorial3)
			finishAnimationTutorial3();
		else if (animMode == OnePlayerGameSceneMode.Tutorial4)
			finishAnimationTutorial4();
		else if (animMode == OnePlayerGameSceneMode.Tutorial5)
			finishAnimationTutorial5();
		else if (animMode == OnePlayerGameSceneMode.TutorialFinalHowToPlay)
			finishAnimationTutorialFinalHowToPlay();
		else switch (animMode) {
		case PlayGameSceneMode.LevelCleared:
			animation.removeRenderable(playfieldFaderSprite);
			setMode(PlayGameSceneMode.NewLevel);
			preventModeChangeEvent = true;
			break;
		case PlayGameSceneMode.NewLevel:
			if (currentTutorial != CurrentTutorial.CurrentTutorialNone) {
				startCurrentTutorial();
				preventModeChangeEvent = true;
			} else {
				animation.removeRenderable(playfieldFaderSprite);
				setMode(PlayGameSceneMode.LevelLabelFadeDown);
				preventModeChangeEvent = true;
			}
			break;
		case PlayGameSceneMode.GameOver:
			achievements.setHighScore(scoreKeeper.getScore());
			achievements.reportTargetsLifetime();
			achievements.reportLongestNoDamage();
			animation.removeRenderable(statusLabel);
			animation.removeRenderable(faderSprite);
			gameController.endGame();
			preventModeChangeEvent = false;
			break;
		case PlayGameSceneMode.Paused:
			animation.removeRenderable(statusLabel);
			animation.removeRenderable(faderSprite);
			becomeInactive();
			gameController.pauseGame();
			preventModeChangeEvent = false;
			break;
		default:
			preventModeChangeEvent = false;
		}
		
		return preventModeChangeEvent;
	}
		
	/**
	 * Turns touchables back on once the fade-up ends. It then starts whatever tutorial the prepare
	 * methods queued, or shows the level label and fades it out over 1.25 seconds.
	 */
	public void afterAnimationFadeUp() {
		setEnabledAllTouchables(true);
		if (currentTutorial != CurrentTutorial.CurrentTutorialNone)
			startCurrentTutorial();
		else {
			gameMode = PlayGameSceneMode.LevelLabelFadeDown;
			startLevelLabelFadeDownAnimation(1.25);
		}
	}
	
	/**
	 * Restores the saved game if this was a how-to-play run, deactivates the scene and returns to
	 * the title scene.
	 */
	public void afterAnimationFadeDown() {
		restoreAfterHowToPlay();
		becomeInactive();
		gameController.changeToTitleScene();
	}

	/**
	 * loadGameState would overwrite tutorialSeen with the saved value, so it is kept and written
	 * back. For example, if the save holds 1 and the guide raised it to 5, it stays 5.
	 */
	public void restoreAfterHowToPlay() {
		// After the how-to-play tutorials, reload the saved game state but keep the tutorial progress
		if (howToPlayMode) {
			int oldTutorialSeen = gameController.tutorialSeen;
			gameController.loadGameState();
			gameController.tutorialSeen = oldTutorialSeen;
			howToPlayMode = false;
		}
	}
	
	/**
	 * Level-cleared timeline: the status label fades in by 0.2 s and out by 2.0 s. The playfield
	 * fader goes from clear at 0.2 s to opaque at 2.0 s. With sound on, the neon hum drops to 0 by
	 * 0.5 s. The walls are reset before it starts. Its LevelCleared callback leads, through
	 * gameSpecificAnimationFinished, to NewLevel.
	 */
	private void startLevelFadeDownAnimation() {
		statusLabel.setText(getLevelFadeDownLabel());
		miniStatusLabel.setText("");
		leftWall.reset();
		rightWall.reset();
		topWall.reset();
		bottomWall.reset();
		
		Avar a;
		final float fadeUp = 0.2f;
		animation.clearAllAvars();
		a = statusLabel.new AlphaAvar();
		a.newKeyframe(0.0, 0.0);
		a.newKeyframe(fadeUp, 1.0f);
		a.newKeyframe(playfieldFadeDownTime, 0.0);
		animation.addAvar(a);
		animation.addRenderable(statusLabel);
		animation.addRenderable(miniStatusLabel);
		a = playfieldFaderSprite.new AlphaAvar();
		a.newKeyframe(fadeUp, 0.0);
		a.newKeyframe(playfieldFadeDownTime, 1.0f);
		animation.addAvar(a);
		
		animation.addRenderable(playfieldFaderSprite);
		
		if (soundOn) {
			a = neonHum.new VolumeAvar();
			a.clearAllKeyframes();
			a.newKeyframeWithCurrentValue(0.0);
			a.newKeyframe(0.5, 0.0);
			animation.addAvar(a);
		}
		animation.setDuration(playfieldFadeDownTime);
		mode = PlayGameSceneMode.LevelCleared;
		animation.setCallbackId(mode);
		animation.startAnimation();
	}
	
	/**
	 * Fades the playfield in from black over 2 seconds, with the level and multiplier labels fully
	 * visible. It works on a copy that then replaces animation, and its NewLevel callback goes on
	 * to the level label or a pending tutorial.
	 */
	private void startLevelFadeUpAnimation() {
		Animation localAnimation = new Animation(animation);
		statusLabel.setText(getLevelFadeUpLabel());
		statusLabel.alpha = 1;
		miniStatusLabel.setText(getLevelFadeUpMiniLabel());
		miniStatusLabel.alpha = 1;
		localAnimation.clearAllAvars();
		Avar a;
		a = playfieldFaderSprite.new AlphaAvar();
		a.newKeyframe(0.0, 1.0f);
		a.newKeyframe(playfieldFadeDownTime, 0.0);
		localAnimation.addAvar(a);
		localAnimation.setDuration(playfieldFadeDownTime);
		mode = PlayGameSceneMode.NewLevel;
		localAnimation.setCallbackId(mode);
		localAnimation.addRenderable(playfieldFaderSprite);
		animation = localAnimation;
		animation.startAnimation();
	}
		
	/**
	 * Runs when a tutorial is skipped. It releases the calibration textures, removes the tutorial
	 * buttons and starts the current level.
	 */
	void afterTutorialFadeDown()
	{
		gameController.unloadCalibrationTextures();
		removeTouchable(forward_buttonSpriteButton);
		removeTouchable(back_buttonSpriteButton);
		removeTouchable(reset_buttonLabelButton);
		setupLevelNumber();
		prepareOnePlayerPlayGame();
		startLevelFadeUpAnimation();
	}
	
	void afterTutorialFadeUp()
	{
		startCurrentTutorial();
	}
	
	/**
	 * The first three tutorial screens chain automatically: welcome leads to the target demo, and
	 * the target demo leads to the meteor demo.
	 */
	void afterTutorial1()
	{
		prepareTutorialObject();
	}
	
	void afterTutorialObject()
	{
		prepareTutorialAvoidMeteors();
	}
	
	/**
	 * Restores full damage after the meteor demo, before the player takes control in the steering
	 * screens.
	 */
	void afterTutorialAvoidMeteors()
	{
		spaceShip.setDamage(1.0f);
		prepareTutorialHoldLikeBook();
	}
	
	/**
	 * Leaving the hold-like-book screen frees its calibration textures and buttons and goes on to
	 * the steering practice.
	 */
	void afterTutorialHoldLikeBookFadeDown()
	{
		gameController.unloadCalibrationTextures();
		removeTouchable(forward_buttonSpriteButton);
		removeTouchable(back_buttonSpriteButton);
		prepareTutorialTrySteering();
	}
	
	/**
	 * Back returns to hold-like-book. Forward marks tutorial 1 as seen. How-to-play then jumps to
	 * tutorial 3, which needs its own fade-up call because prepareTutorial3 does not start one. A
	 * normal run asks whether the player is ready.
	 */
	void afterTutorialTrySteering()
	{
		animation.clearAllAvars();
		removeTouchable(forward_buttonSpriteButton);
		removeTouchable(back_buttonSpriteButton);
		removeTouchable(reset_buttonLabelButton);
		if (backFromTrySteering)
			prepareTutorialHoldLikeBook();
		else {
			if (gameController.tutorialSeen < 1)
				gameController.tutorialSeen = 1;
			if (howToPlayMode) {
				prepareTutorial3();
				startAnimationTutorialFadeUp();
			} else
				prepareTutorialReadyToPlay();
		}
	}
	
	/**
	 * Works on a copy with no avars. Back returns to steering practice, and how-to-play goes on to
	 * tutorial 3. Otherwise the first level starts with the ship taken out of tutorial mode.
	 */
	void afterTutorialReadyToPlay()
	{
		Animation newAnimation = new Animation(animation);
		newAnimation.clearAllAvars();
		removeTouchable(forward_buttonSpriteButton);
		removeTouchable(back_buttonSpriteButton);
		animation = newAnimation;
		
		if (backFromReadyToPlay)
			prepareTutorialTrySteering();
		else if (howToPlayMode) {
			prepareTutorial3();
			startAnimationTutorialFadeUp();
		} else {
			spaceShip.tutorial = false;
			setupLevelNumber();
			prepareOnePlayerPlayGame();
			startLevelFadeUpAnimation();
		}
	}
	
	/**
	 * Marks tutorial 3 as seen. How-to-play continues to tutorial 4; a normal run starts the level
	 * it interrupted.
	 */
	void afterTutorial3()
	{
		if (gameController.tutorialSeen < 3)
			gameController.tutorialSeen = 3;
		if (howToPlayMode) {
			prepareTutorial4();
			startAnimationTutorialFadeUp();
		} else {
			setupLevelNumber();
			prepareOnePlayerPlayGame();
			startLevelFadeUpAnimation();
		}
	}
	
	/**
	 * Marks tutorial 4 as seen and stops the blinking that prepareTutorial4 turned on, resetting
	 * the walls before the next screen.
	 */
	void afterTutorial4()
	{
		if (gameController.tutorialSeen < 4)
			gameController.tutorialSeen = 4;
		leftWall.blinking = false;
		rightWall.blinking = false;
		topWall.blinking = false;
		bottomWall.blinking = false;
		leftWall.reset();
		rightWall.reset();
		topWall.reset();
		bottomWall.reset();
		if (howToPlayMode)
			prepareTutorialFinalHowToPlay();
		else {
			setupLevelNumber();
			prepareOnePlayerPlayGame();
			startLevelFadeUpAnimation();
		}
	}
	
	/**
	 * Left empty; the final how-to-play screen is left through the forward button, whose handler
	 * calls startAnimationFadeDown.
	 */
	void afterTutorialFinalHowToPlay()
	{
	}
	
	/**
	 * Marks tutorial 5 as seen. How-to-play then fades out of the scene; a normal run starts the
	 * level.
	 */
	void afterTutorial5()
	{
		if (gameController.tutorialSeen < 5)
			gameController.tutorialSeen = 5;
		if (howToPlayMode) {
			prepareUnderlyingPlayfield();
			startAnimationFadeDown();
		} else {
			setupLevelNumber();
			prepareOnePlayerPlayGame();
			startLevelFadeUpAnimation();
		}
	}

	/**
	 * Status texts read, for example, "Level 7" and "multiplier 3x".
	 */
	protected String getFadeUpLabel() {
		return getLevelLabel();
	}
	
	protected String getFadeUpMiniLabel() {
		return getMultiplierLabel();
	}
	
	private String getLevelFadeDownLabel() {
		return "Level Cleared";
	}
	
	private String getLevelFadeUpLabel() {
		return getLevelLabel();
	}
	
	private String getLevelFadeUpMiniLabel() {
		return getMultiplierLabel();
	}
	
	protected String getGameOverLabel() {
		return "Game Over";
	}
	
	private String getLevelLabel() {
		return "Level " + levelNumber;
	}
	
	private String getMultiplierLabel() {
		return "multiplier " + scoreKeeper.multiplier + "x";
	}
	
	float bubbley, bubblex;

	/**
	 * In Play mode it checks the level once per frame. The level is cleared when every target's
	 * targetLight is 0, which is also true at once when there are no targets. Clearing is checked
	 * before damage, so it wins when both happen on the same frame. The ship blows up at damage 0
	 * or below, and otherwise steering and physics advance.
	 */
	protected void updatePlayMode(double timeInterval) {
		if (mode == PlayGameSceneMode.Play) {
			int numTargetsClaimed, i;

			if (achievements != null)
				achievements.update(timeInterval);

			numTargetsClaimed = 0;
			for (i = 0; i < numTargets; ++i) {
				if (targets[i].targetLight == 0)
					++numTargetsClaimed;
			}

			if (numTargetsClaimed == numTargets) {
				setMode(PlayGameSceneMode.LevelCleared);
				updateScene(timeInterval);
				achievements.completeLevel(levelNumber, numChasers);
			} else if (spaceShips[0].getDamage() <= 0.0) {
				setMode(PlayGameSceneMode.SpaceShipBlowUp);
				updateScene(timeInterval);
			} else {
				spaceShip.updateUserAccel();
				physicsEngine(timeInterval);
			}
		} else if (currentTutorial != CurrentTutorial.CurrentTutorialNone) {
			if (mode == OnePlayerGameSceneMode.TutorialFadeUp)
				animation.update(timeInterval);
			else if (mode == OnePlayerGameSceneMode.TutorialFadeDown)
				animation.update(timeInterval);
			else if (mode == OnePlayerGameSceneMode.Tutorial1) {
				animation.update(timeInterval);
				handleEventsTutorial1();
			}
			else if (mode == OnePlayerGameSceneMode.TutorialObject) {
				animation.update(timeInterval);
				handleEventsTutorialObject();
			}
			else if (mode == OnePlayerGameSceneMode.TutorialAvoidMeteors) {
				animation.update(timeInterval);
				handleEventsTutorialAvoidMeteors();
			}
			else if (mode == OnePlayerGameSceneMode.TutorialHoldLikeBookFadeDown)
				animation.update(timeInterval);
			else if (mode == OnePlayerGameSceneMode.TutorialTrySteering)
				animation.update(timeInterval);
			else if (mode == OnePlayerGameSceneMode.TutorialReadyToPlay)
				animation.update(timeInterval);
			else if (mode == OnePlayerGameSceneMode.Tutorial3) {
				animation.update(timeInterval);
				handleEventsTutorial3();
			}
			else if (mode == OnePlayerGameSceneMode.Tutorial4) {
				animation.update(timeInterval);
				handleEventsTutorial4();
			}
			else if (mode == OnePlayerGameSceneMode.Tutorial5) {
				animation.update(timeInterval);
				handleEventsTutorial5();
			}
			else if (mode == OnePlayerGameSceneMode.TutorialFinalHowToPlay)
				animation.update(timeInterval);
			
			updateWalls(timeInterval);

			// Each frame the bubbles move 10% of the way toward the current tilt, scaled by -200
			// and clamped to 45. A steady tilt of 0.1 settles at -20, while 0.3 would give -60 and
			// is clamped to -45.
			if (currentTutorial == CurrentTutorial.CurrentTutorialHoldLikeBook) {
				currentVec.set(AcceloPot.sharedAcceloPot().getCurrentPot());
				bubbley = (float)Functions.lerp(bubbley, currentVec.y, 0.10);
				horizLevelBubbleSprite.position.y = Functions.clamp(-BUBBLE_MAX, BUBBLE_MAX, bubbley * -200.0f);
				bubblex = (float)Functions.lerp(bubblex, currentVec.x, 0.10);
				vertLevelBubbleSprite.position.x = Functions.clamp(-BUBBLE_MAX, BUBBLE_MAX, bubblex * -200.0f);
			} else if (currentTutorial == CurrentTutorial.CurrentTutorialTrySteering && mode == GameSceneMode.EventLoop) {
				// While the reset countdown runs, the ship only fades in. For example, 0.5 s after
				// reset, 1.0 s remains and alpha is 0.5 / 1.5, about 0.33. Steering resumes once
				// it reaches 0.
				if (spaceShipResetTime > 0) {
					spaceShipResetTime -= timeInterval;
					if (spaceShipResetTime <= 0)
						spaceShipResetTime = 0;
					spaceShip.alpha = (float)((SPACESHIP_RESET_TIME - spaceShipResetTime) / SPACESHIP_RESET_TIME);
				} else {
					spaceShip.updateUserAccel();
					physicsEngine(timeInterval);
				}
			}

			int i;

			for (i = 0; i < numActors; ++i) {
				actors[i].update(timeInterval);
			}
			// Recorded collision events are timed against the animation clock, so the queue is
			// kept in step with it every frame.
			collisionEventQueue.setTime(animation.getTime());
		}
	}
	
	/**
	 * Fades the playfield in from black over 0.75 s. Old avars are cleared first so the previous
	 * screen's tracks stop. Its callback leads to finishAnimationTutorialFadeUp and then
	 * startCurrentTutorial.
	 */
	protected void startAnimationTutorialFadeUp() {
		animation.clearAllAvars();
		mode = OnePlayerGameSceneMode.TutorialFadeUp;
		animation.setCallbackId(mode);
		Avar playfieldFaderSprite_alphaAvar = playfieldFaderSprite.new AlphaAvar();
		animation.addAvar(playfieldFaderSprite_alphaAvar);
		playfieldFaderSprite_alphaAvar.clearAllKeyframes();
		animation.addRenderable(playfieldFaderSprite);
		double now = 0.0;
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.0, 1.0);
		playfieldFaderSprite_alphaAvar.newKeyframe(now + tutorialScreenFadeUpTime, 0.0);
		now += tutorialScreenFadeUpTime;
		animation.setDuration(now); 
		animation.startAnimation();
	}
	
	protected void finishAnimationTutorialFadeUp() {
		animation.removeRenderable(playfieldFaderSprite);
		afterTutorialFadeUp();
	}
	
	/**
	 * Fades to black over 0.75 s from the fader's current alpha, while the ship sound and the neon
	 * hum drop to 0 within 0.5 s. On finishing, afterTutorialFadeDown starts the level.
	 */
	protected void startAnimationTutorialFadeDown() {
		animation.clearAllAvars();
		mode = OnePlayerGameSceneMode.TutorialFadeDown;
		animation.setCallbackId(mode);
		Avar spaceShip_soundVolumeAvar = spaceShip.new SoundVolumeAvar();
		animation.addAvar(spaceShip_soundVolumeAvar);
		spaceShip_soundVolumeAvar.clearAllKeyframes();
		Avar playfieldFaderSprite_alphaAvar = playfieldFaderSprite.new AlphaAvar();
		animation.addAvar(playfieldFaderSprite_alphaAvar);
		playfieldFaderSprite_alphaAvar.clearAllKeyframes();
		Avar neonHum_volumeAvar = neonHum.new VolumeAvar();
		animation.addAvar(neonHum_volumeAvar);
		neonHum_volumeAvar.clearAllKeyframes();
		animation.addRenderable(playfieldFaderSprite);
		double now = 0.0;
		playfieldFaderSprite_alphaAvar.newKeyframeWithCurrentValue(now + 0.0);
		playfieldFaderSprite_alphaAvar.newKeyframe(now + tutorialScreenFadeDownTime, 1.0);
		spaceShip_soundVolumeAvar.newKeyframeWithCurrentValue(now + 0.0);
		spaceShip_soundVolumeAvar.newKeyframe(now + 0.5, 0.0);
		neonHum_volumeAvar.newKeyframeWithCurrentValue(now + 0.0);
		neonHum_volumeAvar.newKeyframe(now + 0.5, 0.0);
		now += tutorialScreenFadeDownTime;
		animation.setDuration(now); 
		animation.startAnimation();
	}
	
	protected void finishAnimationTutorialFadeDown() {
		animation.removeRenderable(playfieldFaderSprite);
		afterTutorialFadeDown();
	}
	
	
	/**
	 * Welcome timeline: at 0 s a one-shot event starts the sound, the hum rises to full over 0.25
	 * s and the text is held on the welcome panel. At 2.0 s the fader is added and darkens over
	 * 0.75 s, so the screen ends at 2.75 s.
	 */
	protected void startAnimationTutorial1() {
		animation.clearAllAvars();
		mode = OnePlayerGameSceneMode.Tutorial1;
		animation.setCallbackId(mode);
		Avar playfieldFaderSprite_alphaAvar = playfieldFaderSprite.new AlphaAvar();
		animation.addAvar(playfieldFaderSprite_alphaAvar);
		playfieldFaderSprite_alphaAvar.clearAllKeyframes();
		Avar scriptLabel_flipbookFrameAvar = scriptLabel.new FlipbookFrameAvar();
		animation.addAvar(scriptLabel_flipbookFrameAvar);
		scriptLabel_flipbookFrameAvar.clearAllKeyframes();
		Avar neonHum_volumeAvar = neonHum.new VolumeAvar();
		animation.addAvar(neonHum_volumeAvar);
		neonHum_volumeAvar.clearAllKeyframes();
		startSound_event_1_done = false;
		animation__addRenderable_event_1_done = false; 
		final double holdWelcomeTime = 2.0;
		double now = 0.0;
		startSound_event_1_time = now + 0.0;
		neonHum_volumeAvar.newKeyframe(now + 0.0, 0.0);
		neonHum_volumeAvar.newKeyframe(now + neonHumFadeUpTime, 1.0);
		scriptLabel_flipbookFrameAvar.newKeyframe(now + 0.0, 0.0).setHold();
		now += holdWelcomeTime;
		animation__addRenderable_event_1_time = now + 0.0;
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.0, 0.0);
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.75, 1.0);
		now += 0.75;
		animation.setDuration(now + 0.0); 
		animation.startAnimation();
	}
	
	protected void finishAnimationTutorial1() {
		animation.removeRenderable(playfieldFaderSprite);
		afterTutorial1();
	}
	
	/**
	 * One-shot events: each start method clears a done flag and sets a time, and the matching
	 * handleEvents method fires the action once the animation clock passes it.
	 */
	protected boolean startSound_event_1_done;
	protected double startSound_event_1_time;
	protected boolean animation__addRenderable_event_1_done;
	protected double animation__addRenderable_event_1_time;
	
	/**
	 * Checked every frame after the animation update, so the time-0 sound starts on the first
	 * frame. The fader is added on a copy of the animation that then replaces it, the same
	 * copy-and-swap the prepare methods use.
	 */
	protected void handleEventsTutorial1() {
		Animation localAnimation;
		double time = animation.getTime();
		if (!startSound_event_1_done && time >= startSound_event_1_time) {
			startSound();
			startSound_event_1_done = true;
		}
		if (!animation__addRenderable_event_1_done && time >= animation__addRenderable_event_1_time) {
			localAnimation = new Animation(animation);
			localAnimation.addRenderable(playfieldFaderSprite);
			animation = localAnimation;
			animation__addRenderable_event_1_done = true;
		}
	}
	
	/**
	 * Target demo: the ship becomes active at 0 s and the recorded tutorialCollection tracks play
	 * for 4.16673 s. The playfield then darkens over 0.75 s while the ship sound fades, the ship
	 * is switched off at 4.16673 s, and the screen ends at 4.91673 s.
	 */
	protected void startAnimationTutorialObject() {
		animation.clearAllAvars();
		mode = OnePlayerGameSceneMode.TutorialObject;
		animation.setCallbackId(mode);
		Avar spaceShip_soundVolumeAvar = spaceShip.new SoundVolumeAvar();
		animation.addAvar(spaceShip_soundVolumeAvar);
		spaceShip_soundVolumeAvar.clearAllKeyframes();
		Avar playfieldFaderSprite_alphaAvar = playfieldFaderSprite.new AlphaAvar();
		animation.addAvar(playfieldFaderSprite_alphaAvar);
		playfieldFaderSprite_alphaAvar.clearAllKeyframes();
		setSpaceShipActive_event_1_done = false;
		animation__addRenderable_event_2_done = false; 
		setSpaceShipActive_event_2_done = false;
		double now = 0.0;
		setSpaceShipActive_event_1_time = now + 0.0;
		tutorialCollection.addAvarsToAnimation(animation);
		now += 4.16673;
		animation__addRenderable_event_2_time = now + 0.0;
		setSpaceShipActive_event_2_time = now + 0.0;
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.0, 0.0);
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.75, 1.0);
		spaceShip_soundVolumeAvar.newKeyframeWithCurrentValue(now + 0.0);
		spaceShip_soundVolumeAvar.newKeyframe(now + 0.5, 0.0);
		now += 0.75;
		animation.setDuration(now + 0.0); 
		animation.startAnimation();
	}
	
	protected void finishAnimationTutorialObject() {
		animation.removeRenderable(playfieldFaderSprite);
		afterTutorialObject();
	}

	protected boolean setSpaceShipActive_event_1_done;
	protected double setSpaceShipActive_event_1_time;
	protected boolean animation__addRenderable_event_2_done;
	protected double animation__addRenderable_event_2_time;
	protected boolean setSpaceShipActive_event_2_done;
	protected double setSpaceShipActive_event_2_time;
	
	/**
	 * Fires the target demo's three one-shot events: ship on at the start, then the fader added
	 * and the ship switched off when the recording ends.
	 */
	protected void handleEventsTutorialObject() {
		Animation localAnimation;
		double time = animation.getTime();
		if (!setSpaceShipActive_event_1_done && time >= setSpaceShipActive_event_1_time) {
			setSpaceShipActive(true);
			setSpaceShipActive_event_1_done = true;
		}
		if (!animation__addRenderable_event_2_done && time >= animation__addRenderable_event_2_time) {
			localAnimation = new Animation(animation);
			localAnimation.addRenderable(playfieldFaderSprite);
			animation = localAnimation;
			animation__addRenderable_event_2_done = true;
		}
		if (!setSpaceShipActive_event_2_done && time >= setSpaceShipActive_event_2_time) {
			setSpaceShipActive(false);
			setSpaceShipActive_event_2_done = true;
		}
	}
	
	/**
	 * Meteor demo, timed like the target demo: the recording runs 4.28334 s and the fade 0.75 s,
	 * so the screen ends at 5.03334 s.
	 */
	protected void startAnimationTutorialAvoidMeteors() {
		animation.clearAllAvars();
		mode = OnePlayerGameSceneMode.TutorialAvoidMeteors;
		animation.setCallbackId(mode);
		Avar spaceShip_soundVolumeAvar = spaceShip.new SoundVolumeAvar();
		animation.addAvar(spaceShip_soundVolumeAvar);
		spaceShip_soundVolumeAvar.clearAllKeyframes();
		Avar playfieldFaderSprite_alphaAvar = playfieldFaderSprite.new AlphaAvar();
		animation.addAvar(playfieldFaderSprite_alphaAvar);
		playfieldFaderSprite_alphaAvar.clearAllKeyframes();
		setSpaceShipActive_event_3_done = false;
		animation__addRenderable_event_3_done = false; 
		setSpaceShipActive_event_4_done = false;
		double now = 0.0;
		setSpaceShipActive_event_3_time = now + 0.0;
		tutorialCollection.addAvarsToAnimation(animation);
		now += 4.28334;
		animation__addRenderable_event_3_time = now + 0.0;
		setSpaceShipActive_event_4_time = now + 0.0;
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.0, 0.0);
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.75, 1.0);
		spaceShip_soundVolumeAvar.newKeyframeWithCurrentValue(now + 0.0);
		spaceShip_soundVolumeAvar.newKeyframe(now + 0.5, 0.0);
		now += 0.75;
		animation.setDuration(now + 0.0); 
		animation.startAnimation();
	}
	
	protected void finishAnimationTutorialAvoidMeteors() {
		animation.removeRenderable(playfieldFaderSprite);
		afterTutorialAvoidMeteors();
	}
	
	protected boolean setSpaceShipActive_event_3_done;
	protected double setSpaceShipActive_event_3_time;
	protected boolean animation__addRenderable_event_3_done;
	protected double animation__addRenderable_event_3_time;
	protected boolean setSpaceShipActive_event_4_done;
	protected double setSpaceShipActive_event_4_time;
	
	protected void handleEventsTutorialAvoidMeteors() {
		Animation localAnimation;
		double time = animation.getTime();
		if (!setSpaceShipActive_event_3_done && time >= setSpaceShipActive_event_3_time) {
			setSpaceShipActive(true);
			setSpaceShipActive_event_3_done = true;
		}
		if (!animation__addRenderable_event_3_done && time >= animation__addRenderable_event_3_time) {
			localAnimation = new Animation(animation);
			localAnimation.addRenderable(playfieldFaderSprite);
			animation = localAnimation;
			animation__addRenderable_event_3_done = true;
		}
		if (!setSpaceShipActive_event_4_done && time >= setSpaceShipActive_event_4_time) {
			setSpaceShipActive(false);
			setSpaceShipActive_event_4_done = true;
		}
	}
	
	/**
	 * Darkens over 0.75 s after forward is pressed on the hold-like-book screen; the finish leads
	 * to the steering screen.
	 */
	protected void startAnimationTutorialHoldLikeBookFadeDown() {
		animation.clearAllAvars();
		mode = OnePlayerGameSceneMode.TutorialHoldLikeBookFadeDown;
		animation.setCallbackId(mode);
		Avar playfieldFaderSprite_alphaAvar = playfieldFaderSprite.new AlphaAvar();
		animation.addAvar(playfieldFaderSprite_alphaAvar);
		playfieldFaderSprite_alphaAvar.clearAllKeyframes();
		animation.addRenderable(playfieldFaderSprite);
		double now = 0.0;
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.0, 0.0);
		playfieldFaderSprite_alphaAvar.newKeyframe(now + tutorialScreenSlowFadeDownTime, 1.0);
		now += tutorialScreenSlowFadeDownTime;
		animation.setDuration(now); 
		animation.startAnimation();
	}
	
	protected void finishAnimationTutorialHoldLikeBookFadeDown() {
		animation.removeRenderable(playfieldFaderSprite);
		afterTutorialHoldLikeBookFadeDown();
	}
	
	/**
	 * Used by both forward and back on the steering screen. It darkens over 0.75 s and fades the
	 * ship sound, and backFromTrySteering then decides the next screen.
	 */
	protected void startAnimationTutorialTrySteering() {
		animation.clearAllAvars();
		mode = OnePlayerGameSceneMode.TutorialTrySteering;
		animation.setCallbackId(mode);
		Avar spaceShip_soundVolumeAvar = spaceShip.new SoundVolumeAvar();
		animation.addAvar(spaceShip_soundVolumeAvar);
		spaceShip_soundVolumeAvar.clearAllKeyframes();
		Avar playfieldFaderSprite_alphaAvar = playfieldFaderSprite.new AlphaAvar();
		animation.addAvar(playfieldFaderSprite_alphaAvar);
		playfieldFaderSprite_alphaAvar.clearAllKeyframes();
		animation.addRenderable(playfieldFaderSprite);
		double now = 0.0;
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.0, 0.0);
		playfieldFaderSprite_alphaAvar.newKeyframe(now + tutorialScreenFadeDownTime, 1.0);
		spaceShip_soundVolumeAvar.newKeyframeWithCurrentValue(now + 0.0);
		spaceShip_soundVolumeAvar.newKeyframe(now + 0.5, 0.0);
		now += tutorialScreenFadeDownTime;
		animation.setDuration(now); 
		animation.startAnimation();
	}
	
	protected void finishAnimationTutorialTrySteering() {
		animation.removeRenderable(playfieldFaderSprite);
		afterTutorialTrySteering();
	}
	
	/**
	 * Darkens over 0.75 s while the hum goes to humFadeOff, so it keeps playing in how-to-play
	 * mode and falls silent before a normal level.
	 */
	protected void startAnimationTutorialReadyToPlay() {
		animation.clearAllAvars();
		mode = OnePlayerGameSceneMode.TutorialReadyToPlay;
		animation.setCallbackId(mode);
		Avar playfieldFaderSprite_alphaAvar = playfieldFaderSprite.new AlphaAvar();
		animation.addAvar(playfieldFaderSprite_alphaAvar);
		playfieldFaderSprite_alphaAvar.clearAllKeyframes();
		Avar neonHum_volumeAvar = neonHum.new VolumeAvar();
		animation.addAvar(neonHum_volumeAvar);
		neonHum_volumeAvar.clearAllKeyframes();
		animation.addRenderable(playfieldFaderSprite);
		double now = 0.0;
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.0, 0.0);
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.75, 1.0);
		neonHum_volumeAvar.newKeyframeWithCurrentValue(now + 0.0);
		neonHum_volumeAvar.newKeyframe(now + 0.5, humFadeOff);
		now += 0.75;
		animation.setDuration(now + 0.0); 
		animation.startAnimation();
	}
	
	protected void finishAnimationTutorialReadyToPlay() {
		animation.removeRenderable(playfieldFaderSprite);
		afterTutorialReadyToPlay();
	}
	
	/**
	 * Neutralizer demo: the hum rises from its current volume, the ship is switched on and sound
	 * starts outside how-to-play. The recording plays for 5.05017 s. The playfield then darkens
	 * over 0.75 s, with the hum starting again from full and fading to humFadeOff and the ship
	 * sound to 0. The ship is switched off at the end, 5.80017 s.
	 */
	protected void startAnimationTutorial3() {
		animation.clearAllAvars();
		mode = OnePlayerGameSceneMode.Tutorial3;
		animation.setCallbackId(mode);
		Avar spaceShip_soundVolumeAvar = spaceShip.new SoundVolumeAvar();
		animation.addAvar(spaceShip_soundVolumeAvar);
		spaceShip_soundVolumeAvar.clearAllKeyframes();
		Avar playfieldFaderSprite_alphaAvar = playfieldFaderSprite.new AlphaAvar();
		animation.addAvar(playfieldFaderSprite_alphaAvar);
		playfieldFaderSprite_alphaAvar.clearAllKeyframes();
		Avar neonHum_volumeAvar = neonHum.new VolumeAvar();
		animation.addAvar(neonHum_volumeAvar);
		neonHum_volumeAvar.clearAllKeyframes();
		setSpaceShipActive_event_5_done = false;
		conditionallyStartSound_event_1_done = false; 
		animation__addRenderable_event_4_done = false; 
		setSpaceShipActive_event_6_done = false;
		double now = 0.0;
		neonHum_volumeAvar.newKeyframeWithCurrentValue(now + 0.0);
		neonHum_volumeAvar.newKeyframe(now + neonHumFadeUpTime, 1.0);
		setSpaceShipActive_event_5_time = now + 0.0;
		conditionallyStartSound_event_1_time = now + 0.0;
		tutorialCollection.addAvarsToAnimation(animation);
		now += 5.05017;
		animation__addRenderable_event_4_time = now + 0.0;
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.0, 0.0);
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.75, 1.0);
		neonHum_volumeAvar.newKeyframe(now + 0.0, 1.0);
		neonHum_volumeAvar.newKeyframe(now + 0.5, humFadeOff);
		spaceShip_soundVolumeAvar.newKeyframeWithCurrentValue(now + 0.0);
		spaceShip_soundVolumeAvar.newKeyframe(now + 0.5, 0.0);
		now += 0.75;
		setSpaceShipActive_event_6_time = now + 0.0;
		animation.setDuration(now + 0.0); 
		animation.startAnimation();
	}
	
	protected void finishAnimationTutorial3() {
		animation.removeRenderable(playfieldFaderSprite);
		afterTutorial3();
	}
	
	protected boolean setSpaceShipActive_event_5_done;
	protected double setSpaceShipActive_event_5_time;
	protected boolean conditionallyStartSound_event_1_done;
	protected double conditionallyStartSound_event_1_time;
	protected boolean animation__addRenderable_event_4_done;
	protected double animation__addRenderable_event_4_time;
	protected boolean setSpaceShipActive_event_6_done;
	protected double setSpaceShipActive_event_6_time;
	
	/**
	 * Fires the neutralizer demo's four one-shot events in the order of their times.
	 */
	protected void handleEventsTutorial3() {
		Animation localAnimation;
		double time = animation.getTime();
		if (!setSpaceShipActive_event_5_done && time >= setSpaceShipActive_event_5_time) {
			setSpaceShipActive(true);
			setSpaceShipActive_event_5_done = true;
		}
		if (!conditionallyStartSound_event_1_done && time >= conditionallyStartSound_event_1_time) {
			conditionallyStartSound();
			conditionallyStartSound_event_1_done = true;
		}
		if (!animation__addRenderable_event_4_done && time >= animation__addRenderable_event_4_time) {
			localAnimation = new Animation(animation);
			localAnimation.addRenderable(playfieldFaderSprite);
			animation = localAnimation;
			animation__addRenderable_event_4_done = true;
		}
		if (!setSpaceShipActive_event_6_done && time >= setSpaceShipActive_event_6_time) {
			setSpaceShipActive(false);
			setSpaceShipActive_event_6_done = true;
		}
	}
	
	/**
	 * Toggle-mode demo: like tutorial 3, but the text is held on frame 7 and the recording lasts
	 * 9.3 s, so the screen ends at 10.05 s.
	 */
	protected void startAnimationTutorial4() {
		animation.clearAllAvars();
		mode = OnePlayerGameSceneMode.Tutorial4;
		animation.setCallbackId(mode);
		Avar spaceShip_soundVolumeAvar = spaceShip.new SoundVolumeAvar();
		animation.addAvar(spaceShip_soundVolumeAvar);
		spaceShip_soundVolumeAvar.clearAllKeyframes();
		Avar playfieldFaderSprite_alphaAvar = playfieldFaderSprite.new AlphaAvar();
		animation.addAvar(playfieldFaderSprite_alphaAvar);
		playfieldFaderSprite_alphaAvar.clearAllKeyframes();
		Avar scriptLabel_flipbookFrameAvar = scriptLabel.new FlipbookFrameAvar();
		animation.addAvar(scriptLabel_flipbookFrameAvar);
		scriptLabel_flipbookFrameAvar.clearAllKeyframes();
		Avar neonHum_volumeAvar = neonHum.new VolumeAvar();
		animation.addAvar(neonHum_volumeAvar);
		neonHum_volumeAvar.clearAllKeyframes();
		setSpaceShipActive_event_7_done = false;
		conditionallyStartSound_event_2_done = false; 
		animation__addRenderable_event_5_done = false; 
		setSpaceShipActive_event_8_done = false;
		double now = 0.0;
		Keyframe scriptLabel_flipbookFrameAvar_keyframe = scriptLabel_flipbookFrameAvar.newKeyframe(now + 0.0, (double)scriptFrameToggleModeStart);
		scriptLabel_flipbookFrameAvar_keyframe.setHold();
		neonHum_volumeAvar.newKeyframeWithCurrentValue(now + 0.0);
		neonHum_volumeAvar.newKeyframe(now + neonHumFadeUpTime, 1.0);
		setSpaceShipActive_event_7_time = now + 0.0;
		conditionallyStartSound_event_2_time = now + 0.0;
		tutorialCollection.addAvarsToAnimation(animation);
		now += 9.3;
		animation__addRenderable_event_5_time = now + 0.0;
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.0, 0.0);
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.75, 1.0);
		neonHum_volumeAvar.newKeyframe(now + 0.0, 1.0);
		neonHum_volumeAvar.newKeyframe(now + 0.5, humFadeOff);
		spaceShip_soundVolumeAvar.newKeyframeWithCurrentValue(now + 0.0);
		spaceShip_soundVolumeAvar.newKeyframe(now + 0.5, 0.0);
		now += 0.75;
		setSpaceShipActive_event_8_time = now + 0.0;
		animation.setDuration(now + 0.0); 
		animation.startAnimation();
	}
	
	protected void finishAnimationTutorial4() {
		animation.removeRenderable(playfieldFaderSprite);
		afterTutorial4();
	}
	
	protected boolean setSpaceShipActive_event_7_done;
	protected double setSpaceShipActive_event_7_time;
	protected boolean conditionallyStartSound_event_2_done;
	protected double conditionallyStartSound_event_2_time;
	protected boolean animation__addRenderable_event_5_done;
	protected double animation__addRenderable_event_5_time;
	protected boolean setSpaceShipActive_event_8_done;
	protected double setSpaceShipActive_event_8_time;
	
	
	/**
	 * Fires the toggle-mode demo's one-shot events, the same four actions as in tutorial 3.
	 */
	protected void handleEventsTutorial4() {
		Animation localAnimation;
		double time = animation.getTime();
		if (!setSpaceShipActive_event_7_done && time >= setSpaceShipActive_event_7_time) {
			setSpaceShipActive(true);
			setSpaceShipActive_event_7_done = true;
		}
		if (!conditionallyStartSound_event_2_done && time >= conditionallyStartSound_event_2_time) {
			conditionallyStartSound();
			conditionallyStartSound_event_2_done = true;
		}
		if (!animation__addRenderable_event_5_done && time >= animation__addRenderable_event_5_time) {
			localAnimation = new Animation(animation);
			localAnimation.addRenderable(playfieldFaderSprite);
			animation = localAnimation;
			animation__addRenderable_event_5_done = true;
		}
		if (!setSpaceShipActive_event_8_done && time >= setSpaceShipActive_event_8_time) {
			setSpaceShipActive(false);
			setSpaceShipActive_event_8_done = true;
		}
	}
	
	/**
	 * Holds frame 7 for 3 s, then darkens over 0.75 s, ending at 3.75 s.
	 */
	protected void startAnimationTutorial5() {
		animation.clearAllAvars();
		mode = OnePlayerGameSceneMode.Tutorial5;
		animation.setCallbackId(mode);
		Avar playfieldFaderSprite_alphaAvar = playfieldFaderSprite.new AlphaAvar();
		animation.addAvar(playfieldFaderSprite_alphaAvar);
		playfieldFaderSprite_alphaAvar.clearAllKeyframes();
		Avar scriptLabel_flipbookFrameAvar = scriptLabel.new FlipbookFrameAvar();
		animation.addAvar(scriptLabel_flipbookFrameAvar);
		scriptLabel_flipbookFrameAvar.clearAllKeyframes();
		animation__addRenderable_event_6_done = false; 
		final double holdIntroTime = 3.0;
		double now = 0.0;
		Keyframe scriptLabel_flipbookFrameAvar_keyframe = scriptLabel_flipbookFrameAvar.newKeyframe(now + 0.0, (double)scriptFrameToggleModeStart);
		scriptLabel_flipbookFrameAvar_keyframe.setHold();
		now += holdIntroTime;
		animation__addRenderable_event_6_time = now + 0.0;
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.0, 0.0);
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.75, 1.0);
		now += 0.75;
		animation.setDuration(now + 0.0); 
		animation.startAnimation();
	}
	
	protected void finishAnimationTutorial5() {
		animation.removeRenderable(playfieldFaderSprite);
		afterTutorial5();
	}
	
	protected boolean animation__addRenderable_event_6_done;
	protected double animation__addRenderable_event_6_time;
	
	/**
	 * Only event for tutorial 5: add the fader when the 3 second hold ends.
	 */
	protected void handleEventsTutorial5() {
		Animation localAnimation;
		double time = animation.getTime();
		if (!animation__addRenderable_event_6_done && time >= animation__addRenderable_event_6_time) {
			localAnimation = new Animation(animation);
			localAnimation.addRenderable(playfieldFaderSprite);
			animation = localAnimation;
			animation__addRenderable_event_6_done = true;
		}
	}
	
	/**
	 * Darkens over 0.75 s and silences the hum within 0.5 s.
	 */
	protected void startAnimationTutorialFinalHowToPlay() {
		animation.clearAllAvars();
		mode = OnePlayerGameSceneMode.TutorialFinalHowToPlay;
		animation.setCallbackId(mode);
		Avar playfieldFaderSprite_alphaAvar = playfieldFaderSprite.new AlphaAvar();
		animation.addAvar(playfieldFaderSprite_alphaAvar);
		playfieldFaderSprite_alphaAvar.clearAllKeyframes();
		Avar neonHum_volumeAvar = neonHum.new VolumeAvar();
		animation.addAvar(neonHum_volumeAvar);
		neonHum_volumeAvar.clearAllKeyframes();
		animation.addRenderable(playfieldFaderSprite);
		double now = 0.0;
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.0, 0.0);
		playfieldFaderSprite_alphaAvar.newKeyframe(now + 0.75, 1.0);
		neonHum_volumeAvar.newKeyframeWithCurrentValue(now + 0.0);
		neonHum_volumeAvar.newKeyframe(now + 0.5, 0.0);
		now += 0.75;
		animation.setDuration(now + 0.0); 
		animation.startAnimation();
	}
	
	protected void finishAnimationTutorialFinalHowToPlay() {
		animation.removeRenderable(playfieldFaderSprite);
		afterTutorialFinalHowToPlay();
	}
	

	public void setLevelNumber(int levNum) {
		levelNumber = levNum;
	}
	
	public int getLevelNumber() {
		return levelNumber;
	}
	
	/**
	 * Sets up a normal level on the underlying playfield, with the status labels showing and each
	 * ship fully visible, unscaled and out of tutorial mode. Setting currentTutorial to None makes
	 * the next NewLevel finish and afterAnimationFadeUp go to normal play.
	 */
	public void prepareOnePlayerPlayGame() {
		prepareUnderlyingPlayfield();
		statusLabel.setText(getFadeUpLabel());
		statusLabel.alpha = 1.0f;
		miniStatusLabel.setText(getFadeUpMiniLabel());
		miniStatusLabel.alpha = 1.0f;
		animation.addRenderable(actorsCollection);
		for (int i = 0; i < numSpaceShips; ++i) {
			spaceShips[i].alpha = 1.0f;
			spaceShips[i].scale.x = 1.0f;
			spaceShips[i].scale.y = 1.0f;
			spaceShips[i].tutorial = false;
			animation.addRenderable(spaceShips[i]);
		}
		animation.addRenderable(statusLabel);
		animation.addRenderable(miniStatusLabel);
		currentTutorial = CurrentTutorial.CurrentTutorialNone;
	}
	
	/**
	 * Starts the game sound only outside how-to-play mode.
	 */
	public void conditionallyStartSound() {
		if (!howToPlayMode)
			startSound();
	}
	
	/**
	 * Queues the welcome screen without starting its animation. The caller fades up, and
	 * afterAnimationFadeUp then calls startCurrentTutorial. damageFactor is lowered to 0.0001 and
	 * the ship is given full damage for the tutorial run.
	 */
	public void prepareTutorial1() {
		prepareUnderlyingPlayfield();
		Animation anim = new Animation(animation);
		anim.addRenderable(scriptLabel);
		scriptLabel.alpha = 1;
		scriptLabel.setFlipbookFrame(scriptFrameWelcome);
		toggleMode = false;
		damageFactor = 0.0001f;
		spaceShip.tutorial = true;
		spaceShip.setDamage(1.0f);
		collisionEventQueue.clear();
		animation = anim;
		currentTutorial = CurrentTutorial.CurrentTutorial1;
	}
	
	/**
	 * Target demo setup: two targets and no other actors. Each allocated actor is flagged as
	 * tutorial and grouped with the ship in tutorialCollection. That group's motion and the
	 * collision events are loaded from raw resources. The ship stays inactive until the timed
	 * event turns it on, and the fade-up starts at once.
	 */
	public void prepareTutorialObject() {
		prepareUnderlyingPlayfield();
		Animation anim = new Animation(animation);
		anim.clearAllAvars();
		anim.addRenderable(scriptLabel);
		scriptLabel.alpha = 1;
		scriptLabel.setFlipbookFrame(scriptFrameObject);
		tutorialCollection.clearAllRenderables();
		
		numTargets = 2;
		numMeteors = 0;
		numNeutralizers = 0;
		numChasers = 0;
		
		toggleMode = false;
		allocateActors();
		
		tutorialCollection.addRenderable(spaceShip);
		spaceShip.tutorial = true;
		for (int i = numSpaceShips; i < numActors; ++i) {
			allocateActor(i);
			actors[i].tutorial = true;
			tutorialCollection.addRenderable(actors[i]);
		}
		
		anim.addRenderable(tutorialCollection);
		
		tutorialCollection.fromString(stringFromRaw(R.raw.game_object));
		collisionEventQueue.fromString(stringFromRaw(R.raw.game_object_events));

		spaceShip.active = false;
		currentTutorial = CurrentTutorial.CurrentTutorialObject;
		animation = anim;
		startAnimationTutorialFadeUp();
	}
	
	/**
	 * Meteor demo setup: one target and three meteors, grouped, flagged and loaded from their
	 * recordings like the target demo, with the ship sound reset first.
	 */
	public void prepareTutorialAvoidMeteors() {
		prepareUnderlyingPlayfield();
		Animation anim = new Animation(animation);
		anim.clearAllAvars();
		spaceShip.resetSound();
		tutorialCollection.clearAllRenderables();
		
		numTargets = 1;
		numMeteors = 3;
		numNeutralizers = 0;
		numChasers = 0;
		
		toggleMode = false;
		allocateActors();
		
		tutorialCollection.addRenderable(spaceShip);
		spaceShip.tutorial = true;
		for (int i = numSpaceShips; i < numActors; ++i) {
			allocateActor(i);
			actors[i].tutorial = true;
			tutorialCollection.addRenderable(actors[i]);
		}
		
		anim.addRenderable(tutorialCollection);
		
		tutorialCollection.fromString(stringFromRaw(R.raw.avoid_meteors));
		collisionEventQueue.fromString(stringFromRaw(R.raw.avoid_meteors_events));

		spaceShip.active = false;
		anim.addRenderable(scriptLabel);
		scriptLabel.alpha = 1;
		scriptLabel.setFlipbookFrame(scriptFrameAvoidMeteors);
		currentTutorial = CurrentTutorial.CurrentTutorialAvoidMeteors;
		animation = anim;
		startAnimationTutorialFadeUp();
	}
	
	/**
	 * Loads the calibration textures, which afterTutorialHoldLikeBookFadeDown or
	 * afterTutorialFadeDown unload again. The bubbles start at 0 here, and startCurrentTutorial
	 * then seeds them from the current tilt so they don't slide in from the center. Only the
	 * forward button is shown.
	 */
	public void prepareTutorialHoldLikeBook() {
		prepareUnderlyingPlayfield();
		tutorialCollection.verbose = false;
		Animation anim = new Animation(animation);
		anim.clearAllAvars();
		anim.addRenderable(scriptLabel);
		scriptLabel.alpha = 1;
		scriptLabel.setFlipbookFrame(scriptFrameHoldLikeBook);
		gameController.loadCalibrationTextures();
		TextureManager textureManager = TextureManager.sharedTextureManager();
		horizLevelBackgroundSprite.setTexture(textureManager.getTexture("LevelHorizBackground.png"));
		horizLevelBubbleSprite.setTexture(textureManager.getTexture("LevelHorizBubble.png"));
		horizLevelGlassSprite.setTexture(textureManager.getTexture("LevelHorizGlass.png"));
		vertLevelBackgroundSprite.setTexture(textureManager.getTexture("LevelVertBackground.png"));
		vertLevelBubbleSprite.setTexture(textureManager.getTexture("LevelVertBubble.png"));
		vertLevelGlassSprite.setTexture(textureManager.getTexture("LevelVertGlass.png"));
		bubblex = 0;
		bubbley = 0;
		anim.addRenderable(horizLevelGlassSprite);
		anim.addRenderable(horizLevelBackgroundSprite);
		anim.addRenderable(horizLevelBubbleSprite);
		anim.addRenderable(vertLevelGlassSprite);
		anim.addRenderable(vertLevelBackgroundSprite);
		anim.addRenderable(vertLevelBubbleSprite);
		anim.addRenderable(bubble1Label);
		anim.addRenderable(bubble2Label);
		anim.addRenderable(forward_buttonSprite);
		currentTutorial = CurrentTutorial.CurrentTutorialHoldLikeBook;
		animation = anim;
		startAnimationTutorialFadeUp();
	}
	
	/**
	 * Steering practice with no actors besides the ship. The ship is visible and active at once,
	 * with no reset fade pending, and forward, back and reset are on screen.
	 */
	public void prepareTutorialTrySteering() {
		prepareUnderlyingPlayfield();
		Animation anim = new Animation(animation);
		anim.clearAllAvars();
		anim.addRenderable(spaceShip);
		resetSpaceShip(0);
		spaceShip.alpha = 1;
		spaceShipResetTime = 0;
		spaceShip.active = true;
		spaceShip.tutorial = true;
		spaceShip.resetSound();
		tutorialCollection.clearAllRenderables();
		
		numTargets = 0;
		numMeteors = 0;
		numNeutralizers = 0;
		numChasers = 0;
		
		toggleMode = false;
		allocateActors();
		anim.addRenderable(scriptLabel);
		scriptLabel.alpha = 1;
		scriptLabel.setFlipbookFrame(scriptFrameTrySteering);
		anim.addRenderable(forward_buttonSprite);
		anim.addRenderable(back_buttonSprite);
		anim.addRenderable(reset_buttonLabel);
		currentTutorial = CurrentTutorial.CurrentTutorialTrySteering;
		animation = anim;
		startAnimationTutorialFadeUp();
	}
	
	/**
	 * Shows the ready-to-play question with forward and back; it has no actors or recording of its
	 * own.
	 */
	public void prepareTutorialReadyToPlay() {
		prepareUnderlyingPlayfield();
		Animation anim = new Animation(animation);
		anim.clearAllAvars();
		anim.addRenderable(scriptLabel);
		scriptLabel.alpha = 1;
		scriptLabel.setFlipbookFrame(scriptFrameReadyToPlay);
		anim.addRenderable(forward_buttonSprite);
		anim.addRenderable(back_buttonSprite);
		currentTutorial = CurrentTutorial.CurrentTutorialReadyToPlay;
		animation = anim;
		startAnimationTutorialFadeUp();
	}
	
	/**
	 * Shows the closing panel with the website button and forward; the fade-up starts at once.
	 */
	public void prepareTutorialFinalHowToPlay() {
		prepareUnderlyingPlayfield();
		Animation anim = new Animation(animation);
		anim.clearAllAvars();
		anim.addRenderable(scriptLabel);
		scriptLabel.alpha = 1;
		scriptLabel.setFlipbookFrame(scriptFrameFinalHowToPlay);
		anim.addRenderable(website_buttonLabel);
		anim.addRenderable(forward_buttonSprite);
		currentTutorial = CurrentTutorial.CurrentTutorialFinalHowToPlay;
		animation = anim;
		startAnimationTutorialFadeUp();
	}
	
	/**
	 * Neutralizer demo setup: two targets, two meteors and one neutralizer. The ship's damage is
	 * read before the tutorial flag is set and then set again, so it keeps its current damage.
	 * This does not start an animation; callers follow it with a fade-up.
	 */
	public void prepareTutorial3() {
		prepareUnderlyingPlayfield();
		Animation anim = new Animation(animation);
		anim.clearAllAvars();
		spaceShip.resetSound();
		tutorialCollection.clearAllRenderables();
		
		numTargets = 2;
		numMeteors = 2;
		numNeutralizers = 1;
		numChasers = 0;
		
		toggleMode = false;
		allocateActors();
		
		tutorialCollection.addRenderable(spaceShip);
		float currentDamage = spaceShip.getDamage();
		spaceShip.tutorial = true;
		spaceShip.setDamage(currentDamage);
		for (int i = numSpaceShips; i < numActors; ++i) {
			allocateActor(i);
			actors[i].tutorial = true;
			tutorialCollection.addRenderable(actors[i]);
		}
		
		anim.addRenderable(tutorialCollection);
		
		tutorialCollection.fromString(stringFromRaw(R.raw.neutralizer_recording));
		collisionEventQueue.fromString(stringFromRaw(R.raw.neutralizer_events));

		spaceShip.active = false;
		anim.addRenderable(scriptLabel);
		scriptLabel.alpha = 1;
		scriptLabel.setFlipbookFrame(scriptFrameNeutralizerStart);
		animation = anim;
		currentTutorial = CurrentTutorial.CurrentTutorial3;
	}
	
	/**
	 * Toggle-mode demo setup: toggle mode is on and all four walls blink until afterTutorial4
	 * stops them. It uses two targets and two meteors and keeps the ship's current damage as
	 * tutorial 3 does. Callers start the fade-up.
	 */
	public void prepareTutorial4() {
		prepareUnderlyingPlayfield();
		Animation anim = new Animation(animation);
		anim.clearAllAvars();
		toggleMode = true;
		leftWall.blinking = true;
		rightWall.blinking = true;
		topWall.blinking = true;
		bottomWall.blinking = true;
		currentTutorial = CurrentTutorial.CurrentTutorial4;
		spaceShip.resetSound();
		tutorialCollection.clearAllRenderables();
		
		numTargets = 2;
		numMeteors = 2;
		numNeutralizers = 0;
		numChasers = 0;
		
		toggleMode = true;
		allocateActors();
		
		tutorialCollection.addRenderable(spaceShip);
		float currentDamage = spaceShip.getDamage();
		spaceShip.tutorial = true;
		spaceShip.setDamage(currentDamage);
		for (int i = numSpaceShips; i < numActors; ++i) {
			allocateActor(i);
			actors[i].tutorial = true;
			tutorialCollection.addRenderable(actors[i]);
		}
		
		anim.addRenderable(tutorialCollection);
		
		tutorialCollection.fromString(stringFromRaw(R.raw.toggle_recording));
		collisionEventQueue.fromString(stringFromRaw(R.raw.toggle_events));

		spaceShip.active = false;
		anim.addRenderable(scriptLabel);
		scriptLabel.alpha = 1;
		scriptLabel.setFlipbookFrame(scriptFrameToggleModeStart);
		animation = anim;
	}
	
	/**
	 * Animated screens start their timelines. The interactive screens (hold-like-book, steering,
	 * ready-to-play and final how-to-play) instead enable their buttons and enter EventLoop to
	 * wait for a tap. Tutorial 5 has no case here.
	 */
	public void startCurrentTutorial() {
		if (currentTutorial == CurrentTutorial.CurrentTutorial1)
			startAnimationTutorial1();
		else if (currentTutorial == CurrentTutorial.CurrentTutorialObject)
			startAnimationTutorialObject();
		else if (currentTutorial == CurrentTutorial.CurrentTutorialAvoidMeteors)
			startAnimationTutorialAvoidMeteors();
		else if (currentTutorial == CurrentTutorial.CurrentTutorialHoldLikeBook) {
			// Seeds the bubbles from the current tilt so the smoothing in updatePlayMode starts
			// from the device's actual position.
			addTouchable(forward_buttonSpriteButton);
			forward_buttonSpriteButton.setEnabled(true);
			currentVec.set(AcceloPot.sharedAcceloPot().getCurrentPot());
			bubblex = (float)currentVec.x;
			bubbley = (float)currentVec.y;
			mode = GameSceneMode.EventLoop;
		}
		else if (currentTutorial == CurrentTutorial.CurrentTutorialTrySteering) {
			addTouchable(forward_buttonSpriteButton);
			addTouchable(back_buttonSpriteButton);
			addTouchable(reset_buttonLabelButton);
			forward_buttonSpriteButton.setEnabled(true);
			back_buttonSpriteButton.setEnabled(true);
			reset_buttonLabelButton.setEnabled(true);
			mode = GameSceneMode.EventLoop;
		}
		else if (currentTutorial == CurrentTutorial.CurrentTutorialReadyToPlay) {
			addTouchable(forward_buttonSpriteButton);
			addTouchable(back_buttonSpriteButton);
			forward_buttonSpriteButton.setEnabled(true);
			back_buttonSpriteButton.setEnabled(true);
			mode = GameSceneMode.EventLoop;
		}
		else if (currentTutorial == CurrentTutorial.CurrentTutorialFinalHowToPlay) {
			addTouchable(forward_buttonSpriteButton);
			addTouchable(website_buttonLabelButton);
			forward_buttonSpriteButton.setEnabled(true);
			website_buttonLabelButton.setEnabled(true);
			mode = GameSceneMode.EventLoop;
		}
		else if (currentTutorial == CurrentTutorial.CurrentTutorial3)
			startAnimationTutorial3();
		else if (currentTutorial == CurrentTutorial.CurrentTutorial4)
			startAnimationTutorial4();
	}
	
	/**
	 * Sets up a replay of the current level. levelNumber drops by one and mode becomes
	 * LevelCleared, so the increment at the next activation lands on the same level again. For
	 * example, level 5 becomes 4 and plays as 5 again.
	 */
	public void backUpOneLevel() {
		--levelNumber;
		gameMode = PlayGameSceneMode.LevelCleared;
		mode = PlayGameSceneMode.LevelCleared;
	}
	
	// Helper to get a string from the Resources tree
	public String stringFromRaw(int resource) {
		InputStream inputStream = gameController.context.getResources().openRawResource(resource);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	
		try {
			int i = inputStream.read();
			while (i != -1) {
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return byteArrayOutputStream.toString();
	}
	
	/**
	 * Used by the timed tutorial events to switch the ship's active flag on and off.
	 */
	public void setSpaceShipActive(boolean value) {
		spaceShip.active = value;
	}
}
