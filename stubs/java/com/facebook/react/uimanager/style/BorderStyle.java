// Stand-in for React Native's BorderStyle.
package com.facebook.react.uimanager.style;

import java.util.Locale;

public enum BorderStyle {
  SOLID, DASHED, DOTTED;

  public static BorderStyle fromString(String value) {
    switch (value.toLowerCase(Locale.US)) {
      case "solid": return SOLID;
      case "dashed": return DASHED;
      case "dotted": return DOTTED;
      default: return null;
    }
  }
}
