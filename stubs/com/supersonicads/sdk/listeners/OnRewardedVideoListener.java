/*
 * Stand-in for the Supersonic ads SDK's rewarded-video listener
 * (com.supersonicads.sdk.listeners.OnRewardedVideoListener), which is not served.
 */
package com.supersonicads.sdk.listeners;

import com.supersonicads.sdk.data.AdUnitsReady;

public interface OnRewardedVideoListener
{
	void onRVInitFail (String description);
	void onRVInitSuccess (AdUnitsReady adUnitsReady);
	void onRVAdCredited (int receivedCredits);
	void onRVAdClosed ();
	void onRVGeneric (String eventName, String eventParams);
	void onRVNoMoreOffers ();
}
