/*
 * Stand-in for the Supersonic ads SDK's com.supersonicads.sdk.utils.Logger, which is not served.
 * Once logging is enabled with a debug mode, the stand-in's events go to the Android log.
 */
package com.supersonicads.sdk.utils;

import android.util.Log;

public class Logger
{
	private static int sMode;

	public static void enableLogging (int mode)
	{
		sMode = mode;
	}

	public static void i (String tag, String message)
	{
		if (sMode > 0)
			Log.i (tag, message);
	}
}
