/*
 * Base class for game scenes: it holds the background, star field, letterboxes, a black fader
 * sprite and a list of touchables. updateScene routes each frame by the mode field. During fades
 * it advances the shared animation, and otherwise it calls the subclass hook. A fade sets mode,
 * makes it the animation's callback id and keys the fader's alpha. When the animation ends,
 * animationFinished receives that id and dispatches to the finish method. Fade-up ends in
 * startEventLoop, which re-enables touches, and fade-down ends in the subclass's
 * afterAnimationFadeDown.
 */
package com.obrevex.spacecarom.scenes;

import com.obrevex.library.graphics.animation.Animation;
import com.obrevex.library.graphics.animation.AnimationController;
import com.obrevex.library.graphics.animation.Avar;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.primitives.Renderable;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.graphics.sprites.Letterbox;
import com.obrevex.library.graphics.sprites.StationarySprite;
import com.obrevex.library.graphics.touchables.Touchable;
import com.obrevex.spacecarom.Constants;
import com.obrevex.spacecarom.GameController;
import com.obrevex.spacecarom.elements.AchievementBanner;
import com.obrevex.spacecarom.elements.StarField;

import java.util.Vector;

public abstract class AbstractGameScene implements Renderable, AnimationController {
	private String name;
	private boolean enabled = true;

	/**
	 * Plain int constants compared with mode and passed to the animation as its callback id.
	 */
	public class GameSceneMode {
		public static final int None = 0;
		public static final int FadeUp = 1;
		public static final int EventLoop = 2;
		public static final int FadeDown = 3;
		public static final int Custom = 4;
	};

	protected GameController gameController = GameController.sharedGameController();
	protected int mode;

	protected float maxX;
	protected float maxY;

	protected Vector<Touchable> touchables;

	AchievementBanner achievementBanner;

	protected Animation animation;

	protected Rectangle backgroundBounds;

	protected StationarySprite backgroundSprite;

	protected StarField starfield;

	protected Letterbox outerLetterbox;

	protected StationarySprite faderSprite;

	public AbstractGameScene() {
		animation = new Animation(this);
		touchables = new Vector<Touchable>();

		maxX = gameController.maxX;
		maxY = gameController.maxY;
		achievementBanner = gameController.achievementBanner;

		// Background is centered on the origin: 320 by 568 for tall screens, 360 by 480 for wide
		// ones, else 320 by 480.
		if (gameController.isTallScreen())
			backgroundBounds = new Rectangle(-160.0f, -284.0f, 160.0f, 284.0f);
		else if (gameController.isWideScreen() )
			backgroundBounds = new Rectangle(-180.0f, -240.0f, 180.0f, 240.0f);
		else
			backgroundBounds = new Rectangle(-160.0f, -240.0f, 160.0f, 240.0f);

		backgroundSprite = new StationarySprite(backgroundBounds);
		backgroundSprite.setLandscape(false);
		starfield = new StarField();
		outerLetterbox = new Letterbox();
		outerLetterbox.setLetterbox(backgroundBounds, 30.0);
		faderSprite = new StationarySprite(backgroundBounds);
		faderSprite.setColor(0.0f, 0.0f, 0.0f);
	}

	public void setupStarfield(StationarySprite inBg, int inNumStars, long inSeed) {
		inBg.setColor(Constants.OUTER_SPACE_COLOR);

		if (!gameController.useBigStars() )
			starfield.setSize(0.5);
		else
			starfield.setSize(1.0);
		starfield.setSeed(inSeed);
		// Stars are created before the texture is set, because StarField.setTexture only reaches
		// stars that already exist.
		starfield.createStars(inNumStars, inBg.getBounds(), 1.0f);
		starfield.setTexture(TextureManager.sharedTextureManager().getTexture("star.png"));
	}
	public abstract void becomeActive();
	
	public abstract void becomeInactive();
	
	public abstract void setupScene();
	
	/**
	 * The banner updates in every mode. In a fade only the animation advances, so the subclass
	 * hook does not run until the fade ends.
	 */
	public final void updateScene(double timeDelta) {
		achievementBanner.update(timeDelta);
		if (mode == GameSceneMode.FadeUp) {
			animation.update(timeDelta);
		} else if (mode == GameSceneMode.FadeDown) {
			animation.update(timeDelta);
		} else {
			sceneUpdateScene(timeDelta);
		}
	}

	/**
	 * Default hook: outside EventLoop the animation keeps running, and inside EventLoop nothing
	 * advances.
	 */
	public void sceneUpdateScene(double timeDelta) {
		if (mode != GameSceneMode.EventLoop)
			animation.update(timeDelta);
	}

	/**
	 * The animation reports the id given by setCallbackId, which equals the mode that started it.
	 */
	public void animationFinished(int inMode) {
		if (inMode == GameSceneMode.FadeUp)
			finishAnimationFadeUp();
		else if (inMode == GameSceneMode.FadeDown)
			finishAnimationFadeDown();
		else
			sceneAnimationFinished(inMode);
	}

	public void sceneAnimationFinished(int inMode) {
	}

	public void startEventLoop() {
		mode = GameSceneMode.EventLoop;
		setEnabledAllTouchables(true);
	}

	public void afterAnimationFadeUp() {
		startEventLoop();
	}

	/**
	 * Touchables are tried in list order, and the first enabled one that returns true stops the
	 * rest. screenTouched is tried only if none handled the touch and the scene is enabled;
	 * otherwise true is returned.
	 */
	public boolean touchDown(int id,long ms, float tx, float ty) {
		boolean eventHandled = false;
		for ( Touchable thisTouchable : touchables) {
			if (!eventHandled && thisTouchable.isEnabled())
				eventHandled = thisTouchable.touchDown(id, ms, tx, ty);
		}
		if (!eventHandled && enabled)
			return screenTouched();
		else
			return true;
	}

	public boolean touchDragFromTo(int id,long ms, float sx, float sy, float tx, float ty) {
		boolean eventHandled = false;
		for (Touchable thisTouchable : touchables ) {
			if (!eventHandled && thisTouchable.isEnabled())
				eventHandled = thisTouchable.touchDragFromTo(id, ms, sx, sy, tx, ty);
		}
		// Drags report handled whether or not any touchable took them.
		return true;
	}

	public boolean touchUpFromTo(int id, long ms, float sx, float sy, float tx, float ty) {
		boolean eventHandled = false;
		for (Touchable thisTouchable : touchables ) {
			if (!eventHandled && thisTouchable.isEnabled())
				eventHandled = thisTouchable.touchUpFromTo(id, ms, sx, sy, tx, ty);
		}
		return true;
	}

	public void addTouchable(Touchable t) {
		// Inserting at index 0 gives the most recently added touchable the first chance at each
		// event.
		touchables.add(0, t);
	}

	public void clearAllTouchables() {
		touchables.clear();
	}

	public void removeTouchable(Touchable t) {
		touchables.remove(t);
	}

	public void setEnabledAllTouchables(boolean onOff) {
		for (Touchable thisTouchable : touchables)
			thisTouchable.setEnabled(onOff);
		// This flag also gates the screenTouched fallback in touchDown.
		enabled = onOff;
	}

	public boolean screenTouched() {
		return false;
	}

	public void setEnabled(boolean onOff) {
		enabled = onOff;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setName(String inName) {
		name = inName;
	}

	public String getName() {
		return name;
	}

	public void render() {
		animation.render();
		achievementBanner.render();
		outerLetterbox.render();
	}

	protected void startAnimationFadeUp() {
		animation.clearAllAvars();
		mode = GameSceneMode.FadeUp;
		animation.setCallbackId(mode);

		Avar faderSprite_alphaAvar = faderSprite.new AlphaAvar();
		animation.addAvar(faderSprite_alphaAvar);
		faderSprite_alphaAvar.clearAllKeyframes();

		animation.addRenderable(faderSprite);

		// Timeline: the fader holds fully opaque for 0.5 s, then fades to clear by 0.5 + 0.75 =
		// 1.25 s, which is the duration.
		double holdTime = 0.5;
		double fadeUpTime = 0.75;

		double now = 0.0;

		// Touches stay off until startEventLoop turns them back on after the fade.
		setEnabledAllTouchables(false);

		faderSprite_alphaAvar.newKeyframe(now + 0.0, 1.0);
		faderSprite_alphaAvar.newKeyframe(now + holdTime, 1.0);
		faderSprite_alphaAvar.newKeyframe(now + holdTime + fadeUpTime, 0.0);

		animation.setDuration(now + holdTime + fadeUpTime);
		animation.startAnimation();
	}

	protected void finishAnimationFadeUp() {
		// The fader is removed so it no longer draws once the fade is done.
		animation.removeRenderable(faderSprite);
		afterAnimationFadeUp();
	}

	protected void startAnimationFadeDown() {
		animation.clearAllAvars();
		mode = GameSceneMode.FadeDown;
		animation.setCallbackId(mode);

		Avar faderSprite_alphaAvar = faderSprite.new AlphaAvar();
		animation.addAvar(faderSprite_alphaAvar);
		faderSprite_alphaAvar.clearAllKeyframes();

		animation.addRenderable(faderSprite);

		double fadeDownTime = 0.75;

		double now = 0.0;

		setEnabledAllTouchables(false);

		// The fader goes from clear to opaque black over 0.75 s, hiding the scene before
		// afterAnimationFadeDown runs.
		faderSprite_alphaAvar.newKeyframe(now + 0.0, 0.0);
		faderSprite_alphaAvar.newKeyframe(now + fadeDownTime, 1.0);

		animation.setDuration(now + fadeDownTime);
		animation.startAnimation();
	}

	protected void finishAnimationFadeDown() {
		animation.removeRenderable(faderSprite);
		afterAnimationFadeDown();
	}

	protected abstract void afterAnimationFadeDown();
}
