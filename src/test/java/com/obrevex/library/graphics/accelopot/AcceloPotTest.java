package com.obrevex.library.graphics.accelopot;

import static org.junit.Assert.assertEquals;

import com.obrevex.library.graphics.math.Vec2;

import org.junit.After;
import org.junit.Test;

public class AcceloPotTest {
	@After
	public void newPot() throws Exception {
		java.lang.reflect.Field f = AcceloPot.class.getDeclaredField("singleton");
		f.setAccessible(true);
		f.set(null, null);
	}

	static void assertPot(double x, double y, Vec2 pot) {
		assertEquals("x", x, pot.x, 1e-4);
		assertEquals("y", y, pot.y, 1e-4);
	}

	@Test
	public void calibrationOnAFlatSurfaceMakesThatLevel() {
		AcceloPot pot = AcceloPot.sharedAcceloPot();
		pot.setLandscape(true);
		// uncalibrated: lying flat pushes, held like a book at 45 degrees is neutral
		pot.setAccelerometer(0, 0, 9.81f);
		assertPot(0.7071, 0, pot.getCurrentPot());
		pot.setAccelerometer(6.937f, 0, 6.937f);
		assertPot(0, 0, pot.getCurrentPot());
		// a sensor that reads 10 degrees off when flat: calibrated there, it reads level
		float s = (float) Math.sin(Math.toRadians(10)), c = (float) Math.cos(Math.toRadians(10));
		pot.setAccelerometer(9.81f * s, 0, 9.81f * c);
		Vec2 calibration = new Vec2(pot.calibrate());
		assertPot(0, 0, pot.getCurrentCalibrated());
		assertPot(0.7071, 0, pot.getCurrentPot());
		// the same 10 degrees off the book hold is neutral now
		double a = Math.toRadians(55);
		pot.setAccelerometer((float) (9.81 * Math.sin(a)), 0, (float) (9.81 * Math.cos(a)));
		assertPot(0, 0, pot.getCurrentPot());
		// the saved calibration, set again, gives the same readings
		pot.setCalibration(new Vec2());
		pot.setCalibration(calibration);
		assertPot(0, 0, pot.getCurrentPot());
		pot.setAccelerometer(9.81f * s, 0, 9.81f * c);
		assertPot(0, 0, pot.getCurrentCalibrated());
	}
}
