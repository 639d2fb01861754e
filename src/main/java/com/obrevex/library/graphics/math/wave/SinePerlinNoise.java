/*
 * Generates smooth one-dimensional noise from random keys in [-0.5, 0.5), one for each integer of
 * time. getNextSample blends the current and previous keys with half-cycle readings of the shared
 * sine table shaped by drop. advancePreTime shifts the keys whenever time passes an integer.
 */
package com.obrevex.library.graphics.math.wave;

import java.util.Random;

public class SinePerlinNoise extends AbstractSound {
	protected WaveTable waveTable;
	protected long seed;
	protected Random rnd;
	protected double preKey;
	protected double postKey;
	protected double time;
	protected double preTime;
	protected int period;
	
	public SinePerlinNoise() {
		this(0);
	}

	public SinePerlinNoise(long seed) {
		waveTable = WaveTable.getSine();
		this.seed = seed;
		rnd = new Random(seed);
		period = -1;
		preKey = rnd.nextDouble() - 0.5;
		reset(0);
	}
	
	public void setPeriod(int val) {
		period = val;
	}
	
	/**
	 * Smoothstep 3t²−2t³, giving 0 at 0, 0.5 at 0.5 and 1 at 1.
	 */
	public double drop(double t) {
		return (t * t * (3-2*t));
	}

	@Override
	public double getNextSample(double timestep) {
		double frac = time-preTime;
		double pre = waveTable.getSample(frac*0.5);
		double post = waveTable.getSample(frac*0.5+0.5);
		pre *= drop(frac);
		post *= drop(1-frac);
		time += frequency * timestep;
		if(Math.floor(time) > preTime) {
			advancePreTime();
		}
		return (preKey*pre + postKey*post);
	}

	@Override
	public void reset(double value) {
		time = value;
		advancePreTime();
	}
	
	protected void advancePreTime() {
		preTime = Math.floor(time);
		// With a positive period, reaching integer period−1 moves time back by period and reseeds,
		// so the key sequence restarts from the seed.
		if ((period > 0) && (preTime == (period-1))) {
			time = time - preTime - 1;
			preTime = -1;
			rnd.setSeed(seed);
		}
		postKey = preKey;
		preKey = rnd.nextDouble()-0.5;
	}
}
