package com.obrevex.library.scorekeeper;

/** Simple class to keep track of the score.
 * The scorekeeper can notify a delegate every time the score changes, pass
 * it as the parameter.  The delegate needs to be set via the setDelegate method.
 */
public class ScoreKeeper {
	protected int score;
	protected ScoreKeeperDelegate delegate;
	
	public ScoreKeeper()
	{
		score = 0;
		delegate = null;
	}
	
	/** Sets the score to the specified value. */
	public void setScore(int inscore)
	{
		score = inscore;
		
		// The delegate is optional; without one the score still changes. When one is set it is
		// called on every set, even when the new value equals the old one.
		if (delegate != null)
		{
			delegate.scoreChanged(score);
		}
	}
	
	/** Adds the specified value to the current score. */
	public void addToScore(int inscore)
	{
		// A negative value lowers the score; int overflow wraps around silently.
		score += inscore;
		if (delegate != null)
		{
			delegate.scoreChanged(score);
		}
	}
	
	/** Gets the score. */
	public int getScore()
	{
		return score;
	}
	
	/** Sets the delegate to receive score changes. */
	public void setDelegate(ScoreKeeperDelegate indelegate)
	{
		delegate = indelegate;
	}

}
