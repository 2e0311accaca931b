/*
 * Stand-in for the Facebook SDK's com.facebook.SessionState: the states of a sign-in session.
 */
package com.facebook;

public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENING,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED
}
