/*
 * Stand-in for React Native's ReactInstanceManager. It builds the React context with the native
 * modules of the host's packages; there is no JS engine, so host lifecycle calls are logged.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private static final String TAG = "ReactInstanceManager";
  private final ReactApplicationContext reactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    reactContext = new ReactApplicationContext(application);
    List<NativeModule> modules = new ArrayList<>();
    for (ReactPackage reactPackage : packages) {
      modules.addAll(reactPackage.createNativeModules(reactContext));
    }
    reactContext.initializeWithInstance(modules);
  }

  public ReactApplicationContext getCurrentReactContext() {
    return reactContext;
  }

  public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backBtnHandler) {
    Log.d(TAG, "onHostResume " + activity.getClass().getSimpleName());
  }

  public void onHostPause(Activity activity) {
    Log.d(TAG, "onHostPause " + activity.getClass().getSimpleName());
  }

  public void onHostDestroy(Activity activity) {
    Log.d(TAG, "onHostDestroy " + activity.getClass().getSimpleName());
  }
}
