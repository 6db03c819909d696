// Stand-in for React Native's ViewGroupManager (a manager of views with React children).
package com.facebook.react.uimanager;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends BaseViewManager<T, Object> {
  public void addView(T parent, View child, int index) { parent.addView(child, index); }

  public void removeViewAt(T parent, int index) { parent.removeViewAt(index); }

  /** True when the view lays its children out itself. */
  public boolean needsCustomLayoutForChildren() { return false; }
}
