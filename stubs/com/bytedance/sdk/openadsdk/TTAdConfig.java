/* Stand-in for the CSJ ad SDK's init config (an ad service, not rebuilt). */
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

public final class TTAdConfig {
  final String appId;
  final TTCustomController customController;

  private TTAdConfig(Builder builder) {
    appId = builder.appId;
    customController = builder.customController;
  }

  public static final class Builder {
    private String appId;
    private TTCustomController customController;

    public Builder appId(String appId) {
      this.appId = appId;
      return this;
    }

    /**
     * This stub drops the next five settings, while the CSJ SDK's builder keeps them in the built
     * config.
     */
    public Builder appName(String appName) {
      return this;
    }

    public Builder useMediation(boolean useMediation) {
      return this;
    }

    public Builder setMediationConfig(MediationConfig mediationConfig) {
      return this;
    }

    public Builder supportMultiProcess(boolean supportMultiProcess) {
      return this;
    }

    public Builder debug(boolean debug) {
      return this;
    }

    public Builder customController(TTCustomController customController) {
      this.customController = customController;
      return this;
    }

    public TTAdConfig build() {
      return new TTAdConfig(this);
    }
  }
}
