/* Stand-in for the CSJ ad SDK's mediation config (an ad service, not rebuilt). */
package com.bytedance.sdk.openadsdk.mediation.init;

public final class MediationConfig {
  private MediationConfig() {
  }

  public static final class Builder {
    public Builder setMediationConfigUserInfoForSegment(MediationConfigUserInfoForSegment userInfo) {
      return this;
    }

    public MediationConfig build() {
      return new MediationConfig();
    }
  }
}
