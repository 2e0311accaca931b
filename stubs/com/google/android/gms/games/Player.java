/*
 * Stand-in for Play Games' Player. A player here is a Google account: its name is the player id,
 * the part before '@' the display name; every player has an icon (a placeholder, see ImageManager).
 */
package com.google.android.gms.games;

import android.net.Uri;

public final class Player
{
	private final String mAccountName;

	public Player(String accountName)
	{
		mAccountName = accountName;
	}

	public String getPlayerId()
	{
		return mAccountName;
	}

	public String getDisplayName()
	{
		return mAccountName.split("@")[0];
	}

	public boolean hasIconImage()
	{
		return true;
	}

	public Uri getIconImageUri()
	{
		return Uri.parse("content://com.google.android.gms.games/icons/" + Uri.encode(mAccountName));
	}

	/** Players never change here, so the frozen copy is the player itself. */
	public Player freeze()
	{
		return this;
	}
}
