package com.zalvebex.ads;

import android.app.Activity;

import com.zalvebex.ads.providers.AdColonyAdProvider;
import com.zalvebex.ads.providers.AdProvider;
import com.zalvebex.ads.providers.StartAppAdProvider;
import com.zalvebex.log.FuseLog;

/**
 * The ad mediation. It holds the providers, hands them the settings, loads them and displays through
 * the first one that has an ad. Their events are passed on to the listener.
 */
public class AdManager implements AdProvider.Listener {
	private static final String TAG = "AdManager";

	/**
	 * The ad networks' keys and the activity ads show over. A null field leaves a provider's value as
	 * it is.
	 */
	public static class Settings {
		public String adColonyId;
		public String adColonyZones;
		public String startAppDeveloperId;
		public String startAppId;
		public Activity activity;
	}

	private final AdProvider[] providers = { new AdColonyAdProvider(), new StartAppAdProvider() };
	private final AdProvider.Listener listener;

	public AdManager(AdProvider.Listener listener) {
		this.listener = listener;
		for (AdProvider provider : providers) {
			provider.setListener(this);
		}
	}

	public void updateSettings(Settings settings) {
		for (AdProvider provider : providers) {
			provider.onSettingsUpdated(settings);
			FuseLog.d(TAG, provider.getName() + " loading: " + provider.loadAd());
		}
	}

	public boolean isAdAvailable() {
		for (AdProvider provider : providers) {
			if (provider.isAdAvailable()) {
				return true;
			}
		}
		return false;
	}

	public boolean displayAd() {
		for (AdProvider provider : providers) {
			if (provider.isAdAvailable()) {
				FuseLog.d(TAG, "Displaying through " + provider.getName());
				return provider.displayAd();
			}
		}
		return false;
	}

	@Override
	public void onAdAvailable(AdProvider provider) {
		listener.onAdAvailable(provider);
	}

	@Override
	public void onAdFailedToLoad(AdProvider provider) {
		listener.onAdFailedToLoad(provider);
	}

	@Override
	public void onAdDisplayed(AdProvider provider) {
		listener.onAdDisplayed(provider);
	}

	@Override
	public void onAdClicked(AdProvider provider) {
		listener.onAdClicked(provider);
	}

	@Override
	public void onWillLeaveApp(AdProvider provider) {
		listener.onWillLeaveApp(provider);
	}

	@Override
	public void onAdCompleted(AdProvider provider) {
		listener.onAdCompleted(provider);
	}

	@Override
	public void onAdClosed(AdProvider provider) {
		listener.onAdClosed(provider);
	}
}
