/*
 * Shows a landscape "more games" screen with a starfield background, title labels, a back button
 * and an ad canvas image whose touched regions pass URLs to the ad server. setupScene builds the
 * objects once and parses a bundled script into a fallback canvas. becomeActive loads the sprite
 * sheet and rebuilds what is drawn and touched. It uses the server's downloaded canvas image when
 * that texture loads, and otherwise the bundled default image with the fallback canvas. The back
 * button becomes touchable only after the fade-up ends; releasing it fades down, after which
 * textures are unloaded and the extras scene takes over.
 */
package com.obrevex.spacecarom.scenes;

import android.content.res.Resources;

import com.obrevex.library.adserver.AdCanvas;
import com.obrevex.library.graphics.labels.BitmapFont;
import com.obrevex.library.graphics.labels.BitmapFontLabelAlignment;
import com.obrevex.library.graphics.labels.StationaryBitmapFontLabel;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.graphics.sprites.StationarySprite;
import com.obrevex.library.graphics.touchables.AdCanvasTouchable;
import com.obrevex.library.graphics.touchables.AdCanvasTouchableListener;
import com.obrevex.library.graphics.touchables.Button;
import com.obrevex.library.graphics.touchables.ButtonListener;
import com.obrevex.library.util.ScriptReader;
import com.obrevex.spacecarom.Constants;
import com.obrevex.spacecarom.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MoreGamesScene.java is responsible for displaying the ad canvas and the button
 * to go back to the extras scene. The server's ad canvas is shown when its image
 * loads; otherwise the bundled default canvas is used.
 */

public class MoreGamesScene extends AbstractGameScene implements AdCanvasTouchableListener {

    /**
     * Shared by adSprite and adCanvasTouchable, so the ad image and its touch area cover the same
     * region.
     */
    private Rectangle adRectangle = new Rectangle(-160, -240, 75, 240);
	private StationarySprite adSprite;
	/**
	 * Fallback canvas, filled in setupScene from the bundled raw script and used whenever the
	 * server's canvas image fails to load.
	 */
	private AdCanvas canvas = new AdCanvas();
	private AdCanvasTouchable adCanvasTouchable = new AdCanvasTouchable();
	/**
	 * Set in becomeActive and read in becomeInactive, so becomeInactive must not run before the
	 * first becomeActive.
	 */
	private String canvasFilename;
    
    public MoreGamesScene() {
        super();
    }
    
    @Override
    public void setupScene() {
        // Reads gameController.font and, through stringFromRaw, gameController.context, so
        // gameController must be set before this runs.
        adSprite = new StationarySprite(adRectangle);
        adSprite.setLandscape(true);
        adCanvasTouchable.setLandscape(true);
		BitmapFont font = gameController.font;
        scene_titleLabel = new StationaryBitmapFontLabel(font, 36);
        scene_titleLabel.setLandscape(true);
		from_frabjousLabel = new StationaryBitmapFontLabel(font, 18);
        from_frabjousLabel.setLandscape(true);

        back_buttonSprite = new StationarySprite();
        back_buttonSpriteFlipbook = new Texture[2];
        back_buttonSpriteButton = new Button(back_buttonSprite,0,1);
        // Wires the button so releasing it runs handle_back_buttonSpriteButtonPressed.
        back_buttonSpriteButtonListener = new _back_buttonSpriteButtonListener();
        back_buttonSpriteButton.setListener(back_buttonSpriteButtonListener);        

		// Parsed once here rather than on every activation, so the fallback canvas keeps its
		// regions across visits to the scene.
		canvas.fromScriptReader(new ScriptReader(stringFromRaw(R.raw.default_more_games)));
		adCanvasTouchable.setListener(this);
    }
    
    @Override
    public void becomeActive() {
        TextureManager textureManager = TextureManager.sharedTextureManager();
        
        textureManager.loadSpriteSheet(gameController.context, R.drawable.more_games_spritesheet, R.xml.more_games_spritesheet, true, "more_games_spritesheet");
        
        // Clearing first keeps repeated activations from stacking duplicate renderables and
        // touchables.
        animation.clearAllRenderables();
        clearAllTouchables();
        
        animation.addRenderable(backgroundSprite);
        animation.addRenderable(starfield);
        setupStarfield(backgroundSprite, 800, System.currentTimeMillis());
        
        // All three branches set the labels identically, so a label change must be repeated in
        // each branch.
        if (gameController.isWideScreen()) {
            scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
            scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
            scene_titleLabel.setOrigin(139, 0);
            scene_titleLabel.setText("more games!");
            animation.addRenderable(scene_titleLabel);
            from_frabjousLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
            from_frabjousLabel.setColor(Constants.FOURTH_COLOR);
            from_frabjousLabel.setOrigin(101, 0);
            from_frabjousLabel.setText("from frabjous apps");
            animation.addRenderable(from_frabjousLabel);
        } else if (gameController.isTallScreen()) {
            scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
            scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
            scene_titleLabel.setOrigin(139, 0);
            scene_titleLabel.setText("more games!");
            animation.addRenderable(scene_titleLabel);
            from_frabjousLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
            from_frabjousLabel.setColor(Constants.FOURTH_COLOR);
            from_frabjousLabel.setOrigin(101, 0);
            from_frabjousLabel.setText("from frabjous apps");
            animation.addRenderable(from_frabjousLabel);
        } else { 
			scene_titleLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
            scene_titleLabel.setColor(Constants.PRIMARY_COLOR);
            scene_titleLabel.setOrigin(139, 0);
            scene_titleLabel.setText("more games!");
            animation.addRenderable(scene_titleLabel);
            from_frabjousLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
            from_frabjousLabel.setColor(Constants.FOURTH_COLOR);
            from_frabjousLabel.setOrigin(101, 0);
            from_frabjousLabel.setText("from frabjous apps");
            animation.addRenderable(from_frabjousLabel);
		}
        // Only the back button bounds differ by screen: the x span is 30 units in every case, for
        // example 170.15625 - 140.15625 = 30.
        if (gameController.isWideScreen()) {           
            textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
            back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
            back_buttonSprite.setBounds(140.15625, 199.0003125, 170.15625, 229.0003125);
            back_buttonSprite.setLandscape(true);
            animation.addRenderable(back_buttonSprite);
            // Recomputed after setBounds so the button's hit area follows the sprite's new
            // position.
            back_buttonSpriteButton.calculateBounds();
        } else if (gameController.isTallScreen()) {           
            textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
            back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
            back_buttonSprite.setBounds(120, 243, 150, 273);
            back_buttonSprite.setLandscape(true);
            animation.addRenderable(back_buttonSprite);
            back_buttonSpriteButton.calculateBounds();
        } else {
            textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
            back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
            back_buttonSprite.setBounds(120, 199, 150, 229);
            back_buttonSprite.setLandscape(true);
            animation.addRenderable(back_buttonSprite);
            back_buttonSpriteButton.calculateBounds();
        }
        
		adCanvasTouchable.setBounds(adRectangle);
		canvasFilename = gameController.adServer.getAdCanvasImageFilename();
		// When the filename is empty, no load is tried and adTexture keeps its constructed state;
		// the check below decides by name >= 0 alone.
		Texture adTexture = new Texture();
		if (!canvasFilename.equals("")) {
			adTexture = TextureManager.sharedTextureManager()
										.loadDynamicTexture(gameController.adServer.getAdCanvas().dir, canvasFilename, true);
		}
		// The server's canvas is paired only with the server's image, so its touch regions match
		// the picture; a failed load falls back to the default image and the bundled canvas
		// together.
		if (adTexture.name >= 0) {
			adSprite.setTexture(adTexture);
			animation.addRenderable(adSprite);
			AdCanvas serverCanvas = gameController.adServer.getAdCanvas();
			adCanvasTouchable.setAdCanvas(serverCanvas);
		}  else {
			adSprite.setTexture(textureManager.getTexture("defaultMoreGames.png"));
			animation.addRenderable(adSprite);
			adCanvasTouchable.setAdCanvas(canvas);
		}
		// Added before the fade-up starts, unlike the back button, which waits for
		// afterAnimationFadeUp.
		addTouchable(adCanvasTouchable);
		
        scene_titleLabel.kern(10, 10);
        
        // When the fade finishes, afterAnimationFadeUp enables the back button and starts the
        // event loop.
        startAnimationFadeUp();
    }
    
    @Override
    public void becomeInactive() {
        // The dynamic texture is unloaded only if becomeActive tried to load one, which mirrors
        // the empty-filename check there.
        TextureManager.sharedTextureManager().unloadSpriteSheet(gameController.context, R.drawable.more_games_spritesheet, R.xml.more_games_spritesheet, "more_games_spritesheet");
		if (!canvasFilename.equals("")) {
			TextureManager.sharedTextureManager().unloadTexture(canvasFilename);
		}
    }
    
    @Override
    public Rectangle getBounds() {
        // Symmetric about the origin, spanning -maxX to maxX and -maxY to maxY.
        return new Rectangle(-maxX,-maxY,maxX,maxY);
    }

    @Override
    public void afterAnimationFadeUp() {
        addTouchable(back_buttonSpriteButton);    
        startEventLoop();
    }
    
    @Override
    public void afterAnimationFadeDown() {
        // Called here, so leaving this scene through the back button always unloads its textures
        // before switching.
        becomeInactive();
        gameController.changeToExtrasScene();
    }
    
	/**
	 * An empty URL is ignored, so touching a canvas region with no link does nothing.
	 */
	private void followAd(String adUrl) {
		if (!adUrl.equals("")) {
			gameController.adServer.followAd(adUrl);
		}
	}
	
    protected StationaryBitmapFontLabel scene_titleLabel;
	protected StationaryBitmapFontLabel from_frabjousLabel;
    protected StationarySprite back_buttonSprite;
    protected Button back_buttonSpriteButton;
    
    protected Texture[] back_buttonSpriteFlipbook;
    
    /**
     * Acts on release rather than on press.
     */
    protected class _back_buttonSpriteButtonListener extends ButtonListener {
        public _back_buttonSpriteButtonListener() {}

        @Override public void buttonReleased() { handle_back_buttonSpriteButtonPressed();}
    }
    protected _back_buttonSpriteButtonListener back_buttonSpriteButtonListener;
    private void handle_back_buttonSpriteButtonPressed() {
        // Disabling every touchable first stops further taps from starting another fade-down while
        // the animation runs.
        setEnabledAllTouchables(false);
        startAnimationFadeDown();
    }
    
    /**
     * Left empty: the scene has no flipbook frame or alpha of its own, and getAlpha reports a
     * constant 1.
     */
    @Override
    public void setFlipbookFrame(int frame) {
    }
    
    @Override
    public void setAlpha(float alpha) {
    }
    
    @Override
    public float getAlpha() {
        return 1;
    }
    
    /**
     * Reads the raw resource one byte at a time into a buffer until read returns -1. On an
     * IOException it prints the trace and returns whatever bytes were read up to that point.
     */
    public String stringFromRaw(int resource) {
        Resources r = gameController.context.getResources();
        InputStream is = r.openRawResource(resource);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
        int i;
            i = is.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = is.read();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
        return byteArrayOutputStream.toString();

    }

	/**
	 * Called by adCanvasTouchable, because setupScene registers this scene as its listener.
	 */
	@Override
	public void adTouched(String url) {
		followAd(url);
	}

}
