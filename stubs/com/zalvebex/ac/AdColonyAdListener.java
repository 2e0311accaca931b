/*
 * Stand-in for the AdColony SDK's AdColonyAdListener (AdColony is not served).
 */
package com.zalvebex.ac;

public interface AdColonyAdListener {
	void onAdColonyAdStarted(AdColonyAd ad);

	void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
