/*
 * Draws one star as a sprite whose color and position are recomputed on every setTilt call. The
 * color starts from a fixed base HSV, is nudged by two indices that walk a shared noise table, is
 * converted to RGB and is scaled by a depth-based brightness. The depth value r also scales how
 * far the star shifts under tilt. setNoise must be called before setTilt, because setTilt reads
 * the noise array. calculateBands is the separate step that sets alpha from the x band stored by
 * setBands.
 */
package com.obrevex.spacecarom.elements;

import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.math.Vec3;
import com.obrevex.library.graphics.sprites.TranslatingSprite;

import java.util.Random;

public class Star extends TranslatingSprite {

	private Vec3 hsv;
	private double[] noise;
	private int hueIndex;
	private int valueIndex;
	private int numSamples;
	public boolean animating = true;
	private Vec3 origin;
	private Random rand;
	private float radius;

	private float bright;
	private Vec3 thisHsv;
	private Vec3 thisColor;

	private float bandMax;

	private float bandMin;

	private float myMin;

	private float myMax;

	private boolean banded;

	// star tilt value in relation to playing area
	public static final double STAR_TILT_AMOUNT = 20.0;


	public Star(double inx, double iny, double r, double inStarFieldSize, Random inRand) {
		super(-1.0f, -1.0f, 1.0f, 1.0f);
		origin = new Vec3(inx, iny, r);
		rand = inRand;
		// Radius is the field size plus a random extra in [0, 0.5); for size 0.5 the star spans a
		// radius of 0.5 to just under 1.0.
		radius = rand.nextFloat() * 0.5f + (float) inStarFieldSize;

		setBounds(-radius, -radius, radius, radius);
		
		// Maps depth r linearly onto brightness, so r = 0 gives 0.1 and r = 1 gives 1.0.
		bright = (float) r * 0.9f + 0.1f;

		hsv = new Vec3(rand.nextDouble(), 0.6 - 0.35 * r, 0.85);
		thisHsv = new Vec3();
		thisColor = new Vec3();

		banded = false;
	}

	public void setBands(float inMin, float inMax) {
		bandMin = inMin;
		bandMax = inMax;
		banded = true;
	}

	public void setTilt(double inTiltX, double inTiltY) {
		thisHsv.set(hsv);
		// The hue offset is noise times 1.5, so the result can leave [0, 1]; the two checks below
		// wrap it back by one turn.
		thisHsv.x += noise[hueIndex] * 1.5;
		if (thisHsv.x < 0.0)
			thisHsv.x += 1.0;
		if (thisHsv.x > 1.0)
			thisHsv.x -= 1.0;

		thisHsv.z += noise[valueIndex] * 0.6;

		if (animating) {
			hueIndex++;
			if (hueIndex >= numSamples)
				hueIndex = 0;
			valueIndex++;
			if (valueIndex >= numSamples)
				valueIndex = 0;
		}

		Functions.hsv2rgb(thisHsv, thisColor);
		thisColor.timesEquals(bright);
		setColor(thisColor);

		// to account for perspective, closer stars are affected by the tilt more than far away stars
		position.x = origin.x + origin.z * inTiltX * STAR_TILT_AMOUNT;
		position.y = origin.y + origin.z * inTiltY * STAR_TILT_AMOUNT;
	}

	public void setNoise(double[] inNoise, int inNoiseSamples) {
		noise = inNoise;
		numSamples = inNoiseSamples;
		// Random starting indices keep stars that share one noise table from pulsing in step.
		hueIndex = rand.nextInt(inNoiseSamples);
		valueIndex = rand.nextInt(inNoiseSamples);
	}

	public void calculateBands() {
		// Uses a half-width of 20% of the radius around x; for x = 10 and radius 1, the star
		// covers 9.8 to 10.2 when compared with the band.
		myMin = (float) position.x - radius * 0.2f;
		myMax = (float) position.x + radius * 0.2f;
		if (myMax <= bandMin || myMin >= bandMax)
			alpha = 1.0f; // this star is outside the band
		else if (myMin < bandMin) {
			// this star is partly within the band, bottom end
			alpha = Functions.inverse_lerp(myMin, myMax, bandMin);
		} else if (myMax > bandMax) {
			// this star is partly within the band, top end
			alpha = 1.0f - Functions.inverse_lerp(myMin, myMax, bandMax);
		} else
			alpha = 0.0f;
	}
}
