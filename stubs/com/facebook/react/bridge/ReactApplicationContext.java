/*
 * Stand-in for React Native's ReactApplicationContext. It holds the native modules once the
 * instance is built; events sent to JS through the device event emitter are logged, as there is
 * no JS engine to receive them.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
  private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter =
      (eventName, data) -> Log.d("RCTDeviceEventEmitter", "emit " + eventName + " " + data);
  private List<NativeModule> nativeModules;

  public ReactApplicationContext(Context base) {
    super(base);
  }

  public void initializeWithInstance(List<NativeModule> modules) {
    nativeModules = modules;
  }

  public boolean hasActiveCatalystInstance() {
    return nativeModules != null;
  }

  public <T> T getJSModule(Class<T> moduleInterface) {
    return moduleInterface.cast(eventEmitter);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
    for (NativeModule module : nativeModules) {
      if (moduleClass.isInstance(module)) {
        return moduleClass.cast(module);
      }
    }
    return null;
  }
}
