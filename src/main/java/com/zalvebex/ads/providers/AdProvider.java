package com.zalvebex.ads.providers;

import com.zalvebex.ads.AdManager;

/**
 * An ad network of the mediation. AdManager hands it the settings, loads it, asks it for an ad and
 * displays through it; what happens to its ads is reported to the listener.
 */
public abstract class AdProvider {

	/**
	 * What a provider reports, with itself as the argument.
	 */
	public interface Listener {
		void onAdAvailable(AdProvider provider);
		void onAdFailedToLoad(AdProvider provider);
		void onAdDisplayed(AdProvider provider);
		void onAdClicked(AdProvider provider);
		void onWillLeaveApp(AdProvider provider);
		void onAdCompleted(AdProvider provider);
		void onAdClosed(AdProvider provider);
	}

	protected Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public abstract void onSettingsUpdated(AdManager.Settings settings);

	/**
	 * Starts loading an ad; false while the settings don't allow it.
	 */
	public abstract boolean loadAd();

	public abstract int getId();

	public abstract String getName();

	public abstract boolean isAdAvailable();

	/**
	 * Shows an ad; false when none could be shown.
	 */
	public abstract boolean displayAd();
}
