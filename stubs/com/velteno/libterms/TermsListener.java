/*
 * Replacement for the maker's terms library (com.velteno.libterms), which can't be had here:
 * what a terms session tells its caller about the player's age.
 */
package com.velteno.libterms;

public interface TermsListener {
	void ageVerificationCriteriaMet ();

	void ageVerificationCriteriaNotMet ();

	void ageVerificationPendingDialogDisplay ();
}
