/*
 * Stand-in for the AdColony SDK's entry point (AdColony is not served). configure makes the given
 * zones available and, as a network answer would, later on the main thread tells the availability
 * listeners of each zone. Ads here show over no activity, so resume has nothing to do.
 */
package com.zalvebex.ac;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdColony {
	private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<AdColonyAdAvailabilityListener>();
	static String[] zones = new String[0];

	public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds) {
		zones = zoneIds;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(listeners)) {
					for (String zone : zoneIds) {
						listener.onAdColonyAdAvailabilityChange(true, zone);
					}
				}
			}
		});
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		listeners.add(listener);
	}

	public static void resume(Activity activity) {
	}
}
