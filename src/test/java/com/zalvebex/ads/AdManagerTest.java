/*
 * Checks under Robolectric how AdManager picks between an AdColony and a StartApp provider as its
 * settings change. Every listener callback is recorded as text, and the whole sequence is
 * compared. Each test fills AdManager.Settings through update, which passes them to updateSettings
 * along with an activity set up once per test instance. Work that providers post to the main
 * looper only runs when a test idles that looper. So where idle is called decides which events are
 * in the list when it is checked.
 */
package com.zalvebex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.zalvebex.ads.providers.AdProvider;
import com.zalvebex.sa.android.publish.StartAppAd;
import elrinor.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final List<String> events = new ArrayList<>();
  /**
   * Each callback adds "<event> <provider name>", so one list comparison checks both the order and
   * the provider.
   */
  private final AdManager manager = new AdManager(new AdProvider.Listener() {
    public void onAdAvailable(AdProvider p) { events.add("available " + p.getName()); }
    public void onAdFailedToLoad(AdProvider p) { events.add("failed " + p.getName()); }
    public void onAdDisplayed(AdProvider p) { events.add("displayed " + p.getName()); }
    public void onAdClicked(AdProvider p) { events.add("clicked " + p.getName()); }
    public void onWillLeaveApp(AdProvider p) { events.add("leaves " + p.getName()); }
    public void onAdCompleted(AdProvider p) { events.add("completed " + p.getName()); }
    public void onAdClosed(AdProvider p) { events.add("closed " + p.getName()); }
  });

  @After
  public void restore() {
    // startAppShowsAnAdAndReportsAClick sets this static flag, which would otherwise carry into
    // later tests in the same run.
    StartAppAd.userClicks = false;
  }

  /**
   * A null argument leaves that field unset; providersKeepPartialSettingsAndStartOnce relies on
   * earlier values being kept.
   */
  private void update(String adColonyId, String zones, String devId, String appId) {
    AdManager.Settings settings = new AdManager.Settings();
    settings.adColonyId = adColonyId;
    settings.adColonyZones = zones;
    settings.startAppDeveloperId = devId;
    settings.startAppId = appId;
    settings.activity = activity;
    manager.updateSettings(settings);
  }

  @Test
  public void adColonyShowsAVideo() {
    update("app", "zone", null, null);
    assertTrue(manager.isAdAvailable());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(manager.displayAd());
    assertEquals(List.of("available AdColony", "displayed AdColony", "completed AdColony", "closed AdColony"), events);
    // the next check builds a new ad
    assertTrue(manager.isAdAvailable());
  }

  @Test
  public void startAppShowsAnAdAndReportsAClick() {
    StartAppAd.userClicks = true;
    update(null, null, "dev", "app");
    assertTrue(manager.displayAd());
    // The one ad shown is used up, so neither a second check nor a second display finds another.
    assertFalse(manager.isAdAvailable());
    assertFalse(manager.displayAd());
    assertEquals(List.of("available StartApp", "displayed StartApp", "clicked StartApp", "leaves StartApp", "closed StartApp"), events);
  }

  @Test
  public void providersKeepPartialSettingsAndStartOnce() {
    update("app", null, null, "");
    // AdColony has no zones and StartApp has no developer id yet, so neither has an ad and no
    // event is sent.
    assertFalse(manager.isAdAvailable());
    assertFalse(manager.displayAd());
    assertEquals(List.of(), events);
    // each provider completes its settings from both updates, and starts with the first complete ones
    update(null, "zone", "dev", null);
    update("app2", "zone2", null, "app");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("failed StartApp", "failed StartApp", "available AdColony"), events);
    // the first provider with an ad shows it
    assertTrue(manager.displayAd());
    assertEquals("displayed AdColony", events.get(3));
  }
}
