/*
 * Builds OnePlayerGameScene on a simulated device and checks how levels are set up, the text a
 * game saves, and how that text reads back. The read helper parses a saved string into a freshly
 * set-up scene. Each test starts a Device first, which resets the app's static singletons and sets
 * up the screen the scene draws on.
 */
package com.obrevex.spacecarom.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrevex.library.util.ScriptReader;
import com.obrevex.spacecarom.Level;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnePlayerGameSceneTest {
	/** A game scene set up as the controller sets one up (textures and font need the device). */
	static OnePlayerGameScene scene() {
		OnePlayerGameScene scene = new OnePlayerGameScene();
		scene.setupScene();
		return scene;
	}

	static OnePlayerGameScene read(String saved) {
		OnePlayerGameScene scene = scene();
		ScriptReader reader = new ScriptReader(saved);
		// The first line is taken off before fromScriptReader parses the rest.
		reader.getNextLine();
		scene.fromScriptReader(reader);
		return scene;
	}

	@Test
	public void levelsPast40RepeatTheLastFiveWithAHigherMultiplier() {
		new Device(480, 320, 160).start();
		OnePlayerGameScene scene = scene();
		// Index 35 holds the level-36 entry that levels past 40 reuse.
		Level entry36 = Level.getLevels().get(35);
		// Level 41 and level 46 both play entry 36, but the multiplier rises by 2 with each cycle
		// of five levels past 40, from 10 to 12 and then 14.
		int[][] cases = { {41, 12}, {46, 14}, {36, 10} }; // level, multiplier: 41 and 46 play entry 36
		for (int[] c : cases) {
			scene.setLevelNumber(c[0]);
			scene.setupLevelNumber();
			String saved = scene.toString();
			// The saved header must carry the requested level number together with entry 36's
			// actor counts.
			assertTrue(saved, saved.startsWith("SinglePlayerGameBegin  level " + c[0] + " num_targets " + entry36.targets
					+ " num_meteors " + entry36.meteors + " num_neutralizers " + entry36.neutralizers + " num_chasers 0 "));
			assertTrue(saved, saved.contains(" multiplier " + c[1] + "\n"));
		}
		assertEquals(10, entry36.multiplier);
	}

	@Test
	public void savedGameReadsBackAsTheSameGame() {
		new Device(480, 320, 160).start();
		OnePlayerGameScene scene = scene();
		// level 40 has every kind of actor, toggle mode and a shockwave
		scene.setLevelNumber(40);
		scene.setupLevelNumber();
		String saved = scene.toString();
		assertTrue(saved, saved.contains(" toggle_mode \n") && saved.contains("\nChaser ") && saved.contains("\nShockwave "));
		OnePlayerGameScene restored = read(saved);
		assertTrue(restored.fromScriptReaderValid);
		assertEquals(40, restored.getLevelNumber());
		String again = restored.toString();
		// Line counts match, and a second round trip gives back exactly the same text, so reading
		// and then writing is stable.
		assertEquals(saved.split("\n").length, again.split("\n").length);
		assertEquals(again, read(again).toString());
		// a cleared level keeps only the ship; a save cut short is not a game
		scene.backUpOneLevel();
		saved = scene.toString();
		assertTrue(saved, saved.startsWith("SinglePlayerGameBegin  level 39 level_cleared\nSpaceShip "));
		assertEquals(saved, read(saved).toString());
		// Cutting the text just before its end marker leaves fromScriptReaderValid false, and such
		// a scene writes an empty string.
		OnePlayerGameScene cut = read(saved.substring(0, saved.indexOf("SinglePlayerGameEnd")));
		assertFalse(cut.fromScriptReaderValid);
		assertEquals("", cut.toString());
	}

	@Test
	public void shockwaveLevelPlaysWithTwoShips() {
		new Device(480, 320, 160).start();
		OnePlayerGameScene scene = new OnePlayerGameScene() {
			// Two ships together with a shockwave; the test passes if one 16 ms physics step
			// throws nothing.
			protected int getNumSpaceShips() { return 2; }
		};
		scene.setupScene();
		scene.setupLevel(Level.getLevels().get(39)); // level 40: one shockwave
		scene.physicsEngine(0.016);
	}

	@Test
	public void aLoneMeteorHasItsFullSize() {
		new Device(480, 320, 160).start();
		OnePlayerGameScene scene = scene();
		Level level = new Level();
		level.targets = 1;
		level.meteors = 1;
		scene.setupLevel(level);
		// With one target and one meteor, that meteor must get radius 20.
		assertEquals(20.0, scene.actors[2].radius, 0); // ship, target, meteor
	}
}
