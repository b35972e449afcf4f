/*
 * Stand-in for the CSJ ad SDK's splash ad (an ad service, not rebuilt). It shows one plain
 * coloured view: tapping it is a click, its skip label or the end of a 5 s countdown closes it.
 */
package com.bytedance.sdk.openadsdk;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

public final class CSJSplashAd {
  public static final int CLOSE_TYPE_SKIP = 1;
  public static final int CLOSE_TYPE_COUNTDOWN = 2;
  private static final long COUNTDOWN_MS = 5_000L;

  private SplashAdListener listener;
  private boolean closed;

  CSJSplashAd() {
  }

  public interface SplashAdListener {
    void onSplashAdShow(CSJSplashAd ad);

    void onSplashAdClick(CSJSplashAd ad);

    void onSplashAdClose(CSJSplashAd ad, int closeType);
  }

  public interface MediationManager {
    MediationAdEcpmInfo getShowEcpm();
  }

  public void setSplashAdListener(SplashAdListener listener) {
    this.listener = listener;
  }

  /** No mediation network stands behind this ad, so there is no eCPM report. */
  public MediationManager getMediationManager() {
    return null;
  }

  public void showSplashView(ViewGroup container) {
    TextView adView = new TextView(container.getContext());
    adView.setText("AD");
    adView.setTextColor(Color.WHITE);
    adView.setTextSize(32);
    adView.setGravity(Gravity.CENTER);
    adView.setBackgroundColor(0xFF1565C0);
    adView.setOnClickListener(view -> listener.onSplashAdClick(this));

    TextView skipView = new TextView(container.getContext());
    skipView.setText("Skip");
    skipView.setTextColor(Color.WHITE);
    skipView.setBackgroundColor(0xFF424242);
    skipView.setPadding(24, 12, 24, 12);
    skipView.setOnClickListener(view -> close(CLOSE_TYPE_SKIP));

    container.addView(adView, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    container.addView(skipView, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.TOP | Gravity.END));
    // The countdown only closes an ad that is still on screen.
    adView.postDelayed(() -> {
      if (adView.isAttachedToWindow()) {
        close(CLOSE_TYPE_COUNTDOWN);
      }
    }, COUNTDOWN_MS);
    listener.onSplashAdShow(this);
  }

  private void close(int closeType) {
    if (closed) {
      return;
    }
    closed = true;
    listener.onSplashAdClose(this, closeType);
  }
}
