/*
 * Tests AndroidBillingV3 against IabHelper, whose static catalogue and owned maps act as the
 * store. Owned items and paid results are signed with an RSA key pair generated once, and KEY, the
 * Base64 public key, lets the wrapper's verification succeed. start() installs a managed hook that
 * forwards onCreate, onActivityResult and onDestroy to the wrapper's static hooks after the base
 * call, just as the game does, and restore() puts the plain base call back. received() collects
 * the calls whose peer is the listener and clears the record, and buy() answers the purchase
 * screen with either its own result or a signed paid one.
 */
package DraleTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DraleTia.util.IabHelper;
import DraleTia.util.Purchase;
import DraleTia.util.PurchaseScreen;
import DraleTia.util.SkuDetails;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import elrinor.MainActivity;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import mono.android.Runtime;
import norvodex.services.store.StoreAndroid_Listener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidBillingV3Test {
  private static KeyPair keys;
  private static String KEY;
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private StoreAndroid_Listener listener;
  private AndroidBillingV3 billing;

  @Before
  public void start() throws Throwable {
    // The pair is static, so it is generated for the first test only and every later signature
    // verifies against the same KEY.
    if (keys == null) {
      keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
      KEY = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }
    IabHelper.catalogue.clear();
    IabHelper.owned.clear();
    IabHelper.catalogue.put("gem", new SkuDetails("gem", "Gem", "A gem", "$0.99", 990000, "USD"));
    IabHelper.catalogue.put("noads", new SkuDetails("noads", "No ads", "Removes ads", "$2.99", 2990000, "USD"));
    // the game's part: it forwards the activity's lifecycle and results to the static hooks
    Runtime.managed = call -> {
      Object result = Runtime.base(call);
      if (call.method.equals("onCreate"))
        AndroidBillingV3.onCreateActivity((Activity) call.peer, (Bundle) call.args[0]);
      if (call.method.equals("onActivityResult"))
        AndroidBillingV3.onActivityResult((Integer) call.args[0], (Integer) call.args[1], (Intent) call.args[2]);
      if (call.method.equals("onDestroy"))
        AndroidBillingV3.onDestroyActivity((Activity) call.peer);
      return result;
    };
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    listener = new StoreAndroid_Listener();
    billing = new AndroidBillingV3(activity);
    // Drops the calls made during setup.
    Runtime.calls.clear();
  }

  @After
  public void restore() {
    // Without this, later tests in the same JVM would still forward lifecycle calls to the billing
    // hooks.
    Runtime.managed = Runtime::base;
  }

  private void init(String key) {
    // The "dev:" prefix shows up in results: a launched flow carries "dev:" plus the sku as its
    // payload, and an owned item whose payload differs from that is not reported.
    billing.draleTia_init(activity, listener, key, "dev:", false);
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private List<String> received() {
    List<String> out = new ArrayList<>();
    for (Runtime.Call call : Runtime.calls)
      if (call.peer == listener)
        out.add(call.method + Arrays.toString(call.args));
    Runtime.calls.clear();
    return out;
  }

  private static String json(String sku, int state, String payload) {
    // The orderId is "o-" plus the sku and the purchaseToken is "t-" plus the sku; these values
    // reappear in the expected onPurchaseFinished arguments, e.g. t-noads and o-noads with
    // purchaseTime 7.
    return String.format("{\"orderId\":\"o-%s\",\"productId\":\"%s\",\"purchaseTime\":7,\"purchaseState\":%d,"
        + "\"developerPayload\":\"%s\",\"purchaseToken\":\"t-%s\"}", sku, sku, state, payload, sku);
  }

  private static String sign(String json) throws Exception {
    // SHA1withRSA over the UTF-8 bytes, Base64-encoded; the tests that report purchases as true
    // depend on this matching what the wrapper checks against KEY.
    Signature signature = Signature.getInstance("SHA1withRSA");
    signature.initSign(keys.getPrivate());
    signature.update(json.getBytes("UTF-8"));
    return Base64.getEncoder().encodeToString(signature.sign());
  }

  private static void own(String sku, int state, String payload) throws Exception {
    String json = json(sku, state, payload);
    // Records the sku as already bought, so a query reports it.
    IabHelper.owned.put(sku, new Purchase(json, sign(json)));
  }

  /** Launches the purchase flow; the store screen answers, or the test with a paid result. */
  private IntentForResult buy(String sku, Intent paid) {
    billing.draleTia_launchPurchaseFlow(sku);
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    Activity screen = Robolectric.buildActivity(PurchaseScreen.class, started.intent).create().get();
    // Without a paid Intent, the screen's own result code is delivered with null data; with one,
    // RESULT_OK and that data. Idling then lets the wrapper's posted follow-up run.
    shadowOf(activity).receiveResult(started.intent, paid == null ? shadowOf(screen).getResultCode() : Activity.RESULT_OK, paid);
    idle();
    return started;
  }

  private static Intent paid(String sku, String payload) throws Exception {
    String json = json(sku, 0, payload);
    // A paid result always has purchase state 0, and its signature is valid for the JSON it
    // carries.
    return new Intent().putExtra(IabHelper.INAPP_PURCHASE_DATA, json).putExtra(IabHelper.INAPP_DATA_SIGNATURE, sign(json));
  }

  private static String alert() {
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  @Test
  public void itemsOwnedItemsAndACancelledPurchaseReachTheGame() throws Exception {
    own("noads", 0, "dev:noads");
    init(KEY);
    billing.draleTia_enableDebugLogging(true);
    // The boolean array pairs with the skus by index; "gone" is not in the catalogue and yields
    // nothing, while the owned noads also comes back as a finished purchase.
    billing.draleTia_queryInventory(new String[] {"gem", "noads", "gone"}, new boolean[] {true, false, false});
    idle();
    assertEquals(List.of("onItemDataReceived[gem, Gem, A gem, $0.99, 990000, USD]",
        "onItemDataReceived[noads, No ads, Removes ads, $2.99, 2990000, USD]",
        "onPurchaseFinished[noads, true, t-noads, o-noads, 7, dev:noads]"), received());

    IntentForResult started = buy("gem", null);
    // The flow is started for a result with request code 5680.
    assertEquals(5680, started.requestCode);
    assertEquals("gem", started.intent.getStringExtra(IabHelper.ITEM_ID));
    assertEquals("dev:gem", started.intent.getStringExtra(IabHelper.DEVELOPER_PAYLOAD));
    // The screen's own answer fails the purchase with all-null fields and raises no alert.
    assertEquals(List.of("onPurchaseFinished[gem, false, null, null, 0, null]"), received());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void setupFailsWithoutAKeyAndAQueuedQueryRunsAfterSetup() {
    // An empty key makes setup fail, and a purchase after it fails with an alert as well as a
    // false result.
    init("");
    billing.draleTia_launchPurchaseFlow("gem");
    idle();
    assertTrue(alert().startsWith("Error purchasing: Billing setup failed: no public key"));
    assertEquals(List.of("onPurchaseFinished[gem, false, null, null, 0, null]"), received());

    // Skus and flags of different lengths throw InvalidParameterException.
    assertThrows(InvalidParameterException.class,
        () -> billing.draleTia_queryInventory(new String[] {"gem"}, new boolean[0]));
    // A fresh wrapper: the query made before init is held and only runs once init succeeds.
    billing = new AndroidBillingV3(activity);
    billing.draleTia_queryInventory(new String[] {"gem"}, new boolean[] {true});
    idle();
    assertEquals(List.of(), received());
    init(KEY);
    assertEquals(List.of("onItemDataReceived[gem, Gem, A gem, $0.99, 990000, USD]"), received());
  }

  @Test
  public void ownedItemsAreRevokedOrConsumedTogether() throws Exception {
    // With the catalogue emptied, the query yields no item data, so only ownership shows.
    IabHelper.catalogue.clear();
    own("a", 1, "dev:a");
    own("b", 2, "dev:b");
    // "c" is signed correctly but its payload is not "dev:c", so it is never reported.
    own("c", 0, "other");
    own("gem", 0, "dev:gem");
    own("coin", 0, "dev:coin");
    init(KEY);
    billing.draleTia_queryInventory(new String[] {"a", "b", "c", "gem", "coin"},
        new boolean[] {false, false, false, true, true});
    idle();
    // Purchase states 1 and 2 come back as onItemRevoked with their state, and state 0 as a
    // finished purchase.
    assertEquals(List.of("onItemRevoked[a, 1, t-a, o-a, 7, dev:a]", "onItemRevoked[b, 2, t-b, o-b, 7, dev:b]",
        "onPurchaseFinished[gem, true, t-gem, o-gem, 7, dev:gem]",
        "onPurchaseFinished[coin, true, t-coin, o-coin, 7, dev:coin]"), received());
  }

  @Test
  public void paidResultsAreConsumedOrReportedAndWrongOnesFail() throws Exception {
    init(KEY);
    billing.draleTia_queryInventory(new String[] {"gem", "noads"}, new boolean[] {true, false});
    idle();
    received();
    buy("gem", paid("gem", "dev:gem"));
    buy("noads", paid("noads", "dev:noads"));
    assertEquals(List.of("onPurchaseFinished[gem, true, t-gem, o-gem, 7, dev:gem]",
        "onPurchaseFinished[noads, true, t-noads, o-noads, 7, dev:noads]"), received());

    // The signature is valid and only the payload differs, yet the purchase fails with the
    // authenticity alert.
    buy("gem", paid("gem", "forged"));
    assertEquals("Error purchasing. Authenticity verification failed.", alert());
    assertEquals(List.of("onPurchaseFinished[gem, false, null, null, 0, null]"), received());
    // An sku that was never queried both throws and is reported as failed.
    assertThrows(InvalidParameterException.class, () -> billing.draleTia_launchPurchaseFlow("gold"));
    assertEquals(List.of("onPurchaseFinished[gold, false, null, null, 0, null]"), received());
  }

  @Test
  public void destroyDisposesAndRecreateSetsUpAgain() {
    init(KEY);
    // recreate() runs onDestroy and then onCreate through the hook, so the same billing object is
    // disposed and set up again. The field is reassigned because buy() uses it.
    controller.recreate();
    idle();
    activity = controller.get();
    billing.draleTia_queryInventory(new String[] {"gem"}, new boolean[] {true});
    idle();
    buy("gem", null);
    assertEquals(List.of("onItemDataReceived[gem, Gem, A gem, $0.99, 990000, USD]",
        "onPurchaseFinished[gem, false, null, null, 0, null]"), received());

    // After a destroy without a new create, the query reports nothing and the launch fails.
    controller.pause().stop().destroy();
    billing.draleTia_queryInventory(new String[] {"gem"}, new boolean[] {true});
    billing.draleTia_launchPurchaseFlow("gem");
    idle();
    assertEquals(List.of("onPurchaseFinished[gem, false, null, null, 0, null]"), received());
  }
}
