/*
 * Forwards BririDex.SamsungIAP.Listener store callbacks (inbox completion, item data, revocation
 * and purchase result) to private native methods that are bound to managed handlers when the class
 * loads. Construction attaches the managed StoreSamsung/Listener peer, and refList pins objects
 * for the runtime.
 */
package norvodex.services.store;

public class StoreSamsung_Listener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		BririDex.SamsungIAP.Listener
{
	// Native callback table handed to the Mono runtime on registration.
	static final String __md_methods;
	static {
		// The fourth field names BririDex.SamsungIAP/IListenerInvoker in the XmnSamsungIAP
		// assembly as the source of each handler getter. The no-argument n_onGetItemsInboxFinished
		// has descriptor ()V.
		__md_methods = 
			"n_onGetItemsInboxFinished:()V:GetOnGetItemsInboxFinishedHandler:BririDex.SamsungIAP/IListenerInvoker, XmnSamsungIAP\n" +
			"n_onItemDataReceived:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetOnItemDataReceived_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler:BririDex.SamsungIAP/IListenerInvoker, XmnSamsungIAP\n" +
			"n_onItemRevoked:(Ljava/lang/String;)V:GetOnItemRevoked_Ljava_lang_String_Handler:BririDex.SamsungIAP/IListenerInvoker, XmnSamsungIAP\n" +
			"n_onPurchaseFinished:(Ljava/lang/String;Z)V:GetOnPurchaseFinished_Ljava_lang_String_ZHandler:BririDex.SamsungIAP/IListenerInvoker, XmnSamsungIAP\n" +
			"";
		mono.android.Runtime.register ("NorvoDex.Services.Store.StoreSamsung/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", StoreSamsung_Listener.class, __md_methods);
	}


	public StoreSamsung_Listener () throws java.lang.Throwable
	{
		super ();
		// As in the other peers, only construction of exactly this class activates the managed
		// type.
		if (getClass () == StoreSamsung_Listener.class)
			mono.android.TypeManager.Activate ("NorvoDex.Services.Store.StoreSamsung/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onGetItemsInboxFinished ()
	{
		n_onGetItemsInboxFinished ();
	}

	private native void n_onGetItemsInboxFinished ();


	public void onItemDataReceived (java.lang.String itemId, java.lang.String title, java.lang.String price)
	{
		n_onItemDataReceived (itemId, title, price);
	}

	private native void n_onItemDataReceived (java.lang.String itemId, java.lang.String title, java.lang.String price);


	public void onItemRevoked (java.lang.String itemId)
	{
		n_onItemRevoked (itemId);
	}

	private native void n_onItemRevoked (java.lang.String itemId);


	public void onPurchaseFinished (java.lang.String itemId, boolean success)
	{
		// Only the item id and a success flag reach managed code; this listener receives no order,
		// token or time.
		n_onPurchaseFinished (itemId, success);
	}

	private native void n_onPurchaseFinished (java.lang.String itemId, boolean success);

	/**
	 * Allocated on the first monodroidAddReference, then only emptied by monodroidClearReferences
	 * and never set back to null.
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
