// Stand-in for React Native's TouchTargetHelper (which view tag a touch lands on).
package com.facebook.react.uimanager;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import com.facebook.react.views.view.ReactViewGroup;

public final class TouchTargetHelper {
  private TouchTargetHelper() {}

  /** x and y are relative to the root; the topmost view under them that takes touches, else the root. */
  public static int findTargetTagForTouch(float x, float y, ViewGroup root) {
    View hit = find(root, x, y);
    return (hit != null ? hit : root).getId();
  }

  private static View find(View view, float x, float y) {
    PointerEvents pe = view instanceof ReactViewGroup ? ((ReactViewGroup) view).getPointerEvents() : PointerEvents.AUTO;
    if (pe == PointerEvents.NONE) return null;
    if (view instanceof ViewGroup && PointerEvents.canChildrenBeTouchTarget(pe)) {
      ViewGroup g = (ViewGroup) view;
      for (int i = g.getChildCount() - 1; i >= 0; i--) {
        View c = g.getChildAt(i);
        if (c.getVisibility() != View.VISIBLE) continue;
        float[] p = {x + g.getScrollX() - c.getLeft(), y + g.getScrollY() - c.getTop()};
        Matrix inverse = new Matrix();
        if (!c.getMatrix().isIdentity() && c.getMatrix().invert(inverse)) inverse.mapPoints(p);
        if (p[0] < 0 || p[1] < 0 || p[0] >= c.getWidth() || p[1] >= c.getHeight()) continue;
        View hit = find(c, p[0], p[1]);
        if (hit != null) return hit;
      }
    }
    return PointerEvents.canBeTouchTarget(pe) ? view : null;
  }
}
