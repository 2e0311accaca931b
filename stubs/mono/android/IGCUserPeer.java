/*
 * Stand-in for the Xamarin.Android runtime's mono.android.IGCUserPeer, which can't be had here:
 * the interface that every Java peer of a managed object implements, so that the runtime's
 * garbage collector bridge can keep the Java objects that the managed side references.
 */
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference (Object obj);

	void monodroidClearReferences ();
}
