/*
 * Checks that SpaceCaromScoreKeeper scores each lit target in a run as its place times the
 * multiplier, tells its delegate the total, and keeps the run going across a save and reload.
 */
package com.obrevex.spacecarom.elements;

import static org.junit.Assert.assertEquals;

import com.obrevex.library.util.ScriptReader;

import org.junit.Test;

public class SpaceCaromScoreKeeperTest {
	@Test
	public void eachTargetInARunScoresItsPlaceTimesTheMultiplier() {
		SpaceCaromScoreKeeper keeper = new SpaceCaromScoreKeeper();
		int[] told = new int[1];
		keeper.setDelegate(score -> told[0] = score);
		keeper.multiplier = 2;
		keeper.lightTarget();
		keeper.lightTarget();
		keeper.lightTarget();
		assertEquals(2 + 4 + 6, keeper.getScore());
		assertEquals(12, told[0]);
		// A new run starts here: the next target is first again and scores 2, making 14.
		keeper.resetTargetScore();
		keeper.lightTarget();
		assertEquals(14, keeper.getScore());
		// saved and read back mid-run, the run goes on
		ScriptReader reader = new ScriptReader(keeper.toString());
		reader.getNextLine();
		SpaceCaromScoreKeeper restored = new SpaceCaromScoreKeeper();
		restored.fromScriptReader(reader);
		restored.lightTarget();
		// Restored mid-run with multiplier 2, the next target is second in its run and scores 4.
		assertEquals(14 + 2 * 2, restored.getScore());
	}
}
