package app.views;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Called by ArithmeticManagerDelegate; k1 to k4 arrive already narrowed to float, and the string
 * setters may receive null.
 */
public interface ArithmeticManagerInterface extends ViewManagerWithGeneratedInterface {
  void setHeight(View view, Dynamic value);
  void setResult(View view, String value);
  void setX(View view, Dynamic value);
  void setY(View view, Dynamic value);
  void setK1(View view, float value);
  void setK2(View view, float value);
  void setK3(View view, float value);
  void setK4(View view, float value);
  void setIn1(View view, String value);
  void setIn2(View view, String value);
  void setWidth(View view, Dynamic value);
  void setOperator1(View view, String value);
}
