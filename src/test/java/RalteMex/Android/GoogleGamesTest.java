/*
 * Robolectric tests drive a GoogleGames wrapper on a MainActivity and check what reaches its
 * managed listener, read back from the Runtime.calls record. Before each test, setUp builds the
 * activity, binds the wrapper to a new listener, drains the main looper and clears the record, so
 * assertions see only the test's own calls. signIn adds an account to the shadow AccountManager
 * before a user-initiated sign-in. idle runs queued main-looper work, which is where the loads and
 * callbacks arrive. Tests that hook Runtime.managed rely on restore to put Runtime::base back.
 */
package RalteMex.Android;

import static mono.android.RecordedCalls.methods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import com.google.android.gms.games.GamesScreen;
import com.google.android.gms.games.achievement.Achievements;
import elrinor.MainActivity;
import java.util.List;
import java.util.Map;
import mono.android.Runtime;
import norvodex.services.leaderboards.GoogleGames_Listener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleGamesTest {
  /**
   * Assembly-qualified managed type of the listener; methods(TYPE) keeps only recorded calls of
   * this type, so the text has to match exactly.
   */
  private static final String TYPE = "NorvoDex.Services.Leaderboards.GoogleGames/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null";
  private MainActivity activity;
  private GoogleGames games;

  @Before
  public void setUp() throws Throwable {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    games = new GoogleGames();
    games.ralteMex_setup(activity, new GoogleGames_Listener());
    // Whatever setup posts must run before the record is cleared, or its callbacks would show up
    // in the first assertion of a test.
    idle();
    Runtime.calls.clear();
  }

  @After
  public void restore() {
    // Drops any hook a test installed, so it cannot fire during later tests.
    Runtime.managed = Runtime::base;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void signIn(String account) {
    // Sign-in needs an account of type com.google; userSignInReachesTheListener shows that without
    // one the attempt ends in onSignInFailed.
    shadowOf(AccountManager.get(activity)).addAccount(new Account(account, "com.google"));
    games.ralteMex_beginUserInitiatedSignIn();
    idle();
  }

  private Object[] last() {
    // Arguments of the newest recorded call of any managed type; this throws if nothing was
    // recorded.
    return Runtime.calls.get(Runtime.calls.size() - 1).args;
  }

  @Test
  public void userSignInReachesTheListener() {
    assertTrue(games.mFragment.isAdded());
    // No account exists yet, so this attempt produces the first callback, onSignInFailed.
    games.ralteMex_beginUserInitiatedSignIn();
    idle();
    assertFalse(games.ralteMex_isSignedIn());
    signIn("ann@example.com");
    assertEquals(List.of("onSignInFailed", "onSignInSucceded"), methods(TYPE));
    assertTrue(games.ralteMex_isSignedIn());
  }

  @Test
  public void unlockedAchievementsLoad() {
    // The loaded list follows this order, first then third, not the order in which the
    // achievements were unlocked.
    Achievements.ids = List.of("first", "second", "third");
    signIn("bo@example.com");
    games.ralteMex_unlockAchievement("third");
    games.ralteMex_unlockAchievement("first");
    games.ralteMex_loadUnlockedAchievements();
    idle();
    // Index 1 because index 0 holds onSignInSucceded.
    assertEquals("onAchievementsLoaded", methods(TYPE).get(1));
    assertEquals(List.of("first", "third"), last()[0]);
  }

  @Test
  public void scoresLoadOnceConnectedAndOncePerLeaderboard() {
    // the game asks for scores as soon as sign-in succeeds, before the client's onConnected
    Runtime.managed = call -> {
      // Calls back into the wrapper from inside the sign-in callback and answers the managed call
      // with null.
      if (call.method.equals("onSignInSucceded"))
        games.ralteMex_loadTopScoresSocial("lb.best");
      return null;
    };
    signIn("cy@example.com");
    // The early request is answered once, with an empty score map as its second argument.
    assertEquals(List.of("onSignInSucceded", "onScoresLoaded"), methods(TYPE));
    assertEquals(Map.of(), last()[1]);
    // After a score of 40 is submitted, two identical loads add only one callback, taking the
    // count from two to three.
    games.ralteMex_submitScore("lb.best", 40);
    games.ralteMex_loadTopScoresSocial("lb.best");
    games.ralteMex_loadTopScoresSocial("lb.best");
    idle();
    assertEquals(3, methods(TYPE).size());
    assertEquals("lb.best", last()[0]);
    @SuppressWarnings("unchecked")
    Map<GoogleGames.GooglePlayer, Long> scores = (Map<GoogleGames.GooglePlayer, Long>) last()[1];
    GoogleGames.GooglePlayer player = scores.keySet().iterator().next();
    // The player's id is the signed-in account name.
    assertEquals("cy@example.com", games.ralteMex_playerGetId(player));
    assertEquals(Long.valueOf(40), scores.get(player));
  }

  @Test
  public void currentPlayerAndPhoto() {
    signIn("dee.jones@example.com");
    GoogleGames.GooglePlayer player = games.ralteMex_getCurrentPlayer();
    // The display name is the part of the account name before the @.
    assertEquals("dee.jones", games.ralteMex_playerGetDisplayName(player));
    games.ralteMex_playerLoadPhoto(player);
    // Asking twice for the same player's photo yields a single onPlayerPhotoLoaded.
    games.ralteMex_playerLoadPhoto(player);
    idle();
    assertEquals(List.of("onSignInSucceded", "onPlayerPhotoLoaded"), methods(TYPE));
    assertEquals("dee.jones@example.com", last()[0]);
    assertEquals(false, last()[1]);
    assertTrue(last()[2] instanceof Bitmap);
  }

  @Test
  public void signOutDropsPendingLoadsAndSignedOutCallsDoNothing() {
    Achievements.ids = List.of("first");
    signIn("ed@example.com");
    games.ralteMex_unlockAchievement("first");
    games.ralteMex_loadUnlockedAchievements();
    games.ralteMex_loadTopScoresSocial("lb.out");
    // Signing out before the looper drains drops the queued achievement and score loads.
    games.ralteMex_signOut();
    idle();
    assertFalse(games.ralteMex_isSignedIn());
    assertNull(games.ralteMex_getCurrentPlayer());
    // Each of these is called while signed out and gives no callback, no started activity and no
    // toast.
    games.ralteMex_unlockAchievement("first");
    games.ralteMex_submitScore("lb.out", 5);
    games.ralteMex_loadUnlockedAchievements();
    games.ralteMex_loadTopScoresSocial("lb.out");
    games.ralteMex_displayAchievements();
    games.ralteMex_displayLeaderboard("lb.out");
    games.ralteMex_resetAchievements();
    idle();
    assertEquals(List.of("onSignInSucceded"), methods(TYPE));
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(0, ShadowToast.shownToastCount());
  }

  @Test
  public void screensStartForResultAndResultsReachTheHelper() {
    signIn("flo@example.com");
    games.ralteMex_displayAchievements();
    games.ralteMex_displayAllLeaderboards();
    games.ralteMex_displayLeaderboard("lb.screen");
    for (int i = 0; i < 3; i++) {
      ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
      // Only the low 16 bits are compared, so any higher bits added on the way to the shadow do
      // not matter; all three screens use 9002.
      assertEquals(9002, started.requestCode & 0xffff);
      assertEquals(GamesScreen.class.getName(), started.intent.getComponent().getClassName());
    }
    // The static hook returns true for the wrapper's codes 9002 and 9001 and false for an unknown
    // code such as 7.
    assertTrue(GoogleGames.onActivityResult(9002, Activity.RESULT_CANCELED, null));
    assertFalse(GoogleGames.onActivityResult(7, Activity.RESULT_OK, null));
    // an OK from the sign-in resolution signs in again
    games.ralteMex_signOut();
    assertTrue(GoogleGames.onActivityResult(9001, Activity.RESULT_OK, null));
    idle();
    assertEquals(List.of("onSignInSucceded", "onSignInSucceded"), methods(TYPE));
  }

  @Test
  public void resetsFailWithoutTheManagementServer() {
    // Runs AsyncTask work inline, so both reset attempts finish inside the test.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    signIn("gus@example.com");
    games.ralteMex_resetAchievements();
    idle();
    assertTrue(ShadowToast.showedToast("Resetting for gus@example.com..."));
    assertEquals("Failed to reset", ShadowToast.getTextOfLatestToast());
    games.ralteMex_resetScores("lb.reset");
    idle();
    // Four toasts: each of the two resets shows a Resetting message and then Failed to reset.
    assertEquals(4, ShadowToast.shownToastCount());
    assertEquals("Failed to reset", ShadowToast.getTextOfLatestToast());
  }
}
