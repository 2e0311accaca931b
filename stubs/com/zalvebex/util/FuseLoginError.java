/*
 * Stand-in for the Fuse client's FuseLoginError (the Fuse SDK is not served): why a session could
 * not start.
 */
package com.zalvebex.util;

public enum FuseLoginError {
	NO_API_KEY
}
