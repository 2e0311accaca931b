/*
 * Forwards four no-argument callbacks from a Java listener to managed handlers through native
 * methods that Mono binds when the class loads. Construction creates the managed peer only for
 * this exact class. The collected references keep objects alive across the Java and managed heaps.
 * Note that the handlers live in an assembly whose name differs from this package's namespace.
 */
package mono.FenvoTix.Android;

public class OffersNative_ListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		FenvoTix.Android.OffersNative.Listener
{
	static final String __md_methods;
	static {
		// Every entry has signature ()V, so each handler takes no arguments and returns nothing.
		// The handler names must be exposed by the named invoker type.
		__md_methods = 
			"n_onOffersClosed:()V:GetOnOffersClosedHandler:FenvoTix.Android.OffersNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"n_onOffersReleased:()V:GetOnOffersReleasedHandler:FenvoTix.Android.OffersNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"n_onPauseDrawing:()V:GetOnPauseDrawingHandler:FenvoTix.Android.OffersNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"n_onRestartDrawing:()V:GetOnRestartDrawingHandler:FenvoTix.Android.OffersNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"";
		mono.android.Runtime.register ("FenvoTix.Android.OffersNative/IListenerImplementor, FenvoTixTerms.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OffersNative_ListenerImplementor.class, __md_methods);
	}


	public OffersNative_ListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// The empty string is the managed constructor signature and matches the empty argument
		// array, because the managed constructor used here takes no parameters.
		if (this.getClass () == OffersNative_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("FenvoTix.Android.OffersNative/IListenerImplementor, FenvoTixTerms.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onOffersClosed ()
	{
		n_onOffersClosed ();
	}

	private native void n_onOffersClosed ();


	public void onOffersReleased ()
	{
		n_onOffersReleased ();
	}

	private native void n_onOffersReleased ();


	public void onPauseDrawing ()
	{
		n_onPauseDrawing ();
	}

	private native void n_onPauseDrawing ();


	public void onRestartDrawing ()
	{
		n_onRestartDrawing ();
	}

	private native void n_onRestartDrawing ();

	java.util.ArrayList refList;
	/**
	 * The list is created on the first added reference, so a peer that never receives one
	 * allocates nothing. The same object added twice is stored twice.
	 */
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
