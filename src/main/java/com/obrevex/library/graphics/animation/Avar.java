/*
 * An abstract animated variable that interpolates over keyframes and pushes each result to its
 * subclass through setValue. calculate keeps a cursor (index, previousKeyframe, nextKeyframe) that
 * only moves forward. It therefore expects keyframes to be added in increasing time order and to
 * be rewound with reset before time goes backwards. Each segment is either linear or eased by a
 * cubic Bézier curve whose x handles are inverted by Newton's method. fromScriptLine replaces all
 * keyframes with time/value pairs read from a script.
 */
package com.obrevex.library.graphics.animation;

import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.util.ScriptLine;

import java.util.Vector;

public abstract class Avar {

	// methods that should be overridden by inheritors
	public abstract double getValue();
	public abstract void setValue(double value);
	
	// private properties
	private Keyframe nextKeyframe, previousKeyframe;
	private Vector<Keyframe> keyframes;
	/**
	 * Position in keyframes of nextKeyframe. Zero means the cursor has not been set up yet.
	 */
	private int index;
	
	public Avar() {
		keyframes = new Vector<Keyframe>();
		reset();
	}
	
	public Keyframe newKeyframe(double time, double value) {
		Keyframe result = new Keyframe(time, value);
		keyframes.add(result);
		return result;
	}
	
	public Keyframe newKeyframeWithCurrentValue(double time) {
		Keyframe result = new Keyframe(time, getValue());
		keyframes.add(result);
		return result;
	}
	
	public int getNumKeyframes() {
		return keyframes.size();
	}
	
	public void clearAllKeyframes() {
		keyframes.clear();
		reset();
	}
	
	public void reset() {
		index = 0;
		previousKeyframe = null;
		nextKeyframe = null;
	}
	
	public double calculate(double time, double interval) {
		double result;
		
		// With no keyframes the current value is returned and setValue is not called.
		if (keyframes.size() == 0) {
			result = getValue();
		} else {
			// After a reset the cursor is placed on the first segment.
			if (previousKeyframe == null || index < 1) {
				previousKeyframe = keyframes.get(0);
				index = 1;
				if (index < keyframes.size()) {
					nextKeyframe = keyframes.get(index);
				} else {
					nextKeyframe = null;
				}
			}

			if (time < previousKeyframe.time) {
				result = previousKeyframe.value; // before first keyframe
			} else {
				// The cursor skips every keyframe that the time has passed. When the time is past
				// the last keyframe, nextKeyframe ends up null.
				while (nextKeyframe != null && time > nextKeyframe.time) {
					previousKeyframe = nextKeyframe;
					index++;
					if (index < keyframes.size()) {
						nextKeyframe = keyframes.get(index);
					} else {
						nextKeyframe = null;
					}
				}
				// A hold keyframe, or a time after the last keyframe, keeps the previous value
				// unchanged.
				if (nextKeyframe != null && !previousKeyframe.hold) {
					double t = Functions.inverse_lerp(previousKeyframe.time,
							nextKeyframe.time, time);
					if (previousKeyframe.linearOut && nextKeyframe.linearIn) {
						result = Functions.lerp(previousKeyframe.value,
								nextKeyframe.value, t);
					} else {
						// The curve runs from (0,0) to (1,1) with handles previousKeyframe.out and
						// nextKeyframe.in. First the parameter whose x equals t is found, then its
						// y becomes the blend fraction. Example: handles with y values 0 and 1
						// give the curve 3s² − 2s³, which is 0.5 at s = 0.5.
						double bezt = calcBezier(getTForX(t,
										previousKeyframe.out.x,
										nextKeyframe.in.x),
										previousKeyframe.out.y,
										nextKeyframe.in.y);
						result = Functions.lerp(previousKeyframe.value,
								nextKeyframe.value, bezt);
					}
				} else {
					result = previousKeyframe.value;
				}
			}
			setValue(result);
		}
		return result;
	}
	
	/**
	 * These coefficients expand a cubic Bézier with endpoints 0 and 1 and inner control values c1
	 * and c2 into polynomial form.
	 */
	private double aFunc(double c1, double c2) {
		return 1.0 - 3.0 * c2 + 3.0 * c1;
	}
	
	private double bFunc(double c1, double c2) {
		return 3.0 * c2 - 6.0 * c1;
	}
	
	private double cFunc(double c1) {
		return 3.0 * c1;
	}
	
	private double calcBezier(double t, double c1, double c2) {
		return aFunc(c1, c2) * t * t * t + bFunc(c1, c2) * t * t + cFunc(c1) * t;
	}
	
	private double getSlope(double t, double c1, double c2) {
		return 3.0 * aFunc(c1, c2) * t * t + 2.0 * bFunc(c1, c2) * t + cFunc(c1);
	}
	
	/**
	 * The search starts at s = x and runs at most four Newton steps. It stops early when the slope
	 * is zero to avoid dividing by zero.
	 */
	private double getTForX(double x, double c1, double c2) {
		// uses Newton Raphson Method
		double result = x;
		for (int i = 0; i < 4; i++) {
			double currentSlope = getSlope(result, c1, c2);
			if (currentSlope == 0) break;
			double currentX = calcBezier(result, c1, c2) - x;
			result -= currentX / currentSlope;
		}
		return result;
	}

	public void fromScriptLine(ScriptLine line) {
		clearAllKeyframes();
		boolean done = false;
		while (!done && line.areMoreTokens()) {
			String token = line.getNextToken();
			// The script has the form "{ t v t v ... }". Opening braces are skipped and a closing
			// brace ends parsing. Any other token is pushed back and read again as a time followed
			// by a value.
			if (!token.equals("{")) {
				if (token.equals("}")) {
					done = true;
				} else {
					line.backup();
					double time = line.getNextTokenDouble();
					double value = line.getNextTokenDouble();
					newKeyframe(time, value);
				}
			}
		}
	}
	
}
