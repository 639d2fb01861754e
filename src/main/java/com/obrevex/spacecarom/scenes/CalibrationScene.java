/*
 * Lets the player level the device, store a new accelerometer calibration and then return to the
 * title scene. setupScene builds the title, the instructions, two spirit levels, the calibrate
 * button and the done label once, and registers both buttons. becomeActive only reassigns
 * textures, zeroes the bubble offsets and fetches the shared AcceloPot, because becomeInactive
 * unloads the calibration textures every time the scene is left. While the scene is in its event
 * loop, sceneUpdateScene eases the calibrated reading into bubblex and bubbley and moves each
 * bubble within ±45. Releasing calibrate stores accelopot.calibrate() into
 * gameController.calibration; releasing done fades down, after which the state is saved and the
 * title scene is shown.
 */
package com.obrevex.spacecarom.scenes;

import com.obrevex.library.graphics.accelopot.AcceloPot;
import com.obrevex.library.graphics.labels.BitmapFont;
import com.obrevex.library.graphics.labels.BitmapFontLabelAlignment;
import com.obrevex.library.graphics.labels.StationaryBitmapFontLabel;
import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.graphics.sprites.StationarySprite;
import com.obrevex.library.graphics.sprites.TranslatingSprite;
import com.obrevex.library.graphics.touchables.Button;
import com.obrevex.library.graphics.touchables.ButtonListener;
import com.obrevex.spacecarom.Constants;

public class CalibrationScene extends AbstractGameScene {

	private static final float TITLE_FONT_SIZE = 34.0f;
	private static final float DONE_FONT_SIZE = 24.0f;
	private static final float LABEL_FONT_SIZE = 18.0f;
	
	/**
	 * These are the centres of the two levels and the calibrate button; each sprite spans its
	 * centre plus or minus the half-size below, so the horizontal level covers -65 to -35 and
	 * 19.75 to 146.25.
	 */
	private static final float HORIZ_LEVEL_X = -50.0f;
	private static final float HORIZ_LEVEL_Y = 83.0f;
	private static final float VERT_LEVEL_X = -50.0f;
	private static final float VERT_LEVEL_Y = 172.0f;
	private static final float CALIBRATE_BUTTON_X = -50.0f;
	private static final float CALIBRATE_BUTTON_Y = -100.0f;

	/**
	 * These values are half-sizes added on each side, so the calibrate button spans 29 by about
	 * 172.65 units.
	 */
	private static final float HORIZ_LEVEL_SIZE_X = 15.0f;
	private static final float HORIZ_LEVEL_SIZE_Y = 63.25f;
	private static final float VERT_LEVEL_SIZE_X = 63.25f;
	private static final float VERT_LEVEL_SIZE_Y = 15.0f;
	private static final float BUTTON_X_SIZE = 14.5f;
	private static final float BUTTON_Y_SIZE = 86.325584f;
	/**
	 * The largest offset a bubble may move from its level's centre, in either direction.
	 */
	private static final float BUBBLE_MAX = 45.0f;
	
	private BitmapFont font;
	
	private StationaryBitmapFontLabel screenTitleLabel1;
	private StationaryBitmapFontLabel screenTitleLabel2;
	private StationaryBitmapFontLabel instructions1Label;
	private StationaryBitmapFontLabel instructions2Label;
	private StationaryBitmapFontLabel doneLabel;
	
	private StationarySprite horizLevelBackgroundSprite;
	private TranslatingSprite horizLevelBubbleSprite;
	private StationarySprite horizLevelGlassSprite;
	private StationarySprite vertLevelBackgroundSprite;
	private TranslatingSprite vertLevelBubbleSprite;
	private StationarySprite vertLevelGlassSprite;
	private StationarySprite calibrateButtonSprite;
	private Button calibrateButton;
	private Button doneButton;
	private CalibrateButtonListener calibrateButtonListener;
	private DoneButtonListener doneButtonListener;
	
	private TextureManager textureManager;

	/**
	 * Eased readings that carry over between frames; they are reset to zero on each activation so
	 * the first frames start from zero offset.
	 */
	private float bubblex, bubbley;
	private AcceloPot accelopot;
	/**
	 * Reused every frame to hold the calibrated reading rather than allocating a new Vec2 per
	 * update.
	 */
	private Vec2 currentVec = new Vec2();
	
	@Override
	public void setupScene() {
		// The background and starfield are added only once here, because this scene never clears
		// its render list on activation.
		animation.addRenderable(backgroundSprite);
		animation.addRenderable(starfield);
		
		// TITLE LABELS
		font = gameController.font;
		
		// The title word is split across two left-aligned labels at the same first coordinate
		// (136), placed at 105 and -35 on the other axis.
		screenTitleLabel1 = new StationaryBitmapFontLabel(font, TITLE_FONT_SIZE);
		screenTitleLabel1.setLandscape(true);
		screenTitleLabel1.setAlignment(BitmapFontLabelAlignment.LEFT);
		screenTitleLabel1.setOrigin(136.0f, 105.0f);
		screenTitleLabel1.setText("calibra");
		screenTitleLabel1.setColor(Constants.PRIMARY_COLOR);
		animation.addRenderable(screenTitleLabel1);

		screenTitleLabel2 = new StationaryBitmapFontLabel(font, TITLE_FONT_SIZE);
		screenTitleLabel2.setLandscape(true);
		screenTitleLabel2.setAlignment(BitmapFontLabelAlignment.LEFT);
		screenTitleLabel2.setOrigin(136.0f, -35.0f);
		screenTitleLabel2.setText("tion");
		screenTitleLabel2.setColor(Constants.PRIMARY_COLOR);
		animation.addRenderable(screenTitleLabel2);

		
		// INSTRUCTION LABELS
		instructions1Label = new StationaryBitmapFontLabel(font, LABEL_FONT_SIZE);
		instructions1Label.setLandscape(true);
		instructions1Label.setAlignment(BitmapFontLabelAlignment.CENTERED);
		instructions1Label.setOrigin(80.0f, 0.0f);
		instructions1Label.setText("place your device on a flat surface");
		instructions1Label.setColor(Constants.SECONDARY_COLOR);
		animation.addRenderable(instructions1Label);

		instructions2Label = new StationaryBitmapFontLabel(font, LABEL_FONT_SIZE);
		instructions2Label.setLandscape(true);
		instructions2Label.setAlignment(BitmapFontLabelAlignment.CENTERED);
		instructions2Label.setOrigin(57.0f, 0.0f);
		instructions2Label.setText("and press calibrate.");
		instructions2Label.setColor(Constants.SECONDARY_COLOR);
		animation.addRenderable(instructions2Label);

		// LEVELS
		// HORIZONTAL LEVEL
		textureManager = TextureManager.sharedTextureManager();

		horizLevelBackgroundSprite = new StationarySprite(HORIZ_LEVEL_X-HORIZ_LEVEL_SIZE_X,
				HORIZ_LEVEL_Y-HORIZ_LEVEL_SIZE_Y,  HORIZ_LEVEL_X+HORIZ_LEVEL_SIZE_X, HORIZ_LEVEL_Y+HORIZ_LEVEL_SIZE_Y);
		horizLevelBackgroundSprite.setLandscape(true);
		animation.addRenderable(horizLevelBackgroundSprite);

		// The bubble starts with the same bounds as its background and glass, and sceneUpdateScene
		// only shifts its position, so its offset is always measured from the level's centre.
		horizLevelBubbleSprite = new TranslatingSprite (HORIZ_LEVEL_X-HORIZ_LEVEL_SIZE_X,
				HORIZ_LEVEL_Y-HORIZ_LEVEL_SIZE_Y,  HORIZ_LEVEL_X+HORIZ_LEVEL_SIZE_X, HORIZ_LEVEL_Y+HORIZ_LEVEL_SIZE_Y);
		horizLevelBubbleSprite.setLandscape(true);
		animation.addRenderable(horizLevelBubbleSprite);

		// Added after the bubble, so the layering runs background, bubble, glass.
		horizLevelGlassSprite = new StationarySprite(HORIZ_LEVEL_X-HORIZ_LEVEL_SIZE_X,
				HORIZ_LEVEL_Y-HORIZ_LEVEL_SIZE_Y,  HORIZ_LEVEL_X+HORIZ_LEVEL_SIZE_X, HORIZ_LEVEL_Y+HORIZ_LEVEL_SIZE_Y);
		horizLevelGlassSprite.setLandscape(true);
		animation.addRenderable(horizLevelGlassSprite);

		// VERTICAL LEVEL
		vertLevelBackgroundSprite = new StationarySprite(VERT_LEVEL_X-VERT_LEVEL_SIZE_X,
				VERT_LEVEL_Y-VERT_LEVEL_SIZE_Y,  VERT_LEVEL_X+VERT_LEVEL_SIZE_X, VERT_LEVEL_Y+VERT_LEVEL_SIZE_Y);
		vertLevelBackgroundSprite.setLandscape(true);
		animation.addRenderable(vertLevelBackgroundSprite);
		
		vertLevelBubbleSprite = new TranslatingSprite(VERT_LEVEL_X-VERT_LEVEL_SIZE_X,
				VERT_LEVEL_Y-VERT_LEVEL_SIZE_Y,  VERT_LEVEL_X+VERT_LEVEL_SIZE_X, VERT_LEVEL_Y+VERT_LEVEL_SIZE_Y);
		vertLevelBubbleSprite.setLandscape(true);
		animation.addRenderable(vertLevelBubbleSprite);
		
		vertLevelGlassSprite = new StationarySprite(VERT_LEVEL_X-VERT_LEVEL_SIZE_X,
				VERT_LEVEL_Y-VERT_LEVEL_SIZE_Y,  VERT_LEVEL_X+VERT_LEVEL_SIZE_X, VERT_LEVEL_Y+VERT_LEVEL_SIZE_Y);
		vertLevelGlassSprite.setLandscape(true);
		animation.addRenderable(vertLevelGlassSprite);

		calibrateButtonSprite = new StationarySprite(CALIBRATE_BUTTON_X-BUTTON_X_SIZE, CALIBRATE_BUTTON_Y-BUTTON_Y_SIZE,
				CALIBRATE_BUTTON_X+BUTTON_X_SIZE, CALIBRATE_BUTTON_Y+BUTTON_Y_SIZE);
		calibrateButtonSprite.setLandscape(true);
		animation.addRenderable(calibrateButtonSprite);
		calibrateButton = new Button(calibrateButtonSprite, 0, 1);
		calibrateButtonListener = new CalibrateButtonListener();
		calibrateButton.setListener(calibrateButtonListener);
		// The button is registered only once, here, because becomeActive never clears the
		// touchables.
		calibrateButton.calculateBounds();
		addTouchable(calibrateButton);
		
		doneLabel = new StationaryBitmapFontLabel(font, DONE_FONT_SIZE);
		doneLabel.setLandscape(true);
		doneLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
		doneLabel.setOrigin(-120.0f, 0.0f);
		doneLabel.setText("done");
		animation.addRenderable(doneLabel);
		// The done label itself is the touch target and is given the secondary and
		// highlighted-secondary colours.
		doneButton = new Button(doneLabel,
				Constants.SECONDARY_COLOR, Constants.HIGHLIGHTED_SECONDARY_COLOR);
		doneButtonListener = new DoneButtonListener();
		doneButton.setListener(doneButtonListener);
		doneButton.calculateBounds();
		addTouchable(doneButton);
	}
	
	@Override
	public void becomeActive() {
		// Textures are reassigned on every activation because becomeInactive unloads them.
		setupStarfield(backgroundSprite, 800, System.currentTimeMillis());
		calibrateButtonSprite.setFlipbookTextures(gameController.calibrateButtonTextures, 2);
		horizLevelBackgroundSprite.setTexture(textureManager.getTexture("LevelHorizBackground.png"));
		horizLevelBubbleSprite.setTexture(textureManager.getTexture("LevelHorizBubble.png"));
		horizLevelGlassSprite.setTexture(textureManager.getTexture("LevelHorizGlass.png"));
		vertLevelBackgroundSprite.setTexture(textureManager.getTexture("LevelVertBackground.png"));
		vertLevelBubbleSprite.setTexture(textureManager.getTexture("LevelVertBubble.png"));
		vertLevelGlassSprite.setTexture(textureManager.getTexture("LevelVertGlass.png"));
		bubblex = 0.0f;
		bubbley = 0.0f;
		// sceneUpdateScene and doCalibration both read this field, which is set here rather than
		// in setupScene.
		accelopot = AcceloPot.sharedAcceloPot();
		startAnimationFadeUp();
	}

	@Override
	public void becomeInactive() {
		// Runs from afterAnimationFadeDown, so unloading and saving happen after the fade has
		// finished and before the title scene is shown.
		gameController.unloadCalibrationTextures();
		gameController.saveGameState();
	}

	@Override
	public Rectangle getBounds() {
		return new Rectangle(-maxX, -maxY, maxX, maxY);
	}

	@Override
	public void setFlipbookFrame(int frame) {
		// do nothing
	}

	@Override
	public void setAlpha(float alpha) {
		// do nothing
	}

	@Override
	public float getAlpha() {
		return 1.0f;
	}

	public void afterAnimationFadeDown() {
		becomeInactive();
		gameController.changeToTitleScene();
	}

	@Override
	public void sceneUpdateScene(double timeInterval) {
		// Bubbles move only while mode is EventLoop.
		if (mode == GameSceneMode.EventLoop) {
			// Example: lerp with factor 0.1 eases bubbley toward the new reading; a settled y of
			// 0.1 gives an offset of -20, while 0.3 gives -60, which is clamped to -45.
			currentVec.set(accelopot.getCurrentCalibrated());
			
			bubbley = Functions.lerp(bubbley, (float)currentVec.y, 0.1f);
			// The horizontal level's bubble moves along y and the vertical one along x; the -200
			// gain scales the reading and gives the offset the opposite sign.
			horizLevelBubbleSprite.position.y = Functions.clamp(-BUBBLE_MAX, BUBBLE_MAX, bubbley * -200.0f);
			
			bubblex = Functions.lerp(bubblex, (float)currentVec.x, 0.1f);
			vertLevelBubbleSprite.position.x = Functions.clamp(-BUBBLE_MAX, BUBBLE_MAX, bubblex * -200.0f);
		}
	}
	
	private void doCalibration() {
		// Stores the result of accelopot.calibrate() through set on gameController.calibration,
		// before becomeInactive later calls saveGameState.
		gameController.calibration.set(accelopot.calibrate());
	}
	
	private class CalibrateButtonListener extends ButtonListener {
		@Override
		public void buttonReleased() {
			doCalibration();
		}
	}
	
	private class DoneButtonListener extends ButtonListener {
		@Override
		public void buttonReleased() {
			// This only starts the fade; afterAnimationFadeDown does the unloading, saving and the
			// switch to the title scene.
			startAnimationFadeDown();
		}
	}
}
