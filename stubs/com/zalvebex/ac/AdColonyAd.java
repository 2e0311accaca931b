/*
 * Stand-in for the AdColony SDK's AdColonyAd (AdColony is not served): an ad, which knows whether
 * its last attempt was shown.
 */
package com.zalvebex.ac;

public abstract class AdColonyAd {
	boolean shown;

	public boolean shown() {
		return shown;
	}
}
