/*
 * Stand-in for the StartApp SDK's AdDisplayListener (StartApp is not served): what a shown ad does.
 */
package com.zalvebex.sa.android.publish;

public interface AdDisplayListener {
	void adDisplayed(Ad ad);

	void adClicked(Ad ad);

	void adHidden(Ad ad);
}
