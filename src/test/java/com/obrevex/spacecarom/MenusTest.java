/*
 * Runs the whole game on a simulated device under Robolectric and moves through the menus with
 * tap, drag, tilt and dialog commands. It checks the current scene, private fields read by
 * reflection with get, the intents in the device log and the serialized state file. saved writes
 * the state file an earlier session would have left, and savedState reads it back. open sends a
 * command, then runs frames through until the wanted scene class is current, enabled and has
 * touchables, so each step waits for fades to finish instead of a fixed time.
 */
package com.obrevex.spacecarom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obrevex.library.graphics.sprites.StationarySprite;
import com.obrevex.library.graphics.sprites.TranslatingSprite;
import com.obrevex.spacecarom.scenes.*;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The menu jobs on a 480x320 screen: px = 240 - gameY, py = 160 - gameX. Back is at (26, 25) in every menu. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	/**
	 * A saved game with level 1 cleared and the ship half damaged; resuming it should start level
	 * 2 with the damage filled again.
	 */
	static final String LEVEL_CLEARED = "GameState resumable tutorial_seen 40\nSinglePlayerGameBegin level 1 level_cleared\n"
			+ "SpaceShip position 0 0 velocity 0 0 damage 0.5 damage_factor 0.0001 engine_angle 0\nSinglePlayerGameEnd\n";
	static final String VIEW = "intent android.intent.action.VIEW ";


	/** A state file as an earlier session left it. */
	static void saved(String state) throws Exception {
		// The state is a single String written with Java serialization to SpaceCarom.data in the
		// app's private files; mode 0 is Android's private mode.
		ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput("SpaceCarom.data", 0));
		out.writeObject(state);
		out.close();
	}

	static String savedState() throws Exception {
		return (String) new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput("SpaceCarom.data")).readObject();
	}

	/** Frames run until the condition holds, at most ten seconds. */
	static void until(Device d, BooleanSupplier condition) {
		// The loop stops at its cap without failing, so each caller asserts the condition
		// afterwards to turn a timeout into a failure.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); ++i) d.runFor(0.1);
	}

	/** Does what the command does, then waits until a scene of that class takes touches. */
	static AbstractGameScene open(Device d, String command, Class<?> scene) {
		d.command(command);
		// Checking isEnabled and a non-empty touchables list waits out the fade-in; the class
		// check alone would pass while the scene still ignores taps.
		until(d, () -> scene.isInstance(scene(d)) && scene(d).isEnabled() && !((List<?>) get(scene(d), "touchables")).isEmpty());
		assertTrue(d.status(), scene.isInstance(scene(d)));
		return scene(d);
	}

	static Device start() {
		Device d = new Device(480, 320, 160).start();
		open(d, "", TitleScene.class);
		return d;
	}

	static AbstractGameScene scene(Device d) { return d.game().getCurrentScene(); }

	static Object get(Object o, String name) {
		// The search walks up through the superclasses because fields such as touchables are
		// declared there; it throws only once the class with no superclass has been searched
		// without a match.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (ReflectiveOperationException e) {
				if (c.getSuperclass() == null) throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns the text field of the label held in the named field.
	 */
	static String text(Object holder, String label) { return (String) get(get(holder, label), "text"); }

	@Test
	public void settingsAreKeptAndTheNextGameUsesThem() throws Exception {
		saved(LEVEL_CLEARED);
		Device d = start();
		open(d, "tap 241 169", SettingsScene.class);
		for (String drag : new String[] {
				"drag 447 96 281 96",     // master volume 1 -> 0.25
				"drag 336 136 392 136",   // ambient volume 0.5 -> 0.75
				"drag 276 176 310 176",   // background: stars -> classic
				"drag 333 216 363 216",   // damage recharge: off -> on
				"tap 338 290" }) {        // rate game
			d.command(drag);
			// A tenth of a second after each input lets the game handle it before the next one
			// arrives.
			d.runFor(0.1);
		}
		open(d, "tap 26 25", TitleScene.class);
		// The rate tap opens the game's store page, which shows up as a view intent in the log.
		assertTrue(d.log.toString(), d.log.toString().contains(VIEW + "market://details?id=com.obrevex.spacecarom"));
		// Leaving settings saves the state, and these tokens in this order show that the
		// background and recharge switches were stored.
		assertTrue(savedState(), savedState().contains("use_classic_background damage_recharge_purchased damage_recharge"));
		// After the restart, the values checked come from what was saved to the file.
		d.restart();
		GameController g = d.game();
		assertEquals(0.25, g.masterVolume, 0.02);
		assertEquals(0.75, g.ambientVolume, 0.02);
		assertTrue(g.useClassicBackground);
		assertTrue(g.getDamageRecharge());
		open(d, "", TitleScene.class);
		open(d, "tap 327 135", OnePlayerGameScene.class); // resume: the cleared level 1 leads to level 2, damage refilled
		assertTrue(d.status(), d.status().contains("level 2 damage 1.0"));
		// Values derived when the game starts: 0.25 to the power 1.5 is 0.125, and the ambient
		// volume is scaled by the master volume, 0.75 times 0.25 being 0.1875.
		assertEquals(Math.pow(0.25, 1.5), g.expMasterVolume, 0.02);
		assertEquals(0.75 * 0.25, g.relativeAmbientVolume, 0.02);
		// The game scene's background uses the texture chosen by the controller, which is the
		// classic one after the setting changed.
		assertSame(g.backgroundTexture, ((StationarySprite) get(scene(d), "background")).getTexture());
	}

	@Test
	public void calibrationTakesThePresentTiltAsNeutral() throws Exception {
		Device d = start();
		open(d, "tap 241 169", SettingsScene.class);
		AbstractGameScene calibration = open(d, "tap 142 290", CalibrationScene.class);
		TranslatingSprite horiz = (TranslatingSprite) get(calibration, "horizLevelBubbleSprite");
		TranslatingSprite vert = (TranslatingSprite) get(calibration, "vertLevelBubbleSprite");
		// tilt feeds accelerometer readings; before calibrating, both bubbles must move more than
		// 20 from the centre.
		d.command("tilt 2 1.5 9.5");
		until(d, () -> Math.abs(horiz.position.y) > 20 && Math.abs(vert.position.x) > 20);
		assertTrue(horiz.position.y + " " + vert.position.x, Math.abs(horiz.position.y) > 20 && Math.abs(vert.position.x) > 20);
		d.command("tap 340 210"); // calibrate
		// After calibrating, the same tilt reads as level, so both bubbles come back to within 1
		// of the centre.
		until(d, () -> Math.abs(horiz.position.y) < 1 && Math.abs(vert.position.x) < 1);
		assertTrue(horiz.position.y + " " + vert.position.x, Math.abs(horiz.position.y) < 1 && Math.abs(vert.position.x) < 1);
		double x = d.game().calibration.x, y = d.game().calibration.y;
		// The stored calibration is nonzero on both axes, and the done tap must save exactly these
		// numbers.
		assertTrue(x + " " + y, Math.abs(x) > 0.05 && Math.abs(y) > 0.05);
		open(d, "tap 240 291", TitleScene.class); // done
		assertTrue(savedState(), savedState().contains(" calibration " + x + " " + y + " "));
	}

	@Test
	public void extrasOpensTheWebsiteAndGoesBack() {
		Device d = start();
		open(d, "tap 241 237", ExtrasScene.class);
		d.command("tap 200 238"); // website
		d.runFor(0.2);
		open(d, "tap 26 25", TitleScene.class);
		assertTrue(d.log.toString(), d.log.toString().contains(VIEW + "http://www.game-site.example/\n"));
	}

	@Test
	public void leaderboardShowsTheRecords() throws Exception {
		saved("GameState high_score 4321\nAchievementsBegin highScore 4321 targetsLifetime 777 longestNoDamage 12345"
				+ " fastest20Targets 4567\nAchievementsEnd\n");
		Device d = start();
		open(d, "tap 241 237", ExtrasScene.class);
		AbstractGameScene board = open(d, "tap 200 110", LeaderboardScene.class);
		// The two counts show as they were saved, and the two times show as minutes and seconds.
		String[] shown = {"4321", "777", "2:03", "0:45"};
		for (int i = 0; i < 4; ++i) assertEquals(shown[i], text(board, "leaderboard_value_label" + i + "Label"));
		open(d, "tap 26 25", ExtrasScene.class);
	}

	@Test
	public void achievementsScrollAndAGameFlashesOneReachingFull() throws Exception {
		// a hair under the 180 s without damage that clean sweep needs: the first frame of play reaches it
		saved(LEVEL_CLEARED + "AchievementsBegin time 179.999\ncurrentAchievementsBegin\n"
				+ "com.obrevex.spacecarom.achieve.1thru20 25.0\ncurrentAchievementsEnd\nAchievementsEnd\n");
		Device d = start();
		d.command("tap 327 135"); // resume
		Object banner = d.game().achievementBanner;
		// The banner's private animating flag is true while an achievement is being shown.
		until(d, () -> (Boolean) get(banner, "animating"));
		assertEquals("achieved: clean sweep", text(banner, "label"));
		open(d, "tap 466 13", TitleScene.class); // pause
		open(d, "tap 241 237", ExtrasScene.class);
		AbstractGameScene list = open(d, "tap 200 142", AchievementsScene.class);
		String shown = "";
		for (Object label : (Object[]) get(list, "achievementValueLabels")) shown += get(label, "text") + " ";
		// Nine labels: the achievement just reached shows 100%, and the saved 25.0 shows as 25%.
		assertEquals("0% 0% 0% 100% 0% 0% 0% 25% 0% ", shown);
		Object canvas = get(list, "scrollCanvas");
		// The drag moves 140 along game x; the following wait only ends once scrollPos has reached
		// maxscrollPos.
		d.command("drag 240 240 240 100");
		until(d, () -> get(canvas, "scrollPos").equals(get(canvas, "maxscrollPos")));
		assertEquals(get(canvas, "maxscrollPos"), get(canvas, "scrollPos"));
		assertTrue((Float) get(canvas, "scrollPos") > 200);
		open(d, "tap 26 25", ExtrasScene.class);
	}

	@Test
	public void creditsShowTheirTextAndGoBack() {
		Device d = start();
		open(d, "tap 241 237", ExtrasScene.class);
		AbstractGameScene credits = open(d, "tap 180 174", CreditsScene.class);
		assertEquals("original game concept: alex morgan", text(credits, "conceptLabel") + ": " + text(credits, "conceptNameLabel"));
		d.runFor(1); // the faded-up scene takes touches once, not again every frame
		// A single touchable after a second of frames shows that they are not added again on each
		// frame.
		assertEquals(1, ((List<?>) get(credits, "touchables")).size());
		open(d, "tap 26 25", ExtrasScene.class);
	}

	@Test
	public void moreGamesRegionsOpenTheirPages() {
		Device d = start();
		open(d, "tap 241 237", ExtrasScene.class);
		open(d, "tap 200 206", MoreGamesScene.class);
		int before = d.log.length();
		for (String tap : new String[] {"tap 125 225", "tap 240 225", "tap 355 225"}) { // site, between, user guide
			d.command(tap);
			d.runFor(0.1);
		}
		open(d, "tap 26 25", ExtrasScene.class);
		// Only the intent lines logged since entering the scene are kept; the tap between the two
		// regions adds none.
		assertEquals(VIEW + "http://www.game-site.example/\n" + VIEW + "http://www.game-site.example/userguide.html\n",
				d.log.substring(before).replaceAll("(?m)^(?!intent).*\n", ""));
	}

	@Test
	public void rateAlertOnThe25thTitleLaterThenRate() throws Exception {
		// A saved count of 24 makes this title the 25th, which brings up the rate dialog; Later
		// resets the count to 0 and leaves the never flag off.
		saved("GameState rate_alert_count 24\n");
		Device d = start();
		d.command("dialog Later");
		assertTrue(d.log.toString(), d.log.toString().contains(
				"dialog \"Rate Space Carom\" \"Enjoying the game? Would you rate it?\" buttons [Rate, Never, Later]"));
		assertEquals(0, d.game().rateAlertCount);
		assertFalse(d.game().neverShowRateAlert);
		d.pause(); // Home saves; then the count is 24 again
		saved("GameState rate_alert_count 24\n");
		d.restart();
		open(d, "", TitleScene.class);
		// Choosing Rate opens the store page and saves never_show_rate_alert.
		d.command("dialog Rate");
		d.command("wait 0.1");
		assertTrue(d.log.toString(), d.log.toString().contains(VIEW + "market://details?id=com.obrevex.spacecarom"));
		assertTrue(savedState(), savedState().contains("never_show_rate_alert"));
	}
}
