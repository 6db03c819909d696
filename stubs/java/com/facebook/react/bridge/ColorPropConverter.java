// Stand-in for React Native's ColorPropConverter (a JS colour value to an Android colour).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.res.Resources;

public final class ColorPropConverter {
  private ColorPropConverter() {}

  /** A number is the colour; a {semantic: [names]} map names platform colours, the first found wins. */
  public static Integer getColor(Object value, Context context) {
    if (value == null) return null;
    if (value instanceof Number) return ((Number) value).intValue();
    if (value instanceof ReadableMap && ((ReadableMap) value).hasKey("semantic")) {
      ReadableArray names = ((ReadableMap) value).getArray("semantic");
      Resources res = context.getResources();
      for (int i = 0; i < names.size(); i++) {
        int id = res.getIdentifier(names.getString(i), "color", "android");
        if (id == 0) id = res.getIdentifier(names.getString(i), "color", context.getPackageName());
        if (id != 0) return res.getColor(id, context.getTheme());
      }
    }
    throw new IllegalArgumentException("ColorValue: the value is not a colour: " + value);
  }
}
