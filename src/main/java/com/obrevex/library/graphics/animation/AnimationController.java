/*
 * A callback that an Animation invokes with its id when playback ends.
 */
package com.obrevex.library.graphics.animation;

public interface AnimationController {
	
	public void animationFinished(int callbackId);
	
}
