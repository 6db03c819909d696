// Stand-in for React Native's ReactNativeApplicationEntryPoint; the stand-in has no native libraries to load.
package com.facebook.react;

import android.content.Context;

public final class ReactNativeApplicationEntryPoint {
  private ReactNativeApplicationEntryPoint() {}

  public static void loadReactNative(Context context) {}
}
