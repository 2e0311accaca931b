/*
 * Forwards four social-SDK events to a managed peer: feed and request dialog results as booleans,
 * a friend selection as an int with a String, and session state changes with no arguments. Each
 * public method is a one-line relay to a native stub, bound through the method table that the
 * static block registers when the class loads. Callbacks reach managed code only for instances
 * created through the constructor, which activates the peer. refList holds the references the
 * runtime adds.
 */
package norvodex.services.facebook;

public class FacebookAndroid_Listener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		SeltaRio.Android.FacebookSDK.Listener
{
	static final String __md_methods;
	static {
		// Binds the Java callbacks to their managed handlers.
		__md_methods = 
			"n_onFeedDialogFinished:(Z)V:GetOnFeedDialogFinished_ZHandler:SeltaRio.Android.FacebookSDK/IListenerInvoker, SeltaRio.Android\n" +
			"n_onFriendsSelected:(ILjava/lang/String;)V:GetOnFriendsSelected_ILjava_lang_String_Handler:SeltaRio.Android.FacebookSDK/IListenerInvoker, SeltaRio.Android\n" +
			"n_onRequestsDialogFinished:(Z)V:GetOnRequestsDialogFinished_ZHandler:SeltaRio.Android.FacebookSDK/IListenerInvoker, SeltaRio.Android\n" +
			"n_onSessionStateChanged:()V:GetOnSessionStateChangedHandler:SeltaRio.Android.FacebookSDK/IListenerInvoker, SeltaRio.Android\n" +
			"";
		// The first argument names the managed type this Java class stands for. It must name the
		// same type as the string passed to Activate in the constructor.
		mono.android.Runtime.register ("NorvoDex.Services.Facebook.FacebookAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", FacebookAndroid_Listener.class, __md_methods);
	}


	public FacebookAndroid_Listener ()
		throws java.lang.Throwable
	{
		if (getClass () == FacebookAndroid_Listener.class)
			mono.android.TypeManager.Activate ("NorvoDex.Services.Facebook.FacebookAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onFeedDialogFinished (boolean p0)
	{
		n_onFeedDialogFinished (p0);
	}

	private native void n_onFeedDialogFinished (boolean p0);


	public void onFriendsSelected (int p0, java.lang.String p1)
	{
		n_onFriendsSelected (p0, p1);
	}

	private native void n_onFriendsSelected (int p0, java.lang.String p1);


	public void onRequestsDialogFinished (boolean p0)
	{
		n_onRequestsDialogFinished (p0);
	}

	private native void n_onRequestsDialogFinished (boolean p0);


	public void onSessionStateChanged ()
	{
		n_onSessionStateChanged ();
	}

	private native void n_onSessionStateChanged ();

	java.util.ArrayList refList;
	/**
	 * Duplicates are allowed: adding the same object twice stores it twice until the next clear.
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
