/*
 * Tests AppForegroundTracker, a process-wide singleton fed by activity lifecycle callbacks, by
 * calling those callbacks by hand. A stop starts a background clock. Its whole seconds wait for
 * the next resume, reach only listeners added before the stop, and are then cleared to -1. A stop
 * during a configuration change counts no time, and after a destroy the listener gets nothing.
 */
package com.dorsafen.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppForegroundTrackerTest extends AppTestBase {
  private final AppForegroundTracker tracker = AppForegroundTracker.getInstance();
  private final Activity present = Robolectric.buildActivity(Activity.class).get();
  private final Activity late = Robolectric.buildActivity(Activity.class).get();

  @Test
  public void wholeBackgroundSecondsReachOnlyListenersPresentAtStopOnce() {
    List<Long> heard = new ArrayList<>();
    tracker.addListener(present, heard::add);
    tracker.onActivityStarted(present);
    tracker.onActivityStopped(present);
    tracker.addListener(late, seconds -> fail("added while in background"));
    // 59,999 ms truncates to 59 whole seconds rather than rounding up to 60.
    ShadowSystemClock.advanceBy(Duration.ofMillis(59_999));
    assertEquals(59L, tracker.getBackgroundSecondsFor(present));
    assertEquals(-1L, tracker.getBackgroundSecondsFor(late));

    tracker.onActivityStarted(present);
    // Starting again does not deliver the value; only a resume does.
    assertEquals(59L, tracker.getBackgroundSecondsFor(present));
    tracker.onActivityResumed(late);
    tracker.onActivityResumed(present);
    tracker.onActivityResumed(present);
    // Across three resumes 59 arrives once, and only at present's listener; late's failing
    // listener never runs.
    assertEquals(Arrays.asList(59L), heard);
    assertEquals(-1L, tracker.getBackgroundSecondsFor(present));
  }

  @Test
  public void configurationChangeAndRemovedListenerDoNotCountAsBackground() {
    tracker.addListener(present, seconds -> fail("not in background"));
    tracker.onActivityStarted(present);
    // This field backs Activity.isChangingConfigurations, so the stop looks like a configuration
    // change rather than leaving the app.
    ReflectionHelpers.setField(present, "mChangingConfigurations", true);
    tracker.onActivityStopped(present);
    ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
    tracker.onActivityStarted(present);
    tracker.onActivityResumed(present);
    assertEquals(-1L, tracker.getBackgroundSecondsFor(present));

    ReflectionHelpers.setField(present, "mChangingConfigurations", false);
    tracker.onActivityStopped(present);
    // After the destroy, 30 s away still reads -1, and the resume below must not reach the failing
    // listener.
    tracker.onActivityDestroyed(present);
    ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
    assertEquals(-1L, tracker.getBackgroundSecondsFor(present));
    tracker.onActivityStarted(present);
    tracker.onActivityResumed(present);
  }
}
