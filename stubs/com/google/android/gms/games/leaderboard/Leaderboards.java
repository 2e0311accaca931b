/*
 * Stand-in for Play Games' Leaderboards API and the server's side of it: each player's best
 * (highest) submitted score on each leaderboard. It keeps no dates, so every load is all-time,
 * and every player here is in the social collection.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards
{
	public static final class LoadScoresResult
	{
		private final LeaderboardScoreBuffer mScores;

		LoadScoresResult(LeaderboardScoreBuffer scores)
		{
			mScores = scores;
		}

		public Status getStatus()
		{
			// This stub always reports success, unlike Play Games, where a load can end with a
			// failure status code instead.
			return new Status(CommonStatusCodes.SUCCESS);
		}

		public LeaderboardScoreBuffer getScores()
		{
			return mScores;
		}
	}

	// best score by player (account name), by leaderboard id
	private static final Map<String, Map<String, Long>> sScores = new LinkedHashMap<String, Map<String, Long>>();

	public void submitScore(GoogleApiClient client, String leaderboardId, long score)
	{
		// This stub always keeps the highest score; on Play Games each leaderboard's score order
		// decides the best, which there can be the lowest.
		sScores.computeIfAbsent(leaderboardId, id -> new HashMap<String, Long>()).merge(client.getAccountName(), score, Math::max);
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults)
	{
		return new PendingResult<LoadScoresResult>(new LoadScoresResult(new LeaderboardScoreBuffer(top(leaderboardId, maxResults))));
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, Map<String, Long>> board : sScores.entrySet())
			lines.add(board.getKey() + ": " + board.getValue().size() + " players");
		return Games.screenIntent(client, "Leaderboards", lines);
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		List<String> lines = new ArrayList<String>();
		for (LeaderboardScore score : top(leaderboardId, 25))
			lines.add((lines.size() + 1) + ". " + score.getScoreHolder().getDisplayName() + " " + score.getRawScore());
		return Games.screenIntent(client, leaderboardId, lines);
	}

	private static List<LeaderboardScore> top(String leaderboardId, int maxResults)
	{
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		for (Map.Entry<String, Long> entry : sScores.getOrDefault(leaderboardId, new HashMap<String, Long>()).entrySet())
			scores.add(new LeaderboardScore(new Player(entry.getKey()), entry.getValue()));
		// Highest first in this stub, whatever order the leaderboard is set to; Play Games ranks a
		// lower-is-better leaderboard lowest first.
		scores.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
		return scores.subList(0, Math.min(maxResults, scores.size()));
	}
}
