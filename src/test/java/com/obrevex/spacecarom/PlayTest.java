/*
 * Plays the game through text commands, taps and tilts on a 480x320 device, and checks scenes,
 * scores and saved state as a player would see them. Each test seeds the save with startWith,
 * often filling GAME and SCORE into a resumable game, then alternates commands with runFor steps
 * of simulated time. tapUntil and waitFor poll a condition in 0.1 s steps, so the tests do not
 * depend on how long animations take. steerToTargets reads actor positions from the scene's state
 * text and turns them into tilts. The pause, home and restart tests compare state text before and
 * after, passing it through rounded where it has been saved and read back.
 */
package com.obrevex.spacecarom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrevex.library.graphics.rendering.TextureManager;
import com.obrevex.spacecarom.scenes.ChooseLevelScene;
import com.obrevex.spacecarom.scenes.OnePlayerGameScene;
import com.obrevex.spacecarom.scenes.TitleScene;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/** The play jobs, as a player does them: taps and tilts on the device stand-in (480x320). */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	// a tilt that pushes the ship along game +y (held like a book at 45 degrees is neutral)
	static final String PUSH_UP = "tilt 6.94 -4 6.94", PAUSE_BUTTON = "tap 466 13", RESUME = "tap 327 135";
	/**
	 * Fills in level, target count, meteor count and ship damage (as text). The ship starts at
	 * rest at (-15, 0). For example, format(GAME, 11, 2, 0, "1.0") gives level 11 with two
	 * targets, no meteors and full damage. Target and Meteor lines are appended after it, then
	 * SCORE.
	 */
	static final String GAME = "SinglePlayerGameBegin level %d num_targets %d num_meteors %d num_neutralizers 0 num_chasers 0 friction_factor 0.05\n"
			+ "SpaceShip position -15 0 velocity 0 0 damage %s damage_factor 1.0E-4 engine_angle 90\n";
	/**
	 * Closes the score block and the game block, so it must come after every actor line. Only
	 * score and multiplier vary, and the run always starts at 0.
	 */
	static final String SCORE = "SpaceCaromScoreKeeperBegin score %d inRow 0 multiplier %d\nSpaceCaromScoreKeeperEnd\nSinglePlayerGameEnd\n";

	/**
	 * Set by startWith, or directly, before any helper runs; every helper reads it.
	 */
	Device d;

	/** Starts the app with this saved state, as if SpaceCarom.data held it. */
	void startWith(String state) throws Exception {
		// The save is written before the device starts, so the app finds it when it loads.
		MenusTest.saved(state);
		d = new Device(480, 320, 160).start();
	}

	/** Taps until it takes: a scene takes touches once its buttons have flown in. */
	void tapUntil(String tap, BooleanSupplier done) {
		// At most eight taps, each followed by up to 2 s of waiting, about 16 s in all. No further
		// tap is sent once the condition holds.
		for (int i = 0; i < 8 && !done.getAsBoolean(); ++i) {
			d.command(tap);
			waitFor(2, done);
		}
		// The device status is the message, so a failure shows which scene and mode were reached.
		assertTrue(d.status(), done.getAsBoolean());
	}

	/**
	 * Returns instead of asserting, so callers can assert with their own message. For example, 2 s
	 * means at most 20 steps of 0.1 s.
	 */
	boolean waitFor(double seconds, BooleanSupplier done) {
		for (double t = 0; t < seconds && !done.getAsBoolean(); t += 0.1) d.runFor(0.1);
		return done.getAsBoolean();
	}

	/**
	 * The scene's mode is read from the end of its status line.
	 */
	boolean inGameMode(int mode) {
		return d.status().startsWith("OnePlayerGameScene") && d.status().endsWith("mode " + mode);
	}

	/** From the title: resume, then wait for play. */
	void resume() {
		tapUntil(RESUME, () -> d.game().getCurrentScene() instanceof OnePlayerGameScene);
		// Mode 5 is the state play settles in once a resumed game has shown its opening.
		assertTrue(d.status(), waitFor(10, () -> inGameMode(5)));
	}

	/** A player watching the screen: tilts toward the first unlit target, as the state shows it. */
	boolean steerToTargets(double seconds, BooleanSupplier done) {
		for (double t = 0; t < seconds && !done.getAsBoolean(); t += 0.1) {
			double[] ship = null, push = null;
			// Each line of the scene state starts with the actor's kind. Fields 2 and 3 are the
			// position and 5 and 6 the velocity; a Target's field 8 is its light, where -1 means
			// unlit.
			for (String line : d.game().getCurrentScene().toString().split("\n")) {
				String[] w = line.trim().split(" +");
				// The SpaceShip line must precede the Target lines, because the target branch
				// reads ship. The push is the distance times 0.02, less the velocity times 0.006,
				// clamped to ±0.5 and scaled to gravity. For example, a target 100 above a ship at
				// rest gives 2, clamped to 0.5, and 0.5 × -9.81 = -4.905.
				if (w[0].equals("SpaceShip")) ship = new double[] {Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[5]), Double.parseDouble(w[6])};
				else if (push == null && w[0].equals("Target") && w[8].equals("-1")) push = new double[] {
						Math.max(-.5, Math.min(.5, .02 * (Double.parseDouble(w[2]) - ship[0]) - .006 * ship[2])) * 6.94,
						Math.max(-.5, Math.min(.5, .02 * (Double.parseDouble(w[3]) - ship[1]) - .006 * ship[3])) * -9.81 };
			}
			// The x push shifts gravity between the first and third components around the 6.94
			// book hold. With no unlit target left, no tilt is sent and the last one stays.
			if (push != null) d.command(String.format("tilt %.3f %.3f %.3f", 6.94 - push[0], push[1], 6.94 + push[0]));
			d.runFor(0.1);
		}
		return done.getAsBoolean();
	}

	/** Numbers at float precision: a restored state has been read back as floats. */
	static String rounded(String state) {
		// Only decimals are matched, exponents included, and each is printed as a float to three
		// places: "0.05" becomes "0.050" and "1.0E-4" becomes "0.000". Integers are left as they
		// are.
		return Pattern.compile("-?\\d+\\.\\d+(E-?\\d+)?").matcher(state).replaceAll(m -> String.format("%.3f", Float.parseFloat(m.group())));
	}

	@Test
	public void newGamePicksColourAndReachedLevels() throws Exception {
		// Only levels 1 and 2 are reached, so level 3 must refuse the tap.
		startWith("GameState max_starting_level 2 tutorial_seen 5\n");
		tapUntil("tap 241 135", () -> d.game().getCurrentScene() instanceof ChooseLevelScene);
		tapUntil("tap 26 25", () -> d.game().getCurrentScene() instanceof TitleScene); // back
		tapUntil("tap 241 135", () -> d.game().getCurrentScene() instanceof ChooseLevelScene);
		// The top tap picks the red ship, which sets player1Color to 1.
		tapUntil("tap 240 60", () -> d.game().player1Color == 1); // the red ship
		d.command("tap 120 147"); // level 3: not reached yet
		d.runFor(2);
		assertTrue(d.status(), d.game().getCurrentScene() instanceof ChooseLevelScene);
		d.command("tap 72 147"); // level 2
		assertTrue(d.status(), waitFor(6, () -> d.status().startsWith("OnePlayerGameScene score 0 high 0 level 2 ")));
		// Only the chosen colour's art is loaded: red ship and red target are present, and the
		// blue ship is not.
		TextureManager textures = TextureManager.sharedTextureManager();
		assertNotNull(textures.getTexture("RedSpaceship.000.png"));
		assertNotNull(textures.getTexture("TargetRed.png"));
		assertNull(textures.getTexture("BlueSpaceship.000.png"));
	}

	@Test
	public void tiltLightsTargetsAndClearsTheLevel() throws Exception {
		// level 11 (multiplier 2): one target ahead on each side of the ship
		startWith("GameState max_starting_level 11 tutorial_seen 5 resumable\n" + String.format(GAME, 11, 2, 0, "1.0")
				+ "Target position -15 100 velocity 0 0 target_light -1\nTarget position -15 -100 velocity 0 0 target_light -1\n"
				+ String.format(SCORE, 0, 2));
		resume();
		// the first scores 1 x 2, the second in a row 2 x 2; all lit clears level 11 and level 12 starts
		assertTrue(d.status(), steerToTargets(20, () -> d.status().contains("level 12 ")));
		assertTrue(d.status(), d.status().startsWith("OnePlayerGameScene score 6 high 0 level 12 "));
		// After the level clears, play reaches mode 5 again, as it does after resume.
		assertTrue(d.status(), waitFor(10, () -> inGameMode(5)));
	}

	@Test
	public void damageGoneEndsTheGameAndKeepsTheBest() throws Exception {
		// Damage 0.01 with a size 1.0 meteor 60 above the ship, so PUSH_UP drives the ship into
		// it. The score of 60 beats the saved high score of 50.
		startWith("GameState max_starting_level 5 high_score 50 tutorial_seen 5 resumable\n" + String.format(GAME, 7, 1, 1, "0.01")
				+ "Target position -100 -200 velocity 0 0 target_light -1\nMeteor position -15 60 velocity 0 0 size 1.0\n"
				+ String.format(SCORE, 60, 1));
		resume();
		d.command(PUSH_UP);
		assertTrue(d.status(), waitFor(6, () -> inGameMode(11))); // the explosion
		assertTrue(d.status(), waitFor(6, () -> inGameMode(8))); // game over
		assertTrue(d.status(), waitFor(8, () -> d.game().getCurrentScene() instanceof TitleScene));
		// Game over keeps the better score, raises max_starting_level from 5 to the level played
		// (7), and clears resumable.
		assertEquals(60, d.game().highScore);
		assertEquals(7, d.game().maxStartingLevel);
		assertTrue(!d.game().resumable);
	}

	@Test
	public void pauseAndHomeResumeTheSameGame() throws Exception {
		startWith("GameState max_starting_level 3 tutorial_seen 5 resumable\n" + String.format(GAME, 3, 1, 1, "1.0")
				+ "Target position 60 150 velocity 0 0 target_light -1\nMeteor position 60 -150 velocity 0 0 size 0.5\n"
				+ String.format(SCORE, 10, 1));
		resume();
		d.command(PUSH_UP);
		d.runFor(0.5);
		d.command(PAUSE_BUTTON);
		// The pause button leads to mode 9.
		assertTrue(d.status(), waitFor(2, () -> inGameMode(9)));
		String atPause = d.game().getCurrentScene().toString();
		// From the pause, the game goes to the title without a tap.
		assertTrue(waitFor(4, () -> d.game().getCurrentScene() instanceof TitleScene));
		tapUntil(RESUME, () -> d.game().getCurrentScene() instanceof OnePlayerGameScene);
		// Resuming after the pause button must show exactly the same scene state, with no rounding
		// applied.
		assertEquals(atPause, d.game().getCurrentScene().toString());
		assertTrue(d.status(), waitFor(8, () -> inGameMode(5)));
		d.runFor(0.5);
		d.command("pause"); // Home
		assertTrue(d.game().getCurrentScene() instanceof TitleScene);
		// Cuts the single-player game block out of the whole state, from SinglePlayerGameBegin up
		// to AchievementsBegin, so it can be compared with the resumed scene's state.
		String atHome = d.game().toString().replaceAll("(?s).*?(SinglePlayerGameBegin.*?)AchievementsBegin.*", "$1");
		d.command("resume");
		tapUntil(RESUME, () -> d.game().getCurrentScene() instanceof OnePlayerGameScene);
		assertEquals(rounded(atHome), rounded(d.game().getCurrentScene().toString()));
	}

	@Test
	public void restartRestoresGameScoresLevelsSettingsAndAchievements() throws Exception {
		startWith("GameState max_starting_level 9 high_score 80 master_volume 0.5 ambient_volume 0.25 player1_color 2"
				+ " calibration 0.1 -0.05 tutorial_seen 5 resumable use_classic_background damage_recharge\n"
				+ String.format(GAME, 9, 1, 0, "0.5") + "Target position 60 150 velocity 0 0 target_light -1\n"
				+ String.format(SCORE, 70, 1) + "AchievementsBegin highScore 80 targetsLifetime 120\nAchievementsEnd\n");
		resume();
		d.command(PUSH_UP);
		d.runFor(0.5);
		d.command("pause");
		String before = d.game().toString();
		d.command("restart");
		// Restart reloads the save written by the pause, so after rounding the whole state must
		// match.
		assertEquals(rounded(before), rounded(d.game().toString()));
		assertTrue(d.game().resumable);
		// The score of 70 is saved as last_score, and calibration is written with four decimals.
		assertTrue(before, before.matches("(?s)GameState  max_starting_level 9 last_score 70 high_score 80 master_volume 0.5 ambient_volume 0.25"
				+ " player1_color 2 calibration 0.1000.* resumable use_classic_background.*AchievementsBegin highScore 80 targetsLifetime 120 .*"));
		resume();
		// The restored scene shows the saved score, high score, level and half damage.
		assertTrue(d.status(), d.status().startsWith("OnePlayerGameScene score 70 high 80 level 9 damage 0.5 "));
	}

	@Test
	public void savesAndLoadsLeaveTheStateFileClosed() throws Exception {
		// No saved state is seeded; only the open handles matter here.
		d = new Device(480, 320, 160).start();
		for (int i = 0; i < 3; ++i) {
			d.command("pause"); // saves
			d.command("resume"); // loads
		}
		long open;
		// Lists this process's open descriptors on Linux and counts those whose link ends in the
		// state file's name.
		try (java.util.stream.Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			open = fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().endsWith("SpaceCarom.data");
				} catch (IOException e) {
					return false; // closed meanwhile
				}
			}).count();
		}
		assertEquals(0, open);
	}
}
