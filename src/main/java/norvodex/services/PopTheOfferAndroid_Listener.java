/*
 * Relays four no-argument offer events from the OffersNative listener interface to a managed peer:
 * closed, released, drawing paused and drawing restarted. Each public callback calls a private
 * native stub, and the stub's n_-prefixed name appears in the method table registered when the
 * class loads. An instance must come through the constructor so that its peer is activated before
 * any event is delivered. refList keeps objects added by the runtime reachable until they are
 * cleared.
 */
package norvodex.services;

public class PopTheOfferAndroid_Listener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		FenvoTix.Android.OffersNative.Listener
{
	static final String __md_methods;
	static {
		// Binds the Java callbacks to their managed handlers.
		__md_methods = 
			"n_onOffersClosed:()V:GetOnOffersClosedHandler:FenvoTix.Android.OffersNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"n_onOffersReleased:()V:GetOnOffersReleasedHandler:FenvoTix.Android.OffersNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"n_onPauseDrawing:()V:GetOnPauseDrawingHandler:FenvoTix.Android.OffersNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"n_onRestartDrawing:()V:GetOnRestartDrawingHandler:FenvoTix.Android.OffersNative/IListenerInvoker, FenvoTixTerms.Android\n" +
			"";
		mono.android.Runtime.register ("NorvoDex.Services.PopTheOfferAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", PopTheOfferAndroid_Listener.class, __md_methods);
	}


	public PopTheOfferAndroid_Listener ()
		throws java.lang.Throwable
	{
		if (getClass () == PopTheOfferAndroid_Listener.class)
			mono.android.TypeManager.Activate ("NorvoDex.Services.PopTheOfferAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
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

	/**
	 * The list is created on the first add, so an instance that never receives references
	 * allocates no list.
	 */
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
