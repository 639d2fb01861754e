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

/**
 * A scene with one exit: its back button leads through a fade-down to the extras scene.
 */
public class CreditsScene extends AbstractGameScene {
    
    /**
     * Point size for the centered title.
     */
    private final static float TITLE_FONT_SIZE = 34.0f;
    /**
     * Point size for the main role headings; the two artwork sub-headings and every name line use
     * NAME_FONT_SIZE instead.
     */
    private final static float LINE_FONT_SIZE = 17.0f;
    private final static float NAME_FONT_SIZE = 14.0f;
    
    /**
     * Shared starting y for every heading; each entry resets y to this value before placing its
     * heading.
     */
    private final static float LINE_Y = 168.0f;
    
    /**
     * Extra gap added below a heading's own height to place its name line; negative, so y moves
     * further down.
     */
    private final static float PAD_Y = -10.0f;
    /**
     * Shift in x from a heading to its name line, giving the name a small offset.
     */
    private final static float PAD_X = -3.0f;
    /**
     * x step between the two artwork sub-entries, smaller than the step between main entries.
     */
    private final static float SMALL_ADVANCE_X = -16.0f;
    /**
     * x step from the previous entry's last line to the next heading; together with PAD_X,
     * consecutive main headings sit 32 units apart in x.
     */
    private final static float ADVANCE_X = -29.0f;
    
    BitmapFont font;
    
    StationaryBitmapFontLabel creditsLabel;
    
    StationaryBitmapFontLabel conceptLabel;
    StationaryBitmapFontLabel conceptNameLabel;
    
    StationaryBitmapFontLabel softwareLabel;
    StationaryBitmapFontLabel softwareNameLabel;
    
    StationaryBitmapFontLabel artDirectionLabel;
    StationaryBitmapFontLabel artDirectionNameLabel;
    
    StationaryBitmapFontLabel artworkLabel;
    
    StationaryBitmapFontLabel modelingLabel;
    StationaryBitmapFontLabel modelingNameLabel;
    
    StationaryBitmapFontLabel layoutLabel;
    StationaryBitmapFontLabel layoutNameLabel;
    
    StationaryBitmapFontLabel soundLabel;
    StationaryBitmapFontLabel soundNameLabel;
    
    StationaryBitmapFontLabel spaceCaromLabel;
    
    StationaryBitmapFontLabel copyrightLabel;
    
    /**
     * Back button parts: the sprite draws it, the two-texture flipbook supplies its frames, and
     * the Button wraps the sprite to take touches.
     */
    protected StationarySprite back_buttonSprite;
    protected Texture[] back_buttonSpriteFlipbook;
    protected Button back_buttonSpriteButton;
    protected _back_buttonSpriteButtonListener back_buttonSpriteButtonListener;
    
    @Override
    public void setupScene() {
        
        // add background
        animation.addRenderable(backgroundSprite);
        
        // add starfield
        animation.addRenderable(starfield);
        
        // back_buttonSprite
        back_buttonSprite = new StationarySprite();
        // Two slots, filled later by populateFlipbookTextures with a count of 2.
        back_buttonSpriteFlipbook = new Texture[2];
        back_buttonSpriteButton = new Button(back_buttonSprite, 0, 1);
        back_buttonSpriteButtonListener = new _back_buttonSpriteButtonListener();
        // The listener is attached here, but the button only receives touches after
        // afterAnimationFadeUp registers it.
        back_buttonSpriteButton.setListener(back_buttonSpriteButtonListener);
        
        float x;
        float y;
        Rectangle rect;
        
        // Local copy of the controller's font used for every label below; the font field of the
        // same name is not assigned here.
        BitmapFont font = gameController.font;
        
        creditsLabel = new StationaryBitmapFontLabel(font, TITLE_FONT_SIZE);
        creditsLabel.setLandscape(true);
        creditsLabel.setAlignment(BitmapFontLabelAlignment.CENTERED);
        // Centered alignment at x = 141, y = 0 puts the title's midpoint on the y axis.
        creditsLabel.setOrigin(141f, 0f);
        creditsLabel.setText("credits");
        creditsLabel.setColor(Constants.PRIMARY_COLOR);
        animation.addRenderable(creditsLabel);
        
        x = 78.0f;
        y = LINE_Y;
        conceptLabel = new StationaryBitmapFontLabel(font, LINE_FONT_SIZE);
        conceptLabel.setLandscape(true);
        conceptLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        conceptLabel.setOrigin(x, y);
        conceptLabel.setText("original game concept");
        conceptLabel.setColor(Constants.PRIMARY_COLOR);
        animation.addRenderable(conceptLabel);
        
        // The heading's bounds must be read after setText so they reflect the laid-out text.
        rect = conceptLabel.getBounds();
        
        // miny - maxy is the negative height of the heading, so the name goes below it by that
        // height plus 10. For example, if the bounds span 20 in y, then y = 168 - 20 - 10 = 138.
        y += rect.miny - rect.maxy + PAD_Y;
        // x goes from 78 to 75 for the name line.
        x += PAD_X;
        
        conceptNameLabel = new StationaryBitmapFontLabel(font, NAME_FONT_SIZE);
        conceptNameLabel.setLandscape(true);
        conceptNameLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        conceptNameLabel.setOrigin(x, y);
        conceptNameLabel.setText("alex morgan");
        conceptNameLabel.setColor(Constants.SECONDARY_COLOR);
        animation.addRenderable(conceptNameLabel);
        
        // The step starts from the name's x, not the heading's: 75 - 29 = 46 for this heading,
        // then 43 for its name.
        x += ADVANCE_X;
        y = LINE_Y;
        softwareLabel = new StationaryBitmapFontLabel(font, LINE_FONT_SIZE);
        softwareLabel.setLandscape(true);
        softwareLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        softwareLabel.setOrigin(x, y);
        softwareLabel.setText("software development");
        softwareLabel.setColor(Constants.PRIMARY_COLOR);
        animation.addRenderable(softwareLabel);
        
        rect = softwareLabel.getBounds();
        
        y += rect.miny - rect.maxy + PAD_Y;
        x += PAD_X;
        
        softwareNameLabel = new StationaryBitmapFontLabel(font, NAME_FONT_SIZE);
        softwareNameLabel.setLandscape(true);
        softwareNameLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        softwareNameLabel.setOrigin(x, y);
        softwareNameLabel.setText("alex morgan");
        softwareNameLabel.setColor(Constants.SECONDARY_COLOR);
        animation.addRenderable(softwareNameLabel);
        
        // 43 - 29 = 14 for this heading, then 11 for its name.
        x += ADVANCE_X;
        y = LINE_Y;
        artDirectionLabel = new StationaryBitmapFontLabel(font, LINE_FONT_SIZE);
        artDirectionLabel.setLandscape(true);
        artDirectionLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        artDirectionLabel.setOrigin(x, y);
        artDirectionLabel.setText("art direction");
        artDirectionLabel.setColor(Constants.PRIMARY_COLOR);
        animation.addRenderable(artDirectionLabel);
        
        rect = artDirectionLabel.getBounds();
        
        y += rect.miny - rect.maxy + PAD_Y;
        x += PAD_X;
        
        artDirectionNameLabel = new StationaryBitmapFontLabel(font, NAME_FONT_SIZE);
        artDirectionNameLabel.setLandscape(true);
        artDirectionNameLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        artDirectionNameLabel.setOrigin(x, y);
        artDirectionNameLabel.setText("jamie reed");
        artDirectionNameLabel.setColor(Constants.SECONDARY_COLOR);
        animation.addRenderable(artDirectionNameLabel);
        
        // 11 - 29 = -18; this heading has no name line and no PAD_X shift.
        x += ADVANCE_X;
        y = LINE_Y;
        artworkLabel = new StationaryBitmapFontLabel(font, LINE_FONT_SIZE);
        artworkLabel.setLandscape(true);
        artworkLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        artworkLabel.setOrigin(x, y);
        artworkLabel.setText("artwork:");
        artworkLabel.setColor(Constants.PRIMARY_COLOR);
        animation.addRenderable(artworkLabel);
        
        // A fixed 20-unit step (x = -38) for the first artwork sub-heading, which is drawn in the
        // smaller name font.
        x += -20.0f;
        y = LINE_Y;
        modelingLabel = new StationaryBitmapFontLabel(font, NAME_FONT_SIZE);
        modelingLabel.setLandscape(true);
        modelingLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        modelingLabel.setOrigin(x, y);
        modelingLabel.setText("modeling, lighting, shading");
        modelingLabel.setColor(Constants.PRIMARY_COLOR);
        animation.addRenderable(modelingLabel);
        
        rect = modelingLabel.getBounds();
        
        // One unit more gap than the other entries. x is left unchanged, so the name shares the
        // sub-heading's x of -38.
        y += rect.miny - rect.maxy + PAD_Y - 1.0f;
        
        modelingNameLabel = new StationaryBitmapFontLabel(font, NAME_FONT_SIZE);
        modelingNameLabel.setLandscape(true);
        modelingNameLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        modelingNameLabel.setOrigin(x, y);
        modelingNameLabel.setText("alex morgan");
        modelingNameLabel.setColor(Constants.SECONDARY_COLOR);
        animation.addRenderable(modelingNameLabel);
        
        // x = -38 - 16 = -54 for the second artwork sub-heading; its name also stays at -54.
        x += SMALL_ADVANCE_X;
        y = LINE_Y;
        layoutLabel = new StationaryBitmapFontLabel(font, NAME_FONT_SIZE);
        layoutLabel.setLandscape(true);
        layoutLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        layoutLabel.setOrigin(x, y);
        layoutLabel.setText("layout design, digital paint");
        layoutLabel.setColor(Constants.PRIMARY_COLOR);
        animation.addRenderable(layoutLabel);
        
        // adjust kerning
        layoutLabel.kern(2, -4.0f);
        layoutLabel.kern(20, -6.0f);
        layoutLabel.kern(24, -6.0f);
        
        rect = layoutLabel.getBounds();
        
        y += rect.miny - rect.maxy + PAD_Y;
        
        layoutNameLabel = new StationaryBitmapFontLabel(font, NAME_FONT_SIZE);
        layoutNameLabel.setLandscape(true);
        layoutNameLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        layoutNameLabel.setOrigin(x, y);
        layoutNameLabel.setText("jamie reed");
        layoutNameLabel.setColor(Constants.SECONDARY_COLOR);
        animation.addRenderable(layoutNameLabel);
        
        // x = -54 - 29 = -83 for this heading; PAD_X then gives its name x = -86.
        x += ADVANCE_X;
        y = LINE_Y;
        soundLabel = new StationaryBitmapFontLabel(font, LINE_FONT_SIZE);
        soundLabel.setLandscape(true);
        soundLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        soundLabel.setOrigin(x, y);
        soundLabel.setText("sound design");
        soundLabel.setColor(Constants.PRIMARY_COLOR);
        animation.addRenderable(soundLabel);
        
        rect = soundLabel.getBounds();
        
        y += rect.miny - rect.maxy + PAD_Y;
        x += PAD_X;
        
        soundNameLabel = new StationaryBitmapFontLabel(font, NAME_FONT_SIZE);
        soundNameLabel.setLandscape(true);
        soundNameLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
        soundNameLabel.setOrigin(x, y);
        soundNameLabel.setText("alex morgan");
        soundNameLabel.setColor(Constants.SECONDARY_COLOR);
        animation.addRenderable(soundNameLabel);
        
        if (gameController.isWideScreen()) {
            
            spaceCaromLabel = new StationaryBitmapFontLabel(font, NAME_FONT_SIZE);
            spaceCaromLabel.setLandscape(true);
            spaceCaromLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
            spaceCaromLabel.setOrigin(-155f, 220.0f);
            spaceCaromLabel.setText("space carom v3.0.1");
            spaceCaromLabel.setColor(Constants.TERTIARY_COLOR);
            animation.addRenderable(spaceCaromLabel);
            
            // Right-aligned at the negative y edge, while the title line is left-aligned at the
            // positive edge, so the two sit at opposite ends of nearly the same line.
            copyrightLabel = new StationaryBitmapFontLabel(font, 12.0f);
            copyrightLabel.setLandscape(true);
            copyrightLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
            copyrightLabel.setOrigin(-158f, -220.0f);
            copyrightLabel.setText("copyright 2015 alex morgan");
            copyrightLabel.setColor(Constants.TERTIARY_COLOR);
            animation.addRenderable(copyrightLabel);
            
        } else {
            
            if (gameController.isTallScreen()) {
                
                spaceCaromLabel = new StationaryBitmapFontLabel(font, NAME_FONT_SIZE);
                spaceCaromLabel.setLandscape(true);
                spaceCaromLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
                spaceCaromLabel.setOrigin(-135f, 264.0f);
                spaceCaromLabel.setText("space carom v3.0.1");
                spaceCaromLabel.setColor(Constants.TERTIARY_COLOR);
                animation.addRenderable(spaceCaromLabel);
                
                copyrightLabel = new StationaryBitmapFontLabel(font, 12.0f);
                copyrightLabel.setLandscape(true);
                copyrightLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
                copyrightLabel.setOrigin(-138f, -264.0f);
                copyrightLabel.setText("copyright 2015 alex morgan");
                copyrightLabel.setColor(Constants.TERTIARY_COLOR);
                animation.addRenderable(copyrightLabel);
                
            } else {
                
                spaceCaromLabel = new StationaryBitmapFontLabel(font, NAME_FONT_SIZE);
                spaceCaromLabel.setLandscape(true);
                spaceCaromLabel.setAlignment(BitmapFontLabelAlignment.LEFT);
                spaceCaromLabel.setOrigin(-135f, 220.0f);
                spaceCaromLabel.setText("space carom v3.0.1");
                spaceCaromLabel.setColor(Constants.TERTIARY_COLOR);
                animation.addRenderable(spaceCaromLabel);
                
                copyrightLabel = new StationaryBitmapFontLabel(font, 12.0f);
                copyrightLabel.setLandscape(true);
                copyrightLabel.setAlignment(BitmapFontLabelAlignment.RIGHT);
                copyrightLabel.setOrigin(-138f, -220.0f);
                copyrightLabel.setText("copyright 2015 alex morgan");
                copyrightLabel.setColor(Constants.TERTIARY_COLOR);
                animation.addRenderable(copyrightLabel);
                
            }
        }
        
        // adjust letterspace on "space carom"
        spaceCaromLabel.kern(2, -6.0f);
        spaceCaromLabel.kern(7, -2.0f);
        
        // One texture manager serves all three layouts; only the button bounds differ between
        // branches.
        TextureManager textureManager = TextureManager.sharedTextureManager();
        
        if(gameController.isWideScreen()) {
            // back_buttonSprite;
            textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
            // The count of 2 matches the array size and the number of textures populated.
            back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
            // A 30-by-30 box from x 140.15625 to 170.15625 and y 199.0003125 to 229.0003125, after
            // the minus one.
            back_buttonSprite.setBounds(140.15625, 200.0003125 - 1, 140.15625 + 30.0, 230.0003125 - 1);
            back_buttonSprite.setLandscape(true);
            animation.addRenderable(back_buttonSprite);
            // Called after setBounds and setLandscape so the button works from the sprite's final
            // placement.
            back_buttonSpriteButton.calculateBounds();
        } else {
            if(gameController.isTallScreen()) {
                // back_buttonSprite;
                textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
                back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
                // Tall screens move the 30-by-30 button up to y 243 to 273.
                back_buttonSprite.setBounds(120.0, 243.0, 150.0, 273.0);
                back_buttonSprite.setLandscape(true);
                animation.addRenderable(back_buttonSprite);
                back_buttonSpriteButton.calculateBounds();
            } else {
                // back_buttonSprite;
                textureManager.populateFlipbookTextures(back_buttonSpriteFlipbook, 2, "back_button.%02d.png");
                back_buttonSprite.setFlipbookTextures(back_buttonSpriteFlipbook, 2);
                // Default placement is a 30-by-30 box at x 120 to 150, y 199 to 229.
                back_buttonSprite.setBounds(120.0, 199.0, 150.0, 229.0);
                back_buttonSprite.setLandscape(true);
                animation.addRenderable(back_buttonSprite);
                back_buttonSpriteButton.calculateBounds();
            }
        }
    }
    
    
    @Override
    public void becomeActive() {
        // A clock-based seed gives each activation a different star layout; 800 is passed to
        // setupStarfield as given.
        long seed = System.currentTimeMillis();
        setupStarfield(backgroundSprite, 800, seed);
        
        // The back button is not yet touchable; afterAnimationFadeUp adds it once this fade
        // finishes.
        startAnimationFadeUp();
    }
    
    
    /**
     * Nothing is released here, although afterAnimationFadeDown calls this before the scene
     * changes.
     */
    @Override
    public void becomeInactive() {
        
    }
    
    /**
     * Alpha and flipbook frame changes are ignored for the whole scene.
     */
    @Override
    public void setAlpha(float alpha) {
        
    }
    
    @Override
    public void setFlipbookFrame(int frame) {
        
    }
    
    @Override
    public float getAlpha() {
        // Fixed at full opacity, since setAlpha stores nothing.
        return 1.0f;
    }
    
    @Override
    public Rectangle getBounds() {
        // Bounds are symmetric about the origin and span from -maxX to maxX and from -maxY to
        // maxY.
        return new Rectangle(-maxX, -maxY, maxX, maxY);
    }
    
    
    
    @Override
    public void afterAnimationFadeUp() {
        // The button is registered only after the fade-up, so touches during the fade are not
        // routed to it.
        addTouchable(back_buttonSpriteButton);
        startEventLoop();
    }
    
    @Override
    public void afterAnimationFadeDown() {
        // Runs the empty becomeInactive before handing control to the extras scene.
        becomeInactive();
        gameController.changeToExtrasScene();
        return;
    }
    
    
    private void handle_back_buttonSpriteButtonPressed() {
        // Disabling touchables first stops a second release during the fade-down from starting
        // another fade.
        setEnabledAllTouchables(false);
        startAnimationFadeDown();
    }
    
    
    /**
     * Forwards a button release to the scene's back handler.
     */
    protected class _back_buttonSpriteButtonListener extends ButtonListener {
        public _back_buttonSpriteButtonListener() {
        }
        
        @Override
        public void buttonReleased() {
            // The handler fires on release, not on press, despite its name.
            handle_back_buttonSpriteButtonPressed();
        }
    }

}
