package elrinor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import mono.android.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Android (here Robolectric) launches MainActivity, and this class plays the managed
 * game's part. Each call that reaches the managed side is printed and runs its base call; on
 * OnCreate the game creates its services with its listener peers, and it forwards the activity's
 * lifecycle and results to the wrappers' static hooks.
 * Run: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
  @Test
  public void run() {
    Runtime.managed = call -> {
      System.out.println("managed: " + call);
      return Runtime.base(call);
    };
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    MainActivity activity = controller.setup().get();
    controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.onActivityResult(1, 0, new Intent());
    activity.finish();
    controller.pause().saveInstanceState(new Bundle()).stop().destroy();
  }
}
