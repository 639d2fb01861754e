/*
 * Runs the how-to-play sequence and the in-game tutorials by tapping fixed positions and tilting.
 * It checks which tutorial and mode the game scene is in, what the targets and damage show, and
 * the tutorialSeen count left afterwards. waitFor polls in 0.1 s steps and asserts. runThrough
 * follows one tutorial until it ends and reports the last state seen during it.
 */
package com.obrevex.spacecarom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obrevex.library.graphics.sprites.TranslatingSprite;
import com.obrevex.spacecarom.actors.Actor;
import com.obrevex.spacecarom.actors.Target;
import com.obrevex.spacecarom.scenes.ChooseLevelScene;
import com.obrevex.spacecarom.scenes.OnePlayerGameScene;
import com.obrevex.spacecarom.scenes.PlayGameScene.CurrentTutorial;
import com.obrevex.spacecarom.scenes.TitleScene;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Taps on 480x320: forward (445,285), back (35,285), reset (240,282), website (240,94), pause
 * (466,13); title: new game (241,135), how to play (241,203); choose level: tile 1 (24,147), tile
 * 3 (120,147).
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	/**
	 * Valid only while a game scene is current; at checks that before calling it.
	 */
	static OnePlayerGameScene scene(Device d) {
		return (OnePlayerGameScene) d.game().getCurrentScene();
	}

	/**
	 * Takes seconds × 10 steps of 0.1 s at most, then asserts using the status.
	 */
	static void waitFor(Device d, BooleanSupplier done, double seconds) {
		for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); ++i)
			d.runFor(0.1);
		assertTrue(d.status(), done.getAsBoolean());
	}

	/**
	 * A negative mode matches any mode.
	 */
	static boolean at(Device d, CurrentTutorial tutorial, int mode) {
		return d.game().getCurrentScene() instanceof OnePlayerGameScene && scene(d).currentTutorial == tutorial
				&& (mode < 0 || scene(d).getMode() == mode);
	}

	/** The targets' lights, and "hurt" while the ship has lost damage. */
	static String seen(Device d) {
		String s = "";
		for (int k = 0; k < 2; ++k) {
			// Up to two targets, named Target0 and Target1; absent ones are skipped.
			Actor target = scene(d).getActorByName("Target" + k);
			if (target != null)
				s += "Target" + k + " " + ((Target) target).targetLight + " ";
		}
		// For example, "Target0 0 Target1 0 whole" means both targets are lit and damage is full.
		return s + (d.status().contains(" damage 1.0 ") ? "whole" : "hurt");
	}

	/** Runs while the tutorial lasts, and returns what was seen last in it. */
	static String runThrough(Device d, CurrentTutorial tutorial) {
		// The tutorial must start within 10 s and end within 150 steps (15 s).
		waitFor(d, () -> at(d, tutorial, -1), 10);
		String last = seen(d);
		// last is taken before each step, so it holds the view from just before the tutorial
		// ended.
		for (int i = 0; i < 150 && at(d, tutorial, -1); ++i) {
			last = seen(d);
			d.runFor(0.1);
		}
		assertFalse(at(d, tutorial, -1));
		return last;
	}

	static void newGame(Device d, String tile) {
		d.command("tap 241 135");
		waitFor(d, () -> d.game().getCurrentScene() instanceof ChooseLevelScene, 5);
		// Gives the level tiles time to arrive before the tile is tapped.
		d.runFor(2);
		d.command(tile);
		waitFor(d, () -> d.game().getCurrentScene() instanceof OnePlayerGameScene, 5);
	}

	@Test
	public void howToPlayFromTitleToTitle() throws Exception {
		Device d = new Device(480, 320, 160).start();
		d.runFor(5);
		d.command("tap 241 203");
		assertEquals("Target0 0 Target1 0 whole", runThrough(d, CurrentTutorial.CurrentTutorialObject));
		// The meteor tutorial ends with one lit target and a hurt ship.
		assertEquals("Target0 0 hurt", runThrough(d, CurrentTutorial.CurrentTutorialAvoidMeteors));

		waitFor(d, () -> at(d, CurrentTutorial.CurrentTutorialHoldLikeBook, 2), 5);
		// the device tilted sideways: the bubble moves off centre, then the ship steers aside
		d.command("tilt 0 3 9.3");
		d.runFor(1);
		TranslatingSprite bubble = (TranslatingSprite) MenusTest.get(scene(d), "horizLevelBubbleSprite");
		// The bubble has left the centre by more than 5.
		assertNotEquals(0, bubble.position.y, 5);
		d.command("tap 445 285");
		waitFor(d, () -> at(d, CurrentTutorial.CurrentTutorialTrySteering, 2), 5);
		Actor ship = scene(d).getActorByName("Spaceship");
		d.runFor(0.8);
		// The tilt from before has moved the ship below -5 within 0.8 s.
		assertTrue(ship.position.y < -5);
		d.command("tap 240 282");
		d.runFor(0.2);
		// Reset puts the ship back at 0 and it fades in.
		assertTrue(ship.alpha < 1 && ship.position.y == 0);
		// A level hold is restored before stepping back and forth between the screens.
		d.command("tilt 0 0 9.81");
		d.command("tap 35 285");
		waitFor(d, () -> at(d, CurrentTutorial.CurrentTutorialHoldLikeBook, 2), 5);
		d.command("tap 445 285");
		waitFor(d, () -> at(d, CurrentTutorial.CurrentTutorialTrySteering, 2), 5);
		d.command("tap 445 285");

		assertEquals("Target0 -1 Target1 0 whole", runThrough(d, CurrentTutorial.CurrentTutorial3));
		assertEquals("Target0 -1 Target1 0 whole", runThrough(d, CurrentTutorial.CurrentTutorial4));
		waitFor(d, () -> at(d, CurrentTutorial.CurrentTutorialFinalHowToPlay, 2), 5);
		d.command("tap 240 94");
		d.command("wait 0.3");
		// The website button sends a VIEW intent, which shows in the device log.
		assertTrue(d.log.toString(), d.log.toString().contains("intent android.intent.action.VIEW http://www.game-site.example/userguide.html"));
		d.command("tap 445 285");
		waitFor(d, () -> d.game().getCurrentScene() instanceof TitleScene, 5);
		// Finishing how-to-play leaves tutorialSeen at 4.
		assertEquals(4, d.game().tutorialSeen);

		// the next game has no tutorial, and the tutorial's website button is gone from it
		d.runFor(3);
		newGame(d, "tap 24 147");
		waitFor(d, () -> scene(d).getMode() == 5, 8);
		// Clearing the log means only intents from this tap are counted.
		d.log.setLength(0);
		d.command("tap 240 94");
		d.command("wait 0.3");
		assertFalse(d.log.toString(), d.log.toString().contains("intent"));
	}

	@Test
	public void levelThreeDemoOnNewGame() throws Exception {
		// tutorial_seen 1 with level 3 reached, so the level 3 demo runs on a new game and moves
		// the count to 3.
		MenusTest.saved("GameState max_starting_level 3 tutorial_seen 1\n");
		Device d = new Device(480, 320, 160).start();
		d.runFor(5);
		newGame(d, "tap 120 147");
		assertEquals("Target0 -1 Target1 0 whole", runThrough(d, CurrentTutorial.CurrentTutorial3));
		assertEquals(3, d.game().tutorialSeen);
		assertEquals(3, scene(d).getLevelNumber());
		waitFor(d, () -> scene(d).getMode() == 5, 8);
	}

	@Test
	public void pauseSkipsTutorialAndMarksItSeen() {
		Device d = new Device(480, 320, 160).start();
		d.runFor(5);
		newGame(d, "tap 24 147");
		// Level 1 opens with its tutorial; up to 25 s are allowed to reach the hold-like-a-book
		// screen.
		waitFor(d, () -> at(d, CurrentTutorial.CurrentTutorialHoldLikeBook, 2), 25);
		d.command("tap 445 285");
		waitFor(d, () -> at(d, CurrentTutorial.CurrentTutorialTrySteering, 2), 5);
		assertEquals(0, d.game().tutorialSeen);
		d.command("tap 466 13");
		waitFor(d, () -> scene(d).getMode() == 5, 8);
		// The pause button skips the tutorial, marks it seen, and starts play on level 1.
		assertEquals(1, d.game().tutorialSeen);
		assertEquals(1, scene(d).getLevelNumber());
		// the skipped screen's reset button no longer acts in the level
		d.command("tap 240 282");
		d.runFor(0.3);
		// The ship stays fully opaque, so reset did not act.
		assertEquals(1f, scene(d).getActorByName("Spaceship").alpha, 0);
	}
}
