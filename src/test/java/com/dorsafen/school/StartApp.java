/*
 * Runs a full cold start without a preference reset, since this class does not extend AppTestBase.
 * It prints its findings instead of asserting them: the application class, the first content view,
 * every recorded splash event, and whether the React host has built an instance.
 */
package com.dorsafen.school;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsafen.school.splash.SplashAdEvent;
import com.dorsafen.school.splash.SplashAdEventManager;
import com.facebook.react.ReactApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app with Robolectric as its host: launches HomeActivity from the manifest, lets the
 * main looper run the cold start to its end and prints what the app ends with.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() {
    HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // Ten seconds is past both the 5 s ad countdown and the cold-start minimum, so the launch flow
    // has ended whichever path it took.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

    // The first child of the content frame is whatever the activity ended with, the launch layout
    // or the React root.
    View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    System.out.println("application: " + activity.getApplication().getClass().getName());
    System.out.println("content view: " + content.getClass().getSimpleName()
        + (content instanceof TextView ? " \"" + ((TextView) content).getText() + "\"" : ""));
    List<SplashAdEvent> events = SplashAdEventManager.getInstance().getAndClearPendingEvents();
    System.out.println("splash ad events recorded: " + events.size());
    for (SplashAdEvent event : events) {
      System.out.println("event: " + event.getType() + " " + event.getParams());
    }
    // hasInstance tells whether the host has built its ReactInstanceManager.
    System.out.println("React app loaded: "
        + ((ReactApplication) activity.getApplication()).getReactNativeHost().hasInstance());
  }
}
