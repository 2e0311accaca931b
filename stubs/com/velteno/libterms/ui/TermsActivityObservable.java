/*
 * Replacement for the maker's terms library (com.velteno.libterms), which can't be had here:
 * the one channel from the terms dialog to the open terms sessions, its observers.
 */
package com.velteno.libterms.ui;

import java.util.Observable;

public class TermsActivityObservable extends Observable {
	private static final TermsActivityObservable instance = new TermsActivityObservable ();

	public static TermsActivityObservable getInstance ()
	{
		return instance;
	}

	void ageGiven (int age)
	{
		setChanged ();
		notifyObservers (age);
	}
}
