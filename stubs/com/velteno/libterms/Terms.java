/*
 * Replacement for the maker's terms library (com.velteno.libterms), which can't be had here:
 * Terms is one terms session, with the intents of its age dialog and of its documents. Each
 * compliance level carries the minimum age that it asks of the player.
 */
package com.velteno.libterms;

import android.content.Intent;

public interface Terms {
	enum TermsComplianceLevel {
		COPPA (13),
		GDPR (16),
		ADULT (18);

		public final int minimumAge;

		TermsComplianceLevel (int minimumAge)
		{
			this.minimumAge = minimumAge;
		}
	}

	Intent intentForTermsDialogActivity ();

	Intent intentForEndUserLicenseAgreement ();

	Intent intentForTermsOfService ();

	Intent intentForPrivacyPolicy ();
}
