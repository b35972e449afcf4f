/*
 * Recognises download intents by a non-empty action plus the GDT_APPID extra and starts the ad
 * SDK's DownloadService with a copy.
 */
package com.dorsafen.school.ad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.comm.DownloadService;

/** Forwards GDT download intents to GDT's download Service. */
public final class GdtDownloadIntentHandler {
  private static final String TAG = "GdtDownloadIntentHandler";
  private static final String GDT_APP_ID_EXTRA = "GDT_APPID";

  private GdtDownloadIntentHandler() {
  }

  public static boolean handle(Context context, Intent intent) {
    // False for any other intent, so the caller takes its normal path.
    if (intent == null || TextUtils.isEmpty(intent.getAction()) || !intent.hasExtra(GDT_APP_ID_EXTRA)) {
      return false;
    }
    try {
      Intent serviceIntent = new Intent(intent);
      serviceIntent.setClass(context, DownloadService.class);
      context.startService(serviceIntent);
      Log.d(TAG, "forwarded GDT download action=" + intent.getAction());
    } catch (Exception e) {
      Log.e(TAG, "failed to forward GDT download action", e);
    }
    // True even when starting the service threw, because the result reports recognition, not
    // delivery.
    return true;
  }
}
