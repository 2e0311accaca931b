/*
 * Stand-in for the StartApp SDK's entry point (StartApp is not served): init keeps the app id that
 * ads are loaded for.
 */
package com.zalvebex.sa.android.publish;

import android.app.Activity;

public class StartAppSDK {
	static String appId;

	public static void init(Activity activity, String developerId, String appId, boolean option) {
		StartAppSDK.appId = appId;
	}
}
