/* Stand-in for the CSJ ad SDK's privacy controller (an ad service, not rebuilt). */
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

import java.util.Map;

public interface TTCustomController {
  Map<String, Object> userPrivacyConfig();

  MediationPrivacyConfig getMediationPrivacyConfig();

  boolean alist();

  boolean isCanUseAndroidId();

  boolean isCanUseLocation();

  boolean isCanUsePhoneState();

  boolean isCanUseWifiState();

  boolean isCanUseWriteExternal();
}
