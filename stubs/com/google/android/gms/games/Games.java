/*
 * Stand-in for Play Games' Games entry point and its Players API. The server's side
 * (achievements, scores) is kept by the Achievements and Leaderboards stand-ins; their screens
 * are GamesScreen.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.List;

public final class Games
{
	public static final class PlayersApi
	{
		public Player getCurrentPlayer(GoogleApiClient client)
		{
			String accountName = client.getAccountName();
			return accountName == null ? null : new Player(accountName);
		}
	}

	public static final PlayersApi Players = new PlayersApi();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static String getCurrentAccountName(GoogleApiClient client)
	{
		return client.getAccountName();
	}

	/** The stand-in's own: an intent for the screen that shows the title and the lines. */
	public static Intent screenIntent(GoogleApiClient client, String title, List<String> lines)
	{
		return new Intent(client.getContext(), GamesScreen.class)
			.putExtra(GamesScreen.EXTRA_TITLE, title)
			.putExtra(GamesScreen.EXTRA_TEXT, TextUtils.join("\n", lines));
	}
}
