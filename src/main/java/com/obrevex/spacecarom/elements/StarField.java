package com.obrevex.spacecarom.elements;

import com.obrevex.library.graphics.accelopot.AcceloPot;
import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.math.wave.SinePerlinNoise;
import com.obrevex.library.graphics.primitives.Rectangle;
import com.obrevex.library.graphics.primitives.Renderable;
import com.obrevex.library.graphics.rendering.Texture;
import com.obrevex.library.graphics.sprites.Letterbox;

import java.util.Random;

/**
 * Draws Star sprites that shift with the eased accelerometer tilt, higher-z stars shifting more.
 */
public class StarField implements Renderable {
	protected boolean animating = true;
	protected int numStars = 0;
	protected Star[] stars;

	protected Vec2 thisTilt = new Vec2();
	protected Vec2 tilt = new Vec2();

	protected double[] noise;

	protected Texture texture;
	protected Random rand = new Random();

	protected double size = 1.0;

	protected Letterbox letterbox;

	public StarField() {
		SinePerlinNoise spn = new SinePerlinNoise();
		// 6000 samples at 1/40 steps, shared by every star. Each star walks the table from its own
		// offset.
		int numSamples = 6000;
		spn.setPeriod(100);
		double timeInterval = 1.0 / 40.0;

		noise = new double[numSamples];
		double min = 0.0;
		double max = 0.0;
		for (int i = 0; i < numSamples; ++i) {
			noise[i] = spn.getNextSample(timeInterval);
			if (noise[i] < min)
				min = noise[i];
			if (noise[i] > max)
				max = noise[i];
		}
		letterbox = new Letterbox();
	}


	public void setSize(double inVal) {
		size = inVal;
	}

	public void setSeed(long val) {
		rand.setSeed(val);
	}

	public void deallocStars() {
		// Only the count is reset. render and setTexture loop up to numStars, so the old array is
		// ignored.
		numStars = 0;
	}

	public void createStars(int inNumStars, Rectangle inArea) {
		createStars(inNumStars, inArea, 1.0f);
	}

	/**
	 * Create the random placement stars in the star field based on the area passed in
	 *  and the number of stars within
	 * @param inNumStars number of stars to scatter in the StarField
	 * @param inArea the area on which to place the stars
	 * @param rad the tilt radius of the field, if stars are near the edge they should shift away from there 
	 */
	public void createStars(int inNumStars, Rectangle inArea, float rad) {
		// z runs 0, 1/n, ..., (n-1)/n, so depth is spread evenly and never reaches 1.
		double z = 0.0;
		double zStep = 1.0 / (double) inNumStars;
		double range, thisx, thisy;

		deallocStars();
		stars = new Star[inNumStars];
		for (int i = 0; i < inNumStars; ++i) {
			// range is negative, so the area widens by 20*z*rad on each side and higher-z stars,
			// which shift more, still cover it. With n=4 and rad=1, the last star spans minx-15 to
			// maxx+15.
			range = Star.STAR_TILT_AMOUNT * z * -rad;
			thisx = Functions.lerp(inArea.minx + range, inArea.maxx - range, rand.nextDouble());
			thisy = Functions.lerp(inArea.miny + range, inArea.maxy - range, rand.nextDouble());
			stars[i] = new Star(thisx, thisy, z, size, rand);
			// Uses the texture set at this moment. A later setTexture also updates existing stars.
			stars[i].setTexture(texture);
			stars[i].setNoise(noise, noise.length);
			stars[i].animating = this.animating;
			z += zStep;
		}
		numStars = inNumStars;

		// 20 is the max star field tilt amount
		letterbox.setLetterbox(inArea, Star.STAR_TILT_AMOUNT * rad * 3.0);
	}

	@Override
	public Rectangle getBounds() {
		return null;
	}

	@Override
	public void setFlipbookFrame(int frame) {
		// not used in StarField
	}

	@Override
	public void render() {
		// only calculate new tilt values if we want this to be an animated star field
		if (animating) {
			thisTilt.set(AcceloPot.sharedAcceloPot().getCurrentPot());
			// Moves 10% of the way toward the sensor value each frame, which smooths jitter.
			tilt.x = Functions.lerp(tilt.x, thisTilt.x, 0.1);
			tilt.y = Functions.lerp(tilt.y, thisTilt.y, 0.1);
		} else
			tilt.set(0.0);

		for (int i = 0; i < numStars; ++i) {
			// Negated so the stars shift against the tilt.
			stars[i].setTilt(-tilt.x, -tilt.y);
			stars[i].render();
		}
		letterbox.render();
	}

	@Override
	public void setAlpha(float inVal) {
		// no alpha in starfield
	}

	@Override
	public float getAlpha() {
		// no alpha in starfield
		return 1.0f;
	}

	@Override
	public void setName(String inName) {
		name = inName;
	}

	@Override
	public String getName() {
		return name;
	}

	private String name;

	public void setTexture(Texture inTex) {
		texture = inTex;
		for (int i = 0; i < numStars; ++i)
			stars[i].setTexture(texture);
	}

	public void setAnimating(boolean val) {
		animating = val;
		for (int i = 0; i < numStars; ++i)
			stars[i].animating = val;
	}
}
