/*
 * Slides a banner with the text "achieved: <name>" in, holds it, and slides it back out, queueing
 * names that arrive while it is moving. flashAchievement starts the sequence or enqueues a name;
 * update advances it from frame time; render draws only while animating. The sequence is a small
 * state machine: dir -1 slides in, dir 0 holds, dir +1 slides out. When a slide-out finishes,
 * update takes the next queued name, if any. reset stops the animation and drops the queue.
 */
package com.obrevex.spacecarom.elements;

import com.obrevex.library.graphics.labels.BitmapFont;
import com.obrevex.library.graphics.labels.BitmapFontLabelAlignment;
import com.obrevex.library.graphics.labels.TranslatingBitmapFontLabel;
import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.primitives.Renderable;
import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.library.graphics.sprites.TranslatingSprite;
import com.obrevex.spacecarom.Constants;

import java.util.LinkedList;

/**
 * The offset x moves the sprite and label together; 0 is their resting origin, and -BANNER_SIZE
 * shifts them so the 30-unit strip that starts at maxx ends at maxx.
 */
public class AchievementBanner implements Renderable {
	private static final float BANNER_SIZE = 30;
	private static final float BANNER_HALF_WIDTH = 200;
	private boolean animating = false;
	private double x = 0;
	private double dir = 0;
	private double time = 0;
	private float alpha = 1;
	private String name = "AchievementBanner";
	private TranslatingBitmapFontLabel label;
	private TranslatingSprite banner;
	/**
	 * Names waiting for the current banner to finish, shown first-in first-out.
	 */
	private LinkedList<String> outstanding;


	public AchievementBanner(float maxx, BitmapFont font) {
		
		label = new TranslatingBitmapFontLabel(font, 17f);
		label.setLandscape(true); 
		label.setColor(Constants.TEXT_COLOR);
		// The label origin sits 3 units inside the far edge of the banner strip, so it moves with
		// the banner's offset.
		label.setOrigin(maxx + BANNER_SIZE - 3, 0);
		label.setAlignment(BitmapFontLabelAlignment.CENTERED);
		
		banner = new TranslatingSprite(maxx, -BANNER_HALF_WIDTH, maxx + BANNER_SIZE, BANNER_HALF_WIDTH);
		banner.setLandscape(true);
		banner.setTexture(TextureManager.sharedTextureManager().getTexture("achievement_banner.png"));
			
		outstanding = new LinkedList<String>();
		reset();

	}
	
	/**
	 * time counts down 4 units per second, so a slide with time 1 lasts 0.25 s and the hold with
	 * time 6 lasts 1.5 s.
	 */
	public void update(double timeInterval) {
		if (animating) {
			time = time - (4 * timeInterval);
			if (time <= 0) {
				// A slide-in has ended: pin the banner fully shifted in and start the hold.
				if (dir < 0) {
					x = -BANNER_SIZE;
					time = 6;
					dir = 0;
				} else if (dir > 0) {
					x = 0;
					time = 0;
					dir = 0;
					animating = false;

					// check for more achievements in the queue
					if (outstanding.peek() != null) {
						dir = -1;
						time = 1;
						animating = true;
						label.setText("achieved: " + outstanding.removeFirst());
					}
				} else {
					x = -BANNER_SIZE;
					time = 1;
					dir = 1;
				}
			} else {
				if (dir < 0) {
					// While sliding, Functions.smooth eases time between 0 and 1 into an offset
					// between 0 and -BANNER_SIZE; the in and out curves are mirror images.
					x = (1 - Functions.smooth(0,1,time)) * -BANNER_SIZE;
				} else if (dir > 0) {
					x = Functions.smooth(0, 1, time) * -BANNER_SIZE;
				}
			}
		}
	}
	
	public void reset() {
		dir = 0;
		time = 0;
		x = 0;
		animating = false;
		outstanding.clear();
	}
	
	/**
	 * If a banner is already on screen, the name waits in the queue until update reaches the end
	 * of the slide-out.
	 */
	public void flashAchievement(String name) {
		if (animating) {
			outstanding.add(name);
		} else {
			label.setText("achieved: " + name);
			animating = true;
			dir = -1;
			time = 1;
		}
	}
	
	public void render() {
		if (animating) {
			banner.position.x = x;
			banner.render();
			label.position.x = x;
			label.render();
		}
	}
	
	public Rectangle getBounds() {
		return banner.getBounds();
	}
	
	public void setFlipbookFrame(int frame) {
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		banner.setAlpha(alpha);
		label.setAlpha(alpha);
	}
	
	public float getAlpha() {
		return alpha;
	}

	@Override
	public void setName(String inName) {
		name = inName;
	}

	@Override
	public String getName() {
		return name;
	}

}
