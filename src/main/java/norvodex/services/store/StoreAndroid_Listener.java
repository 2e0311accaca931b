/*
 * Adapts the DraleTia.AndroidBillingV3.Listener billing callbacks to managed code. Item details,
 * revocations and purchase results each pass straight through a public method to a private native
 * one, which the static block binds to a managed handler at class load. Construction attaches the
 * managed StoreAndroid/Listener peer, and refList lets the runtime pin objects to this instance.
 */
package norvodex.services.store;

public class StoreAndroid_Listener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		DraleTia.AndroidBillingV3.Listener
{
	// Native callback table handed to the Mono runtime on registration.
	static final String __md_methods;
	static {
		// Signatures are JNI descriptors. In n_onPurchaseFinished, for example, Z marks the
		// boolean success and J the long purchaseTime among the String arguments. Each descriptor
		// must match the native declaration below for the binding to succeed.
		__md_methods = 
			"n_onItemDataReceived:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)V:GetOnItemDataReceived_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_ILjava_lang_String_Handler:DraleTia.AndroidBillingV3/IListenerInvoker, DraleTia\n" +
			"n_onItemRevoked:(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;JLjava/lang/String;)V:GetOnItemRevoked_Ljava_lang_String_ILjava_lang_String_Ljava_lang_String_JLjava_lang_String_Handler:DraleTia.AndroidBillingV3/IListenerInvoker, DraleTia\n" +
			"n_onPurchaseFinished:(Ljava/lang/String;ZLjava/lang/String;Ljava/lang/String;JLjava/lang/String;)V:GetOnPurchaseFinished_Ljava_lang_String_ZLjava_lang_String_Ljava_lang_String_JLjava_lang_String_Handler:DraleTia.AndroidBillingV3/IListenerInvoker, DraleTia\n" +
			"";
		mono.android.Runtime.register ("NorvoDex.Services.Store.StoreAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", StoreAndroid_Listener.class, __md_methods);
	}


	public StoreAndroid_Listener () throws java.lang.Throwable
	{
		super ();
		// The guard skips activation when a Java subclass is being built; for this exact class,
		// the managed type is activated with an empty signature and no arguments.
		if (getClass () == StoreAndroid_Listener.class)
			mono.android.TypeManager.Activate ("NorvoDex.Services.Store.StoreAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onItemDataReceived (java.lang.String itemId, java.lang.String title, java.lang.String description, java.lang.String price, int itemType, java.lang.String currencyCode)
	{
		n_onItemDataReceived (itemId, title, description, price, itemType, currencyCode);
	}

	private native void n_onItemDataReceived (java.lang.String itemId, java.lang.String title, java.lang.String description, java.lang.String price, int itemType, java.lang.String currencyCode);


	public void onItemRevoked (java.lang.String itemId, int state, java.lang.String orderId, java.lang.String purchaseToken, long purchaseTime, java.lang.String payload)
	{
		// state is an int and purchaseTime a long, both passed through unconverted. The second
		// parameter here is an int, while onPurchaseFinished takes a boolean in that position.
		n_onItemRevoked (itemId, state, orderId, purchaseToken, purchaseTime, payload);
	}

	private native void n_onItemRevoked (java.lang.String itemId, int state, java.lang.String orderId, java.lang.String purchaseToken, long purchaseTime, java.lang.String payload);


	public void onPurchaseFinished (java.lang.String itemId, boolean success, java.lang.String orderId, java.lang.String purchaseToken, long purchaseTime, java.lang.String payload)
	{
		n_onPurchaseFinished (itemId, success, orderId, purchaseToken, purchaseTime, payload);
	}

	private native void n_onPurchaseFinished (java.lang.String itemId, boolean success, java.lang.String orderId, java.lang.String purchaseToken, long purchaseTime, java.lang.String payload);

	/**
	 * Holds objects the runtime pins to this peer. It is allocated only on first use and grows
	 * with every add, duplicates included.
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
