// Stand-in for React Native's RootViewUtil.
package com.facebook.react.uimanager;

import android.view.View;
import android.view.ViewParent;
import com.facebook.react.ReactRootView;

public final class RootViewUtil {
  private RootViewUtil() {}

  /** The React root the view is mounted under, or null. */
  public static ReactRootView getRootView(View view) {
    View v = view;
    while (v != null && !(v instanceof ReactRootView)) {
      ViewParent p = v.getParent();
      v = p instanceof View ? (View) p : null;
    }
    return (ReactRootView) v;
  }
}
