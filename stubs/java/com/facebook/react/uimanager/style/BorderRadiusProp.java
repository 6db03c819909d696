// Stand-in for React Native's BorderRadiusProp (left-to-right here).
package com.facebook.react.uimanager.style;

public enum BorderRadiusProp {
  BORDER_RADIUS(0, 1, 2, 3), BORDER_TOP_LEFT_RADIUS(0), BORDER_TOP_RIGHT_RADIUS(1),
  BORDER_BOTTOM_RIGHT_RADIUS(2), BORDER_BOTTOM_LEFT_RADIUS(3), BORDER_TOP_START_RADIUS(0),
  BORDER_TOP_END_RADIUS(1), BORDER_BOTTOM_START_RADIUS(3), BORDER_BOTTOM_END_RADIUS(2);

  /** The corners it sets: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. */
  public final int[] corners;

  BorderRadiusProp(int... corners) { this.corners = corners; }
}
