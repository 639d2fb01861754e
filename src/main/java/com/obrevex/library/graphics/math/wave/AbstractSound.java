/*
 * A Tone that yields one sample per time step and can be rewound.
 */
package com.obrevex.library.graphics.math.wave;

abstract public class AbstractSound extends Tone {
	public abstract double getNextSample(double timestep);
	public void reset() { reset(0); }
	public abstract void reset(double value);
}
