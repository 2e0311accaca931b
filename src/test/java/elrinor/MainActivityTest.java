/*
 * Drives MainActivity through its lifecycle with Robolectric. Through the call log kept by
 * mono.android.Runtime, it checks which callbacks reach the managed type TYPE and with which
 * arguments. Runtime.calls is cleared before each test. Runtime.managed, the hook that answers
 * each call, is reset to Runtime::base afterwards because dispatchReturnsTheManagedResult replaces
 * it. methods asserts that every logged call went to TYPE while it lists their names.
 */
package elrinor;

import static mono.android.RecordedCalls.methods;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import java.util.List;
import mono.android.Runtime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private static final String TYPE = "ElriNor.MainActivity, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null";

  @Before
  public void clear() {
    Runtime.calls.clear();
  }

  @After
  public void restore() {
    Runtime.managed = Runtime::base;
  }

  @Test
  public void lifecycleResultConfigurationAndKeysReachTheManagedSide() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    MainActivity activity = controller.get();
    Bundle saved = new Bundle();
    // create receives saved, so the first logged call can be checked to carry that same bundle.
    controller.create(saved).start().resume();
    Configuration config = new Configuration(activity.getResources().getConfiguration());
    controller.configurationChange(config);
    KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    activity.dispatchKeyEvent(key);
    Intent data = new Intent("result");
    // -1 is Activity.RESULT_OK; the request code 7 and the intent must arrive unchanged.
    activity.onActivityResult(7, -1, data);
    controller.pause().stop().destroy();

    assertEquals(List.of("onCreate", "onStart", "onResume", "onConfigurationChanged", "dispatchKeyEvent",
        "onActivityResult", "onPause", "onStop", "onDestroy"), methods(TYPE));
    // The indices follow the expected name list: 0 onCreate, 3 onConfigurationChanged, 4
    // dispatchKeyEvent, 5 onActivityResult.
    assertArrayEquals(new Object[] {saved}, Runtime.calls.get(0).args);
    assertArrayEquals(new Object[] {config}, Runtime.calls.get(3).args);
    assertArrayEquals(new Object[] {key}, Runtime.calls.get(4).args);
    assertArrayEquals(new Object[] {7, -1, data}, Runtime.calls.get(5).args);
    // the base calls took the activity through each state
    assertTrue(activity.isDestroyed());
  }

  @Test
  public void restartAndSaveReachTheManagedSide() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    Bundle out = new Bundle();
    controller.pause().saveInstanceState(out).stop().restart();
    List<String> names = methods(TYPE);
    // setup has already logged the calls up to resume, and onPause comes before saving, so only
    // the last four names are compared.
    assertEquals(List.of("onSaveInstanceState", "onStop", "onRestart", "onStart"), names.subList(names.size() - 4, names.size()));
  }

  @Test
  public void dispatchReturnsTheManagedResult() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
    // Under the default hook this dispatch returns false. The replacement hook answers TRUE for
    // any method whose name starts with dispatch and passes the rest to Runtime.base.
    assertFalse(activity.dispatchKeyEvent(key));
    Runtime.managed = call -> call.method.startsWith("dispatch") ? Boolean.TRUE : Runtime.base(call);
    assertTrue(activity.dispatchKeyEvent(key));
    assertTrue(activity.dispatchGenericMotionEvent(android.view.MotionEvent.obtain(0, 0, 0, 0f, 0f, 0)));
  }
}
