/*
 * Shows a scrolling list of nine achievements, each with a name, a description and a
 * percent-complete value, and returns to the extras scene when the back button is released.
 * setupScene builds the back button, the title and the three label arrays once, and places every
 * label inside a vertical scroll canvas. becomeActive then rebuilds the render and touch lists
 * from scratch, reseeds both starfields, places the back button for the current screen shape and
 * refreshes each percentage from the Achievements object. setAchievements must therefore be called
 * before becomeActive. Releasing the back button disables all touchables and fades down, and
 * afterAnimationFadeDown completes the switch.
 */
package com.obrevex.spacecarom.scenes;

import com.obrevex.library.graphics.labels.BitmapFont;
import com.obrevex.library.graphics.labels.BitmapFontLabelAlignment;
import com.obrevex.library.graphics.labels.StationaryBitmapFontLabel;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.graphics.sprites.StationarySprite;
import com.obrevex.library.graphics.touchables.Button;
import com.obrevex.library.graphics.touchables.ButtonListener;
import com.obrevex.library.graphics.touchables.ScrollCanvas;
import com.obrevex.spacecarom.Constants;
import com.obrevex.spacecarom.GameController;
import com.obrevex.spacecarom.elements.Achievements;
import com.obrevex.spacecarom.elements.BandedStarfield;

public class AchievementsScene extends AbstractGameScene {

	/**
	 * Source of the percentages read in becomeActive; it stays null until setAchievements is
	 * called, so activating the scene before that call fails on the first lookup.
	 */
	private Achievements achievements;

	public void setAchievements(Achievements newAchievements){
		achievements = newAchievements;
	}
	
	protected StationarySprite back_buttonSprite;
	protected Texture[] back_buttonSpriteFlipbook;
	protected Button back_buttonSpriteButton;
	/**
	 * Forwards the back button's release to handle_back_buttonSpriteButtonPressed, which starts
	 * the exit fade.
	 */
	protected class _back_buttonSpriteButtonListener extends ButtonListener {
		public _back_buttonSpriteButtonListener() {}

		public void buttonReleased() {
			handle_back_buttonSpriteButtonPressed();
		}	
	}
	protected _back_buttonSpriteButtonListener back_buttonSpriteButtonListener;
	
	protected StationaryBitmapFontLabel scene_titleLabel;
	private BandedStarfield bandedStarfield;
	private StationarySprite upperBlocker;
	private StationarySprite lowerBlocker;
	private Rectangle scrollCanvasBounds;
	private ScrollCanvas scrollCanvas;

	private StationaryBitmapFontLabel[] achievementNameLabels;
	private StationaryBitmapFontLabel[] achievementDescLabels;
	private StationaryBitmapFontLabel[] achievementValueLabels;

	public void setupScene() {

		BitmapFont font = gameController.font;
		
		back_buttonSprite = new StationarySprite();
		back_buttonSpriteFlipbook = new Texture[2];
		back_buttonSpriteButton = new Button(back_buttonSprite, 0, 1);
		back_buttonSpriteButtonListener = new _back_buttonSpriteButtonListener();
		back_buttonSpriteButton.setListener(back_buttonSpriteButtonListener);
		
		scene_titleLabel = new StationaryBitmapFontLabel(font, 36);
		scene_titleLabel.setLandscape(true);
		
		// Visible window of the list; the two blockers and the banded starfield all take their
		// edges from this rectangle's minx and maxx.
		scrollCanvasBounds = new Rectangle(-86, -214, 71, 214);
		
		bandedStarfield = new BandedStarfield();
		
		// blockers are to make sure nothing shows up on either side of the scroll canvas
		upperBlocker = new StationarySprite(scrollCanvasBounds.maxx, backgroundBounds.miny, backgroundBounds.maxx, backgroundBounds.maxy);
		upperBlocker.setColor(Constants.OUTER_SPACE_COLOR);
		// Mirror of the upper blocker: it covers from the background's minx up to the canvas's
		// minx, while the upper one runs from the canvas's maxx to the background's maxx, so the
		// list is hidden wherever it scrolls past either edge.
		lowerBlocker = new StationarySprite(backgroundBounds.minx, backgroundBounds.miny, scrollCanvasBounds.minx, backgroundBounds.maxy);
		lowerBlocker.setColor(Constants.OUTER_SPACE_COLOR);
		
		scrollCanvas = new ScrollCanvas("AchievementsSceneScrollCanvas", scrollCanvasBounds, ScrollCanvas.Alignment.Vertical, true);
		
		achievementNameLabels = new StationaryBitmapFontLabel[9];
		achievementDescLabels = new StationaryBitmapFontLabel[9];
		achievementValueLabels = new StationaryBitmapFontLabel[9];
		// Row position along the landscape axis: row i sits at 6 - 50*i, so the nine rows run from
		// 6 down to -394, well past the canvas edge at -86, which is why the list must scroll;
		// each description sits 22 below its name.
		float y = 6;
		for(int i = 0; i < 9; i++){
			achievementNameLabels[i] = new StationaryBitmapFontLabel(font, 20);
			achievementNameLabels[i].setOrigin(y, 200);
			achievementNameLabels[i].setLandscape(true);
			achievementNameLabels[i].setAlignment(BitmapFontLabelAlignment.LEFT);
			achievementNameLabels[i].setColor(Constants.SECONDARY_COLOR);
			// Each achievementNames row holds the name at index 0, the description at index 1 and
			// the lookup identifier at index 2, which becomeActive uses.
			achievementNameLabels[i].setText(GameController.achievementNames[i][0]);
			scrollCanvas.addRenderable(achievementNameLabels[i]);
			
			achievementDescLabels[i] = new StationaryBitmapFontLabel(font, 12);
			achievementDescLabels[i].setOrigin(y-22, 200);
			achievementDescLabels[i].setLandscape(true);
			achievementDescLabels[i].setAlignment(BitmapFontLabelAlignment.LEFT);
			achievementDescLabels[i].setColor(Constants.FOURTH_COLOR);
			achievementDescLabels[i].setText(GameController.achievementNames[i][1]);
			scrollCanvas.addRenderable(achievementDescLabels[i]);
			
			achievementValueLabels[i] = new StationaryBitmapFontLabel(font, 20);
			// The value shares its name's row but sits at -200 on the other axis and is
			// right-aligned, opposite the left-aligned name at 200.
			achievementValueLabels[i].setOrigin(y, -200);
			achievementValueLabels[i].setLandscape(true);
			achievementValueLabels[i].setAlignment(BitmapFontLabelAlignment.RIGHT);
			achievementValueLabels[i].setColor(Constants.PRIMARY_COLOR);
			// Placeholder until becomeActive writes the real percentage.
			achievementValueLabels[i].setText("0%");
			scrollCanvas.addRenderable(achievementValueLabels[i]);
			
			y-= 50;
		}
		
		achievementNameLabels[1].kern(1, -8);
	}

	public void becomeActive() {
		// Both lists are cleared and refilled on each activation, so returning to this scene does
		// not stack duplicate renderables or touchables.
		animation.clearAllRenderables();
		clearAllTouchables();
		animation.addRenderable(backgroundSprite);
		animation.addRenderable(starfield);
		animation.addRenderable(scrollCanvas);
		// The blockers are added after the scroll canvas so that they cover the list where it
		// overflows.
		animation.addRenderable(upperBlocker);
		animation.addRenderable(lowerBlocker);
		animation.addRenderable(bandedStarfield);

		// The same seed feeds both the background starfield and the banded starfield.
		long seed = System.currentTimeMillis();
		setupStarfield(backgroundSprite, 600, seed);
		
		if(!gameController.useBigStars()){
			bandedStarfield.setSize(0.5);
		}else{
			bandedStarfield.setSize(1.0);
		}
		
		bandedStarfield.setSeed(seed);
		bandedStarfield.createStars(600, backgroundSprite.getBounds(), 1);
		bandedStarfield.setTexture(TextureManager.sharedTextureManager().getTexture("star.png"));
		bandedStarfield.setBands(scrollCanvasBounds.minx, scrollCanvasBounds.maxx);

		

		TextureManager textureManager = TextureManager.sharedTextureManager(); 

		// The three branches differ only in the back-button bounds: wide screens use 140.16 to
		// 170.16 on the first axis instead of 120 to 150, and tall screens use 243 to 273 on the
		// second axis instead of 199 to 229.
		if(gameController.isWideScreen()){
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			back_buttonSprite.setBounds(140.15625, 199.0003125, 170.15625, 229.0003125);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			back_buttonSpriteButton.calculateBounds();
		}else if(gameController.isTallScreen()){
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			back_buttonSprite.setBounds(120, 243, 150, 273);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			back_buttonSpriteButton.calculateBounds();
		}else{
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			back_buttonSprite.setBounds(120, 199, 150, 229);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			back_buttonSpriteButton.calculateBounds();
		}
			
		// All three layouts place the title the same way, centred at origin (139, 0).
		if(gameController.isWideScreen()){
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
			scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
			scene_titleLabel.setOrigin(139.0f, 0.0f);
			scene_titleLabel.setText("achievements");
			animation.addRenderable(scene_titleLabel);
		}else if(gameController.isTallScreen()){
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
			scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
			scene_titleLabel.setOrigin(139.0f, 0.0f);
			scene_titleLabel.setText("achievements");
			animation.addRenderable(scene_titleLabel);
		}else{
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
			scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
			scene_titleLabel.setOrigin(139.0f, 0.0f);
			scene_titleLabel.setText("achievements");
			animation.addRenderable(scene_titleLabel);
		}
		
		for(int i = 0; i < 9; i++){
			// Column 2 identifies which achievement to read; the int cast truncates, so 99.7 shows
			// as "99%", and %% emits the literal percent sign.
			achievementValueLabels[i].setText(String.format("%d%%", (int) achievements.getAchievementForIdentifier(GameController.achievementNames[i][2]).getPercentComplete()));
		}
		

		// The indicator sizes are base values times this scale: 10, 5, 10 and 2.5 normally, or 6,
		// 3, 6 and 1.5 on wide screens.
		float indicatorScale = 1.25f;
		if(gameController.isWideScreen()){
			indicatorScale = 0.75f;
		}
		
		scrollCanvas.setupIndicators(8.0f * indicatorScale, 4.0f * indicatorScale, 8.0f * indicatorScale, 2.0f * indicatorScale);
		scrollCanvas.setIndicatorTopTexture(textureManager.getTexture("scroll_indicator_top.png"));
		scrollCanvas.setIndicatorMiddleTexture(textureManager.getTexture("scroll_indicator_center.png"));
		scrollCanvas.setIndicatorBottomTexture(textureManager.getTexture("scroll_indicator_bottom.png"));
		
		scrollCanvas.reset();
		
		addTouchable(back_buttonSpriteButton);
		addTouchable(scrollCanvas);

		scene_titleLabel.kern(5, -2);
				
		// start scene transition in
		startAnimationFadeUp();
	}

	public void becomeInactive() {

	}

	public void setFlipbookFrame(int frame) {
		// do nothing
	}

	public void setAlpha(float alpha) {
		// do nothing
	}

	public float getAlpha() {
		return 1.0f;
	}

	/**
	 * Only the scroll canvas is advanced by the elapsed time each frame.
	 */
	public void sceneUpdateScene(double timeInterval) {
		scrollCanvas.update(timeInterval);
	}

	public Rectangle getBounds() {
		return new Rectangle(-maxX, -maxY, maxX, maxY);
	}

	public void afterAnimationFadeDown() {
		becomeInactive();
		gameController.changeToExtrasScene();
	}
	
	private void handle_back_buttonSpriteButtonPressed() {
		// Touch input is turned off first so that no further taps land during the fade;
		// afterAnimationFadeDown then calls becomeInactive and switches to the extras scene.
		setEnabledAllTouchables(false);
		startAnimationFadeDown();
	}

}
