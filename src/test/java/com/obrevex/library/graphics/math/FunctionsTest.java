/*
 * Checks that quadraticFormula with a zero leading coefficient solves the linear equation and
 * returns its single root in both slots.
 */
package com.obrevex.library.graphics.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FunctionsTest {
	@Test
	public void linearEquationRoot() {
		// 2x - 4 = 0
		double[] roots = new Functions().quadraticFormula(0, 2, -4);
		assertEquals(2, roots[0], 1e-12);
		assertEquals(2, roots[1], 1e-12);
	}
}
