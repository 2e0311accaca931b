/*
 * Shows AdColony video ads behind the shared ad-provider interface. Settings updates store the id,
 * zones and activity, and loadAd uses them to configure the SDK once. A video ad object is created
 * lazily, and its lifecycle callbacks are forwarded to the inherited listener. When an attempt
 * finishes, the ad is dropped so that the next check builds a fresh one.
 */
package com.zalvebex.ads.providers;

import android.app.Activity;

import com.zalvebex.ac.AdColony;
import com.zalvebex.ac.AdColonyAd;
import com.zalvebex.ac.AdColonyAdAvailabilityListener;
import com.zalvebex.ac.AdColonyAdListener;
import com.zalvebex.ac.AdColonyVideoAd;
import com.zalvebex.ads.AdManager;
import com.zalvebex.log.FuseLog;

public class AdColonyAdProvider extends AdProvider implements AdColonyAdAvailabilityListener, AdColonyAdListener {
	private static final String TAG = "AdColonyAdProvider";
	
	public final static String name = "AdColony";
	
	private boolean initialized = false;
	String adColonyId;
	String adColonyZones;
	Activity lastActivity;
	
	AdColonyVideoAd ad;
	
	@Override
	public void onSettingsUpdated(AdManager.Settings settings) {
		
		if (settings == null) return;
		
		if (settings.adColonyId != null) {
			adColonyId = settings.adColonyId;
		}
		
		if (settings.adColonyZones != null) {
			adColonyZones = settings.adColonyZones;
		}

		// The activity is recorded only when it changes, and the SDK is resumed with it if already
		// configured.
		if (settings.activity != null && settings.activity != lastActivity) {
			lastActivity = settings.activity;
			if (initialized) {
				AdColony.resume(lastActivity);
			}
		}
		FuseLog.v(TAG, "This is the ID " +settings.adColonyId +" and this is the zone " +settings.adColonyZones);
		
		// Once initialized, every update that carries an activity resumes the SDK with it.
		if (initialized && settings.activity != null) {
			AdColony.resume(settings.activity);
		}
	}

	@Override
	public boolean loadAd() {
		// Configuration needs a non-empty id and zones plus a known activity; otherwise false is
		// returned and a later call can try again.
		if (!initialized) {
			if (adColonyId != null && adColonyId.length() > 0 && 
					adColonyZones != null && adColonyZones.length() > 0 &&
					lastActivity != null) {
				
				initialized = true;
				AdColony.configure(lastActivity, "store:google", adColonyId, adColonyZones);
				AdColony.addAdAvailabilityListener(this);
				
			} else {
				return false;
			}
		
		} 
		
		return true;
	}
	
	public void prepareAd(boolean refresh) {
		// An existing ad is reused unless refresh is true, and none is created before
		// configuration.
		if (initialized && (ad == null || refresh)) {
			ad = new AdColonyVideoAd().withListener(this);
		}
	}

	@Override
	public int getId() {
		return 11;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isAdAvailable() {
		prepareAd(false);
		
		return (ad != null) ? ad.isReady() : false;
	}

	@Override
	public boolean displayAd() {
		prepareAd(false);
		
		if (ad != null && ad.isReady()) {
			ad.show();
			return true;
		}
		return false;
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		if (listener != null) {
			// onAdCompleted fires only if the ad was shown, while onAdClosed fires after every
			// attempt.
			if (ad.shown()) {
				listener.onAdCompleted(this);
			}
			listener.onAdClosed(this);
		}
		
		// Clearing the finished ad makes the next isAdAvailable or displayAd create a new one.
		this.ad = null;
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		if (listener != null) {
			listener.onAdDisplayed(this);
		}
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
		if (available && listener != null) {
			listener.onAdAvailable(this);
		}
		
	}
	
	
	
}
