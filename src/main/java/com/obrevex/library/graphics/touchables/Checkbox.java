package com.obrevex.library.graphics.touchables;

import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.primitives.Renderable;

/**
 * Touchable class that can serve as a checkbox
 */
public class Checkbox implements Touchable, Renderable {
	private Renderable uncheckedRenderable;
	private Renderable checkedRenderable;
	/**
	 * In frame mode one renderable draws both states by switching between the two frame numbers.
	 */
	private boolean usingFrames;
	private int uncheckedFrameNum;
	private int checkedFrameNum;
	private boolean checked;
	private boolean enabled;
	private Rectangle bounds;
	private CheckboxListener listener;
	private float alpha;
	private String name;

	/**
	 * Basic constructor
	 * 
	 * @param uncheckedRenderable
	 *            Renderable to use when unchecked
	 * @param checkedRenderable
	 *            Renderable to use when checked
	 */
	public Checkbox(Renderable uncheckedRenderable, Renderable checkedRenderable) {
		// Bounds stay this freshly built rectangle until calculateBounds or setChecked runs, so
		// touches are tested against it until then.
		bounds = new Rectangle();
		alpha = 1f;
		name = "";
		this.uncheckedRenderable = uncheckedRenderable;
		this.checkedRenderable = checkedRenderable;
		checked = false;
		listener = null;
		enabled = true;
		usingFrames = false;
		uncheckedFrameNum = 0;
		checkedFrameNum = 0;
	}

	/**
	 * Constructor for a checkbox that renders nothing when unchecked
	 * 
	 * @param checkedRenderable
	 *            Renderable to use when checked
	 */
	public Checkbox(Renderable checkedRenderable) {
		bounds = new Rectangle();
		alpha = 1f;
		name = "";
		this.uncheckedRenderable = null;
		this.checkedRenderable = checkedRenderable;
		checked = false;
		listener = null;
		enabled = true;
		usingFrames = false;
		uncheckedFrameNum = 0;
		checkedFrameNum = 0;
	}

	public Checkbox(Renderable checkedRenderable, int uncheckedFrame,
			int checkedFrame) {
		bounds = new Rectangle();
		alpha = 1f;
		name = "";
		this.uncheckedRenderable = null;
		this.checkedRenderable = checkedRenderable;
		checked = false;
		listener = null;
		enabled = true;
		usingFrames = true;
		uncheckedFrameNum = uncheckedFrame;
		checkedFrameNum = checkedFrame;
	}

	/**
	 * Returns the enabled state of the checkbox
	 * 
	 * @return Current enabledness state of the checkbox
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Set's the checked state
	 * 
	 * @param state
	 *            Value to set the state to
	 */
	public final void setChecked(boolean state) {
		// Bounds follow the state because the two renderables may cover different areas. The
		// listener is not told of this change.
		checked = state;
		calculateBounds();
	}

	/**
	 * Returns the current checked state
	 * 
	 * @return Current checked state
	 */
	public final boolean isChecked() {
		return checked;
	}

	/**
	 * Set's this checkbox's listener object
	 * 
	 * @param inListener
	 *            Listener who should be notified when checkbox is clicked
	 */
	public final void setListener(CheckboxListener inListener) {
		this.listener = inListener;
	}

	/**
	 * Event handler for the initial touch screen event
	 * 
	 * @param id
	 *            ID of this touch event
	 * @param time
	 *            Time that the touch occured
	 * @param x
	 *            Great circle projection of touch x coordinate as a percentage
	 *            of the viewscreen width
	 * @param y
	 *            Great circle projection of touch y coordinate as a percentage
	 *            of the viewscreen height
	 */
	public boolean touchDown(int id, long time, float x,
			float y) {
		boolean handled = false;

		if (x >= bounds.minx && x <= bounds.maxx && y >= bounds.miny
				&& y <= bounds.maxy) {
			// Toggles on touch down rather than on release, then takes the new state's bounds and
			// reports it. Only touches inside the bounds are consumed.
			if (checked) {
				checked = false;
			} else {
				checked = true;
			}
			calculateBounds();

			if (listener != null) {
				listener.checkboxClicked(this, checked);
			}
			handled = true;
		}

		return handled;
	}

	/**
	 * Event handler for dragging events, or for when the initial touch event
	 * was consumed and this object is flagged as an intent listener
	 * 
	 * @param id
	 *            ID of this touch event
	 * @param time
	 *            Time that the touch occured
	 * @param fromx
	 *            Great circle projection of touch origin x coordinate as a
	 *            percentage of the viewscreen width
	 * @param fromy
	 *            Great circle projection of touch origin y coordinate as a
	 *            percentage of the viewscreen height
	 * @param tox
	 *            Great circle projection of touch destination x coordinate as a
	 *            percentage of the viewscreen width
	 * @param toy
	 *            Great circle projection of touch destination y coordinate as a
	 *            percentage of the viewscreen height
	 */
	public boolean touchDragFromTo(int id, long time, float fromx,
			float fromy, float tox, float toy) {
		// Never consumes drags.
		return false;
	}

	/**
	 * Event handler for ended touch events
	 * 
	 * @param id
	 *            ID of this touch event
	 * @param time
	 *            Time that the touch occured
	 * @param fromx
	 *            Great circle projection of touch origin x coordinate as a
	 *            percentage of the viewscreen width
	 * @param fromy
	 *            Great circle projection of touch origin y coordinate as a
	 *            percentage of the viewscreen height
	 * @param tox
	 *            Great circle projection of touch destination x coordinate as a
	 *            percentage of the viewscreen width
	 * @param toy
	 *            Great circle projection of touch destination y coordinate as a
	 *            percentage of the viewscreen height
	 */
	public boolean touchUpFromTo(int id, long time, float fromx, float fromy,
			float tox, float toy) {
		// Never consumes releases.
		return false;
	}

	/**
	 * Calculates the Checkbox's touch bounds
	 */
	public final void calculateBounds() {
		// With no unchecked renderable, the checked one's bounds serve both states, so an
		// unchecked box that draws nothing is still touchable. Holds whatever getBounds returns.
		if (checked || uncheckedRenderable == null) {
			bounds = checkedRenderable.getBounds();
		} else {
			bounds = uncheckedRenderable.getBounds();
		}
	}

	public final void setEnabled(boolean onOff) {
		enabled = onOff;
	}

	/**
	 * Passes the render call to the appropriate renderable
	 */
	public void render() {
		// Alpha is pushed onto the renderable on every render, so setAlpha takes effect on the
		// next draw.
		if (checked) {
			if (usingFrames) {
				checkedRenderable.setFlipbookFrame(checkedFrameNum);
			}
			checkedRenderable.setAlpha(alpha);
			checkedRenderable.render();
		} else {
			// Frame mode reuses the checked renderable for the unchecked state. Without frames and
			// without an unchecked renderable, nothing is drawn.
			if (usingFrames) {
				checkedRenderable.setFlipbookFrame(uncheckedFrameNum);
				checkedRenderable.setAlpha(alpha);
				checkedRenderable.render();
			} else if (uncheckedRenderable != null) {
				uncheckedRenderable.setAlpha(alpha);
				uncheckedRenderable.render();
			}
		}
	}

	public Rectangle getBounds() {
		return bounds;
	}

	/**
	 * Sets the flipbook frame of the current renderable based on the index
	 * 
	 * @param frame
	 *            Index of the frame to switch to
	 */
	public void setFlipbookFrame(int frame) {
		// Ignored outside frame mode. In frame mode, render sets the checked or unchecked frame
		// again, which overrides this.
		if (usingFrames) {
			checkedRenderable.setFlipbookFrame(frame);
		}
	}

	/**
	 * Set the alpha opacity of the renderable
	 * 
	 * @param alpha
	 *            Alpha value to set (0 - 1 inclusive)
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * Get the renderable's alpha opacity
	 * 
	 * @return Current alpha opacity value
	 */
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
