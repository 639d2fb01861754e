/*
 * Checks that an Explosion places its debris at fixed distances from the ship each time it starts.
 */
package com.obrevex.spacecarom.actors;

import static org.junit.Assert.assertEquals;

import com.obrevex.library.graphics.math.Vec2;

import org.junit.Test;

public class ExplosionTest {
	@Test
	public void debrisStartsOnItsRingsAroundTheShip() {
		Explosion explosion = new Explosion();
		// The second pass starts again after half a second of motion, so starting must put every
		// piece back on its ring.
		for (int replay = 0; replay < 2; ++replay) {
			explosion.startAnimating(new Vec2(), 30.0f);
			for (int i = 0; i < explosion.debrisSprites.length; ++i) {
				// 14 outer pieces on radius 11, 6 inner ones on radius 3.5
				assertEquals("piece " + i, i < 14 ? 11.0 : 3.5, explosion.debrisSprites[i].position.length(), 1e-4);
			}
			explosion.update(0.5);
		}
	}
}
