/*
 * Replacement for the maker's terms library (com.velteno.libterms), which can't be had here:
 * a terms session. The player's age, once given on the terms dialog, is kept in the app's
 * preferences; while there is none the session tells the listener that the dialog is pending,
 * and an age, given now or before, is told as met or not met against the compliance level's
 * minimum age. The documents' addresses are string resources of the given resource package.
 */
package com.velteno.libterms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import com.velteno.libterms.ui.TermsDialogActivity;

import java.util.Observable;
import java.util.Observer;

public class TermsImpl implements Terms, Observer {
	private static final String AGE = "age";

	private final Activity activity;
	private final TermsListener listener;
	private final TermsComplianceLevel level;
	private final String resourcePackage;

	TermsImpl (Activity activity, TermsListener listener, TermsComplianceLevel level, String resourcePackage)
	{
		this.activity = activity;
		this.listener = listener;
		this.level = level;
		this.resourcePackage = resourcePackage;
	}

	void start ()
	{
		SharedPreferences prefs = preferences ();
		if (prefs.contains (AGE))
			judge (prefs.getInt (AGE, 0));
		else
			listener.ageVerificationPendingDialogDisplay ();
	}

	/** The terms dialog hands over the age that the player gave. */
	@Override
	public void update (Observable observable, Object age)
	{
		preferences ().edit ().putInt (AGE, (Integer) age).apply ();
		judge ((Integer) age);
	}

	private void judge (int age)
	{
		if (age >= level.minimumAge)
			listener.ageVerificationCriteriaMet ();
		else
			listener.ageVerificationCriteriaNotMet ();
	}

	private SharedPreferences preferences ()
	{
		return activity.getSharedPreferences ("libterms", Context.MODE_PRIVATE);
	}

	@Override
	public Intent intentForTermsDialogActivity ()
	{
		return new Intent (activity, TermsDialogActivity.class);
	}

	@Override
	public Intent intentForEndUserLicenseAgreement ()
	{
		return document ("terms_eula_url");
	}

	@Override
	public Intent intentForTermsOfService ()
	{
		return document ("terms_tos_url");
	}

	@Override
	public Intent intentForPrivacyPolicy ()
	{
		return document ("terms_privacy_url");
	}

	private Intent document (String name)
	{
		Resources res = activity.getResources ();
		return new Intent (Intent.ACTION_VIEW, Uri.parse (res.getString (res.getIdentifier (name, "string", resourcePackage))));
	}
}
