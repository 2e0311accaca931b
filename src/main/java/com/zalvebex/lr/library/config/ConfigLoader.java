package com.zalvebex.lr.library.config;

import com.loopj.android.http.AsyncHttpClient;

import java.util.Date;

/**
 * Loads the ad configuration from the address it is given. A response becomes the configuration;
 * a failed load keeps the one it had.
 */
public class ConfigLoader
{
	private final AsyncHttpClient client = new AsyncHttpClient();
	long configLoadStartTime;
	private String configuration;

	public void load(final String address)
	{
		configLoadStartTime = new Date().getTime();
		client.get(address, new ConfigLoadCallback(this));
	}

	public String getConfiguration()
	{
		return configuration;
	}

	void handleConfigResponse(final String response)
	{
		configuration = response;
	}

	void handleConfigLoadFailure()
	{
		com.zalvebex.lr.library.dev.Debug.w("Config kept: " + configuration);
	}
}
