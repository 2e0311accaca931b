/*
 * Relays five listener callbacks from Java into managed code. Their arguments range from none, to
 * a List, to a String with a Map, to a String, a boolean and a Bitmap. Each public method passes
 * its arguments to a private native method registered with the Mono runtime in the static block,
 * so registration completes before the first callback. The constructor binds the new Java object
 * to a managed instance, and refList lets that bridge keep referenced Java objects reachable.
 */
package mono.RalteMex.Android;

public class GoogleGames_ListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		RalteMex.Android.GoogleGames.Listener
{
	static final String __md_methods;
	static {
		// As an example, (Ljava/lang/String;ZLandroid/graphics/Bitmap;)V reads as String, boolean,
		// Bitmap and a void return, matching onPlayerPhotoLoaded. The text for each entry must
		// agree with its native declaration below, or the method cannot be bound.
		__md_methods = 
			"n_onAchievementsLoaded:(Ljava/util/List;)V:GetOnAchievementsLoaded_Ljava_util_List_Handler:RalteMex.Android.GoogleGames/IListenerInvoker, RalteMex.Android\n" +
			"n_onPlayerPhotoLoaded:(Ljava/lang/String;ZLandroid/graphics/Bitmap;)V:GetOnPlayerPhotoLoaded_Ljava_lang_String_ZLandroid_graphics_Bitmap_Handler:RalteMex.Android.GoogleGames/IListenerInvoker, RalteMex.Android\n" +
			"n_onScoresLoaded:(Ljava/lang/String;Ljava/util/Map;)V:GetOnScoresLoaded_Ljava_lang_String_Ljava_util_Map_Handler:RalteMex.Android.GoogleGames/IListenerInvoker, RalteMex.Android\n" +
			"n_onSignInFailed:()V:GetOnSignInFailedHandler:RalteMex.Android.GoogleGames/IListenerInvoker, RalteMex.Android\n" +
			"n_onSignInSucceded:()V:GetOnSignInSuccededHandler:RalteMex.Android.GoogleGames/IListenerInvoker, RalteMex.Android\n" +
			"";
		mono.android.Runtime.register ("RalteMex.Android.GoogleGames/IListenerImplementor, RalteMex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", GoogleGames_ListenerImplementor.class, __md_methods);
	}


	public GoogleGames_ListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (this.getClass () == GoogleGames_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("RalteMex.Android.GoogleGames/IListenerImplementor, RalteMex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onAchievementsLoaded (java.util.List p0)
	{
		n_onAchievementsLoaded (p0);
	}

	private native void n_onAchievementsLoaded (java.util.List p0);


	public void onPlayerPhotoLoaded (java.lang.String p0, boolean p1, android.graphics.Bitmap p2)
	{
		n_onPlayerPhotoLoaded (p0, p1, p2);
	}

	private native void n_onPlayerPhotoLoaded (java.lang.String p0, boolean p1, android.graphics.Bitmap p2);


	public void onScoresLoaded (java.lang.String p0, java.util.Map p1)
	{
		n_onScoresLoaded (p0, p1);
	}

	private native void n_onScoresLoaded (java.lang.String p0, java.util.Map p1);


	public void onSignInFailed ()
	{
		n_onSignInFailed ();
	}

	private native void n_onSignInFailed ();


	/**
	 * The spelling Succeded must stay as written. It has to match the interface method this
	 * overrides and the handler name registered in the static block.
	 */
	public void onSignInSucceded ()
	{
		n_onSignInSucceded ();
	}

	private native void n_onSignInSucceded ();

	java.util.ArrayList refList;
	/**
	 * The bridge calls this for objects the managed peer refers to. Holding each one in this list
	 * gives the Java collector a strong path that keeps it alive.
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
