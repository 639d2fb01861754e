/*
 * Builds a landscape menu where the player picks a spaceship color and a starting level, then
 * fades out to a new one-player game or to the title scene. setupScene creates every sprite, label
 * and the back button once; becomeActive, which indexes the arrays setupScene filled, moves the
 * color bracket, rebuilds the level buttons up to the unlocked limit and starts the fade-up.
 * startEventLoop registers the buttons becomeActive made. The button listeners record a choice in
 * afterFadeDown and start the fade-down, and afterAnimationFadeDown reads that field to pick where
 * to go.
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
import com.obrevex.spacecarom.Constants;

public class ChooseLevelScene extends AbstractGameScene {
	
	/**
	 * Fixed size of the level grid, laid out as four columns of ten; the unlocked count from the
	 * controller is clamped to it.
	 */
	private static final int numLevels = 40;
	
	private SpaceshipButtonListener spaceshipButtonListeners[];
	@SuppressWarnings("unused")
	private LevelNumberButtonListener levelNumberButtonListeners[] = null;
	private Button spaceshipButtons[];
	protected Button back_buttonSpriteButton;
	protected _back_buttonSpriteButtonListener back_buttonSpriteButtonListener;
	private StationarySprite levelNumberBackgrounds[];
	private Button levelNumberButtons[] = null;
	private TranslatingSprite spaceshipSprites[];
	private TranslatingSprite chosenBracketSprite;
	private StationaryBitmapFontLabel chooseColorLabel;
	private StationaryBitmapFontLabel chooseLevelLabel;
	private StationaryBitmapFontLabel levelNumberLabels[];
	private ChooseLevelAfterFadeDown afterFadeDown;
	/**
	 * Number of unlocked levels after clamping, and the length of levelNumberButtons;
	 * startEventLoop loops to this value, so it must match the array built in becomeActive.
	 */
	private int maxStartingLevel;
	/**
	 * One-based level chosen by a level button and handed to changeToNewOnePlayerGameScene.
	 */
	private int level;
	protected Texture[] back_buttonSpriteFlipbook;
	protected StationarySprite back_buttonSprite;
	
	/**
	 * Destination after the fade-down; a null value falls to the else branch of
	 * afterAnimationFadeDown, which starts the game.
	 */
	private enum ChooseLevelAfterFadeDown {
		StartGame,
		Title
	}

	@Override
	public void setupScene() {
		
		float spaceshipOffsetFromLeft = 0;
		float levelsOffsetFromBottom = 0;
		
		// Wide screens shift the spaceship column by 3 and the level grid by -9 on the x axis.
		if (gameController.isWideScreen()) {
			spaceshipOffsetFromLeft = 3;
			levelsOffsetFromBottom = -9;
		}

		
		TextureManager textureManager = TextureManager.sharedTextureManager();
		
		animation.addRenderable(backgroundSprite);
		animation.addRenderable(starfield);
		
		BitmapFont font = gameController.font;
		
		// Choose Spaceship color
		chooseColorLabel = new StationaryBitmapFontLabel(font,20);
		chooseColorLabel.setLandscape(true);
		chooseColorLabel.setOrigin(120+40+spaceshipOffsetFromLeft,0);
		chooseColorLabel.setColor(0.494117647f, 0.494117647f, 0.533333333f);
		chooseColorLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
		chooseColorLabel.setText("Choose Spaceship Color:");
		animation.addRenderable(chooseColorLabel);
		
		// Draw Spaceships
		spaceshipSprites = new TranslatingSprite[Constants.NUM_PLAYER_COLORS];
		for (int i = 0; i < Constants.NUM_PLAYER_COLORS; i++) {
			spaceshipSprites[i] = new TranslatingSprite(-15,-15,15,15);
			spaceshipSprites[i].position.x = 100+spaceshipOffsetFromLeft;
			// Color i sits at y = 120 - 120*i, so indexes 0, 1, 2 give 120, 0, -120; setColorIndex
			// uses the same formula to place the bracket.
			spaceshipSprites[i].position.y = 120-120*i;
			spaceshipSprites[i].setLandscape(true);
			// The shared color object is switched to index i so the next texture lookup returns
			// this color's ship texture.
			gameController.getPlayerColors().setPlayer(i);
			spaceshipSprites[i].setTexture(textureManager.getTexture(gameController.getPlayerColors().getStationaryTexture()));
			animation.addRenderable(spaceshipSprites[i]);
		}
		
		// Draw Bracket
		chosenBracketSprite = new TranslatingSprite(-20,-20,20,20);
		chosenBracketSprite.position.x = 100+spaceshipOffsetFromLeft;
		chosenBracketSprite.setLandscape(true);
		chosenBracketSprite.setTexture(textureManager.getTexture("ChosenBracket.png"));
		animation.addRenderable(chosenBracketSprite);
		
		// Set up spaceship buttons
		spaceshipButtons = new Button[Constants.NUM_PLAYER_COLORS];
		spaceshipButtonListeners = new SpaceshipButtonListener[Constants.NUM_PLAYER_COLORS];
		for (int i = 0; i < Constants.NUM_PLAYER_COLORS; i++) {
			spaceshipButtons[i] = new Button(spaceshipSprites[i],new Vec3(1),new Vec3(1));
			spaceshipButtonListeners[i] = new SpaceshipButtonListener(i);
			spaceshipButtons[i].setListener(spaceshipButtonListeners[i]);
			// Bounds are computed once here; the ship sprites never move after setup.
			spaceshipButtons[i].calculateBounds();
		}
		
		
		// Choose Level
		chooseLevelLabel = new StationaryBitmapFontLabel(font,20);
		chooseLevelLabel.setLandscape(true);
		chooseLevelLabel.setAlpha(1);
		chooseLevelLabel.setOrigin(64+levelsOffsetFromBottom,0);
		chooseLevelLabel.setColor(0.494117647f, 0.494117647f, 0.533333333f);
		chooseLevelLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
		chooseLevelLabel.setText("Choose Starting Level:");
		animation.addRenderable(chooseLevelLabel);
		
		
		
		levelNumberLabels = new StationaryBitmapFontLabel[numLevels];
		levelNumberBackgrounds = new StationarySprite[numLevels];
		for (int i = 0; i < numLevels; i++) {
			
			// Levels are laid out in columns of ten. For i = 23 (level 24) that gives column 2,
			// row 3, a background from (-102, 54) to (-72, 89) and a label origin at (-68, 71),
			// before the wide-screen shift.
			int column = i / 10;
			int row = i % 10;
			
			levelNumberBackgrounds[i] = new StationarySprite(-2-column*50+levelsOffsetFromBottom,198-row*48,28-column*50+levelsOffsetFromBottom,233-row*48);
			levelNumberBackgrounds[i].setFlipbookTextures(gameController.chooseLevelButtonTextures, 2);
			levelNumberBackgrounds[i].setFlipbookFrame(0);
			levelNumberBackgrounds[i].setLandscape(true);
			animation.addRenderable(levelNumberBackgrounds[i]);
			
			levelNumberLabels[i] = new StationaryBitmapFontLabel(gameController.font,26);
			levelNumberLabels[i].setLandscape(true);
			levelNumberLabels[i].setOrigin(32-column*50+levelsOffsetFromBottom,215-row*48);
			// Labels show one-based numbers, so index 0 reads "1".
			levelNumberLabels[i].setText("" + (i+1));
			
			levelNumberLabels[i].setAlignment(BitmapFontLabelAlignment.CENTERED);
			levelNumberLabels[i].setColor(0.1765f,0.2196f,0.2471f);
			animation.addRenderable(levelNumberLabels[i]);
		}
		
		
		back_buttonSprite = new StationarySprite();
		back_buttonSpriteFlipbook = new Texture[2];
		back_buttonSpriteButton = new Button(back_buttonSprite,0,1);
		back_buttonSpriteButtonListener = new _back_buttonSpriteButtonListener();
		back_buttonSpriteButton.setListener(back_buttonSpriteButtonListener);
		// The three layouts load the same textures and differ only in bounds; calculateBounds runs
		// after setBounds so the touch area matches the drawn button.
		if (gameController.isWideScreen()) {
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			back_buttonSprite.setBounds(140.15625, 199.0003125, 170.15625, 229.0003125);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			
			back_buttonSpriteButton.calculateBounds();
		} else if (gameController.isTallScreen()){
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			back_buttonSprite.setBounds(120,243,150,273);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			
			back_buttonSpriteButton.calculateBounds();
		} else {
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			back_buttonSprite.setBounds(120,199,150,229);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			
			back_buttonSpriteButton.calculateBounds();
		}
		
	}
	
	@Override
	public void becomeActive() {
		this.setupStarfield(this.backgroundSprite, 800, System.currentTimeMillis());
		
		// Puts the bracket on the color saved in the controller each time the scene appears.
		setColorIndex(gameController.player1Color);
		
		maxStartingLevel = gameController.maxStartingLevel;
		// If the controller allows 55 levels, only 40 exist here, so 40 is used.
		if (maxStartingLevel > numLevels) {
			maxStartingLevel = numLevels;
		}
		// Button arrays are rebuilt on every activation with one slot per unlocked level.
		levelNumberButtons = new Button[maxStartingLevel];
		levelNumberButtonListeners = new LevelNumberButtonListener[maxStartingLevel];
		
		for (int i = 0; i < numLevels; i++) {
			// With maxStartingLevel 12, labels 1 to 12 get full alpha and a button over their
			// background, while 13 to 40 are dimmed to 0.25 and get no button, though their
			// backgrounds stay drawn.
			if (i+1 > maxStartingLevel) {
				levelNumberLabels[i].alpha = 0.25f;
			} else {
				levelNumberLabels[i].alpha = 1;
				levelNumberButtons[i] = new Button(levelNumberBackgrounds[i],0,1);
				levelNumberButtonListeners[i] = new LevelNumberButtonListener(i+1);
				levelNumberButtons[i].setListener(levelNumberButtonListeners[i]);
				levelNumberButtons[i].calculateBounds(levelNumberBackgrounds[i]);
			}
			
		}
		
		// Fade-up starts only after every level button exists.
		this.startAnimationFadeUp();
	}
	
	@Override
	public void becomeInactive() {
	}
	
	@Override
	public Rectangle getBounds() {
		// Bounds are symmetric about the origin.
		return new Rectangle(-maxX,-maxY,maxX,maxY);
	}
	
	@Override
	public void startEventLoop() {
		// Registers the color buttons, the unlocked level buttons and the back button, then
		// switches to the event-loop mode and enables them.
		for (int i = 0; i < Constants.NUM_PLAYER_COLORS; i++) {
			this.addTouchable(spaceshipButtons[i]);
		}
		for (int i = 0; i < maxStartingLevel; i++) {
			this.addTouchable(levelNumberButtons[i]);
		}
		this.addTouchable(back_buttonSpriteButton);
		this.mode = GameSceneMode.EventLoop;
		this.setEnabledAllTouchables(true);
	}
	
	@Override
	public void afterAnimationFadeDown() {
		// Any value other than Title, including null, leads to starting the game.
		if (this.afterFadeDown == ChooseLevelAfterFadeDown.StartGame) {
			// start game
			startGame();
		} else if (this.afterFadeDown == ChooseLevelAfterFadeDown.Title) {
			this.becomeInactive();
			gameController.changeToTitleScene();
		} else {
			startGame();
		}
	}
	
	/**
	 * Acts on press rather than release, so the bracket moves at once and the scene stays open.
	 */
	private class SpaceshipButtonListener extends ButtonListener {
		int colorIndex;
		
		public SpaceshipButtonListener(int colorIndex) {
			this.colorIndex = colorIndex;
		}
		
		@Override
		public void buttonPressed() {
			setColorIndex(colorIndex);
		}
		
	}
	
	/**
	 * Acts on release: stores the level, marks the fade-down as StartGame and begins fading, so
	 * the game starts only after the fade ends.
	 */
	private class LevelNumberButtonListener extends ButtonListener {
		int levelNumber;
		
		public LevelNumberButtonListener(int levelNumber) {
			this.levelNumber = levelNumber;
		}
		
		@Override
		public void buttonReleased() {
			setStartingLevel(levelNumber);
			afterFadeDown = ChooseLevelAfterFadeDown.StartGame;
			startAnimationFadeDown();
		}
		
	}
	
	/**
	 * Writes the choice to the controller and moves the bracket with the ship formula; index 2
	 * puts it at y = -120.
	 */
	private void setColorIndex(int colIndex) {
		gameController.player1Color = colIndex;
		chosenBracketSprite.position.y = 120-120*colIndex;
	}
	
	private void startGame() {
		// Touchables are cleared before switching so this scene's buttons stop taking input once
		// the game scene is in charge.
		this.clearAllTouchables();
		gameController.changeToNewOnePlayerGameScene(level);
	}
	
	@Override
	public void setFlipbookFrame(int frame) {
		
	}
	
	@Override
	public void setAlpha(float a) {
		
	}
	
	/**
	 * Scene-wide alpha and flipbook frames are ignored here, and the reported alpha is always 0.
	 */
	@Override
	public float getAlpha() {
		return 0;
	}
	
	public void setStartingLevel(int startingLevel) {
		this.level=startingLevel;
	}

	/**
	 * Fires on release, routing to handleBackButtonPressed.
	 */
	protected class _back_buttonSpriteButtonListener extends ButtonListener {
		
		public _back_buttonSpriteButtonListener() {
			
		}
		
		@Override
		public void buttonReleased() {
			handleBackButtonPressed();
		}
		
	}
	
	/**
	 * Marks the fade-down as Title, so afterAnimationFadeDown calls becomeInactive and changes to
	 * the title scene once the fade ends.
	 */
	private void handleBackButtonPressed() {
		afterFadeDown = ChooseLevelAfterFadeDown.Title;
		this.startAnimationFadeDown();
	}
	
}
