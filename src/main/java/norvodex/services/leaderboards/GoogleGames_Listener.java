/*
 * Receives leaderboard-service callbacks for the RalteMex.Android.GoogleGames.Listener interface
 * and passes each one, arguments unchanged, to a private native method that the static block binds
 * to a managed handler. Construction attaches the managed Listener peer, and refList pins objects
 * for the runtime.
 */
package norvodex.services.leaderboards;

public class GoogleGames_Listener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		RalteMex.Android.GoogleGames.Listener
{
	// Native callback table handed to the Mono runtime on registration.
	static final String __md_methods;
	static {
		// Each entry carries a fourth colon-separated field naming the invoker type and assembly
		// that supply the handler getter named in the third field.
		__md_methods = 
			"n_onAchievementsLoaded:(Ljava/util/List;)V:GetOnAchievementsLoaded_Ljava_util_List_Handler:RalteMex.Android.GoogleGames/IListenerInvoker, RalteMex.Android\n" +
			"n_onPlayerPhotoLoaded:(Ljava/lang/String;ZLandroid/graphics/Bitmap;)V:GetOnPlayerPhotoLoaded_Ljava_lang_String_ZLandroid_graphics_Bitmap_Handler:RalteMex.Android.GoogleGames/IListenerInvoker, RalteMex.Android\n" +
			"n_onScoresLoaded:(Ljava/lang/String;Ljava/util/Map;)V:GetOnScoresLoaded_Ljava_lang_String_Ljava_util_Map_Handler:RalteMex.Android.GoogleGames/IListenerInvoker, RalteMex.Android\n" +
			"n_onSignInFailed:()V:GetOnSignInFailedHandler:RalteMex.Android.GoogleGames/IListenerInvoker, RalteMex.Android\n" +
			"n_onSignInSucceded:()V:GetOnSignInSuccededHandler:RalteMex.Android.GoogleGames/IListenerInvoker, RalteMex.Android\n" +
			"";
		mono.android.Runtime.register ("NorvoDex.Services.Leaderboards.GoogleGames/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", GoogleGames_Listener.class, __md_methods);
	}


	public GoogleGames_Listener () throws java.lang.Throwable
	{
		super ();
		// Because of the exact-class check, a Java subclass of this listener does not activate the
		// nested managed Listener type here.
		if (getClass () == GoogleGames_Listener.class)
			mono.android.TypeManager.Activate ("NorvoDex.Services.Leaderboards.GoogleGames/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onAchievementsLoaded (java.util.List achievements)
	{
		n_onAchievementsLoaded (achievements);
	}

	private native void n_onAchievementsLoaded (java.util.List achievements);


	public void onPlayerPhotoLoaded (java.lang.String playerId, boolean success, android.graphics.Bitmap photo)
	{
		// No argument is checked or converted here; the managed handler receives the same
		// references, null included.
		n_onPlayerPhotoLoaded (playerId, success, photo);
	}

	private native void n_onPlayerPhotoLoaded (java.lang.String playerId, boolean success, android.graphics.Bitmap photo);


	public void onScoresLoaded (java.lang.String leaderboardId, java.util.Map scores)
	{
		n_onScoresLoaded (leaderboardId, scores);
	}

	private native void n_onScoresLoaded (java.lang.String leaderboardId, java.util.Map scores);


	public void onSignInFailed ()
	{
		n_onSignInFailed ();
	}

	private native void n_onSignInFailed ();


	public void onSignInSucceded ()
	{
		n_onSignInSucceded ();
	}

	private native void n_onSignInSucceded ();

	/**
	 * This reference list is created lazily, as in the other peers. Its entries stay strongly
	 * reachable from Java until monodroidClearReferences runs, and clearing before anything was
	 * added does nothing.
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
