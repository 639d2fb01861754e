/*
 * Runs the game as a single shared renderer client. Each frame it passes queued touches to the
 * current scene, advances it and draws it. setupRendererClient loads the shared textures, builds
 * the scenes once, and replays the saved state string through fromString. The changeTo methods
 * load or unload the sprite sheets a scene needs before making it current. toString writes the
 * restorable state as text lines, and fromString reads them back. Saving, loading and outside
 * screens go through an optional GameStateSaver.
 */
package com.obrevex.spacecarom;

import android.content.Context;

import com.obrevex.library.adserver.AdServer;
import com.obrevex.library.graphics.accelopot.AcceloPot;
import com.obrevex.library.graphics.labels.BitmapFont;
import com.obrevex.library.graphics.labels.BitmapFontManager;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.rendering.AbstractRendererClient;
import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.graphics.touchables.TouchEventQueue;
import com.obrevex.library.util.ScriptLine;
import com.obrevex.library.util.ScriptReader;
import com.obrevex.spacecarom.actors.Target;
import com.obrevex.spacecarom.elements.AchievementBanner;
import com.obrevex.spacecarom.elements.Achievements;
import com.obrevex.spacecarom.scenes.AbstractGameScene;
import com.obrevex.spacecarom.scenes.AchievementsScene;
import com.obrevex.spacecarom.scenes.CalibrationScene;
import com.obrevex.spacecarom.scenes.ChooseLevelScene;
import com.obrevex.spacecarom.scenes.CreditsScene;
import com.obrevex.spacecarom.scenes.ExtrasScene;
import com.obrevex.spacecarom.scenes.LeaderboardScene;
import com.obrevex.spacecarom.scenes.MoreGamesScene;
import com.obrevex.spacecarom.scenes.OnePlayerGameScene;
import com.obrevex.spacecarom.scenes.PlayGameScene;
import com.obrevex.spacecarom.scenes.SettingsScene;
import com.obrevex.spacecarom.scenes.TitleScene;

/**
 * The renderer calls setupRendererClient first, then update and render each frame; all three work
 * on currentScene.
 */
public class GameController implements AbstractRendererClient {

	// ////////////////////////////////////////////////////////////////////////////////
	// /
	// / Singleton stuff
	// /
	// ////////////////////////////////////////////////////////////////////////////////

	private static GameController singleton = null;

	// ////////////////////////////////////////////////////////////////////////////////
	// /
	// / Achievements names
	// /
	// ////////////////////////////////////////////////////////////////////////////////

	public static final String[][] achievementNames = {
			{ "10,000 points of light", "light 10,000 targets lifetime",
					"com.obrevex.spacecarom.achieve.10000targets" },
			{ "faster than light", "light 20 targets in under a minute",
					"com.obrevex.spacecarom.achieve.speed" },
			{ "expert target practice", "light 20 running targets",
					"com.obrevex.spacecarom.achieve.runningtargets" },
			{ "clean sweep", "play for over 3 minutes with no damage",
					"com.obrevex.spacecarom.achieve.nodamage" },
			{ "a perfect 10",
					"play levels 1-10 without break in running targets",
					"com.obrevex.spacecarom.achieve.perfectthru10" },
			{ "thrill of the chase", "get through a chaser level cleanly",
					"com.obrevex.spacecarom.achieve.chaser" },
			{ "billions and billions", "complete all 40 levels",
					"com.obrevex.spacecarom.achieve.all40" },
			{ "brilliant half life", "complete levels 1-20 in one game",
					"com.obrevex.spacecarom.achieve.1thru20" },
			{ "the better half", "complete levels 21-40 in one game",
					"com.obrevex.spacecarom.achieve.21thru40" },
	};

	// ////////////////////////////////////////////////////////////////////////////////
	// /
	// / Scenes
	// /
	// ////////////////////////////////////////////////////////////////////////////////

	private TitleScene titleScene;
	private ChooseLevelScene chooseLevelScene;
	private OnePlayerGameScene onePlayerGameScene;
	private CreditsScene creditsScene;
	private SettingsScene settingsScene;
	private CalibrationScene calibrationScene;
	private ExtrasScene extrasScene;
	private LeaderboardScene leaderboardScene;
	private AchievementsScene achievementsScene;
	private MoreGamesScene moreGamesScene;
	/**
	 * Only the changeTo methods set this, and update and render use it without a null check. The
	 * first setupRendererClient must therefore pick a scene before any frame runs; it does,
	 * because fromOutside starts true.
	 */
	private AbstractGameScene currentScene;
	/**
	 * Created once in setupRendererClient, 180 wide on wide screens and 160 otherwise, and handed
	 * to achievements so unlocks can show it.
	 */
	public AchievementBanner achievementBanner;

	// ////////////////////////////////////////////////////////////////////////////////
	// /
	// / Ad server stuff
	// /
	// ////////////////////////////////////////////////////////////////////////////////

	public AdServer adServer;

	// ////////////////////////////////////////////////////////////////////////////////
	// /
	// / Game Controller Variables
	// /
	// ////////////////////////////////////////////////////////////////////////////////

	public Context context;
	/**
	 * Set by preloadTextures; every load or unload below needs preloadTextures to have run first.
	 */
	private TextureManager textureManager;
	public Texture backgroundTexture;
	/**
	 * Each of these pairs is filled by populateFlipbookTextures from a name pattern with a
	 * two-digit frame index.
	 */
	public Texture[] chooseLevelButtonTextures = new Texture[2];
	public Texture[] resumeButtonTextures = new Texture[2];
	public Texture[] newGameButtonTextures = new Texture[2];
	public Texture[] settingsButtonTextures = new Texture[2];
	public Texture[] extrasButtonTextures = new Texture[2];
	public Texture[] howToPlayButtonTextures = new Texture[2];
	public Texture[] calibrateButtonTextures = new Texture[2];
	public Texture[] rateGameButtonTextures = new Texture[2];
	/**
	 * Stops loadCalibrationTextures and unloadCalibrationTextures from loading the calibration
	 * sheet twice or freeing it twice when settings and calibration are entered and left in any
	 * order.
	 */
	private boolean isCalibrationSpritesheetLoaded = false;

	/**
	 * Refilled in prepareOnePlayerGameScene from the current player color's sprite sheet, so a
	 * color change shows on the next game start.
	 */
	private Texture[] shipTextures = new Texture[Constants.NUM_SPACESHIP_TEXTURES];
	private Texture[] chaserTextures = new Texture[Constants.NUM_CHASER_FRAMES];
	private Texture[] debrisTextures = new Texture[Constants.NUM_DEBRIS_TEXTURES];

	private PlayerColors playerColors = new PlayerColors();
	public Achievements achievements = new Achievements();

	public BitmapFont font;
	/**
	 * Wall-clock milliseconds at construction.
	 */
	public long id;
	public int score;
	public int highScore;
	public int rateAlertCount;
	public int tutorialSeen;
	public int player1Color;
	public int maxStartingLevel;
	public float maxX;
	public float maxY;
	private boolean tallScreen;
	private boolean wideScreen;
	private boolean useBigStars;
	public boolean resumable;
	public float masterVolume; // 0 to 1
	public float expMasterVolume; // exponential slider response for
	// fine control at low volumes
	public float ambientVolume;
	/**
	 * Ambient level scaled by the master volume; with ambient 0.5 and master 0.5 this is 0.25.
	 */
	public float relativeAmbientVolume;
	public Vec2 calibration; // calibration vector for accelerometer input
	public boolean useClassicBackground;
	/**
	 * Purchase state last reported by setDamageRechargePurchased; it starts true and is written
	 * out as damage_recharge_purchased.
	 */
	private boolean damageRechargePurchased;
	/**
	 * Whether the purchase flag has been recorded; fromString sets it true, and
	 * setDamageRechargePurchased clears it.
	 */
	private boolean recordedDamageRechargePurchased;
	private boolean damageRecharge; // whether to grant a point of damage
	// recharge per level
	private boolean fromOutside; // flag set to restore start at title scene with
	// splash
	private boolean deferedDamageRecharge;
	/**
	 * Text that setupRendererClient and loadGameState replay through fromString.
	 */
	private String restoreString;
	public boolean neverShowRateAlert;
	/**
	 * Reused as the loop variable while update drains the touch queue.
	 */
	private TouchEventQueue.TouchEvent touchEvent;
	private TouchEventQueue touchEventQueue;
	/**
	 * lowRes picks the smaller font and bigScreen picks the larger background; both must be set
	 * before preloadTextures runs.
	 */
	private boolean lowRes = false;
	private boolean bigScreen = false;
	/**
	 * Scenes are built only on the first setupRendererClient; later calls reload textures and
	 * state but keep the same scene objects.
	 */
	private boolean initialized = false;
	private boolean lcd = false;

	/**
	 * When null, every method that delegates to it does nothing.
	 */
	private GameStateSaver gameStateSaver = null;

	double time; // number of seconds since game start

	/**
	 * Initializer
	 */
	private GameController() {
		// Starting values stay in place unless a restored GameState line overrides them.
		restoreString = "";
		touchEventQueue = new TouchEventQueue();
		player1Color = 0;
		id = System.currentTimeMillis();
		score = 0;
		highScore = 0;
		maxStartingLevel = 1;
		resumable = false;
		damageRechargePurchased = true;
		recordedDamageRechargePurchased = false;
		useClassicBackground = false;
		fromOutside = true;
		masterVolume = 1.0f;
		ambientVolume = 0.5f;
		calibration = new Vec2();
		tutorialSeen = 0;

		damageRecharge = false;
		deferedDamageRecharge = false;
	}

	public synchronized boolean isLcd() {
		return lcd;
	}

	synchronized void setLcd(boolean lcd) {
		this.lcd = lcd;
	}

	/**
	 * singleton pattern get
	 * 
	 * @return shared GameController
	 */
	public static GameController sharedGameController() {
		// Creates the instance on first call and returns that same instance afterwards.
		if (singleton == null) {
			singleton = new GameController();
		}
		return singleton;
	}

	/**
	 * Setting both fields makes the choice survive the next fromString, which copies
	 * deferedDamageRecharge into damageRecharge.
	 */
	public synchronized void setDamageRecharge(boolean val) {
		damageRecharge = val;
		deferedDamageRecharge = val;
	}

	public synchronized boolean getDamageRecharge() {
		return damageRecharge;
	}

	synchronized void setDamageRechargePurchased(boolean val) {
		// Turns recharge on only when a purchase newly appears (val true, not purchased before,
		// not recorded). For example, false to true with recorded false enables it. Any false
		// report turns it off.
		if (!recordedDamageRechargePurchased && val && !damageRechargePurchased) {
			setDamageRecharge(true);
		} else if (!val) {
			setDamageRecharge(false);
		}

		// Clearing the recorded flag means toString writes the purchase flag only if
		// damageRechargePurchased is true.
		recordedDamageRechargePurchased = false;
		damageRechargePurchased = val;
	}

	public synchronized boolean getDamageRechargePurchased() {
		return damageRechargePurchased;
	}

	public TouchEventQueue getTouchEventQueue() {
		return touchEventQueue;
	}

	/**
	 * Adds the interval to the running total of seconds and advances the current scene by the same
	 * amount.
	 */
	public void updateCurrentScene(double timeInterval) {
		time += timeInterval;
		currentScene.updateScene(timeInterval);
	}

	public AbstractGameScene getCurrentScene() {
		return currentScene;
	}

	public Texture[] getChaserTextures() {
		return chaserTextures;
	}

	public PlayerColors getPlayerColors() {
		return playerColors;
	}

	/**
	 * Update Callback from GL renderer
	 * 
	 * @param millis -
	 *            number of milliseconds since last frame
	 */
	@Override
	public void update(long millis) {
		// run update, but queue user input first

		while ((touchEvent = touchEventQueue.getTouchEvent()) != null) {
			// A DOWN event passes only its to coordinates. Any type other than the three handled
			// here is dropped.
			switch (touchEvent.type) {
			case DRAG:
				currentScene.touchDragFromTo(touchEvent.id, touchEvent.time,
						touchEvent.fromx, touchEvent.fromy, touchEvent.tox,
						touchEvent.toy);
				break;
			case UP:
				currentScene.touchUpFromTo(touchEvent.id, touchEvent.time,
						touchEvent.fromx, touchEvent.fromy, touchEvent.tox,
						touchEvent.toy);
				break;
			case DOWN:
				currentScene.touchDown(touchEvent.id, touchEvent.time,
						touchEvent.tox, touchEvent.toy);
				break;
			}
		}
		// Scenes work in seconds, so a 16 ms frame becomes 0.016.
		updateCurrentScene(millis / 1000.0);

	}

	/**
	 * Render callback from GL renderer
	 */
	@Override
	public void render() {
		currentScene.render();
	}

	@Override
	public void setupRendererClient(Context context) {
		// Runs on every setup because textures are reloaded each time; it also stores the context
		// used by the later loads.
		preloadTextures(context);

		if (!initialized) {
			if (wideScreen) {
				achievementBanner = new AchievementBanner(180.0f, font);

			} else {
				achievementBanner = new AchievementBanner(160.0f, font);
			}
			// The same banner instance is shared by the achievement tracker and by every scene
			// that reports to it.
			achievements.setAchievementBanner(achievementBanner);

			titleScene = new TitleScene();
			titleScene.setupScene();

			chooseLevelScene = new ChooseLevelScene();
			chooseLevelScene.setupScene();

			onePlayerGameScene = new OnePlayerGameScene();
			onePlayerGameScene.setupScene();

			creditsScene = new CreditsScene();
			creditsScene.setupScene();

			settingsScene = new SettingsScene();
			settingsScene.setupScene();

			calibrationScene = new CalibrationScene();
			calibrationScene.setupScene();

			extrasScene = new ExtrasScene();
			extrasScene.setupScene();

			leaderboardScene = new LeaderboardScene();
			leaderboardScene.setupScene();

			achievementsScene = new AchievementsScene();
			achievementsScene.setupScene();

			moreGamesScene = new MoreGamesScene();
			moreGamesScene.setupScene();

			// All three scenes share this one Achievements object, so progress made in game is
			// what the leaderboard and achievements screens show.
			onePlayerGameScene.setAchievements(achievements);
			leaderboardScene.setAchievements(achievements);

			achievementsScene.setAchievements(achievements);

			initialized = true;
		}

		// Sound is set up on every call, not only the first.
		onePlayerGameScene.setupSound();
		// Restoring must wait until the scenes exist, because fromString hands whole sections to
		// onePlayerGameScene and achievements.
		fromString(restoreString);
		// Applies the player color that may have just been restored.
		playerColors.setPlayer(player1Color);

		// Shows the splash title only on first start or after hardPauseGame; an ordinary re-setup
		// keeps the current scene.
		if (fromOutside) {
			changeToTitleSceneWithSplash();
			fromOutside = false;
		}

	}

	/**
	 * Loads the sprite sheet for the chosen color, fills the ship and debris flipbooks, and pushes
	 * the textures to the scene and to Target's shared light textures. pauseGame and endGame
	 * unload the same color's sheet, so player1Color must not change while the game scene is
	 * active.
	 */
	private void prepareOnePlayerGameScene() {
		playerColors.setPlayer(player1Color);

		textureManager.loadSpriteSheet(context,
				playerColors.getSpritesheetImageResource(),
				playerColors.getSpritesheetControlResource(), true,
				playerColors.getColorName());

		textureManager.populateFlipbookTextures(shipTextures, Constants.NUM_SPACESHIP_TEXTURES,
				playerColors.getFlipbookFormat());
		textureManager.populateFlipbookTextures(debrisTextures, Constants.NUM_DEBRIS_TEXTURES,
				playerColors.getDebrisFormat());

		onePlayerGameScene.setSpaceShipTextures(shipTextures);
		onePlayerGameScene.setSpaceShipThrustersTexture(textureManager
				.getTexture("SpaceshipThrusters.png"));
		onePlayerGameScene.setLabelColor(playerColors.getLabelColor(),
				playerColors.getFlashColor());
		onePlayerGameScene.setNeonColor(playerColors.getBlinkerColor());

		onePlayerGameScene.setDebrisTextures(debrisTextures);

		Target.setLightOffTexture(textureManager.getTexture("TargetOff.png"));
		Target.setLightPlayer1Texture(textureManager.getTexture(playerColors
				.getLitTargetTexture()));
		onePlayerGameScene.refreshTargetTextures();

		// A 1.5 power curve leaves loud settings almost unchanged and softens quiet ones: master
		// 0.5 gives about 0.354, and 1.0 stays 1.0.
		expMasterVolume = (float) Math.pow(masterVolume, 1.5);
		relativeAmbientVolume = ambientVolume * masterVolume;
	}

	public void hardPauseGame() {
		// Makes the next setupRendererClient return to the title scene with the splash.
		fromOutside = true;
		pauseGame();
	}

	public void pauseGame() {

		// Only the game, calibration and settings scenes are left here; from any other scene the
		// state is just saved.
		if (currentScene == onePlayerGameScene) {
			// GameOver mode leaves the game not resumable. Every other mode offers resume on the title
			// scene.
			if (onePlayerGameScene.getMode() != PlayGameScene.PlayGameSceneMode.GameOver) {
				resumable = true;
			} else {
				resumable = false;
			}

			// Frees the color sprite sheet that prepareOnePlayerGameScene loaded.
			textureManager.unloadSpriteSheet(context,
					playerColors.getSpritesheetImageResource(),
					playerColors.getSpritesheetControlResource(),
					playerColors.getColorName());

			// The highest level reached becomes the highest level the player may start from.
			if (onePlayerGameScene.getLevelNumber() > maxStartingLevel) {
				maxStartingLevel = onePlayerGameScene.getLevelNumber();
			}

			score = onePlayerGameScene.getScore();

			if (score > highScore) {
				highScore = score;
			}

			// if we aren't in the tutorial, save back level
			if (!onePlayerGameScene.howToPlayMode
					&& onePlayerGameScene.currentTutorial != PlayGameScene.CurrentTutorial.CurrentTutorialNone) {
				onePlayerGameScene.backUpOneLevel();
			}

			// if we've started the tutorial, but never finished, then restore
			// our path
			onePlayerGameScene.restoreAfterHowToPlay();

			// Score, lifetime targets and the longest stretch without damage are reported on
			// pause, not only at game end.
			achievements.setHighScore(score);
			achievements.reportTargetsLifetime();
			achievements.reportLongestNoDamage();

			changeToTitleScene();
		} else if (currentScene == calibrationScene
				|| currentScene == settingsScene) {
			// Settings and calibration both use the calibration sheet, so leaving either one frees
			// it.
			unloadCalibrationTextures();
			changeToTitleScene();
		}
		// Saves on every pause, whichever scene was current.
		saveGameState();
	}

	/**
	 * Like pauseGame, this records the level and scores, but it always clears resumable and
	 * reports no achievements.
	 */
	public void endGame() {
		if (currentScene == onePlayerGameScene) {
			textureManager.unloadSpriteSheet(context,
					playerColors.getSpritesheetImageResource(),
					playerColors.getSpritesheetControlResource(),
					playerColors.getColorName());

			if (onePlayerGameScene.getLevelNumber() > maxStartingLevel) {
				maxStartingLevel = onePlayerGameScene.getLevelNumber();
			}

			score = onePlayerGameScene.getScore();

			if (score > highScore) {
				highScore = score;
			}

		}
		resumable = false;
		changeToTitleScene();
		saveGameState();
	}

	/**
	 * Loads the textures every scene may need: the background sized for the screen, the actor and
	 * chaser sheets with their flipbooks, the level button and the font.
	 */
	public void preloadTextures(Context context) {
		this.context = context;
		// we can preload the textures for all scenes, but we have to note that
		// changing scenes
		// doesn't guarantee that anything is loaded from disk.
		// Usually we load them after specifically unloading memory used by the
		// current scene.

		textureManager = TextureManager.sharedTextureManager();

		if (bigScreen) {
			backgroundTexture = textureManager.loadTexture(context,
					R.drawable.background_big, true);
		} else {
			backgroundTexture = textureManager.loadTexture(context,
					R.drawable.background, true);
		}

		textureManager.loadSpriteSheet(context,
				R.drawable.actors_spritesheet, R.xml.actors_spritesheet, true,
				"actors");
		textureManager.loadSpriteSheet(context,
				R.drawable.chaser_spritesheet, R.xml.chaser_spritesheet, true,
				"chaser");
		// Chaser frames use a three-digit index, unlike the two-digit button patterns.
		textureManager.populateFlipbookTextures(chaserTextures, Constants.NUM_CHASER_FRAMES,
				"Chaser.%03d.png");

		textureManager.populateFlipbookTextures(chooseLevelButtonTextures, 2,
				"choose_level_button.%02d.png");

		// The low-res font also gets a kern size of 0.5.
		if (lowRes) {
			font = BitmapFontManager.sharedBitmapFontManager()
					.loadBitmapFont(context, R.drawable.megatron,
							R.raw.megatron);
			font.kernSize = .5f;
		} else {
			font = BitmapFontManager.sharedBitmapFontManager().loadBitmapFont(
					context, R.drawable.megatron_big, R.raw.megatron_big);
		}
	}

	/**
	 * Runs on every change to the title scene; the logo sheet is added only when the splash will
	 * show.
	 */
	public void loadTitleTextures(Context context, boolean withSplash) {
		textureManager.loadSpriteSheet(context,
				R.drawable.title_spritesheet, R.xml.title_spritesheet, true,
				"title");

		textureManager.populateFlipbookTextures(resumeButtonTextures, 2,
				"resume_button.%02d.png");
		textureManager.populateFlipbookTextures(newGameButtonTextures, 2,
				"new_game_button.%02d.png");
		textureManager.populateFlipbookTextures(settingsButtonTextures, 2,
				"settings_button.%02d.png");
		textureManager.populateFlipbookTextures(extrasButtonTextures, 2,
				"extras_button.%02d.png");
		textureManager.populateFlipbookTextures(howToPlayButtonTextures, 2,
				"how_to_play_button.%02d.png");

		// The logo sheet loads only when the splash will show.
		if (withSplash) {
			textureManager.loadSpriteSheet(context,
					R.drawable.logo_spritesheet, R.xml.logo_spritesheet, true,
					"logo");
		}
	}

	public void loadCalibrationTextures() {
		if (!isCalibrationSpritesheetLoaded) {
			textureManager.loadSpriteSheet(context,
					R.drawable.calibration_spritesheet,
					R.xml.calibration_spritesheet, true, "calibration");

			textureManager.populateFlipbookTextures(calibrateButtonTextures, 2,
					"calibrate_button.%02d.png");
			textureManager.populateFlipbookTextures(rateGameButtonTextures, 2,
					"rate_game_button.%02d.png");
			isCalibrationSpritesheetLoaded = true;
		}
	}

	public void unloadCalibrationTextures() {
		if (isCalibrationSpritesheetLoaded) {
			textureManager.unloadSpriteSheet(context,
					R.drawable.calibration_spritesheet,
					R.xml.calibration_spritesheet, "calibration");
			isCalibrationSpritesheetLoaded = false;
		}
	}

	/**
	 * The title scene receives resumable and its splash flag before becomeActive, so it shows the
	 * right buttons as soon as it activates.
	 */
	public void changeToTitleScene() {
		loadTitleTextures(context, false);
		currentScene = titleScene;
		titleScene.resumable = resumable;
		titleScene.withSplash = false;
		currentScene.becomeActive();
	}

	public void changeToTitleSceneWithSplash() {
		loadTitleTextures(context, true);
		currentScene = titleScene;
		titleScene.resumable = resumable;
		titleScene.withSplash = true;
		currentScene.becomeActive();
	}

	public void changeToCreditsScene() {
		currentScene = creditsScene;
		currentScene.becomeActive();
	}

	public void changeToSettingsScene() {
		// The settings scene draws the calibrate and rate buttons, so it needs the calibration
		// sheet as well.
		loadCalibrationTextures();
		currentScene = settingsScene;
		currentScene.becomeActive();
	}

	public void changeToCalibrationScene() {
		loadCalibrationTextures();
		currentScene = calibrationScene;
		currentScene.becomeActive();
	}

	public void changeToHowToPlayScene() {
		// Saves first, so the state from before the tutorial is stored before the game scene is
		// reused for it.
		saveGameState();
		prepareOnePlayerGameScene();

		// The mode flag is set after the scene is prepared and before it becomes active.
		onePlayerGameScene.howToPlayMode = true;

		currentScene = onePlayerGameScene;

		currentScene.becomeActive();
	}

	public void changeToChooseLevelScene() {
		currentScene = chooseLevelScene;
		currentScene.becomeActive();
	}

	public void changeToExtrasScene() {
		currentScene = extrasScene;
		currentScene.becomeActive();
	}

	public void changeToLeaderboardScene() {
		currentScene = leaderboardScene;
		currentScene.becomeActive();
	}

	public void changeToAchievementsScene() {
		currentScene = achievementsScene;
		currentScene.becomeActive();
	}

	public void changeToMoreGamesScene() {
		currentScene = moreGamesScene;
		currentScene.becomeActive();
	}

	public void changeToNewOnePlayerGameScene(int level) {
		// adServer is used without a null check, so it must be set before a game starts or
		// resumes.
		adServer.cancelRefresh();
		prepareOnePlayerGameScene();

		onePlayerGameScene.startNewGame(level);

		currentScene = onePlayerGameScene;
		currentScene.becomeActive();
	}

	public void changeToResumeOnePlayerGameScene() {
		adServer.cancelRefresh();
		prepareOnePlayerGameScene();
		// Continues from the scene's own state, which fromString may have restored.
		onePlayerGameScene.resumeGame();

		currentScene = onePlayerGameScene;
		currentScene.becomeActive();
	}

	/**
	 * serialize state to a string
	 * 
	 * @return representation of restorable state
	 */
	@Override
	public String toString() {
		// The state begins with one GameState line of name and value pairs, for example
		// max_starting_level 3 last_score 120. Flags are written only when true. The game scene's
		// and achievements' sections follow.
		String result = "";
		result += "GameState ";
		result += " max_starting_level " + maxStartingLevel;
		result += " last_score " + score;
		result += " high_score " + highScore;
		result += " master_volume " + masterVolume;
		result += " ambient_volume " + ambientVolume;
		result += " player1_color " + player1Color;
		// Calibration takes two numbers, x then y; fromString reads them in that order.
		result += " calibration " + calibration.x + " " + calibration.y;
		result += " rate_alert_count " + rateAlertCount;
		result += " tutorial_seen " + tutorialSeen;

		if (resumable) {
			result += " resumable";
		}

		if (useClassicBackground) {
			result += " use_classic_background";
		}

		// The purchase is written if either field shows it.
		if (damageRechargePurchased || recordedDamageRechargePurchased) {
			result += " damage_recharge_purchased";
		}

		if (damageRecharge) {
			result += " damage_recharge";
		}

		if (neverShowRateAlert) {
			result += " never_show_rate_alert";
		}

		result += "\n";

		result += onePlayerGameScene.toString();

		result += achievements.toString();

		return result;
	}

	/**
	 * Stores the whole state string so it can be restored later
	 * 
	 * @param restoreState
	 */
	public void setRestoreString(String restoreState) {
		restoreString = restoreState;
	}

	/**
	 * restore state from a string
	 * 
	 * @param state
	 */
	public void fromString(String state) {
		// Flags are reset to false first, because toString writes a flag only when it is true and
		// a missing flag must read as false. Number fields that are missing keep their current
		// values.
		ScriptReader reader = new ScriptReader(state);
		resumable = false;
		useClassicBackground = false;
		// Takes over a value set earlier through setDamageRecharge, then clears it so it applies
		// once.
		damageRecharge = deferedDamageRecharge;
		deferedDamageRecharge = false;
		recordedDamageRechargePurchased = true;
		neverShowRateAlert = false;
		while (reader.areMoreLines()) {
			ScriptLine line = reader.getNextLine();
			String command = line.getFirstToken();

			// Lines with any other first word are skipped. Unknown tokens on the GameState line
			// are skipped one at a time.
			if (command.equals("GameState")) {
				while (line.areMoreTokens()) {
					String token = line.getNextToken();

					if (token.equals("max_starting_level")) {
						maxStartingLevel = line.getNextTokenInt();
					} else if (token.equals("last_score")) {
						score = line.getNextTokenInt();
					} else if (token.equals("high_score")) {
						highScore = line.getNextTokenInt();
					} else if (token.equals("master_volume")) {
						masterVolume = line.getNextTokenFloat();
					} else if (token.equals("ambient_volume")) {
						ambientVolume = line.getNextTokenFloat();
					} else if (token.equals("player1_color")) {
						player1Color = line.getNextTokenInt();
					} else if (token.equals("calibration")) {
						calibration.x = line.getNextTokenFloat();
						calibration.y = line.getNextTokenFloat();
					} else if (token.equals("resumable")) {
						resumable = true;
					} else if (token.equals("use_classic_background")) {
						useClassicBackground = true;
					} else if (token.equals("damage_recharge")) {
						damageRecharge = true;
					} else if (token.equals("damage_recharge_purchased")) {
						recordedDamageRechargePurchased = true;
					} else if (token.equals("never_show_rate_alert")) {
						neverShowRateAlert = true;
					} else if (token.equals("rate_alert_count")) {
						rateAlertCount = line.getNextTokenInt();
					} else if (token.equals("tutorial_seen")) {
						tutorialSeen = line.getNextTokenInt();
					}
				}
			} else if (command.equals("SinglePlayerGameBegin")) {
				// The scene reads its own section from the same reader, so its lines are never
				// seen by this loop.
				onePlayerGameScene.fromScriptReader(reader);
			} else if (command.equals("AchievementsBegin")) {
				achievements.fromScriptReader(reader);
			}

		}

		// Passes the calibration to the accelerometer reader on every restore, even when the text
		// has no calibration.
		AcceloPot.sharedAcceloPot().setCalibration(calibration);

		// Turns recharge on when a purchase is known but the saved state did not record it.
		if (!recordedDamageRechargePurchased && damageRechargePurchased) {
			damageRecharge = true;
		}
	}

	public void setLowRes(boolean val) {
		lowRes = val;
	}

	public void setBigScreen(boolean val) {
		bigScreen = val;
	}

	public boolean isBigScreen() {
		return bigScreen;
	}

	public void setTallScreen(boolean val) {
		tallScreen = val;
	}

	public boolean isTallScreen() {
		return tallScreen;
	}

	public void setWideScreen(boolean val) {
		wideScreen = val;
	}

	public boolean isWideScreen() {
		return wideScreen;
	}

	public void setUseBigStars(boolean val) {
		useBigStars = val;
	}

	public boolean useBigStars() {
		return useBigStars;
	}

	public void setGameStateSaver(GameStateSaver saver) {
		gameStateSaver = saver;
	}

	public void loadGameState() {
		if (gameStateSaver != null) {
			// The saver loads first, and then the stored restoreString is parsed.
			gameStateSaver.loadGameState();
			fromString(restoreString);
		}
	}

	public void saveGameState() {
		if (gameStateSaver != null) {
			gameStateSaver.saveGameState();
		}
	}

	public void displayWebsite() {
		if (gameStateSaver != null) {
			gameStateSaver.displayWebsite();
		}
	}

	public void displayUserGuide() {
		if (gameStateSaver != null) {
			gameStateSaver.displayUserGuide();
		}
	}

	public void displayAppInMarket() {
		if (gameStateSaver != null) {
			gameStateSaver.displayAppInMarket();
		}
	}

	public void displayRateGameAlert() {
		if (gameStateSaver != null) {
			gameStateSaver.displayRateGameAlert();
		}
	}

	public void shutdownSound() {
		if (onePlayerGameScene != null) {
			onePlayerGameScene.shutdownSound();
		}
	}

}
