/*
 * Stand-in for the Xamarin.Android runtime's mono.android.TypeManager, which can't be had here:
 * Activate creates the managed peer of a Java object; here it records which managed type the
 * Java peer stands for.
 */
package mono.android;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class TypeManager {
	private static final Map<Object, String> peers = Collections.synchronizedMap (new WeakHashMap<Object, String> ());

	private TypeManager () {
	}

	public static void Activate (String typeName, String signature, Object instance, Object[] args)
	{
		peers.put (instance, typeName);
	}

	/** The managed type that was activated for this peer, or null. */
	public static String typeOf (Object peer)
	{
		return peers.get (peer);
	}
}
