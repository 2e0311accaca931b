/*
 * Robolectric tests drive the FacebookSDK wrapper against a MainActivity and check what its
 * FacebookAndroid listener hears through the Runtime.calls record. start clears the static active
 * Session and the record. It also installs a Runtime.managed hook that passes each
 * onActivityResult to the static FacebookSDK.onActivityResult before the normal handling, and this
 * is how share answers sent with receiveResult reach the wrapper. heard collects the listener's
 * calls and then clears the record, so each use reads only what arrived since the last one.
 * installFacebookApp decides whether a feed request opens the app's share screen or falls back to
 * a web dialog, which click answers.
 */
package SeltaRio.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import com.facebook.Session;
import elrinor.MainActivity;
import java.util.ArrayList;
import java.util.List;
import mono.android.Runtime;
import norvodex.services.facebook.FacebookAndroid_Listener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookSDKTest {
  private FacebookAndroid_Listener listener;
  private MainActivity activity;
  private FacebookSDK sdk;

  @Before
  public void start() throws Throwable {
    // The active Session is static; without this a session left by an earlier test would make this
    // one start signed in.
    Session.setActiveSession(null);
    Runtime.calls.clear();
    // the game forwards its activity's results to the wrapper
    Runtime.managed = call -> {
      if (call.method.equals("onActivityResult"))
        FacebookSDK.onActivityResult((Integer) call.args[0], (Integer) call.args[1], (Intent) call.args[2]);
      // Runtime.base still runs after the forward, so the activity's own handling continues.
      return Runtime.base(call);
    };
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    listener = new FacebookAndroid_Listener();
    sdk = new FacebookSDK(activity);
    // The app id set here comes back as the app_id extra of the share Intent.
    sdk.seltaRio_setDefaultAppID("1234", activity, listener);
  }

  @After
  public void restore() {
    Runtime.managed = Runtime::base;
  }

  /** What reached the listener's managed peer, e.g. "onFeedDialogFinished[true]". */
  private List<String> heard() {
    List<String> calls = new ArrayList<>();
    for (Runtime.Call call : Runtime.calls)
      if (call.peer == listener) {
        // Calls on the listener peer must also carry the listener's managed type name.
        assertTrue(call.managedType.startsWith("NorvoDex.Services.Facebook.FacebookAndroid/Listener,"));
        // A call with no arguments is listed by its bare name, such as onSessionStateChanged.
        calls.add(call.method + (call.args.length == 0 ? "" : java.util.Arrays.toString(call.args)));
      }
    Runtime.calls.clear();
    return calls;
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void installFacebookApp() {
    PackageInfo app = new PackageInfo();
    app.packageName = "com.facebook.katana";
    // With this package installed, a feed request starts the app's share screen instead of showing
    // the web dialog.
    shadowOf(activity.getPackageManager()).installPackage(app);
  }

  private void click(int button) {
    ShadowDialog.getLatestDialog().findViewById(button).performClick();
    idle();
  }

  private void feed() {
    sdk.seltaRio_showFeedDialog("http://l", "http://p", "name", "caption", "text", "42");
    idle();
  }

  private ShadowActivity.IntentForResult shareAndAnswer(boolean complete, String gesture, int resultCode) {
    feed();
    ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
    // The extras stand for the app's answer; in the tests below only a completed post together
    // with RESULT_OK is reported as true.
    shadowOf(activity).receiveResult(share.intent, resultCode,
        new Intent().putExtra("didComplete", complete).putExtra("completionGesture", gesture));
    return share;
  }

  @Test
  public void signInAndShareReachTheManagedSide() {
    // Opening with UI returns false at once; the session stays in the opening state until the
    // looper drains.
    assertFalse(sdk.seltaRio_openActiveSession(true, "email,user_friends", null));
    assertTrue(sdk.seltaRio_isActiveSessionOpening());
    idle();
    assertTrue(sdk.seltaRio_isActiveSessionOpen());
    assertTrue(sdk.seltaRio_hasPermission("user_friends"));
    installFacebookApp();
    ShadowActivity.IntentForResult share = shareAndAnswer(true, "post", Activity.RESULT_OK);
    assertEquals("com.facebook.katana", share.intent.getPackage());
    assertEquals("1234", share.intent.getStringExtra("app_id"));
    // The last feed argument, 42, travels as a one-element friends list.
    assertEquals(List.of("42"), share.intent.getStringArrayListExtra("friends"));
    assertEquals(List.of("onSessionStateChanged", "onSessionStateChanged", "onFeedDialogFinished[true]"), heard());
  }

  @Test
  public void keptTokenPermissionsAndClose() {
    // With no session and no UI allowed, nothing opens.
    assertFalse(sdk.seltaRio_openActiveSession(false, null, null));
    // When publish permissions are asked for, publish_actions is granted but the read permission
    // email is not.
    sdk.seltaRio_openActiveSession(true, "email", "publish_actions");
    idle();
    assertTrue(sdk.seltaRio_hasPermission("publish_actions"));
    assertFalse(sdk.seltaRio_hasPermission("email"));
    String token = sdk.seltaRio_getAccessToken();
    sdk.seltaRio_closeActiveSession();
    assertFalse(sdk.seltaRio_isActiveSessionOpen());
    // the kept token opens a new session without UI
    assertTrue(sdk.seltaRio_openActiveSession(false, null, null));
    assertEquals(token, sdk.seltaRio_getAccessToken());
    // Asking for a read and a publish permission together grants only publish_stream and issues a
    // new token; user_likes is granted only when asked alone in the next call.
    sdk.seltaRio_reauthorizeWithPermissions("user_likes", "publish_stream");
    idle();
    assertTrue(sdk.seltaRio_hasPermission("publish_stream") && sdk.seltaRio_hasPermission("publish_actions"));
    assertFalse(sdk.seltaRio_hasPermission("user_likes"));
    assertNotEquals(token, sdk.seltaRio_getAccessToken());
    sdk.seltaRio_reauthorizeWithPermissions("user_likes", null);
    idle();
    assertTrue(sdk.seltaRio_hasPermission("user_likes"));
    assertTrue(sdk.seltaRio_openActiveSession(false, null, null));
    // After the token information is cleared, a silent reopen is no longer possible.
    sdk.seltaRio_closeActiveSessionAndClearTokenInformation();
    assertNull(sdk.seltaRio_getAccessToken());
    assertFalse(sdk.seltaRio_openActiveSession(false, null, null));
    // not open: the request fails; no session at all: the listener is still told
    sdk.seltaRio_reauthorizeWithPermissions("email", null);
    Session.setActiveSession(null);
    sdk.seltaRio_reauthorizeWithPermissions("email", null);
    // OPENING, OPENED, CLOSED, OPENED, OPENED_TOKEN_UPDATED x2, CLOSED, failed request, no session
    assertEquals(9, heard().size());
  }

  @Test
  public void requestDialogSendsOnlyWhileSignedIn() {
    // Before sign-in, confirming the request dialog shows Network Error and nothing reaches the
    // listener.
    sdk.seltaRio_showRequestDialog("Play!", "42");
    idle();
    click(android.R.id.button1);
    assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
    sdk.seltaRio_openActiveSession(true, null, null);
    idle();
    // Throws away the session-state calls, so the final check sees only the two dialog results.
    heard();
    sdk.seltaRio_showRequestDialog("Play!", null);
    idle();
    click(android.R.id.button1);
    assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
    sdk.seltaRio_showRequestDialog(null, null);
    idle();
    // button1 confirms and reports true; button2 cancels and reports false.
    click(android.R.id.button2);
    assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
    assertEquals(List.of("onRequestsDialogFinished[true]", "onRequestsDialogFinished[false]"), heard());
  }

  @Test
  public void feedDialogFallsBackToWebThenToNotLoggedIn() {
    feed();
    // With no session and no app installed, the feed ends at once with a toast and
    // onFeedDialogFinished false.
    assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());
    sdk.seltaRio_openActiveSession(true, null, null);
    idle();
    feed();
    click(android.R.id.button1);
    feed();
    click(android.R.id.button2);
    feed();
    // The web dialog is still showing when the session closes, so confirming it shows an error
    // toast.
    sdk.seltaRio_closeActiveSession();
    click(android.R.id.button1);
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error posting story."));
    installFacebookApp();
    // A cancel gesture, an unfinished share and a cancelled result are all reported as false.
    shareAndAnswer(true, "cancel", Activity.RESULT_OK);
    shareAndAnswer(false, null, Activity.RESULT_OK);
    shareAndAnswer(true, "post", Activity.RESULT_CANCELED);
    String no = "onFeedDialogFinished[false]", changed = "onSessionStateChanged";
    assertEquals(List.of(no, changed, changed, "onFeedDialogFinished[true]", no, changed, no, no, no, no), heard());
  }

  @Test
  public void earlyActivityResultIsReplayedOnResume() {
    installFacebookApp();
    feed();
    int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
    Bundle saved = new Bundle();
    // The pending request is written to the Bundle before the activity goes, so it can be passed
    // to the next activity.
    FacebookSDK.onSaveInstanceState(saved);
    activity.finish();
    FacebookSDK.onDestroyActivity(activity);
    MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
    FacebookSDK.onCreateActivity(next, saved);
    Intent data = new Intent().putExtra("didComplete", true).putExtra("completionGesture", "post");
    // With no wrapper bound to the new activity, the result is not handled now; binding a wrapper
    // later delivers it to the listener.
    assertFalse(FacebookSDK.onActivityResult(requestCode, Activity.RESULT_OK, data));
    // Discards whatever the new activity's lifecycle recorded.
    heard();
    new FacebookSDK(next).seltaRio_setDefaultAppID("1234", next, listener);
    assertEquals(List.of("onFeedDialogFinished[true]"), heard());
  }
}
