/*
 * The application: registers the foreground tracker for hot starts and holds the React Native
 * host, whose one package creates SplashAdModule.
 */
package com.dorsafen.school;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.dorsafen.school.splash.SplashAdModule;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Collections.singletonList(
          reactContext -> Collections.singletonList(new SplashAdModule(reactContext)));
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    AppForegroundTracker.getInstance().register(this);
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }
}
