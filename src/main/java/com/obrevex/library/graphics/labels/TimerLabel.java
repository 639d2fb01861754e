/*
 * Shows a time as minutes:seconds on a StationaryBitmapFontLabel and can flash its colour, fading
 * from the flash colour back to the base colour. update must be called with elapsed time to drive
 * the fade, and setTime holds the displayed value while a flash runs.
 */
package com.obrevex.library.graphics.labels;

import com.obrevex.library.graphics.math.Functions;
import com.obrevex.library.graphics.math.Vec3;

public class TimerLabel extends StationaryBitmapFontLabel {

	private int totalSeconds = 0;
	private int seconds = 0;
	private int minutes = 0;
	/**
	 * Fraction of the flash consumed per unit of elapsed time; 0.2 gives a five-unit flash.
	 */
	private double flashIncrement = 0.2;
	private double animTime = 0.0;
	private Vec3 baseColor = new Vec3(1.0);
	private Vec3 flashColor = new Vec3(1.0);

	public TimerLabel(BitmapFont font, float size) {
		super(font, size);
	}

	public void update(double timeInterval) {
		if (animTime > 0) {
			// animTime runs from 1 down to 0 and is passed as the blend factor between base and
			// flash colours.
			setColor(Functions.lerp(baseColor, flashColor, animTime));
			animTime -= flashIncrement * timeInterval;
			if (animTime < 0) {
				animTime = 0;
			}
		} else {
			setColor(baseColor);
		}
	}

	/**
	 * Truncates the value, so 125.9 shows "2:05". While a flash runs the text is frozen unless
	 * forced; a forced refresh also ends the flash.
	 */
	public void setTime(double value, boolean forceRefresh) {
		int newTotalSeconds = (int) value;
		if (((newTotalSeconds != totalSeconds) && (animTime <= 0)) || (forceRefresh)) {
			minutes = newTotalSeconds / 60;
			seconds = newTotalSeconds % 60;
			totalSeconds = newTotalSeconds;
			setText(String.format("%d:%02d", minutes, seconds));
		}
		if (forceRefresh) {
			animTime = 0;
		}
	}

	public void startFlash(double atTime) {
		// animTime is set after setTime because a forced setTime zeroes it.
		setTime(atTime, true);
		animTime = 1.0;
	}

	public void setFlashTime(double val) {
		// Stores the reciprocal, so a flash time of 2 uses 0.5 per unit of time.
		flashIncrement = 1 / val;
	}

	public void setBaseColor(Vec3 col) {
		baseColor.set(col);
		setColor(col);
	}

	public void setFlashColor(Vec3 col) {
		flashColor.set(col);
	}
}
