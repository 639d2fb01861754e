package com.obrevex.library.graphics.touchables;

import com.obrevex.library.graphics.math.Vec3;
import com.obrevex.library.graphics.primitives.ColorRenderable;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.primitives.Renderable;

/**
 * Renders and manages a Renderable as a simple push button
 */
public class Button implements Touchable {
	private ColorRenderable renderable;
	private Vec3 unpressedColor;
	private Vec3 pressedColor;
	private int unpressedFrameNum;
	private int pressedFrameNum;
	private boolean enabled;
	private ButtonListener listener;
	private Rectangle bounds;
	
	/**
	 * Constructor
	 * 
	 * @param renderable
	 *            The Renderable to render and manage
	 */
	public Button(ColorRenderable renderable) {
		this.renderable = renderable;
		// Both colors start equal, so a press only changes the tint when the color constructor is
		// used.
		unpressedColor = new Vec3(1.0);
		pressedColor = new Vec3(1.0);
		unpressedFrameNum = 0;
		pressedFrameNum = 0;
		enabled = true;
		listener = null;
		renderable.setColor(unpressedColor);
		// Holds whatever getBounds returns; calculateBounds and setBounds instead build a new
		// Rectangle from their source.
		bounds = renderable.getBounds();
	}
	
	/**
	 * Constructor 
	 *
	 * @param renderable
	 * 				The Renderable to manage
	 * @param color
	 *            Color to tint the renderable with
	 * @param pressedColor
	 *            Color to tint the renderable with while pressed
	 */
	public Button(ColorRenderable renderable, Vec3 color, Vec3 pressedColor) {
		// The delegated constructor already applied the default color, so the tint is set again
		// here.
		this(renderable);
		unpressedColor = new Vec3(color);
		this.pressedColor = new Vec3(pressedColor);
		renderable.setColor(unpressedColor);
	}

	public Button(ColorRenderable renderable, int upFrameNum, int downFrameNum) {
		this(renderable);
		// The frames are only applied on a touch or on setEnabled(false); until then the
		// renderable keeps its current frame.
		unpressedFrameNum = upFrameNum;
		pressedFrameNum = downFrameNum;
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
		
		// Edges are inclusive. Color and frame are both set whichever constructor was used, so the
		// frame constructor uses the default tint and the color constructor uses frame 0.
		if (x >= bounds.minx && x <= bounds.maxx && y >= bounds.miny
				&& y <= bounds.maxy) {
			renderable.setColor(pressedColor);
			renderable.setFlipbookFrame(pressedFrameNum);
			if (listener != null) {
				listener.buttonPressed();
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

		boolean handled = false;
		
		// A drag that starts inside and stays inside changes nothing but is still consumed; one
		// that leaves reverts the look and reports a cancel.
		if (fromx >= bounds.minx && fromx <= bounds.maxx
				&& fromy >= bounds.miny && fromy <= bounds.maxy) {
			if (tox >= bounds.minx && tox <= bounds.maxx && toy >= bounds.miny
					&& toy <= bounds.maxy) {
				
			}
			else {
				renderable.setColor(unpressedColor);
				renderable.setFlipbookFrame(unpressedFrameNum);
				if (listener != null) {
					listener.buttonPressCancelled();
				}
			}
			handled = true;
		}
		else if (tox >= bounds.minx && tox <= bounds.maxx && toy >= bounds.miny
				&& toy <= bounds.maxy) {
			// Entering from outside presses again, so buttonPressed can fire several times in one
			// touch.
			renderable.setColor(pressedColor);
			renderable.setFlipbookFrame(pressedFrameNum);
			if (listener != null) {
				listener.buttonPressed();
			}
			handled = true;
		}

		return handled;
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
	public boolean touchUpFromTo(int id, long time, float fromx,
			float fromy, float tox, float toy) {

		boolean handled = false;
		
		// Only the origin of the up event is tested, so a release that ends outside the bounds
		// still reports buttonReleased.
		if (fromx >= bounds.minx && fromx <= bounds.maxx
				&& fromy >= bounds.miny && fromy <= bounds.maxy) {
			renderable.setColor(unpressedColor);
			renderable.setFlipbookFrame(unpressedFrameNum);
			if (listener != null) {
				listener.buttonReleased();
			}
			handled = true;
		}

		return handled;
	}

	/**
	 * @param onOff
	 *            True to enable the button, false otherwise
	 */
	public void setEnabled(boolean onOff) {
		enabled = onOff;
		// Disabling resets the look but sends no callback to the listener.
		if (!enabled) {
			renderable.setColor(unpressedColor);
			renderable.setFlipbookFrame(unpressedFrameNum);
		}
	}

	/**
	 * @return True if the button is enabled, false otherwise
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Calculate the button's bounds using its renderable
	 */
	public void calculateBounds() {
		bounds = new Rectangle(renderable.getBounds());
	}
	
	/**
	 * Calculate the button's bounds using a provided renderable
	 * 
	 * @param altRend
	 *            Renderable to calculate bounds for
	 */
	public void calculateBounds(Renderable altRend) {
		bounds = new Rectangle(altRend.getBounds());
	}
	
	/**
	 * Setter for the bounds
	 * 
	 * @param rect
	 *            Rectangle to set touch bounds to
	 */
	public void setBounds(Rectangle rect) {
		bounds = new Rectangle(rect);
	}

	/**
	 * Sets the listener for button touches
	 * 
	 * @param listener
	 *            The class that will receive updates when the button is touched
	 */
	public void setListener(ButtonListener listener) {
		this.listener = listener;
	}
}
