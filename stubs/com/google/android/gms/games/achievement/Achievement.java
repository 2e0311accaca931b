/* Stand-in for Play Games' Achievement: an achievement's id and its state for the player. */
package com.google.android.gms.games.achievement;

public final class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String mId;
	private final int mState;

	Achievement(String id, int state)
	{
		mId = id;
		mState = state;
	}

	public String getAchievementId()
	{
		return mId;
	}

	public int getState()
	{
		return mState;
	}
}
