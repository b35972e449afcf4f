/* Stand-in for React Native's WritableArray, backed by a Java list. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableArray {
  private final ArrayList<Object> values = new ArrayList<>();

  public void pushMap(WritableMap map) {
    values.add(map.toHashMap());
  }

  public ArrayList<Object> toArrayList() {
    return new ArrayList<>(values);
  }
}
