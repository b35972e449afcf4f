/* Stand-in for the CSJ ad SDK's eCPM report of a shown ad (an ad service, not rebuilt). */
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationAdEcpmInfo {
  String getEcpm();

  String getSdkName();
}
