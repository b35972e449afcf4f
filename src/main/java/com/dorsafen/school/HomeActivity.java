/*
 * Hosts the React Native app behind a splash ad flow. onCreate shows the launch layout. It then
 * either forwards a download intent and loads React Native at once, or lets the coordinator run
 * its cold-start flow and load React Native through a callback. After loading, each return from
 * background reaches the coordinator twice. onStart reads the background time from the tracker to
 * prepare a hot-start host, and the tracker's onAppForegrounded callback may then start the
 * hot-start flow. The nested delegate makes the late load work even after the activity has
 * resumed.
 */
package com.dorsafen.school;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.github.xubo.statusbarutils.StatusBarUtils;
import com.dorsafen.school.ad.GdtDownloadIntentHandler;
import com.dorsafen.school.splash.SplashAdCoordinator;

import org.devio.rn.splashscreen.SplashScreen;

public class HomeActivity extends ReactActivity implements AppForegroundTracker.Listener {
  private static final String TAG = "HomeActivity";
  private static final String RN_APP_KEY = "LemonSchool";

  private SplashAdCoordinator splashAdCoordinator;
  private boolean reactNativeLoaded;
  private DeferredReactActivityDelegate deferredDelegate;

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    deferredDelegate = new DeferredReactActivityDelegate(this);
    return deferredDelegate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The launch layout stays as content until loadApp sets the React root view.
    setContentView(R.layout.launch_screen);
    try {
      StatusBarUtils.setStatusBarTransparenLight(this);
    } catch (Exception e) {
      Log.e(TAG, "setStatusBarTransparentLight error", e);
    }

    splashAdCoordinator = new SplashAdCoordinator(this);
    // Registering the Activity as its own listener makes the tracker call onAppForegrounded on
    // later returns from background.
    AppForegroundTracker.getInstance().addListener(this, this);

    startInitialContent(getIntent());
  }

  private void startInitialContent(Intent intent) {
    // GDT download intents skip the splash ad and load React Native directly.
    if (GdtDownloadIntentHandler.handle(this, intent)) {
      startReactNativeOnce();
      return;
    }

    // startReactNativeOnce is the coordinator's completion callback; the once guard makes any
    // repeated call do nothing.
    splashAdCoordinator.startColdStartFlow(this::startReactNativeOnce);
  }

  private void startReactNativeOnce() {
    // Posted to the UI thread so the callback can come from any thread. The guard skips loading if
    // React Native is already loaded or the Activity is finishing or destroyed; isDestroyed exists
    // only from API 17.
    runOnUiThread(() -> {
      if (reactNativeLoaded || isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
        return;
      }
      reactNativeLoaded = true;
      SplashScreen.show(this, R.style.SplashScreenTheme);
      loadApp(RN_APP_KEY);
    });
  }

  @Override
  protected void onStart() {
    // Prepare the hot-start host before the activity is started.
    try {
      // Runs only after React Native has loaded and while no ad flow is active; the tracker
      // returns -1 on a first start or when this Activity has no background time, and nothing is
      // prepared.
      if (reactNativeLoaded && splashAdCoordinator != null && !splashAdCoordinator.isAdFlowActive()) {
        long backgroundSeconds = AppForegroundTracker.getInstance().getBackgroundSecondsFor(this);
        if (backgroundSeconds >= 0) {
          splashAdCoordinator.prepareHotStartHost(backgroundSeconds);
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "prepare hot-start launch host before onStart failed", e);
    }
    super.onStart();
  }

  @Override
  public void onAppForegrounded(long backgroundSeconds) {
    // Same guards as onStart, so a hot-start flow never begins before React Native loads or while
    // an ad flow is running.
    if (!reactNativeLoaded || splashAdCoordinator == null || splashAdCoordinator.isAdFlowActive()) {
      return;
    }
    splashAdCoordinator.maybeStartHotStartFlow(backgroundSeconds);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    // The return value is ignored, so a new intent never restarts the splash flow or React Native
    // loading.
    GdtDownloadIntentHandler.handle(this, intent);
  }

  @Override
  protected void onDestroy() {
    // Unregistering first stops the tracker from calling into a coordinator that is being
    // destroyed.
    AppForegroundTracker.getInstance().removeListener(this);
    if (splashAdCoordinator != null) {
      splashAdCoordinator.destroy();
      splashAdCoordinator = null;
    }
    super.onDestroy();
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return RN_APP_KEY;
  }

  /**
   * Loads the React app at most once and delivers the missed host resume when the app is
   * loaded after the activity has already been resumed.
   */
  private static final class DeferredReactActivityDelegate extends ReactActivityDelegate {
    private final HomeActivity activity;
    private boolean appLoaded;
    /**
     * True between onResume and onPause.
     */
    private boolean resumed;
    /**
     * Whether the React instance manager has received onHostResume for the current resume.
     */
    private boolean hostResumeDelivered;

    DeferredReactActivityDelegate(HomeActivity activity) {
      // A null component name keeps the base onCreate from loading the app, so loading waits for
      // the explicit loadApp call.
      super(activity, null);
      this.activity = activity;
    }

    @Override
    protected void onResume() {
      // Read before super.onResume, because the base call forwards the resume only when an
      // instance already exists; otherwise the later loadApp must deliver it.
      boolean hadInstance = getReactNativeHost().hasInstance();
      resumed = true;
      super.onResume();
      hostResumeDelivered = hadInstance;
    }

    @Override
    protected void onPause() {
      resumed = false;
      hostResumeDelivered = false;
      super.onPause();
    }

    @Override
    protected void loadApp(String appKey) {
      if (appLoaded) {
        return;
      }
      appLoaded = true;
      super.loadApp(appKey);
      // Example: the activity resumed while the splash ad ran and no instance existed; when
      // loadApp runs later, resumed is true and delivered is false, so the resume is sent here
      // once.
      if (resumed && !hostResumeDelivered) {
        getReactInstanceManager().onHostResume(activity, activity);
        hostResumeDelivered = true;
      }
    }
  }
}
