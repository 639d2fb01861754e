/*
 * Pans a set of renderables along one screen axis under a single finger, with flinging momentum,
 * rubber-band overscroll that springs back, and a three-piece scroll indicator drawn beside the
 * display. The touch handlers claim one pointer and send each drag through calculateDrag. It adds
 * raw finger travel to preScrollPos, damps it into scrollPos past either end and smooths a
 * velocity. update, run each frame, applies friction and snap-back while no finger is held and
 * places the indicator sprites, and render shifts the content by scrollPos. Callers add
 * renderables, then call setupIndicators, then reset, which works out the scroll range and bar
 * size from both.
 */
package com.obrevex.library.graphics.touchables;

import android.opengl.GLES11;

import com.obrevex.library.graphics.animation.RenderableCollection;
import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.primitives.Quad;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.primitives.Renderable;
import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.graphics.sprites.ScalingSprite;
import com.obrevex.library.graphics.sprites.TranslatingSprite;

public class ScrollCanvas implements Renderable, Touchable {
	/**
	 * Per-second friction rates used by update: the spring rate applies outside 0..maxscrollPos
	 * and is the default for frictionFactor inside it; flinging stops once speed falls to
	 * SCROLL_CANVAS_EPSILON units per second.
	 */
	private static final float SPRING_FRICTION_FACTOR = 11.25f;
	private static final float FRICTION_FACTOR = 1.5f;
	private static final float SCROLL_CANVAS_EPSILON = 5.0f;
	
	public float frictionFactor = FRICTION_FACTOR;
	
	public enum Alignment { Vertical, Horizontal }
	
	private String name;
	private boolean enabled;
	private Rectangle bounds;
	private int width;
	private int height;
	private RenderableCollection renderables;
	private float scrollPos;
	private float lastscrollPos;
	private float maxY;
	private float maxX;
	private float scaley;
	private float scalex;
	private Rectangle canvasBounds = new Rectangle(0, 0, 0, 0);
	private Rectangle displayBounds;
	private float snapbackStart;
	private float snapbackTarget;
	private double snapbackTime;
	private float velocity;
	private Alignment alignment;
	private float maxscrollPos;
	private boolean xdir;
	private float deltaPos;
	private int scrollId;
	private float startscroll;
	/**
	 * Raw, undamped drag total: calculateDrag maps it to scrollPos and update maps scrollPos back
	 * to it, so the two stay paired.
	 */
	private float preScrollPos;
	private float oldScrollPos;
	private double time;
	private Quad quad;
	private int numRenderables = 0;
	private int textureFrameBuffer;
	private Texture texture;
	private float maxBuffer;
	private float displayHeight;
	private float percentOnScreen;
	private float heightOfBar;
	private float heightOfMiddle;
	private TranslatingSprite indicatorTop;
	private TranslatingSprite indicatorBottom;
	private ScalingSprite indicatorMiddle;
	private float indicatorEndHeight;
	private float indicatorMiddleHeight;
	private float indicatorScaleFactor;
	private float indicatorTranslateFactor;
	private float indicatorDisplayEndHeight;
	private boolean landscape = false;

	public ScrollCanvas(String inname, float minx, float miny, float maxx, float maxy) {
		this (inname, minx, miny, maxx, maxy, Alignment.Vertical, false);
	}
	
	public ScrollCanvas(String inname, Rectangle rect, Alignment align, boolean landscape) {
		this (inname, rect.minx, rect.miny, rect.maxx, rect.maxy, align, landscape);
	}
	
	public ScrollCanvas(String inname, float minx, float miny, float maxx, float maxy, Alignment align, boolean landscape) {
		this.displayBounds = new Rectangle(minx, miny, maxx, maxy);
		enabled = true;
		alignment = align;
		this.landscape = landscape;
		indicatorTop = new TranslatingSprite();
		indicatorTop.setLandscape(landscape);
		indicatorBottom = new TranslatingSprite();
		indicatorBottom.setLandscape(landscape);
		indicatorMiddle = new ScalingSprite();
		indicatorMiddle.setLandscape(landscape);
		
		name = inname;
		renderables = new RenderableCollection();
		scalex = scaley = 1.0f;
		
		maxX = maxx;
		maxY = maxy;
		
		// xdir is true when the drag follows screen x: a vertical list in landscape or a
		// horizontal one in portrait.
		xdir = (landscape && align == Alignment.Vertical) || (!landscape && align == Alignment.Horizontal);
	}
	
	public void reset() {
		preScrollPos = 0;
		scrollPos = 0;
		// scrollId starts at the int default 0, not INACTIVE_ID, so touchDown accepts no touch and
		// update does no scrolling until reset has run.
		scrollId = INACTIVE_ID;
		lastscrollPos = 0;
		snapbackTime = 0;
		velocity = 0;
		
		if (alignment == Alignment.Vertical) {
			if (landscape) {
				// The range is how far the content reaches past the display on the negative side:
				// canvasBounds.miny -1500 with an 800-tall display gives maxscrollPos 700.
				maxscrollPos = -canvasBounds.minx - (displayBounds.maxx-displayBounds.minx);
			} else {
				maxscrollPos = -canvasBounds.miny - (displayBounds.maxy-displayBounds.miny);
			}
		} else {
			// As in the vertical cases, the content grows toward negative along the drag axis.
			if (landscape) {
				maxscrollPos = -canvasBounds.miny - (displayBounds.maxy-displayBounds.miny);
			} else {
				maxscrollPos = -canvasBounds.minx - (displayBounds.maxx-displayBounds.minx);
			}
		}
		
		//sizing of scroll indicator code, along the drag axis
		displayHeight = xdir ? displayBounds.maxx - displayBounds.minx : displayBounds.maxy - displayBounds.miny;
		// The bar figures use maxscrollPos before the clamp below; with 700 and 800,
		// percentOnScreen is 800/1500 ≈ 0.533 and heightOfBar ≈ 426.7, and the middle sprite is
		// scaled to fill what the two end pieces leave.
		percentOnScreen = displayHeight / (maxscrollPos + displayHeight);
		
		heightOfBar = percentOnScreen * displayHeight;
		heightOfMiddle = heightOfBar - 2.0f * indicatorDisplayEndHeight;
		indicatorScaleFactor = heightOfMiddle / indicatorMiddleHeight;
		
		// Converts scroll offset into bar travel: (800 - 426.7) / 700 ≈ 0.533, so at scrollPos 700
		// the bar has moved 373.3 and reaches the display's far end.
		indicatorTranslateFactor = (displayHeight - heightOfBar) / maxscrollPos;
		
		// Content shorter than the display has nothing to scroll; it rests at 0.
		if (maxscrollPos < 0) maxscrollPos = 0;
		
		// Places the indicator for scrollPos 0 without waiting for the first frame.
		update(0.0);
	}
	
	public void addRenderable(Renderable renderable) {
		renderables.addRenderable(renderable);
		// canvasBounds becomes its union with each added renderable's bounds, so reset must run
		// after the last addRenderable for the range to include it.
		canvasBounds = canvasBounds.unionWithRectangle(renderable.getBounds());
		++numRenderables;
	}

	/**
	 * Call every frame; momentum and snap-back run only while no finger is held, during a drag
	 * calculateDrag alone moves scrollPos, and the indicator is placed either way.
	 */
	public void update(double timeInterval) {
		//update scroll
		if (scrollId < 0) {
			if (Math.abs(velocity) > SCROLL_CANVAS_EPSILON) {
				if (scrollPos < 0 || scrollPos > maxscrollPos) {
					// Each frame removes velocity * timeInterval * rate, about 18% at 11.25 over
					// 0.016 s against 2.4% at 1.5; a step larger than the velocity itself zeroes
					// it instead of reversing its sign.
					double deltavel = velocity * timeInterval * SPRING_FRICTION_FACTOR;
					if (Math.abs(deltavel) > Math.abs(velocity)) {
						velocity = 0;
					} else {
						velocity -= deltavel;
					}
				} else {
					double deltavel = velocity * timeInterval * frictionFactor;
					if (Math.abs(deltavel) > Math.abs(velocity)) {
						velocity = 0;
					} else {
						velocity -= deltavel;
					}
				}
				
				scrollPos += velocity * timeInterval;
			} else {
				// Below the threshold the fling stops; only then can an overscrolled position
				// start a snap-back.
				velocity = 0;
	
				//no fling
				if (snapbackTime > 0) {
					//snap back
					snapbackTime -= 2.0 * timeInterval;
					// snapbackTime falls from 1 at 2 per second, so the return lasts 0.5 s; the
					// eased progress from (1 - snapbackTime)^0.666 moves scrollPos from
					// snapbackStart toward snapbackTarget.
					scrollPos = (float) Functions.lerp(snapbackStart, snapbackTarget, 
							Functions.smooth(0.0, 1.0, Math.pow(1.0-snapbackTime, 0.666)));
					
					// Clamping lands exactly on the target even when the last step overshoots
					// zero.
					if (snapbackTime <= 0) {
						snapbackTime = 0;
						scrollPos = snapbackTarget;
					}
				} else if (scrollPos < 0) {
					// Arming only records start and target; scrollPos first moves on the next
					// update.
					snapbackTime = 1.0;
					snapbackStart = scrollPos;
					snapbackTarget = 0;
				} else if (scrollPos > maxscrollPos) {
					snapbackTime = 1.0;
					snapbackStart = scrollPos;
					snapbackTarget = maxscrollPos;
				}
			}
	
			if (scrollPos < 0) {
				// Inverts calculateDrag's damping so a new drag resumes from the shown position:
				// scrollPos -20 gives preScrollPos -100, which calculateDrag maps back to -2 *
				// sqrt(100) = -20.
				preScrollPos = (float) -Math.pow(0.5*scrollPos, 2.0);
			} else if (scrollPos > maxscrollPos) {
				preScrollPos = (float) Math.pow(0.5*(scrollPos - maxscrollPos), 2.0) + maxscrollPos;
			} else {
				preScrollPos = scrollPos;
			}
		}
		
		//update indicator positions here, worked out along x from the display's end
		float end = xdir ? displayBounds.maxx : displayBounds.maxy;
		// Overscroll squeezes the bar instead of moving it: amount is the share of the display
		// still covered, so scrollPos -200 on 800 gives 0.75, and the middle shrinks to 75% with
		// the top piece pinned at the end; 0.01 is the floor.
		if (scrollPos < 0) {
			//scrolled above min
			
			float pos = end - indicatorDisplayEndHeight;
			float amount = (displayHeight + scrollPos) / displayHeight;
			if (amount < 0.01f) { amount = 0.01f; }

			indicatorTop.position.x = pos;
			indicatorMiddle.position.x = pos - 0.5 * heightOfMiddle * amount;
			indicatorBottom.position.x = pos - heightOfMiddle * amount;
			indicatorMiddle.scale.x = indicatorScaleFactor * amount;
		} else if (scrollPos > maxscrollPos) {
			//scrolled through max

			float pos = end - indicatorDisplayEndHeight - maxscrollPos * indicatorTranslateFactor - heightOfMiddle;
			// Past the far end the bottom piece stays where in-range travel left it at
			// maxscrollPos, and the top piece slides toward it as amount shrinks.
			float amount = (displayHeight + maxscrollPos - scrollPos) / displayHeight;
			if (amount < 0.01f) { amount = 0.01f; }
			
			indicatorTop.position.x  = pos + heightOfMiddle * amount;
			indicatorMiddle.position.x = pos + 0.5 * heightOfMiddle * amount;
			indicatorBottom.position.x = pos;
			indicatorMiddle.scale.x = indicatorScaleFactor * amount;
		} else {
			//within range
			
			float pos = end - indicatorDisplayEndHeight - scrollPos * indicatorTranslateFactor;
			// The top piece sits at pos, the middle is centred half a middle length below it and
			// the bottom a full middle length below it.
			indicatorTop.position.x = pos;
			indicatorMiddle.position.x = pos - 0.5 * heightOfMiddle;
			indicatorBottom.position.x = pos - heightOfMiddle;
			indicatorMiddle.scale.x = indicatorScaleFactor;
		}
		if (!xdir) {
			// The bar runs along y at the display's maxx: move what was worked out along x there.
			indicatorTop.position.set(displayBounds.maxx, indicatorTop.position.x);
			indicatorMiddle.position.set(displayBounds.maxx, indicatorMiddle.position.x);
			indicatorBottom.position.set(displayBounds.maxx, indicatorBottom.position.x);
			indicatorMiddle.scale.set(1, indicatorMiddle.scale.x);
		}
	}

	@Override
	public void render() {
		// Only the content is translated inside the pushed matrix; the indicator sprites are drawn
		// after the pop, so they stay fixed to the display.
		GLES11.glPushMatrix();
		
		// Content moves along the drag axis; scalex and scaley scale only the scroll offset.
		if (xdir) {
			// The content is offset by the display's maxX or maxY plus the scroll offset; scalex
			// and scaley are set to 1 in the constructor and nowhere else in this class.
			GLES11.glTranslatef(maxX + scrollPos * scalex, 0, 0);
		} else {
			GLES11.glTranslatef(0, maxY + scrollPos * scaley, 0);
		}
		
		renderables.render();
		
		GLES11.glPopMatrix();
		
		indicatorBottom.render();
		indicatorMiddle.render();
		indicatorTop.render();
	}
	
	@Override
	public boolean touchDown(int id, long time, float x, float y) {
		// Only one finger scrolls at a time, so a second touch is refused while scrollId is held;
		// claiming zeroes velocity and cancels any snap-back so the content stops where it is, and
		// it stores the time in seconds for calculateDrag.
		if (displayBounds.contains(x, y) && scrollId < 0) {
			startscroll = x;
			scrollId = id;
			velocity = 0;
			
			this.time = time * 0.001;
			
			snapbackTime = 0;
			return true;
		}
		return false;
	}

	@Override
	public boolean touchDragFromTo(int id, long time, float fromx, float fromy, float tox, float toy) {
		if (scrollId == id) {
			calculateDrag(0.001 * time, fromx, fromy, tox, toy);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean touchUpFromTo(int id, long time, float fromx, float fromy, float tox, float toy) {
		// Release only frees the pointer; the velocity left by the last drag carries on as a fling
		// in update.
		if (scrollId == id && scrollId >= 0) {
			scrollId = Touchable.INACTIVE_ID;
			return true;
		}
		return false;
	}
	
	private void calculateDrag(double time, float fromx, float fromy, float tox, float toy) {
		if (xdir) {
			// The drag is read on the same axis that xdir picks for rendering and the indicator.
			deltaPos = tox - fromx;
		} else {
			deltaPos = toy - fromy;
		}
		
		preScrollPos += deltaPos;

		//past the edges the content follows the drag with square-root damping
		oldScrollPos = scrollPos;
		// With maxscrollPos 700, preScrollPos 800 shows at 700 + 2 * sqrt(100) = 720, and
		// preScrollPos -100 shows at -20.
		if (preScrollPos < 0) {
			scrollPos = (float) -Math.pow(-preScrollPos, 0.5) * 2.0f;
		} else if (preScrollPos > maxscrollPos) {
			scrollPos = maxscrollPos + (float) Math.pow(preScrollPos - maxscrollPos, 0.5) * 2.0f;
		} else {
			scrollPos = preScrollPos;
		}

		// Smoothed blend of the previous velocity and this step's distance over elapsed seconds,
		// weighted 0.9 toward the new value. Events of the same millisecond leave it as it was.
		if (time > this.time) {
			// Units are scroll units per second, since touch times were converted from
			// milliseconds.
			velocity = (float) Functions.lerp(velocity, (scrollPos-oldScrollPos)/(time-this.time), 0.9);
		}
		
		this.time = time;
	}
	
	/**
	 * Must run before reset, which reads displayEndHeight and middleHeight to size the bar. When
	 * the drag follows x the bar runs along x at the display's miny edge, otherwise along y at maxx.
	 */
	public void setupIndicators(float inwidth, float endHeight, float middleHeight, float displayEndHeight) {
		if (xdir) {
			indicatorTop.setBounds(0, 0, endHeight, inwidth);
			indicatorTop.position.y = displayBounds.miny;
	
			indicatorBottom.setBounds(-endHeight, 0, 0, inwidth);
			indicatorBottom.position.y = displayBounds.miny;
	
			indicatorMiddle.setBounds(-middleHeight*0.5, 0, middleHeight*0.5, inwidth);
			indicatorMiddle.position.y = displayBounds.miny;
		} else {
			indicatorTop.setBounds(-inwidth, 0, 0, endHeight);
			indicatorTop.position.x = displayBounds.maxx;
	
			indicatorBottom.setBounds(-inwidth, -endHeight, 0, 0);
			indicatorBottom.position.x = displayBounds.maxx;
	
			indicatorMiddle.setBounds(-inwidth, -middleHeight*0.5, 0, middleHeight*0.5);
			indicatorMiddle.position.x = displayBounds.maxx;
		}
		indicatorEndHeight = endHeight;
		indicatorMiddleHeight = middleHeight;
		indicatorDisplayEndHeight = displayEndHeight;
	}
	
	public void setIndicatorTopTexture(Texture tex) { indicatorTop.setTexture(tex); }
	
	public void setIndicatorMiddleTexture(Texture tex) { indicatorMiddle.setTexture(tex); }
	
	public void setIndicatorBottomTexture(Texture tex) { indicatorBottom.setTexture(tex); }

  @Override
  public void setFlipbookFrame(int frame) {
  }

	@Override
	public void setEnabled(boolean onOff) {
		enabled = onOff;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	@Override
	public Rectangle getBounds() {
		return displayBounds;
	}

  @Override
  public void setAlpha(float alpha) {
	  
  }

  @Override
  public float getAlpha() {
	  return 1.0f;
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
