/* Stand-in for Play Games' LeaderboardScore: a player's score on a leaderboard. */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore
{
	private final Player mHolder;
	private final long mRawScore;

	LeaderboardScore(Player holder, long rawScore)
	{
		mHolder = holder;
		mRawScore = rawScore;
	}

	public Player getScoreHolder()
	{
		return mHolder;
	}

	public long getRawScore()
	{
		return mRawScore;
	}
}
