/*
 * Checks start-up and screen handling. The app reaches the title and its new-game button leads on.
 * GLView maps screen pixels to centred game coordinates. Screen sizes fall into wide and tall
 * buckets with matching game extents. The game state text survives being written and read back.
 */
package com.obrevex.spacecarom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrevex.library.graphics.touchables.TouchEventQueue;
import com.obrevex.spacecarom.scenes.ChooseLevelScene;
import com.obrevex.spacecarom.scenes.TitleScene;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReachesTitleWithTouchableButtons() {
		Device device = new Device(480, 320, 160).start();
		device.runFor(5);
		assertTrue(device.status(), device.game().getCurrentScene() instanceof TitleScene);
		// "new game" leads on to choosing the level
		device.command("tap 241 135");
		device.runFor(2);
		assertTrue(device.status(), device.game().getCurrentScene() instanceof ChooseLevelScene);
	}

	@Test
	public void glViewMapsScreenPixelsToGame() {
		Device device = new Device(480, 320, 160).start();
		// the worked case: 480x640 at prefar 1.5 and 320x480 gives factor 0.75, 360 by 480
		GLView view = new GLView(device.activity(), 480, 640, 1.5f, 320, 480);
		GameController game = device.game();
		assertEquals(240f, game.maxX, 1e-4);
		assertEquals(180f, game.maxY, 1e-4);
		TouchEventQueue queue = game.getTouchEventQueue();
		// Empties the queue so the next read returns only this test's touch.
		while (queue.getTouchEvent() != null) { }
		view.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		TouchEventQueue.TouchEvent event = queue.getTouchEvent();
		// The screen origin lands at the game's positive corner with the axes swapped: tox reaches
		// maxY (180) and toy reaches maxX (240).
		assertEquals(180f, event.tox, 1e-4);
		assertEquals(240f, event.toy, 1e-4);
		view.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 640, 480, 0));
		event = queue.getTouchEvent();
		// The far corner gives the negative extents.
		assertEquals(-180f, event.tox, 1e-4);
		assertEquals(-240f, event.toy, 1e-4);
	}

	@Test
	public void screenBuckets() {
		// 1024x768 is wide: maxY is 240 × 768 / 1024 = 180. 1280x720 at 320 dpi is tall: maxX is
		// 160 × 1280 / 720 ≈ 284.44.
		int[][] screens = { {480, 320, 160}, {1024, 768, 160}, {1280, 720, 320} };
		boolean[][] buckets = { {false, false}, {true, false}, {false, true} };
		float[][] extents = { {240, 160}, {240, 180}, {284.44f, 160} };
		for (int i = 0; i < screens.length; ++i) {
			Device device = new Device(screens[i][0], screens[i][1], screens[i][2]).start();
			GameController game = device.game();
			assertEquals(buckets[i][0], game.isWideScreen());
			assertEquals(buckets[i][1], game.isTallScreen());
			assertEquals(extents[i][0], game.maxX, 0.01);
			assertEquals(extents[i][1], game.maxY, 0.01);
			// Each size gets a fresh device, so the previous one is restarted first.
			device.restart();
		}
	}

	@Test
	public void stateStringKeepsEveryValue() {
		GameController game = new Device(480, 320, 160).start().game();
		game.maxStartingLevel = 7;
		game.score = 120;
		game.highScore = 950;
		game.masterVolume = 0.25f;
		game.ambientVolume = 0.75f;
		game.player1Color = 2;
		game.calibration.set(0.5, -0.25);
		game.rateAlertCount = 3;
		game.tutorialSeen = 5;
		game.resumable = true;
		game.useClassicBackground = true;
		game.setDamageRecharge(true);
		game.neverShowRateAlert = true;
		// Every field is set away from its default before saving.
		String saved = game.toString();
		game.maxStartingLevel = 1;
		game.highScore = 0;
		game.calibration.set(0, 0);
		game.resumable = false;
		game.neverShowRateAlert = false;
		game.fromString(saved);
		String restored = game.toString();
		// Only the GameState line is compared; the fields cleared above must come back from it.
		assertEquals(saved.split("\n")[0], restored.split("\n")[0]);
		game.fromString(restored);
		// A second round trip must give exactly the same text.
		assertEquals(restored, game.toString());
	}
}
