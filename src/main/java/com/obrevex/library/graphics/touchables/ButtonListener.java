package com.obrevex.library.graphics.touchables;

/**
 * Callback for buttons when they are pressed or released
 */
public class ButtonListener {
	/**
	 * Empty defaults, so subclasses override only the callbacks they need.
	 */
	public void buttonPressed() {}
	public void buttonPressCancelled() {}
	public void buttonReleased() {}
}
