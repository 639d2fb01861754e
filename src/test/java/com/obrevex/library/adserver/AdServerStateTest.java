/*
 * Tests how AdServerState parses the bundled SpaceCarom ad list, keeps its contents through
 * toString and fromString, and picks a random ad by weight. The list holds two ads and one canvas
 * with three regions. The canvas counts as the third ad image, after the images of the two ads.
 */
package com.obrevex.library.adserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AdServerStateTest {
	/**
	 * The path is relative to the working directory, so these tests must run from the folder that
	 * holds stubs/adserver.
	 */
	static String list() throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/adserver/FAAS/AdsSpaceCarom-android-reg.txt")), "UTF-8");
	}

	@Test
	public void parsesTheListAndKeepsItThroughToString() throws Exception {
		AdServerState state = new AdServerState("SpaceCarom");
		// The timestamp line goes in front of the list so that a single fromString call reads
		// both, and getTimestamp then returns 1234.
		state.fromString("timestamp 1234\n" + list());
		assertEquals(1234, state.getTimestamp());
		assertEquals(2, state.numAds());
		Ad ad = state.getAd(0);
		assertEquals("starhopper-reg.png StarHopper http://www.game-site.example/starhopper.html 3 3355",
				ad.filename + " " + ad.appName + " " + ad.url + " " + ad.weight + " " + ad.size);
		assertEquals("moonmaze-reg.png", state.getAd(1).filename);
		AdCanvas canvas = state.canvas;
		assertEquals("more-games-canvas.png 7369 480 235 3", canvas.filename + " " + canvas.size + " "
				+ canvas.width + " " + canvas.height + " " + canvas.regions.size());
		AdRegion region = canvas.regions.get(1);
		assertEquals("http://www.game-site.example/games/moonmaze.html 245 10 225 105",
				region.url + " " + region.x + " " + region.y + " " + region.width + " " + region.height);
		assertEquals(3, state.numAdImages());
		assertSame(canvas, state.getAdImage(2));
		// what AdServer saves in AdServerState.txt comes back the same
		AdServerState restored = new AdServerState("SpaceCarom");
		restored.fromString(state.toString());
		// Comparing the two strings checks that a second parse of the saved text loses or reorders
		// nothing, not just that the first parse worked.
		assertEquals(state.toString(), restored.toString());
		assertEquals(1234, restored.getTimestamp());
	}

	@Test
	public void keepsAnAdsExtraSizeThroughToString() {
		AdServerState state = new AdServerState("SpaceCarom");
		// extra_filename and extra_size follow the ad's own fields on the same line, and both must
		// survive the round trip.
		state.fromString("Ad filename a.png app_name StarHopper url http://x weight 1 size 5 extra_filename a.txt extra_size 7\n");
		AdServerState restored = new AdServerState("SpaceCarom");
		restored.fromString(state.toString());
		assertEquals("a.txt 7", restored.getAd(0).extra.filename + " " + restored.getAd(0).extra.size);
	}

	@Test
	public void picksByWeightAndNeverThisGamesOwnAd() throws Exception {
		AdServerState state = new AdServerState("SpaceCarom");
		// no ads: an empty one, which the title shows as the default banner
		assertEquals("", state.getRandomAd().filename);
		state.fromString(list());
		Map<String, Integer> picks = new HashMap<String, Integer>();
		// Over 4000 picks with weights 3 and 1, StarHopper should come up about 3000 times; the
		// 2700..3300 window allows for chance, and only two names may appear at all.
		for (int i = 0; i < 4000; ++i) picks.merge(state.getRandomAd().appName, 1, Integer::sum);
		// StarHopper weighs 3, MoonMaze 1, SpaceCarom (100) is this game
		assertEquals(picks.toString(), 2, picks.size());
		assertTrue(picks.toString(), picks.get("StarHopper") > 2700 && picks.get("StarHopper") < 3300);
	}
}
