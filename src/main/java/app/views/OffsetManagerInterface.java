package app.views;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Called by OffsetManagerDelegate; in1 and result may be null, and the Dynamic arguments may wrap
 * null.
 */
public interface OffsetManagerInterface extends ViewManagerWithGeneratedInterface {
  void setHeight(View view, Dynamic value);
  void setResult(View view, String value);
  void setX(View view, Dynamic value);
  void setY(View view, Dynamic value);
  void setDx(View view, Dynamic value);
  void setDy(View view, Dynamic value);
  void setIn1(View view, String value);
  void setWidth(View view, Dynamic value);
}
