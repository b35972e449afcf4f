/*
 * Exposes the splash ad event queue and the ad preference settings to JS. On construction it makes
 * the event manager emit SplashAdEventAvailable whenever an event is recorded. JS then calls
 * getPendingSplashAdEvents, which drains the queue and converts each event into a map of type,
 * timestamp and data. The three setters store string values through writePreference. It skips
 * writes of an unchanged value and, for the personalisation key, applies the new setting to the ad
 * SDKs before resolving.
 */
package com.dorsafen.school.splash;

import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * React Native 桥接模块
 * 提供 JS 侧获取开屏广告事件的接口
 */
public class SplashAdModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "SplashAdModule";

    /**
     * Keys whose last write attempt returned false or threw, kept only in this module instance's
     * memory.
     */
    private final Set<String> failedWrites = new HashSet<>();

    public SplashAdModule(ReactApplicationContext reactContext) {
        super(reactContext);

        // 注册事件可用回调，当有新事件时向 JS 发射事件通知
        SplashAdEventManager.getInstance().setEventAvailableListener(() -> {
            // The signal carries no payload and is dropped when no JS instance is active; queued
            // events stay until the next fetch.
            if (reactContext.hasActiveCatalystInstance()) {
                reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("SplashAdEventAvailable", null);
            }
        });
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * JS 侧调用，获取并清空待消费的广告事件
     * @param promise 返回事件数组
     */
    @ReactMethod
    public void getPendingSplashAdEvents(Promise promise) {
        try {
            List<SplashAdEvent> events =
                SplashAdEventManager.getInstance().getAndClearPendingEvents();

            WritableArray eventArray = Arguments.createArray();
            for (SplashAdEvent event : events) {
                WritableMap eventMap = Arguments.createMap();
                eventMap.putString("type", event.getType());
                // Sent as a double because the bridge map has no long type; current epoch
                // milliseconds fit exactly in a double's 53-bit mantissa.
                eventMap.putDouble("timestamp", event.getTimestamp());

                WritableMap dataMap = Arguments.createMap();
                Map<String, Object> params = event.getParams();
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (value == null) {
                            dataMap.putNull(key);
                        } else if (value instanceof String) {
                            dataMap.putString(key, (String) value);
                        } else if (value instanceof Boolean) {
                            dataMap.putBoolean(key, (Boolean) value);
                        } else if (value instanceof Integer) {
                            dataMap.putInt(key, (Integer) value);
                        } else if (value instanceof Long) {
                            // Longs also go as doubles; values above 2^53 lose precision.
                            dataMap.putDouble(key, ((Long) value).doubleValue());
                        } else if (value instanceof Double) {
                            dataMap.putDouble(key, (Double) value);
                        } else {
                            // Any other type, such as a Float or a nested map, is sent as its
                            // String.valueOf text.
                            dataMap.putString(key, String.valueOf(value));
                        }
                    }
                }
                eventMap.putMap("data", dataMap);

                eventArray.pushMap(eventMap);
            }

            promise.resolve(eventArray);
        } catch (Exception e) {
            // Any failure rejects the whole call; events already drained from the queue are not
            // put back.
            promise.reject("SPLASH_AD_EVENT_ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void setRemoveSplashAd(boolean removeSplashAd, Promise promise) {
        // Booleans are stored as the strings "true" or "false", like the other values in this
        // string-only preferences file.
        writePreference(
            SplashAdPreferences.REMOVE_SPLASH_AD,
            Boolean.toString(removeSplashAd),
            promise
        );
    }

    @ReactMethod
    public void setAdPersonalized(boolean adPersonalized, Promise promise) {
        writePreference(
            SplashAdPreferences.AD_PERSONALIZED,
            Boolean.toString(adPersonalized),
            promise
        );
    }

    @ReactMethod
    public void setSplashAdStrategy(String strategy, Promise promise) {
        // The strategy string is stored as given; a null strategy makes value.equals throw, which
        // the outer catch turns into a rejection.
        writePreference(SplashAdPreferences.SPLASH_STRATEGY, strategy, promise);
    }

    private void writePreference(String key, String value,
                                 Promise promise) {
        try {
            SharedPreferences preferences =
                SplashAdPreferences.open(getReactApplicationContext());

            // After a failed write, skip the unchanged-value shortcut and write again.
            if (!failedWrites.contains(key)) {
                try {
                    // Example: setting remove_splash_ad to true when "true" is already stored
                    // resolves without writing.
                    if (value.equals(preferences.getString(key, null))) {
                        resolvePreference(key, promise);
                        return;
                    }
                } catch (ClassCastException ignored) {
                    // A non-string stored value is overwritten below.
                }
            }

            // commit writes synchronously and returns false if the write fails, so the promise
            // reports the actual result.
            if (!preferences.edit().putString(key, value).commit()) {
                failedWrites.add(key);
                promise.reject(
                    "SPLASH_AD_PREFERENCE_ERROR",
                    "Failed to persist " + key
                );
                return;
            }
            // A successful write makes the unchanged-value shortcut apply to this key again.
            failedWrites.remove(key);
            resolvePreference(key, promise);
        } catch (Exception e) {
            failedWrites.add(key);
            promise.reject("SPLASH_AD_PREFERENCE_ERROR", e);
        }
    }

    private void resolvePreference(String key, Promise promise) {
        // Only the personalisation key has an effect beyond storage; other keys resolve right
        // away.
        if (!SplashAdPreferences.AD_PERSONALIZED.equals(key)) {
            promise.resolve(null);
            return;
        }

        // Apply the personalization setting to the ad SDKs on the UI thread.
        UiThreadUtil.runOnUiThread(() -> {
            try {
                // The promise settles only after the SDKs are updated; a failure here rejects even
                // though the value is already stored.
                SplashAdCoordinator.updateAdPersonalized(getReactApplicationContext());
                promise.resolve(null);
            } catch (Exception e) {
                promise.reject("SPLASH_AD_PRIVACY_ERROR", e);
            }
        });
    }

    // 以下方法为 Native Event Emitter 要求的接口，空实现即可
    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
