/*
 * Checks that AdFetcher downloads the ads named in a list from the local test server into a
 * folder. A list whose size field disagrees with the served image is rejected and leaves no image
 * behind, while a matching list is fetched in full. Lists whose filename or extra_filename climbs
 * out of the folder are refused. The server starts inside the test, and stopServer shuts it down
 * and clears its extra files after each run.
 */
package com.obrevex.library.adserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdFetcherTest {
	@After
	public void stopServer() {
		StubAdServer.stop();
	}

	@Test
	public void failsOnWrongSizeAndRefusesNamesOutsideItsFolder() throws Exception {
		StubAdServer.start();
		// Fetched files land in a FAAS folder under the app's files directory, which Robolectric
		// provides; mkdirs creates it before any fetch writes there.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "FAAS");
		dir.mkdirs();
		String ad = "Ad filename starhopper-reg.png app_name StarHopper url http://x weight 1 size ";
		// The two lists differ only in the size field: the served image is 3355 bytes long, so the
		// list claiming 3354 must fail the check.
		StubAdServer.extra.put("/FAAS/wrong.txt", ad + "3354\n");
		StubAdServer.extra.put("/FAAS/right.txt", ad + "3355\n");
		// names that leave the folder, served so that only the refusal stops them
		StubAdServer.extra.put("/FAAS/outside.txt", "Ad filename ../out.png app_name StarHopper url http://x weight 1 size 1\n");
		StubAdServer.extra.put("/FAAS/../out.png", "x");
		StubAdServer.extra.put("/FAAS/extra.txt", ad + "3355 extra_filename ../out.txt\n");
		StubAdServer.extra.put("/FAAS/../out.txt", "x");

		assertFalse(new AdFetcher("SpaceCarom", "wrong.txt", dir).fetchAds());
		assertFalse(new File(dir, "starhopper-reg.png").exists());
		assertTrue(new AdFetcher("SpaceCarom", "right.txt", dir).fetchAds());
		assertEquals(3355, new File(dir, "starhopper-reg.png").length());

		assertFalse(new AdFetcher("SpaceCarom", "outside.txt", dir).fetchAds());
		assertFalse(new AdFetcher("SpaceCarom", "extra.txt", dir).fetchAds());
		// Any file a refused name had written would sit in the folder's parent, so checking that
		// both are absent proves nothing was written outside.
		assertFalse(new File(dir.getParentFile(), "out.png").exists());
		assertFalse(new File(dir.getParentFile(), "out.txt").exists());
	}
}
