/*
 * Exercises SplashAdModule as the app's React package builds it. A recorded event sends JavaScript
 * a bare signal, and the events are then drained as typed maps. The preference setters commit only
 * changed values and reject a null strategy. The personalization setter reaches both ad SDKs once
 * they have started. Result is a minimal Promise that keeps the outcome for the assertions.
 */
package com.dorsafen.school.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.dorsafen.school.AppTestBase;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashAdModuleTest extends AppTestBase {
  /** The module as the application's React package creates it. */
  private static SplashAdModule module() {
    // Going through the application's host returns the module instance created by
    // MainApplication's package.
    return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext().getNativeModule(SplashAdModule.class);
  }

  /**
   * Keeps only the last resolved value and reject code; messages and throwables are dropped.
   */
  private static final class Result implements Promise {
    boolean resolved;
    Object value;
    String rejectCode;

    @Override public void resolve(Object resolvedValue) {
      resolved = true;
      value = resolvedValue;
    }

    @Override public void reject(String code, String message) {
      rejectCode = code;
    }

    @Override public void reject(String code, Throwable throwable) {
      rejectCode = code;
    }
  }

  @Test
  public void recordedEventIsSignalledThenDrainedAsTypedMaps() {
    SplashAdModule module = module();
    Map<String, Object> params = new HashMap<>();
    params.put("clicked", true);
    params.put("closeType", 2);
    params.put("shownAt", 5L);
    params.put("slotId", null);
    params.put("ratio", 1.5f);
    SplashAdEventManager.getInstance().recordEvent("splash_ad_dismissed", params);
    // The emit carries a null payload: it only signals, and the events are fetched by
    // getPendingSplashAdEvents.
    assertEquals("emit SplashAdEventAvailable null",
        ShadowLog.getLogsForTag("RCTDeviceEventEmitter").get(0).msg);

    Result first = new Result();
    module.getPendingSplashAdEvents(first);
    Map<?, ?> event = (Map<?, ?>) ((WritableArray) first.value).toArrayList().get(0);
    assertEquals("splash_ad_dismissed", event.get("type"));
    assertTrue(event.get("timestamp") instanceof Double);
    Map<?, ?> data = (Map<?, ?>) event.get("data");
    // Values convert by type: a boolean and an Integer stay as they are, a Long becomes a double
    // (5L gives 5.0), a Float becomes its string (1.5f gives "1.5"), and null stays as a present
    // key.
    assertEquals(true, data.get("clicked"));
    assertEquals(2, data.get("closeType"));
    assertEquals(5.0, data.get("shownAt"));
    assertEquals("1.5", data.get("ratio"));
    assertTrue(data.containsKey("slotId") && data.get("slotId") == null);

    Result second = new Result();
    // The first call drained the queue, so the second resolves an empty array.
    module.getPendingSplashAdEvents(second);
    assertTrue(((WritableArray) second.value).toArrayList().isEmpty());
  }

  @Test
  public void settersCommitOnlyChangedValuesAndRejectNullStrategy() {
    SplashAdModule module = module();
    List<String> writes = new ArrayList<>();
    // Each key that is actually written is recorded; an unchanged value produces no entry.
    SharedPreferences.OnSharedPreferenceChangeListener listener = (preferences, key) -> writes.add(key);
    prefs().registerOnSharedPreferenceChangeListener(listener);
    Result[] results = {new Result(), new Result(), new Result(), new Result()};
    module.setRemoveSplashAd(true, results[0]);
    // The repeated value writes nothing but still resolves.
    module.setRemoveSplashAd(true, results[1]);
    module.setSplashAdStrategy("{\"show\":true}", results[2]);
    // A null strategy is rejected with SPLASH_AD_PREFERENCE_ERROR and writes no key.
    module.setSplashAdStrategy(null, results[3]);

    assertEquals(Arrays.asList("remove_splash_ad", "ad_splash_strategy"), writes);
    assertTrue(results[0].resolved && results[1].resolved && results[2].resolved);
    assertEquals("SPLASH_AD_PREFERENCE_ERROR", results[3].rejectCode);
    // The boolean is stored as the string "true".
    assertEquals("true", prefs().getString("remove_splash_ad", null));
  }

  @Test
  public void adPersonalizedAppliesToStartedAdSdks() {
    strategy("{\"show\":true}");
    // Launching and idling starts both ad SDKs; the logs are then cleared so that only the
    // setter's effects are counted.
    launch(null);
    idleFor(0);
    ShadowLog.clear();

    Result result = new Result();
    module().setAdPersonalized(false, result);
    // The preference is written before any idling, while the SDK updates wait for the looper.
    assertEquals("false", prefs().getString("ad_personalized", null));
    idleFor(0);
    assertTrue(result.resolved);
    assertNull(result.rejectCode);
    // false becomes limitPersonalAds=true for TTAdSdk and personalizedState=1 for GlobalSetting.
    assertEquals("limitPersonalAds=true", ShadowLog.getLogsForTag("TTAdSdk").get(0).msg);
    assertEquals("personalizedState=1", ShadowLog.getLogsForTag("GlobalSetting").get(0).msg);
  }
}
