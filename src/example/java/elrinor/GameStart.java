/*
 * Runs MainActivity through one full lifecycle under Robolectric while a hook on Runtime.managed
 * stands in for the managed game. Every call that reaches the managed side is printed and passed
 * to Runtime.base, and game() then runs only when the call's peer is the activity. run() installs
 * the hook before building the activity, so the onCreate that setup() triggers already reaches
 * game(), which creates each service wrapper with a fresh listener peer. Later calls on the
 * activity reach the switch case for their method name, and names with no case fall through to
 * default.
 */
package elrinor;

import BririDex.SamsungIAP;
import CalmeBex.Android.SupersonicNative;
import DraleTia.AndroidBillingV3;
import FenvoTix.Android.OffersNative;
import RalteMex.Android.GoogleGames;
import SeltaRio.Android.FacebookSDK;
import SyteRa.Android.Fuse;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import com.velteno.termsnativeplugin.TermsNative;
import java.util.HashMap;
import mono.android.Runtime;
import norvodex.services.FuseAndroid_Listener;
import norvodex.services.PopTheOfferAndroid_Listener;
import norvodex.services.SupersonicAndroid_Listener;
import norvodex.services.TermsAndroid_Listener;
import norvodex.services.facebook.FacebookAndroid_Listener;
import norvodex.services.leaderboards.GoogleGames_Listener;
import norvodex.services.store.StoreAndroid_Listener;
import norvodex.services.store.StoreSamsung_Listener;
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
    // The hook must be in place before buildActivity: setup() calls onCreate, and a hook installed
    // afterwards would miss the point where the services are created.
    Runtime.managed = call -> {
      System.out.println("managed: " + call);
      // The base call runs first, and its result is returned unchanged, so the activity's own
      // handling completes before the game reacts.
      Object result = Runtime.base(call);
      // Calls whose peer is a listener or another object are printed but not forwarded.
      if (call.peer instanceof MainActivity) {
        game((MainActivity) call.peer, call.method, call.args);
      }
      return result;
    };
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    // setup() runs create, start and resume, so the onCreate and onResume cases both run here.
    MainActivity activity = controller.setup().get();
    // The configuration is a copy of the current one, so no value changes; this only sends the
    // activity through Robolectric's configuration-change path.
    controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    // Request code 1 and result code 0 with an empty Intent; the onActivityResult case offers them
    // to the wrappers' result hooks.
    activity.onActivityResult(1, 0, new Intent());
    activity.finish();
    // finish() comes before the teardown so the activity is finishing during onPause and
    // onDestroy; SupersonicNativeTest shows its wrapper releases the publisher only in that case.
    controller.pause().saveInstanceState(new Bundle()).stop().destroy();
  }

  /** What the managed MainActivity does after each base call. */
  private static void game(MainActivity activity, String method, Object[] args) throws Throwable {
    // Each case matches one managed method name exactly.
    switch (method) {
      case "onCreate":
        // The saved-state bundle, which is null on a fresh start and is passed as is to the static
        // hooks.
        Bundle saved = (Bundle) args[0];
        AndroidBillingV3 billing = new AndroidBillingV3(activity);
        // The static onCreateActivity hooks run before any service is initialised with this
        // activity.
        AndroidBillingV3.onCreateActivity(activity, saved);
        FacebookSDK.onCreateActivity(activity, saved);
        Fuse.onCreateActivity(activity, saved);
        // the game's own public key is not part of this project: setup fails and says so
        billing.draleTia_init(activity, new StoreAndroid_Listener(), "", "", false);
        new SamsungIAP().samsungIAP_init(activity, new StoreSamsung_Listener(), "100000000000", 0);
        new GoogleGames().ralteMex_setup(activity, new GoogleGames_Listener());
        new FacebookSDK(activity).seltaRio_setDefaultAppID("0", activity, new FacebookAndroid_Listener());
        new Fuse().syteRa_startSession("example", activity, new FuseAndroid_Listener());
        // The constructor starts the init itself; results arrive later through the listener, as
        // SupersonicNativeTest shows by idling the looper.
        new SupersonicNative(activity, new SupersonicAndroid_Listener(), "example", "player", new HashMap<String, String>());
        new OffersNative().init(activity, new PopTheOfferAndroid_Listener(), "default", OffersNative.StoreType.GOOGLE_PLAY);
        new TermsNative().initialiseTermsSessionOnUIThread(activity, new TermsAndroid_Listener(), false, false, 0, activity.getPackageName());
        break;
      case "onResume":
        FacebookSDK.onResumeActivity();
        Fuse.onResumeActivity();
        break;
      case "onPause":
        FacebookSDK.onPauseActivity();
        Fuse.onPauseActivity();
        break;
      case "onSaveInstanceState":
        FacebookSDK.onSaveInstanceState((Bundle) args[0]);
        Fuse.onSaveInstanceState((Bundle) args[0]);
        break;
      case "onActivityResult":
        int request = (Integer) args[0];
        int result = (Integer) args[1];
        Intent data = (Intent) args[2];
        // The first hook that returns true stops the chain, so Fuse only sees the result when
        // billing, GoogleGames and FacebookSDK all return false.
        if (!AndroidBillingV3.onActivityResult(request, result, data) && !GoogleGames.onActivityResult(request, result, data)
            && !FacebookSDK.onActivityResult(request, result, data)) {
          Fuse.onActivityResult(request, result, data);
        }
        break;
      case "onDestroy":
        // AndroidBillingV3Test shows that this hook disposes the billing setup, after which
        // queries give nothing and purchases fail.
        AndroidBillingV3.onDestroyActivity(activity);
        FacebookSDK.onDestroyActivity(activity);
        Fuse.onDestroyActivity(activity);
        break;
      default:
        break;
    }
  }
}
