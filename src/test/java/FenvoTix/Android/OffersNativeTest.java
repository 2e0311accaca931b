/*
 * Tests OffersNative's on-screen offers UI over an OfferSession stub whose static list holds one
 * offer package for each test. The tests find views by their text in the activity's decor view,
 * click them, and read the store page opened from the data of the next activity started on the
 * application. They also check which listener methods reached the managed side. Between them they
 * cover the button's placement, the store page chosen for each StoreType, ignoring a second init,
 * keeping the UI through lifecycle and configuration changes, restoring an open panel after
 * saved-state recreation, and calls made after the activity finished.
 */
package FenvoTix.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import com.velteno.liboffers.OfferSession;
import elrinor.MainActivity;
import java.util.ArrayList;
import java.util.List;
import mono.android.Runtime;
import norvodex.services.PopTheOfferAndroid_Listener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OffersNativeTest {
  private static final String TYPE = "NorvoDex.Services.PopTheOfferAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null";

  @Before
  public void offer() {
    Runtime.calls.clear();
    // The list is static, so it is filled before each test and emptied after it.
    OfferSession.offers.add("com.example.puzzle");
  }

  @After
  public void clear() {
    OfferSession.offers.clear();
  }

  private static List<String> methods(Object listener) {
    List<String> names = new ArrayList<>();
    for (Runtime.Call call : Runtime.calls) {
      if (call.peer == listener) {
        // Every call on this listener must carry TYPE; methods() leaves the record in place, and
        // offer() clears it before each test.
        assertEquals(TYPE, call.managedType);
        names.add(call.method);
      }
    }
    return names;
  }

  private static View find(Activity activity, String text) {
    ArrayList<View> found = new ArrayList<>();
    // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given string, ignoring case,
    // and only the first match is returned.
    activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    return found.isEmpty() ? null : found.get(0);
  }

  private static String storeOpened(Activity activity) {
    // Opens the panel through the button, then picks the offer's entry; the started activity's
    // data URI is the store page.
    find(activity, "Offers").performClick();
    find(activity, "com.example.puzzle").performClick();
    return shadowOf(activity.getApplication()).getNextStartedActivity().getDataString();
  }

  @Test
  public void offersButtonPanelAndCloseSessionReachTheListener() throws Throwable {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    PopTheOfferAndroid_Listener listener = new PopTheOfferAndroid_Listener();
    OffersNative offers = new OffersNative();
    offers.init(activity, listener, "default", OffersNative.StoreType.GOOGLE_PLAY);
    // Lets init's posted work finish before the UI is activated.
    shadowOf(Looper.getMainLooper()).idle();
    offers.activateUI();
    View button = find(activity, "Offers");
    assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);
    assertEquals("market://details?id=com.example.puzzle", storeOpened(activity));
    find(activity, "Close").performClick();
    // Close removes only the panel; the button stays until deactivateUI.
    assertNull(find(activity, "Close"));
    offers.deactivateUI();
    assertNull(find(activity, "Offers"));
    offers.closeSession();
    // After closeSession, activating the UI again shows nothing.
    offers.activateUI();
    assertNull(find(activity, "Offers"));
    offers.deactivateUI();
    assertEquals(List.of("onPauseDrawing", "onRestartDrawing", "onOffersClosed", "onOffersReleased"), methods(listener));
  }

  @Test
  public void storeTypeChoosesTheStoreAndASecondInitIsIgnored() throws Throwable {
    OffersNative.StoreType[] types = {OffersNative.StoreType.AMAZON, OffersNative.StoreType.SAMSUNG};
    String[] pages = {"amzn://apps/android?p=com.example.puzzle", "samsungapps://ProductDetail/com.example.puzzle"};
    for (int i = 0; i < types.length; i++) {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      PopTheOfferAndroid_Listener listener = new PopTheOfferAndroid_Listener();
      PopTheOfferAndroid_Listener later = new PopTheOfferAndroid_Listener();
      OffersNative offers = new OffersNative();
      offers.init(activity, listener, "default", types[i]);
      // The second init is ignored: the store page follows the first type and the later listener
      // receives nothing.
      offers.init(activity, later, "default", OffersNative.StoreType.GOOGLE_PLAY);
      shadowOf(Looper.getMainLooper()).idle();
      offers.activateUI();
      assertEquals(pages[i], storeOpened(activity));
      assertEquals(List.of("onPauseDrawing"), methods(listener));
      assertEquals(List.of(), methods(later));
    }
  }

  @Test
  public void lifecycleKeepsTheUiAndRestoresAnOpenPanel() throws Throwable {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    PopTheOfferAndroid_Listener listener = new PopTheOfferAndroid_Listener();
    OffersNative offers = new OffersNative();
    offers.init(controller.get(), listener, "default", OffersNative.StoreType.GOOGLE_PLAY);
    shadowOf(Looper.getMainLooper()).idle();
    offers.activateUI();
    controller.pause().resume();
    Configuration config = new Configuration(controller.get().getResources().getConfiguration());
    // Flips the orientation so the configuration really changes; the button must survive it.
    config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(config);
    assertNotNull(find(controller.get(), "Offers"));
    // The panel is left open so the recreated activity has to restore it.
    find(controller.get(), "Offers").performClick();

    // the activity goes and comes back from its saved state: a new fragment opens a new session
    Bundle saved = new Bundle();
    controller.pause().saveInstanceState(saved).stop().destroy();
    // Recreated from the saved bundle, a new fragment opens a new session that shows both the
    // button and the panel again.
    MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(find(again, "Offers"));
    assertNotNull(find(again, "Close"));

    // Called on the original wrapper, deactivateUI still clears both views from the recreated
    // activity.
    offers.deactivateUI();
    assertNull(find(again, "Offers"));
    assertNull(find(again, "Close"));
    assertEquals(List.of("onPauseDrawing", "onRestartDrawing", "onOffersClosed", "onOffersReleased",
        "onPauseDrawing", "onRestartDrawing", "onOffersClosed"), methods(listener));
  }

  @Test
  public void callsAfterTheActivityFinishedDoNothingUntilInitOnTheNextOne() throws Throwable {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    PopTheOfferAndroid_Listener listener = new PopTheOfferAndroid_Listener();
    OffersNative offers = new OffersNative();
    offers.init(controller.get(), listener, "default", OffersNative.StoreType.GOOGLE_PLAY);
    shadowOf(Looper.getMainLooper()).idle();
    // Finishing first makes the teardown release the session, so the calls that follow do nothing
    // and only onOffersReleased is recorded.
    controller.get().finish();
    controller.pause().stop().destroy();
    offers.activateUI();
    offers.deactivateUI();
    offers.closeSession();
    assertEquals(List.of("onOffersReleased"), methods(listener));

    MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The same wrapper works again once it is initialised on a new activity.
    offers.init(next, listener, "default", OffersNative.StoreType.GOOGLE_PLAY);
    shadowOf(Looper.getMainLooper()).idle();
    offers.activateUI();
    assertNotNull(find(next, "Offers"));
  }
}
