package com.obrevex.library.graphics.accelopot;

import com.obrevex.library.graphics.math.Matrix4;
import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.library.graphics.math.Vec3;

/** Turns accelerometer readings into calibrated tilt values */
public class AcceloPot {
	
	/**
	 * The single shared instance; AcceloPotThread writes readings into it and any caller can read
	 * the tilt from it.
	 */
	private static AcceloPot singleton = null;
	
	public static AcceloPot sharedAcceloPot() {
		if (singleton == null) singleton = new AcceloPot();
		return singleton;
	}

	private Matrix4 mat;
	private boolean landscape;
	
	/**
	 * Scratch values reused by every call, so the methods return the same Vec2 each time and it is
	 * overwritten by the next call.
	 */
	private Vec2 currentPot = new Vec2();
	private Vec3 inVector = new Vec3();
	private Vec3 calcVector = new Vec3();
	private Matrix4 calibrateMat = new Matrix4();
	
	private Vec2 calibration = new Vec2();
	
	private AcceloPot() {
		setLandscape(false);
	}

	/** Get the normalized input rotated by the calibration matrix */
	public Vec2 getCurrentCalibrated() {
		// Works on a copy so inVector keeps the raw reading for later calls.
		calcVector.set(inVector);
		calcVector.normalize();
		calcVector.timesEquals(calibrateMat);
		
		currentPot.set(calcVector.x, calcVector.y);
		return currentPot;
	}
	
	public Vec2 getCurrentPot() {
		calcVector.set(inVector);
		calcVector.normalize();
		calcVector.timesEquals(mat);
		
		currentPot.x = calcVector.x;
		// In portrait the second tilt value comes from z rather than y.
		if (landscape) currentPot.y = calcVector.y;
		else currentPot.y = calcVector.z;
		
		return currentPot;
	}
	
	/**
	 * Copies the result into out, so the caller's vector survives later calls. The shared
	 * currentPot is still overwritten.
	 */
	public void getCurrentPot(Vec2 out) {
		calcVector.set(inVector);
		calcVector.normalize();
		calcVector.timesEquals(mat);
		
		currentPot.x = calcVector.x;
		if (landscape) currentPot.y = calcVector.y;
		else currentPot.y = calcVector.z;
		
		out.set(currentPot);
	}

	public void setAccelerometer(float inx, float iny, float inz) {
		// Readings are stored negated, and every method reads them in that form.
		inVector.x = -inx;
		inVector.y = -iny;
		inVector.z = -inz;
	}
	/** Set whether the app is in landscape mode or not */
	public void setLandscape(boolean value) {
		landscape = value;
		setupMatrix();
	}
	/** Take the current input as the neutral orientation and compute the calibration angles.  Returns value of calibration. */
	public Vec2 calibrate() {
		calcVector.set(inVector);
		calcVector.normalize();
		
		calibration.y = (float) Math.atan2(calcVector.x, -calcVector.z);
		calibrateMat = Matrix4.rotateAboutY(calibration.y);
		
		Vec3 tempVector = new Vec3(calcVector);
		tempVector.timesEquals(calibrateMat);
		calibration.x = (float) Math.atan2(tempVector.y, -tempVector.z);
		// Rebuilds calibrateMat with both angles, replacing the Y-only matrix set above.
		setupMatrix();
		return calibration;
	}
	
	public void setCalibration(Vec2 invec) {
		calibration.set(invec);
		setupMatrix();
	}
	
	/** Setup the matrix according to whether we are in landscape or portrait and the calibration */
	private void setupMatrix() {
		// Builds the matrices from scratch on every call, so repeated calls never accumulate
		// rotations.
		if (landscape) {
			mat = Matrix4.rotateAboutY(-0.7854);
		} else {
			mat = Matrix4.rotateAboutX(-0.7854);
		}
		
		calibrateMat = Matrix4.rotateAboutY(calibration.y);
		calibrateMat = calibrateMat.times(Matrix4.rotateAboutX(-calibration.x));
		mat = mat.times(calibrateMat);
	}
	
	
}
