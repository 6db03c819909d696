// Stand-in for React Native's JavaOnlyMap: a bridge map held on the JVM.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import org.json.JSONObject;

public class JavaOnlyMap implements WritableMap {
  private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

  @Override public boolean hasKey(String name) { return values.containsKey(name); }
  @Override public boolean isNull(String name) { return values.get(name) == null; }
  @Override public boolean getBoolean(String name) { return (Boolean) values.get(name); }
  @Override public double getDouble(String name) { return ((Number) values.get(name)).doubleValue(); }
  @Override public int getInt(String name) { return ((Number) values.get(name)).intValue(); }
  @Override public String getString(String name) { return (String) values.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }
  @Override public ReadableType getType(String name) { return ReadableType.of(values.get(name)); }

  @Override public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> out = new LinkedHashMap<>();
    for (java.util.Map.Entry<String, Object> e : values.entrySet()) out.put(e.getKey(), JavaOnlyArray.unwrap(e.getValue()));
    return out;
  }

  @Override public void putNull(String key) { values.put(key, null); }
  @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
  @Override public void putDouble(String key, double value) { values.put(key, value); }
  /**
   * Keeps the int as an Integer, unlike React Native's JavaOnlyMap, which stores it as a double,
   * so toHashMap gives 3 here instead of 3.0.
   */
  @Override public void putInt(String key, int value) { values.put(key, value); }
  @Override public void putString(String key, String value) { values.put(key, value); }
  @Override public void putArray(String key, ReadableArray value) { values.put(key, value); }
  @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

  /**
   * Prints JSON, unlike React Native's JavaOnlyMap, which prints its backing map's toString.
   */
  @Override public String toString() { return new JSONObject(toHashMap()).toString(); }
}
