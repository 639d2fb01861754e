/*
 * Drives Achievements through level completions, elapsed time, damage and a saved-text round trip.
 * Each achievement name the banner flashes is recorded, so the tests can check what was announced
 * and when.
 */
package com.obrevex.spacecarom.elements;

import static org.junit.Assert.assertEquals;

import com.obrevex.library.graphics.labels.BitmapFont;
import com.obrevex.library.util.ScriptReader;

import org.junit.Test;

public class AchievementsTest {
	final StringBuilder flashed = new StringBuilder();

	Achievements achievements() {
		Achievements a = new Achievements();
		// The banner override appends "name; " to flashed instead of drawing, keeping every flash
		// in order.
		a.setAchievementBanner(new AchievementBanner(160, new BitmapFont()) {
			@Override public void flashAchievement(String name) { flashed.append(name).append("; "); }
		});
		a.reset();
		a.setStartingLevel(1);
		return a;
	}

	double percent(Achievements a, String id) { return a.getAchievementForIdentifier(id).getPercentComplete(); }

	@Test
	public void progressOnlyRisesAndFullFlashesOnce() {
		Achievements a = achievements();
		a.completeLevel(8, 0);
		// Level 8 then level 4 leaves 80 (8 of 10) and 40 (8 of 20), so the lower level does not
		// pull progress down.
		a.completeLevel(4, 0);
		assertEquals(80, percent(a, Achievements.AchievementIDPerfectThru10), 1e-9);
		assertEquals(40, percent(a, Achievements.AchievementID1Thru20), 1e-9);
		assertEquals(0, percent(a, Achievements.AchievementID21Thru40), 1e-9);
		a.completeLevel(10, 0);
		// Completing level 10 a second time must not flash the perfect 10 again.
		a.completeLevel(10, 0);
		a.update(179.9);
		assertEquals("a perfect 10; ", flashed.toString());
		a.update(0.1);
		a.update(10);
		assertEquals("a perfect 10; clean sweep; ", flashed.toString());
		assertEquals(100, percent(a, Achievements.AchievementIDPerfectThru10), 1e-9);
	}

	@Test
	public void savedTextBringsBackProgressAndFlags() {
		Achievements a = achievements();
		a.update(200); // clean sweep
		a.incurDamage();
		a.report1Through20(5);
		Achievements b = achievements();
		// A chaser entry of 150 is spliced in before the end marker to see how an out-of-range
		// value is read.
		ScriptReader reader = new ScriptReader(a.toString().replace("currentAchievementsEnd",
				"com.obrevex.spacecarom.achieve.chaser 150.0\ncurrentAchievementsEnd"));
		reader.getNextLine();
		b.fromScriptReader(reader);
		assertEquals(a.toString().split("\n")[0], b.toString().split("\n")[0]);
		assertEquals(20000, b.getLongestNoDamage());
		// report1Through20(5) is 5 of 20, so 25 percent survives reloading.
		assertEquals(25, percent(b, Achievements.AchievementID1Thru20), 1e-9);
		assertEquals(100, percent(b, Achievements.AchievementIDNoDamage), 1e-9);
		assertEquals(0, percent(b, Achievements.AchievementIDChaser), 1e-9); // past 100 loads as nothing
		flashed.setLength(0);
		b.update(500); // clean sweep is not reported again
		assertEquals("", flashed.toString());
	}
}
