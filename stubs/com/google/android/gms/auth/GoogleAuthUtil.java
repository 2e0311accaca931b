/*
 * Stand-in for Google Play services' GoogleAuthUtil (OAuth tokens for the device's Google account).
 * Google's auth server can't be reached here, so no token is ever granted.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil
{
	public static String getToken(Context context, String accountName, String scope) throws IOException
	{
		throw new IOException("Google's auth server can't be reached for " + accountName + " (" + scope + ")");
	}
}
