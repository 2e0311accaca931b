/*
 * Bridges a Java listener interface to managed Mono code. Each public callback passes its
 * argument, an int, a string or three ints, unchanged to a private native method that the Mono
 * runtime binds to a managed handler. The static block registers those bindings when the class
 * loads, before any callback can run. The constructor creates the matching managed object, and
 * refList lets the garbage-collection bridge keep referenced Java objects reachable.
 */
package mono.CalmeBex.Android;

public class SupersonicNative_ListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		CalmeBex.Android.SupersonicNative.Listener
{
	static final String __md_methods;
	static {
		// Each newline-terminated entry gives the native name, its JNI signature, the handler
		// getter, and the invoker type with its assembly. For example, (III)V means three int
		// arguments and a void return. The trailing empty string adds nothing.
		__md_methods = 
			"n_onAdFinished:(I)V:GetOnAdFinished_IHandler:CalmeBex.Android.SupersonicNative/IListenerInvoker, CalmeBex.Android\n" +
			"n_onInitFail:(Ljava/lang/String;)V:GetOnInitFail_Ljava_lang_String_Handler:CalmeBex.Android.SupersonicNative/IListenerInvoker, CalmeBex.Android\n" +
			"n_onInitSuccess:(III)V:GetOnInitSuccess_IIIHandler:CalmeBex.Android.SupersonicNative/IListenerInvoker, CalmeBex.Android\n" +
			"n_onNoMoreOffers:()V:GetOnNoMoreOffersHandler:CalmeBex.Android.SupersonicNative/IListenerInvoker, CalmeBex.Android\n" +
			"";
		mono.android.Runtime.register ("CalmeBex.Android.SupersonicNative/IListenerImplementor, CalmeBex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", SupersonicNative_ListenerImplementor.class, __md_methods);
	}


	public SupersonicNative_ListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// The exact-class check skips activation when a subclass is being built, so a second
		// managed peer of the wrong type is not created for it.
		if (this.getClass () == SupersonicNative_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("CalmeBex.Android.SupersonicNative/IListenerImplementor, CalmeBex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onAdFinished (int p0)
	{
		n_onAdFinished (p0);
	}

	private native void n_onAdFinished (int p0);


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
