package com.obrevex.library.graphics.touchables;

import com.obrevex.library.adserver.AdCanvas;
import com.obrevex.library.adserver.AdRegion;
import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.primitives.Rectangle;

/**
 * Maps each ad region of an AdCanvas into this touchable's bounds and reports the url of touched
 * regions to a listener.
 */
public class AdCanvasTouchable implements Touchable {
	private AdCanvasTouchableListener listener;
	private boolean enabled;
	private boolean landscape;
	private Rectangle bounds;
	private AdCanvas canvas;
	
	public AdCanvasTouchable() {
		listener = null;
		enabled = true;
		landscape = false;
		bounds = new Rectangle();
		canvas = null;
	}
	
	public void setLandscape(boolean onOff) {
		landscape = onOff;
	}
	
	/**
	 * Sets the listener for ad touches
	 * 
	 * @param inListener
	 *            The class that will receive updates when ad regions are touched
	 */
	public void setListener(AdCanvasTouchableListener inListener) {
		listener = inListener;
	}

	public void setBounds(Rectangle rect) {
		// Keeps the given rectangle itself, so later changes to it move the touch area; region
		// bounds are only mapped again by setAdCanvas.
		bounds = rect;
	}
	
	public Rectangle getBounds() {
		return bounds;
	}
	
	/**
	 * Event handler for the initial touch screen event
	 * 
	 * @param id
	 *            ID of the touch event
	 * @param time
	 *            Time that the touch occured
	 * @param x
	 *            Great circle projection of touch x coordinate as a
	 *            percentage of the viewscreen width
	 * @param y
	 *            Great circle projection of touch y coordinate as a
	 *            percentage of the viewscreen height
	 */
	public boolean touchDown(int id, long time, float x, float y) {

		boolean handled = false;
		// Returns true for any touch inside the bounds once a canvas is set, even when no region
		// is hit or no listener is set. Every region containing the point is reported, so
		// overlapping regions each fire.
		if (canvas != null && bounds.contains(x, y)) {
			for (AdRegion region : canvas.regions) {
				if (region.bounds.contains(x,y)) {
					if (listener != null) {
						listener.adTouched(region.url);
					}
				}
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
	 *            Great circle projection of touch destination x coordinate
	 *            as a percentage of the viewscreen width
	 * @param toy
	 *            Great circle projection of touch destination y coordinate
	 *            as a percentage of the viewscreen height
	 */
	public boolean touchDragFromTo(int id, long time, float fromx,
			float fromy, float tox, float toy) {

		// Always false: drags are never consumed.
		boolean handled = false;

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
	 *            Great circle projection of touch destination x coordinate
	 *            as a percentage of the viewscreen width
	 * @param toy
	 *            Great circle projection of touch destination y coordinate
	 *            as a percentage of the viewscreen height
	 */
	public boolean touchUpFromTo(int id, long time, float fromx, float fromy,
			float tox, float toy) {

		// Always false: releases are never consumed.
		boolean handled = false;

		return handled;
	}
	
	/**
	 * Call setBounds and setLandscape first, because region bounds are computed once from their
	 * current values and written into the canvas's own regions. A null canvas throws at
	 * canvas.regions.
	 */
	public void setAdCanvas(AdCanvas inCanvas) {
		canvas = inCanvas;
		if (landscape) {
			for(AdRegion region : canvas.regions) {
				// Landscape swaps axes: canvas x feeds screen y and canvas y feeds screen x, each
				// with the max end passed before the min end, so region.x sets maxy and region.y
				// sets maxx.
				region.bounds.maxy = (float) Functions.relerp(0d, (double)canvas.width, (double)bounds.maxy, (double)bounds.miny, region.x);
				region.bounds.miny = (float) Functions.relerp(0d, (double)canvas.width, (double)bounds.maxy, (double)bounds.miny, region.x + region.width);
				region.bounds.minx = (float) Functions.relerp(0d, (double)canvas.height, (double)bounds.maxx, (double)bounds.minx, region.y + region.height);
				region.bounds.maxx = (float) Functions.relerp(0d, (double)canvas.height, (double)bounds.maxx, (double)bounds.minx, region.y);
			}
		}
		else {
			for(AdRegion region : canvas.regions) {
				region.bounds.minx = (float) Functions.relerp(0d, (double)canvas.width, (double)bounds.minx, (double)bounds.maxx, region.x);
				region.bounds.maxx = (float) Functions.relerp(0d, (double)canvas.width, (double)bounds.minx, (double)bounds.maxx, region.x + region.width);
				// The y target is passed as maxy then miny, so region.y gives maxy and region.y +
				// region.height gives miny.
				region.bounds.miny = (float) Functions.relerp(0d, (double)canvas.height, (double)bounds.maxy, (double)bounds.miny, region.y + region.height);
				region.bounds.maxy = (float) Functions.relerp(0d, (double)canvas.height, (double)bounds.maxy, (double)bounds.miny, region.y);
			}
		}
	}
	
	/**
	 * @param onOff
	 *            True to enable the touchable, false otherwise
	 */
	public void setEnabled(boolean onOff) {
		enabled = onOff;
	}

	/**
	 * @return True if the touchable is enabled, false otherwise
	 */
	public boolean isEnabled() {
		return enabled;
	}
}
