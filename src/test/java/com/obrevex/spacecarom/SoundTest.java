package com.obrevex.spacecarom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrevex.spacecarom.scenes.OnePlayerGameScene;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The sound card is stubs/alsoft.conf: OpenAL Soft writes what the game plays to target/sound-out.wav. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	@Test
	public void wallHitAndLitTargetAreHeard() throws Exception {
		Device d = startLevel1(1.0f);
		// Steer at the nearest unlit target until one is lit, then into a wall.
		for (int i = 0; i < 200 && score(d) == 0; ++i) {
			double[] ship = actor(d, "SpaceShip", 0), target = null;
			for (int k = 0; actor(d, "Target", k) != null; ++k) {
				double[] t = actor(d, "Target", k);
				if (t[4] == -1 && (target == null || dist(ship, t) < dist(ship, target))) target = t;
			}
			double ax = 0.01 * (target[0] - ship[0]) - 0.01 * ship[2], ay = 0.01 * (target[1] - ship[1]) - 0.01 * ship[3];
			double len = Math.max(1, Math.hypot(ax, ay) / 0.4);
			tilt(d, ax / len, ay / len);
			d.runFor(0.1);
		}
		assertTrue(d.status(), score(d) > 0);
		boolean lit = false;
		for (int k = 0; actor(d, "Target", k) != null; ++k) lit |= actor(d, "Target", k)[4] >= 0;
		assertTrue(d.game().toString(), lit);
		assertTrue(d.status(), hitsLeftWall(d));
		d.runFor(1);
		d.pause();
		float[] peakRms = measure();
		// Engine and hum alone peak below 0.2 here; the lit target's sound (gain 0.6, panned to
		// its side) lifts the peak to about 0.45.
		assertTrue("peak " + peakRms[0] + " rms " + peakRms[1], peakRms[0] > 0.3f && peakRms[1] > 0.001f);
	}

	@Test
	public void masterVolumeZeroPlaysNothing() throws Exception {
		Device d = startLevel1(0f);
		assertTrue(d.status(), hitsLeftWall(d));
		d.runFor(1);
		d.pause();
		float[] peakRms = measure();
		assertEquals(0f, peakRms[0], 0f);
	}

	/** Title, new game, level 1 (its tutorial already seen), until play begins. */
	private static Device startLevel1(float masterVolume) {
		Device d = new Device(480, 320, 160).start();
		d.runFor(5.5);
		d.game().tutorialSeen = 1;
		d.game().masterVolume = masterVolume;
		// "new game" (it moves left when an earlier pause left the game resumable), then the level 1 tile
		d.command(d.game().resumable ? "tap 153 135" : "tap 241 135");
		d.runFor(3);
		d.command("tap 25 147");
		for (int i = 0; i < 100 && !(d.game().getCurrentScene() instanceof OnePlayerGameScene
				&& ((OnePlayerGameScene) d.game().getCurrentScene()).getMode() == 5); ++i) d.runFor(0.1);
		assertTrue(d.status(), d.status().endsWith("mode 5"));
		return d;
	}

	/**
	 * Tilts to the left wall (game +y, at 230 on this screen) until the ship (radius 15) touches it. After
	 * each 3 s without it the push leans the other way along x, so a target or meteor pinned between ship
	 * and wall is slid past.
	 */
	private static boolean hitsLeftWall(Device d) {
		for (int lean = 0; lean < 4 && actor(d, "SpaceShip", 0)[1] < 230 - 15 - 2; ++lean) {
			tilt(d, lean == 0 ? 0 : lean % 2 == 0 ? 0.15 : -0.15, 0.45);
			long end = System.currentTimeMillis() + 3000;
			while (actor(d, "SpaceShip", 0)[1] < 230 - 15 - 2 && System.currentTimeMillis() < end) d.runFor(0.01);
		}
		return actor(d, "SpaceShip", 0)[1] >= 230 - 15 - 2;
	}

	/** A tilt giving the ship about the thrust (ax, ay) in game axes (|a| < 0.5); (0, 0) is the book-like hold. */
	private static void tilt(Device d, double ax, double ay) {
		d.command("tilt " + (float) (6.94 * (1 - ax)) + " " + (float) (-9.81 * ay) + " " + (float) (6.94 * (1 + ax)));
	}

	private static int score(Device d) {
		return ((OnePlayerGameScene) d.game().getCurrentScene()).getScore();
	}

	private static double dist(double[] a, double[] b) {
		return Math.hypot(a[0] - b[0], a[1] - b[1]);
	}

	/** The k-th actor of a kind in the saved state: position x, y, velocity x, y, then the next number. */
	private static double[] actor(Device d, String kind, int k) {
		for (String line : d.game().toString().split("\n")) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals(kind) && k-- == 0) {
				return new double[] {Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[5]),
						Double.parseDouble(w[6]), Double.parseDouble(w[8])};
			}
		}
		return null;
	}

	/** Peak and RMS of the 32-bit float samples in the finished WAV's data chunk. */
	private static float[] measure() throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get("target/sound-out.wav"))).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(b.array(), 0, 4, "US-ASCII"));
		assertEquals(b.capacity() - 8, b.getInt(4));
		int p = 12;
		while (!new String(b.array(), p, 4, "US-ASCII").equals("data")) p += 8 + b.getInt(p + 4);
		int n = b.getInt(p + 4) / 4;
		assertTrue("samples " + n, n > 2 * 44100);
		double peak = 0, sum = 0;
		for (int i = 0; i < n; ++i) {
			float s = b.getFloat(p + 8 + 4 * i);
			peak = Math.max(peak, Math.abs(s));
			sum += s * s;
		}
		return new float[] {(float) peak, (float) Math.sqrt(sum / n)};
	}
}
