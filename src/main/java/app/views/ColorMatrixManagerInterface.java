package app.views;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Setters called by ColorMatrixManagerDelegate; strings and the array may be null, and the Dynamic
 * arguments may wrap null.
 */
public interface ColorMatrixManagerInterface extends ViewManagerWithGeneratedInterface {
  void setHeight(View view, Dynamic value);
  void setResult(View view, String value);
  void setValues(View view, ReadableArray value);
  void setX(View view, Dynamic value);
  void setY(View view, Dynamic value);
  void setIn1(View view, String value);
  void setType(View view, String value);
  void setWidth(View view, Dynamic value);
}
