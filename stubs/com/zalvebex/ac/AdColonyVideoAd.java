/*
 * Stand-in for the AdColony SDK's AdColonyVideoAd (AdColony is not served). It is ready once
 * AdColony is configured with a zone; show reports the start, then the finished attempt.
 */
package com.zalvebex.ac;

public class AdColonyVideoAd extends AdColonyAd {
	private AdColonyAdListener listener;

	public AdColonyVideoAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public boolean isReady() {
		return AdColony.zones.length > 0;
	}

	public void show() {
		shown = isReady();
		if (shown) {
			listener.onAdColonyAdStarted(this);
		}
		listener.onAdColonyAdAttemptFinished(this);
	}
}
