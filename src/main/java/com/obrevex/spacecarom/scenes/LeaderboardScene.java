/*
 * Builds a leaderboard screen that shows four statistics: the high score, targets hit over the
 * player's lifetime, the longest stretch without damage, and the fastest time to 20 targets. These
 * sit over a starfield, with a back button. setupScene creates the labels, sprite and button once.
 * becomeActive clears and rebuilds the whole display on every activation, fills the values from
 * gameController and the Achievements object, and starts a fade-up. Releasing the back button
 * disables input and starts a fade-down, and afterAnimationFadeDown then switches to the extras
 * scene. setAchievements must be called before becomeActive, which dereferences the achievements
 * field without a null check.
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
import com.obrevex.spacecarom.Constants;
import com.obrevex.spacecarom.elements.Achievements;

public class LeaderboardScene extends AbstractGameScene {

	/**
	 * Source of the lifetime, no-damage and fastest-20 values read in becomeActive; stays null
	 * until setAchievements is called.
	 */
	private Achievements achievements;
	protected _back_buttonSpriteButtonListener back_buttonSpriteButtonListener;
	protected StationaryBitmapFontLabel leaderboard_name_label0Label;
	protected StationaryBitmapFontLabel leaderboard_name_label1Label;
	protected StationaryBitmapFontLabel leaderboard_name_label2Label;
	protected StationaryBitmapFontLabel leaderboard_name_label3Label;
	protected StationaryBitmapFontLabel leaderboard_value_label0Label;
	protected StationaryBitmapFontLabel leaderboard_value_label1Label;
	protected StationaryBitmapFontLabel leaderboard_value_label2Label;
	protected StationaryBitmapFontLabel leaderboard_value_label3Label;
	protected StationaryBitmapFontLabel scene_titleLabel;
	protected StationarySprite back_buttonSprite;
	protected Button back_buttonSpriteButton;
	/**
	 * Two-slot texture array, filled in becomeActive by the TextureManager and handed to
	 * back_buttonSprite as its flipbook.
	 */
	protected Texture[] back_buttonSpriteFlipbook;
	
	public void setAchievements(Achievements achievements) {
		this.achievements = achievements;
	}
	
	@Override
	public void setupScene() {
		
		// All nine labels share the controller's font; the title is created at size 36 and the
		// eight row labels at size 20.
		BitmapFont font = gameController.font;
		
		scene_titleLabel = new StationaryBitmapFontLabel(font, 36.0f);
		scene_titleLabel.setLandscape(true);
		
		leaderboard_name_label0Label = new StationaryBitmapFontLabel(font, 20.0f);
		leaderboard_name_label0Label.setLandscape(true);

		leaderboard_value_label0Label = new StationaryBitmapFontLabel(font, 20.0f);
		leaderboard_value_label0Label.setLandscape(true);
		
		leaderboard_name_label1Label = new StationaryBitmapFontLabel(font, 20.0f);
		leaderboard_name_label1Label.setLandscape(true);

		leaderboard_value_label1Label = new StationaryBitmapFontLabel(font, 20.0f);
		leaderboard_value_label1Label.setLandscape(true);
		
		leaderboard_name_label2Label = new StationaryBitmapFontLabel(font, 20.0f);
		leaderboard_name_label2Label.setLandscape(true);

		leaderboard_value_label2Label = new StationaryBitmapFontLabel(font, 20.0f);
		leaderboard_value_label2Label.setLandscape(true);
		
		leaderboard_name_label3Label = new StationaryBitmapFontLabel(font, 20.0f);
		leaderboard_name_label3Label.setLandscape(true);

		leaderboard_value_label3Label = new StationaryBitmapFontLabel(font, 20.0f);
		leaderboard_value_label3Label.setLandscape(true);
		
		// The flipbook array and the button's hit area stay empty here; becomeActive fills the
		// textures and computes the bounds once the screen shape is known.
		back_buttonSprite = new StationarySprite();
		back_buttonSpriteFlipbook = new Texture[2];
		
		// The button wraps the sprite, and its listener routes releases to
		// handle_back_buttonSpriteButtonPressed.
		back_buttonSpriteButton = new Button(back_buttonSprite, 0, 1);
		back_buttonSpriteButtonListener = new _back_buttonSpriteButtonListener();
		back_buttonSpriteButton.setListener(back_buttonSpriteButtonListener);
	}

	@Override
	public void becomeActive() {
		
		// Clearing both lists first means repeated activations rebuild the display rather than
		// adding duplicate renderables or touchables.
		animation.clearAllRenderables();
		clearAllTouchables();
		
		// The background and starfield are added before any label or button, so every later
		// renderable follows them in the animation's list.
		animation.addRenderable(backgroundSprite);
		animation.addRenderable(starfield);
		
		// Seeding with the current time gives the starfield a different seed on each activation.
		setupStarfield(backgroundSprite, 800, System.currentTimeMillis());
		
		TextureManager textureManager = TextureManager.sharedTextureManager();

		// All three branches set identical label positions, colours and text; only the back button
		// block below differs by screen shape.
		if (gameController.isWideScreen()) {
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
			scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
			// Title sits alone at x 139 and is centred on y 0.
			scene_titleLabel.setOrigin(139.0f, 0.0f);
			scene_titleLabel.setText("leaderboard");
			animation.addRenderable(scene_titleLabel);

			leaderboard_name_label0Label.setAlignment(BitmapFontLabelAlignment.LEFT);
			leaderboard_name_label0Label.setColor(Constants.SECONDARY_COLOR);
			// Each row pairs a left-aligned name at y 206 with a right-aligned value at y -206,
			// both using the same x. The rows step down by 28 units: 40, 12, -16 and -44.
			leaderboard_name_label0Label.setOrigin(40.0f, 206.0f);
			leaderboard_name_label0Label.setText("high score");
			animation.addRenderable(leaderboard_name_label0Label);

			leaderboard_value_label0Label.setAlignment(BitmapFontLabelAlignment.RIGHT);
			leaderboard_value_label0Label.setColor(Constants.PRIMARY_COLOR);
			leaderboard_value_label0Label.setOrigin(40.0f, -206.0f);
			// Values start blank and are replaced after the layout blocks, once the statistics are
			// read.
			leaderboard_value_label0Label.setText("");
			animation.addRenderable(leaderboard_value_label0Label);

			leaderboard_name_label1Label.setAlignment(BitmapFontLabelAlignment.LEFT);
			leaderboard_name_label1Label.setColor(Constants.SECONDARY_COLOR);
			leaderboard_name_label1Label.setOrigin(12.0f, 206.0f);
			leaderboard_name_label1Label.setText("targets lifetime");
			animation.addRenderable(leaderboard_name_label1Label);

			leaderboard_value_label1Label.setAlignment(BitmapFontLabelAlignment.RIGHT);
			leaderboard_value_label1Label.setColor(Constants.PRIMARY_COLOR);
			leaderboard_value_label1Label.setOrigin(12.0f, -206.0f);
			leaderboard_value_label1Label.setText("");
			animation.addRenderable(leaderboard_value_label1Label);

			leaderboard_name_label2Label.setAlignment(BitmapFontLabelAlignment.LEFT);
			leaderboard_name_label2Label.setColor(Constants.SECONDARY_COLOR);
			leaderboard_name_label2Label.setOrigin(-16.0f, 206.0f);
			leaderboard_name_label2Label.setText("time with no damage");
			animation.addRenderable(leaderboard_name_label2Label);

			leaderboard_value_label2Label.setAlignment(BitmapFontLabelAlignment.RIGHT);
			leaderboard_value_label2Label.setColor(Constants.PRIMARY_COLOR);
			leaderboard_value_label2Label.setOrigin(-16.0f, -206.0f);
			leaderboard_value_label2Label.setText("");
			animation.addRenderable(leaderboard_value_label2Label);

			leaderboard_name_label3Label.setAlignment(BitmapFontLabelAlignment.LEFT);
			leaderboard_name_label3Label.setColor(Constants.SECONDARY_COLOR);
			leaderboard_name_label3Label.setOrigin(-44.0f, 206.0f);
			leaderboard_name_label3Label.setText("fastest 20 targets");
			animation.addRenderable(leaderboard_name_label3Label);

			leaderboard_value_label3Label.setAlignment(BitmapFontLabelAlignment.RIGHT);
			leaderboard_value_label3Label.setColor(Constants.PRIMARY_COLOR);
			leaderboard_value_label3Label.setOrigin(-44.0f, -206.0f);
			leaderboard_value_label3Label.setText("");
			animation.addRenderable(leaderboard_value_label3Label);

		}
		else if (gameController.isTallScreen()) {
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
			scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
			scene_titleLabel.setOrigin(139.0f, 0.0f);
			scene_titleLabel.setText("leaderboard");
			animation.addRenderable(scene_titleLabel);

			leaderboard_name_label0Label.setAlignment(BitmapFontLabelAlignment.LEFT);
			leaderboard_name_label0Label.setColor(Constants.SECONDARY_COLOR);
			leaderboard_name_label0Label.setOrigin(40.0f, 206.0f);
			leaderboard_name_label0Label.setText("high score");
			animation.addRenderable(leaderboard_name_label0Label);

			leaderboard_value_label0Label.setAlignment(BitmapFontLabelAlignment.RIGHT);
			leaderboard_value_label0Label.setColor(Constants.PRIMARY_COLOR);
			leaderboard_value_label0Label.setOrigin(40.0f, -206.0f);
			leaderboard_value_label0Label.setText("");
			animation.addRenderable(leaderboard_value_label0Label);

			leaderboard_name_label1Label.setAlignment(BitmapFontLabelAlignment.LEFT);
			leaderboard_name_label1Label.setColor(Constants.SECONDARY_COLOR);
			leaderboard_name_label1Label.setOrigin(12.0f, 206.0f);
			leaderboard_name_label1Label.setText("targets lifetime");
			animation.addRenderable(leaderboard_name_label1Label);

			leaderboard_value_label1Label.setAlignment(BitmapFontLabelAlignment.RIGHT);
			leaderboard_value_label1Label.setColor(Constants.PRIMARY_COLOR);
			leaderboard_value_label1Label.setOrigin(12.0f, -206.0f);
			leaderboard_value_label1Label.setText("");
			animation.addRenderable(leaderboard_value_label1Label);

			leaderboard_name_label2Label.setAlignment(BitmapFontLabelAlignment.LEFT);
			leaderboard_name_label2Label.setColor(Constants.SECONDARY_COLOR);
			leaderboard_name_label2Label.setOrigin(-16.0f, 206.0f);
			leaderboard_name_label2Label.setText("time with no damage");
			animation.addRenderable(leaderboard_name_label2Label);

			leaderboard_value_label2Label.setAlignment(BitmapFontLabelAlignment.RIGHT);
			leaderboard_value_label2Label.setColor(Constants.PRIMARY_COLOR);
			leaderboard_value_label2Label.setOrigin(-16.0f, -206.0f);
			leaderboard_value_label2Label.setText("");
			animation.addRenderable(leaderboard_value_label2Label);

			leaderboard_name_label3Label.setAlignment(BitmapFontLabelAlignment.LEFT);
			leaderboard_name_label3Label.setColor(Constants.SECONDARY_COLOR);
			leaderboard_name_label3Label.setOrigin(-44.0f, 206.0f);
			leaderboard_name_label3Label.setText("fastest 20 targets");
			animation.addRenderable(leaderboard_name_label3Label);

			leaderboard_value_label3Label.setAlignment(BitmapFontLabelAlignment.RIGHT);
			leaderboard_value_label3Label.setColor(Constants.PRIMARY_COLOR);
			leaderboard_value_label3Label.setOrigin(-44.0f, -206.0f);
			leaderboard_value_label3Label.setText("");
			animation.addRenderable(leaderboard_value_label3Label);

		}
		else {
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
			scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
			scene_titleLabel.setOrigin(139.0f, 0.0f);
			scene_titleLabel.setText("leaderboard");
			animation.addRenderable(scene_titleLabel);

			leaderboard_name_label0Label.setAlignment(BitmapFontLabelAlignment.LEFT);
			leaderboard_name_label0Label.setColor(Constants.SECONDARY_COLOR);
			leaderboard_name_label0Label.setOrigin(40.0f, 206.0f);
			leaderboard_name_label0Label.setText("high score");
			animation.addRenderable(leaderboard_name_label0Label);

			leaderboard_value_label0Label.setAlignment(BitmapFontLabelAlignment.RIGHT);
			leaderboard_value_label0Label.setColor(Constants.PRIMARY_COLOR);
			leaderboard_value_label0Label.setOrigin(40.0f, -206.0f);
			leaderboard_value_label0Label.setText("");
			animation.addRenderable(leaderboard_value_label0Label);

			leaderboard_name_label1Label.setAlignment(BitmapFontLabelAlignment.LEFT);
			leaderboard_name_label1Label.setColor(Constants.SECONDARY_COLOR);
			leaderboard_name_label1Label.setOrigin(12.0f, 206.0f);
			leaderboard_name_label1Label.setText("targets lifetime");
			animation.addRenderable(leaderboard_name_label1Label);

			leaderboard_value_label1Label.setAlignment(BitmapFontLabelAlignment.RIGHT);
			leaderboard_value_label1Label.setColor(Constants.PRIMARY_COLOR);
			leaderboard_value_label1Label.setOrigin(12.0f, -206.0f);
			leaderboard_value_label1Label.setText("");
			animation.addRenderable(leaderboard_value_label1Label);

			leaderboard_name_label2Label.setAlignment(BitmapFontLabelAlignment.LEFT);
			leaderboard_name_label2Label.setColor(Constants.SECONDARY_COLOR);
			leaderboard_name_label2Label.setOrigin(-16.0f, 206.0f);
			leaderboard_name_label2Label.setText("time with no damage");
			animation.addRenderable(leaderboard_name_label2Label);

			leaderboard_value_label2Label.setAlignment(BitmapFontLabelAlignment.RIGHT);
			leaderboard_value_label2Label.setColor(Constants.PRIMARY_COLOR);
			leaderboard_value_label2Label.setOrigin(-16.0f, -206.0f);
			leaderboard_value_label2Label.setText("");
			animation.addRenderable(leaderboard_value_label2Label);

			leaderboard_name_label3Label.setAlignment(BitmapFontLabelAlignment.LEFT);
			leaderboard_name_label3Label.setColor(Constants.SECONDARY_COLOR);
			leaderboard_name_label3Label.setOrigin(-44.0f, 206.0f);
			leaderboard_name_label3Label.setText("fastest 20 targets");
			animation.addRenderable(leaderboard_name_label3Label);

			leaderboard_value_label3Label.setAlignment(BitmapFontLabelAlignment.RIGHT);
			leaderboard_value_label3Label.setColor(Constants.PRIMARY_COLOR);
			leaderboard_value_label3Label.setOrigin(-44.0f, -206.0f);
			leaderboard_value_label3Label.setText("");
			animation.addRenderable(leaderboard_value_label3Label);

		}
		
		// Each branch gives the sprite a 30 by 30 box, for example 120 to 150 by 199 to 229 in the
		// default case. Wide screens shift it by about 20 on x, and tall screens move it to 243 to
		// 273 on y.
		if (gameController.isWideScreen()) {
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			back_buttonSprite.setBounds(140.15625, 199.0003125, 170.15625, 229.0003125);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			// Called after setBounds so the button's touch area is recomputed from the sprite's
			// current box.
			back_buttonSpriteButton.calculateBounds();
		}
		else if (gameController.isTallScreen()) {
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			back_buttonSprite.setBounds(120.0, 243.0, 150.0, 273.0);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			back_buttonSpriteButton.calculateBounds();
		}
		else {
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			back_buttonSprite.setBounds(120.0, 199.0, 150.0, 229.0);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			back_buttonSpriteButton.calculateBounds();
		}

		// The button is registered as a touchable only after its bounds are set, and it is the
		// only touchable in this scene.
		addTouchable(back_buttonSpriteButton);
		
		leaderboard_value_label0Label.setText(gameController.highScore);
		// A null achievements reference throws here, so setAchievements has to run before the
		// scene becomes active.
		leaderboard_value_label1Label.setText(achievements.getTargetsLifetime());
		// times are stored in hundredths of a second; shown as minutes:seconds
		leaderboard_value_label2Label.setText(String.format("%d:%02d", achievements.getLongestNoDamage() / 6000, (achievements.getLongestNoDamage() / 100) % 60));
		// A fastest time of zero or below is treated as not yet recorded and shown as "--:--"
		// instead of a formatted time; the no-damage time above has no such check.
		if (achievements.getFastest20Targets() > 0) {
			leaderboard_value_label3Label.setText(String.format("%d:%02d", achievements.getFastest20Targets() / 6000, (achievements.getFastest20Targets() / 100) % 60));
		} else {
			leaderboard_value_label3Label.setText("--:--");
		}
		// Kerning offsets are applied after setText in this same activation, tightening the
		// spacing at the given character indices of the title and two name labels.
		scene_titleLabel.kern(1, -2.0f);
		scene_titleLabel.kern(2, -4.0f);
		scene_titleLabel.kern(8, -2.0f);
		
		leaderboard_name_label1Label.kern(1, -6.0f);
		leaderboard_name_label3Label.kern(1, -8.0f);
		leaderboard_name_label3Label.kern(12, -6.0f);
		
		// The fade-up starts only after every renderable and touchable is in place and every value
		// is set.
		startAnimationFadeUp();

	}

	@Override
	public void becomeInactive() {
		
	}

	@Override
	public Rectangle getBounds() {
		// Covers the whole scene area, symmetric about the origin, from (-maxX, -maxY) to (maxX,
		// maxY).
		return new Rectangle(-maxX, -maxY, maxX, maxY);
	}

	@Override
	public void setFlipbookFrame(int frame) {
		
	}

	@Override
	public void setAlpha(float alpha) {
		
	}

	@Override
	public float getAlpha() {
		return 1.0f;
	}

	@Override
	public void afterAnimationFadeDown() {
		becomeInactive();
		gameController.changeToExtrasScene();
	}
	
	private void handle_back_buttonSpriteButtonPressed() {
		
		// Input is disabled before the fade-down so further releases during the fade cannot start
		// it again. becomeActive re-adds the button on the next activation.
		setEnabledAllTouchables(false);
		startAnimationFadeDown();
		
	}

	/**
	 * Adapts ButtonListener callbacks to this scene; only buttonReleased is overridden, so the
	 * back action fires on release, not on touch-down.
	 */
	protected class _back_buttonSpriteButtonListener extends ButtonListener {
		
		public _back_buttonSpriteButtonListener() {
		}
		
	    @Override
	    public void buttonReleased( ) {
	        handle_back_buttonSpriteButtonPressed();
	    }
	    
	}
}
