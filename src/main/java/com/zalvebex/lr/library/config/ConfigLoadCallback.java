package com.zalvebex.lr.library.config;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvebex.lr.library.dev.Debug;

import java.util.Date;

/**
 * Passes the outcome of a config load to ConfigLoader.
 */
class ConfigLoadCallback extends AsyncHttpResponseHandler
{
    final ConfigLoader loader;
	
	ConfigLoadCallback(final ConfigLoader loader)
	{
		this.loader = loader;
	}

	/**
	 * Load succeeded, so hand the response to the loader.
	 */
	@Override
	public void onSuccess(final int statusCode, final String response)
	{
		// Elapsed time since loader.configLoadStartTime, so a start at 1000 and a finish at 1250
		// logs 250ms. statusCode is ignored.
		Debug.v("Config load completed in " + (new Date().getTime() - loader.configLoadStartTime) + "ms");
		
		loader.handleConfigResponse(response);
	}

	@Override
	public void onFinish()
	{
	}
	
	/**
	 * Load failed, so let the loader handle the failure.
	 */
	@Override
	public void onFailure(final Throwable error, final String response)
	{
		Debug.w("Config load failed " + (new Date().getTime() - loader.configLoadStartTime) + "ms");
		
		loader.handleConfigLoadFailure();
	}
}
