package com.obrevex.spacecarom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameControllerTest {
	@Test
	public void aFlagMissingFromTheSavedStateIsOff() {
		GameController game = GameController.sharedGameController();
		game.fromString("GameState high_score 40 resumable use_classic_background damage_recharge never_show_rate_alert\n");
		assertTrue(game.resumable && game.useClassicBackground && game.getDamageRecharge() && game.neverShowRateAlert);
		game.fromString("GameState max_starting_level 3\n");
		assertFalse(game.resumable || game.useClassicBackground || game.getDamageRecharge() || game.neverShowRateAlert);
		assertEquals(40, game.highScore); // numbers missing keep their values
		assertEquals(3, game.maxStartingLevel);
		// a recharge switched on in settings since the last restore survives one restore without the token
		game.setDamageRecharge(true);
		game.fromString("GameState\n");
		assertTrue(game.getDamageRecharge());
		game.fromString("GameState\n");
		assertFalse(game.getDamageRecharge());
	}
}
