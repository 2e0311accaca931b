/*
 * Stand-in for the StartApp SDK's AdEventListener (StartApp is not served): how a load ends.
 */
package com.zalvebex.sa.android.publish;

public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
