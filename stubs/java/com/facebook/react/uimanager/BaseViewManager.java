// Stand-in for React Native's BaseViewManager: the props every view takes.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.R;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * Only seven props exist here; React Native's BaseViewManager also handles zIndex and
 * accessibility roles and states, among others.
 */
public abstract class BaseViewManager<T extends View, C> extends ViewManager<T, C> {
  @ReactProp(name = "opacity", defaultFloat = 1f)
  public void setOpacity(T view, float opacity) { view.setAlpha(opacity); }

  @ReactProp(name = "backgroundColor")
  public void setBackgroundColor(T view, int color) { BackgroundStyleApplicator.setBackgroundColor(view, color); }

  @ReactProp(name = "testID")
  public void setTestId(T view, String testId) { view.setTag(R.id.react_test_id, testId); }

  @ReactProp(name = "nativeID")
  public void setNativeId(T view, String nativeId) { view.setTag(R.id.view_tag_native_id, nativeId); }

  @ReactProp(name = "accessibilityLabel")
  public void setAccessibilityLabel(T view, String label) { view.setContentDescription(label); }

  @ReactProp(name = "elevation")
  public void setElevation(T view, float elevation) { view.setElevation(elevation * view.getResources().getDisplayMetrics().density); }

  /** Translations in dp, scales, rotations in "deg" or "rad", applied in that order. */
  @ReactProp(name = "transform")
  public void setTransform(T view, ReadableArray transforms) {
    float d = view.getResources().getDisplayMetrics().density;
    float tx = 0, ty = 0, sx = 1, sy = 1, rot = 0;
    for (int i = 0; transforms != null && i < transforms.size(); i++) {
      ReadableMap t = transforms.getMap(i);
      if (t.hasKey("translateX")) tx += t.getDouble("translateX") * d;
      if (t.hasKey("translateY")) ty += t.getDouble("translateY") * d;
      if (t.hasKey("scale")) { sx *= t.getDouble("scale"); sy *= t.getDouble("scale"); }
      if (t.hasKey("scaleX")) sx *= t.getDouble("scaleX");
      if (t.hasKey("scaleY")) sy *= t.getDouble("scaleY");
      // Only rotate and rotateZ are read; rotateX, rotateY, skew, perspective and matrix entries,
      // which React Native applies, are ignored here.
      String r = t.hasKey("rotate") ? t.getString("rotate") : t.hasKey("rotateZ") ? t.getString("rotateZ") : null;
      if (r != null) rot += r.endsWith("rad") ? Math.toDegrees(Double.parseDouble(r.substring(0, r.length() - 3)))
          : Double.parseDouble(r.replace("deg", ""));
    }
    view.setTranslationX(tx);
    view.setTranslationY(ty);
    view.setScaleX(sx);
    view.setScaleY(sy);
    view.setRotation(rot);
  }
}
