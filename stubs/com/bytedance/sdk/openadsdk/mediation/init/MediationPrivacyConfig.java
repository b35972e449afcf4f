/* Stand-in for the CSJ ad SDK's mediation privacy settings (an ad service, not rebuilt). */
package com.bytedance.sdk.openadsdk.mediation.init;

public interface MediationPrivacyConfig {
  boolean isLimitPersonalAds();

  boolean isProgrammaticRecommend();
}
