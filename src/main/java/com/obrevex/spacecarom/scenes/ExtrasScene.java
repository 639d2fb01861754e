/*
 * Builds the extras menu scene: a title, five menu entries with small colored bullets, and a back
 * button over a starfield background. setupScene creates the sprites, buttons and listeners once.
 * becomeActive loads the sprite sheet, lays everything out for wide, tall or other screens, and
 * starts the fade-up; buttons become touchable only when afterAnimationFadeUp runs. A release on
 * the website entry calls gameController.displayWebsite at once and the scene stays up. Every
 * other entry stores a target in _after_fade_down, disables touch and fades down, and
 * afterAnimationFadeDown then unloads the sheet and asks gameController for the matching scene.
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
import com.obrevex.library.graphics.touchables.Button;
import com.obrevex.library.graphics.touchables.ButtonListener;
import com.obrevex.spacecarom.Constants;
import com.obrevex.spacecarom.R;

public class ExtrasScene extends AbstractGameScene {
	
	// Constants
	
	private static final Vec3 BULLET_COLOR = new Vec3(33./255., 22./255., 248./255.);
	
	//Elements
	
	protected StationarySprite achievementsSprite;
	/**
	 * Each menu entry has four parts: a textured sprite, the listener that routes its release to a
	 * handler, the Button that wraps the sprite, and a separate untextured bullet sprite.
	 */
	_achievementsSpriteButtonListener achievementsSpriteButtonListener;
	Button achievementsSpriteButton;
	protected StationarySprite achievementsBulletSprite;
	
	protected StationarySprite back_buttonSprite;
	/**
	 * Holds two frames, allocated in setupScene and filled in becomeActive from names matching
	 * back_button.%02d.png.
	 */
	protected Texture[] back_buttonSpriteFlipbook;
	protected _back_buttonSpriteButtonListener back_buttonSpriteButtonListener;
	protected Button back_buttonSpriteButton;
	
	protected StationarySprite creditsSprite;
	_creditsSpriteButtonListener creditsSpriteButtonListener;
	Button creditsSpriteButton;
	protected StationarySprite creditsBulletSprite;
	
	protected StationarySprite leaderboardSprite;
	_leaderboardSpriteButtonListener leaderboardSpriteButtonListener;
	Button leaderboardSpriteButton;
	protected StationarySprite leaderboardBulletSprite;
	
	protected StationarySprite more_gamesSprite;
	_more_gamesSpriteButtonListener more_gamesSpriteButtonListener;
	Button more_gamesSpriteButton;
	protected StationarySprite more_gamesBulletSprite;
	
	protected StationarySprite websiteSprite;
	_websiteSpriteButtonListener websiteSpriteButtonListener;
	Button websiteSpriteButton;
	protected StationarySprite websiteBulletSprite;
	
	/**
	 * Shows the word "extras", which is set again in each layout branch of becomeActive.
	 */
	protected StationaryBitmapFontLabel scene_titleLabel;
	

	// After fade down targets
	
	enum ExtrasSceneAfterFadeDown
	{
		Title,
		Leaderboard,
		Achievements,
		/**
		 * Store has no case of its own in afterAnimationFadeDown, so it falls to the default
		 * branch and leads to the title scene.
		 */
		Store,
		Credits,
		MoreGames
	}
	private BitmapFont font;
	
	/**
	 * Set only by prepareAnimationFadeDown and read in afterAnimationFadeDown. It must be non-null
	 * by the time the fade-down ends, because a switch on a null enum throws NullPointerException.
	 */
	private ExtrasSceneAfterFadeDown _after_fade_down;
	
	/*
	 * SETUP
	 */
	
	@Override
	public void setupScene()
	{
		// The font is shared through gameController rather than loaded per scene, and the label is
		// built with it here.
		font = gameController.font;
		scene_titleLabel = new StationaryBitmapFontLabel(font, 36.0f);
		scene_titleLabel.setLandscape(true);
		
		leaderboardSprite = new StationarySprite();
		// Each menu Button takes its sprite plus the secondary color and its highlighted form. The
		// listener is attached once here and reused every time the scene is entered.
		leaderboardSpriteButton = new Button(leaderboardSprite, Constants.SECONDARY_COLOR, Constants.HIGHLIGHTED_SECONDARY_COLOR);
		leaderboardSpriteButtonListener = new _leaderboardSpriteButtonListener();
		leaderboardSpriteButton.setListener(leaderboardSpriteButtonListener);
		
		achievementsSprite = new StationarySprite();
		achievementsSpriteButton = new Button(achievementsSprite, Constants.SECONDARY_COLOR, Constants.HIGHLIGHTED_SECONDARY_COLOR);
		achievementsSpriteButtonListener = new _achievementsSpriteButtonListener();
		achievementsSpriteButton.setListener(achievementsSpriteButtonListener);
		
		creditsSprite = new StationarySprite();
		creditsSpriteButton = new Button(creditsSprite, Constants.SECONDARY_COLOR, Constants.HIGHLIGHTED_SECONDARY_COLOR);
		creditsSpriteButtonListener = new _creditsSpriteButtonListener();
		creditsSpriteButton.setListener(creditsSpriteButtonListener);
		
		more_gamesSprite = new StationarySprite();
		more_gamesSpriteButton = new Button(more_gamesSprite, Constants.SECONDARY_COLOR, Constants.HIGHLIGHTED_SECONDARY_COLOR);
		more_gamesSpriteButtonListener = new _more_gamesSpriteButtonListener();
		more_gamesSpriteButton.setListener(more_gamesSpriteButtonListener);
		
		websiteSprite = new StationarySprite();
		websiteSpriteButton = new Button(websiteSprite, Constants.SECONDARY_COLOR, Constants.HIGHLIGHTED_SECONDARY_COLOR);
		websiteSpriteButtonListener = new _websiteSpriteButtonListener();
		websiteSpriteButton.setListener(websiteSpriteButtonListener);
		
		// The bullets are plain sprites with no Button, so they never react to touch; their color
		// and bounds are set in becomeActive.
		leaderboardBulletSprite = new StationarySprite();
		
		achievementsBulletSprite = new StationarySprite();
		
		creditsBulletSprite = new StationarySprite();
		
		more_gamesBulletSprite = new StationarySprite();
		
		websiteBulletSprite = new StationarySprite();
		
		back_buttonSprite = new StationarySprite();
		back_buttonSpriteFlipbook = new Texture[2];
		// Unlike the five menu buttons, this Button gets the integers 0 and 1 where the others get
		// color constants, and its sprite gets flipbook textures instead of a single texture.
		back_buttonSpriteButton = new Button(back_buttonSprite, 0, 1);
		back_buttonSpriteButtonListener = new _back_buttonSpriteButtonListener();
		back_buttonSpriteButton.setListener(back_buttonSpriteButtonListener);
	}
	

	// Data

	@Override
	public void setFlipbookFrame(int frame)
	{
	}

	/**
	 * Ignores its argument; the scene keeps no alpha of its own.
	 */
	@Override
	public void setAlpha(float alpha)
	{
	}

	@Override
	public float getAlpha()
	{
		// Always reports full opacity, whatever was passed to setAlpha.
		return 1f;
	}


	/*
	 * ENTER - Called anytime this scene becomes active
	 */
	
	@Override
	public void becomeActive()
	{
		// Both lists are cleared so that entering the scene again does not stack duplicate
		// renderables or leave old touchables live. The touchables are only re-added after the
		// fade-up.
		animation.clearAllRenderables();
		clearAllTouchables();
		
		// The background and starfield are added before any menu element.
		animation.addRenderable(backgroundSprite);
		animation.addRenderable(starfield); 
		// Seeding with the current time gives a different star layout on each entry.
		setupStarfield(backgroundSprite, 800, System.currentTimeMillis());
				
		TextureManager textureManager = TextureManager.sharedTextureManager();
		
		// The sheet must be loaded before any getTexture or populateFlipbookTextures call below.
		// becomeInactive unloads it with the same resource ids and the same "extras_spritesheet"
		// key.
		textureManager.loadSpriteSheet(gameController.context, R.drawable.extras_spritesheet, R.xml.extras_spritesheet, true, "extras_spritesheet");
		
		// All three branches lay out the title, entries and bullets the same way and differ only
		// in the back button's bounds. Entries step 32 units along the first axis (35.5, 3.5,
		// -28.5, -60.5, -92.5), each 29 units wide, and all end at 109.5 on the second axis. Each
		// bullet sits 2.5 units inside its entry's start, is 7 by 7.5 units, and lies from 112.0
		// to 119.5 beyond that end.
		if(gameController.isWideScreen()){
			
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
			scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
			scene_titleLabel.setOrigin(139.0f, 0);
			scene_titleLabel.setText("extras");
			animation.addRenderable(scene_titleLabel);
			
			leaderboardSprite.setTexture(textureManager.getTexture("leaderboard.png"));
			leaderboardSprite.setBounds(35.5, -93.96774193548387, 64.5, 109.5);
			leaderboardSprite.setLandscape(true);
			animation.addRenderable(leaderboardSprite);
			// Called after setBounds, so the button reads the sprite's bounds as just set.
			leaderboardSpriteButton.calculateBounds();
			
			achievementsSprite.setTexture(textureManager.getTexture("achievements.png"));
			achievementsSprite.setBounds(3.5, -110.8064516129032, 32.5, 109.5);
			achievementsSprite.setLandscape(true);
			animation.addRenderable(achievementsSprite);
			achievementsSpriteButton.calculateBounds();
			
			creditsSprite.setTexture(textureManager.getTexture("credits.png"));
			creditsSprite.setBounds(-28.5, -7.43548387096773, 0.5, 109.5);
			creditsSprite.setLandscape(true);
			animation.addRenderable(creditsSprite);
			creditsSpriteButton.calculateBounds();
			
			more_gamesSprite.setTexture(textureManager.getTexture("more_games.png"));
			more_gamesSprite.setBounds(-60.5, -101.91935483870967, -31.5, 109.5);
			more_gamesSprite.setLandscape(true);
			animation.addRenderable(more_gamesSprite);
			more_gamesSpriteButton.calculateBounds();
			
			websiteSprite.setTexture(textureManager.getTexture("website.png"));
			websiteSprite.setBounds(-92.5, -146.82258064516128, -63.5, 109.5);
			websiteSprite.setLandscape(true);
			animation.addRenderable(websiteSprite);
			websiteSpriteButton.calculateBounds();
			
			// Bullets get a flat color instead of a texture.
			leaderboardBulletSprite.setColor(BULLET_COLOR);
			leaderboardBulletSprite.setBounds(38.0, 112.0, 45.0, 119.5);
			leaderboardBulletSprite.setLandscape(true);
			animation.addRenderable(leaderboardBulletSprite);
			
			achievementsBulletSprite.setColor(BULLET_COLOR);
			achievementsBulletSprite.setBounds(6.0, 112.0, 13.0, 119.5);
			achievementsBulletSprite.setLandscape(true);
			animation.addRenderable(achievementsBulletSprite);
			
			creditsBulletSprite.setColor(BULLET_COLOR);
			creditsBulletSprite.setBounds(-26.0, 112.0, -19.0, 119.5);
			creditsBulletSprite.setLandscape(true);
			animation.addRenderable(creditsBulletSprite);
			
			more_gamesBulletSprite.setColor(BULLET_COLOR);
			more_gamesBulletSprite.setBounds(-58.0, 112.0, -51.0, 119.5);
			more_gamesBulletSprite.setLandscape(true);
			animation.addRenderable(more_gamesBulletSprite);
			
			websiteBulletSprite.setColor(BULLET_COLOR);
			websiteBulletSprite.setBounds(-90.0, 112.0, -83.0, 119.5);
			websiteBulletSprite.setLandscape(true);
			animation.addRenderable(websiteBulletSprite);
			
			// The flipbook array is filled first and then handed to the sprite with the same frame
			// count of 2, which matches the array length from setupScene.
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			// On wide screens the back button is a 30 by 30 box whose first corner is at
			// (140.15625, 199.0003125).
			back_buttonSprite.setBounds(140.15625, 199.0003125, 170.15625, 229.0003125);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			back_buttonSpriteButton.calculateBounds();
					
		}else if (gameController.isTallScreen()){
			
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
			scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
			scene_titleLabel.setOrigin(139.0f, 0);
			scene_titleLabel.setText("extras");
			animation.addRenderable(scene_titleLabel);
			
			leaderboardSprite.setTexture(textureManager.getTexture("leaderboard.png"));
			leaderboardSprite.setBounds(35.5, -93.96774193548387, 64.5, 109.5);
			leaderboardSprite.setLandscape(true);
			animation.addRenderable(leaderboardSprite);
			leaderboardSpriteButton.calculateBounds();
			
			achievementsSprite.setTexture(textureManager.getTexture("achievements.png"));
			achievementsSprite.setBounds(3.5, -110.8064516129032, 32.5, 109.5);
			achievementsSprite.setLandscape(true);
			animation.addRenderable(achievementsSprite);
			achievementsSpriteButton.calculateBounds();
			
			creditsSprite.setTexture(textureManager.getTexture("credits.png"));
			creditsSprite.setBounds(-28.5, -7.43548387096773, 0.5, 109.5);
			creditsSprite.setLandscape(true);
			animation.addRenderable(creditsSprite);
			creditsSpriteButton.calculateBounds();
			
			more_gamesSprite.setTexture(textureManager.getTexture("more_games.png"));
			more_gamesSprite.setBounds(-60.5, -101.91935483870967, -31.5, 109.5);
			more_gamesSprite.setLandscape(true);
			animation.addRenderable(more_gamesSprite);
			more_gamesSpriteButton.calculateBounds();
			
			websiteSprite.setTexture(textureManager.getTexture("website.png"));
			websiteSprite.setBounds(-92.5, -146.82258064516128, -63.5, 109.5);
			websiteSprite.setLandscape(true);
			animation.addRenderable(websiteSprite);
			websiteSpriteButton.calculateBounds();
			
			leaderboardBulletSprite.setColor(BULLET_COLOR);
			leaderboardBulletSprite.setBounds(38.0, 112.0, 45.0, 119.5);
			leaderboardBulletSprite.setLandscape(true);
			animation.addRenderable(leaderboardBulletSprite);
			
			achievementsBulletSprite.setColor(BULLET_COLOR);
			achievementsBulletSprite.setBounds(6.0, 112.0, 13.0, 119.5);
			achievementsBulletSprite.setLandscape(true);
			animation.addRenderable(achievementsBulletSprite);
			
			creditsBulletSprite.setColor(BULLET_COLOR);
			creditsBulletSprite.setBounds(-26.0, 112.0, -19.0, 119.5);
			creditsBulletSprite.setLandscape(true);
			animation.addRenderable(creditsBulletSprite);
			
			more_gamesBulletSprite.setColor(BULLET_COLOR);
			more_gamesBulletSprite.setBounds(-58.0, 112.0, -51.0, 119.5);
			more_gamesBulletSprite.setLandscape(true);
			animation.addRenderable(more_gamesBulletSprite);
			
			websiteBulletSprite.setColor(BULLET_COLOR);
			websiteBulletSprite.setBounds(-90.0, 112.0, -83.0, 119.5);
			websiteBulletSprite.setLandscape(true);
			animation.addRenderable(websiteBulletSprite);
			
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			// On tall screens the back button keeps its 30 by 30 size but moves to (120, 243), 44
			// units further along the second axis than in the default layout.
			back_buttonSprite.setBounds(120.0, 243.0, 150.0, 273.0);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			back_buttonSpriteButton.calculateBounds();
			
		} else{
			
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
			scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
			scene_titleLabel.setOrigin(139.0f, 0);
			scene_titleLabel.setText("extras");
			animation.addRenderable(scene_titleLabel);
			
			leaderboardSprite.setTexture(textureManager.getTexture("leaderboard.png"));
			leaderboardSprite.setBounds(35.5, -93.96774193548387, 64.5, 109.5);
			leaderboardSprite.setLandscape(true);
			animation.addRenderable(leaderboardSprite);
			leaderboardSpriteButton.calculateBounds();
			
			achievementsSprite.setTexture(textureManager.getTexture("achievements.png"));
			achievementsSprite.setBounds(3.5, -110.8064516129032, 32.5, 109.5);
			achievementsSprite.setLandscape(true);
			animation.addRenderable(achievementsSprite);
			achievementsSpriteButton.calculateBounds();
			
			creditsSprite.setTexture(textureManager.getTexture("credits.png"));
			creditsSprite.setBounds(-28.5, -7.43548387096773, 0.5, 109.5);
			creditsSprite.setLandscape(true);
			animation.addRenderable(creditsSprite);
			creditsSpriteButton.calculateBounds();
			
			more_gamesSprite.setTexture(textureManager.getTexture("more_games.png"));
			more_gamesSprite.setBounds(-60.5, -101.91935483870967, -31.5, 109.5);
			more_gamesSprite.setLandscape(true);
			animation.addRenderable(more_gamesSprite);
			more_gamesSpriteButton.calculateBounds();
			
			websiteSprite.setTexture(textureManager.getTexture("website.png"));
			websiteSprite.setBounds(-92.5, -146.82258064516128, -63.5, 109.5);
			websiteSprite.setLandscape(true);
			animation.addRenderable(websiteSprite);
			websiteSpriteButton.calculateBounds();
			
			leaderboardBulletSprite.setColor(BULLET_COLOR);
			leaderboardBulletSprite.setBounds(38.0, 112.0, 45.0, 119.5);
			leaderboardBulletSprite.setLandscape(true);
			animation.addRenderable(leaderboardBulletSprite);
			
			achievementsBulletSprite.setColor(BULLET_COLOR);
			achievementsBulletSprite.setBounds(6.0, 112.0, 13.0, 119.5);
			achievementsBulletSprite.setLandscape(true);
			animation.addRenderable(achievementsBulletSprite);
			
			creditsBulletSprite.setColor(BULLET_COLOR);
			creditsBulletSprite.setBounds(-26.0, 112.0, -19.0, 119.5);
			creditsBulletSprite.setLandscape(true);
			animation.addRenderable(creditsBulletSprite);
			
			more_gamesBulletSprite.setColor(BULLET_COLOR);
			more_gamesBulletSprite.setBounds(-58.0, 112.0, -51.0, 119.5);
			more_gamesBulletSprite.setLandscape(true);
			animation.addRenderable(more_gamesBulletSprite);
			
			websiteBulletSprite.setColor(BULLET_COLOR);
			websiteBulletSprite.setBounds(-90.0, 112.0, -83.0, 119.5);
			websiteBulletSprite.setLandscape(true);
			animation.addRenderable(websiteBulletSprite);
			
			textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
			back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
			// Default layout places the back button at (120, 199) to (150, 229).
			back_buttonSprite.setBounds(120.0, 199.0, 150.0, 229.0);
			back_buttonSprite.setLandscape(true);
			animation.addRenderable(back_buttonSprite);
			back_buttonSpriteButton.calculateBounds();
			
		}
						
		// Kerning is applied after the branch, once every path has set the label text, so it works
		// on the final "extras" string.
		scene_titleLabel.kern(1, -2);
		scene_titleLabel.kern(2, -2);
		
		// Touch stays off during the fade; afterAnimationFadeUp registers the buttons and starts
		// the event loop.
		startAnimationFadeUp();
	}

	/*
	 * LEAVE - Called anytime this scene becomes inactive
	 */
	
	@Override
	public void becomeInactive()
	{
		TextureManager textureManager = TextureManager.sharedTextureManager();
		// Mirrors the load in becomeActive. It is called from afterAnimationFadeDown, just before
		// the next scene is requested.
		textureManager.unloadSpriteSheet(gameController.context, R.drawable.extras_spritesheet, R.xml.extras_spritesheet, "extras_spritesheet");
}
	
	@Override
	public Rectangle getBounds(){
		// The bounds are symmetric about the origin; with maxX = 240 and maxY = 160 the result
		// spans (-240, -160) to (240, 160).
		return new Rectangle(-maxX,-maxY,maxX,maxY);
	}
	
	/*
	 * ANIMATION HANDLERS
	 */ 
	
	@Override
	public void afterAnimationFadeUp()
	{
		// All six buttons are registered before startEventLoop, so none is missing when events
		// begin.
		addTouchable(back_buttonSpriteButton);
		addTouchable(leaderboardSpriteButton);
		addTouchable(achievementsSpriteButton);
		addTouchable(creditsSpriteButton);
		addTouchable(more_gamesSpriteButton);
		addTouchable(websiteSpriteButton);
		startEventLoop();
	}
	
	@Override
	public void afterAnimationFadeDown()
	{
		// The sprite sheet is released before the scene change is requested, not after.
		becomeInactive();
    	
    	// Maps the stored target to a gameController scene change. Title and any value without its
    	// own case reach the title scene.
    	switch (_after_fade_down)
    	{
    	case Title:
    		gameController.changeToTitleScene();
    		break;
    	case Leaderboard:
    		gameController.changeToLeaderboardScene();
    		break;
    	case Achievements:
    		gameController.changeToAchievementsScene();
    		break;
    	case Credits:
    		gameController.changeToCreditsScene();
    		break;
    	case MoreGames:
    		gameController.changeToMoreGamesScene();
    		break;
    	// Catches Store, the one enum value with no explicit case.
    	default:
    		gameController.changeToTitleScene();
    		break;
    	}
	}
	
	/**
	 * The target is stored before the fade starts so afterAnimationFadeDown can read it. Touch is
	 * disabled first so that another press during the fade cannot replace the target or start a
	 * second fade.
	 */
	private void prepareAnimationFadeDown(ExtrasSceneAfterFadeDown after) {
		_after_fade_down = after;
		setEnabledAllTouchables(false);
		startAnimationFadeDown();
	}
	
	
	/*
	 * BUTTON HANDLERS
	 */
	
	
	/**
	/* Button "leaderboardSpriteButton" was pressed and released.
	 */
	private void handle_leaderboardSpriteButtonPressed()
	{	
		// Goes through displayLeaderboard, which fades down toward the leaderboard scene.
		displayLeaderboard();
	}
	
	/**
	/* Button "achievementsSpriteButton" was pressed and released.
	 */
	private void handle_achievementsSpriteButtonPressed()
	{
		// Goes through displayAchievements, which fades down toward the achievements scene.
		displayAchievements();
	}
	
	private void handle_storeSpriteButtonPressed()
	{	
		prepareAnimationFadeDown(ExtrasSceneAfterFadeDown.Store);
	}
	
	/**
	/* Button "creditsSpriteButton" was pressed and released.
	 */
	private void handle_creditsSpriteButtonPressed()
	{
		// Credits fades down like the back button does, but switches to the credits scene when the
		// fade ends.
		prepareAnimationFadeDown(ExtrasSceneAfterFadeDown.Credits);
	}
	
	/**
	/* Button "more_gamesSpriteButton" was pressed and released.
	 */
	private void handle_more_gamesSpriteButtonPressed()
	{	
		// More games uses the same fade-down path, with MoreGames as the target.
		prepareAnimationFadeDown(ExtrasSceneAfterFadeDown.MoreGames);
	}
	
	/**
	/* Button "websiteSpriteButton" was pressed and released.
	 */
	void handle_websiteSpriteButtonPressed()
	{	
		// No fade-down here: the scene stays active and its buttons stay enabled while
		// gameController shows the website.
		displayWebsite();
	}
	
	
	/**
	/* Button "back_buttonSpriteButton" was pressed and released.
	 */
	private void handle_back_buttonSpriteButtonPressed()
	{
		// Back returns to the title scene through the fade-down path.
		prepareAnimationFadeDown(ExtrasSceneAfterFadeDown.Title);
	}
	
	private void displayLeaderboard()
	{
		prepareAnimationFadeDown(ExtrasSceneAfterFadeDown.Leaderboard);
	}
	
	
	private void displayAchievements()
	{
		prepareAnimationFadeDown(ExtrasSceneAfterFadeDown.Achievements);
	}
	private void displayWebsite() 
	{
		// The call is passed straight to gameController; this scene changes no state of its own.
		gameController.displayWebsite();
	}

	
	
	/*
	 * BUTTON LISTENERS
	 */
	
	
	protected class _leaderboardSpriteButtonListener extends ButtonListener {
		
		/**
		 * Acts on release, not on press, so a touch that starts on this button does nothing until
		 * it is let go.
		 */
		@Override
		public void buttonReleased(){
			handle_leaderboardSpriteButtonPressed();
		}
	}
	
	protected class _achievementsSpriteButtonListener extends ButtonListener {
		
		/**
		 * Forwards the release to the achievements handler.
		 */
		@Override
		public void buttonReleased(){
			handle_achievementsSpriteButtonPressed();
		}
	}
	
	protected class _creditsSpriteButtonListener extends ButtonListener {
		
		/**
		 * Forwards the release to the credits handler.
		 */
		@Override
		public void buttonReleased(){
			handle_creditsSpriteButtonPressed();
		}
	}
	
	protected class _more_gamesSpriteButtonListener extends ButtonListener {
		
		/**
		 * Forwards the release to the more-games handler.
		 */
		@Override
		public void buttonReleased(){
			handle_more_gamesSpriteButtonPressed();
		}
	}
	
	protected class _websiteSpriteButtonListener extends ButtonListener {
		
		/**
		 * Forwards the release to the website handler, which leaves the scene active.
		 */
		@Override
		public void buttonReleased(){
			handle_websiteSpriteButtonPressed();
		}
	}
	
	protected class _back_buttonSpriteButtonListener extends ButtonListener {
		
		public _back_buttonSpriteButtonListener() {}
		
		/**
		 * Forwards the release to the back handler, which fades down to the title scene.
		 */
		@Override
		public void buttonReleased(){
			handle_back_buttonSpriteButtonPressed();
		}
	}
	

}
