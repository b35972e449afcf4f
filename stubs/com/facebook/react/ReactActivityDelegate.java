/*
 * Stand-in for React Native's ReactActivityDelegate. There is no JS bundle: loading the app
 * creates the React instance and sets a plain root view that shows the component name.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost();
  }

  public ReactInstanceManager getReactInstanceManager() {
    return getReactNativeHost().getReactInstanceManager();
  }

  protected void onCreate(Bundle savedInstanceState) {
    if (mainComponentName != null) {
      loadApp(mainComponentName);
    }
  }

  /**
   * Unlike React Native, which builds a ReactRootView and starts the JS app under this key, this
   * stub only creates the instance manager and shows the key as plain text.
   */
  protected void loadApp(String appKey) {
    getReactInstanceManager();
    TextView rootView = new TextView(activity);
    rootView.setText(appKey);
    activity.setContentView(rootView);
  }

  protected void onResume() {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
    }
  }

  protected void onPause() {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onHostPause(activity);
    }
  }

  protected void onDestroy() {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onHostDestroy(activity);
    }
  }
}
