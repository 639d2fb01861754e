/*
 * Stores one period of a waveform as evenly spaced samples and reads it at any time, wrapping
 * around and interpolating linearly. Tables are cached by string key in a static map. getSine
 * builds the sine table on its first request and stores it there, so later calls share one
 * instance.
 */
package com.obrevex.library.graphics.math.wave;

import com.obrevex.library.graphics.math.Functions;

import java.util.Hashtable;

public class WaveTable {
	public static final int WAVE_TABLE_DEFAULT_SAMPLES = 44100;
	protected static Hashtable<String, WaveTable> waveTables = new Hashtable<String, WaveTable>();
	private static String WAVE_TABLE_SINE = "WAVE_TABLE_SINE";
	protected int numSamples;
	protected double duration;
	protected double samplesPerSecond;
	protected double[] samples;

	public WaveTable() {
		numSamples = WAVE_TABLE_DEFAULT_SAMPLES;
		duration = 1.0f;
		samplesPerSecond = (double)numSamples/duration;
		samples = new double[numSamples];
	}

	public WaveTable(int numSamples, double duration) {
		this.numSamples = numSamples;
		this.duration = duration;
		samplesPerSecond = (double)numSamples/duration;
		samples = new double[numSamples];
	}

	/**
	 * Wraps t into [0, duration), turns it into a fractional sample index and interpolates toward
	 * the next sample, which wraps to index 0 past the end. E.g. with 44100 samples over 1.0,
	 * t=1.25 gives index 11025.0.
	 */
	public double getSample(double t) {
		double frac;
		double normalTime = t/duration;
		frac = normalTime - Math.floor(normalTime);
		frac *= duration;
		double sample_index = frac * samplesPerSecond;
		int lowIndex = (int)sample_index;
		double t1 = sample_index-(double)lowIndex;
		int highIndex = ((int)sample_index)+1;
		if(highIndex >= numSamples) {
			highIndex -= numSamples;
		}
		return Functions.lerp(samples[lowIndex], samples[highIndex], t1);
	}
	
	public double getDuration() {
		return duration;
	}
	
	public static WaveTable getSine() {
		WaveTable result = waveTables.get(WAVE_TABLE_SINE);
		if(result == null) {
			result = new WaveTable();
			double index = 0.0;
			final double two_pi = 6.28318530718;
			// A step of 2π over all the samples makes the table hold exactly one sine cycle.
			double step = two_pi/result.samplesPerSecond;
			for(int i=0; i<result.numSamples; ++i) {
				result.samples[i] = Math.sin(index);

				index += step;
			}
			putWaveTable(WAVE_TABLE_SINE, result);
		}
		return result;
	}
	
	public static WaveTable getWaveTable(String key) {
		return waveTables.get(key);
	}

	protected static void putWaveTable(String key, WaveTable waveTable) {
		waveTables.put(key, waveTable);
	}
}
