/*
 * Replacement for the maker's terms library (com.velteno.libterms), which can't be had here:
 * the terms dialog, a plain screen that asks the player's age (a number field and OK). OK hands
 * the age to TermsActivityObservable and closes; an empty or non-numeric age is refused here.
 */
package com.velteno.libterms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TermsDialogActivity extends Activity {
	private EditText age;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		age = new EditText (this);
		age.setId (android.R.id.edit);
		age.setHint ("Your age");
		age.setInputType (InputType.TYPE_CLASS_NUMBER);
		Button ok = new Button (this);
		ok.setId (android.R.id.button1);
		ok.setText ("OK");
		ok.setOnClickListener (v -> confirm ());
		LinearLayout layout = new LinearLayout (this);
		layout.setOrientation (LinearLayout.VERTICAL);
		layout.addView (age);
		layout.addView (ok);
		setContentView (layout);
	}

	private void confirm ()
	{
		int years;
		try {
			years = Integer.parseInt (age.getText ().toString ().trim ());
		} catch (NumberFormatException e) {
			age.setError ("Enter your age as a number");
			return;
		}
		TermsActivityObservable.getInstance ().ageGiven (years);
		finish ();
	}
}
