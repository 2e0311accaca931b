/*
 * Bridges an Android activity to a managed Mono type. Each lifecycle, result, configuration and
 * input-event override forwards its arguments unchanged to a private native method. The static
 * block binds those native methods to managed handlers when the class loads, the constructor
 * attaches a managed peer, and refList lets the runtime pin Java objects to this instance.
 */
package elrinor;

public class MainActivity
	extends microsoft.xna.framework.AndroidGameActivity
	implements
		mono.android.IGCUserPeer
{
	// Native callback table handed to the Mono runtime on registration.
	static final String __md_methods;
	static {
		// Each newline-terminated entry holds three colon-separated fields: the native method
		// name, its JNI signature and the managed handler getter. For example, n_onStart with
		// signature ()V is bound through GetOnStartHandler. The trailing empty string only closes
		// the concatenation.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onStart:()V:GetOnStartHandler\n" +
			"n_onRestart:()V:GetOnRestartHandler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"n_onStop:()V:GetOnStopHandler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"n_onActivityResult:(IILandroid/content/Intent;)V:GetOnActivityResult_IILandroid_content_Intent_Handler\n" +
			"n_onSaveInstanceState:(Landroid/os/Bundle;)V:GetOnSaveInstanceState_Landroid_os_Bundle_Handler\n" +
			"n_onConfigurationChanged:(Landroid/content/res/Configuration;)V:GetOnConfigurationChanged_Landroid_content_res_Configuration_Handler\n" +
			"n_dispatchKeyEvent:(Landroid/view/KeyEvent;)Z:GetDispatchKeyEvent_Landroid_view_KeyEvent_Handler\n" +
			"n_dispatchGenericMotionEvent:(Landroid/view/MotionEvent;)Z:GetDispatchGenericMotionEvent_Landroid_view_MotionEvent_Handler\n" +
			"";
		// Runs once at class initialisation, so every native n_ method is bound before any
		// instance can call one; the first argument names the managed type and its assembly.
		mono.android.Runtime.register ("ElriNor.MainActivity, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", MainActivity.class, __md_methods);
	}


	public MainActivity () throws java.lang.Throwable
	{
		super ();
		// Only an exact MainActivity activates its managed peer here, with an empty signature and
		// no arguments; a Java subclass fails this check and is left to activate its own type.
		if (getClass () == MainActivity.class)
			mono.android.TypeManager.Activate ("ElriNor.MainActivity, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onCreate (android.os.Bundle savedInstanceState)
	{
		n_onCreate (savedInstanceState);
	}

	private native void n_onCreate (android.os.Bundle savedInstanceState);


	public void onStart ()
	{
		n_onStart ();
	}

	private native void n_onStart ();


	public void onRestart ()
	{
		n_onRestart ();
	}

	private native void n_onRestart ();


	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	public void onPause ()
	{
		n_onPause ();
	}

	private native void n_onPause ();


	public void onStop ()
	{
		n_onStop ();
	}

	private native void n_onStop ();


	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();


	public void onActivityResult (int requestCode, int resultCode, android.content.Intent data)
	{
		n_onActivityResult (requestCode, resultCode, data);
	}

	private native void n_onActivityResult (int requestCode, int resultCode, android.content.Intent data);


	public void onSaveInstanceState (android.os.Bundle outState)
	{
		n_onSaveInstanceState (outState);
	}

	private native void n_onSaveInstanceState (android.os.Bundle outState);


	public void onConfigurationChanged (android.content.res.Configuration newConfig)
	{
		n_onConfigurationChanged (newConfig);
	}

	private native void n_onConfigurationChanged (android.content.res.Configuration newConfig);


	public boolean dispatchKeyEvent (android.view.KeyEvent event)
	{
		// The boolean from the managed handler is returned as is, telling the framework whether
		// the key event was consumed.
		return n_dispatchKeyEvent (event);
	}

	private native boolean n_dispatchKeyEvent (android.view.KeyEvent event);


	public boolean dispatchGenericMotionEvent (android.view.MotionEvent event)
	{
		return n_dispatchGenericMotionEvent (event);
	}

	private native boolean n_dispatchGenericMotionEvent (android.view.MotionEvent event);

	/**
	 * Created lazily on the first add, the list keeps strong Java references to its objects until
	 * monodroidClearReferences empties it; duplicates are simply appended.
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
