/*
 * Stand-in for the Facebook SDK's com.facebook.Settings: here only the SDK's version.
 */
package com.facebook;

public final class Settings {
	private Settings()
	{
	}

	public static String getSdkVersion()
	{
		return "3 (stand-in)";
	}
}
