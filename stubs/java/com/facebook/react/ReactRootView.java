// Stand-in for React Native's ReactRootView: the app's root view, where the host mounts the views.
package com.facebook.react;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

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
    for (int i = 0; i < getChildCount(); i++) {
      View c = getChildAt(i);
      if (!c.isLayoutRequested()) continue;
      c.measure(MeasureSpec.makeMeasureSpec(c.getWidth(), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(c.getHeight(), MeasureSpec.EXACTLY));
      c.layout(c.getLeft(), c.getTop(), c.getRight(), c.getBottom());
    }
  }
}
