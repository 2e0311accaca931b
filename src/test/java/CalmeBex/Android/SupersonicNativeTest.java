/*
 * Tests SupersonicNative against an SSAPublisher stub obtained through SSAFactory, whose static
 * campaign array sets what the stub reports. Work reaches the listener through the main looper, so
 * the tests idle it after constructing the wrapper and after showing an ad. calls() keeps only
 * calls carrying the listener's managed type, in order, without clearing them, while clear()
 * empties the record before each test. The tests cover init success and failure, how credits turn
 * into onAdFinished, and how the wrapper's fragment forwards pause and releases the publisher only
 * when the activity is finishing.
 */
package CalmeBex.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import elrinor.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import mono.android.Runtime;
import norvodex.services.SupersonicAndroid_Listener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SupersonicNativeTest {
  private static final String TYPE = "NorvoDex.Services.SupersonicAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null";

  @Before
  public void clear() {
    Runtime.calls.clear();
  }

  private List<String> calls() {
    List<String> out = new ArrayList<>();
    for (Runtime.Call call : Runtime.calls) {
      // Calls on other peers, such as the activity's lifecycle, are filtered out.
      if (call.managedType.equals(TYPE)) {
        out.add(call.method + Arrays.toString(call.args));
      }
    }
    return out;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static SupersonicNative create(MainActivity activity, String key, String user) throws Throwable {
    SupersonicNative ads = new SupersonicNative(activity, new SupersonicAndroid_Listener(), key, user, new HashMap<String, String>());
    // Idling lets the posted init complete before the test continues.
    idle();
    return ads;
  }

  @Test
  public void rewardedVideoReachesTheManagedSide() throws Throwable {
    // The campaign values shape the onInitSuccess arguments asserted below.
    SSAPublisher.campaign = new int[] {5, 3};
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    SupersonicAndroid_Listener listener = new SupersonicAndroid_Listener();
    SupersonicNative ads = new SupersonicNative(activity, listener, "key", "user", new HashMap<String, String>());
    idle();
    ads.showBrandConnect();
    idle();

    assertEquals(List.of("onInitSuccess[2, 8, 5]", "onAdFinished[5]"), calls());
    // The last call's peer is the very listener passed to the constructor.
    assertSame(listener, Runtime.calls.get(Runtime.calls.size() - 1).peer);
  }

  @Test
  public void initFailsForAnEmptyKeyOrUserId() throws Throwable {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // An empty key and a null user id each fail init with their own message, so a null user id
    // counts as empty.
    create(activity, "", "user");
    create(activity, "key", null);
    assertEquals(List.of("onInitFail[empty application key]", "onInitFail[empty application user id]"), calls());
  }

  @Test
  public void creditsOfAShowAreSummedOnCloseOthersReportedAtOnce() throws Throwable {
    SSAPublisher.campaign = new int[] {5, 0};
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    SupersonicNative ads = create(activity, "key", "user");
    SSAPublisher network = SSAFactory.getPublisherInstance(activity.getApplicationContext());
    ads.showBrandConnect();
    // Credited while the first show is open: it is held and included in the 7 reported when that
    // show closes, whereas the second show has nothing credited during it and closes with 0.
    network.listener.onRVAdCredited(2); // the network credits while the video shows
    idle();
    ads.showBrandConnect();
    idle();
    // With no show open, the credit is reported at once as onAdFinished[4].
    network.listener.onRVAdCredited(4); // outside a show
    // No more offers remain, so nothing is shown and the following credit is reported alone.
    ads.showBrandConnect();
    network.listener.onRVAdCredited(1); // no ad was shown, so this is outside a show too

    assertEquals(List.of("onInitSuccess[2, 5, 5]", "onAdFinished[7]", "onAdFinished[0]", "onAdFinished[4]", "onNoMoreOffers[]", "onAdFinished[1]"), calls());
  }

  @Test
  public void fragmentForwardsResumeAndPauseAndReleasesWhenFinishing() throws Throwable {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    create(controller.get(), "key", "user");
    SSAPublisher network = SSAFactory.getPublisherInstance(controller.get().getApplicationContext());
    // The fragment hands the resumed activity to the publisher, and pause takes it away again.
    assertSame(controller.get(), network.activity);
    controller.pause();
    assertNull(network.activity);
    controller.stop().destroy();
    // not finishing: the agent is kept
    assertSame(network, SSAFactory.getPublisherInstance(controller.get().getApplicationContext()));

    controller = Robolectric.buildActivity(MainActivity.class).setup();
    create(controller.get(), "key", "user");
    // Finishing first makes the teardown release the publisher: its listener is cleared and the
    // factory hands out a new instance afterwards.
    controller.get().finish();
    controller.pause().stop().destroy();
    assertNull(network.listener);
    assertNotSame(network, SSAFactory.getPublisherInstance(controller.get().getApplicationContext()));
  }

  @Test
  public void anActivityLeftUnderAFinishedOneResumesAndPausesAfterTheRelease() throws Throwable {
    ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
    create(first.get(), "key", "user");
    first.pause().stop();
    // a second game screen opens over the first, makes its own wrapper, and is closed again
    ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
    create(second.get(), "key", "user");
    second.get().finish();
    second.pause().stop().destroy();
    // There is nothing to assert here: the test passes as long as the first activity can resume
    // and pause after the second one released the shared publisher.
    first.restart().start().resume().pause();
  }
}
