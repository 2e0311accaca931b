/*
 * Turns each broadcast delivered to this receiver into a call on its managed peer. Registration in
 * the static block runs once when the class loads. The system can therefore construct the receiver
 * with the no-argument constructor, and the managed side is bound before onReceive arrives.
 */
package norvodex.services;

public class LocalNotificationsAndroid_AlarmReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		// Binds the Java callbacks to their managed handlers.
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("NorvoDex.Services.LocalNotificationsAndroid/AlarmReceiver, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", LocalNotificationsAndroid_AlarmReceiver.class, __md_methods);
	}


	public LocalNotificationsAndroid_AlarmReceiver ()
		throws java.lang.Throwable
	{
		super ();
		if (getClass () == LocalNotificationsAndroid_AlarmReceiver.class)
			mono.android.TypeManager.Activate ("NorvoDex.Services.LocalNotificationsAndroid/AlarmReceiver, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	/**
	 * No check is made here: both arguments go to the managed handler as received.
	 */
	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		n_onReceive (p0, p1);
	}

	private native void n_onReceive (android.content.Context p0, android.content.Intent p1);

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
