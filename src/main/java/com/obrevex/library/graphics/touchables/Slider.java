/*
 * Maps a touch along a slot to a value clamped to 0..1 and moves a knob sprite to match. One
 * pointer at a time is held in activeId. Down, drag and up each work the value out again from the
 * touch point and report it to the listener, and up also reports the release. The touch area is
 * the slot widened by the knob's bounds, worked out in the constructors by calculateBounds.
 */
package com.obrevex.library.graphics.touchables;

import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.primitives.Renderable;
import com.obrevex.library.graphics.sprites.TranslatingSprite;

public class Slider implements Touchable {
	public enum SliderOrientation { VERTICAL, HORIZONTAL };
	
	/**
	 * Always within 0..1 after setValue; SlideToggle reads it directly.
	 */
	protected float value;
	protected Rectangle knobBounds, slotBounds;
	protected Rectangle bounds;
	protected TranslatingSprite knob;
	protected Renderable slot;
	protected boolean enabled;
	protected int activeId; //only one is currently active
	protected SliderOrientation orientation;
	protected SliderListener listener;

	public Slider(Renderable slotRenderable, TranslatingSprite knobRenderable, SliderOrientation orient) {
		slot = slotRenderable;
		knob = knobRenderable;
		orientation = orient;
		listener = null;
		activeId = Touchable.INACTIVE_ID;
		bounds = new Rectangle();
		
		calculateBounds();
		// Centres the knob across the slot once; after this, setValue moves it only along the
		// slider axis.
		if (orientation == SliderOrientation.VERTICAL) {
			knob.position.x = (slotBounds.minx + slotBounds.maxx) * 0.5f;
		} else {
			knob.position.y = (slotBounds.miny + slotBounds.maxy) * 0.5f;
		}
		
		setValue(0.5f);
	}

	public Slider(Rectangle rect, TranslatingSprite knobRenderable, SliderOrientation orient) {
		slot = null;
		knob = knobRenderable;
		orientation = orient;
		listener = null;
		activeId = Touchable.INACTIVE_ID;
		bounds = new Rectangle();
		// With no slot renderable, slotBounds must be set here before calculateBounds, which only
		// refreshes it from a slot.
		slotBounds = new Rectangle(rect);
		
		calculateBounds();
		if (orientation == SliderOrientation.VERTICAL) {
			knob.position.x = (slotBounds.minx + slotBounds.maxx) * 0.5f;
		} else {
			knob.position.y = (slotBounds.miny + slotBounds.maxy) * 0.5f;
		}
		
		setValue(0.5f);
	}

	public void setValue(float inValue) {
		value = inValue;
		if (value < 0.0f) value = 0.0f;
		if (value > 1.0f) value = 1.0f;
		
		if (orientation == SliderOrientation.VERTICAL) {
			// Vertical runs from maxy at 0 to miny at 1, horizontal from minx at 0 to maxx at 1.
			knob.position.y = Functions.lerp(slotBounds.maxy, slotBounds.miny, value);
		} else {
			knob.position.x = Functions.lerp(slotBounds.minx, slotBounds.maxx, value);
		}
	}
	
	public float getValue() { return value; }
	
	public boolean touchDown(int id, long time, float x, float y) {
		
		// Accepts only when no pointer is held and the point lies in the widened bounds, edges
		// included; the jump to the touch point is reported at once.
		if (activeId < 0 && x >= bounds.minx && x <= bounds.maxx && y >= bounds.miny && y <= bounds.maxy) {
			activeId = id;
			calculateValue(x, y);
			if (listener != null) listener.sliderValueChanged(value);
			return true;
		}
		
		return false;
	}

	public boolean touchDragFromTo(int id, long time, float fromx, float fromy, float tox, float toy) {
		if (id == activeId) {
			calculateValue(tox, toy);
			if (listener != null) listener.sliderValueChanged(value);
			return true;
		}
		
		return false;
	}
	
	
	public boolean touchUpFromTo(int id, long time, float fromx, float fromy, float tox, float toy) {
		if (activeId == id) {
			// The listener calls happen before activeId is cleared; the true return tells
			// subclasses such as SlideToggle that their own pointer was released.
			calculateValue(tox, toy);
			if (listener != null) {
				listener.sliderValueChanged(value);
				listener.sliderReleased(value);
			}
			activeId = Touchable.INACTIVE_ID;
			return true;
		}
		
		return false;
	}
	
	public void setEnabled(boolean onOff) {
		enabled = onOff;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setListener(SliderListener inListener) {
		listener = inListener;
	}

	
	public void calculateBounds() {
		if (slot != null) {
			slotBounds = slot.getBounds();
		}
		knobBounds = knob.getBounds();
		
		// Adding the knob's bounds to the slot's widens the touch area by the knob's reach: a slot
		// spanning 100..300 with knob bounds -20..20 is touchable over 80..320.
		bounds.minx = slotBounds.minx + knobBounds.minx;
		bounds.miny = slotBounds.miny + knobBounds.miny;
		bounds.maxx = slotBounds.maxx + knobBounds.maxx;
		bounds.maxy = slotBounds.maxy + knobBounds.maxy;
	}

	public void calculateValue(float x, float y) {
		if (orientation == SliderOrientation.VERTICAL) {
			// Points past either end pin the value to that end; between the ends the point is
			// mapped with the same end order setValue uses.
			if (y > slotBounds.maxy) {
				setValue(0.0f);
			} else if (y < slotBounds.miny) {
				setValue(1.0f);
			} else {
				setValue(Functions.inverse_lerp(slotBounds.maxy, slotBounds.miny, y));
			}
		} else {
      if (x < slotBounds.minx) {
        setValue(0.0f);
      } else if (x > slotBounds.maxx) {
        setValue(1.0f);
      } else {
        setValue(Functions.inverse_lerp(slotBounds.minx, slotBounds.maxx, x));
      }
		}
	}
}
