/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookException (the served SDKs don't compile
 * with this code): the error that the SDK hands to its completion listeners.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message)
	{
		super(message);
	}
}
