/*
 * Stand-in for the CSJ ad SDK's entry point (an ad service, not rebuilt). start succeeds once
 * init was given a non-empty app id; the privacy controller it is given is kept and logged.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class TTAdSdk {
  private static final String TAG = "TTAdSdk";
  static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
  private static TTAdConfig config;
  private static boolean sdkReady;
  private static TTCustomController privacyController;

  private TTAdSdk() {
  }

  public interface Callback {
    void success();

    void fail(int code, String msg);
  }

  public static void init(Context context, TTAdConfig adConfig) {
    config = adConfig;
    sdkReady = false;
    applyPrivacy(adConfig.customController);
  }

  public static void start(Callback callback) {
    MAIN_HANDLER.post(() -> {
      if (config == null || TextUtils.isEmpty(config.appId)) {
        callback.fail(4000, "app id is empty");
        return;
      }
      sdkReady = true;
      callback.success();
    });
  }

  public static boolean isInitSuccess() {
    return config != null;
  }

  public static boolean isSdkReady() {
    return sdkReady;
  }

  public static AdManager getAdManager() {
    return new AdManager();
  }

  public static MediationManager getMediationManager() {
    return new MediationManager();
  }

  /**
   * This stub only keeps the controller and logs one flag, whereas the CSJ SDK applies the
   * controller's privacy settings to its ad requests.
   */
  private static void applyPrivacy(TTCustomController controller) {
    privacyController = controller;
    Log.d(TAG, "limitPersonalAds="
        + privacyController.getMediationPrivacyConfig().isLimitPersonalAds());
  }

  public static final class AdManager {
    public TTAdNative createAdNative(Context context) {
      return new TTAdNative(context);
    }
  }

  public static final class MediationManager {
    public void updatePrivacyConfig(TTCustomController controller) {
      applyPrivacy(controller);
    }
  }
}
