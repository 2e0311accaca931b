/*
 * Robolectric tests run the Fuse wrapper against a MainActivity and the FuseAPI test double.
 * FuseAPI.recorded shows what was sent to the API, and Runtime.calls shows what reached the
 * managed FuseAndroid listener. Before each test, clear empties the configuration and the record
 * and builds the activity; start opens a session with key-1 and a new listener. After each test,
 * restore finishes the activity, calls Fuse.onDestroyActivity and resets Runtime.managed. Ad
 * screens report back through the static Fuse.onActivityResult, which the tests call by hand with
 * request code 1.
 */
package SyteRa.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.zalvebex.fuseapi.FuseAPI;
import elrinor.MainActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import mono.android.Runtime;
import norvodex.services.FuseAndroid_Listener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FuseTest {
  /**
   * Must match the recorded managed type exactly, or calls() returns nothing.
   */
  private static final String TYPE = "NorvoDex.Services.FuseAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null";
  private ActivityController<MainActivity> controller;
  private Fuse fuse;

  @Before
  public void clear() {
    FuseAPI.gameConfiguration.clear();
    FuseAPI.recorded.clear();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    Runtime.calls.clear();
  }

  @After
  public void restore() {
    Runtime.managed = Runtime::base;
    controller.get().finish();
    Fuse.onDestroyActivity(controller.get()); // the next test starts with no instance
  }

  private void start() throws Throwable {
    fuse = new Fuse();
    fuse.syteRa_startSession("key-1", controller.get(), new FuseAndroid_Listener());
  }

  private List<String> calls() {
    List<String> names = new ArrayList<>();
    for (Runtime.Call call : Runtime.calls) {
      // Only listener calls are counted; calls recorded for the activity's own peer are ignored.
      if (TYPE.equals(call.managedType)) names.add(call.method);
    }
    return names;
  }

  private static Intent result(String data) {
    // The ad screen's outcome travels as the Intent's data URI, for example AD_DISPLAYED.
    return new Intent().setData(Uri.parse(data));
  }

  @Test
  public void sessionStartsWithTheConfiguration() throws Throwable {
    FuseAPI.gameConfiguration.put("reward", "5");
    start();
    assertTrue(fuse.syteRa_isSessionStarted());
    assertEquals(List.of("onGameConfigurationReceived"), calls());
    // The returned configuration equals the map set up before the session started.
    assertEquals(FuseAPI.gameConfiguration, fuse.syteRa_getConfiguration());
    assertEquals(List.of("startSession key-1"), FuseAPI.recorded);
  }

  @Test
  public void adShowsThroughAProviderAndClosesOnce() throws Throwable {
    // With both of these keys in the configuration, the zone reports an ad as available.
    FuseAPI.gameConfiguration.put("startAppDeveloperId", "dev");
    FuseAPI.gameConfiguration.put("startAppId", "app");
    start();
    assertTrue(fuse.syteRa_isAdAvailableForZone("zone"));
    // Displaying an ad also produces onGameConfigurationReceived, as the expected list shows, so
    // earlier calls are cleared first.
    Runtime.calls.clear();
    fuse.syteRa_displayAdForZone("zone");
    // the result of the same ad's screen closes it no second time; other codes aren't Fuse's
    assertTrue(Fuse.onActivityResult(1, Activity.RESULT_OK, result("AD_DISPLAYED")));
    assertFalse(Fuse.onActivityResult(2, Activity.RESULT_OK, null));
    assertEquals(List.of("onGameConfigurationReceived", "onAdWillClose"), calls());
    // the shown ad is used up until the next load
    assertFalse(fuse.syteRa_isAdAvailableForZone("zone"));
  }

  @Test
  public void withoutAnAdTheScreenResultClosesOnce() throws Throwable {
    start();
    // Without those keys no ad is available, but display still starts a screen whose result has to
    // close it.
    assertFalse(fuse.syteRa_isAdAvailableForZone("zone"));
    fuse.syteRa_displayAdForZone("zone");
    assertEquals(List.of("onGameConfigurationReceived", "onGameConfigurationReceived"), calls());
    assertTrue(Fuse.onActivityResult(1, Activity.RESULT_OK, result("MORE_GAMES_DISPLAYED")));
    // A second result with the same code is still taken, yet adds no second onAdWillClose, so the
    // count stays at three.
    assertTrue(Fuse.onActivityResult(1, Activity.RESULT_CANCELED, null));
    assertEquals("onAdWillClose", calls().get(2));
    assertEquals(3, calls().size());
  }

  @Test
  public void anOkResultWithoutAKnownValueStillClosesTheAd() throws Throwable {
    start();
    // Null data, data without a URI and an unknown value each close the ad once.
    for (Intent data : new Intent[] {null, new Intent(), result("SOMETHING_ELSE")}) {
      fuse.syteRa_displayAdForZone("zone");
      assertTrue(Fuse.onActivityResult(1, Activity.RESULT_OK, data));
    }
    assertEquals(List.of("onGameConfigurationReceived", "onGameConfigurationReceived", "onAdWillClose",
        "onGameConfigurationReceived", "onAdWillClose", "onGameConfigurationReceived", "onAdWillClose"), calls());
  }

  @Test
  public void analyticsAreRegistered() throws Throwable {
    start();
    FuseAPI.recorded.clear();
    for (int state = 0; state < 4; state++) {
      // States 0 to 3 are recorded as purchased, canceled, refunded and unknown.
      fuse.syteRa_AndroidGPlayRegisterInAppPurchase(state, "token", "gems", "order" + state, 10L, "", 0.99f, "USD");
    }
    HashMap<String, Number> variables = new HashMap<>();
    variables.put("score", 12);
    fuse.syteRa_registerEventParam("won", "map", "desert", variables);
    // An event without a name records nothing.
    fuse.syteRa_registerEventParam(null, "map", "desert", null);
    fuse.syteRa_registerLevel(3);
    // Only types 1 to 4 are recorded, each with an amount of 10 times the type; types 0 and 5
    // leave no entry.
    for (int type = 0; type <= 5; type++) {
      fuse.syteRa_registerCurrency(type, 10 * type);
    }
    fuse.syteRa_loginFacebook("fb1", "Ann", 1, "access");
    assertEquals(List.of("purchase purchased gems order0 0.99 USD", "purchase canceled gems order1 0.99 USD",
        "purchase refunded gems order2 0.99 USD", "purchase unknown gems order3 0.99 USD",
        "event won map=desert {score=12}", "level 3", "currency 1 10", "currency 2 20", "currency 3 30",
        "currency 4 40", "facebookLogin fb1 Ann"), FuseAPI.recorded);
  }

  @Test
  public void notificationsShowInADialog() throws Throwable {
    start();
    FuseAPI.notifications.add("Daily bonus");
    FuseAPI.notifications.add("New levels");
    fuse.syteRa_displayNotifications();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    // The queued notifications are joined with newlines into one dialog message, and the queue is
    // emptied.
    assertEquals("Daily bonus\nNew levels", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    assertTrue(FuseAPI.notifications.isEmpty());
  }

  @Test
  public void keySurvivesRecreationAndSessionEndsOnDestroy() throws Throwable {
    start();
    // the game forwards the activity's lifecycle to Fuse's hooks
    Runtime.managed = call -> {
      Object result = Runtime.base(call);
      if (call.method.equals("onCreate")) Fuse.onCreateActivity((Activity) call.peer, (Bundle) call.args[0]);
      if (call.method.equals("onSaveInstanceState")) Fuse.onSaveInstanceState((Bundle) call.args[0]);
      if (call.method.equals("onDestroy")) Fuse.onDestroyActivity((Activity) call.peer);
      return result;
    };
    // Recreation ends the session and starts it again with the kept key; the final destroy ends it
    // again.
    controller.recreate();
    controller.get().finish();
    controller.pause().stop().destroy();
    assertEquals(List.of("startSession key-1", "endSession", "startSession key-1", "endSession"), FuseAPI.recorded);
    // One configuration callback comes from the first start and one from the restart after
    // recreation.
    assertEquals(List.of("onGameConfigurationReceived", "onGameConfigurationReceived"), calls());
  }
}
