package com.zalvebex.lr.library.config;

import com.zalvebex.lr.library.dev.Debug;

import java.util.Date;

/**
 * Passes the outcome of a config load to ConfigLoader.
 */
class ConfigLoadCallback extends com.zalvebex.lr.b.a.a.f
{
    final ConfigLoader outer;
	
	ConfigLoadCallback(final ConfigLoader outer)
	{
		this.outer = outer;
	}

	/**
	 * Load succeeded, so hand the response to the loader.
	 */
	@Override
	public void a(final int statusCode, final String response)
	{
		// Elapsed time since outer.configLoadStartTime, so a start at 1000 and a finish at 1250
		// logs 250ms. statusCode is ignored.
		Debug.v("Config load completed in " + (new Date().getTime() - outer.configLoadStartTime) + "ms");
		
		outer.handleConfigResponse(response);
	}

	@Override
	public void a()
	{
	}
	
	/**
	 * Load failed, so let the loader handle the failure.
	 */
	@Override
	public void a(final Throwable error, final String response)
	{
		Debug.w("Config load failed " + (new Date().getTime() - outer.configLoadStartTime) + "ms");
		
		outer.handleConfigLoadFailure();
	}
}
