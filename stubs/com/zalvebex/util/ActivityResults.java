/*
 * Stand-in for the Fuse client's ActivityResults (the Fuse SDK is not served): what a Fuse screen
 * started for result hands back as its data.
 */
package com.zalvebex.util;

public enum ActivityResults {
	AD_DISPLAYED,
	AD_CLICKED,
	MORE_GAMES_DISPLAYED
}
