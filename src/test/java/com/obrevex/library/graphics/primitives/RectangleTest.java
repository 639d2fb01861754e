/*
 * Checks intersectingArea in either order when one rectangle lies inside the other, and when only
 * its x range does: 2..4 by 2..10 gives 16.
 */
package com.obrevex.library.graphics.primitives;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RectangleTest {
	@Test
	public void areaWhereOneRangeLiesInsideTheOther() {
		Rectangle big = new Rectangle(0, 0, 10, 10);
		assertEquals(4, big.intersectingArea(new Rectangle(2, 2, 4, 4)), 1e-6);
		assertEquals(4, new Rectangle(2, 2, 4, 4).intersectingArea(big), 1e-6);
		// inside along x, sticking out along y
		assertEquals(16, big.intersectingArea(new Rectangle(2, 2, 4, 20)), 1e-6);
	}
}
