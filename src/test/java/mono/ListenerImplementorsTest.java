/*
 * Calls each Java callback of four listener implementor peers by reflection, using sample
 * arguments. It checks that the first recorded Runtime call names that method, the expected
 * managed type and the same arguments.
 */
package mono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import mono.android.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenerImplementorsTest {
  /**
   * Sample values by parameter type: 7, 8L, true, "s", and null for any other type.
   */
  private static Object sample(Class<?> type) {
    if (type == int.class) return 7;
    if (type == long.class) return 8L;
    if (type == boolean.class) return true;
    return type == String.class ? "s" : null;
  }

  /** Each callback of each implementor peer reaches the managed side with its arguments. */
  @Test
  public void everyCallbackReachesTheManagedSide() throws Exception {
    for (Class<?> peer : new Class<?>[] {mono.CalmeBex.Android.SupersonicNative_ListenerImplementor.class,
        mono.FenvoTix.Android.OffersNative_ListenerImplementor.class, mono.RalteMex.Android.GoogleGames_ListenerImplementor.class,
        mono.com.velteno.termsnativeplugin.TermsNative_ListenerImplementor.class}) {
      Object instance = peer.getConstructor().newInstance();
      // For example, SupersonicNative_ListenerImplementor gives
      // SupersonicNative/IListenerImplementor.
      String type = peer.getSimpleName().replace("_ListenerImplementor", "/IListenerImplementor");
      for (Method method : peer.getDeclaredMethods()) {
        // Native methods and those whose names start with monodroid are skipped; only the
        // remaining methods are expected to log a call.
        if (Modifier.isNative(method.getModifiers()) || method.getName().startsWith("monodroid")) continue;
        Object[] args = new Object[method.getParameterCount()];
        for (int i = 0; i < args.length; i++) args[i] = sample(method.getParameterTypes()[i]);
        Runtime.calls.clear();
        method.invoke(instance, args);
        Runtime.Call call = Runtime.calls.get(0);
        assertEquals(method.getName(), call.method);
        // The managed type is cut at its first comma, and the greedy pattern drops everything up
        // to the last dot. So "A.B.SupersonicNative/IListenerImplementor, Asm" becomes
        // "SupersonicNative/IListenerImplementor".
        assertEquals(type, call.managedType.split(",")[0].replaceAll(".*\\.", ""));
        assertArrayEquals(args, call.args);
      }
    }
  }
}
