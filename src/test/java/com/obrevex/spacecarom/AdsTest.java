package com.obrevex.spacecarom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrevex.library.adserver.StubAdServer;

import device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ads from the stand-in server (stubs/adserver) on 127.0.0.1, as the player meets them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	static final String SITE = "intent android.intent.action.VIEW http://www.game-site.example/";
	static final String TITLE_AD = SITE + "(starhopper|moonmaze)\\.html\n";

	/** As on a phone, a missing or broken image file decodes to null (Robolectric would make up a bitmap). */
	@After
	public void stopServer() {
		StubAdServer.stop();
	}

	/** A tap, then time for the game to act on it (the device prints its intents after the wait). */
	static void tap(Device d, String xy, double seconds) {
		d.command("tap " + xy);
		d.command("wait " + seconds);
	}

	/** The intent lines printed so far. */
	static String intents(Device d) {
		return d.log.toString().replaceAll("(?m)^(?!intent ).*\n", "");
	}

	/** Title -> extras -> more games. The canvas shows at screen px = canvas x, py = 85 + canvas y. */
	static void toMoreGames(Device d) {
		tap(d, "241 237", 3);
		tap(d, "236 206", 3);
	}

	@Test
	public void servedAdOnTitleOpensItsUrl() throws Exception {
		StubAdServer.start();
		Device d = new Device(480, 320, 160).start();
		d.runFor(5);
		// extras and back: the title fades up again with the fetched ads
		tap(d, "241 237", 3);
		tap(d, "26 25", 3.5);
		tap(d, "240 290", 0.5);
		assertTrue(d.log.toString(), intents(d).matches(TITLE_AD));
	}

	@Test
	public void moreGamesShowsServedCanvas() throws Exception {
		StubAdServer.start();
		Device d = new Device(480, 320, 160).start();
		d.runFor(5);
		toMoreGames(d);
		// moonmaze's region: canvas x 245..470, y 10..115
		tap(d, "357 147", 0.5);
		assertEquals(d.log.toString(), SITE + "games/moonmaze.html\n", intents(d));
	}

	@Test
	public void serverDownShowsDefaultBannerAndBundledCanvas() {
		Device d = new Device(480, 320, 160).start();
		d.runFor(5);
		// the default banner takes no tap
		tap(d, "240 290", 0.5);
		toMoreGames(d);
		// the bundled canvas's first region: x 20..230, y 70..210
		tap(d, "125 225", 0.5);
		assertEquals(d.log.toString(), SITE + "\n", intents(d));
	}

	@Test
	public void savedAdsShowAfterRestart() throws Exception {
		StubAdServer.start();
		Device d = new Device(480, 320, 160).start();
		d.runFor(5);
		toMoreGames(d);
		StubAdServer.stop();
		d.restart();
		d.runFor(5);
		tap(d, "240 290", 0.5);
		toMoreGames(d);
		// starhopper's region: canvas x 10..235, y 10..115
		tap(d, "122 147", 0.5);
		assertTrue(d.log.toString(), intents(d).matches(TITLE_AD + SITE + "games/starhopper.html\n"));
	}
}
