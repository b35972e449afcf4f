/*
 * Base class for the Robolectric tests. Before each test it returns AppForegroundTracker and
 * SplashAdEventManager to an empty state. Its helpers write the react-native preferences that
 * HomeActivity and SplashAdModule read, launch HomeActivity, advance the main looper, and read
 * back recorded events and views.
 */
package com.dorsafen.school;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsafen.school.splash.SplashAdEvent;
import com.dorsafen.school.splash.SplashAdEventManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Runs each test in a fresh app process: the singletons start over as they would there. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  @Before
  public void resetProcessState() throws Exception {
    AppForegroundTracker tracker = AppForegroundTracker.getInstance();
    // Resets each instance field by its type: a Map is emptied, an int becomes 0 and a long
    // becomes -1. Any other field is set as boolean false, so a field of some other type would
    // make setBoolean throw. Static fields are skipped.
    for (Field field : AppForegroundTracker.class.getDeclaredFields()) {
      if (Modifier.isStatic(field.getModifiers())) continue;
      field.setAccessible(true);
      if (field.getType() == Map.class) ((Map<?, ?>) field.get(tracker)).clear();
      else if (field.getType() == int.class) field.setInt(tracker, 0);
      else if (field.getType() == long.class) field.setLong(tracker, -1L);
      else field.setBoolean(tracker, false);
    }
    // Registers with the Robolectric application, as MainApplication.onCreate does, once the
    // fields are clean.
    tracker.register(RuntimeEnvironment.getApplication());
    // Discards events left in the shared singleton by an earlier test.
    SplashAdEventManager.getInstance().getAndClearPendingEvents();
    // Tests count log lines by tag, so earlier lines must go.
    ShadowLog.clear();
  }

  protected static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("react-native", 0);
  }

  protected static void strategy(String json) {
    // commit writes synchronously, so the strategy is stored before a following launch reads it.
    prefs().edit().putString("ad_splash_strategy", json).commit();
  }

  protected static ActivityController<HomeActivity> launch(Intent intent) {
    return Robolectric.buildActivity(HomeActivity.class, intent).setup();
  }

  protected static void idleFor(long seconds) {
    // Runs main-looper tasks that fall due within the given seconds of clock time; idleFor(0) runs
    // only tasks already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  protected static List<String> eventTypes() {
    List<String> types = new ArrayList<>();
    // Because this drains the queue, each call returns only the events recorded since the previous
    // call or reset.
    for (SplashAdEvent event : SplashAdEventManager.getInstance().getAndClearPendingEvents()) {
      types.add(event.getType());
    }
    return types;
  }

  /** Whether loadApp has replaced the launch layout with the React root view. */
  protected static boolean reactLoaded(HomeActivity activity) {
    View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    return root instanceof TextView && "LemonSchool".equals(((TextView) root).getText().toString());
  }

  protected static View viewWithText(View view, String text) {
    // Depth-first search that returns the first matching view, or null when none matches.
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
