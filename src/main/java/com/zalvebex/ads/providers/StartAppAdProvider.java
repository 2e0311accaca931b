/*
 * Shows StartApp ads behind the shared ad-provider interface. Settings updates store the developer
 * id, app id and activity. loadAd uses them to initialise the SDK once and to request an ad on a
 * single reused StartAppAd. The SDK's load and display events are forwarded to the inherited
 * listener.
 */
package com.zalvebex.ads.providers;

import android.app.Activity;

import com.zalvebex.ads.AdManager;
import com.zalvebex.log.FuseLog;
import com.zalvebex.sa.android.publish.Ad;
import com.zalvebex.sa.android.publish.AdDisplayListener;
import com.zalvebex.sa.android.publish.AdEventListener;
import com.zalvebex.sa.android.publish.StartAppAd;
import com.zalvebex.sa.android.publish.StartAppSDK;

public class StartAppAdProvider extends AdProvider implements AdDisplayListener, AdEventListener {

	private static final String TAG = "StartAppAdProvider";
	
	public final static String name = "StartApp";

	/**
	 * The developer id used to initialise Start App.
	 */
	private String devId;

	/**
	 * The app id used to initialise Start App.
	 */
	private String appId;

	/**
	 * The activity used to initialise Start App.
	 */
	private Activity activity;
	
	/**
	 * Flag to identify initialisation.
	 */
	private boolean initialized = false;
	
	/**
	 * Current ad object.
	 */
	private StartAppAd startAppAd;
	
	@Override
	public void onSettingsUpdated(AdManager.Settings settings) {
		FuseLog.d(TAG, "Updating settings");
		
		if (settings.startAppDeveloperId != null) {
			devId = settings.startAppDeveloperId;
		}
		
		if (settings.startAppId != null) {
			appId = settings.startAppId;
		}
		
		if (settings.activity != null) {
			activity = settings.activity;
		}
	}
	
	@Override
	public boolean loadAd() {
		// The return value reports only whether ids and activity are present. The load result
		// comes later through onReceiveAd or onFailedToReceiveAd.
		boolean configured = (devId != null && appId != null && activity != null);
		
		if (configured) {
			// The SDK is initialised once, and the same StartAppAd serves every later load
			// request.
			if (!initialized) {
				StartAppSDK.init(activity, devId, appId, false);
				initialized = true;
			}
			
			if (startAppAd == null) {
				startAppAd = new StartAppAd(activity);
			}
			
			startAppAd.loadAd(this);
		}
		
		return configured;

	}
	
	@Override
	public int getId() {
		return 19;
	}

	@Override
	public String getName() {
		return name;
	}

	public StartAppAd getAd() {
		return startAppAd;
	}
	
	@Override
	public boolean displayAd() {
		if (!isAdAvailable()) {
			return false;
		}
		else {
			// Passing this as the display listener routes adDisplayed, adClicked and adHidden back
			// to the provider's listener.
			startAppAd.showAd(this);
			return true;
		}
	}

	@Override
	public boolean isAdAvailable() {
		if (startAppAd == null) {
			return false;
		}
		else {
			return startAppAd.isReady();
		}
	}
	
	@Override
	public void onFailedToReceiveAd(Ad arg0) {
		FuseLog.d(TAG, "Failed to load a Start App Ad");
		listener.onAdFailedToLoad(this);
	}

	@Override
	public void onReceiveAd(Ad arg0) {
		listener.onAdAvailable(this);
	}

	@Override
	public void adClicked(Ad arg0) {
		// A click is reported both as a click and as leaving the app.
		listener.onAdClicked(this);
		listener.onWillLeaveApp(this);
	}

	@Override
	public void adDisplayed(Ad arg0) {
		listener.onAdDisplayed(this);
	}

	@Override
	public void adHidden(Ad arg0) {
		listener.onAdClosed(this);
	}
}
