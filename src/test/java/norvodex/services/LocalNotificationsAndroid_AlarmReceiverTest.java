/*
 * Sends an explicit broadcast to LocalNotificationsAndroid_AlarmReceiver and checks that onReceive
 * reaches the managed receiver type exactly once, with the context and the intent it was given.
 */
package norvodex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import mono.android.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsAndroid_AlarmReceiverTest {
  @Test
  public void explicitBroadcastReachesTheManagedSide() {
    Context context = RuntimeEnvironment.getApplication();
    Runtime.calls.clear();
    Intent intent = new Intent(context, LocalNotificationsAndroid_AlarmReceiver.class).putExtra("id", 3);
    context.sendBroadcast(intent);
    // Broadcasts are delivered through the main looper, so nothing is logged until the looper is
    // idled.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(1, Runtime.calls.size());
    Runtime.Call call = Runtime.calls.get(0);
    assertEquals("NorvoDex.Services.LocalNotificationsAndroid/AlarmReceiver, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", call.managedType);
    assertEquals("onReceive", call.method);
    // The receiver's context need not be the application itself, so the test compares its
    // application context.
    assertSame(context, ((Context) call.args[0]).getApplicationContext());
    assertEquals(3, ((Intent) call.args[1]).getIntExtra("id", 0));
  }
}
