// Stand-in for React Native's ReactViewGroup: the View component's container, laid out by the host.
package com.facebook.react.views.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.facebook.react.uimanager.PointerEvents;

public class ReactViewGroup extends ViewGroup {
  private PointerEvents pointerEvents = PointerEvents.AUTO;
  private String overflow;

  public ReactViewGroup(Context context) {
    super(context);
    setClipChildren(false);
  }

  public PointerEvents getPointerEvents() { return pointerEvents; }

  public void setPointerEvents(PointerEvents pointerEvents) { this.pointerEvents = pointerEvents; }

  public String getOverflow() { return overflow; }

  /** "hidden" and "scroll" clip the children; "visible" (the default) does not. */
  public void setOverflow(String overflow) {
    this.overflow = overflow;
    setClipChildren("hidden".equals(overflow) || "scroll".equals(overflow));
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
  }

  /** The host gives each child its frame; a child that asked for layout keeps that frame. */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    layoutRequestedChildren(this);
  }

  /** Measures and lays out, at its frame, each child of the group that asked for layout. */
  public static void layoutRequestedChildren(ViewGroup group) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View c = group.getChildAt(i);
      if (!c.isLayoutRequested()) continue;
      c.measure(MeasureSpec.makeMeasureSpec(c.getWidth(), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(c.getHeight(), MeasureSpec.EXACTLY));
      c.layout(c.getLeft(), c.getTop(), c.getRight(), c.getBottom());
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return pointerEvents != PointerEvents.NONE && super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return !PointerEvents.canChildrenBeTouchTarget(pointerEvents) || super.onInterceptTouchEvent(ev);
  }

  /** A view that may be a touch target claims the touch: the responder system runs in JS. */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return PointerEvents.canBeTouchTarget(pointerEvents);
  }
}
