/*
 * Runs the title menu as a scene. It builds its sprites, buttons and labels once, and on each
 * activation loads their textures and plays either a logo splash followed by a fade-up, or the
 * fade-up alone. The mode field, also handed to the animation as its callback id, drives the flow:
 * animationFinished moves a finished SPLASH to FADE_UP, turns a finished FADE_UP into the event
 * loop by registering the menu buttons, and on a finished FADE_DOWN releases textures and switches
 * scene. Each menu button records its target in afterFadeDown before starting the fade-down, so
 * the switch at the end knows where to go.
 */
package com.obrevex.spacecarom.scenes;

import com.obrevex.library.adserver.Ad;
import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.labels.BitmapFont;
import com.obrevex.library.graphics.labels.BitmapFontLabelAlignment;
import com.obrevex.library.graphics.labels.StationaryBitmapFontLabel;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.graphics.sprites.StationarySprite;
import com.obrevex.library.graphics.sprites.TransformingSprite;
import com.obrevex.library.graphics.touchables.Button;
import com.obrevex.library.graphics.touchables.ButtonListener;
import com.obrevex.spacecarom.Constants;
import com.obrevex.spacecarom.R;

/**
 * Relies on inherited members it never declares: animation, starfield, backgroundSprite,
 * faderSprite, gameController, maxX, maxY and the touchable helpers.
 */
public class TitleScene extends AbstractGameScene {

  // enums
  private enum TitleSceneAfterFadeDown {
    /**
     * Target scene recorded by a button listener and read by the switch at the end of the
     * fade-down.
     */
    NEW_ONE_PLAYER, RESUME_ONE_PLAYER, SETTINGS, EXTRAS, HOW_TO_PLAY
  };

  // constants
  private static final float LOGO_Y_SIZE = 120.95855f;
  /**
   * Half-extents and vertical offset of the splash logo: becomeActive spans it from x = -140 to
   * 140 and from y = 10 - 120.95855 to 10 + 120.95855.
   */
  private static final float LOGO_X_SIZE = 140.0f; // for 480x320
  private static final float LOGO_Y = 10.0f;
  private static final float LOGO_X = 0.0f;

  /**
   * Half-extents shared by all five menu button sprites, each built as a box from -size to +size
   * on both axes.
   */
  private static final float BUTTON_Y_SIZE = 86.325584f;
  private static final float BUTTON_X_SIZE = 14.5f; // for 480x320
  /**
   * Vertical position of the button row; when resumable, the play button moves to RESUME_BUTTON_Y
   * and the resume button to its negative.
   */
  private static final float BUTTON_Y = -1.0f;

  /**
   * Half-extents of the title sprite; TITLE_X is where its slide-in ends on the x axis.
   */
  private static final float TITLE_Y_SIZE = 220.71153f;
  private static final float TITLE_X_SIZE = 23.0f; // for 480x320
  private static final float TITLE_X = 84.0f; // for 480x320

  /**
   * Ad box for regular screens, x from -160 to -94 and y from -240 to 240; wide screens shift it
   * 20 units left, and tall screens stretch y to -284 to 284.
   */
  private static final float AD_MAXY = 240.0f;
  private static final float AD_MINY = -AD_MAXY; 
  private static final float AD_MINX = -160.0f; 
  private static final float AD_MAXX = -94.0f;
  private static final float AD_MAXY_TALL = 284.0f;
  private static final float AD_MINY_TALL = -AD_MAXY_TALL; 

  /**
   * Used only when a resumable game exists: play sits at y = 87 and resume at y = -87, both at x =
   * 25.
   */
  private static final float RESUME_BUTTON_Y = 87.0f;
  
  // sprites, labels, and button
  private TransformingSprite titleSprite;
  private TransformingSprite playGameSprite;
  private Button playGameButton;
  private TransformingSprite settingsSprite;
  private Button settingsButton;
  private TransformingSprite extrasSprite;
  private Button extrasButton;
  private TransformingSprite howToPlaySprite;
  private Button howToPlayButton;
  private TransformingSprite resumeGameSprite;
  private Button resumeGameButton;
  private StationaryBitmapFontLabel highScoreLabel;
  private StationaryBitmapFontLabel scoreLabel;
  private StationarySprite adSprite;
  private Button adButton;
  private StationarySprite splashSprite;
  private BitmapFont font;

  // ad
  private String adFilename;
  /**
   * adFilename and adUrl describe the current ad; an empty string means no served ad or no link,
   * and each unload path sets both back to empty.
   */
  private String adUrl;

  // listeners
  private PlayGameButtonListener playGameButtonListener;
  /**
   * One listener per button, all created in setupScene; the menu listeners are attached only when
   * the fade-up finishes, but the ad listener is attached at once.
   */
  private SettingsButtonListener settingsButtonListener;
  private HowToPlayButtonListener howToPlayButtonListener;
  private ExtrasButtonListener extrasButtonListener;
  private ResumeGameButtonListener resumeGameButtonListener;
  private AdButtonListener adButtonListener;
  
  // other variables
  public boolean resumable = false;
  /**
   * When true, becomeActive shows the logo splash before the fade-up, and the fade-up then skips
   * its fader and starts the title at time zero.
   */
  public boolean withSplash = false;
  private TitleSceneAfterFadeDown afterFadeDown;
  /**
   * Current phase, one of the TitleSceneMode values; sceneUpdateScene stops advancing the
   * animation once it reaches EVENT_LOOP.
   */
  private int mode;
  
  // mode constants
  private class TitleSceneMode {
    /**
     * These values also serve as animation callback ids, which animationFinished compares to
     * choose the next step.
     */
    public static final int FADE_UP = 0;
    public static final int EVENT_LOOP = 1;
    public static final int FADE_DOWN = 2;
    public static final int SPLASH = 3;
  }
  
  /**
   * Builds every sprite, button, listener and label once and registers what is rendered; textures
   * are bound later, in becomeActive, so they can be reloaded on each entry.
   */
  @Override
  public void setupScene() {

    titleSprite = new TransformingSprite(-TITLE_X_SIZE, -TITLE_Y_SIZE, TITLE_X_SIZE, TITLE_Y_SIZE);
    titleSprite.setLandscape(true);
    font = gameController.font;

    // play game
    playGameSprite = new TransformingSprite(-BUTTON_X_SIZE, -BUTTON_Y_SIZE, BUTTON_X_SIZE, BUTTON_Y_SIZE);
    playGameSprite.setLandscape(true);

    playGameButton = new Button(playGameSprite, 0, 1);

    playGameButtonListener = new PlayGameButtonListener();

    // resume game
    resumeGameSprite = new TransformingSprite(-BUTTON_X_SIZE, -BUTTON_Y_SIZE, BUTTON_X_SIZE, BUTTON_Y_SIZE);
    resumeGameSprite.setLandscape(true);

    resumeGameButton = new Button(resumeGameSprite, 0, 1);

    resumeGameButtonListener = new ResumeGameButtonListener();


    // extras
    extrasSprite = new TransformingSprite(-BUTTON_X_SIZE, -BUTTON_Y_SIZE, BUTTON_X_SIZE, BUTTON_Y_SIZE);
    extrasSprite.setLandscape(true);

    extrasButton = new Button(extrasSprite, 0, 1);

    extrasButtonListener = new ExtrasButtonListener();


    // settings 
    settingsSprite = new TransformingSprite(-BUTTON_X_SIZE, -BUTTON_Y_SIZE, BUTTON_X_SIZE, BUTTON_Y_SIZE);
    settingsSprite.setLandscape(true);

    settingsButton = new Button(settingsSprite, 0, 1);

    settingsButtonListener = new SettingsButtonListener();

    // how to play
    howToPlaySprite = new TransformingSprite(-BUTTON_X_SIZE, -BUTTON_Y_SIZE, BUTTON_X_SIZE, BUTTON_Y_SIZE);
    howToPlaySprite.setLandscape(true);

    howToPlayButton = new Button(howToPlaySprite, 0, 1);

    howToPlayButtonListener = new HowToPlayButtonListener();

    // labels
    highScoreLabel = new StationaryBitmapFontLabel(font, 18.0f);
    highScoreLabel.setLandscape(true);

    scoreLabel = new StationaryBitmapFontLabel(font, 18.0f);
    scoreLabel.setLandscape(true);
    scoreLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);

    // Picks label origins and the ad box by screen shape: wide screens move the ad 20 units left;
    // tall screens move the labels 20 inward on x and 44 outward on y and use the taller ad box.
    if (gameController.isWideScreen()) {
      highScoreLabel.setOrigin(179.0f, 220.0f);
      scoreLabel.setOrigin(179.0f, -220.0f);
      adSprite = new StationarySprite(AD_MINX - 20.0f, AD_MINY, AD_MAXX - 20.0f, AD_MAXY);
    } else if (gameController.isTallScreen()) {
      highScoreLabel.setOrigin(179.0f - 20.0f, 220.0f + 44.0f);
      scoreLabel.setOrigin(179.0f - 20.0f, -(220.0f + 44.0f));
      adSprite = new StationarySprite(AD_MINX, AD_MINY_TALL, AD_MAXX, AD_MAXY_TALL);
    } else {
      highScoreLabel.setOrigin(159.0f, 220.0f);
      scoreLabel.setOrigin(159.0f, -220.0f);
      adSprite = new StationarySprite(AD_MINX, AD_MINY, AD_MAXX, AD_MAXY);
    }
    adSprite.setLandscape(true);

    // The ad button gets its listener here, but startFadeUpAnimation registers it as a touchable
    // only when a served ad has a URL.
    adButton = new Button(adSprite, 0, 0);

    adButtonListener = new AdButtonListener();
    adButton.setListener(adButtonListener);

    // adSprite and splashSprite are left out here; they are added on each activation by
    // startFadeUpAnimation and becomeActive. faderSprite is registered after every menu item.
    animation.addRenderable(backgroundSprite);
    animation.addRenderable(starfield);
    animation.addRenderable(highScoreLabel);
    animation.addRenderable(scoreLabel);
    animation.addRenderable(titleSprite);
    animation.addRenderable(playGameSprite);
    animation.addRenderable(resumeGameSprite);
    animation.addRenderable(extrasSprite);
    animation.addRenderable(settingsSprite);
    animation.addRenderable(howToPlaySprite);
    animation.addRenderable(faderSprite);

  }

  /**
   * Runs on each entry to the scene: it reseeds the starfield, binds the button flipbook textures,
   * refreshes the score text, then starts either the splash or the fade-up.
   */
  @Override
  public void becomeActive() {

    setupStarfield(backgroundSprite, 800, System.currentTimeMillis());

    titleSprite.setTexture(TextureManager.sharedTextureManager().getTexture("TitleRectangle.png"));
    // Each button sprite gets a two-frame flipbook from the controller's texture arrays.
    playGameSprite.setFlipbookTextures(gameController.newGameButtonTextures, 2);
    resumeGameSprite.setFlipbookTextures(gameController.resumeButtonTextures, 2);
    extrasSprite.setFlipbookTextures(gameController.extrasButtonTextures, 2);
    settingsSprite.setFlipbookTextures(gameController.settingsButtonTextures, 2);
    howToPlaySprite.setFlipbookTextures(gameController.howToPlayButtonTextures, 2);

    scoreLabel.setColor(gameController.getPlayerColors().getLabelColor());
    scoreLabel.setText("score: " + gameController.score);
    scoreLabel.kern(2, -2.0f);
    highScoreLabel.setColor(gameController.getPlayerColors().getLabelColor());
    highScoreLabel.setText("high score: " + gameController.highScore);
    highScoreLabel.kern(7, -2.0f);

    if (withSplash) {
      // A splash sprite left over from an earlier activation is removed, with its avars, so only
      // one logo is rendered.
      if (splashSprite != null) {
        animation.clearAllAvars();
        animation.removeRenderable(splashSprite);
      }
      Texture logoTexture = TextureManager.sharedTextureManager().getTexture("logo.png");
      splashSprite = new StationarySprite(-LOGO_X_SIZE, LOGO_Y - LOGO_Y_SIZE, LOGO_X_SIZE,
          LOGO_Y + LOGO_Y_SIZE);
      splashSprite.setLandscape(true);
      splashSprite.setTexture(logoTexture);

      animation.addRenderable(splashSprite);
      startSplashAnimation();
    } else {
      startFadeUpAnimation();
    }
  }

  /**
   * Expects startFadeUpAnimation to have run, since it reads adFilename. After a fade-down has
   * already unloaded a served ad, adFilename is empty, so the else branch runs and unloads the
   * default banner resource.
   */
  @Override
  public void becomeInactive() {
    clearAllTouchables();

    if (adFilename.equals("") == false) {
      animation.removeRenderable(adSprite);
      TextureManager.sharedTextureManager().unloadTexture(adFilename);
      // TODO: free the ad resources, too!
      adFilename = "";
      adUrl = "";
    } else {
      animation.removeRenderable(adSprite);
      TextureManager.sharedTextureManager().unloadTexture(R.drawable.default_banner);
      adFilename = "";
      adUrl = "";
    }

    // The title sprite sheet is unloaded both here and at the end of a fade-down.
    TextureManager.sharedTextureManager().unloadSpriteSheet(gameController.context,
        R.drawable.title_spritesheet, R.xml.title_spritesheet, "title");
  }

  @Override
  public Rectangle getBounds() {
    // Covers the whole screen, from (-maxX, -maxY) to (maxX, maxY).
    return new Rectangle(-maxX, -maxY, maxX, maxY);
  }

  @Override
  public void setFlipbookFrame(int frame) {
    // do nothing
  }

  @Override
  public void setAlpha(float alpha) {
    // do nothing!
  }

  @Override
  public float getAlpha() {
    return 1.0f; // we need to look opaque, so we BYPASS the local override
                 // "alpha" value
  }

  @Override
  public void sceneUpdateScene(double timeInSeconds) {
    // Advances the animation only when gameController.isLcd() is true and the mode is not
    // EVENT_LOOP, so the menu holds still once its buttons are live.
    if (gameController.isLcd()) {
      if (mode != TitleSceneMode.EVENT_LOOP) {
        animation.update(timeInSeconds);
      }
    }
  }

  ////////////////////////////////////////////////////////////
  // Main Menu Animations
  ////////////////////////////////////////////////////////////
  public void startSplashAnimation() {
    mode = TitleSceneMode.SPLASH;
    animation.setCallbackId(mode);

    // The splash lasts 1.75 s: the logo stays fully opaque until 1.0 s, then fades to zero by 1.75
    // s, when animationFinished receives the SPLASH id.
    double logoInTime = 1.00f;
    double logoFadeTime = 0.75f;
    starfield.setAnimating(false);

    double animationTime = (logoInTime + logoFadeTime);
    animation.setDuration(animationTime);
    animation.clearAllAvars();

    Avar logoAvar = splashSprite.new AlphaAvar();
    logoAvar.clearAllKeyframes();
    logoAvar.newKeyframe(0.00f, 1.0f);
    logoAvar.newKeyframe(logoInTime, 1.0f);
    logoAvar.newKeyframe(logoInTime + logoFadeTime, 0.0f);
    animation.addAvar(logoAvar);

    // init the values of all objects
    backgroundSprite.alpha = 1.0f;
    // Everything except the background starts invisible, so only the logo shows; the fade-up later
    // sets the button alphas back to 1.
    titleSprite.alpha = 0.0f;
    playGameSprite.alpha = 0.0f;
    resumeGameSprite.alpha = 0.0f;
    highScoreLabel.alpha = 0.0f;
    scoreLabel.alpha = 0.0f;
    extrasSprite.alpha = 0.0f;
    settingsSprite.alpha = 0.0f;
    howToPlaySprite.alpha = 0.0f;
    adSprite.alpha = 0.0f;
    faderSprite.alpha = 0.0f;

    animation.startAnimation();
  }

  /**
   * Schedules the staggered entrance. Without a splash, the title starts at 0.75 s and stops
   * moving at 1.75 s, when play begins; settings, how-to-play and extras follow at 1.875, 2.0 and
   * 2.125 s, for a total of 2.375 s. Resumable shifts resume to 1.875 s and each later button by
   * 0.125 s, ending at 2.5 s. With a splash the title starts at 0, so everything runs 0.75 s
   * earlier.
   */
  private void startFadeUpAnimation() {
    mode = TitleSceneMode.FADE_UP;
    animation.setCallbackId(mode);

    double faderTime = 1.5f;
    double buttonTime = 0.25f;

    double titleEndTime = 1.0f;
    double titleFadeTime = 0.5f;

    double titleStartTime = 0.75f;

    double buttonToButtonTime = 0.125f;

    // Without a splash, the starfield is reseeded and faderSprite later fades from 1 to 0 over
    // faderTime; after a splash, startSplashAnimation has already left faderSprite at alpha 0.
    if (withSplash) {
      faderTime = 2.0f;

      titleStartTime = 0.0f;
    } else {
      setupStarfield(backgroundSprite, 800, System.currentTimeMillis());
    }

    double playButtonStartTime = titleStartTime + titleEndTime;
    double resumeButtonStartTime = titleStartTime + titleEndTime;

    // if we are resumable, we need to take an extra time out for the resume
    // button
    double resumeButtonTime = 0.0f;
    // resumeButtonTime stays 0 when not resumable; only the resumable branch below reads it.
    if (resumable) {
      resumeButtonTime = 0.25f;
      resumeButtonStartTime += buttonToButtonTime;
    }
    double settingsButtonStartTime = resumeButtonStartTime + buttonToButtonTime;
    double howToPlayButtonStartTime = settingsButtonStartTime + buttonToButtonTime;
    double extrasButtonStartTime = howToPlayButtonStartTime + buttonToButtonTime;
    double animationTime = extrasButtonStartTime + buttonTime;

    starfield.setAnimating(true);
    animation.setDuration(animationTime);
    animation.clearAllAvars();

    if (!withSplash) {
      // fader
      Avar faderAvar = faderSprite.new AlphaAvar();
      faderAvar.clearAllKeyframes();
      faderAvar.newKeyframe(0.0f, 1.0f);
      faderAvar.newKeyframe(faderTime, 0.0f);
      animation.addAvar(faderAvar);
    }

    // high score
    Avar highScoreAvar = highScoreLabel.new AlphaAvar();
    highScoreAvar.clearAllKeyframes();
    highScoreAvar.newKeyframe(0.0f, 0.0f);
    highScoreAvar.newKeyframe(faderTime, 1.0f);
    animation.addAvar(highScoreAvar);

    // score
    Avar scoreAvar = scoreLabel.new AlphaAvar();
    scoreAvar.clearAllKeyframes();
    scoreAvar.newKeyframe(0.0f, 0.0f);
    scoreAvar.newKeyframe(faderTime, 1.0f);
    animation.addAvar(scoreAvar);

    // title
    Avar titleAvar = titleSprite.new AlphaAvar();
    titleAvar.clearAllKeyframes();
    // The title fades in over 0.5 s while, over 1.0 s, it slides from x = 0 to TITLE_X and grows
    // from 0.1 to full scale on both axes.
    titleAvar.newKeyframe(titleStartTime, 0.0f);
    titleAvar.newKeyframe(titleStartTime + titleFadeTime, 1.0f);
    animation.addAvar(titleAvar);

    Avar titlePositionAvar = titleSprite.new PositionXAvar();
    titlePositionAvar.clearAllKeyframes();
    titlePositionAvar.newKeyframe(titleStartTime, 0.0f);
    titlePositionAvar.newKeyframe(titleStartTime + titleEndTime, TITLE_X);
    animation.addAvar(titlePositionAvar);

    Avar titleStretchAvar = titleSprite.new ScaleXAvar();
    titleStretchAvar.clearAllKeyframes();
    titleStretchAvar.newKeyframe(titleStartTime, 0.1);
    titleStretchAvar.newKeyframe(titleStartTime + titleEndTime, 1.0f);
    animation.addAvar(titleStretchAvar);

    Avar titleBloatAvar = titleSprite.new ScaleYAvar();
    titleBloatAvar.clearAllKeyframes();
    titleBloatAvar.newKeyframe(titleStartTime, 0.1);
    titleBloatAvar.newKeyframe(titleStartTime + titleEndTime, 1.0f);
    animation.addAvar(titleBloatAvar);

    // resume game button
    if (resumable) {
      // Buttons are fully opaque but start at x-scale 0, so they appear to unfold over buttonTime;
      // a hidden resume button keeps alpha 0 and gets no avar.
      resumeGameSprite.alpha = 1.0f;
      resumeGameSprite.position.x = 25.0f;
      resumeGameSprite.position.y = -RESUME_BUTTON_Y;

      Avar resumeGameAvar = resumeGameSprite.new ScaleXAvar();
      resumeGameAvar.clearAllKeyframes();
      resumeGameAvar.newKeyframe(resumeButtonStartTime, 0.0f);
      resumeGameAvar.newKeyframe(resumeButtonStartTime + resumeButtonTime, 1.0f);
      animation.addAvar(resumeGameAvar);
    } else {
      resumeGameSprite.alpha = 0.0f;
    }

    // play game button
    playGameSprite.alpha = 1.0f;
    playGameSprite.position.x = 25.0f;
    if (resumable) {
      playGameSprite.position.y = RESUME_BUTTON_Y;
    } else {
      playGameSprite.position.y = BUTTON_Y;
    }

    Avar playGameAvar = playGameSprite.new ScaleXAvar();
    playGameAvar.clearAllKeyframes();
    playGameAvar.newKeyframe(playButtonStartTime, 0.0f);
    playGameAvar.newKeyframe(playButtonStartTime + buttonTime, 1.0f);
    animation.addAvar(playGameAvar);

    // settings
    settingsSprite.alpha = 1.0f;
    // Buttons sit 34 units apart on x: play at 25, settings at -9, how-to-play at -43, extras at
    // -77.
    settingsSprite.position.x = -9.0f;
    settingsSprite.position.y = BUTTON_Y;

    Avar settingsAvar = settingsSprite.new ScaleXAvar();
    settingsAvar.clearAllKeyframes();
    settingsAvar.newKeyframe(settingsButtonStartTime, 0.0f);
    settingsAvar.newKeyframe(settingsButtonStartTime + buttonTime, 1.0f);
    animation.addAvar(settingsAvar);

    // instructions button
    howToPlaySprite.alpha = 1.0f;
    howToPlaySprite.position.x = -43.0f;
    howToPlaySprite.position.y = BUTTON_Y;

    Avar howToPlayAvar = howToPlaySprite.new ScaleXAvar();
    howToPlayAvar.clearAllKeyframes();
    howToPlayAvar.newKeyframe(howToPlayButtonStartTime, 0.0f);
    howToPlayAvar.newKeyframe(howToPlayButtonStartTime + buttonTime, 1.0f);
    animation.addAvar(howToPlayAvar);


    // extras button
    extrasSprite.alpha = 1.0f;
    extrasSprite.position.x = -77.0f;
    extrasSprite.position.y = BUTTON_Y;

    Avar extrasAvar = extrasSprite.new ScaleXAvar();
    extrasAvar.clearAllKeyframes();
    extrasAvar.newKeyframe(extrasButtonStartTime, 0.0f);
    extrasAvar.newKeyframe(extrasButtonStartTime + buttonTime, 1.0f);
    animation.addAvar(extrasAvar);


    // A served ad has a non-empty filename and loads from its directory, fading in with the labels
    // over faderTime. Otherwise the bundled default banner fades in across the button entrance,
    // from the start of play to the end of extras, and has no link.
    Ad ad = gameController.adServer.getAd();
    adFilename = ad.filename;

    if (adFilename.equals("") == false) {
      Texture adTexture = TextureManager.sharedTextureManager().loadDynamicTexture(ad.dir, adFilename, true);
      adSprite.setTexture(adTexture);
      // On tall screens a served ad gets the tall box, while the default banner below is set to
      // the regular -240 to 240 box.
      if (gameController.isTallScreen()) {
        adSprite.setBounds(AD_MINX, AD_MINY_TALL, AD_MAXX, AD_MAXY_TALL);
      }
      Avar adAvar = adSprite.new AlphaAvar();
      adAvar.clearAllKeyframes();
      adAvar.newKeyframe(0.0f, 0.0f);
      adAvar.newKeyframe(faderTime, 1.0f);
      animation.addAvar(adAvar);
      animation.addRenderable(adSprite);

      adUrl = ad.url;
      // The ad becomes tappable only when it carries a URL, and this happens during the fade-up,
      // before any menu button is registered.
      if (adUrl.equals("") == false) {
        addTouchable(adButton);
      }
    } else {
      Texture adTexture = TextureManager.sharedTextureManager().loadTexture(gameController.context, R.drawable.default_banner, true, true);
      adSprite.setTexture(adTexture);
      if (gameController.isTallScreen()) {
        adSprite.setBounds(AD_MINX, AD_MINY, AD_MAXX, AD_MAXY);
      }
      Avar adAvar = adSprite.new AlphaAvar();
      adAvar.clearAllKeyframes();
      adAvar.newKeyframe(playButtonStartTime, 0.0f);
      adAvar.newKeyframe(extrasButtonStartTime + buttonTime, 1.0f);
      animation.addAvar(adAvar);
      animation.addRenderable(adSprite);

      adUrl = "";

    }

    animation.startAnimation();
  }

  /**
   * The listener that called this has already set afterFadeDown; all touchables are disabled for
   * the fade, and the FADE_DOWN id is what animationFinished later matches.
   */
  private void startFadeDownAnimation() {
    startAnimationFadeDown();
    mode = TitleSceneMode.FADE_DOWN;
    animation.setCallbackId(TitleSceneMode.FADE_DOWN);
    setEnabledAllTouchables(false);
  }

  @Override
  public void animationFinished(int callbackId) {
    if (callbackId == TitleSceneMode.SPLASH) {
      animation.removeRenderable(splashSprite);
      TextureManager.sharedTextureManager().unloadSpriteSheet(gameController.context,
          R.drawable.logo_spritesheet, R.xml.logo_spritesheet, "logo");
      // set up for starfield and spiral
      startFadeUpAnimation();

    } else if (callbackId == TitleSceneMode.FADE_UP) {
      // The animation is stopped and EVENT_LOOP entered before any touchable is registered.
      animation.setActive(false);
      mode = TitleSceneMode.EVENT_LOOP;

      // decide whether we need to display the request to rate game alert 
      if (gameController.neverShowRateAlert == false) {
        // we need to get the rate count 
        gameController.rateAlertCount++;
        // Counts finished fade-ups; reaching NUM_DISPLAYS_BEFORE_RATE_ALERT resets the count to 0
        // and saves it before the alert shows. With a threshold of 3, for example, the alert
        // appears on every third title showing.
        if (gameController.rateAlertCount >= Constants.NUM_DISPLAYS_BEFORE_RATE_ALERT) {
          gameController.rateAlertCount = 0;
          gameController.saveGameState();
          displayRateGameAlert();
        }
      }
      // set the crap up for button press
      addTouchable(playGameButton);
      playGameButton.setListener(playGameButtonListener);
      // Bounds are computed after the fade-up, when each button sprite has reached x-scale 1.
      playGameButton.calculateBounds();

      addTouchable(extrasButton);
      extrasButton.setListener(extrasButtonListener);
      extrasButton.calculateBounds();

      addTouchable(settingsButton);
      settingsButton.setListener(settingsButtonListener);
      settingsButton.calculateBounds();

      addTouchable(howToPlayButton);
      howToPlayButton.setListener(howToPlayButtonListener);
      howToPlayButton.calculateBounds();


      if (resumable == true) {
        addTouchable(resumeGameButton);
        resumeGameButton.setListener(resumeGameButtonListener);
        resumeGameButton.calculateBounds();
      }
      // Enables all registered touchables at once, after every listener and bound is in place.
      setEnabledAllTouchables(true);
    } else if (callbackId == TitleSceneMode.FADE_DOWN) {
      clearAllTouchables();
      // Only a served ad is unloaded here, and faderSprite is taken out of rendering once it has
      // covered the scene.
      if (adFilename.equals("") == false) {
        animation.removeRenderable(adSprite);
        // TODO: free ad resources, too!
        TextureManager.sharedTextureManager().unloadTexture(adFilename);

        adFilename = "";
        adUrl = "";
      }
      animation.removeRenderable(faderSprite);

      // also unload the title sprite sheet
      TextureManager.sharedTextureManager().unloadSpriteSheet(gameController.context,
          R.drawable.title_spritesheet, R.xml.title_spritesheet, "title");
      // The listener that began this fade-down chose the next scene by setting afterFadeDown.
      switch (afterFadeDown) {
        case NEW_ONE_PLAYER:
          gameController.changeToChooseLevelScene();
          break;
        case RESUME_ONE_PLAYER:
          gameController.changeToResumeOnePlayerGameScene();
          break;
        case EXTRAS:
          gameController.changeToExtrasScene();
          break;
        case SETTINGS:
          gameController.changeToSettingsScene();
          break;
        case HOW_TO_PLAY:
          gameController.changeToHowToPlayScene();
          break;
      }
    }
  }

  @Override
  public void afterAnimationFadeDown() {
    // do nothing.
  }

  // starts the animation to put us into a one player game
  private void startOnePlayerGame() {
    afterFadeDown = TitleSceneAfterFadeDown.NEW_ONE_PLAYER;
    startFadeDownAnimation();
  }

  /**
   * Records the resume target, then fades down like the other start methods.
   */
  private void resumeOnePlayerGame() {
    afterFadeDown = TitleSceneAfterFadeDown.RESUME_ONE_PLAYER;
    startFadeDownAnimation();
  }

  // starts the animation to put us into the extras scene
  private void startExtrasScene() {
    afterFadeDown = TitleSceneAfterFadeDown.EXTRAS;
    startFadeDownAnimation();
  }

  // starts the animation to put us into the settings scene
  private void startSettingsScene() {
    afterFadeDown = TitleSceneAfterFadeDown.SETTINGS;
    startFadeDownAnimation();
  }

  // starts the animation to put us into the how to play scene
  private void startHowToPlayScene() {
    afterFadeDown = TitleSceneAfterFadeDown.HOW_TO_PLAY;
    startFadeDownAnimation();
  }

  // let us follow our ad
  private void followAd() {
    // Does nothing for the default banner or for a served ad without a URL, since adUrl is empty
    // in both cases.
    if (adUrl.equals("") == false) {
      gameController.adServer.followAd(adUrl);
    }
  }

  private void displayRateGameAlert() {
    gameController.displayRateGameAlert();
  }

  // listeners
  private class PlayGameButtonListener extends ButtonListener {
    @Override
    public void buttonReleased() {
      startOnePlayerGame();
    }
  }

  private class ResumeGameButtonListener extends ButtonListener {
    @Override
    public void buttonReleased() {
      resumeOnePlayerGame();
    }
  }

  private class ExtrasButtonListener extends ButtonListener {
    @Override
    public void buttonReleased() {
      startExtrasScene();
    }
  }

  private class SettingsButtonListener extends ButtonListener {
    @Override
    public void buttonReleased() {
      startSettingsScene();
    }
  }


  private class HowToPlayButtonListener extends ButtonListener {
    @Override
    public void buttonReleased() {
      startHowToPlayScene();
    }
  }

  /**
   * Acts on press rather than release, unlike the menu buttons.
   */
  private class AdButtonListener extends ButtonListener {
    @Override
    public void buttonPressed() {
      followAd();
    }
  }
}
