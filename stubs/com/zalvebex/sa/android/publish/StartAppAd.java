/*
 * Stand-in for the StartApp SDK's StartAppAd (StartApp is not served). loadAd receives an ad once
 * the SDK is initialised with an app id, else fails; showAd uses the ad up: it reports it displayed,
 * clicked if the user clicks (userClicks, set by a test or a run), then hidden.
 */
package com.zalvebex.sa.android.publish;

import android.content.Context;

public class StartAppAd implements Ad {
	public static boolean userClicks;

	private boolean ready;

	public StartAppAd(Context context) {
	}

	public void loadAd(AdEventListener listener) {
		ready = StartAppSDK.appId != null && StartAppSDK.appId.length() > 0;
		if (ready) {
			listener.onReceiveAd(this);
		} else {
			listener.onFailedToReceiveAd(this);
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd(AdDisplayListener listener) {
		ready = false;
		listener.adDisplayed(this);
		if (userClicks) {
			listener.adClicked(this);
		}
		listener.adHidden(this);
	}
}
