/*
 * Stand-in for the CSJ ad SDK's ad loader (an ad service, not rebuilt). A splash request loads
 * and renders when it has a code id and the device has a network, and fails otherwise.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public final class TTAdNative {
  private final Context context;

  TTAdNative(Context context) {
    this.context = context;
  }

  public interface CSJSplashAdListener {
    void onSplashLoadSuccess(CSJSplashAd ad);

    void onSplashLoadFail(CSJAdError error);

    void onSplashRenderSuccess(CSJSplashAd ad);

    void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
  }

  public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeoutMs) {
    TTAdSdk.MAIN_HANDLER.post(() -> {
      if (TextUtils.isEmpty(adSlot.codeId)) {
        listener.onSplashLoadFail(new CSJAdError(4001, "code id is empty"));
        return;
      }
      NetworkInfo network = ((ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      if (network == null || !network.isConnected()) {
        listener.onSplashLoadFail(new CSJAdError(4002, "network unavailable"));
        return;
      }
      CSJSplashAd ad = new CSJSplashAd();
      listener.onSplashLoadSuccess(ad);
      listener.onSplashRenderSuccess(ad);
    });
  }
}
