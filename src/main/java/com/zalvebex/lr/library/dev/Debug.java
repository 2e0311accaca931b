package com.zalvebex.lr.library.dev;

import android.util.Log;

/**
 * The ad config library's log, to Android's log.
 */
public final class Debug
{
	private static final String TAG = "LR";

	private Debug()
	{
	}

	public static void v(final String message)
	{
		Log.v(TAG, message);
	}

	public static void w(final String message)
	{
		Log.w(TAG, message);
	}
}
