/*
 * Platform hooks that GameController calls to save state and open outside screens.
 */
package com.obrevex.spacecarom;

public interface GameStateSaver {
	public void loadGameState();
	public void saveGameState();
	public void displayWebsite();
	public void displayUserGuide();
	public void displayAppInMarket();
	public void displayRateGameAlert();
}
