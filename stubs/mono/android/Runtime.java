/*
 * Stand-in for the Xamarin.Android runtime (mono.android.Runtime) and the managed game that it
 * hosts, which can't be had here. register binds each n_ native of a Java peer, listed in its
 * __md_methods table, to a JNI trampoline of runtime.c (JNI RegisterNatives, as the real runtime
 * does); each call of a bound native comes back to dispatch, which records it and hands it to the
 * managed side. The default managed side does what the generated C# overrides do with
 * base.OnX (...): it runs the Java superclass's method of the same name, and nothing more for a
 * listener peer, whose superclass has no such method. A host (the example, a test) may plug its own.
 */
package mono.android;

import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {
	/** One call that reached the managed side. */
	public static final class Call {
		public final String managedType;
		public final Object peer;
		/** The Java method that the peer forwarded, e.g. onCreate for n_onCreate. */
		public final String method;
		public final Object[] args;
		private final MethodHandle base;

		Call (String managedType, Object peer, String method, Object[] args, MethodHandle base)
		{
			this.managedType = managedType;
			this.peer = peer;
			this.method = method;
			this.args = args;
			this.base = base;
		}

		@Override
		public String toString ()
		{
			return managedType.split (",") [0] + "." + method + Arrays.toString (args);
		}
	}

	/** What the managed side does with a call; the result is returned to Java (a Boolean for Z). */
	public interface Managed {
		Object invoke (Call call) throws Throwable;
	}

	/** Every call that reached the managed side, in order. */
	public static final List<Call> calls = Collections.synchronizedList (new ArrayList<Call> ());
	/** The managed side; by default the base call of each override. */
	public static volatile Managed managed = Runtime::base;

	private static final Map<String, String> types = new ConcurrentHashMap<String, String> ();
	private static final Map<String, Optional<MethodHandle>> bases = new ConcurrentHashMap<String, Optional<MethodHandle>> ();
	private static boolean loaded;

	private Runtime () {
	}

	/** methods: lines of "n_name:(signature)R:handler getter[:declaring type]". */
	public static void register (String managedType, Class<?> type, String methods)
	{
		load ();
		types.put (type.getName (), managedType);
		for (String line : methods.split ("\n")) {
			if (line.isEmpty ())
				continue;
			String[] parts = line.split (":", 3);
			registerNative (type, parts [0], parts [1]);
		}
	}

	/** The base call: the Java superclass's method of the same name, or null where there is none. */
	public static Object base (Call call) throws Throwable
	{
		if (call.base == null)
			return null;
		Object[] all = new Object [call.args.length + 1];
		all [0] = call.peer;
		System.arraycopy (call.args, 0, all, 1, call.args.length);
		return call.base.invokeWithArguments (all);
	}

	/** Called by the trampolines of runtime.c with the peer and its boxed arguments. */
	static Object dispatch (Object self, Object[] args) throws Throwable
	{
		// [0] is this method, [1] the native method that the trampoline runs for, e.g. n_onCreate.
		StackTraceElement frame = new Throwable ().getStackTrace () [1];
		String key = frame.getClassName () + "." + frame.getMethodName ();
		Class<?> declaring = self.getClass ();
		while (!declaring.getName ().equals (frame.getClassName ()))
			declaring = declaring.getSuperclass ();
		String method = frame.getMethodName ().substring (2);
		Optional<MethodHandle> base = bases.get (key);
		if (base == null) {
			base = findBase (declaring, frame.getMethodName (), method);
			bases.put (key, base);
		}
		String managedType = TypeManager.typeOf (self);
		if (managedType == null)
			managedType = types.get (declaring.getName ());
		Call call = new Call (managedType, self, method, args, base.orElse (null));
		calls.add (call);
		return managed.invoke (call);
	}

	private static Optional<MethodHandle> findBase (Class<?> declaring, String nativeName, String method) throws ReflectiveOperationException
	{
		for (Method m : declaring.getDeclaredMethods ()) {
			if (!m.getName ().equals (nativeName) || !Modifier.isNative (m.getModifiers ()))
				continue;
			MethodType type = MethodType.methodType (m.getReturnType (), m.getParameterTypes ());
			try {
				return Optional.of (MethodHandles.privateLookupIn (declaring, MethodHandles.lookup ())
						.findSpecial (declaring.getSuperclass (), method, type, declaring));
			} catch (NoSuchMethodException | IllegalAccessException e) {
				// none, or abstract (BroadcastReceiver.onReceive)
				return Optional.empty ();
			}
		}
		throw new NoSuchMethodException (declaring.getName () + "." + nativeName);
	}

	private static native void registerNative (Class<?> type, String name, String signature);

	/*
	 * Each class loader (Robolectric opens one per sandbox) loads its own copy of the library:
	 * the JVM refuses to load one file from two class loaders.
	 */
	private static synchronized void load ()
	{
		if (loaded)
			return;
		try (InputStream in = Runtime.class.getResourceAsStream ("/native/libmonort.so")) {
			if (in == null)
				throw new IllegalStateException ("libmonort.so is not on the class path");
			Path copy = Files.createTempFile ("libmonort-", ".so");
			copy.toFile ().deleteOnExit ();
			Files.copy (in, copy, StandardCopyOption.REPLACE_EXISTING);
			System.load (copy.toString ());
			loaded = true;
		} catch (java.io.IOException e) {
			throw new IllegalStateException (e);
		}
	}
}
