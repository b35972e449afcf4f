/* Stand-in for the CSJ ad SDK's ad request (an ad service, not rebuilt). */
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
  final String codeId;

  private AdSlot(String codeId) {
    this.codeId = codeId;
  }

  public static final class Builder {
    private String codeId;

    public Builder setCodeId(String codeId) {
      this.codeId = codeId;
      return this;
    }

    public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
      return this;
    }

    public AdSlot build() {
      return new AdSlot(codeId);
    }
  }
}
