/*
 * Stand-in for the AdColony SDK's AdColonyAdAvailabilityListener (AdColony is not served).
 */
package com.zalvebex.ac;

public interface AdColonyAdAvailabilityListener {
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
