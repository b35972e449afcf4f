/*
 * Stand-in for the GDT ad SDK's download Service (an ad service, not rebuilt): it logs the
 * download intent it is started with.
 */
package com.qq.e.comm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DownloadService extends Service {
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d("DownloadService", "download intent " + intent);
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
