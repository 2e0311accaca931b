/*
 * Carries SDK callbacks for the init result, ad completion and exhausted offers from Java into a
 * managed peer, passing ints and a String across unchanged. The static registration completes when
 * the class loads, before any instance method can call a native stub. The constructor binds the
 * instance to its peer, and refList holds Java-side references for that peer.
 */
package norvodex.services;

public class SupersonicAndroid_Listener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		CalmeBex.Android.SupersonicNative.Listener
{
	static final String __md_methods;
	static {
		// Binds the Java callbacks to their managed handlers.
		__md_methods = 
			"n_onAdFinished:(I)V:GetOnAdFinished_IHandler:CalmeBex.Android.SupersonicNative/IListenerInvoker, CalmeBex.Android\n" +
			"n_onInitFail:(Ljava/lang/String;)V:GetOnInitFail_Ljava_lang_String_Handler:CalmeBex.Android.SupersonicNative/IListenerInvoker, CalmeBex.Android\n" +
			"n_onInitSuccess:(III)V:GetOnInitSuccess_IIIHandler:CalmeBex.Android.SupersonicNative/IListenerInvoker, CalmeBex.Android\n" +
			"n_onNoMoreOffers:()V:GetOnNoMoreOffersHandler:CalmeBex.Android.SupersonicNative/IListenerInvoker, CalmeBex.Android\n" +
			"";
		mono.android.Runtime.register ("NorvoDex.Services.SupersonicAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", SupersonicAndroid_Listener.class, __md_methods);
	}


	public SupersonicAndroid_Listener ()
		throws java.lang.Throwable
	{
		if (getClass () == SupersonicAndroid_Listener.class)
			mono.android.TypeManager.Activate ("NorvoDex.Services.SupersonicAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onAdFinished (int p0)
	{
		n_onAdFinished (p0);
	}

	private native void n_onAdFinished (int p0);


	/**
	 * No null check is made: p0 goes to the managed handler as received.
	 */
	public void onInitFail (java.lang.String p0)
	{
		n_onInitFail (p0);
	}

	private native void n_onInitFail (java.lang.String p0);


	public void onInitSuccess (int p0, int p1, int p2)
	{
		n_onInitSuccess (p0, p1, p2);
	}

	private native void n_onInitSuccess (int p0, int p1, int p2);


	public void onNoMoreOffers ()
	{
		n_onNoMoreOffers ();
	}

	private native void n_onNoMoreOffers ();

	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
