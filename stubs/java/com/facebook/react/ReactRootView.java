// Stand-in for React Native's ReactRootView: the app's root view, where the host mounts the views.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;
import com.facebook.react.views.view.ReactViewGroup;

public class ReactRootView extends FrameLayout {
  /** The root's tag, which is its surface id. */
  public static final int ROOT_TAG = 1;

  public ReactRootView(Context context) {
    super(context);
    setId(ROOT_TAG);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
  }

  /** The host gives each mounted view its frame; a view that asked for layout keeps that frame. */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    ReactViewGroup.layoutRequestedChildren(this);
  }
}
