/*
 * Stand-in for the Facebook SDK's com.facebook.SessionDefaultAudience: who sees what the app posts.
 */
package com.facebook;

public enum SessionDefaultAudience {
	EVERYONE
}
