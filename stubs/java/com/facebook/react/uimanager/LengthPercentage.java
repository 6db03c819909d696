// Stand-in for React Native's LengthPercentage (a length in dp or a percentage).
package com.facebook.react.uimanager;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableType;

public final class LengthPercentage {
  private final float value;
  private final boolean percent;

  public LengthPercentage(float value, boolean percent) {
    this.value = value;
    this.percent = percent;
  }

  /** A number is dp, a string "n%" a percentage; anything else, or a negative length, is null. */
  public static LengthPercentage setFromDynamic(Dynamic dynamic) {
    if (dynamic.getType() == ReadableType.Number) {
      double v = dynamic.asDouble();
      return v >= 0 ? new LengthPercentage((float) v, false) : null;
    }
    if (dynamic.getType() == ReadableType.String) {
      String s = dynamic.asString();
      if (!s.endsWith("%")) return null;
      try {
        float v = Float.parseFloat(s.substring(0, s.length() - 1));
        return v >= 0 ? new LengthPercentage(v, true) : null;
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  /** In dp: a percentage of the given reference length, else the length itself. */
  public float resolve(float reference) { return percent ? value * reference / 100f : value; }
}
