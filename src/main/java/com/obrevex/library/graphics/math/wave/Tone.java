/*
 * Holds a frequency and converts MIDI note numbers to and from it: note 69 is 440 Hz, and each 12
 * notes double it.
 */
package com.obrevex.library.graphics.math.wave;

public class Tone {
	protected double frequency = 1.0f;
	
	public void setTone(double tone) {
		setFrequency(toneToFrequency(tone));
	}
	
	public void setFrequency(double f) {
		frequency = f;
		postSetFrequency();
	}
	
	public double getFrequency() {
		return frequency;
	}
	
	public static double toneToFrequency(double value) {
		return 440.0d*Math.pow(2,(value-69)/12.0d);
	}

	public static double frequencyToTone(double value) {
		return (Math.log(value/440.0d)/Math.log(2)*12.0d+69);
	}
	
	/**
	 * Hook run after every setFrequency; subclasses override it.
	 */
	protected void postSetFrequency() {
	}
}
