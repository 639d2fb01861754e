/*
 * Builds and runs a settings screen whose widgets edit values kept on gameController: vertical
 * sliders for master and ambient volume, slide toggles for background style and damage recharge,
 * and back, calibrate and rate-game buttons. setupScene creates and places every label, sprite and
 * touchable once. becomeActive loads the stored values into the widgets, enables or greys out the
 * damage recharge toggle and starts a fade up. While mode is EventLoop, sceneUpdateScene polls the
 * sliders and steps the toggles. The back and calibrate buttons record a destination in
 * afterFadeDown and fade down; afterAnimationFadeDown copies every widget value back to
 * gameController, then switches scene.
 */
package com.obrevex.spacecarom.scenes;

import com.obrevex.library.graphics.labels.BitmapFont;
import com.obrevex.library.graphics.labels.BitmapFontLabelAlignment;
import com.obrevex.library.graphics.labels.StationaryBitmapFontLabel;
import com.obrevex.library.graphics.math.Vec3;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.graphics.sprites.StationarySprite;
import com.obrevex.library.graphics.sprites.TranslatingSprite;
import com.obrevex.library.graphics.touchables.Button;
import com.obrevex.library.graphics.touchables.ButtonListener;
import com.obrevex.library.graphics.touchables.SlideToggle;
import com.obrevex.library.graphics.touchables.Slider;
import com.obrevex.library.graphics.touchables.SliderListener;
import com.obrevex.spacecarom.Constants;

public class SettingsScene extends AbstractGameScene {
	/**
	 * Destination codes stored in afterFadeDown and read by afterAnimationFadeDown; any value
	 * other than CALIBRATION_SCENE leads to the title scene.
	 */
	private class SettingsSceneAfterFadeDown {
		public static final int CALIBRATION_SCENE = 1;
		public static final int TITLE_SCENE = 0;
	}
	
	private static final float BUTTON_X_SIZE = 14.5f;
	private static final float BUTTON_Y_SIZE = 86.3255844116211f;
	
	private static final float CALIBRATE_BUTTON_X = -130;
	private static final float CALIBRATE_BUTTON_Y = 97.5f;
	
	private static final float RATE_GAME_BUTTON_X = -130;
	private static final float RATE_GAME_BUTTON_Y = -97.5f;

	/**
	 * Greyed colour for the damage recharge row while that feature is not purchased. becomeActive
	 * applies it directly to the knob and slot, and combines it with the normal label colours
	 * through times.
	 */
	private static final Vec3 INACTIVE_COLOR = new Vec3(0.5, 0.5, 0.5);
	/**
	 * Full-white colour put back on the damage recharge knob and slot once the feature is
	 * purchased.
	 */
	private static final Vec3 ACTIVE_COLOR = new Vec3(1.0, 1.0, 1.0);
		
	protected StationaryBitmapFontLabel scene_titleLabel;

	protected StationaryBitmapFontLabel masterVolumeLabel;
	protected StationarySprite masterVolumeSlotSprite;
	/**
	 * Knob sprite paired with masterVolumeSlotSprite in the Slider below; the Slider holds the
	 * value that is written back to gameController.masterVolume after the fade down.
	 */
	private TranslatingSprite masterVolumeKnobSprite;
	private Slider masterVolumeSlider;
	
	protected StationaryBitmapFontLabel ambientVolumeLabel;
	protected StationarySprite ambientVolumeSlotSprite;
	private TranslatingSprite ambientVolumeKnobSprite;
	private Slider ambientVolumeSlider;
	
	protected StationaryBitmapFontLabel gameBackgroundLabel;
	protected StationaryBitmapFontLabel gameBackgroundStarsLabel;
	protected StationaryBitmapFontLabel gameBackgroundClassicLabel;
	protected StationarySprite gameBackgroundSlotSprite;
	private TranslatingSprite gameBackgroundKnobSprite;
	/**
	 * Toggle whose state is written to gameController.useClassicBackground; the stars and classic
	 * labels sit at either end of its slot.
	 */
	private SlideToggle gameBackgroundSlider;
	
	protected StationaryBitmapFontLabel damageRechargeLabel;
	protected StationaryBitmapFontLabel damageRechargeOffLabel;
	protected StationaryBitmapFontLabel damageRechargeOnLabel;
	protected StationarySprite damageRechargeSlotSprite;
	private TranslatingSprite damageRechargeKnobSprite;
	/**
	 * Touchable only while gameController reports the feature purchased: becomeActive adds or
	 * removes it, and becomeInactive always removes it.
	 */
	private SlideToggle damageRechargeSlider;
	
	/**
	 * Shared font taken from gameController in setupScene; every label in the scene is created
	 * with it.
	 */
	private BitmapFont font;

	protected StationarySprite back_buttonSprite;
	protected Button back_buttonSpriteButton;
	/**
	 * Two textures for the back button, filled in setupScene from a numbered file pattern.
	 */
	protected Texture[] back_buttonSpriteFlipbook; 
	protected _back_buttonSpriteButtonListener back_buttonSpriteButtonListener;
	
	private StationarySprite calibrateButtonSprite;
	private Button calibrateButton;
	private CalibrateButtonListener calibrateButtonListener;

	private StationarySprite rateGameButtonSprite;
	private Button rateGameButton;
	private RateGameButtonListener rateGameButtonListener;
	
	AmbientVolumeSliderListener ambientVolumeSliderListener;

	MasterVolumeSliderListener masterVolumeSliderListener;

	
	/**
	 * Which scene opens once the fade down finishes. Holds one of the SettingsSceneAfterFadeDown
	 * codes and is reset to TITLE_SCENE on every activation.
	 */
	private int afterFadeDown;
	
	@Override
	public void setupScene() {
		// Background and starfield are added before any widget, and faderSprite is added last, at
		// the end of setupScene.
		animation.addRenderable(backgroundSprite);
		animation.addRenderable(starfield);

		font = gameController.font;
		
		// Slot textures, knob textures and the back button flipbook are all fetched through this
		// shared manager.
		TextureManager textureManager = TextureManager.sharedTextureManager();
	
		// Labels are created here with only a font and size (36 for the title, 20 for the rest).
		// Their text, colour, alignment and position are set in the screen-shape branch below.
		scene_titleLabel = new StationaryBitmapFontLabel(font, 36);
		scene_titleLabel.setLandscape(true);

		masterVolumeLabel = new StationaryBitmapFontLabel(font, 20);
		masterVolumeLabel.setLandscape(true);
		
		// Slot sprites start empty and get their texture and bounds in the branch below. Later
		// they are handed to the Slider and SlideToggle constructors together with their knobs.
		masterVolumeSlotSprite = new StationarySprite();
		
		ambientVolumeLabel = new StationaryBitmapFontLabel(font, 20);
		ambientVolumeLabel.setLandscape(true);
		
		ambientVolumeSlotSprite = new StationarySprite();

		gameBackgroundLabel  = new StationaryBitmapFontLabel(font, 20);
		gameBackgroundLabel.setLandscape(true);
		
		gameBackgroundSlotSprite = new StationarySprite();
		
		gameBackgroundStarsLabel  = new StationaryBitmapFontLabel(font, 20);
		gameBackgroundStarsLabel.setLandscape(true);

		gameBackgroundClassicLabel  = new StationaryBitmapFontLabel(font, 20);
		gameBackgroundClassicLabel.setLandscape(true);
		
		damageRechargeLabel  = new StationaryBitmapFontLabel(font, 20);
		damageRechargeLabel.setLandscape(true);
		
		damageRechargeSlotSprite = new StationarySprite();

		damageRechargeOffLabel  = new StationaryBitmapFontLabel(font, 20);
		damageRechargeOffLabel.setLandscape(true);

		damageRechargeOnLabel  = new StationaryBitmapFontLabel(font, 20);
		damageRechargeOnLabel.setLandscape(true);
		
		// The wide, tall and default branches set identical values for every label and slot, so a
		// layout change made in one must be repeated in the other two to keep them matching. Rows
		// are spaced 40 units apart along x: the row labels sit at x 77.5, 37.5, -2.5 and -42.5,
		// all at y 207 (220 - 13 and 200 + 7 both give 207).
		if (gameController.isWideScreen()) {
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
			scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
			scene_titleLabel.setOrigin(140, 0);
			scene_titleLabel.setText("settings");
			animation.addRenderable(scene_titleLabel);
			
			masterVolumeLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			masterVolumeLabel.setColor(Constants.SECONDARY_COLOR);
			masterVolumeLabel.setOrigin(77.5f, 220 - 13);
			masterVolumeLabel.setText("master volume");
			animation.addRenderable(masterVolumeLabel);
			
			masterVolumeSlotSprite.setTexture(textureManager.getTexture("SliderSlot.png"));
			// Bounds run from x 58.5 to 68.5 and y -207 to 14, a slot 10 units wide and 221 long.
			// Its centre x of 63.5 lies 14 below the label at 77.5.
			masterVolumeSlotSprite.setBounds(140 - 81.5, -207, 140 - 71.5, 14);
			masterVolumeSlotSprite.setLandscape(true);
			animation.addRenderable(masterVolumeSlotSprite);

			ambientVolumeLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			ambientVolumeLabel.setColor(Constants.SECONDARY_COLOR);
			ambientVolumeLabel.setOrigin(37.5f, 220 - 13);
			ambientVolumeLabel.setText("ambient volume");
			animation.addRenderable(ambientVolumeLabel);
			
			ambientVolumeSlotSprite.setTexture(textureManager.getTexture("SliderSlot.png"));
			// Same shape as the master slot, shifted 40 lower on x: 18.5 to 28.5.
			ambientVolumeSlotSprite.setBounds(140 - 121.5, -207, 140 - 111.5, 14);
			ambientVolumeSlotSprite.setLandscape(true);
			animation.addRenderable(ambientVolumeSlotSprite);
			
			gameBackgroundLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			gameBackgroundLabel.setColor(Constants.SECONDARY_COLOR);
			gameBackgroundLabel.setOrigin(-2.5f, 220 - 13);
			gameBackgroundLabel.setText("background");
			animation.addRenderable(gameBackgroundLabel);
			
			gameBackgroundSlotSprite.setTexture(textureManager.getTexture("SlideToggleSlot.png"));
			// The toggle slot is shorter than a slider slot: x -21.5 to -11.5, y -66.5 to -36.5, a
			// 30-unit travel. The stars label sits beyond one end at y -9.5, right-aligned, and
			// the classic label beyond the other at y -93.5, left-aligned.
			gameBackgroundSlotSprite.setBounds(140 - 161.5, -66.5, 140 - 151.5, -36.5);
			gameBackgroundSlotSprite.setLandscape(true);
			animation.addRenderable(gameBackgroundSlotSprite);

			gameBackgroundStarsLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			gameBackgroundStarsLabel.setColor(Constants.PRIMARY_COLOR);
			gameBackgroundStarsLabel.setOrigin(-2.5f, -9.5f);
			gameBackgroundStarsLabel.setText("stars");
			animation.addRenderable(gameBackgroundStarsLabel);

			gameBackgroundClassicLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			gameBackgroundClassicLabel.setColor(Constants.PRIMARY_COLOR);
			gameBackgroundClassicLabel.setOrigin(-2.5f, -93.5f);
			gameBackgroundClassicLabel.setText("classic");
			animation.addRenderable(gameBackgroundClassicLabel);
			
			damageRechargeLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			damageRechargeLabel.setColor(Constants.SECONDARY_COLOR);
			damageRechargeLabel.setOrigin(-42.5f, 200 + 7);
			damageRechargeLabel.setText("damage recharge");
			animation.addRenderable(damageRechargeLabel);

			damageRechargeSlotSprite.setTexture(textureManager.getTexture("SlideToggleSlot.png"));
			// x -61.5 to -51.5 and y -123 to -93, again 30 long. The off label sits at y -66,
			// right-aligned, and the on label at y -150, left-aligned, on either side of it.
			damageRechargeSlotSprite.setBounds(140 - 201.5, -93 - 30, 140 - 191.5, -93);
			damageRechargeSlotSprite.setLandscape(true);
			animation.addRenderable(damageRechargeSlotSprite);
			
			damageRechargeOffLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			damageRechargeOffLabel.setColor(Constants.PRIMARY_COLOR);
			damageRechargeOffLabel.setOrigin(-42.5f, -90 + 24);
			damageRechargeOffLabel.setText("off");
			animation.addRenderable(damageRechargeOffLabel);

			damageRechargeOnLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			damageRechargeOnLabel.setColor(Constants.PRIMARY_COLOR);
			damageRechargeOnLabel.setOrigin(-42.5f, -90 - 60);
			damageRechargeOnLabel.setText("on");
			animation.addRenderable(damageRechargeOnLabel);
		} else if (gameController.isTallScreen()) {
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
			scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
			scene_titleLabel.setOrigin(140, 0);
			scene_titleLabel.setText("settings");
			animation.addRenderable(scene_titleLabel);
			
			masterVolumeLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			masterVolumeLabel.setColor(Constants.SECONDARY_COLOR);
			masterVolumeLabel.setOrigin(77.5f, 220 - 13);
			masterVolumeLabel.setText("master volume");
			animation.addRenderable(masterVolumeLabel);
			
			masterVolumeSlotSprite.setTexture(textureManager.getTexture("SliderSlot.png"));
			masterVolumeSlotSprite.setBounds(140 - 81.5, -207, 140 - 71.5, 14);
			masterVolumeSlotSprite.setLandscape(true);
			animation.addRenderable(masterVolumeSlotSprite);

			ambientVolumeLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			ambientVolumeLabel.setColor(Constants.SECONDARY_COLOR);
			ambientVolumeLabel.setOrigin(37.5f, 220 - 13);
			ambientVolumeLabel.setText("ambient volume");
			animation.addRenderable(ambientVolumeLabel);
			
			ambientVolumeSlotSprite.setTexture(textureManager.getTexture("SliderSlot.png"));
			ambientVolumeSlotSprite.setBounds(140 - 121.5, -207, 140 - 111.5, 14);
			ambientVolumeSlotSprite.setLandscape(true);
			animation.addRenderable(ambientVolumeSlotSprite);
			
			gameBackgroundLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			gameBackgroundLabel.setColor(Constants.SECONDARY_COLOR);
			gameBackgroundLabel.setOrigin(-2.5f, 220 - 13);
			gameBackgroundLabel.setText("background");
			animation.addRenderable(gameBackgroundLabel);
			
			gameBackgroundSlotSprite.setTexture(textureManager.getTexture("SlideToggleSlot.png"));
			gameBackgroundSlotSprite.setBounds(140 - 161.5, -66.5, 140 - 151.5, -36.5);
			gameBackgroundSlotSprite.setLandscape(true);
			animation.addRenderable(gameBackgroundSlotSprite);

			gameBackgroundStarsLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			gameBackgroundStarsLabel.setColor(Constants.PRIMARY_COLOR);
			gameBackgroundStarsLabel.setOrigin(-2.5f, -9.5f);
			gameBackgroundStarsLabel.setText("stars");
			animation.addRenderable(gameBackgroundStarsLabel);

			gameBackgroundClassicLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			gameBackgroundClassicLabel.setColor(Constants.PRIMARY_COLOR);
			gameBackgroundClassicLabel.setOrigin(-2.5f, -93.5f);
			gameBackgroundClassicLabel.setText("classic");
			animation.addRenderable(gameBackgroundClassicLabel);
			
			damageRechargeLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			damageRechargeLabel.setColor(Constants.SECONDARY_COLOR);
			damageRechargeLabel.setOrigin(-42.5f, 200 + 7);
			damageRechargeLabel.setText("damage recharge");
			animation.addRenderable(damageRechargeLabel);

			damageRechargeSlotSprite.setTexture(textureManager.getTexture("SlideToggleSlot.png"));
			damageRechargeSlotSprite.setBounds(140 - 201.5, -93 - 30, 140 - 191.5, -93);
			damageRechargeSlotSprite.setLandscape(true);
			animation.addRenderable(damageRechargeSlotSprite);
			
			damageRechargeOffLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			damageRechargeOffLabel.setColor(Constants.PRIMARY_COLOR);
			damageRechargeOffLabel.setOrigin(-42.5f, -90 + 24);
			damageRechargeOffLabel.setText("off");
			animation.addRenderable(damageRechargeOffLabel);

			damageRechargeOnLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			damageRechargeOnLabel.setColor(Constants.PRIMARY_COLOR);
			damageRechargeOnLabel.setOrigin(-42.5f, -90 - 60);
			damageRechargeOnLabel.setText("on");
			animation.addRenderable(damageRechargeOnLabel);
		} else {
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
			scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
			scene_titleLabel.setOrigin(140, 0);
			scene_titleLabel.setText("settings");
			animation.addRenderable(scene_titleLabel);
			
			masterVolumeLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			masterVolumeLabel.setColor(Constants.SECONDARY_COLOR);
			masterVolumeLabel.setOrigin(77.5f, 220 - 13);
			masterVolumeLabel.setText("master volume");
			animation.addRenderable(masterVolumeLabel);
			
			masterVolumeSlotSprite.setTexture(textureManager.getTexture("SliderSlot.png"));
			masterVolumeSlotSprite.setBounds(140 - 81.5, -207, 140 - 71.5, 14);
			masterVolumeSlotSprite.setLandscape(true);
			animation.addRenderable(masterVolumeSlotSprite);

			ambientVolumeLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			ambientVolumeLabel.setColor(Constants.SECONDARY_COLOR);
			ambientVolumeLabel.setOrigin(37.5f, 220 - 13);
			ambientVolumeLabel.setText("ambient volume");
			animation.addRenderable(ambientVolumeLabel);
			
			ambientVolumeSlotSprite.setTexture(textureManager.getTexture("SliderSlot.png"));
			ambientVolumeSlotSprite.setBounds(140 - 121.5, -207, 140 - 111.5, 14);
			ambientVolumeSlotSprite.setLandscape(true);
			animation.addRenderable(ambientVolumeSlotSprite);
			
			gameBackgroundLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			gameBackgroundLabel.setColor(Constants.SECONDARY_COLOR);
			gameBackgroundLabel.setOrigin(-2.5f, 220 - 13);
			gameBackgroundLabel.setText("background");
			animation.addRenderable(gameBackgroundLabel);
			
			gameBackgroundSlotSprite.setTexture(textureManager.getTexture("SlideToggleSlot.png"));
			gameBackgroundSlotSprite.setBounds(140 - 161.5, -66.5, 140 - 151.5, -36.5);
			gameBackgroundSlotSprite.setLandscape(true);
			animation.addRenderable(gameBackgroundSlotSprite);

			gameBackgroundStarsLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			gameBackgroundStarsLabel.setColor(Constants.PRIMARY_COLOR);
			gameBackgroundStarsLabel.setOrigin(-2.5f, -9.5f);
			gameBackgroundStarsLabel.setText("stars");
			animation.addRenderable(gameBackgroundStarsLabel);

			gameBackgroundClassicLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			gameBackgroundClassicLabel.setColor(Constants.PRIMARY_COLOR);
			gameBackgroundClassicLabel.setOrigin(-2.5f, -93.5f);
			gameBackgroundClassicLabel.setText("classic");
			animation.addRenderable(gameBackgroundClassicLabel);
			
			damageRechargeLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			damageRechargeLabel.setColor(Constants.SECONDARY_COLOR);
			damageRechargeLabel.setOrigin(-42.5f, 200 + 7);
			damageRechargeLabel.setText("damage recharge");
			animation.addRenderable(damageRechargeLabel);

			damageRechargeSlotSprite.setTexture(textureManager.getTexture("SlideToggleSlot.png"));
			damageRechargeSlotSprite.setBounds(140 - 201.5, -93 - 30, 140 - 191.5, -93);
			damageRechargeSlotSprite.setLandscape(true);
			animation.addRenderable(damageRechargeSlotSprite);
			
			damageRechargeOffLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
			damageRechargeOffLabel.setColor(Constants.PRIMARY_COLOR);
			damageRechargeOffLabel.setOrigin(-42.5f, -90 + 24);
			damageRechargeOffLabel.setText("off");
			animation.addRenderable(damageRechargeOffLabel);

			damageRechargeOnLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
			damageRechargeOnLabel.setColor(Constants.PRIMARY_COLOR);
			damageRechargeOnLabel.setOrigin(-42.5f, -90 - 60);
			damageRechargeOnLabel.setText("on");
			animation.addRenderable(damageRechargeOnLabel);
		}
		
		
		// One Button wrapper serves all three layouts; only the sprite bounds differ per screen
		// shape.
		back_buttonSprite = new StationarySprite();

		// Two frames, indices 0 and 1, the same two values passed to the Button constructor.
		back_buttonSpriteFlipbook = new Texture[2];
		back_buttonSpriteButton = new Button(back_buttonSprite, 0, 1);
		back_buttonSpriteButtonListener = new _back_buttonSpriteButtonListener();
		back_buttonSpriteButton.setListener(back_buttonSpriteButtonListener);

		if (gameController.isWideScreen()) {
			// Fills both slots from a printf-style pattern with a two-digit, zero-padded frame
			// number.
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			// A 30 by 30 square from x 140.15625 to 170.15625. In every branch calculateBounds is
			// called only after the sprite bounds are set, so the button uses the final rectangle.
			back_buttonSprite.setBounds(140 + 0.15625, 199.0003125, 170 + 0.15625, 229.0003125);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			back_buttonSpriteButton.calculateBounds();
		} else if (gameController.isTallScreen()) {
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			// Tall screens place the button 44 higher on y than the default layout: 243 instead of
			// 199.
			back_buttonSprite.setBounds(120.0, 243.0, 150.0, 273.0);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			back_buttonSpriteButton.calculateBounds();
		} else {
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			back_buttonSprite.setBounds(120.0, 199.0, 150.0, 229.0);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			back_buttonSpriteButton.calculateBounds();
		}
		
		addTouchable(back_buttonSpriteButton);
	
		// A 30 by 30 knob centred on (0,0), given to the slider together with its slot instead of
		// being placed with absolute bounds.
		masterVolumeKnobSprite = new TranslatingSprite(-15, -15, 15, 15);
		masterVolumeKnobSprite.setLandscape(true);
		masterVolumeKnobSprite.setTexture(textureManager.getTexture("SliderKnob.png"));
		animation.addRenderable(masterVolumeKnobSprite);
		
		masterVolumeSlider = new Slider(masterVolumeSlotSprite, masterVolumeKnobSprite, Slider.SliderOrientation.VERTICAL);
		// Starts at 0.5, and the change hook is passed the same value so the two agree.
		// becomeActive replaces it with the stored volume before the fade up.
		masterVolumeSlider.setValue(0.5f);
		masterVolumeChanged(0.5f);
		masterVolumeSliderListener = new MasterVolumeSliderListener();
		
		addTouchable(masterVolumeSlider);

		ambientVolumeKnobSprite = new TranslatingSprite(-15, -15, 15, 15);
		ambientVolumeKnobSprite.setLandscape(true);
		ambientVolumeKnobSprite.setTexture(textureManager.getTexture("SliderKnob.png"));
		animation.addRenderable(ambientVolumeKnobSprite);
		
		ambientVolumeSlider = new Slider(ambientVolumeSlotSprite, ambientVolumeKnobSprite, Slider.SliderOrientation.VERTICAL);
		ambientVolumeSlider.setValue(0.5f);
		ambientVolumeChanged(0.5f);
		ambientVolumeSliderListener = new AmbientVolumeSliderListener();
		
		addTouchable(ambientVolumeSlider);

		// Bounds equal CALIBRATE_BUTTON_X ± BUTTON_X_SIZE and CALIBRATE_BUTTON_Y ± BUTTON_Y_SIZE:
		// -130 ± 14.5 gives -144.5 to -115.5, and 97.5 ± 86.3256 gives about 11.17 to 183.83. No
		// texture is set here; becomeActive supplies the flipbook from gameController.
		calibrateButtonSprite = new StationarySprite(-144.5, 11.174415588378906, -115.5, 183.82559204101562);
		calibrateButtonSprite.setLandscape(true);
		animation.addRenderable(calibrateButtonSprite);
		calibrateButton = new Button(calibrateButtonSprite, 0, 1);
		calibrateButtonListener = new CalibrateButtonListener();
		calibrateButton.setListener(calibrateButtonListener);
		calibrateButton.calculateBounds();
		
		addTouchable(calibrateButton);

		// Mirror of the calibrate button about y 0, matching RATE_GAME_BUTTON_Y of -97.5 with the
		// same half sizes.
		rateGameButtonSprite = new StationarySprite(-144.5, -183.82559204101562, -115.5, -11.174415588378906);
		rateGameButtonSprite.setLandscape(true);
		animation.addRenderable(rateGameButtonSprite);
		rateGameButton = new Button(rateGameButtonSprite, 0, 1);
		rateGameButtonListener = new RateGameButtonListener();
		rateGameButton.setListener(rateGameButtonListener);
		rateGameButton.calculateBounds();
		
		addTouchable(rateGameButton);
		
		gameBackgroundKnobSprite = new TranslatingSprite(-15, -15, 15, 15);
		gameBackgroundKnobSprite.setLandscape(true);
		gameBackgroundKnobSprite.setTexture(textureManager.getTexture("SliderKnob.png"));
		animation.addRenderable(gameBackgroundKnobSprite);
		
		// Starts off; becomeActive then sets it from gameController.useClassicBackground.
		gameBackgroundSlider = new SlideToggle(gameBackgroundSlotSprite, gameBackgroundKnobSprite, Slider.SliderOrientation.VERTICAL);
		gameBackgroundSlider.setToggle(false);
		
		addTouchable(gameBackgroundSlider);
		
		damageRechargeKnobSprite = new TranslatingSprite(-15, -15, 15, 15);
		damageRechargeKnobSprite.setLandscape(true);
		damageRechargeKnobSprite.setTexture(textureManager.getTexture("SliderKnob.png"));
		animation.addRenderable(damageRechargeKnobSprite);
		
		// Built here but not registered as touchable. becomeActive adds it only when damage
		// recharge has been purchased.
		damageRechargeSlider = new SlideToggle(damageRechargeSlotSprite, damageRechargeKnobSprite, Slider.SliderOrientation.VERTICAL);
		damageRechargeSlider.setToggle(false);
		
		// Kerning is applied once, after whichever layout branch ran has set the label texts.
		// damageRechargeLabel takes three separate kern calls.
		scene_titleLabel.kern(2, -2);
		masterVolumeLabel.kern(10, -4);
		ambientVolumeLabel.kern(11, -4);
		gameBackgroundStarsLabel.kern(2,-7);
		gameBackgroundClassicLabel.kern(2, -4);
		damageRechargeLabel.kern(1, -2);
		damageRechargeLabel.kern(3, -2);
		damageRechargeLabel.kern(11, -2);
		
		// Added after every other renderable in the scene.
		animation.addRenderable(faderSprite);
	}
	

	@Override
	public void becomeActive() {
    	// The current time in milliseconds is passed on each activation, so the starfield is set
    	// up with a fresh time value every time the scene becomes active.
    	setupStarfield(backgroundSprite, 800, System.currentTimeMillis());

		// Sliders are set from the stored volumes and the change hooks are passed the same values,
		// overwriting the 0.5 used in setupScene.
		masterVolumeSlider.setValue(gameController.masterVolume);
		masterVolumeChanged(gameController.masterVolume);
		ambientVolumeSlider.setValue(gameController.ambientVolume);
		ambientVolumeChanged(gameController.ambientVolume);
		
		// Both buttons take their two-frame textures from gameController each time the scene
		// becomes active, not at setup.
		calibrateButtonSprite.setFlipbookTextures(gameController.calibrateButtonTextures, 2);
		rateGameButtonSprite.setFlipbookTextures(gameController.rateGameButtonTextures, 2);

		gameBackgroundSlider.setToggle(gameController.useClassicBackground);
		
		// When purchased, the toggle becomes touchable, shows the saved setting and is drawn in
		// normal colours. Otherwise it is removed from touch handling, forced off and drawn
		// greyed, and afterAnimationFadeDown writes back the state set here.
		if (gameController.getDamageRechargePurchased()) {
			addTouchable(damageRechargeSlider);
			damageRechargeSlider.setToggle(gameController.getDamageRecharge());
			damageRechargeLabel.setColor(Constants.SECONDARY_COLOR);
			damageRechargeOffLabel.setColor(Constants.PRIMARY_COLOR);
			damageRechargeOnLabel.setColor(Constants.PRIMARY_COLOR);
			damageRechargeKnobSprite.setColor(ACTIVE_COLOR);
			damageRechargeSlotSprite.setColor(ACTIVE_COLOR);
		} else {
			removeTouchable(damageRechargeSlider);
			damageRechargeSlider.setToggle(false);
			damageRechargeLabel.setColor(INACTIVE_COLOR.times(Constants.SECONDARY_COLOR));
			damageRechargeOffLabel.setColor(INACTIVE_COLOR.times(Constants.PRIMARY_COLOR));
			damageRechargeOnLabel.setColor(INACTIVE_COLOR.times(Constants.PRIMARY_COLOR));
			damageRechargeKnobSprite.setColor(INACTIVE_COLOR);
			damageRechargeSlotSprite.setColor(INACTIVE_COLOR);
		}
		
		// Reset on each activation so that a calibrate press from an earlier visit cannot redirect
		// the next fade down.
		afterFadeDown = SettingsSceneAfterFadeDown.TITLE_SCENE;

		startAnimationFadeUp();
	}

	@Override
	public void becomeInactive() {
		// Called from afterAnimationFadeDown on the title path. Because the damage toggle is
		// removed here, only the next becomeActive can register it again, and only if the feature
		// is purchased.
		gameController.unloadCalibrationTextures();

		removeTouchable(damageRechargeSlider);
		
		// By this point afterAnimationFadeDown has already copied the widget values into
		// gameController, so the save includes the edited settings.
		gameController.saveGameState();
	}

	@Override
	public Rectangle getBounds() {
		// Scene bounds span -maxX to maxX by -maxY to maxY, centred on the origin.
		return new Rectangle(-maxX, -maxY, maxX, maxY);
	}

	@Override
	public void setFlipbookFrame(int frame) {
		
	}
	
	@Override
	public void setAlpha(float a) {
	}

	@Override
	public float getAlpha() {
		// Fixed at 1, whatever setAlpha receives.
		return 1;
	}

	@Override
	public void afterAnimationFadeDown() {
		// Widget values are copied into gameController before any scene change, so both the next
		// scene and saveGameState see the edited settings.
		gameController.masterVolume = masterVolumeSlider.getValue();
		gameController.ambientVolume = ambientVolumeSlider.getValue();
		
		gameController.useClassicBackground = gameBackgroundSlider.getToggle();
		gameController.setDamageRecharge(damageRechargeSlider.getToggle());
		
		// Only CALIBRATION_SCENE goes to calibration, and that path switches directly without
		// calling becomeInactive here. Any other value calls becomeInactive first, which unloads
		// the calibration textures and saves the game state, and then opens the title scene.
		if (afterFadeDown == SettingsSceneAfterFadeDown.CALIBRATION_SCENE) {
			gameController.changeToCalibrationScene();
		} else {
			becomeInactive();
			gameController.changeToTitleScene();
		}
	}
	
	/**
	 * Back press chooses the title scene and fades down; the switch itself happens later in
	 * afterAnimationFadeDown.
	 */
	protected void handle_back_buttonSpriteButtonPressed() {
		afterFadeDown = SettingsSceneAfterFadeDown.TITLE_SCENE;
		
		startAnimationFadeDown();
	}
	
	/**
	 * Acts on release rather than press and hands off to handle_back_buttonSpriteButtonPressed.
	 */
	protected class _back_buttonSpriteButtonListener extends ButtonListener {
		public _back_buttonSpriteButtonListener() {
		}

		@Override
		public void buttonReleased() {
			handle_back_buttonSpriteButtonPressed();
		}
	}

	/**
	 * Receives master volume values from setupScene, becomeActive, each EventLoop update and
	 * MasterVolumeSliderListener. It is public and non-final, so a subclass can override it to act
	 * on each value.
	 */
	public void masterVolumeChanged(float newValue) {
	}

	/**
	 * Receives ambient volume values from the same callers as masterVolumeChanged, with
	 * AmbientVolumeSliderListener in place of the master listener.
	 */
	public void ambientVolumeChanged(float newValue) {
	}

	@Override
	public void sceneUpdateScene(double timeInterval) {
		// Sliders are polled and toggles stepped only while mode is EventLoop. In any other mode the
		// stored values and knobs are left as they are.
		if (mode == GameSceneMode.EventLoop) {
			masterVolumeChanged(masterVolumeSlider.getValue());
			ambientVolumeChanged(ambientVolumeSlider.getValue());
			
			gameBackgroundSlider.update(timeInterval);
			damageRechargeSlider.update(timeInterval);
		}
	}

	/**
	 * Calibrate release records the calibration destination and fades down. The settings are still
	 * copied into gameController in afterAnimationFadeDown before the switch.
	 */
	private class CalibrateButtonListener extends ButtonListener {
		@Override
		public void buttonReleased() {
			afterFadeDown = SettingsSceneAfterFadeDown.CALIBRATION_SCENE;
			startAnimationFadeDown();
		}
	}

	/**
	 * Opens the game's app market listing through gameController. It neither fades nor changes
	 * afterFadeDown, so this scene stays active.
	 */
	private class RateGameButtonListener extends ButtonListener {
		@Override
		public void buttonReleased() {
			gameController.displayAppInMarket();
		}
	}

	/**
	 * Forwards both live changes and the value on release to ambientVolumeChanged, so the hook
	 * also sees the value the slider ends on.
	 */
	private class AmbientVolumeSliderListener implements SliderListener {
		public void sliderValueChanged(float value) {
			ambientVolumeChanged(value);
		}

		public void sliderReleased(float value) {
			ambientVolumeChanged(value);
		}
	}

	/**
	 * Same forwarding as the ambient listener, sending both live and release values to
	 * masterVolumeChanged.
	 */
	private class MasterVolumeSliderListener implements SliderListener {
		public void sliderValueChanged(float value) {
			masterVolumeChanged(value);
		}

		public void sliderReleased(float value) {
			masterVolumeChanged(value);
		}
	}
}
