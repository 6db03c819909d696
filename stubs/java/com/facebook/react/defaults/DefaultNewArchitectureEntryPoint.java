// Stand-in for React Native's DefaultNewArchitectureEntryPoint.
package com.facebook.react.defaults;

import com.facebook.react.common.ReleaseLevel;

public final class DefaultNewArchitectureEntryPoint {
  private DefaultNewArchitectureEntryPoint() {}

  public static ReleaseLevel releaseLevel = ReleaseLevel.STABLE;

  /**
   * Fixed to true here, whereas React Native sets it only in load().
   */
  public static final boolean fabricEnabled = true;
}
