/* Stand-in for React Native's WritableMap, backed by a Java map. */
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableMap {
  private final HashMap<String, Object> values = new HashMap<>();

  public void putString(String key, String value) {
    values.put(key, value);
  }

  public void putDouble(String key, double value) {
    values.put(key, value);
  }

  /**
   * Kept as an Integer here, while React Native's native map gives numbers back from toHashMap as
   * Double.
   */
  public void putInt(String key, int value) {
    values.put(key, value);
  }

  public void putBoolean(String key, boolean value) {
    values.put(key, value);
  }

  public void putNull(String key) {
    values.put(key, null);
  }

  public void putMap(String key, WritableMap value) {
    values.put(key, value.toHashMap());
  }

  public HashMap<String, Object> toHashMap() {
    return new HashMap<>(values);
  }
}
