// Stand-in for React Native's Dynamic (a prop or argument of no fixed type).
package com.facebook.react.bridge;

public interface Dynamic {
  boolean isNull();
  ReadableType getType();
  boolean asBoolean();
  double asDouble();
  int asInt();
  String asString();
  ReadableArray asArray();
  ReadableMap asMap();
}
