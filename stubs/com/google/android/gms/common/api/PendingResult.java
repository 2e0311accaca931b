/*
 * Stand-in for Google Play services' PendingResult: the result of a call to the games server,
 * handed to its callback on the main thread, as the real one does.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R>
{
	private final R mResult;

	public PendingResult(R result)
	{
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<R> callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(mResult));
	}
}
