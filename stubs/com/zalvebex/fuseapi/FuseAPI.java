/*
 * Stand-in for the Fuse service's client, FuseAPI (the Fuse SDK is not served). A session answers
 * at once with its start and the game configuration, the Fuse dashboard's key/values, which a test
 * or a run sets in gameConfiguration. Its ad-network keys (adColonyId, adColonyZones,
 * startAppDeveloperId, startAppId), with the session's activity, are the settings of the session's
 * AdManager, which checks and shows ads; their events come back to the callback. What the game
 * registers (purchases, events, levels, currencies, logins) is recorded in order in recorded;
 * notifications that a test or a run adds to notifications are shown by displayNotifications.
 */
package com.zalvebex.fuseapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.zalvebex.ads.AdManager;
import com.zalvebex.ads.providers.AdProvider;
import com.zalvebex.util.FuseAdCallback;
import com.zalvebex.util.FuseEvent;
import com.zalvebex.util.FuseLoginError;
import com.zalvebex.util.VerifiedPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FuseAPI {
	/** The account type that facebookLogin answers with. */
	public static final int ACCOUNT_FACEBOOK = 1;

	public static final HashMap<String, String> gameConfiguration = new HashMap<String, String>();
	public static final List<String> notifications = new ArrayList<String>();
	public static final List<String> recorded = new ArrayList<String>();

	private static AdManager adManager;
	private static FuseAdCallback callback;

	public static String libraryVersion() {
		return "stand-in";
	}

	public static void startSession(String apiKey, Activity activity, Context context, FuseAdCallback listener) {
		callback = listener;
		if (apiKey == null || apiKey.length() == 0) {
			listener.sessionLoginError(FuseLoginError.NO_API_KEY);
			return;
		}
		recorded.add("startSession " + apiKey);
		if (adManager == null) {
			adManager = new AdManager(new AdEvents());
		}
		AdManager.Settings settings = new AdManager.Settings();
		settings.adColonyId = gameConfiguration.get("adColonyId");
		settings.adColonyZones = gameConfiguration.get("adColonyZones");
		settings.startAppDeveloperId = gameConfiguration.get("startAppDeveloperId");
		settings.startAppId = gameConfiguration.get("startAppId");
		settings.activity = activity;
		adManager.updateSettings(settings);
		listener.sessionStartReceived();
		listener.gameConfigurationReceived();
	}

	public static void resumeSession(Activity activity, FuseAdCallback listener) {
		callback = listener;
		if (adManager != null) {
			AdManager.Settings settings = new AdManager.Settings();
			settings.activity = activity;
			adManager.updateSettings(settings);
		}
	}

	public static void suspendSession() {
		// nothing runs in the background here
	}

	public static void endSession() {
		recorded.add("endSession");
		adManager = null;
	}

	public static HashMap<String, String> getGameConfiguration() {
		return new HashMap<String, String>(gameConfiguration);
	}

	public static void checkAdAvailable(String zone, FuseAdCallback listener) {
		boolean available = adManager != null && adManager.isAdAvailable();
		listener.adAvailabilityResponse(available ? 1 : 0, 0);
	}

	public static void displayAd(String zone, FuseAdCallback listener) {
		callback = listener;
		if (adManager == null || !adManager.displayAd()) {
			listener.adFailedToLoad();
		}
	}

	public static void displayNotifications(AlertDialog.Builder builder) {
		if (!notifications.isEmpty()) {
			builder.setMessage(TextUtils.join("\n", notifications)).setPositiveButton(android.R.string.ok, null).show();
			notifications.clear();
		}
	}

	public static void registerInAppPurchase(VerifiedPurchase purchase, float price, String currency, FuseAdCallback listener) {
		recorded.add("purchase " + purchase.purchaseState + " " + purchase.productId + " " + purchase.orderId + " " + price + " " + currency);
	}

	public static FuseEvent registerEvent(String name, String paramName, String paramValue, HashMap<String, Number> variables) {
		if (name == null || name.length() == 0) {
			return FuseEvent.FUSE_EVENT_NULL_PARAMETER;
		}
		recorded.add("event " + name + " " + paramName + "=" + paramValue + " " + variables);
		return FuseEvent.FUSE_EVENT_OK;
	}

	public static void registerLevel(int level) {
		recorded.add("level " + level);
	}

	public static void registerCurrency(int type, int balance) {
		recorded.add("currency " + type + " " + balance);
	}

	public static void facebookLogin(String userId, String name, String accessToken, FuseAdCallback listener) {
		recorded.add("facebookLogin " + userId + " " + name);
		listener.accountLoginComplete(ACCOUNT_FACEBOOK, userId);
	}

	/** The session's ad events, passed to the callback last handed in. */
	private static class AdEvents implements AdProvider.Listener {
		public void onAdAvailable(AdProvider provider) {
		}

		public void onAdFailedToLoad(AdProvider provider) {
			callback.adFailedToLoad();
		}

		public void onAdDisplayed(AdProvider provider) {
			callback.adDisplayed();
		}

		public void onAdClicked(AdProvider provider) {
			callback.adClicked();
		}

		public void onWillLeaveApp(AdProvider provider) {
			callback.adWillLeaveApp();
		}

		public void onAdCompleted(AdProvider provider) {
		}

		public void onAdClosed(AdProvider provider) {
			callback.adWillClose();
		}
	}
}
