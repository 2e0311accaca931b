/*
 * Passes three no-argument callbacks from a Java plugin listener into managed code. The package,
 * the managed type name and the assembly name all differ, and only the strings in the static block
 * tie them together. Those strings must therefore match the managed declarations exactly.
 * Construction creates the managed peer, and the reference list supports the garbage-collection
 * bridge.
 */
package mono.com.velteno.termsnativeplugin;

public class TermsNative_ListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.velteno.termsnativeplugin.TermsNative.Listener
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_onAgeVerificationCriteriaMet:()V:GetOnAgeVerificationCriteriaMetHandler:XmnTerms.Android.TermsNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"n_onAgeVerificationCriteriaNotMet:()V:GetOnAgeVerificationCriteriaNotMetHandler:XmnTerms.Android.TermsNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"n_onAgeVerificationPendingDialogDisplay:()V:GetOnAgeVerificationPendingDialogDisplayHandler:XmnTerms.Android.TermsNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"";
		// Register ties this Java class to the managed implementor type. The same type string is
		// repeated in the constructor's Activate call, so both copies must be changed together.
		mono.android.Runtime.register ("XmnTerms.Android.TermsNative/IListenerImplementor, FenvoTixTerms.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", TermsNative_ListenerImplementor.class, __md_methods);
	}


	public TermsNative_ListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (this.getClass () == TermsNative_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("XmnTerms.Android.TermsNative/IListenerImplementor, FenvoTixTerms.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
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
	 * Clearing keeps the list allocated for later additions. A null list means no reference was
	 * ever added, so there is nothing to drop.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
