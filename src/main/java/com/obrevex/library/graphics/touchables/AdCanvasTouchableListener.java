package com.obrevex.library.graphics.touchables;

/**
 * Callback for when an ad region is touched
 */
public interface AdCanvasTouchableListener {
	/**
	 * Called once for each region under a touch, with that region's url.
	 */
	public void adTouched(String url);
}
