// Stand-in for React Native's UIManagerHelper: view events go straight to the JavaScript side.
package com.facebook.react.uimanager;

import android.content.Context;
import com.facebook.react.JsSide;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;

public final class UIManagerHelper {
  private UIManagerHelper() {}

  private static final EventDispatcher DISPATCHER =
      event -> JsSide.viewEvent(event.getViewTag(), event.getEventName(), event.getEventData());

  /** Null while no React instance runs, as on a device. */
  public static EventDispatcher getEventDispatcherForReactTag(ReactContext context, int reactTag) {
    return context.hasActiveReactInstance() ? DISPATCHER : null;
  }

  public static int getSurfaceId(Context context) {
    return context instanceof ThemedReactContext ? ((ThemedReactContext) context).getSurfaceId() : -1;
  }
}
