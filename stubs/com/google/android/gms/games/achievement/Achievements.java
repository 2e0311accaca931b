/*
 * Stand-in for Play Games' Achievements API and the server's side of it: the game's achievements
 * (its configuration, set by a test or a run) and, for each player, the ones unlocked.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Achievements
{
	public static final class LoadAchievementsResult
	{
		private final AchievementBuffer mAchievements;

		LoadAchievementsResult(AchievementBuffer achievements)
		{
			mAchievements = achievements;
		}

		public Status getStatus()
		{
			return new Status(CommonStatusCodes.SUCCESS);
		}

		public AchievementBuffer getAchievements()
		{
			return mAchievements;
		}
	}

	/** The game's achievement ids, in order: the other side's data. */
	public static List<String> ids = new ArrayList<String>();

	// unlocked achievement ids by player (account name)
	private static final Map<String, Set<String>> sUnlocked = new HashMap<String, Set<String>>();

	public void unlock(GoogleApiClient client, String id)
	{
		unlocked(client).add(id);
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		List<Achievement> achievements = new ArrayList<Achievement>();
		for (String id : ids)
			achievements.add(new Achievement(id, unlocked(client).contains(id) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new AchievementBuffer(achievements)));
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		List<String> lines = new ArrayList<String>();
		for (String id : ids)
			lines.add(id + (unlocked(client).contains(id) ? ": unlocked" : ": locked"));
		return Games.screenIntent(client, "Achievements", lines);
	}

	private static Set<String> unlocked(GoogleApiClient client)
	{
		return sUnlocked.computeIfAbsent(client.getAccountName(), name -> new HashSet<String>());
	}
}
