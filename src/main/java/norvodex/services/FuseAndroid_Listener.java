/*
 * Forwards two no-argument listener callbacks from Java to a managed peer through private native
 * methods. The static block registers the method table with the Mono runtime when the class loads,
 * and the constructor then links each new instance to its managed counterpart. refList holds Java
 * references on the peer's behalf until they are cleared.
 */
package norvodex.services;

public class FuseAndroid_Listener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		SyteRa.Android.Fuse.Listener
{
	static final String __md_methods;
	static {
		// Binds the Java callbacks to their managed handlers.
		__md_methods = 
			"n_onAdWillClose:()V:GetOnAdWillCloseHandler:SyteRa.Android.Fuse/IListenerInvoker, SyteRa.Android\n" +
			"n_onGameConfigurationReceived:()V:GetOnGameConfigurationReceivedHandler:SyteRa.Android.Fuse/IListenerInvoker, SyteRa.Android\n" +
			"";
		mono.android.Runtime.register ("NorvoDex.Services.FuseAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", FuseAndroid_Listener.class, __md_methods);
	}


	public FuseAndroid_Listener ()
		throws java.lang.Throwable
	{
		// Only the exact class activates a managed peer here. A subclass skips this step so that
		// its own constructor can activate a matching managed type.
		if (getClass () == FuseAndroid_Listener.class)
			mono.android.TypeManager.Activate ("NorvoDex.Services.FuseAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onAdWillClose ()
	{
		n_onAdWillClose ();
	}

	private native void n_onAdWillClose ();


	public void onGameConfigurationReceived ()
	{
		n_onGameConfigurationReceived ();
	}

	private native void n_onGameConfigurationReceived ();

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
