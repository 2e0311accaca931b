package BririDex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;
import elrinor.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import mono.android.Runtime;
import norvodex.services.store.StoreSamsung_Listener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SamsungIAPTest {
  /**
   * The managed type of the listener peer; calls carrying it are formatted with their arguments in
   * calls().
   */
  private static final String TYPE = "NorvoDex.Services.Store.StoreSamsung/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null";
  private MainActivity activity;
  private SamsungIAP iap;

  @Before
  public void start() throws Throwable {
    // Both flags are static and missingOrInvalidIapPackageFails changes them, so each test starts
    // with both set true.
    SamsungIapHelper.sInstalled = SamsungIapHelper.sValid = true;
    SamsungIapHelper.sItems.clear();
    SamsungIapHelper.sPurchases.clear();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    iap = new SamsungIAP();
    iap.samsungIAP_init(activity, new StoreSamsung_Listener(), "g1", 0);
    // Anything init posted to the main looper runs here, before the recorded calls are cleared.
    shadowOf(Looper.getMainLooper()).idle();
    Runtime.calls.clear();
  }

  /** The listener's calls that reached the managed side, and the request codes that came back through MainActivity. */
  private List<String> calls() {
    List<String> names = new ArrayList<>();
    for (Runtime.Call call : Runtime.calls) {
      // Listener calls show as the method plus its arguments. Other recorded calls, the results
      // that came back through MainActivity, show as the method plus the low 16 bits of the
      // request code, so 0x10002 prints as 2 whatever the activity put in the upper bits.
      names.add(TYPE.equals(call.managedType) ? call.method + Arrays.toString(call.args)
          : call.method + " " + ((Integer) call.args[0] & 0xffff));
    }
    // Clearing means each calls() returns only what happened since the previous call.
    Runtime.calls.clear();
    return names;
  }

  /** The screen that the stand-in started comes back with its own answer, or the test's when resultCode is given. */
  private Intent answer(Integer resultCode, Intent data) throws Exception {
    // Pops the next activity started for a result; the caller gets an exception here if the
    // wrapper started none.
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    if (resultCode == null) {
      // With no result code given, the started screen class is built from the intent's component
      // and created, and its own result code and data become the answer.
      Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity ran = Robolectric.buildActivity(screen, started.intent).create().get();
      resultCode = shadowOf(ran).getResultCode();
      data = shadowOf(ran).getResultIntent();
    }
    // Delivers the answer to MainActivity as if the screen had returned, which is what reaches the
    // managed side as onActivityResult.
    shadowOf(activity).receiveResult(started.intent, resultCode, data);
    // The started intent is returned so a test can check its extras, such as ITEM_ID.
    return started.intent;
  }

  private String dialog() {
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
  }

  private static Intent paid(int status, String error, String result) {
    // The extras the payment result carries: a status code, an error text and the result object as
    // JSON.
    return new Intent().putExtra("STATUS_CODE", status).putExtra("ERROR_STRING", error).putExtra("RESULT_OBJECT", result);
  }

  @Test
  public void itemListReachesTheManagedSide() {
    SamsungIapHelper.sItems.put("g1", List.of(new ItemVo("gems", "Gems", "$0.99"), new ItemVo("coins", "Coins", "$1.99")));
    // Items of group "g2" must not appear, because init was given "g1".
    SamsungIapHelper.sItems.put("g2", List.of(new ItemVo("other", "Other", "$5.00")));
    iap.samsungIAP_getItemList();
    assertEquals(List.of("onItemDataReceived[gems, Gems, $0.99]", "onItemDataReceived[coins, Coins, $1.99]"), calls());
  }

  @Test
  public void inboxSignsInThenReportsBoughtItemsInPagesOf15() throws Exception {
    List<InboxVo> bought = new ArrayList<>();
    // Sixteen bought items; item2 alone carries "00" instead of "01", and the expected list below
    // leaves it out.
    for (int i = 1; i <= 16; i++) {
      bought.add(new InboxVo("item" + i, i == 2 ? "00" : "01"));
    }
    SamsungIapHelper.sPurchases.put("g1", bought);
    iap.samsungIAP_getItemsInbox();
    // Nothing reaches the managed side until the screen the inbox request started is answered.
    assertEquals(List.of(), calls());
    answer(null, null);
    List<String> expected = new ArrayList<>(List.of("onActivityResult 2"));
    for (int i = 1; i <= 16; i++) {
      if (i != 2) {
        expected.add("onPurchaseFinished[item" + i + ", true]");
      }
    }
    expected.add("onGetItemsInboxFinished[]");
    assertEquals(expected, calls());
  }

  @Test
  public void cancelledSignInCancelsWhatWasPending() throws Exception {
    // Both requests are pending behind the same screen; cancelling it finishes the inbox first and
    // the purchase second, both as failures.
    iap.samsungIAP_getItemsInbox();
    iap.samsungIAP_startPurchase("gems");
    answer(Activity.RESULT_CANCELED, null);
    assertEquals(List.of("onActivityResult 2", "onGetItemsInboxFinished[]", "onPurchaseFinished[gems, false]"), calls());
    assertEquals("Samsung In-App Purchase: Payment cancelled.", dialog());
  }

  @Test
  public void purchaseIsCancelledUnlessATestPays() throws Exception {
    iap.samsungIAP_startPurchase("gems");
    answer(null, null);
    assertEquals("gems", answer(null, null).getStringExtra("ITEM_ID"));
    assertEquals(List.of("onActivityResult 2", "onActivityResult 1", "onPurchaseFinished[gems, false]"), calls());
    assertEquals("Samsung In-App Purchase: Payment cancelled.", dialog());

    // Only request 1 appears from here on, so once request 2 has been answered a later purchase
    // goes straight to the payment screen.
    iap.samsungIAP_startPurchase("gems");
    answer(Activity.RESULT_OK, paid(0, null, "{\"itemId\":\"gems\"}"));
    assertEquals(List.of("onActivityResult 1", "onPurchaseFinished[gems, true]"), calls());

    iap.samsungIAP_startPurchase("coins");
    // A nonzero status code fails the purchase, and the dialog shows the error text that came with
    // it.
    answer(Activity.RESULT_OK, paid(3, "Card declined", null));
    assertEquals(List.of("onActivityResult 1", "onPurchaseFinished[coins, false]"), calls());
    assertEquals("Samsung In-App Purchase: Card declined", dialog());

    iap.samsungIAP_startPurchase("coins");
    // RESULT_OK without data also fails, with the fixed unknown-error message.
    answer(Activity.RESULT_OK, null);
    assertEquals(List.of("onActivityResult 1", "onPurchaseFinished[coins, false]"), calls());
    assertEquals("Samsung In-App Purchase: Unknown error occurred.[Lib_Payment]", dialog());
  }

  @Test
  public void missingOrInvalidIapPackageFails() {
    SamsungIapHelper.sInstalled = false;
    iap.samsungIAP_startPurchase("gems");
    assertEquals("Samsung In-App Purchase: Install Samsung In-App Purchase to continue.", dialog());
    // With the package missing, the inbox request finishes at once with nothing.
    iap.samsungIAP_getItemsInbox();
    SamsungIapHelper.sInstalled = true;
    SamsungIapHelper.sValid = false;
    iap.samsungIAP_startPurchase("gems");
    assertEquals("Samsung In-App Purchase: Your purchase via Samsung In-App Purchase is invalid. A fake application has been detected. Check the app.", dialog());
    assertEquals(List.of("onPurchaseFinished[gems, false]", "onGetItemsInboxFinished[]", "onPurchaseFinished[gems, false]"), calls());
    // None of these failures started a screen.
    assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
  }
}
