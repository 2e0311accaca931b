/*
 * Stand-in for com.zalvebex.lr.b.a.a.f, the obfuscated name under which the ad config loader
 * knows the async HTTP client's response handler: a thin subclass of android-async-http's
 * AsyncHttpResponseHandler whose onSuccess, onFailure and onFinish call a(int, String),
 * a(Throwable, String) and a().
 */
package com.zalvebex.lr.b.a.a;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class f extends AsyncHttpResponseHandler
{
	public abstract void a(int statusCode, String response);

	public abstract void a(Throwable error, String response);

	public abstract void a();

	@Override
	public void onSuccess(int statusCode, String content)
	{
		a(statusCode, content);
	}

	@Override
	public void onFailure(Throwable error, String content)
	{
		a(error, content);
	}

	@Override
	public void onFinish()
	{
		a();
	}
}
