// Stand-in for React Native's BaseViewManagerDelegate: applies the base view props it is handed.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;

public abstract class BaseViewManagerDelegate<T extends View, U extends BaseViewManager<T, ?>>
    implements ViewManagerDelegate<T> {
  protected final U mViewManager;

  public BaseViewManagerDelegate(U viewManager) { mViewManager = viewManager; }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "opacity": mViewManager.setOpacity(view, value == null ? 1f : ((Number) value).floatValue()); break;
      case "backgroundColor": mViewManager.setBackgroundColor(view, value == null ? 0 : ColorPropConverter.getColor(value, view.getContext())); break;
      case "testID": mViewManager.setTestId(view, (String) value); break;
      case "nativeID": mViewManager.setNativeId(view, (String) value); break;
      case "accessibilityLabel": mViewManager.setAccessibilityLabel(view, (String) value); break;
      case "transform": mViewManager.setTransform(view, (ReadableArray) value); break;
      case "elevation": mViewManager.setElevation(view, value == null ? 0f : ((Number) value).floatValue()); break;
      // Any other prop is dropped here, while React Native's delegate covers all base view props.
      default: break;
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {}
}
