package com.zalvebex.log;

import android.util.Log;

/**
 * The Fuse code's log: verbose and debug lines go to the Android log under the caller's tag.
 */
public class FuseLog {
	public static void v(String tag, String message) {
		Log.v(tag, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}
}
