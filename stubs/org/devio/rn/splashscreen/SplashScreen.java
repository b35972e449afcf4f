/*
 * Stand-in for the splash screen module of React Native (its npm package needs AppCompat and a
 * React Native build). show puts the app's launch_screen layout in a Dialog with the given theme.
 */
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public final class SplashScreen {
  private static Dialog splashDialog;

  private SplashScreen() {
  }

  public static void show(final Activity activity, final int themeResId) {
    activity.runOnUiThread(() -> {
      if (activity.isFinishing()) {
        return;
      }
      splashDialog = new Dialog(activity, themeResId);
      splashDialog.setContentView(activity.getResources()
          .getIdentifier("launch_screen", "layout", activity.getPackageName()));
      splashDialog.setCancelable(false);
      splashDialog.show();
    });
  }
}
