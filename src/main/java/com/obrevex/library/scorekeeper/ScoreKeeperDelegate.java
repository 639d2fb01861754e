package com.obrevex.library.scorekeeper;

/** Interface used by delegates of the ScoreKeeper. */
public interface ScoreKeeperDelegate {
	/** Called when the score keeper's score changes. */
	public void scoreChanged(int newscore);
}
