/*
 * Drives HomeActivity through cold starts, hot starts and ad interactions, and checks three
 * things: the views on screen, the events recorded by SplashAdEventManager and the counters in the
 * react-native preferences. Each test writes a strategy JSON, launches the activity and advances
 * the main looper. That lets the CSJ splash ad load, show and run its 5 s countdown. Pausing and
 * stopping the controller sends the app to the background, where AppForegroundTracker times it for
 * hot starts.
 */
package com.dorsafen.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;

import com.dorsafen.school.splash.SplashAdEvent;
import com.dorsafen.school.splash.SplashAdEventManager;
import com.qq.e.comm.DownloadService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeActivityTest extends AppTestBase {
  /**
   * The closing brace is left off so tests can append fields. With this prefix a hot start needs
   * at least 60 s in the background.
   */
  private static final String HOT = "{\"show\":true,\"showOnHotStart\":true,\"hotStartMinBackgroundSeconds\":60";

  @Test
  public void coldStartShowsBrandedAdThenLoadsReactNativeOnce() {
    strategy("{\"show\":true}");
    HomeActivity activity = launch(null).get();
    assertNotNull(activity.findViewById(R.id.launch_window));
    // The launch screen starts with a transparent status bar.
    assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());

    // idleFor(0) runs the posted SDK start and ad load, so the ad is shown and exposed before any
    // countdown time passes.
    idleFor(0);
    // tv_app_name belongs to the branded strip shown with a non-full-screen ad.
    assertNotNull(activity.findViewById(R.id.tv_app_name));
    assertNotNull(viewWithText(activity.getWindow().getDecorView(), "AD"));
    assertEquals(Arrays.asList("splash_ad_exposed"), eventTypes());
    assertFalse(reactLoaded(activity));

    // Six seconds passes the ad's 5 s countdown, which closes the ad and lets the activity load
    // React Native.
    idleFor(6);
    assertEquals(Arrays.asList("splash_ad_dismissed"), eventTypes());
    assertTrue(reactLoaded(activity));
    assertNotNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void adLoadFailureRecordsNoFillAndLoadsReactNativeAfterColdMinimum() {
    strategy("{\"show\":true}");
    // With no active network the ad load fails, and the failure is recorded as no fill.
    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    HomeActivity activity = launch(null).get();
    // After 2 s the no fill is recorded but React Native still waits; by 4 s it has loaded. So the
    // cold-start minimum lies above 2 s and at most 4 s.
    idleFor(2);
    assertEquals(Arrays.asList("splash_ad_no_fill"), eventTypes());
    assertFalse(reactLoaded(activity));
    idleFor(2);
    assertTrue(reactLoaded(activity));
  }

  @Test
  public void gdtDownloadIntentSkipsAdAtCreateAndIsOnlyForwardedAtNewIntent() {
    strategy("{\"show\":true}");
    Intent download = new Intent("com.qq.e.DOWNLOAD").putExtra("GDT_APPID", "1");
    ActivityController<HomeActivity> controller = launch(download);
    // With a download intent at create, the ad is skipped, React Native loads during setup and
    // DownloadService is started.
    assertTrue(reactLoaded(controller.get()));
    assertEquals(DownloadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
        .getNextStartedService().getComponent().getClassName());

    // A second delivery through onNewIntent starts DownloadService again, yet even 6 s later no ad
    // event is recorded.
    controller.newIntent(download);
    idleFor(6);
    assertEquals(DownloadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
        .getNextStartedService().getComponent().getClassName());
    assertEquals(Collections.emptyList(), eventTypes());
  }

  @Test
  public void hotStartShowsAdOnlyAfterMinimumBackgroundTime() {
    strategy(HOT + "}");
    ActivityController<HomeActivity> controller = launch(null);
    idleFor(6);
    // Drains the cold-start events so the checks below see only hot-start ones.
    eventTypes();

    controller.pause().stop();
    // 30 s is under the 60 s minimum, so restart adds no launch window and no ad follows.
    idleFor(30);
    controller.restart();
    assertNull(controller.get().findViewById(R.id.launch_window));
    controller.resume();
    idleFor(0);
    assertEquals(Collections.emptyList(), eventTypes());

    controller.pause().stop();
    // 61 s passes the 60 s minimum, so restart adds the launch window before resume shows the ad.
    idleFor(61);
    controller.restart();
    assertNotNull(controller.get().findViewById(R.id.launch_window));
    controller.resume();
    idleFor(0);
    List<SplashAdEvent> events = SplashAdEventManager.getInstance().getAndClearPendingEvents();
    assertEquals("splash_ad_exposed", events.get(0).getType());
    assertEquals("hot_start", events.get(0).getParams().get("launchType"));
    idleFor(6);
    // When the countdown ends, the launch window is removed again.
    assertNull(controller.get().findViewById(R.id.launch_window));
  }

  @Test
  public void hotStartNeedsShowOnHotStartAndTheMinimumInterval() {
    strategy(HOT + ",\"hotStartMinIntervalSeconds\":300}");
    ActivityController<HomeActivity> controller = launch(null);
    idleFor(6);
    eventTypes();

    // The last show was 200 s ago, under the 300 s interval, so no ad appears despite 61 s in the
    // background.
    lastShownSecondsAgo(200);
    controller.pause().stop();
    idleFor(61);
    controller.restart().resume();
    idleFor(0);
    assertEquals(Collections.emptyList(), eventTypes());

    // 400 s exceeds the 300 s interval, so this hot start shows the ad and the countdown dismisses
    // it.
    lastShownSecondsAgo(400);
    controller.pause().stop();
    idleFor(61);
    controller.restart().resume();
    idleFor(6);
    assertEquals(Arrays.asList("splash_ad_exposed", "splash_ad_dismissed"), eventTypes());

    // Without showOnHotStart, 700 s away, which also passes the 600 s default background minimum,
    // still shows no ad.
    strategy("{\"show\":true}");
    controller.pause().stop();
    idleFor(700);
    controller.restart().resume();
    idleFor(0);
    assertEquals(Collections.emptyList(), eventTypes());
  }

  @Test
  public void coldStartChecksUserSwitchStrategyHourWindowAndDailyCap() {
    // Formatted as the stored ad_splash_today_date values are.
    String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    // Each row holds a strategy, the remove_splash_ad flag and a stored date; storeCount pairs the
    // date with a count of 3. The rows cover show off, ads removed by the user, a 0 to 0 hour
    // window and a cap of 3 already reached today.
    String[][] skipped = {
        {"{\"show\":false}", "false", ""},
        {"{\"show\":true}", "true", ""},
        {"{\"show\":true,\"startHour\":0,\"endHour\":0}", "false", ""},
        {"{\"show\":true,\"maxPerDay\":3}", "false", today},
    };
    for (String[] row : skipped) {
      storeCount(row[0], row[1], row[2]);
      assertTrue(row[0], reactLoaded(launch(null).get()));
      assertEquals(Collections.emptyList(), eventTypes());
    }

    // Shown anyway: a cap of 3 with the count dated another day, and a cap of 0 with 3 shown
    // today.
    String[][] shown = {
        {"{\"show\":true,\"maxPerDay\":3}", "false", "20000101"},
        {"{\"show\":true,\"maxPerDay\":0}", "false", today},
    };
    for (String[] row : shown) {
      storeCount(row[0], row[1], row[2]);
      HomeActivity activity = launch(null).get();
      idleFor(0);
      assertFalse(row[0], reactLoaded(activity));
      assertEquals(Arrays.asList("splash_ad_exposed"), eventTypes());
    }
    // The first shown row reset the old-day count and set today's date. The second row then stored
    // 3 for today and its ad made it 4.
    assertEquals(today, prefs().getString("ad_splash_today_date", null));
    assertEquals(4, prefs().getInt("ad_splash_today_count", 0));
  }

  @Test
  public void fullScreenStrategyShowsAdWithoutBrandedStrip() {
    strategy("{\"show\":true,\"fullScreen\":true}");
    HomeActivity activity = launch(null).get();
    idleFor(0);
    // Full screen drops the branded strip, and the ad fills the CSJ container.
    assertNull(activity.findViewById(R.id.tv_app_name));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_container_csj).getVisibility());
  }

  @Test
  public void vipButtonEndsFlowStampsLastShowTimeAndRecordsClick() {
    strategy("{\"show\":true}");
    HomeActivity activity = launch(null).get();
    idleFor(0);
    // Zeroing the stamp first proves that the click below writes it.
    prefs().edit().putLong("ad_last_show_time", 0L).commit();
    viewWithText(activity.getWindow().getDecorView(), "会员去广告").performClick();
    assertTrue(prefs().getLong("ad_last_show_time", 0L) > 0L);
    assertEquals(Arrays.asList("splash_ad_exposed", "splash_ad_vip_click"), eventTypes());
    assertTrue(reactLoaded(activity));
  }

  @Test
  public void clickedAdCompletesOnlyWhenWindowFocusComesBack() {
    strategy("{\"show\":true}");
    ActivityController<HomeActivity> controller = launch(null);
    View decor = controller.get().getWindow().getDecorView();
    idleFor(0);
    // The daily count rises to 1 as soon as the ad is exposed, before any click.
    assertEquals(1, prefs().getInt("ad_splash_today_count", 0));

    viewWithText(decor, "AD").performClick();
    // Losing focus after the click stands for the ad's target opening over the app.
    controller.windowFocusChanged(false);
    viewWithText(decor, "Skip").performClick();
    List<SplashAdEvent> events = SplashAdEventManager.getInstance().getAndClearPendingEvents();
    // Events run exposed, clicked, then dismissed, and the dismissal carries clicked=true.
    assertEquals("splash_ad_clicked", events.get(1).getType());
    assertEquals(true, events.get(2).getParams().get("clicked"));
    // Six seconds later React Native still waits, because focus has not come back.
    idleFor(6);
    assertFalse(reactLoaded(controller.get()));

    // Regaining focus completes the flow at once.
    controller.windowFocusChanged(true);
    assertTrue(reactLoaded(controller.get()));
  }

  @Test
  public void clickedAdFallsBackAfterFiveSecondsWhenFocusNeverLeft() {
    strategy("{\"show\":true}");
    ActivityController<HomeActivity> controller = launch(null);
    // Focus is set here and never lost, so only the timed fallback can end the flow.
    controller.windowFocusChanged(true);
    View decor = controller.get().getWindow().getDecorView();
    idleFor(0);
    viewWithText(decor, "AD").performClick();
    viewWithText(decor, "Skip").performClick();
    // After click and skip, nothing loads at 4 s and React Native has loaded by 6 s.
    idleFor(4);
    assertFalse(reactLoaded(controller.get()));
    idleFor(2);
    assertTrue(reactLoaded(controller.get()));
  }

  @Test
  public void deferredDelegateDeliversMissedHostResumeOnce() {
    strategy("{\"show\":true}");
    ActivityController<HomeActivity> controller = launch(null);
    // The React host resume is held back during the ad, so none is logged at launch.
    assertEquals(0, hostResumes());
    idleFor(6);
    // Once the ad flow ends, the held-back resume is delivered exactly once.
    assertEquals(1, hostResumes());
    controller.pause().resume();
    // Later pause and resume cycles reach the host directly, adding one resume each.
    assertEquals(2, hostResumes());
  }

  private static void storeCount(String strategy, String removeSplashAd, String date) {
    // All four keys go in one commit, overwriting whatever the previous row stored.
    prefs().edit().putString("ad_splash_strategy", strategy).putString("remove_splash_ad", removeSplashAd)
        .putString("ad_splash_today_date", date).putInt("ad_splash_today_count", 3).commit();
  }

  private static void lastShownSecondsAgo(long seconds) {
    prefs().edit().putLong("ad_last_show_time", System.currentTimeMillis() - seconds * 1000L).commit();
  }

  private static long hostResumes() {
    // Counts the ReactInstanceManager log lines that begin with onHostResume.
    return ShadowLog.getLogsForTag("ReactInstanceManager").stream()
        .filter(log -> log.msg.startsWith("onHostResume")).count();
  }
}
