package app.views;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Called by GaussianBlurManagerDelegate; the standard deviations arrive as floats narrowed from
 * Double, and are 0 when cleared.
 */
public interface GaussianBlurManagerInterface extends ViewManagerWithGeneratedInterface {
  void setHeight(View view, Dynamic value);
  void setResult(View view, String value);
  void setX(View view, Dynamic value);
  void setY(View view, Dynamic value);
  void setIn1(View view, String value);
  void setWidth(View view, Dynamic value);
  void setEdgeMode(View view, String value);
  void setStdDeviationX(View view, float value);
  void setStdDeviationY(View view, float value);
}
