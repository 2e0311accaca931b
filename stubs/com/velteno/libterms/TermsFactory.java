/*
 * Replacement for the maker's terms library (com.velteno.libterms), which can't be had here:
 * opens a terms session that observes the terms dialog and tells the listener at once what it
 * knows of the player's age.
 */
package com.velteno.libterms;

import android.app.Activity;

import com.velteno.libterms.ui.TermsActivityObservable;

public final class TermsFactory {
	private TermsFactory () {
	}

	public static Terms getInstance (Activity activity, TermsListener listener, boolean preCOPPA, Terms.TermsComplianceLevel level, TermsUIConfig config, String resourcePackage)
	{
		TermsImpl terms = new TermsImpl (activity, listener, level, resourcePackage);
		TermsActivityObservable.getInstance ().addObserver (terms);
		terms.start ();
		return terms;
	}
}
