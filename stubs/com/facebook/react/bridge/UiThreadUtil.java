/* Stand-in for React Native's UiThreadUtil: posts work to the main thread. */
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadUtil {
  private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

  private UiThreadUtil() {
  }

  public static void runOnUiThread(Runnable runnable) {
    UI_HANDLER.post(runnable);
  }
}
