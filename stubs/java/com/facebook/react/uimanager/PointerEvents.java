// Stand-in for React Native's PointerEvents.
package com.facebook.react.uimanager;

import java.util.Locale;

public enum PointerEvents {
  NONE, BOX_NONE, BOX_ONLY, AUTO;

  public static PointerEvents parsePointerEvents(String value) {
    if (value == null || value.isEmpty()) return AUTO;
    return valueOf(value.toUpperCase(Locale.US).replace('-', '_'));
  }

  public static boolean canBeTouchTarget(PointerEvents p) { return p == AUTO || p == BOX_ONLY; }

  public static boolean canChildrenBeTouchTarget(PointerEvents p) { return p == AUTO || p == BOX_NONE; }
}
