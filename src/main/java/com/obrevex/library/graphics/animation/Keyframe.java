/*
 * Holds one keyframe: a time, a value, Bézier handles and flags for the segments on either side.
 * Both sides start linear with no hold. The ease setters switch a side to a curve and set its
 * handle.
 */
package com.obrevex.library.graphics.animation;

import com.obrevex.library.graphics.math.Vec2;

public class Keyframe {

	// public properties
	public double time, value;
	public Vec2 out, in;
	public boolean linearIn, linearOut, hold;
	
	public Keyframe(double t, double v) {
		out = new Vec2();
		in = new Vec2();
		time = t;
		value = v;
		linearIn = true;
		linearOut = true;
		hold = false;
	}
	
	public void setHold(boolean value) {
		hold = value;
	}
	
	public void setHold() {
		hold = true;
	}
	
	public void setEaseIn(double length, double offset) {
		linearIn = false;
		// The in handle is measured back from the segment end: length 0.3 with offset 0 gives
		// (0.7, 1.0).
		in.set(1.0 - length, 1.0 + offset);
	}
	
	public void setEaseOut(double length, double offset) {
		linearOut = false;
		out.set(length, offset);
	}
	
}
