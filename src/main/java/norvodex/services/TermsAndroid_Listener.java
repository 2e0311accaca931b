/*
 * Delivers three age-verification outcomes from the TermsNative listener to a managed peer:
 * criteria met, criteria not met, and pending dialog shown. The registered managed type is in
 * NorvoDex.Android. The handler getters are looked up on
 * XmnTerms.Android.TermsNative/IListenerInvoker in FenvoTixTerms.Android, not on the listener's
 * own type. Construction activates the peer, and refList with its clear method manages the
 * references the runtime attaches.
 */
package norvodex.services;

public class TermsAndroid_Listener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.velteno.termsnativeplugin.TermsNative.Listener
{
	static final String __md_methods;
	static {
		// Binds the Java callbacks to their managed handlers.
		__md_methods = 
			"n_onAgeVerificationCriteriaMet:()V:GetOnAgeVerificationCriteriaMetHandler:XmnTerms.Android.TermsNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"n_onAgeVerificationCriteriaNotMet:()V:GetOnAgeVerificationCriteriaNotMetHandler:XmnTerms.Android.TermsNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"n_onAgeVerificationPendingDialogDisplay:()V:GetOnAgeVerificationPendingDialogDisplayHandler:XmnTerms.Android.TermsNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"";
		mono.android.Runtime.register ("NorvoDex.Services.TermsAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", TermsAndroid_Listener.class, __md_methods);
	}


	/**
	 * Declared to throw Throwable, so any failure while activating the managed peer propagates to
	 * whoever creates the listener.
	 */
	public TermsAndroid_Listener ()
		throws java.lang.Throwable
	{
		if (getClass () == TermsAndroid_Listener.class)
			mono.android.TypeManager.Activate ("NorvoDex.Services.TermsAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onAgeVerificationCriteriaMet ()
	{
		n_onAgeVerificationCriteriaMet ();
	}

	private native void n_onAgeVerificationCriteriaMet ();


	public void onAgeVerificationCriteriaNotMet ()
	{
		n_onAgeVerificationCriteriaNotMet ();
	}

	private native void n_onAgeVerificationCriteriaNotMet ();


	public void onAgeVerificationPendingDialogDisplay ()
	{
		n_onAgeVerificationPendingDialogDisplay ();
	}

	private native void n_onAgeVerificationPendingDialogDisplay ();

	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated. A null list means nothing was ever added, so there
	 * is nothing to clear.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
