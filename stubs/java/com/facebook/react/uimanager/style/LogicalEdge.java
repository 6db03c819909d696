// Stand-in for React Native's LogicalEdge (a box edge, physical or logical; left-to-right here).
package com.facebook.react.uimanager.style;

public enum LogicalEdge {
  ALL(0, 1, 2, 3), LEFT(0), TOP(1), RIGHT(2), BOTTOM(3), START(0), END(2),
  BLOCK(1, 3), BLOCK_START(1), BLOCK_END(3);

  /** The physical edges it covers: 0 left, 1 top, 2 right, 3 bottom. */
  public final int[] sides;

  LogicalEdge(int... sides) { this.sides = sides; }
}
