/*
 * Stand-in for the GDT ad SDK's global settings (an ad service, not rebuilt): a static store of
 * the privacy settings the app hands it.
 */
package com.qq.e.comm.managers.setting;

import android.util.Log;

import java.util.Map;

public final class GlobalSetting {
  private static final String TAG = "GlobalSetting";
  private static Map<String, String> extraUserData;
  private static boolean enableCollectAppInstallStatus = true;
  private static Map<String, Boolean> agreeReadPrivacyInfo;
  private static boolean agreeReadAndroidId = true;
  private static int personalizedState;

  private GlobalSetting() {
  }

  public static Map<String, String> getExtraUserData() {
    return extraUserData;
  }

  public static void setExtraUserData(Map<String, String> data) {
    extraUserData = data;
  }

  public static void setEnableCollectAppInstallStatus(boolean enable) {
    enableCollectAppInstallStatus = enable;
  }

  public static void setAgreeReadPrivacyInfo(Map<String, Boolean> privacyInfo) {
    agreeReadPrivacyInfo = privacyInfo;
  }

  public static void setAgreeReadAndroidId(boolean agree) {
    agreeReadAndroidId = agree;
  }

  public static void setPersonalizedState(int state) {
    personalizedState = state;
    Log.d(TAG, "personalizedState=" + personalizedState);
  }
}
