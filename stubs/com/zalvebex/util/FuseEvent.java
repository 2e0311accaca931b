/*
 * Stand-in for the Fuse client's FuseEvent (the Fuse SDK is not served): what registering an
 * analytics event returns.
 */
package com.zalvebex.util;

public enum FuseEvent {
	FUSE_EVENT_OK,
	FUSE_EVENT_NULL_PARAMETER
}
