/*
 * Stand-in for the Supersonic ads SDK's publisher agent (com.supersonicads.sdk.SSAPublisher), which
 * is not served. Plain: it plays no video. The campaign is the ad network's data, set by a test or a
 * run: the credits that each of its ad units gives for one view, in the order they are shown.
 * initRewardedVideo answers its listener at once; showRewardedVideo plays the next ad on the main
 * looper (credited, then closed), or answers that no ad is left.
 */
package com.supersonicads.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;
import com.supersonicads.sdk.utils.Logger;

import java.util.Map;

public class SSAPublisher
{
	/** Credits for one view of each ad unit of the network's campaign. */
	public static int[] campaign = {};

	/** The listener of initRewardedVideo, which the network also credits outside a show. */
	public OnRewardedVideoListener listener;
	/** The activity between onResume and onPause. */
	public Activity activity;
	private int[] mAds = {};
	private int mNext;

	SSAPublisher ()
	{
	}

	public void initRewardedVideo (String applicationKey, String applicationUserId, Map<String, String> extraParameters, OnRewardedVideoListener listener)
	{
		Logger.i ("SSAPublisher", "initRewardedVideo " + applicationUserId + " " + extraParameters);
		this.listener = listener;
		if (TextUtils.isEmpty (applicationKey) || TextUtils.isEmpty (applicationUserId)) {
			listener.onRVInitFail (TextUtils.isEmpty (applicationKey) ? "empty application key" : "empty application user id");
			return;
		}
		mAds = campaign.clone ();
		mNext = 0;
		int total = 0;
		for (int credits : mAds)
			total += credits;
		listener.onRVInitSuccess (new AdUnitsReady (String.valueOf (mAds.length), String.valueOf (total), String.valueOf (mAds.length > 0 ? mAds [0] : 0)));
	}

	public void showRewardedVideo ()
	{
		final OnRewardedVideoListener shown = listener;
		if (mNext == mAds.length) {
			shown.onRVNoMoreOffers ();
			return;
		}
		final int credits = mAds [mNext++];
		Logger.i ("SSAPublisher", "showRewardedVideo credits=" + credits);
		new Handler (Looper.getMainLooper ()).post (new Runnable () {
			public void run ()
			{
				shown.onRVAdCredited (credits);
				shown.onRVAdClosed ();
			}
		});
	}

	public void onResume (Activity activity)
	{
		this.activity = activity;
	}

	public void onPause (Activity activity)
	{
		this.activity = null;
	}

	public void release (Context context)
	{
		listener = null;
		activity = null;
		synchronized (SSAFactory.class) {
			if (SSAFactory.sPublisher == this)
				SSAFactory.sPublisher = null;
		}
	}
}
